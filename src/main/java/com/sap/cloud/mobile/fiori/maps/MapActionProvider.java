package com.sap.cloud.mobile.fiori.maps;

/**
 * An interface between client code and the map toolbar or menu.
 */
public abstract class MapActionProvider {
    public static final int EARTH_RADIUS = 6378100;
    /**
     * Builders use this layer name when no layer is given.
     */
    public static final String DEFAULT_LAYER = "default layer";
    /**
     * Stays null until setToolbar is called. Until then doLegendAction does nothing.
     */
    private OverlayToolbar mToolbar;
    private AnnotationInfoAdapter mAnnotationInfoAdapter;

    /**
     * Sets a {@link OverlayToolbar}.
     * @param toolbar the overlay toolbar associated with the map.
     */
    protected void setToolbar(OverlayToolbar toolbar) {
        mToolbar = toolbar;
    }
    /**
     * Performs the legend action on the overlay.
     */
    protected void doLegendAction() {
        if (mToolbar != null) {
            mToolbar.toggleLegend();
            // This base class returns null from getMapViewModel. Any subclass that sets a toolbar
            // must override getMapViewModel, or this line throws NullPointerException.
            getMapViewModel().setLegendDisplayed(mToolbar.isLegendVisible());
        }
    }

    /**
     * This hook is empty by default. Subclasses may override it.
     */
    void doShowHidePanelsAction(OverlayToolbar toolbar) {}

    /**
     * Sets the info adapter for annotations.
     * @param adapter the annotation info adapter for an annotation.
     */
    public void setAnnotationInfoAdapter(AnnotationInfoAdapter adapter) {
        mAnnotationInfoAdapter = adapter;
    }

    /**
     * Gets the info adapter for annotations.
     * @return the annotation info adapter for an annotation.
     */
    public AnnotationInfoAdapter getAnnotationInfoAdapter() {
        return mAnnotationInfoAdapter;
    }

    /**
     * Performs the location action.
     */
    public abstract void doLocationAction();

    /**
     * Performs the extent action.
     */
    public abstract void doExtentsAction();

    /**
     * Removes the location.
     */
    protected abstract void removeLocation();

    /**
     * Implement this method to handle permissions result.
     * @param requestCode the request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions the requested permissions.
     * @param grantResults the grant results for the corresponding grantedPermissions
     * which is either PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     */
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Adds a polygon to the map.
     * @param options the polygon to be added to the map.
     */
    public abstract void addPolygon(FioriPolygonOptions options);

    /**
       Gets a map view model.
     */
    public MapViewModel getMapViewModel() {
        // Returns null unless a subclass overrides it. doLegendAction depends on the override.
        return null;
    }

    /**
       Adds a polyline to the map.
     */
    public abstract void addPolyline(FioriPolylineOptions options);

    /**
       Adds a marker to the map.
     */
    public abstract void addMarker(FioriMarkerOptions options);

    /**
       Selects a marker on the map.
     */
    public abstract void selectMarker(FioriMarkerOptions options);

    /**
     * Adds a circle to the map.
     */
    public abstract void addCircle(FioriCircleOptions options);

    /**
     * Turns clustering on or off.
     */
    public abstract void setClustering(boolean enable);

    /**
     * Clusters the layer(s).
     */
    public abstract void cluster();
    /**
     * Removes the polygon from the map.
     */
    public abstract void deletePolygon(FioriPolygonOptions options);
    /**
     * Removes the polyline from the map.
     */
    public abstract void deletePolyline(FioriPolylineOptions options);
    /**
     * Removes the marker from the map.
     */
    public abstract void deleteMarker(FioriMarkerOptions options);
    /**
     * Removes the circle from the map.
     */
    public abstract void deleteCircle(FioriCircleOptions options);
    /**
     * Clears all annotations and overlays from the map.
     */
    public abstract void clear();
    /**
     * Shows a layer.
     * @param layerName the layer name.
     */
    public abstract void showLayer(String layerName);
    /**
     * Hides a layer.
     * @param layerName the layer name.
     */
    public abstract void hideLayer(String layerName);
}
