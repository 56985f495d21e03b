/*
 * Holds the editor's state in a ViewModel so it outlives configuration changes. The stacks and the
 * points list are final and observable, so listeners stay attached to the same objects, while the
 * other fields are plain values that their setters replace.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import androidx.databinding.ObservableList;
import androidx.lifecycle.ViewModel;

/**
 * The state of an annotation edit: its points, selection, edit and annotation types, title and undo/redo history.
 */
public class MapEditorViewModel extends ViewModel {
    /**
     * Edit actions for undo and redo; each stack tells its one listener of every push, pop and
     * clear.
     */
    private final ObservableStack<MapEditor.EditAction> mUndoStack = new ObservableStack<>();
    private final ObservableStack<MapEditor.EditAction> mRedoStack = new ObservableStack<>();
    /**
     * An ObservablePointsList, so its callbacks hear of insertions, removals and replacements.
     */
    private final ObservableList<AnnotationMarker> mPointsList = new ObservablePointsList<>();
    private AnnotationMarker mSelectedMarker;
    /**
     * Both types start at NONE, and the selected marker and the title stay null until set.
     */
    private MapEditor.EditType mEditType = MapEditor.EditType.NONE;
    private MapEditor.AnnotationType mAnnotationType = MapEditor.AnnotationType.NONE;
    private CharSequence mTitle;

    public ObservableStack<MapEditor.EditAction> getUndoStack() {
        return mUndoStack;
    }

    public ObservableStack<MapEditor.EditAction> getRedoStack() {
        return mRedoStack;
    }

    /**
     * @return the points of the edit, always the same list
     */
    public ObservableList<AnnotationMarker> getPointsList() {
        return mPointsList;
    }

    public AnnotationMarker getSelectedMarker() {
        return mSelectedMarker;
    }

    public void setSelectedMarker(AnnotationMarker selectedMarker) {
        mSelectedMarker = selectedMarker;
    }

    public MapEditor.EditType getEditType() {
        return mEditType;
    }

    public void setEditType(MapEditor.EditType editType) {
        mEditType = editType;
    }

    public MapEditor.AnnotationType getAnnotationType() {
        return mAnnotationType;
    }

    public void setAnnotationType(MapEditor.AnnotationType annotationType) {
        mAnnotationType = annotationType;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
