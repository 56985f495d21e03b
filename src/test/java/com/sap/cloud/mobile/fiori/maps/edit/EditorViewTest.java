/*
 * Robolectric tests for EditorView driven by an in-memory MemoryMapEditor whose TableSearchAgent
 * holds three addresses. The constructor stacks a 300 pixel map container above the 600 pixel
 * editor view, links view and editor and attaches both. showEditToolbar then places an
 * OverlayToolbar in the map container, and the main looper is idled. Each test taps points on the
 * editor and checks the view's chips, buttons, point list, address search, save and cancel
 * listeners, and clear-all dialog. It also checks that a detached view stops following the edit
 * until attached again.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.OverlayToolbar;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mapsdk.MemoryMapActionProvider;
import mapsdk.MemoryMapEditor;
import mapsdk.TableSearchAgent;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EditorViewTest {
    /**
     * The three points match the address table, so each tapped point is named after its address.
     */
    static final FioriPoint GATE = new FioriPoint(49.30, 8.64);
    static final FioriPoint DEPOT = new FioriPoint(49.31, 8.65);
    static final FioriPoint HALL = new FioriPoint(49.32, 8.62);

    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final MemoryMapEditor editor;
    final EditorView view;
    final FrameLayout mapContainer;

    public EditorViewTest() {
        // A no-action-bar Material theme, set before any view is built; the panel has a Toolbar of
        // its own.
        activity.setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        TableSearchAgent addresses = new TableSearchAgent(List.of(
                new FioriAddress("Plant gate", "Main St 1, Walldorf", GATE),
                new FioriAddress("Depot", "Ring 5, Walldorf", DEPOT),
                new FioriAddress("Hall", "Ring 9, Walldorf", HALL)));
        // JUnit makes a new instance per test, so each test gets its own view model and map
        // provider.
        editor = new MemoryMapEditor(activity, new MapEditorViewModel(),
                new MemoryMapActionProvider(new FioriPoint(49.3, 8.6)), addresses);
        view = new EditorView(activity, null);
        mapContainer = new FrameLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        view.setMapEditor(editor);
        activity.setContentView(root);
        // The edit toolbar goes into the map container as its child 0, as the first test checks.
        view.showEditToolbar(mapContainer);
        ShadowLooper.idleMainLooper();
    }

    View toolbarButton(String description) {
        ArrayList<View> found = new ArrayList<>();
        mapContainer.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first view whose content description matches; no match throws.
        return found.get(0);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (AnnotationMarker marker : editor.getViewModel().getPointsList()) {
            names.add(marker.getName());
        }
        return names;
    }

    @Test
    public void polylineIsDrawnOnTheMapListedAndSaved() {
        List<Annotation> saved = new ArrayList<>();
        List<String> cancelled = new ArrayList<>();
        view.setOnSaveListener(saved::add);
        view.setOnCancelListener(() -> cancelled.add("cancel"));
        view.setTitle("New route");
        assertTrue(mapContainer.getChildAt(0) instanceof OverlayToolbar);
        assertTrue(editor.editing);
        // The polyline chip sets the annotation type; save stays disabled while no point exists.
        view.findViewById(R.id.polyline_chip).performClick();
        assertEquals(MapEditor.AnnotationType.POLYLINE, editor.getViewModel().getAnnotationType());
        assertFalse(view.findViewById(R.id.save_button).isEnabled());

        editor.tap(GATE);
        editor.tap(HALL);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Plant gate", "Hall"), names());
        // The drawn shape follows the points in tap order.
        assertEquals(List.of(GATE, HALL), editor.drawnShape);
        RecyclerView rows = view.findViewById(R.id.point_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Hall", ((TextView) rows.getChildAt(1).findViewById(R.id.point_name)).getText().toString());
        assertTrue(toolbarButton("Undo").isEnabled());

        // A point from the address search.
        view.findViewById(R.id.add_point_button).performClick();
        ShadowLooper.idleMainLooper();
        // The search dialog is the only fragment at this point.
        SearchDialogFragment search = (SearchDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewGroup searchView = (ViewGroup) search.getView();
        // The search view holds the query field at child 0 and the results list at child 1.
        EditText query = (EditText) searchView.getChildAt(0);
        // "ring 5" matches the Depot address only, and not Hall's "Ring 9", so a single result is
        // expected.
        query.setText("ring 5");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) searchView.getChildAt(1);
        // The list is measured and laid out by hand so it creates the row view that
        // performItemClick needs.
        results.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 600, 600);
        assertEquals(1, results.getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // The picked address is added after the tapped points, and the dialog is gone.
        assertEquals(List.of("Plant gate", "Hall", "Depot"), names());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        view.findViewById(R.id.save_button).performClick();
        assertTrue(saved.get(0) instanceof PolylineAnnotation);
        // The saved polyline's points follow the list order.
        assertEquals(List.of(GATE, HALL, DEPOT), saved.get(0).getPoints());

        Toolbar toolbar = view.findViewById(R.id.panel_toolbar);
        assertEquals("New route", toolbar.getTitle().toString());
        // Clicking every ImageButton in the panel toolbar must fire the cancel listener exactly
        // once.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(List.of("cancel"), cancelled);
    }

    @Test
    public void aDetachedViewStopsFollowingTheEditUntilAttachedAgain() {
        view.findViewById(R.id.point_chip).performClick();
        ViewGroup root = (ViewGroup) view.getParent();
        // Taps made while detached must not reach the view's buttons.
        root.removeView(view);
        editor.tap(DEPOT);
        assertFalse(view.findViewById(R.id.clear_all_button).isEnabled());
        root.addView(view);
        // Reattaching brings the buttons up to date with the point tapped meanwhile.
        assertTrue(view.findViewById(R.id.clear_all_button).isEnabled());
    }

    @Test
    public void clearAllAsksFirstAndEmptiesTheEdit() {
        view.findViewById(R.id.point_chip).performClick();
        editor.tap(DEPOT);
        // In point mode, one point disables adding more.
        assertFalse(view.findViewById(R.id.add_point_button).isEnabled());
        view.findViewById(R.id.clear_all_button).performClick();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button confirms; clearing waits for it.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.getViewModel().getPointsList().isEmpty());
        // Clearing also empties the undo stack, so peek returns null.
        assertNull(editor.getViewModel().getUndoStack().peek());
        assertTrue(view.findViewById(R.id.add_point_button).isEnabled());
    }
}
