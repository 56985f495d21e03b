// Stand-in for the map action provider of a map SDK (none is served, see README): an in-memory map that records the
// annotations added per layer, hidden layers, clusters, the selected marker, the device location and the camera.
package mapsdk;

import android.content.pm.PackageManager;

import com.sap.cloud.mobile.fiori.maps.FioriAnnotationOptions;
import com.sap.cloud.mobile.fiori.maps.FioriCircleOptions;
import com.sap.cloud.mobile.fiori.maps.FioriClusterMarkerOptions;
import com.sap.cloud.mobile.fiori.maps.FioriMarkerOptions;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.FioriPolygonOptions;
import com.sap.cloud.mobile.fiori.maps.FioriPolylineOptions;
import com.sap.cloud.mobile.fiori.maps.MapActionProvider;
import com.sap.cloud.mobile.fiori.maps.MapViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps map state in public fields and draws nothing. Added annotations go into per-layer lists,
 * hidden layer names into a set, and visibleAnnotations joins the lists of the layers not hidden,
 * in the order the layers were first added. Clusters are rebuilt from the visible markers after a
 * marker is deleted, a layer is shown or hidden, or setClustering is called, and after a marker is
 * added while clustering is on. Only a clustering id shared by two or more markers gives a
 * cluster. The camera moves to the device location once the permission is granted, or to a
 * selected marker. doExtentsAction moves it to the middle of the box around all visible points:
 * latitudes 10 and 20 with longitudes 0 and 40 give (15, 20).
 */
public class MemoryMapActionProvider extends MapActionProvider {
    public final Map<String, List<FioriAnnotationOptions>> layers = new LinkedHashMap<>();
    public final Set<String> hiddenLayers = new HashSet<>();
    public final List<FioriClusterMarkerOptions> clusters = new ArrayList<>();
    public boolean clustering;
    public FioriMarkerOptions selectedMarker;
    public boolean locationPermitted;
    public boolean locationShown;
    public FioriPoint cameraCenter;
    private final FioriPoint mDeviceLocation;
    private final MapViewModel mMapViewModel = new MapViewModel();

    /**
     * @param deviceLocation where the device is, shown once the location permission is granted
     */
    public MemoryMapActionProvider(FioriPoint deviceLocation) {
        mDeviceLocation = deviceLocation;
    }

    static FioriPoint center(List<FioriPoint> points) {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (FioriPoint point : points) {
            minLat = Math.min(minLat, point.getLatitude());
            maxLat = Math.max(maxLat, point.getLatitude());
            minLon = Math.min(minLon, point.getLongitude());
            maxLon = Math.max(maxLon, point.getLongitude());
        }
        return new FioriPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2);
    }

    private void add(String layer, FioriAnnotationOptions options) {
        layers.computeIfAbsent(layer, name -> new ArrayList<>()).add(options);
    }

    private void remove(String layer, FioriAnnotationOptions options) {
        List<FioriAnnotationOptions> annotations = layers.get(layer);
        if (annotations != null) {
            annotations.remove(options);
        }
    }

    /**
     * @return the annotations of the layers shown
     */
    public List<FioriAnnotationOptions> visibleAnnotations() {
        List<FioriAnnotationOptions> visible = new ArrayList<>();
        for (Map.Entry<String, List<FioriAnnotationOptions>> layer : layers.entrySet()) {
            if (!hiddenLayers.contains(layer.getKey())) {
                visible.addAll(layer.getValue());
            }
        }
        return visible;
    }

    @Override
    public MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    @Override
    public void doLocationAction() {
        if (locationPermitted) {
            locationShown = true;
            cameraCenter = mDeviceLocation;
        }
    }

    /**
     * Centers the camera on everything shown.
     */
    @Override
    public void doExtentsAction() {
        List<FioriPoint> points = new ArrayList<>();
        for (FioriAnnotationOptions options : visibleAnnotations()) {
            if (options instanceof FioriMarkerOptions) {
                points.add(((FioriMarkerOptions) options).point);
            } else if (options instanceof FioriPolylineOptions) {
                points.addAll(((FioriPolylineOptions) options).points);
            } else if (options instanceof FioriPolygonOptions) {
                points.addAll(((FioriPolygonOptions) options).points);
            } else if (options instanceof FioriCircleOptions) {
                points.add(((FioriCircleOptions) options).center);
            }
        }
        if (locationShown) {
            points.add(mDeviceLocation);
        }
        if (!points.isEmpty()) {
            cameraCenter = center(points);
        }
    }

    @Override
    protected void removeLocation() {
        locationShown = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        locationPermitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (locationPermitted) {
            doLocationAction();
        } else {
            removeLocation();
        }
    }

    @Override
    public void addPolygon(FioriPolygonOptions options) {
        add(options.layer, options);
    }

    @Override
    public void addPolyline(FioriPolylineOptions options) {
        add(options.layer, options);
    }

    @Override
    public void addMarker(FioriMarkerOptions options) {
        add(options.layer, options);
        if (clustering) {
            cluster();
        }
    }

    @Override
    public void selectMarker(FioriMarkerOptions options) {
        selectedMarker = options;
        cameraCenter = options.point;
    }

    @Override
    public void addCircle(FioriCircleOptions options) {
        add(options.layer, options);
    }

    @Override
    public void setClustering(boolean enable) {
        clustering = enable;
        cluster();
    }

    /**
     * Gathers the shown markers of each clustering id into one cluster marker; no clusters while clustering is off.
     */
    @Override
    public void cluster() {
        clusters.clear();
        if (!clustering) {
            return;
        }
        Map<String, List<FioriMarkerOptions>> groups = new LinkedHashMap<>();
        for (FioriAnnotationOptions options : visibleAnnotations()) {
            if (options instanceof FioriMarkerOptions && ((FioriMarkerOptions) options).clusteringId != null) {
                FioriMarkerOptions marker = (FioriMarkerOptions) options;
                groups.computeIfAbsent(marker.clusteringId, id -> new ArrayList<>()).add(marker);
            }
        }
        for (List<FioriMarkerOptions> group : groups.values()) {
            if (group.size() > 1) {
                clusters.add(new FioriClusterMarkerOptions.Builder().items(group).build());
            }
        }
    }

    @Override
    public void deletePolygon(FioriPolygonOptions options) {
        remove(options.layer, options);
    }

    @Override
    public void deletePolyline(FioriPolylineOptions options) {
        remove(options.layer, options);
    }

    @Override
    public void deleteMarker(FioriMarkerOptions options) {
        remove(options.layer, options);
        if (options.equals(selectedMarker)) {
            selectedMarker = null;
        }
        cluster();
    }

    @Override
    public void deleteCircle(FioriCircleOptions options) {
        remove(options.layer, options);
    }

    @Override
    public void clear() {
        layers.clear();
        clusters.clear();
        selectedMarker = null;
    }

    @Override
    public void showLayer(String layerName) {
        hiddenLayers.remove(layerName);
        cluster();
    }

    @Override
    public void hideLayer(String layerName) {
        hiddenLayers.add(layerName);
        cluster();
    }
}
