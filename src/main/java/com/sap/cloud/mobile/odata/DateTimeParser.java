package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UsageException;

/**
 * Reads the parts of a date/time text from left to right; every mismatch throws a
 * UsageException naming the type and the text.
 */
public class DateTimeParser {
    private final String typeName;
    private final String text;
    private int position = 0;

    private DateTimeParser(String typeName, String text) {
        this.typeName = typeName;
        this.text = text;
    }

    public static DateTimeParser getInstance(String typeName, String text) {
        if (text == null) {
            throw UsageException.withMessage(CharBuffer.join3("Missing ", typeName, " text."));
        }
        return new DateTimeParser(typeName, text);
    }

    private RuntimeException invalid() {
        return UsageException.withMessage(CharBuffer.join5("Invalid ", typeName, " text '", text, "'."));
    }

    public void assertDone() {
        if (position != text.length()) {
            throw invalid();
        }
    }

    public void assertNext(char c) {
        if (!lookingAt(c)) {
            throw invalid();
        }
    }

    public void assertWord(String word) {
        if (!nextWord().equals(word)) {
            throw invalid();
        }
    }

    /**
     * Consumes the character if it comes next.
     */
    public boolean lookingAt(char c) {
        if (position < text.length() && text.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    /**
     * Reads a fraction of a second ("." and 1 to 9 digits) if one comes next; the result is in
     * nanoseconds, 0 when there is none.
     */
    public int nextNanos() {
        if (!lookingAt('.')) {
            return 0;
        }
        int start = position;
        int nanos = nextNumber(1, 9, 0, 999999999);
        for (int digits = position - start; digits < 9; digits++) {
            nanos *= 10;
        }
        return nanos;
    }

    /**
     * Reads minDigits to maxDigits decimal digits giving a number in min..max.
     */
    public int nextNumber(int minDigits, int maxDigits, int min, int max) {
        int start = position;
        int value = 0;
        while (position < text.length() && position - start < maxDigits && Character.isDigit(text.charAt(position))) {
            value = value * 10 + (text.charAt(position++) - '0');
        }
        if (position - start < minDigits || value < min || value > max) {
            throw invalid();
        }
        return value;
    }

    /**
     * Reads a run of ASCII letters.
     */
    public String nextWord() {
        int start = position;
        while (position < text.length() && ((text.charAt(position) | 0x20) >= 'a' && (text.charAt(position) | 0x20) <= 'z')) {
            position++;
        }
        return text.substring(start, position);
    }

    public void optionalSpace() {
        while (lookingAt(' ')) {
        }
    }
}
