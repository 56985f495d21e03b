package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * A polyline made in the editor.
 */
public class PolylineAnnotation<T> extends Annotation {
}
