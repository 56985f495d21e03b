/*
 * Holds the map-provider-independent logic for editing an annotation made of ordered markers. Each
 * edit is an EditAction whose constructor applies it at once through redo(). reorder() and
 * delete() push such an action onto the view model's undo stack and clear the redo stack, while
 * undo() and redo() move actions between the two stacks and replay them. Actions change the view
 * model's points list in place, ask the subclass to redraw through updateMap(), and hand the same
 * list to the PointAdapter. setViewModel() and setAdapter() must be called before any action runs,
 * because every action reads both.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.MapActionProvider;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T is the map provider's own position type; saveEdit() turns it into a FioriPoint through
 * toFioriPoint().
 */
public abstract class MapEditor<T> {

    /**
     * The list UI for the points; every action pushes the updated points list into it.
     */
    private PointAdapter mAdapter;
    /**
     * Owns the points list, the selected marker, the edit type, the annotation type and both undo
     * and redo stacks; the editor reads them from here each time rather than keeping its own
     * copies.
     */
    private MapEditorViewModel mMapEditorViewModel;
    /**
     * Only stored and returned, through setPointSearchAgent() and getPointSearchAgent().
     */
    @Nullable
    private SearchAgent mSearchAgent;
    private MapActionProvider mMapActionProvider;
    private EditActionCallback mEditActionCallback;
    /**
     * When true, setupMapForEditing() returns at once.
     */
    protected boolean mMapSetupForEditing = false;

    /**
     * AddEditAction appends a point that fits no segment only in ADD mode; in any other mode it
     * inserts the point together with a branch copy. DeleteEditAction switches DELETE back to ADD
     * once the list is empty.
     */
    public enum EditType {
        ADD,
        DELETE,
        BRANCH,
        NONE
    }

    /**
     * Selects which Annotation subclass saveEdit() builds; with NONE it returns null.
     */
    public enum AnnotationType {
        NONE,
        POINT,
        POLYGON,
        POLYLINE
    }


    public void setViewModel(MapEditorViewModel mapEditorViewModel) {
        this.mMapEditorViewModel = mapEditorViewModel;
    }

    public void setMapActionProvider(MapActionProvider mapActionProvider) {
        this.mMapActionProvider = mapActionProvider;
    }

    //Needed for PointAdapter
    public MapEditorViewModel getViewModel(){
        return mMapEditorViewModel;
    }

    protected PointAdapter getAdapter() {
        return mAdapter;
    }

    protected void setAdapter(PointAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Pops the newest action, moves it to the redo stack, then reverts it. An empty stack makes
     * this a no-op. The push happens before action.undo(), so the action is already on the redo
     * stack while it runs.
     */
    void undo() {
        if (mMapEditorViewModel.getUndoStack().peek() != null) {
            EditAction action = mMapEditorViewModel.getUndoStack().pop();
            mMapEditorViewModel.getRedoStack().push(action);
            action.undo();
        }
    }

    /**
     * Mirror of undo(): the action goes back onto the undo stack and is then applied again.
     */
    void redo() {
        if (mMapEditorViewModel.getRedoStack().peek() != null) {
            EditAction action = mMapEditorViewModel.getRedoStack().pop();
            mMapEditorViewModel.getUndoStack().push(action);
            action.redo();
        }
    }

    /**
     * Returns the view model's live list, not a copy, so changes made to it change the edit
     * itself.
     */
    List<AnnotationMarker> getMarkerList() {
        return mMapEditorViewModel.getPointsList();
    }

    //region implementations depend on map provider
    protected abstract AnnotationMarker createAnnotationMarker(T position);

    //endregion

    protected abstract void changeEditType(AnnotationType type);

    /**
     * Returns the index at which the touched point should be inserted into pointList, or -1 when
     * it fits no segment. AddEditAction uses the result directly as an insertion index.
     */
    protected abstract int getLineSegmentForPoint(List<T> pointList, T MapToPointTouch);

    protected abstract void selectMarker(AnnotationMarker annotationMarker);

    protected abstract void showSelectedMarker();

    protected abstract void showExtents();

    protected abstract void loadAddress(AnnotationMarker markerOptions, Runnable onSuccess);

    protected abstract void updateMarkerIcon(AnnotationMarker annotationMarker, boolean selected);

    protected abstract List<T> getPoints();

    protected abstract void hideMarker(AnnotationMarker annotation);

    protected abstract void updateMap();

    protected abstract void addPoint(T point);

    public abstract void clearCurrentEdit();

    protected abstract void moveMarkerEdit(T oldPostion, T newPosition, AnnotationMarker markerToMove);

    protected abstract void addLocation(FioriAddress fioriAddress);

    protected abstract FioriPoint toFioriPoint(T position);

    protected abstract void teardownMapFromEditing();

    //region MapEditor actions
    protected void reorder(int fromPosition, int toPosition) {
        // Creating the action performs the move. Clearing the redo stack then drops edits that had
        // been undone before this new one.
        getViewModel().getUndoStack().push(new ReorderEditAction(fromPosition, toPosition));
        getViewModel().getRedoStack().clear();

    }

    protected void delete(int position) {
        // Positions outside the list are ignored and no action is recorded. This includes -1,
        // which getAdapterPosition() returns for a row that is no longer bound.
        if ((position >= 0 && position < getViewModel().getPointsList().size())) {
            getViewModel().getUndoStack().push(new DeleteEditAction(position));
            getViewModel().getRedoStack().clear();
        }
    }

    protected void doLocationAction() {
        mMapActionProvider.doLocationAction();
    }

    public void setupMapForEditing() {
        if (mMapSetupForEditing) {
            return;
        }
    }

    /**
     * Converts each marker position, in list order, into a FioriPoint and stores the points in a
     * new annotation of the view model's annotation type. For example, three markers with type
     * POLYGON give a PolygonAnnotation with three points. Type NONE returns null.
     */
    protected Annotation saveEdit() {
        Annotation annotation =null;
        if(getViewModel().getAnnotationType()==AnnotationType.POLYLINE){
            PolylineAnnotation<T> polylineAnnotation = new PolylineAnnotation<T>();
            annotation=polylineAnnotation;
            List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
            for(AnnotationMarker<T> annotationMarker:mMapEditorViewModel.getPointsList()){
                points.add(toFioriPoint(annotationMarker.getPosition()));
            }
            polylineAnnotation.setPoints(points);
        }  else if(getViewModel().getAnnotationType()==AnnotationType.POLYGON){
            PolygonAnnotation<T> polygonAnnotation = new PolygonAnnotation<T>();
            annotation=polygonAnnotation;
            List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
            for(AnnotationMarker<T> annotationMarker:mMapEditorViewModel.getPointsList()){
                points.add(toFioriPoint(annotationMarker.getPosition()));
            }
            polygonAnnotation.setPoints(points);
        }  else if(getViewModel().getAnnotationType()==AnnotationType.POINT){
            PointAnnotation<T> pointAnnotation = new PointAnnotation<T>();
            annotation=pointAnnotation;
            List<FioriPoint> points = new ArrayList<>(mMapEditorViewModel.getPointsList().size());
            for(AnnotationMarker<T> annotationMarker:mMapEditorViewModel.getPointsList()){
                points.add(toFioriPoint(annotationMarker.getPosition()));
            }
            pointAnnotation.setPoints(points);
        }
        return annotation;
    }

    public EditActionCallback getEditActionCallback() {
        return mEditActionCallback;
    }

    public void setEditActionCallback(EditActionCallback mEditActionCallback) {
        this.mEditActionCallback = mEditActionCallback;
    }

    //endregion

    //region MapEditor callbacks
    public interface EditActionCallback {
        void actionPerformed();
    }

    /**
     * Called at the end of the delete and add redo() methods; a null callback is skipped.
     */
    protected void editActionPerformed() {
        if (mEditActionCallback != null) {
            mEditActionCallback.actionPerformed();
        }
    }
    //endregion

    //region syncMarkerSelection
    protected void syncMarkerSelection() {
        // Requires setAdapter() to have been called first.
        getAdapter().syncSelection();
    }
    //endregion

    protected AnnotationMarker getActiveAnnotationMarker(AnnotationMarker markerOptions) {
        int oldSelectedIndex = getViewModel().getPointsList().indexOf(markerOptions);
        if (oldSelectedIndex >= 0) {
            markerOptions = getViewModel().getPointsList().get(oldSelectedIndex);
        }
        return markerOptions;
    }

    protected EditorState getEditorState() {
        // The snapshot copies the list, but the markers in it are shared. Later changes to a
        // marker's own fields therefore also show in the snapshot.
        return new EditorState(mMapEditorViewModel.getSelectedMarker(), mMapEditorViewModel.getPointsList(), getViewModel().getEditType());
    }

    protected void restoreEditorState(EditorState state) {
        mMapEditorViewModel.setSelectedMarker(state.getSelectedMarker());
        mMapEditorViewModel.setEditType(state.getEditType());
        // The existing list is cleared and refilled rather than replaced. The adapter holds the
        // same list reference, so it sees the restored points.
        mMapEditorViewModel.getPointsList().clear();
        mMapEditorViewModel.getPointsList().addAll(state.getPointsList());
        syncMarkerSelection();
    }

    /**
     * A snapshot of the selection, the point order and the edit type, taken when an action is
     * built, so that its undo() can put them back.
     */
    public static class EditorState {
        private AnnotationMarker mSelectedMarker;
        private List<AnnotationMarker> savedPointsList;
        private EditType mEditType;

        EditorState(AnnotationMarker selectedMarker, List<AnnotationMarker> savedPointsList, EditType editType) {
            setSelectedMarker(selectedMarker);
            setPointsList(savedPointsList);
            setEditType(editType);

        }

        EditType getEditType() {
            return mEditType;
        }

        void setEditType(EditType editType) {
            this.mEditType = editType;
        }

        AnnotationMarker getSelectedMarker() {
            return mSelectedMarker;
        }

        void setSelectedMarker(AnnotationMarker selectedMarker) {
            this.mSelectedMarker = selectedMarker;
        }

        List<AnnotationMarker> getPointsList() {
            // A read-only view, so a snapshot can be restored any number of times without being
            // altered.
            return Collections.unmodifiableList(savedPointsList);
        }

        void setPointsList(List<AnnotationMarker> pointsList) {
            // Copies the list, so later edits to the view model's list leave the snapshot
            // unchanged.
            savedPointsList = new ArrayList<>(pointsList.size());
            savedPointsList.addAll(pointsList);
        }
    }

    //region EditAction
    public interface EditAction {
        void undo();

        void redo();
    }

    /**
     * Undo replays the move in reverse. With [a,b,c,d], moving from 1 to 3 gives [a,c,d,b], and
     * moving from 3 to 1 gives back [a,b,c,d].
     */
    protected class ReorderEditAction implements EditAction {

        private int oldPosition;
        private int newPosition;

        public ReorderEditAction(int oldPosition, int newPosition) {
            this.oldPosition = oldPosition;
            this.newPosition = newPosition;
            // Applies the move at construction; creating the action is the edit itself.
            redo();
        }

        @Override
        public void undo() {
            reorder(newPosition, oldPosition);
        }

        @Override
        public void redo() {
            reorder(oldPosition, newPosition);
        }

        /**
         * Shadows MapEditor.reorder(). Calls made inside this class reach this plain list move,
         * not the outer method that records a new action.
         */
        private void reorder(int oldPosition, int newPosition) {
            AnnotationMarker annotation = getViewModel().getPointsList().get(oldPosition);
            getViewModel().getPointsList().remove(oldPosition);
            getViewModel().getPointsList().add(newPosition, annotation);
            updateMap();
            getAdapter().setPointList(getViewModel().getPointsList());
        }
    }

    /**
     * Takes a snapshot before deleting, so undo() restores the whole list and selection instead of
     * reinserting one marker.
     */
    protected class DeleteEditAction implements EditAction {
        private EditorState mEditorState;
        private int deleteIndex;

        public DeleteEditAction(int position) {
            mEditorState = getEditorState();
            deleteIndex = position;
            redo();
        }

        @Override
        public void undo() {
            restoreEditorState(mEditorState);
        }

        @Override
        public void redo() {
            AnnotationMarker annotation = getViewModel().getPointsList().get(deleteIndex);
            // The marker is hidden on the map while it can still be read from the list.
            hideMarker(annotation);
            getViewModel().getPointsList().remove(deleteIndex);
            updateMap();
            getAdapter().setPointList(getViewModel().getPointsList());
            // Deleting the last point while in DELETE mode switches to ADD. For example, deleting
            // the only point of a one-point list leaves the editor in ADD mode.
            if (getViewModel().getEditType() == EditType.DELETE &&
                    getViewModel().getPointsList().isEmpty()) {
                getViewModel().setEditType(EditType.ADD);
            }
            editActionPerformed();

        }
    }

    /**
     * Does not move the marker object. redo() puts a new marker created at end into the same
     * index, and undo() restores the snapshot, which holds the original object.
     */
    protected class MoveEditAction implements EditAction {
        private T end;
        private EditorState mEditorState;
        private AnnotationMarker annotationMarker;
        private final int markerIndex;

        public MoveEditAction(T start, T end, AnnotationMarker annotationMarker) {
            this.end = end;
            this.annotationMarker = annotationMarker;
            // The index is fixed here, and every redo() writes to this slot.
            this.markerIndex = getViewModel().getPointsList().indexOf(this.annotationMarker);
            // The marker is set back to start before the snapshot is taken. Because the snapshot
            // shares marker objects, undo shows the original marker at start even if it had
            // already been dragged to end.
            annotationMarker.setPosition(start);
            this.mEditorState = getEditorState();
            redo();
        }

        @Override
        public void undo() {
            restoreEditorState(mEditorState);
        }

        @Override
        public void redo() {
            AnnotationMarker selectedMarker = createAnnotationMarker(end);
            AnnotationMarker annotation = getViewModel().getPointsList().get(markerIndex);
            hideMarker(annotation);
            getViewModel().getPointsList().set(markerIndex, selectedMarker);
            getViewModel().setSelectedMarker(selectedMarker);
            // The address for the new position is loaded with no completion callback.
            loadAddress(selectedMarker, null);
            updateMap();
            getAdapter().setPointList(getViewModel().getPointsList());
            syncMarkerSelection();

        }
    }
    //endregion

    //region AddEditAction
    protected class AddEditAction implements EditAction {

        protected EditorState mEditorState;
        protected T mPosition;
        protected EditType mEditType;
        protected String mMarkerAddress;
        protected String mName;

        public AddEditAction(T position, String address, String name) {
            mPosition = position;
            // Captured now and restored at the end of every redo(), so a redo runs in the mode the
            // edit was made in.
            mEditType = getViewModel().getEditType();
            mEditorState = getEditorState();
            mMarkerAddress = address;
            mName = name;
            redo();
        }

        @Override
        public void undo() {
            restoreEditorState(mEditorState);
        }

        @Override
        public void redo() {
            AnnotationMarker oldSelectedMarker = getViewModel().getSelectedMarker();
            updateMarkerIcon(oldSelectedMarker, false);
            AnnotationMarker selectedMarker = createAnnotationMarker(mPosition);
            // A known address labels the marker directly. Otherwise the address is loaded, and on
            // success it is stored in these fields, so a later redo reuses it without loading
            // again.
            if (mMarkerAddress != null) {
                selectedMarker.setAddress(mMarkerAddress);
                selectedMarker.setName(mName);
            } else {
                loadAddress(selectedMarker, () -> {
                    mName = selectedMarker.getName();
                    mMarkerAddress = selectedMarker.getAddress();
                });
            }

            getViewModel().setSelectedMarker(selectedMarker);

            int lineSegment = getLineSegmentForPoint(getPoints(), mPosition);
            if (lineSegment == -1) {
                //List is empty or new point can't be inserted into line....
                if (mEditType == EditType.ADD) {
                    // In ADD mode the new point is appended after the last marker.
                    getViewModel().getPointsList().add(getViewModel().getSelectedMarker());
                    updateMarkerIcon(selectedMarker, true);
                } else {
                    //if you've made it here, then it's a polygon.... we must branch it.
                    if (oldSelectedMarker == null) {
                        // With no previous selection the branch starts from the last marker. For
                        // example, with three markers lineSegment becomes 3 and the marker at
                        // index 2 is branched.
                        lineSegment = getViewModel().getPointsList().size();
                        oldSelectedMarker = getViewModel().getPointsList().get(lineSegment - 1);
                    } else {
                        // With the previous selection at index 1, the new marker goes to index 2
                        // and the branch copy to index 3.
                        lineSegment = getViewModel().getPointsList().indexOf(oldSelectedMarker) + 1;
                    }
                    AnnotationMarker branchMarker = oldSelectedMarker.branch();
                    getViewModel().getPointsList().add(lineSegment, getViewModel().getSelectedMarker());
                    // The list then reads: previous selection, new marker, copy of the previous
                    // selection.
                    getViewModel().getPointsList().add(lineSegment + 1, branchMarker);
                    updateMarkerIcon(selectedMarker, true);
                }
            } else {
                // The point lies on a segment, so it is inserted at the returned index; no icon is
                // updated in this branch.
                getViewModel().getPointsList().add(lineSegment, getViewModel().getSelectedMarker());
            }
            updateMap();
            getAdapter().setPointList(getViewModel().getPointsList());
            syncMarkerSelection();
            getViewModel().setEditType(mEditType);
            editActionPerformed();
        }
    }
    //endregion

    //region SelectEditAction
    protected class SelectEditAction implements EditAction {
        private EditorState mEditorState;
        private AnnotationMarker newSelectedMarker;

        public SelectEditAction(AnnotationMarker newSelectedMarker) {
            mEditorState = getEditorState();
            this.newSelectedMarker = newSelectedMarker;
            redo();
        }

        @Override
        public void undo() {
            restoreEditorState(mEditorState);
            showSelectedMarker();

        }

        @Override
        public void redo() {
            selectMarkerOnMap();
            syncMarkerSelection();
        }

        private void selectMarkerOnMap() {
            // The old selection gets the unselected icon first. The new marker is resolved to the
            // list's own instance before it is stored and its icon is changed.
            updateMarkerIcon(getViewModel().getSelectedMarker(), false);
            newSelectedMarker = getActiveAnnotationMarker(newSelectedMarker);
            getViewModel().setSelectedMarker(newSelectedMarker);
            updateMarkerIcon(getViewModel().getSelectedMarker(), true);
        }
    }
    //endregion

    //region Bitmap Helpers
    protected Bitmap getSelectedPointBitmap(Context context) {
        int mBitmapsize = Math.round(context.getResources().getDimension(R.dimen.map_edit_selected_icon_size));
        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(mBitmapsize, mBitmapsize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.map_edit_color, null));
        int radius = mBitmapsize / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        int border = Math.round(context.getResources().getDimension(R.dimen.map_edit_selected_icon_border));
        radius -= border;
        canvas.drawCircle((float) mBitmapsize / 2, (float) mBitmapsize / 2, radius, paint);
        return bitmap;
    }

    /**
     * The reverse colouring of the selected icon: a white disc with a smaller disc in the edit
     * colour, which leaves a white ring.
     */
    protected Bitmap getUnselectedPointBitmap(Context context) {
        int mBitmapsize = Math.round(context.getResources().getDimension(R.dimen.map_edit_unselected_icon_size));
        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(mBitmapsize, mBitmapsize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = ResourcesCompat.getColor(context.getResources(), R.color.map_edit_color, null);
        paint.setColor(Color.WHITE);
        int radius = mBitmapsize / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        int border = Math.round(context.getResources().getDimension(R.dimen.map_edit_unselected_icon_border));
        radius -= border;
        canvas.drawCircle((float) mBitmapsize / 2, (float) mBitmapsize / 2, radius, paint);
        return bitmap;
    }
    //endregion

    //region SearchAgent Helpers
    public void setPointSearchAgent(SearchAgent searchAgent) {
        mSearchAgent = searchAgent;
    }

    protected SearchAgent getPointSearchAgent() {
        return mSearchAgent;
    }
    //endregion
}
