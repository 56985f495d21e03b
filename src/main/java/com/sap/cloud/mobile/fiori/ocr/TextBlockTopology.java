/*
 * Groups OCR elements by their scaled bottom-left corners into rows of near-equal y and columns of
 * near-equal x, all in the constructor. Each pass fills its list of Row or Column objects and a
 * flat list of every element in reading order, which the next and previous lookups walk. Two
 * coordinates join the same group when they differ by less than mAcceptableError, a fraction of
 * image height or width.
 */
package com.sap.cloud.mobile.fiori.ocr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>TextBlockTopology</code> class converts a collection of {@link
 * com.sap.cloud.mobile.fiori.ocr.FioriOcrObservation} objects into rows and columns.
 *
 */
public class TextBlockTopology {

    /**
     * SLF4J tag for FioriOCR logging
     */
    private static String sTag = TextBlockTopology.class.getCanonicalName();
    private static Logger sLogger = LoggerFactory.getLogger(sTag);

    /**
     * Tolerance in scaled units; 0.03 means three percent of image height for rows or of image
     * width for columns.
     */
    private double mAcceptableError = 0.03;

    private List<FioriOcrObservation.Row> mRows;

    private List<FioriOcrObservation.Column> mCols;

    /**
     * All elements in ascending y of their rows, with each row ordered by ascending x.
     */
    private List<FioriOcrObservation.Element> mRowMajor;

    /**
     * All elements in ascending x of their columns, with each column ordered by ascending y.
     */
    private List<FioriOcrObservation.Element> mColMajor;

    /**
     * Creates the topology in scaled coordinates
     *
     * @param elements the {@link Collection} of {@link
     *                 com.sap.cloud.mobile.fiori.ocr.FioriOcrObservation} to use to create rows and columns
     */
    public TextBlockTopology(Collection<FioriOcrObservation.Element> elements) {

        // mElements and mRows must exist before getRowMajor runs, since it reads the one and fills
        // the other; the same holds for mCols and getColMajor.
        mElements = new ArrayList<>(elements);

        mRows = new ArrayList<>();

        mRowMajor = getRowMajor();

        mCols = new ArrayList<>();

        mColMajor = getColMajor();


    }

    private List<FioriOcrObservation.Element> getRowMajor() {


        // Keys compare by y alone, so each key stands for one row, and two points with the same y
        // are the same key.
        TreeMap<PointD, List<FioriOcrObservation.Element>> rowMap = new TreeMap<>((k1, k2) -> {

            double key1YValue = k1.y;

            double key2YValue = k2.y;

            return Double.compare(key1YValue, key2YValue);

        });

        for (FioriOcrObservation.Element element : mElements) {

            PointD elementPoint = element.getScaledBottomLeft();

            // floorPoint is the nearest key with y at or above the element's y, and ceilPoint the
            // nearest at or below; an exact match is found by both with error 0.
            PointD floorPoint = rowMap.ceilingKey(elementPoint);

            PointD ceilPoint = rowMap.floorKey(elementPoint);

            Double floorError = Double.MAX_VALUE;

            Double ceilError = Double.MAX_VALUE;

            if (floorPoint != null) {

                floorError = Math.abs(floorPoint.y - elementPoint.y);

            }

            if (ceilPoint != null) {

                ceilError = Math.abs(ceilPoint.y - elementPoint.y);

            }

            // Joins the closer neighbouring row within tolerance, and on a tie the one with larger
            // y. Example with tolerance 0.03: with keys 0.48 and 0.52, an element at 0.51 is 0.01
            // from 0.52 and joins that row. An element at 0.56 is 0.04 from 0.52 and starts a new
            // row.
            if (floorPoint != null && floorError < mAcceptableError && floorError <= ceilError) {

                rowMap.get(floorPoint).add(element);

            } else if (ceilPoint != null && ceilError < mAcceptableError && ceilError <= floorError) {

                rowMap.get(ceilPoint).add(element);

            } else {

                List<FioriOcrObservation.Element> elements = new ArrayList<>();

                elements.add(element);

                // A new row's key is this element's corner and is never replaced, so later members
                // are measured against the first member, not the row's average.
                rowMap.put(elementPoint, elements);

            }

        }


        List<FioriOcrObservation.Element> elements = new ArrayList<>();

        for (PointD point : rowMap.keySet()) {

            List<FioriOcrObservation.Element> segments = rowMap.get(point);

            // Elements in a row are sorted by x before the Row is built, so its first element is
            // leftmost and its last rightmost.
            Collections.sort(segments, (element1, element2) -> {
                double element1XValue = element1.getScaledBottomLeft().x;

                double element2XValue = element2.getScaledBottomLeft().x;

                return Double.compare(element1XValue, element2XValue);

            });

            mRows.add(Utility.convertElementListToOcrRow(segments));

            elements.addAll(segments);

        }

        return elements;

    }


    private List<FioriOcrObservation.Element> getColMajor() {


        // Same procedure as getRowMajor with x and y swapped: columns are keyed by x and their
        // members sorted by y.
        TreeMap<PointD, List<FioriOcrObservation.Element>> colMap = new TreeMap<>((k1, k2) -> {

            double key1XValue = k1.x;

            double key2XValue = k2.x;

            return Double.compare(key1XValue, key2XValue);

        });

        for (FioriOcrObservation.Element element : mElements) {

            PointD elementPoint = element.getScaledBottomLeft();

            PointD floorPoint = colMap.ceilingKey(elementPoint);

            PointD ceilPoint = colMap.floorKey(elementPoint);

            Double floorError = Double.MAX_VALUE;

            Double ceilError = Double.MAX_VALUE;

            if (floorPoint != null) {

                floorError = Math.abs(floorPoint.x - elementPoint.x);

            }

            if (ceilPoint != null) {

                ceilError = Math.abs(ceilPoint.x - elementPoint.x);

            }

            if (floorPoint != null && floorError < mAcceptableError && floorError <= ceilError) {

                colMap.get(floorPoint).add(element);

            } else if (ceilPoint != null && ceilError < mAcceptableError && ceilError <= floorError) {

                colMap.get(ceilPoint).add(element);

            } else {

                List<FioriOcrObservation.Element> elements = new ArrayList<>();

                elements.add(element);

                colMap.put(elementPoint, elements);

            }

        }

        List<FioriOcrObservation.Element> elements = new ArrayList<>();

        for (PointD point : colMap.keySet()) {

            List<FioriOcrObservation.Element> segments = colMap.get(point);

            Collections.sort(segments, (element1, element2) -> {
                double element1YValue = element1.getScaledBottomLeft().y;

                double element2YValue = element2.getScaledBottomLeft().y;

                return Double.compare(element1YValue, element2YValue);

            });

            mCols.add(Utility.convertElementListToOcrColumn(segments));

            elements.addAll(segments);

        }

        return elements;
    }


    /**
     * Returns the element following the given element in row-major order, or null if there is none
     * **/

     public FioriOcrObservation.Element getNextElementInRow(FioriOcrObservation.Element targetElement) {

         int i = 0;

         FioriOcrObservation.Element oCComponent = null;

         // Base and its subclasses do not override equals, so the match is by identity; a target
         // not in the list leaves i equal to the size.
         for(; i < mRowMajor.size(); i++) {

             oCComponent = mRowMajor.get(i);

             if(oCComponent.equals(targetElement)) {

                 break;

             }

         }

        // If the target is last or not found, i + 1 is past the end, so the exception is logged
        // and null is returned.
        try {

            return mRowMajor.get(i + 1);

        } catch (IndexOutOfBoundsException e) {

            sLogger.error(i + 1 + " index not available in row");

            return null;

        }

    }


    /**
     * Returns the element following the given element in column-major order, or null if there is none
     * **/
    public FioriOcrObservation.Element getNextElementInColumn(FioriOcrObservation.Element targetElement) {


        int i = 0;

        FioriOcrObservation.Element oCComponent = null;

        for(; i < mColMajor.size(); i++) {

            oCComponent = mColMajor.get(i);

            if(oCComponent.equals(targetElement)) {

                break;
            }

        }

        try {


            return mColMajor.get(i + 1);

        } catch (IndexOutOfBoundsException e) {

            sLogger.error(i + 1 + " index not available in column");

            return null;

        }

    }


    public FioriOcrObservation.Element getPrevElementInColumn(FioriOcrObservation.Element targetElement) {

        int i = 0;

        FioriOcrObservation.Element oCComponent = null;

        for(; i < mColMajor.size(); i++) {

            oCComponent = mColMajor.get(i);

            if(oCComponent.equals(targetElement)) {

                break;

            }

        }

        // A target that is not found returns null here; without this check i - 1 would be the last
        // index and would return an unrelated element.
        if (i == mColMajor.size()) {

            return null;

        }

        // When the target is first, i - 1 is -1 and the exception path returns null.
        try {

            return mColMajor.get(i - 1);

        } catch (IndexOutOfBoundsException e) {

            sLogger.error(i - 1 + " index not available in column");

            return null;

        }

    }


    /**
     * Returns the element preceding the given element in row-major order, or null if there is none
     * **/
    public FioriOcrObservation.Element getPrevElementInRow(FioriOcrObservation.Element targetElement) {

        int i = 0;

        FioriOcrObservation.Element oCComponent = null;

        for(; i < mRowMajor.size(); i++) {

            oCComponent = mRowMajor.get(i);

            if(oCComponent.equals(targetElement)) {

                break;

            }

        }

        if (i == mRowMajor.size()) {

            return null;

        }

        try {

            return mRowMajor.get(i - 1);

        } catch (IndexOutOfBoundsException e) {

            sLogger.error(i - 1 + " index not available in row");

            return null;

        }

    }


    /**
     * Returns the internal list itself, in the input collection's iteration order, not a copy.
     */
    public List<FioriOcrObservation.Element> getElements() {

        return mElements;

    }


    public List<FioriOcrObservation.Row> getRows() {

        return Collections.unmodifiableList(mRows);

    }


    public List<FioriOcrObservation.Column> getCols() {

        return Collections.unmodifiableList(mCols);

    }


    //mAcceptableError should be within 0 and 1.
    public void setAcceptableError(double acceptableError) {

        mAcceptableError = acceptableError;

    }

    /**
     * Copy of the input taken in the constructor; both grouping passes iterate over it.
     */
    private List<FioriOcrObservation.Element> mElements;

}
