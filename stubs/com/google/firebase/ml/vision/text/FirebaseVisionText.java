// Stand-in for Firebase ML Vision's recognition result (not served): text blocks of lines of elements, each
// element with its text and corner points.
package com.google.firebase.ml.vision.text;

import android.graphics.Point;

import java.util.List;

public class FirebaseVisionText {
    private final List<TextBlock> mTextBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        mTextBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return mTextBlocks;
    }

    public static class TextBlock {
        private final List<Line> mLines;

        TextBlock(List<Line> lines) {
            mLines = lines;
        }

        public List<Line> getLines() {
            return mLines;
        }
    }

    public static class Line {
        private final List<Element> mElements;

        Line(List<Element> elements) {
            mElements = elements;
        }

        public List<Element> getElements() {
            return mElements;
        }
    }

    public static class Element {
        private final String mText;
        private final Point[] mCornerPoints;

        Element(String text, Point[] cornerPoints) {
            mText = text;
            mCornerPoints = cornerPoints;
        }

        public String getText() {
            return mText;
        }

        /** Top-left, top-right, bottom-right, bottom-left. */
        public Point[] getCornerPoints() {
            return mCornerPoints;
        }
    }
}
