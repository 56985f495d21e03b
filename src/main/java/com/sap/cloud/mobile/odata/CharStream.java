package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UsageException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * A stream of characters read from a Reader.
 */
public class CharStream extends StreamBase {
    private final Reader reader_;

    protected CharStream() {
        this(new StringReader(""));
    }

    public CharStream(Reader reader) {
        reader_ = reader;
    }

    public static CharStream fromString(String text) {
        return new CharStream(new StringReader(text));
    }

    public void close() {
        try {
            reader_.close();
        } catch (IOException e) {
            throw UsageException.withMessage("Cannot close stream: " + e.getMessage());
        }
    }

    /**
     * The next character, or -1 at the end of the stream.
     */
    public int readChar() {
        try {
            return reader_.read();
        } catch (IOException e) {
            throw UsageException.withMessage("Cannot read stream: " + e.getMessage());
        }
    }

    /**
     * Reads the rest of the stream and closes it.
     */
    public String readAndClose() {
        try {
            StringBuilder b = new StringBuilder();
            int c;
            while ((c = readChar()) != -1) {
                b.append((char) c);
            }
            return b.toString();
        } finally {
            close();
        }
    }

    /**
     * Puts the last character read back, so that readChar returns it again (one character deep);
     * only a stream made by withUndo can do this.
     */
    public void undoChar() {
        throw UsageException.withMessage("This stream cannot undo a read; use withUndo().");
    }

    /**
     * A stream reading from this one that can undo its last read (for parsers that look ahead).
     */
    public CharStream withUndo() {
        final CharStream inner = this;
        return new CharStream() {
            private int last = -1;
            private boolean undone = false;

            public int readChar() {
                if (undone) {
                    undone = false;
                } else {
                    last = inner.readChar();
                }
                return last;
            }

            public void undoChar() {
                undone = true;
            }

            public void close() {
                inner.close();
            }

            public String getMediaType() {
                return inner.getMediaType();
            }
        };
    }
}
