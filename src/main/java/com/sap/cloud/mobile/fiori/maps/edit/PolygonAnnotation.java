package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * A polygon made in the editor.
 */
public class PolygonAnnotation<T> extends Annotation {
}
