/*
 * Models OCR results as four-cornered shapes with text. Base stores four corners in image pixels,
 * in the order top-left, top-right, bottom-right, bottom-left. It also stores the same corners
 * divided by the image width and height. Element is the basic unit; Row and Column wrap an ordered
 * List of elements and Block wraps an unordered Set, and each takes as its text the element texts
 * joined without a separator. Each type has two constructors: one derives the scaled corners from
 * an image Size without validation, and the other takes both corner arrays ready-made and rejects
 * fewer than four corners or any null corner.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Point;
import android.util.Size;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FioriOcrObservation {

    //base class to hold scaled and unscaled bounds and text.

    public static class Base {

        /**
         * Pixel corners; the getters read index 0 to 3 as top-left, top-right, bottom-right and
         * bottom-left.
         */
        Point[] mBounds;

        /**
         * Corners as fractions of image width and height, so a point inside the image has both
         * coordinates between 0 and 1.
         */
        PointD[] mScaledBounds;

        String mText;


        /**
         * Performs no checks: bounds must hold at least four entries because the scaling indexes 0
         * to 3 directly, and a null corner yields a null scaled corner.
         */
        public Base(String text, Point[] bounds, Size imageSize) {

            mText = text;

            mBounds = bounds;

            mScaledBounds = convertBoundsToScaledPoints(bounds, imageSize);

        }


        /**
         * Scaled bounds are checked before pixel bounds, so when both are bad the message names
         * the scaled ones. Entries past the fourth are checked but ignored by the getters, and
         * both arrays are stored as given rather than copied.
         */
        protected Base(String text, Point[] bounds, PointD[] scaledBounds) {

            this.mText = text;

            if (scaledBounds.length < 4) {

                throw new IllegalArgumentException("Scaled bounds should contain all four corners");

            }


            for (PointD point : scaledBounds) {

                if (point == null) {

                    throw new IllegalArgumentException("Scaled bounds should contain all four corners");

                }

            }


            if (bounds.length < 4) {

                throw new IllegalArgumentException("bounds should contain all four corners");

            }


            for (Point point : bounds) {

                if (point == null) {

                    throw new IllegalArgumentException("bounds should contain all four corners");

                }

            }


            this.mScaledBounds = scaledBounds;

            this.mBounds = bounds;

        }

        Point getTopLeft() {

            return mBounds[0];

        }


        Point getTopRight() {

            return mBounds[1];

        }


        Point getBottomRight() {

            return mBounds[2];

        }


        Point getBottomLeft() {

            return mBounds[3];

        }


        PointD getScaledTopLeft() {

            return mScaledBounds[0];

        }


        PointD getScaledTopRight() {

            return mScaledBounds[1];

        }


        PointD getScaledBottomRight() {

            return mScaledBounds[2];

        }


        PointD getScaledBottomLeft() {

            return mScaledBounds[3];

        }


        /**
         * Shows the text with the scaled bottom-left corner, which is the point TextBlockTopology
         * groups by.
         */
        public String toString() {

            return getText() + ": " + getScaledBottomLeft();

        }


        public String getText() {

            return mText;

        }


        /**
         * Multiplying by 1.0 forces floating-point division; integer division would turn every
         * point inside the image into 0. Example: corner (540, 960) in a 1080 x 1920 image gives
         * (0.5, 0.5). The result always has four slots, even if some stay null.
         */
        private static PointD[] convertBoundsToScaledPoints(Point[] boundingBox, Size size) {

            PointD[] scaledBoundingBox = new PointD[4];


            //corners are scaled relative to the image size; missing corners stay null

            if (boundingBox[0] != null) {

                double topleftX = 1.0 * boundingBox[0].x / size.getWidth();

                double topleftY = 1.0 * boundingBox[0].y / size.getHeight();

                scaledBoundingBox[0] = new PointD(topleftX, topleftY);

            }


            if (boundingBox[1] != null) {

                double topRightX = 1.0 * boundingBox[1].x / size.getWidth();

                double topRightY = 1.0 * boundingBox[1].y / size.getHeight();

                scaledBoundingBox[1] = new PointD(topRightX, topRightY);

            }


            if (boundingBox[2] != null) {

                double bottomRightX = 1.0 * boundingBox[2].x / size.getWidth();

                double bottomRightY = 1.0 * boundingBox[2].y / size.getHeight();

                scaledBoundingBox[2] = new PointD(bottomRightX, bottomRightY);

            }


            if (boundingBox[3] != null) {

                double bottomLeftX = 1.0 * boundingBox[3].x / size.getWidth();

                double bottomLeftY = 1.0 * boundingBox[3].y / size.getHeight();

                scaledBoundingBox[3] = new PointD(bottomLeftX, bottomLeftY);

            }


            return scaledBoundingBox;

        }


    }


    /**
     * An FioriOcrObservation.Element is the lowest level OCR object in the hierarchy of Element, Row, Column, Block.
     **/
    public static class Element extends Base {

        public Element(String text, Point[] boundingBox, Size imageSize) {

            super(text, boundingBox, imageSize);

        }


        protected Element(String text, Point[] boundingBox, PointD[] scaledBoundingBox) {

            super(text, boundingBox, scaledBoundingBox);

        }


    }


    /**
     * An FioriOcrObservation.Row is built from a List of OcrElements grouped together spatially on screen such that everything
     * is aligned in a line.
     **/

    public static class Row extends Element {

        private List<Element> mElements;


        /**
         * The super call must come first, so the text starts empty and is then replaced by the
         * joined element texts; for example, elements "Total" and "12.50" give "Total12.50". This
         * package-private constructor scales the corners from the image size.
         */
        Row(List<Element> elements, Point[] boundingBox, Size imageSize) {

            super("", boundingBox, imageSize);

            mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();

            for (Element element : elements) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        /**
         * Used by Utility with corners taken from the end elements; a null corner among them makes
         * the Base constructor throw.
         */
        public Row(List<Element> elements, Point[] boundingBox, PointD[] scaledBoundingBox) {

            super("", boundingBox, scaledBoundingBox);

            mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();

            for (Element element : elements) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        /**
         * Read-only view over the stored list, so changes the creator makes to that list still
         * show through.
         */
        public List<Element> getElements() {

            return Collections.unmodifiableList(mElements);

        }


    }


    /**
     * An FioriOcrObservation.Column is built from a List of OcrElements grouped together spatially on screen such that everything
     * is aligned in a vertical column.
     **/
    public static class Column extends Element {

        private List<Element> mElements;


        /**
         * As in Row, the text is the element texts joined in list order with no separator.
         */
        Column(List<Element> elements, Point[] boundingBox, Size imageSize) {

            super("", boundingBox, imageSize);

            mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();

            for (Element element : elements) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        public Column(List<Element> elements, Point[] boundingBox, PointD[] scaledBoundingBox) {

            super("", boundingBox, scaledBoundingBox);

            mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();

            for (Element element : elements) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        public List<Element> getElements() {

            return Collections.unmodifiableList(mElements);

        }


    }


    /**
     * An FioriOcrObservation.Block is built from a Set of OcrElements grouped together spatially on screen.
     **/
    private static class Block extends Element {

        private Set<Element> mRows;


        /**
         * The text is joined in the Set's iteration order, which depends on the Set implementation
         * passed in.
         */
        Block(Set<FioriOcrObservation.Element> rows, Point[] boundingBox, Size imageSize) {

            super("", boundingBox, imageSize);

            mRows = Objects.requireNonNull(rows);

            StringBuilder sb = new StringBuilder();

            for (Element element : rows) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        Block(Set<FioriOcrObservation.Element> rows, Point[] boundingBox, PointD[] scaledBoundingBox) {

            super("", boundingBox, scaledBoundingBox);

            mRows = Objects.requireNonNull(rows);

            StringBuilder sb = new StringBuilder();

            for (Element element : rows) {

                sb.append(element.getText());

            }

            mText = sb.toString();

        }


        public Set<Element> getElements() {

            return Collections.unmodifiableSet(mRows);

        }


    }


}
