/*
 * Row and column boxes come from the outer corners of the first and last elements of a list the
 * caller has already sorted. The Firebase conversion walks blocks, then lines, then words,
 * producing one element per word.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Various utility methods to build OCR rows and columns, read the sensor rotation and convert Firebase results.
 */
public class Utility {

    static FioriOcrObservation.Row convertElementListToOcrRow(List<FioriOcrObservation.Element> segments) {

        // An empty list gives null; TextBlockTopology passes only non-empty groups, since each
        // group starts with one element.
        if (segments.isEmpty()) {

            return null;

        }

        // Left corners come from the first element and right corners from the last; with a list
        // sorted by x, the box runs from the leftmost word's left edge to the rightmost word's
        // right edge.
        Point[] boundingBox = new Point[4];

        PointD[] scaledBoundingBox = new PointD[4];

        //Add topleft coordinate from first component and works it's way clockwise from there

        boundingBox[0] = segments.get(0).getTopLeft();

        boundingBox[1] = segments.get(segments.size() - 1).getTopRight();

        boundingBox[2] = segments.get(segments.size() - 1).getBottomRight();

        boundingBox[3] = segments.get(0).getBottomLeft();


        // Scaled corners are copied into new PointD objects, so the row does not share point
        // objects with its first and last elements.
        PointD topLeft = segments.get(0).getScaledTopLeft();

        scaledBoundingBox[0] = new PointD(topLeft.x, topLeft.y);

        PointD topRight = segments.get(segments.size() - 1).getScaledTopRight();

        scaledBoundingBox[1] = new PointD(topRight.x, topRight.y);

        PointD bottomRight = segments.get(segments.size() - 1).getScaledBottomRight();

        scaledBoundingBox[2] = new PointD(bottomRight.x, bottomRight.y);

        PointD bottomLeft = segments.get(0).getScaledBottomLeft();

        scaledBoundingBox[3] = new PointD(bottomLeft.x, bottomLeft.y);


        // Row's constructor rejects any null corner, so both end elements need all four corners.
        return new FioriOcrObservation.Row(segments, boundingBox, scaledBoundingBox);

    }


    static FioriOcrObservation.Column convertElementListToOcrColumn(List<FioriOcrObservation.Element> segments) {

        if (segments.isEmpty()) {

            return null;

        }

        // Top corners come from the first element and bottom corners from the last; with a list
        // sorted by y, the box runs from the first word's top edge to the last word's bottom edge.
        Point[] boundingBox = new Point[4];

        PointD[] scaledBoundingBox = new PointD[4];

        //Add topleft coordinate from first component and works it's way clockwise from there

        boundingBox[0] = segments.get(0).getTopLeft();

        boundingBox[1] = segments.get(0).getTopRight();

        boundingBox[2] = segments.get(segments.size() - 1).getBottomRight();

        boundingBox[3] = segments.get(segments.size() - 1).getBottomLeft();


        PointD topLeft = segments.get(0).getScaledTopLeft();

        scaledBoundingBox[0] = new PointD(topLeft.x, topLeft.y);

        PointD topRight = segments.get(0).getScaledTopRight();

        scaledBoundingBox[1] = new PointD(topRight.x, topRight.y);

        PointD bottomRight = segments.get(segments.size() - 1).getScaledBottomRight();

        scaledBoundingBox[2] = new PointD(bottomRight.x, bottomRight.y);

        PointD bottomLeft = segments.get(segments.size() - 1).getScaledBottomLeft();

        scaledBoundingBox[3] = new PointD(bottomLeft.x, bottomLeft.y);


        return new FioriOcrObservation.Column(segments, boundingBox, scaledBoundingBox);

    }

    static int getSensorRotation(CameraCharacteristics cameraCharacteristics) {

        Integer orientationInt = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Falls back to 90 degrees when the characteristic is absent.
        return (orientationInt != null) ? orientationInt : 90;

    }

    static Set<FioriOcrObservation.Element> convertFirebaseVisionToElements(FirebaseVisionText firebaseVisionText, Size size) {

        // A HashSet using identity equality keeps every word, even words with repeated text; its
        // iteration order is unspecified.
        Set<FioriOcrObservation.Element> returnSet = new HashSet<>();

        List<FirebaseVisionText.TextBlock> textBlocks = firebaseVisionText.getTextBlocks();

        for (FirebaseVisionText.TextBlock block : textBlocks) {

            List<FirebaseVisionText.Line> lines = block.getLines();

            for (FirebaseVisionText.Line line : lines) {

                List<FirebaseVisionText.Element> elements = line.getElements();

                for (FirebaseVisionText.Element element : elements) {

                    // Missing corner points become an array of four nulls, which the scaling in
                    // Base leaves as four null scaled corners.
                    Point[] cornerPoints = element.getCornerPoints() != null ? element.getCornerPoints() : new Point[4];

                    FioriOcrObservation.Element ocrElement = new FioriOcrObservation.Element(element.getText(), cornerPoints, size);

                    returnSet.add(ocrElement);

                }

            }

        }

        return returnSet;

    }

}
