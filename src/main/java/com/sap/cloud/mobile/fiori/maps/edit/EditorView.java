/*
 * Provides a panel and an optional floating map toolbar for editing one map annotation, driving a
 * MapEditor and its view model. The host calls setMapEditor, which wires the panel's chips, point
 * list, clear, add and save buttons through init, builds the floating toolbar if a map container
 * is already known, and sets button states. showEditToolbar supplies that container and builds the
 * toolbar if it is still missing. Button enablement is recomputed from the points-list size and
 * annotation type whenever the observed points list changes, and window attach and detach move the
 * map into and out of editing mode. Save and cancel are reported through the two nested listener
 * interfaces.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.maps.CheckableOverlayToolbarButton;
import com.sap.cloud.mobile.fiori.maps.OverlayToolbar;
import com.sap.cloud.mobile.fiori.maps.OverlayToolbarButton;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchAgent;
import com.sap.cloud.mobile.fiori.maps.search.SearchDialogFragment;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A view for editing annotations on a map.
 *
 * <p>{@link MapEditor} is the object for managing and persisting the edit session.  An EditorView
 * relies on a configured {@link MapEditor} object.
 * The {@link EditorView.OnSaveListener} makes the saved data available.</p>
 *
 * <p>There is an associated attribute for setting the annotation types, if any, that can be created with this
 * view.  It may be a combination of { point | polyline | polygon } and is set in the xml or via
 * {@link #setCreatePointEnabled(boolean)}, {@link #setCreatePolylineEnabled(boolean)} &amp;
 * {@link #setCreatePolygonEnabled(boolean)}.  If not set, all types are enabled.</p>
 * 
 */
public class EditorView extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(EditorView.class);
    /**
     * Bit flags for the mapAnnotationTypes attribute: POINT is 1, POLYLINE 2 and POLYGON 4, so a
     * combination is their OR; for example 5 means point and polygon, and the default 7 means all
     * three.
     */
    private static final int POINT = 1 << 0;
    private static final int POLYLINE = 1 << 1;
    private static final int POLYGON = 1 << 2;

    /**
     * Panel toolbar looked up in the constructor; it shows the title, and its navigation button
     * reports cancel once init has run.
     */
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private Button mClearAllButton;
    private Button mSaveButton;
    private Button mAddPointButton;
    private Chip mPointChip;
    private Chip mPolylineChip;
    private Chip mPolygonChip;

    /**
     * Set only by setMapEditor, which runs init immediately afterwards, so whenever this is
     * non-null the panel buttons and chips have been looked up; enableButtons and the attach
     * handler depend on that.
     */
    private MapEditor mMapEditor;
    /**
     * A new instance is built on each setMapEditor call; it sits on the view model's points list
     * only while the view is attached, so adding and removing must use this same instance.
     */
    private ObservableList.OnListChangedCallback<ObservableList<AnnotationMarker>> mPointsListCallback;
    /**
     * The three flags start from the attribute bits and are read by init and the setters to show
     * or hide the matching chip.
     */
    private boolean mCreatePointEnabled;
    private boolean mCreatePolylineEnabled;
    private boolean mCreatePolygonEnabled;

    /**
     * Floating toolbar placed inside mMapContainer; it stays null until setupToolbar has an
     * editor, a view model and a container, so code that touches it or its buttons checks for null
     * first.
     */
    private OverlayToolbar mEditToolbar;
    private FrameLayout mMapContainer;
    private CheckableOverlayToolbarButton mToolbarAddButton;
    private CheckableOverlayToolbarButton mToolbarRemoveButton;
    private CheckableOverlayToolbarButton mToolbarBranchButton;

    /**
     * Both listeners are optional; with none set, save and cancel clicks do nothing.
     */
    private OnSaveListener mOnSaveListener;
    private OnCancelListener mOnCancelListener;

    public EditorView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the panel layout into this view and decodes the type flags; chips and buttons are
     * not looked up here but in init, once an editor exists.
     */
    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.map_editor_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditorView);
        int types = a.getInt(R.styleable.EditorView_mapAnnotationTypes,
            POINT | POLYLINE | POLYGON);
        // The TypedArray is recycled as soon as the single integer has been read, since nothing
        // else is taken from it.
        a.recycle();

        // Each test isolates one bit; for example types 3 gives point and polyline true and
        // polygon false.
        mCreatePointEnabled = (types & POINT) == POINT;
        mCreatePolylineEnabled = (types & POLYLINE) == POLYLINE;
        mCreatePolygonEnabled = (types & POLYGON) == POLYGON;

        mToolbar = (Toolbar) findViewById(R.id.panel_toolbar);
    }

    /**
     * Stores the container and builds the toolbar on the first call; if no editor has been set
     * yet, setupToolbar returns without building and setMapEditor later builds it into this stored
     * container.
     */
    public void showEditToolbar(@NonNull FrameLayout mapContainer) {
        mMapContainer = mapContainer;
        if (mEditToolbar == null) {
            setupToolbar();
        }

        // Checked again because setupToolbar may have returned early without creating the toolbar.
        if (mEditToolbar != null) {
            mEditToolbar.setVisibility(VISIBLE);
        }
    }

    /**
     * Hiding keeps the toolbar and its buttons, so a later showEditToolbar reuses them instead of
     * building a second toolbar.
     */
    public void hideEditToolbar() {
        if (mEditToolbar != null) {
            mEditToolbar.setVisibility(GONE);
        }
    }

    /**
     * Builds the floating toolbar: three checkable mode buttons acting as a radio group, undo and
     * redo tied to the view model's stacks, plus location and zoom buttons on tablets; it then
     * restores the checked mode and attaches the toolbar to the map container.
     */
    private void setupToolbar() {
        // Returns without building while any of the three inputs is missing; both callers rely on
        // this, so whichever of setMapEditor and showEditToolbar runs second does the build.
        if (mMapEditor == null || mMapEditor.getViewModel() == null || mMapContainer == null) {
            return;
        }

        mEditToolbar = new OverlayToolbar(getContext());

        mToolbarAddButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarAddButton.setImageResource(R.drawable.ic_outline_add_point_24px);
        mToolbarAddButton.setContentDescription(getContext().getString(R.string.map_add_button));

        mToolbarRemoveButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarRemoveButton.setImageResource(R.drawable.ic_outline_substract_point_24px);
        mToolbarRemoveButton.setContentDescription(getContext().getString(R.string.map_remove_button));
        // Removing needs at least one point, so the button starts disabled on an empty list.
        mToolbarRemoveButton.setEnabled(!mMapEditor.getViewModel().getPointsList().isEmpty());

        mToolbarBranchButton = new CheckableOverlayToolbarButton(getContext());
        mToolbarBranchButton.setImageResource(R.drawable.ic_outline_branch_point_24px);
        mToolbarBranchButton.setContentDescription(getContext().getString(R.string.map_branch_button));
        // Called here because enableButtons skips the branch button while it is still null.
        enableBranchButton();

        // Each mode button writes its edit type to the view model, checks itself and unchecks the
        // other two, so at most one mode shows as checked.
        mToolbarAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.ADD);
                mToolbarAddButton.setChecked(true);
                mToolbarRemoveButton.setChecked(false);
                mToolbarBranchButton.setChecked(false);
            }
        });
        mToolbarRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.DELETE);
                mToolbarAddButton.setChecked(false);
                mToolbarRemoveButton.setChecked(true);
                mToolbarBranchButton.setChecked(false);
            }
        });
        mToolbarBranchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapEditor.getViewModel().setEditType(MapEditor.EditType.BRANCH);
                mToolbarAddButton.setChecked(false);
                mToolbarRemoveButton.setChecked(false);
                mToolbarBranchButton.setChecked(true);
            }
        });

        final OverlayToolbarButton undoButton = new OverlayToolbarButton(getContext());
        undoButton.setImageResource(R.drawable.ic_undo_24px);
        undoButton.setContentDescription(getContext().getString(R.string.map_undo_button));
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo changes the view model's state, and updateMap then redraws the map from it.
                mMapEditor.undo();
                mMapEditor.updateMap();
            }
        });
        // Initial state comes from the current stack size; the listener keeps it in step
        // afterwards, so an undo that empties the stack disables the button.
        undoButton.setEnabled(mMapEditor.getViewModel().getUndoStack().size() > 0);
        mMapEditor.getViewModel().getUndoStack().setStackChangedListener(new ObservableStack.OnStackChangedListener() {
            @Override
            public void stackChanged(ObservableStack stack) {
                undoButton.setEnabled(stack.size() > 0);
            }
        });

        final OverlayToolbarButton redoButton = new OverlayToolbarButton(getContext());
        redoButton.setImageResource(R.drawable.ic_redo_24px);
        redoButton.setContentDescription(getContext().getString(R.string.map_redo_button));
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapEditor.redo();
                mMapEditor.updateMap();
            }
        });
        // Redo mirrors undo: enabled only while its stack holds entries, and tracked by its own
        // stack listener.
        redoButton.setEnabled(mMapEditor.getViewModel().getRedoStack().size() > 0);
        mMapEditor.getViewModel().getRedoStack().setStackChangedListener(new ObservableStack.OnStackChangedListener() {
            @Override
            public void stackChanged(ObservableStack stack) {
                redoButton.setEnabled(stack.size() > 0);
            }
        });

        // Tablets get seven buttons including my-location and zoom-to-extents; other devices get
        // only the five editing buttons.
        if (Utility.isTablet(getContext())) {
            OverlayToolbarButton locationButton = new OverlayToolbarButton(getContext());
            locationButton.setImageResource(R.drawable.ic_outline_my_location_24px);
            locationButton.setContentDescription(getContext().getString(R.string.map_location_button));
            locationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMapEditor.doLocationAction();
                }
            });

            OverlayToolbarButton zoomButton = new OverlayToolbarButton(getContext());
            zoomButton.setImageResource(R.drawable.ic_outline_zoom_out_map_24px);
            zoomButton.setContentDescription(getContext().getString(R.string.map_zoom_button));
            zoomButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMapEditor.showExtents();
                }
            });

            ImageButton[] toolbarButtons = new ImageButton[]{ mToolbarAddButton, mToolbarRemoveButton, mToolbarBranchButton, undoButton, redoButton, locationButton, zoomButton };
            mEditToolbar.addButtons(Arrays.asList(toolbarButtons));
        } else {
            ImageButton[] toolbarButtons = new ImageButton[]{ mToolbarAddButton, mToolbarRemoveButton, mToolbarBranchButton, undoButton, redoButton };
            mEditToolbar.addButtons(Arrays.asList(toolbarButtons));
        }

        // Restores the saved edit type by clicking its button, so the click listener sets both the
        // view model and the checked state; NONE falls through to ADD, so after the build the edit
        // type is no longer NONE.
        switch (mMapEditor.getViewModel().getEditType()) {
            case ADD:
                mToolbarAddButton.performClick();
                break;
            case DELETE:
                mToolbarRemoveButton.performClick();
                break;
            case BRANCH:
                mToolbarBranchButton.performClick();
                break;
            case NONE:
                mToolbarAddButton.performClick();
                break;
        }

        // Wrap-content size anchored to the top-end corner of the map container through
        // FrameLayout gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        mMapContainer.addView(mEditToolbar, params);
    }

    /**
     * Stores the title in the view model as well as showing it, so init reapplies it when an
     * editor is set again; an editor must already be set.
     */
    public void setTitle(CharSequence title) {
        mMapEditor.getViewModel().setTitle(title);
        mToolbar.setTitle(title);
    }

    /**
     * Wires every panel control to the editor; it does nothing without an editor, so it has an
     * effect only when called from setMapEditor.
     */
    private void init() {
        if (mMapEditor == null) {
            return;
        }

        // The navigation button only reports cancel; it changes nothing in the editor itself.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancelEdit();
                }
            }
        });

        final ChipGroup annotationTypeGroup = (ChipGroup) findViewById(R.id.annotationTypeGroup);
        // Single selection makes the three chips behave as one choice of annotation type.
        annotationTypeGroup.setSingleSelection(true);
        mPointChip = findViewById(R.id.point_chip);
        mPolygonChip = findViewById(R.id.polygon_chip);
        mPolylineChip = findViewById(R.id.polyline_chip);
        // Visibility is applied before the NONE case further down, which picks the first visible
        // chip as the default.
        mPointChip.setVisibility(mCreatePointEnabled ? VISIBLE : GONE);
        mPolylineChip.setVisibility(mCreatePolylineEnabled ? VISIBLE : GONE);
        mPolygonChip.setVisibility(mCreatePolygonEnabled ? VISIBLE : GONE);

        // The three chip listeners share one pattern: a click on the current type re-checks it, a
        // switch while points exist asks for confirmation, and a switch with no points sets the
        // type directly.
        mPointChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In a single-selection ChipGroup a click on the checked chip can uncheck it, so
                // re-checking keeps the current type visible.
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                    // Ensure single point chip is always checked
                    annotationTypeGroup.check(mPointChip.getId());
                } else if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    // Points exist, so the user confirms before the type changes.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                        v.getContext(),
                        R.style.FioriAlertDialogStyle);
                    builder.setTitle(R.string.map_edit_switch_to_point_title);
                    builder.setMessage(R.string.map_edit_switch_to_point_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switching to point first clears the current edit, then changes the
                            // type and recomputes the buttons; with the list emptied, add is
                            // enabled and save disabled.
                            mMapEditor.clearCurrentEdit();
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POINT);
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    // By now the group has already checked the clicked chip, so on decline the
                    // check is cleared and the chip of the type still in effect is checked again;
                    // under NONE no chip stays checked.
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ensure point chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // Back or an outside tap cancels the dialog without pressing a button, so the
                    // same restore has to run here as well.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Ensure point chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // With no points nothing is lost, so the type changes without a dialog.
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POINT);
                }
            }
        });
        mPolygonChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                    // Ensure single polygon chip is always checked
                    annotationTypeGroup.check(mPolygonChip.getId());
                } else if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                        v.getContext(),
                        R.style.FioriAlertDialogStyle);
                    builder.setTitle(R.string.map_edit_switch_to_polygon_title);
                    builder.setMessage(R.string.map_edit_switch_to_polygon_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No clearCurrentEdit call precedes this change; the buttons are then
                            // recomputed for the list size, so for example three points under
                            // POLYGON enable save.
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POLYGON);
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    // On decline, the polygon chip checked by the click is undone and the chip of
                    // the current point or polyline type is checked again.
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ensure polygon chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Ensure polygon chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                                annotationTypeGroup.check(mPolylineChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYGON);
                }
            }
        });
        mPolylineChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE) {
                    // Ensure single polyline chip is always checked
                    annotationTypeGroup.check(mPolylineChip.getId());
                } else if (!mMapEditor.getViewModel().getPointsList().isEmpty()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                        v.getContext(),
                        R.style.FioriAlertDialogStyle);
                    builder.setTitle(R.string.map_edit_switch_to_polyline_title);
                    builder.setMessage(R.string.map_edit_switch_to_polyline_message);
                    builder.setPositiveButton(R.string.map_edit_switch_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The type changes without clearing first, and buttons follow the list
                            // size; for example two points under POLYLINE enable save.
                            mMapEditor.changeEditType(MapEditor.AnnotationType.POLYLINE);
                            enableButtons(mMapEditor.getViewModel().getPointsList().size());
                        }
                    });
                    // On decline, the polyline chip checked by the click is undone and the chip of
                    // the current point or polygon type is checked again.
                    builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ensure polyline chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Ensure polyline chip does not remain checked
                            annotationTypeGroup.clearCheck();
                            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
                                annotationTypeGroup.check(mPointChip.getId());
                            } else if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                                annotationTypeGroup.check(mPolygonChip.getId());
                            }
                        }
                    });
                    dialog.show();
                } else {
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYLINE);
                }
            }
        });

        mClearAllButton = (Button) findViewById(R.id.clear_all_button);
        // Clearing every point asks for confirmation first; only the positive button calls
        // clearCurrentEdit.
        mClearAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    v.getContext(),
                    R.style.FioriAlertDialogStyle);
                builder.setMessage(R.string.map_edit_clear_points_message);
                builder.setPositiveButton(R.string.map_edit_clear_points_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMapEditor.clearCurrentEdit();
                    }
                });
                builder.setNegativeButton(R.string.map_edit_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
                AlertDialog dialog = builder.create();
                // Back and outside taps are both disabled, so the dialog closes only through one
                // of its two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        mAddPointButton = (Button) findViewById(R.id.add_point_button);
        // Opens a location search dialog and hands the chosen address to the editor as a new
        // point.
        mAddPointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a dialog containing search UI; tell the dialog to add the point when selected
                Activity activity = getActivityFromContext(getContext());
                // Without an activity in the context chain the dialog cannot be shown, so the
                // click only logs an error.
                if (activity != null) {
                    // The host activity must be a FragmentActivity for this cast.
                    FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                    SearchDialogFragment dialog = new SearchDialogFragment();
                    dialog.setLocationSelectedListener(new SearchDialogFragment.OnLocationSelectedListener() {
                        @Override
                        public void onLocationSelected(FioriAddress selection) {
                            mMapEditor.addLocation(selection);
                        }
                    });
                    // The editor's search agent is passed to the dialog only when the editor
                    // provides one.
                    SearchAgent agent = mMapEditor.getPointSearchAgent();
                    if (agent != null) {
                        dialog.setSearchAgent(agent);
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The fragment is added over the activity's content view and put on the back
                    // stack, so pressing back removes it.
                    ft.add(android.R.id.content, dialog)
                        .addToBackStack(null).commit();
                } else {
                    logger.error("Unable to get activity for Add Point");
                }
            }
        });

        mSaveButton = (Button) findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSaveListener != null) {
                    // The result of saveEdit, which may be null, goes straight to the listener;
                    // without a listener saveEdit is not called at all.
                    mOnSaveListener.onSaveEdit(mMapEditor.saveEdit());
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.point_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setMotionEventSplittingEnabled(true);
        // One ItemTouchHelper built on the adapter is both handed to the adapter and attached to
        // the list, so swipe and drag gestures in the list reach the adapter.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(mMapEditor.getAdapter());
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
        mMapEditor.getAdapter().setTouchHelper(touchHelper);
        mRecyclerView.setAdapter(mMapEditor.getAdapter());
        touchHelper.attachToRecyclerView(mRecyclerView);

        // Moves and removals in the list are reflected on the map through this observer.
        MapAnnotationObserver dataObserver = new MapAnnotationObserver();
        mMapEditor.getAdapter().registerAdapterDataObserver(dataObserver);

        // When the view model already holds a selected marker, for example when an editor is set
        // on a new view, the adapter's selection is brought back in line with it.
        if (mMapEditor.getViewModel().getSelectedMarker() != null) {
            mMapEditor.getAdapter().syncSelection();
        }

        // Checks the chip for the stored type; NONE takes the first visible chip in the order
        // point, polyline, polygon and writes that type into the view model, and if no chip is
        // visible the type stays NONE.
        switch (mMapEditor.getViewModel().getAnnotationType()) {
            case POINT:
                annotationTypeGroup.check(mPointChip.getId());
                break;
            case POLYLINE:
                annotationTypeGroup.check(mPolylineChip.getId());
                break;
            case POLYGON:
                annotationTypeGroup.check(mPolygonChip.getId());
                break;
            case NONE:
                // Default to the first visible annotation type
                if (mPointChip.getVisibility() == VISIBLE) {
                    annotationTypeGroup.check(mPointChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POINT);
                } else if (mPolylineChip.getVisibility() == VISIBLE) {
                    annotationTypeGroup.check(mPolylineChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYLINE);
                } else if (mPolygonChip.getVisibility() == VISIBLE) {
                    annotationTypeGroup.check(mPolygonChip.getId());
                    mMapEditor.getViewModel().setAnnotationType(MapEditor.AnnotationType.POLYGON);
                }
                break;
        }

        // A title stored earlier through setTitle is shown again; a null title leaves the layout's
        // own title.
        CharSequence title = mMapEditor.getViewModel().getTitle();
        if (title != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Walks down the wrapper chain; an Activity is itself a ContextWrapper, so it is tested inside
     * the loop, and null comes back when the chain ends at a context that is not a wrapper.
     */
    private Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Map editing mode follows window attachment. An editor set after the view is already attached
     * is not set up from here. The points list callback follows it too, so a detached view is not
     * kept by the edit session, and the buttons catch up with the points on attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMapEditor != null) {
            mMapEditor.setupMapForEditing();
            mMapEditor.getViewModel().getPointsList().addOnListChangedCallback(mPointsListCallback);
            // Buttons are recomputed here because list changes made while detached reached no
            // callback.
            enableButtons(mMapEditor.getViewModel().getPointsList().size());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reverses the attach steps: the map leaves editing mode and the callback is removed so
        // the edit session's list no longer holds this view.
        super.onDetachedFromWindow();
        if (mMapEditor != null) {
            mMapEditor.teardownMapFromEditing();
            mMapEditor.getViewModel().getPointsList().removeOnListChangedCallback(mPointsListCallback);
        }
    }

    /**
     * Sets the {@link MapEditor} used to manage the annotations.
     * @param editor The editor.
     */
    public void setMapEditor(@NonNull MapEditor editor) {
        // Calling this again replaces the editor and callback; the callback previously registered
        // on an older list is not removed here.
        mMapEditor = editor;
        // Each structural change to the points list recomputes enablement from the full list size;
        // onChanged deliberately does nothing.
        mPointsListCallback = new ObservableList.OnListChangedCallback<ObservableList<AnnotationMarker>>() {

                @Override
                public void onChanged(ObservableList<AnnotationMarker> sender) {
                    // Nothing to do.
                }

                @Override
                public void onItemRangeChanged(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                    enableButtons(mMapEditor.getViewModel().getPointsList().size());
                }

                @Override
                public void onItemRangeInserted(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                    enableButtons(mMapEditor.getViewModel().getPointsList().size());
                }

                @Override
                public void onItemRangeMoved(ObservableList<AnnotationMarker> sender, int fromPosition, int toPosition, int itemCount) {
                    enableButtons(mMapEditor.getViewModel().getPointsList().size());
                }

                @Override
                public void onItemRangeRemoved(ObservableList<AnnotationMarker> sender, int positionStart, int itemCount) {
                    enableButtons(mMapEditor.getViewModel().getPointsList().size());
                }
            };
        // While detached, onAttachedToWindow adds the callback.
        if (isAttachedToWindow()) {
            mMapEditor.getViewModel().getPointsList().addOnListChangedCallback(mPointsListCallback);
        }

        // Order matters: init looks up the panel buttons that enableButtons below uses, and
        // setupToolbar builds only if showEditToolbar supplied a container earlier.
        init();
        setupToolbar();
        enableButtons(mMapEditor.getViewModel().getPointsList().size());
    }

    /**
     * Keeps the map and the list in step with adapter changes.
     */
    private class MapAnnotationObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mMapEditor.updateMap();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mMapEditor.updateMap();
        }

        @Override
        public void onChanged() {
            // On a full data change the list scrolls to the selected marker's position in the
            // points list.
            AnnotationMarker selection = getMapEditor().getViewModel().getSelectedMarker();
            if (selection != null) {
                mRecyclerView.scrollToPosition(
                    getMapEditor().getViewModel().getPointsList().indexOf(selection));
            }
        }

    }

    /**
     * Recomputes enablement from the number of points; requires init to have run, since the panel
     * buttons are used without null checks, while toolbar buttons are checked because they may not
     * exist yet.
     */
    private void enableButtons(int collectionSize) {
        mClearAllButton.setEnabled(collectionSize > 0);
        if (mToolbarRemoveButton != null) {
            mToolbarRemoveButton.setEnabled(collectionSize > 0);
        }

        boolean enableSaveButton = false;
        boolean enableAddButton = false;
        // POINT holds a single point, so 0 points enables add and disables save, and 1 point
        // reverses that; POLYLINE saves from 2 points and POLYGON from 3, with add always enabled
        // for both; under NONE both stay disabled.
        switch (mMapEditor.getViewModel().getAnnotationType()) {
            case POINT:
                enableSaveButton = collectionSize > 0;
                enableAddButton = collectionSize == 0;
                break;
            case POLYLINE:
                enableSaveButton = collectionSize > 1;
                enableAddButton = true;
                break;
            case POLYGON:
                enableSaveButton = collectionSize > 2;
                enableAddButton = true;
                break;
        }
        mSaveButton.setEnabled(enableSaveButton);
        mAddPointButton.setEnabled(enableAddButton);
        if (mToolbarAddButton != null) {
            mToolbarAddButton.setEnabled(enableAddButton);
        }

        enableBranchButton();
    }

    /**
     * Branching needs a polyline or polygon with at least three points, so three polyline points
     * enable it while the point type never does.
     */
    private void enableBranchButton() {
        if (mMapEditor != null && mMapEditor.getViewModel() != null) {
            boolean isEnabled = false;
            if (mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYLINE ||
                mMapEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POLYGON) {
                isEnabled = mMapEditor.getViewModel().getPointsList().size() > 2;
            }

            if (mToolbarBranchButton != null) {
                mToolbarBranchButton.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Syncs the checked state with the view model's edit type without clicking, so the view model
     * is not changed; the toolbar must already be built.
     */
    public void updateEditTypeToolbarButtons() {
        MapEditor.EditType editType = mMapEditor.getViewModel().getEditType();
        mToolbarAddButton.setChecked(false);
        mToolbarRemoveButton.setChecked(false);
        mToolbarBranchButton.setChecked(false);
        switch (editType) {
            case ADD:
                mToolbarAddButton.setChecked(true);
                break;
            case DELETE:
                // DELETE with an empty list shows add as checked, while the view model still holds
                // DELETE.
                if (mMapEditor.getViewModel().getPointsList().size() > 0) {
                    mToolbarRemoveButton.setChecked(true);
                } else {
                    mToolbarAddButton.setChecked(true);
                }
                break;
            // NONE is not listed, so all three buttons stay unchecked.
            case BRANCH:
                mToolbarBranchButton.setChecked(true);
        }
    }

    /** Gets the underlying {@link MapEditor}. */
    @Nullable public MapEditor getMapEditor() {
        // Null until setMapEditor has been called.
        return mMapEditor;
    }

    /** Is creation of a point supported? If so, the "Point" chip displays. */
    public boolean isCreatePointEnabled() {
        return mCreatePointEnabled;
    }

    /**
     * Sets whether or not to support creation of a point, and therefore whether to display the
     * "Point" chip.
     * @param enabled If <code>true</code>, the point chip displays.
     */
    public void setCreatePointEnabled(boolean enabled) {
        // Only the chip's visibility changes, not the current annotation type; the chip is looked
        // up in init, so an editor must be set first.
        mCreatePointEnabled = enabled;
        mPointChip.setVisibility(mCreatePointEnabled ? VISIBLE : GONE);
    }

    /** Is creation of a polyline supported?  If so, the "Polyline" chip displays. */
    public boolean isCreatePolylineEnabled() {
        return mCreatePolylineEnabled;
    }

    /**
     * Sets whether or not to support creation of a polyline, and therefore whether to display the
     * "Polyline" chip.
     * @param enabled If <code>true</code>, the polyline chip displays.
     */
    public void setCreatePolylineEnabled(boolean enabled) {
        // As with the point chip, this needs init to have run and leaves the current type
        // unchanged.
        mCreatePolylineEnabled = enabled;
        mPolylineChip.setVisibility(mCreatePolylineEnabled ? VISIBLE : GONE);
    }

    /** Is creation of a polygon supported?  If so, the "Polygon" chip displays. */
    public boolean isCreatePolygonEnabled() {
        return mCreatePolygonEnabled;
    }

    /**
     * Sets whether or not to support creation of a polygon, and therefore whether to display the
     * "Polygon" chip.
     * @param enabled If <code>true</code>, the polygon chip displays.
     */
    public void setCreatePolygonEnabled(boolean enabled) {
        // As with the point chip, this needs init to have run and leaves the current type
        // unchanged.
        mCreatePolygonEnabled = enabled;
        mPolygonChip.setVisibility(mCreatePolygonEnabled ? VISIBLE : GONE);
    }

    /**
     * Sets a callback for handling the case when the editor is saved, the save button is
     * pressed.
     * @param listener The callback.
     */
    public void setOnSaveListener(@Nullable OnSaveListener listener) {
        // Passing null removes the listener, and save clicks then do nothing.
        mOnSaveListener = listener;
    }

    /**
     * Sets a callback for handling the case when the editor is cancelled, the toolbar navigation
     * button is pressed.
     * @param listener The callback.
     */
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // Passing null removes the listener, and the navigation button then does nothing.
        mOnCancelListener = listener;
    }

    /**
     * Interface for the cancel callback event.
     */
    public interface OnCancelListener {
        /**
         * Callback for handing when the editor is cancelled.
         * @see #setOnCancelListener(OnCancelListener)
         */
        void onCancelEdit();
    }

    /**
     * Interface for the save callback event.
     */
    public interface OnSaveListener {
        /**
         * Callback for handling when the editor is saved, the save button is pressed.
         * @param annotation The annotation produced by the save operation.
         *
         * @see #setOnSaveListener(OnSaveListener)
         */
        void onSaveEdit(@Nullable Annotation annotation);
    }
}
