/*
 * Parses JSON by recursive descent over a CharStream, looking one character ahead through
 * undoChar. readValue peeks at the first non-blank character to choose object, array, string or
 * bare word, and recurses for members and items. JsonElement.parse follows readValue with
 * expectEnd, so trailing text is rejected. Every error is a UsageException whose message starts
 * with "Invalid JSON". peek, consume and readWord each read one character too many and give it
 * back, so the stream must support undoing the last read.
 */
package com.sap.cloud.mobile.odata.json;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.core.UsageException;

/**
 * Reads JSON from a character stream that can undo one read, a token or value at a time (so
 * that large responses can be read piece by piece).
 */
final class JsonParser {
    private final CharStream in;

    JsonParser(CharStream in) {
        this.in = in;
    }

    private RuntimeException invalid(String what) {
        return UsageException.withMessage("Invalid JSON: " + what);
    }

    /**
     * Skips spaces, tabs, line breaks and the byte order mark U+FEFF, so one may precede a value;
     * gives -1 at the end of input.
     */
    private int next() {
        int c;
        do {
            c = in.readChar();
        } while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\ufeff');
        return c;
    }

    /**
     * The next character that is not white space, without consuming it (-1 at the end).
     */
    int peek() {
        int c = next();
        in.undoChar();
        return c;
    }

    /**
     * The blanks skipped before a mismatching character stay consumed; only that character is
     * given back.
     */
    boolean consume(char c) {
        if (next() == c) {
            return true;
        }
        in.undoChar();
        return false;
    }

    void expect(char c) {
        if (!consume(c)) {
            throw invalid("expected '" + c + "'");
        }
    }

    void expectEnd() {
        if (next() != -1) {
            throw invalid("unexpected text after the value");
        }
    }

    String readString() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (int c = in.readChar(); c != '"'; c = in.readChar()) {
            if (c == -1) {
                throw invalid("unterminated string");
            }
            if (c == '\\') {
                c = in.readChar();
                switch (c) {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        char[] hex = new char[4];
                        for (int i = 0; i < 4; i++) {
                            hex[i] = (char) in.readChar();
                        }
                        try {
                            c = Integer.parseInt(new String(hex), 16);
                        } catch (NumberFormatException e) {
                            throw invalid("bad \\u escape");
                        }
                        break;
                    // These escapes stand for themselves, so c already holds the character to
                    // append.
                    case '"': case '\\': case '/': break;
                    default: throw invalid("bad escape");
                }
            }
            b.append((char) c);
        }
        return b.toString();
    }

    JsonElement readValue() {
        int c = peek();
        switch (c) {
            case '{':
                JsonObject object = new JsonObject();
                expect('{');
                // Accepts {} or name, colon, value, repeated while a comma follows. A trailing
                // comma makes readString fail at the closing brace.
                if (!consume('}')) {
                    do {
                        String name = readString();
                        expect(':');
                        // A repeated name replaces the earlier value but keeps its first position.
                        object.set(name, readValue());
                    } while (consume(','));
                    expect('}');
                }
                return object;
            case '[':
                JsonArray array = new JsonArray();
                expect('[');
                if (!consume(']')) {
                    do {
                        array.add(readValue());
                    } while (consume(','));
                    expect(']');
                }
                return array;
            case '"':
                return new JsonString(readString());
            default:
                String word = readWord();
                switch (word) {
                    case "true": return new JsonBoolean(true);
                    case "false": return new JsonBoolean(false);
                    // JSON null becomes Java null, so null members and items are stored as null.
                    case "null": return null;
                    default:
                        // Numbers are checked against the JSON number grammar and kept as text:
                        // "-1.5e3" passes, while "01", "1." and "+1" fail. An empty word means the
                        // next character cannot start any value.
                        if (!word.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][-+]?\\d+)?")) {
                            throw invalid(word.isEmpty() ? "missing value" : "bad literal " + word);
                        }
                        return new JsonNumber(word);
                }
        }
    }

    /**
     * Collects letters, digits and the characters - + . that literals and numbers use. It stops at
     * the first other character or at the end of input and gives that back, so the next token
     * starts there.
     */
    private String readWord() {
        StringBuilder b = new StringBuilder();
        int c = next();
        while (c != -1 && (Character.isLetterOrDigit(c) || c == '-' || c == '+' || c == '.')) {
            b.append((char) c);
            c = in.readChar();
        }
        in.undoChar();
        return b.toString();
    }
}
