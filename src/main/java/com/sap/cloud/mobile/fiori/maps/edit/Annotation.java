package com.sap.cloud.mobile.fiori.maps.edit;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an annotation edit: its points in order.
 */
public class Annotation {
    private List<FioriPoint> mPoints = new ArrayList<>();

    public List<FioriPoint> getPoints() {
        return mPoints;
    }

    public void setPoints(List<FioriPoint> points) {
        mPoints = points;
    }
}
