/*
 * Drives the map editor through an EditorViewTest screen: it taps map positions, presses toolbar
 * buttons looked up by their labels, and reads the view model's point list after each step. The
 * first test adds points to a polygon, inserts one on its closing side, then undoes, redoes,
 * drags, reorders from the list and deletes, and finally undoes until the undo stack is empty. The
 * second test branches from a selected polyline point and checks what is inserted, how it is drawn
 * and how one undo reverts it. JUnit builds a new instance for each test, so both fields start
 * fresh every time.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import static com.sap.cloud.mobile.fiori.maps.edit.EditorViewTest.DEPOT;
import static com.sap.cloud.mobile.fiori.maps.edit.EditorViewTest.GATE;
import static com.sap.cloud.mobile.fiori.maps.edit.EditorViewTest.HALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MapEditorTest {
    private final EditorViewTest screen = new EditorViewTest();
    /**
     * Taken from the same editor the screen drives, so assertions read the state that the taps and
     * clicks changed.
     */
    private final MapEditorViewModel model = screen.editor.getViewModel();

    /**
     * Maps the markers to their positions in list order, so a whole point sequence can be compared
     * with a single List.of assertion.
     */
    private List<FioriPoint> positions() {
        List<FioriPoint> positions = new ArrayList<>();
        for (AnnotationMarker<FioriPoint> marker : model.getPointsList()) {
            positions.add(marker.getPosition());
        }
        return positions;
    }

    @Test
    public void editsAreUndoneAndRedoneInOrder() {
        screen.view.findViewById(R.id.polygon_chip).performClick();
        screen.editor.tap(GATE);
        screen.editor.tap(DEPOT);
        screen.editor.tap(HALL);
        assertEquals(List.of(GATE, DEPOT, HALL), positions());
        // The third marker carries sequence 3, so sequence numbers count from 1.
        assertEquals(3, model.getPointsList().get(2).getSequence());

        // A tap on the closing side of the polygon goes in between its ends.
        FioriPoint onSide = new FioriPoint((GATE.getLatitude() + HALL.getLatitude()) / 2,
                (GATE.getLongitude() + HALL.getLongitude()) / 2);
        // onSide is the midpoint of GATE and HALL. The expected list puts it after HALL, which is
        // between the last point and the first point of the closed ring.
        screen.editor.tap(onSide);
        assertEquals(List.of(GATE, DEPOT, HALL, onSide), positions());

        // Undo works backwards: the first click removes onSide and the second removes HALL.
        screen.toolbarButton("Undo").performClick();
        screen.toolbarButton("Undo").performClick();
        assertEquals(List.of(GATE, DEPOT), positions());
        assertTrue(screen.toolbarButton("Redo").isEnabled());
        screen.toolbarButton("Redo").performClick();
        assertEquals(List.of(GATE, DEPOT, HALL), positions());
        // A new edit drops what could still be redone.
        screen.editor.drag(model.getPointsList().get(1), new FioriPoint(49.35, 8.7));
        assertFalse(screen.toolbarButton("Redo").isEnabled());
        // The drag moved the marker at index 1, which was DEPOT, to the new position.
        assertEquals(new FioriPoint(49.35, 8.7), positions().get(1));
        // Undoing the drag restores both the position and the name of the point.
        screen.toolbarButton("Undo").performClick();
        assertEquals(List.of(GATE, DEPOT, HALL), positions());
        assertEquals("Depot", model.getPointsList().get(1).getName());

        // Reordering from the list, then deleting on the map.
        screen.editor.getAdapter().onViewMoved(0, 2);
        assertEquals(List.of(DEPOT, HALL, GATE), positions());
        screen.toolbarButton("Remove point").performClick();
        // In DELETE mode the next tap on an existing point removes it instead of adding a point.
        assertEquals(MapEditor.EditType.DELETE, model.getEditType());
        screen.editor.tap(HALL);
        assertEquals(List.of(DEPOT, GATE), positions());
        // The first undo brings HALL back and the second reverses the reorder.
        screen.toolbarButton("Undo").performClick();
        screen.toolbarButton("Undo").performClick();
        assertEquals(List.of(GATE, DEPOT, HALL), positions());
        // The loop ends only when peek finds nothing left. The remaining edits (the redone HALL
        // add and the earlier adds) are undone one per click until no point remains.
        while (model.getUndoStack().peek() != null) {
            screen.toolbarButton("Undo").performClick();
        }
        assertTrue(model.getPointsList().isEmpty());
        assertFalse(screen.toolbarButton("Undo").isEnabled());
    }

    @Test
    public void branchingAddsTheNewPointAndACopyOfTheSelectedOne() {
        // In polyline mode there is no closing side between the last and first points.
        screen.view.findViewById(R.id.polyline_chip).performClick();
        screen.editor.tap(GATE);
        screen.editor.tap(DEPOT);
        screen.editor.tap(HALL);
        AnnotationMarker depot = model.getPointsList().get(1);
        // A tap on an existing point selects its marker instead of adding a new one, which
        // assertSame confirms by identity.
        screen.editor.tap(DEPOT);
        assertSame(depot, model.getSelectedMarker());
        assertTrue(screen.toolbarButton("Add branch point").isEnabled());
        screen.toolbarButton("Add branch point").performClick();

        FioriPoint spur = new FioriPoint(49.4, 8.9);
        screen.editor.tap(spur);
        // The new point follows the selected DEPOT, and a second DEPOT follows it, so the line
        // runs out to the spur, back to the branch point and on to HALL.
        assertEquals(List.of(GATE, DEPOT, spur, DEPOT, HALL), positions());
        // The second DEPOT is a new marker object, not the selected one placed twice.
        assertNotSame(depot, model.getPointsList().get(3));
        assertEquals(spur, model.getSelectedMarker().getPosition());
        // The selected point is drawn with the larger icon.
        int selectedSize = screen.activity.getResources().getDimensionPixelSize(R.dimen.map_edit_selected_icon_size);
        // drawnMarkers is keyed by marker, so this reads the icon drawn for the selection, which
        // is now the spur.
        assertEquals(selectedSize, screen.editor.drawnMarkers.get(model.getSelectedMarker()).getWidth());
        // One drawn marker for each of the five points, the copy included.
        assertEquals(5, screen.editor.drawnMarkers.size());

        // A single undo removes both the spur and the copy, and puts the selection back on the
        // original DEPOT marker.
        screen.toolbarButton("Undo").performClick();
        assertEquals(List.of(GATE, DEPOT, HALL), positions());
        assertSame(depot, model.getSelectedMarker());
    }
}
