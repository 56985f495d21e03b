// Stand-in for the map editor of a map SDK (none is served, see README): edits an annotation on the in-memory map,
// recording the markers drawn (with their icons), the shape through them and where the camera looks.
package mapsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.edit.AnnotationMarker;
import com.sap.cloud.mobile.fiori.maps.edit.MapEditor;
import com.sap.cloud.mobile.fiori.maps.edit.MapEditorViewModel;
import com.sap.cloud.mobile.fiori.maps.edit.PointAdapter;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemoryMapEditor extends MapEditor<FioriPoint> {
    /**
     * How close, in degrees, a tap must be to a marker or a line to hit it.
     */
    static final double TOLERANCE = 0.0005;
    private final Context mContext;
    private final TableSearchAgent mAddresses;
    public final Map<AnnotationMarker, Bitmap> drawnMarkers = new LinkedHashMap<>();
    public final List<FioriPoint> drawnShape = new ArrayList<>();
    public FioriPoint cameraCenter;
    public boolean editing;

    public MemoryMapEditor(Context context, MapEditorViewModel viewModel, MemoryMapActionProvider provider,
                           TableSearchAgent addresses) {
        mContext = context;
        mAddresses = addresses;
        setViewModel(viewModel);
        setAdapter(new PointAdapter(this));
        setMapActionProvider(provider);
        setPointSearchAgent(addresses);
    }

    /**
     * A tap on the map: removes the marker there in delete mode, selects a marker that was hit, else adds a point.
     */
    public void tap(FioriPoint point) {
        AnnotationMarker hit = markerAt(point);
        if (getViewModel().getEditType() == EditType.DELETE) {
            if (hit != null) {
                delete(getViewModel().getPointsList().indexOf(hit));
            }
        } else if (hit != null) {
            selectMarker(hit);
        } else {
            addPoint(point);
        }
    }

    /**
     * A marker dragged to a new place on the map.
     */
    public void drag(AnnotationMarker<FioriPoint> marker, FioriPoint to) {
        moveMarkerEdit(marker.getPosition(), to, marker);
    }

    private AnnotationMarker markerAt(FioriPoint point) {
        for (AnnotationMarker<FioriPoint> marker : getMarkers()) {
            if (Math.abs(marker.getPosition().getLatitude() - point.getLatitude()) < TOLERANCE
                    && Math.abs(marker.getPosition().getLongitude() - point.getLongitude()) < TOLERANCE) {
                return marker;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<AnnotationMarker<FioriPoint>> getMarkers() {
        return (List<AnnotationMarker<FioriPoint>>) (List<?>) getViewModel().getPointsList();
    }

    private void record(EditAction action) {
        getViewModel().getUndoStack().push(action);
        getViewModel().getRedoStack().clear();
    }

    @Override
    protected AnnotationMarker createAnnotationMarker(FioriPoint position) {
        return new MemoryMarker(position, this);
    }

    @Override
    protected void changeEditType(AnnotationType type) {
        getViewModel().setAnnotationType(type);
        updateMap();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * The index at which a point on a segment of the line (or the closing side of a polygon) goes in; -1 off the line.
     */
    @Override
    protected int getLineSegmentForPoint(List<FioriPoint> points, FioriPoint touch) {
        AnnotationType type = getViewModel().getAnnotationType();
        if (type != AnnotationType.POLYLINE && type != AnnotationType.POLYGON) {
            return -1;
        }
        int segments = type == AnnotationType.POLYGON && points.size() > 2 ? points.size() : points.size() - 1;
        for (int i = 0; i < segments; i++) {
            if (distance(touch, points.get(i), points.get((i + 1) % points.size())) < TOLERANCE) {
                return i + 1;
            }
        }
        return -1;
    }

    private static double distance(FioriPoint p, FioriPoint a, FioriPoint b) {
        double dx = b.getLongitude() - a.getLongitude();
        double dy = b.getLatitude() - a.getLatitude();
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : ((p.getLongitude() - a.getLongitude()) * dx
                + (p.getLatitude() - a.getLatitude()) * dy) / length;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.getLongitude() - (a.getLongitude() + t * dx), p.getLatitude() - (a.getLatitude() + t * dy));
    }

    @Override
    protected void selectMarker(AnnotationMarker annotationMarker) {
        record(new SelectEditAction(annotationMarker));
    }

    @Override
    protected void showSelectedMarker() {
        AnnotationMarker<FioriPoint> selected = getViewModel().getSelectedMarker();
        if (selected != null) {
            cameraCenter = selected.getPosition();
        }
    }

    @Override
    protected void showExtents() {
        // Only the camera's center is recorded, as the mean of the points; no zoom that fits the
        // whole shape is kept, as it is on an SDK's map.
        List<FioriPoint> points = getPoints();
        if (!points.isEmpty()) {
            cameraCenter = MemoryMapActionProvider.center(points);
        }
    }

    /**
     * Names the marker after the nearest entry of the address table, or after its coordinates.
     */
    @Override
    protected void loadAddress(AnnotationMarker markerOptions, Runnable onSuccess) {
        AnnotationMarker<FioriPoint> marker = markerOptions;
        FioriAddress address = mAddresses == null ? null : mAddresses.nearest(marker.getPosition());
        if (address != null) {
            marker.setName(address.getName());
            marker.setAddress(address.getAddress());
        } else {
            marker.setName(marker.toSexagesimalString());
            marker.setAddress(AnnotationMarker.toDecimalString(marker.getPosition().getLatitude(),
                    marker.getPosition().getLongitude()));
        }
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    @Override
    protected void updateMarkerIcon(AnnotationMarker annotationMarker, boolean selected) {
        if (annotationMarker != null) {
            drawnMarkers.put(annotationMarker, selected ? getSelectedPointBitmap(mContext)
                    : getUnselectedPointBitmap(mContext));
        }
    }

    @Override
    protected List<FioriPoint> getPoints() {
        List<FioriPoint> points = new ArrayList<>();
        for (AnnotationMarker<FioriPoint> marker : getMarkers()) {
            points.add(marker.getPosition());
        }
        return points;
    }

    @Override
    protected void hideMarker(AnnotationMarker annotation) {
        drawnMarkers.remove(annotation);
    }

    /**
     * Draws every marker of the edit (the selected one with the selected icon) and the shape through them.
     */
    @Override
    protected void updateMap() {
        drawnMarkers.keySet().retainAll(getViewModel().getPointsList());
        for (AnnotationMarker marker : getViewModel().getPointsList()) {
            updateMarkerIcon(marker, marker == getViewModel().getSelectedMarker());
        }
        drawnShape.clear();
        if (getViewModel().getAnnotationType() != AnnotationType.POINT) {
            drawnShape.addAll(getPoints());
            if (getViewModel().getAnnotationType() == AnnotationType.POLYGON && drawnShape.size() > 2) {
                drawnShape.add(drawnShape.get(0));
            }
        }
    }

    @Override
    protected void addPoint(FioriPoint point) {
        record(new AddEditAction(point, null, null));
    }

    @Override
    public void clearCurrentEdit() {
        getViewModel().getPointsList().clear();
        getViewModel().setSelectedMarker(null);
        getViewModel().getUndoStack().clear();
        getViewModel().getRedoStack().clear();
        updateMap();
        getAdapter().setPointList(getViewModel().getPointsList());
    }

    @Override
    protected void moveMarkerEdit(FioriPoint oldPosition, FioriPoint newPosition, AnnotationMarker markerToMove) {
        record(new MoveEditAction(oldPosition, newPosition, markerToMove));
    }

    @Override
    protected void addLocation(FioriAddress fioriAddress) {
        record(new AddEditAction(fioriAddress.getPoint(), fioriAddress.getAddress(), fioriAddress.getName()));
        cameraCenter = fioriAddress.getPoint();
    }

    @Override
    protected FioriPoint toFioriPoint(FioriPoint position) {
        // The in-memory map's positions are FioriPoints already, so nothing is converted; an
        // editor over a map SDK turns the SDK's coordinate type into a FioriPoint here.
        return position;
    }

    @Override
    public void setupMapForEditing() {
        // Only the flag changes here: no map listeners are attached, and tap and drag reach the
        // editor whatever its value, where an editor over a map SDK hooks the map's own click and
        // drag events while editing.
        editing = true;
    }

    @Override
    protected void teardownMapFromEditing() {
        editing = false;
    }
}
