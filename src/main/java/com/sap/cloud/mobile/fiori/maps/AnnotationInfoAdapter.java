package com.sap.cloud.mobile.fiori.maps;

/**
 * Supplies the information shown for a tapped annotation; set on a {@link MapActionProvider} for the map host to
 * use.
 */
public interface AnnotationInfoAdapter {
}
