package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * A point made in the editor.
 */
public class PointAnnotation<T> extends Annotation {
}
