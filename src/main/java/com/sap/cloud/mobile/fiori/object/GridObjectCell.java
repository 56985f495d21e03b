package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.base.Preconditions;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.sap.cloud.mobile.fiori.object.GridObjectCell.ObjectCellField.*;

/**
 * GridObjectCell renders an ObjectCell or a GridTableRow depending on whether the device is a tablet.
 * Call {@link GridObjectCell#isCompact()} to know scene mode.
 * Compact scene mode renders ObjectCell.
 * Regular scene mode renders GridTableRow which column types can be specified as TextView or ImageView.
 * This makes it easy to align labels and data in a screen layout.
 * Check {@link GridObjectCell#setColumnTypes(Class[])}
 * <p>
 * A contract common for both scene modes is that the user should use {@link GridObjectCell#setContents(Object...)}
 * to provide data and {@link GridObjectCell#setColumnWidths(float...)} to control column widths.
 * <p>
 * Unless an explicit mapping is given with {@link GridObjectCell#setColumnMapping(ObjectCellField...)},
 * the column views are mapped to the ObjectCell fields automatically.
 */
public class GridObjectCell extends FrameLayout implements KeylineProvider {
    private ObjectCell mObjectCell;
    private boolean mIsCompact = false;
    private GridTableRow mRow;
    private View.OnClickListener mSecondaryActionOnClickListener;
    private boolean mExplicitMapping = false;
    private Class<? extends View>[] mViewTypes;
    private ObjectCellField[] mObjectCellFields;
    private Object[] mContents;
    protected List<View> mColumns = new ArrayList<>();
    private float[] mRawColumnWidths = new float[0];
    private HashMap<Integer, TextPaint> mTextPaints = new HashMap<>();

    /**
     * Constructor of GridObjectCell
     *
     * @param context The context
     */
    public GridObjectCell(Context context) {
        this(context, null);
    }

    /**
     * Constructor of GridObjectCell
     *
     * @param context The context
     * @param attrs   The attrs
     */
    public GridObjectCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of GridObjectCell
     * @param context  The context
     * @param attrs    The attrs
     * @param defStyleAttr  The styles
     */
    public GridObjectCell(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The mode is fixed here: non-tablets get only an ObjectCell, tablets only a GridTableRow,
        // and the other field stays null for the life of the view. Every mode-specific call checks
        // mIsCompact before touching either.
        mIsCompact = !Utility.isTablet(getContext());
        if (mIsCompact) {
            mObjectCell = new ObjectCell(context);
            addView(mObjectCell);
        } else {
            mRow = new GridTableRow(context);
            mRow.setPercentageOutOfRemainingWidth(true);
            addView(mRow);
        }
    }

    public boolean isCompact() {
        return mIsCompact;
    }

    /**
     * Specifies the view types used to create the column views.
     * The column views are mapped to fields automatically unless an explicit mapping was given.
     *
     * @param viewTypes Only TextView or ImageView is supported.
     */
    public void setColumnTypes(@NonNull Class<? extends View>... viewTypes) {
        Preconditions.checkNotNull(viewTypes);
        for (Class viewType : viewTypes) {
            if (!(TextView.class.equals(viewType) || ImageView.class.equals(viewType))) {
                throw new IllegalArgumentException("Only TextView or ImageView is supported.");
            }
        }
        // Copied so the caller cannot change the types behind the column views. Columns and the
        // automatic map are rebuilt, but contents are not re-rendered here.
        mViewTypes = viewTypes.clone();
        createColumnViews();
        autoMapFields();
    }

    /**
     * Specifies the secondary action click listener.
     *
     * @param clickListener The secondary action click listener
     */
    public void setSecondaryActionOnClickListener(View.OnClickListener clickListener) {
        mSecondaryActionOnClickListener = clickListener;
        // Whether a listener is set decides if the last ImageView maps to SECONDARY_ACTION, so the
        // automatic map is rebuilt before the listener is hooked up.
        autoMapFields();
        hookSecondaryActionOnClickListener();
    }

    /**
     * Allows explicit mapping between column views and fields.
     *
     * @param columnFields The fields used to map to column views
     */
    public void setColumnMapping(@NonNull ObjectCellField... columnFields) {
        Preconditions.checkNotNull(columnFields);
        // doSetContents indexes this map by content position, so it needs an entry for every
        // content. Null or NONE entries leave that content unused.
        mObjectCellFields = columnFields.clone();
        mExplicitMapping = true;
        doSetContents();
    }

    /**
     * Specifies the contents for each of the column views.
     * The type of each content must match the column type.
     * Content can also be specified as a resource id.
     *
     * @param contents The contents
     */
    public void setContents(@NonNull Object... contents) {
        Preconditions.checkNotNull(contents);
        if (mViewTypes == null) {
            throw new IllegalStateException("setColumnTypes must be called before setting contents.");
        }
        if (contents.length != mViewTypes.length) {
            throw new IllegalArgumentException("ViewTypes and Contents do not match");
        }
        for (Object content : contents) {
            // An Integer is accepted as a resource id and resolved in getContentByIndex; null
            // entries are allowed.
            if (content != null && !(content instanceof CharSequence) && !(content instanceof Drawable)
                    && !(content instanceof Integer)) {
                throw new IllegalArgumentException("Only CharSequence or Drawable is supported.");
            }
        }

        // Copied so later changes to the caller's array do not alter what is rendered.
        mContents = contents.clone();
        // Builds the map only if none exists yet; an existing explicit or automatic map is reused.
        autoMapFieldsIfNecessary();
        doSetContents();
    }

    /**
     * Returns a copy of the column widths
     *
     * @return float array containing data of each column
     */
    @Nullable
    public float[] getColumnWidths() {
        // The field starts as an empty array and is only replaced by non-empty copies, so this
        // never returns null.
        return mRawColumnWidths.clone();
    }

    /**
     * Sets the column widths. In regular scene mode they are passed on to the GridTableRow.
     * @param columnWidths  The new column widths
     */
    public void setColumnWidths(@NonNull float... columnWidths) {
        Preconditions.checkNotNull(columnWidths);
        if (columnWidths.length == 0) {
            throw new IllegalArgumentException("Column widths must be provided.");
        }
        // In compact mode widths are stored and, once column types are known, the automatic
        // mapping is rebuilt so that it reads them.
        mRawColumnWidths = columnWidths.clone();
        if (!mIsCompact) {
            mRow.setColumnWidths(mRawColumnWidths);
        } else if (mViewTypes != null) {
            autoMapFields();
        }
        doSetContents();
    }

    /**
     * Returns a TextPaint instance for the column view at the specified position.
     * If the view is not a TextView, null is returned.
     * Changes to the paint must be applied by calling setTextPaint(int, TextPaint).
     *
     * @param index The column index whose paint is to be returned
     * @return the TextPaint instance for the column view
     */
    @Nullable
    public TextPaint getTextPaint(int index) {
        TextPaint paint = getOriginalTextPaint(index);
        if (paint != null) {
            // A copy is handed out so that edits have no effect until passed back through
            // setTextPaint. set() copies the flags too, so the ANTI_ALIAS_FLAG given here is
            // replaced by the source paint's flags.
            TextPaint newPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            newPaint.set(paint);
            return newPaint;
        }
        return null;
    }

    /**
     * Returns the live paint of the view, not a copy; writing to it changes the view directly.
     */
    private TextPaint getOriginalTextPaint(int index) {
        TextPaint paint = null;
        if (mIsCompact) {
            // Requires setColumnTypes to have run; the map is indexed by column, so index must be
            // below the column count.
            autoMapFieldsIfNecessary();
            // Compact scene, only column view that maps to HEADLINE, SUB_HEADLINE
            // FOOTNOTE or STATUS, SUB_STATUS or ICON field has TextPaint.
            if (mObjectCellFields[index] == HEADLINE) {
                paint = mObjectCell.getHeadlinePaint();
            } else if (mObjectCellFields[index] == SUB_HEADLINE) {
                paint = mObjectCell.getSubheadlinePaint();
            } else if (mObjectCellFields[index] == FOOTNOTE) {
                paint = mObjectCell.getFootnotePaint();
            } else if (mObjectCellFields[index] == STATUS) {
                if (mObjectCell.getStatusView(0) instanceof TextView) {
                    paint = ((TextView) mObjectCell.getStatusView(0)).getPaint();
                }
            } else if (mObjectCellFields[index] == SUB_STATUS) {
                if (mObjectCell.getStatusView(1) instanceof TextView) {
                    paint = ((TextView) mObjectCell.getStatusView(1)).getPaint();
                }
            } else if (mObjectCellFields[index] == FIRST_ICON) {
                if (mObjectCell.getIconView(0) instanceof TextView) {
                    paint = ((TextView) mObjectCell.getIconView(0)).getPaint();
                }
            } else if (mObjectCellFields[index] == SECOND_ICON) {
                if (mObjectCell.getIconView(1) instanceof TextView) {
                    paint = ((TextView) mObjectCell.getIconView(1)).getPaint();
                }
            } else if (mObjectCellFields[index] == THIRD_ICON) {
                if (mObjectCell.getIconView(2) instanceof TextView) {
                    paint = ((TextView) mObjectCell.getIconView(2)).getPaint();
                }
            }
        } else {
            // Regular scene
            View column = mRow.getColumn(index);
            if (column instanceof TextView) {
                paint = ((TextView) column).getPaint();
            }
        }

        return paint;
    }

    /**
     * Sets the new TextPaint used by the column view at the specified position.
     * Use {@code getTextPaint(int)} to retrieve a separate TextPaint per column view.
     * Except for the headline, subheadline and footnote of the compact scene,
     * only the following properties are used: color, textSize, typeface
     *
     * @param index The index of the column view, starting from 0
     * @param paint The TextPaint object
     */
    public void setTextPaint(int index, @NonNull TextPaint paint) {
        mTextPaints.put(index, paint);
        applyTextPaint(index);
    }

    private void applyTextPaint(int index) {
        TextPaint newPaint = mTextPaints.get(index);
        if (newPaint != null) {
            if (mIsCompact) {
                autoMapFieldsIfNecessary();
                if (mObjectCellFields[index] == STATUS && mObjectCell.getStatusView(0) instanceof TextView) {
                    applyTextPaintOnView((TextView) mObjectCell.getStatusView(0), newPaint);
                } else if (mObjectCellFields[index] == SUB_STATUS && mObjectCell.getStatusView(1) instanceof TextView) {
                    applyTextPaintOnView((TextView) mObjectCell.getStatusView(1), newPaint);
                } else if (mObjectCellFields[index] == FIRST_ICON && mObjectCell.getIconView(0) instanceof TextView) {
                    applyTextPaintOnView((TextView) mObjectCell.getIconView(0), newPaint);
                } else if (mObjectCellFields[index] == SECOND_ICON && mObjectCell.getIconView(1) instanceof TextView) {
                    applyTextPaintOnView((TextView) mObjectCell.getIconView(1), newPaint);
                } else if (mObjectCellFields[index] == THIRD_ICON && mObjectCell.getIconView(2) instanceof TextView) {
                    applyTextPaintOnView((TextView) mObjectCell.getIconView(2), newPaint);
                } else {
                    // Headline, subheadline and footnote paints are overwritten in full, so every
                    // property of the new paint takes effect; status and icon views only take
                    // color, size and typeface.
                    TextPaint originalPaint = getOriginalTextPaint(index);
                    if (originalPaint != null) {
                        originalPaint.set(newPaint);
                    }
                }
            } else {
                View column = mRow.getColumn(index);
                if (column instanceof TextView) {
                    applyTextPaintOnView((TextView) column, newPaint);
                }
            }
            // Each paint is applied once and then dropped from the map.
            mTextPaints.remove(index);
        }
    }

    private void applyTextPaintOnView(TextView textView, TextPaint newPaint) {
        textView.setTextColor(newPaint.getColor());
        // Paint text size is in pixels; the PX unit keeps it from being scaled again as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newPaint.getTextSize());
        textView.setTypeface(newPaint.getTypeface());
    }

    /**
     * Return the {@link ObjectCell} used
     * for this GridObjectCell.
     *
     * @return ObjectCell the ObjectCell
     */
    @Nullable
    public ObjectCell getObjectCell() {
        return mObjectCell;
    }

    /**
     * Provide the keyline padding from the outside edge of the page to one side of the
     * content on the inside of the page.
     *
     * @return int the keyline padding value in pixels
     */
    @Override
    public int getKeylineStart() {
        if (mObjectCell != null) {
            return mObjectCell.getKeylineStart();
        }
        // Regular mode has no ObjectCell and reports a keyline of 0.
        return 0;
    }

    /**
     * Return the {@link GridTableRow} used
     * for this GridObjectCell.
     *
     * @return GridTableRow the GridTableRow
     */
    @Nullable
    public GridTableRow getGridTableRow() {
        return mRow;
    }

    /**
     * Sets number of lines override for the GridTableRow
     * @param lines The defined number of lines, value is ignored in compact scene mode
     */
    public void setLines(int lines) {
        if (!mIsCompact) {
            mRow.setLines(lines);
        }
    }

    /**
     * Configures the GridTableRow as header cell
     *
     * @param isHeader The flag value true to configure the row cell as header cell,
     *                 false otherwise
     */
    public void setHeader(boolean isHeader) {
        if (!mIsCompact) {
            mRow.setHeader(isHeader);
        }
    }

    /**
     * Clears previous contents and applies the contents to the ObjectCell fields
     * or to the column views, according to the type of each content.
     */
    protected void doSetContents() {
        if (mContents == null || mContents.length == 0) {
            return;
        }

        if (mIsCompact) {
            // Every field is cleared first so that a field not covered by the new contents does
            // not keep its previous value.
            mObjectCell.setHeadline(null);
            mObjectCell.setSubheadline(null);
            mObjectCell.setFootnote(null);
            mObjectCell.setSecondaryActionIcon(null);
            mObjectCell.clearIcons();
            mObjectCell.clearStatuses();

            // Status slots are filled in order of appearance, not by field: the first STATUS or
            // SUB_STATUS content goes to slot 0 even if it is mapped to SUB_STATUS.
            int statusCount = 0;
            for (int i = 0; i < mContents.length; i++) {
                // Contents whose type does not suit their field, such as a Drawable mapped to
                // HEADLINE, are ignored; a null content leaves its field cleared.
                Object content = getContentByIndex(i);
                if (content instanceof Drawable) {
                    if (mObjectCellFields[i] == DETAIL_IMAGE) {
                        mObjectCell.setDetailImage((Drawable) content);
                        mObjectCell.setDetailImageDescription("Detail Image");
                    } else if (mObjectCellFields[i] == SECONDARY_ACTION) {
                        mObjectCell.setSecondaryActionIcon((Drawable) content);
                        if (mSecondaryActionOnClickListener != null) {
                            mObjectCell.setSecondaryActionOnClickListener(mSecondaryActionOnClickListener);
                        }
                        mObjectCell.setSecondaryActionIconDescription("Secondary Action");
                    } else if (mObjectCellFields[i] == STATUS || mObjectCellFields[i] == SUB_STATUS) {
                        mObjectCell.setStatus((Drawable) content, statusCount, "Status");
                        statusCount++;
                    } else if (mObjectCellFields[i] == FIRST_ICON) {
                        mObjectCell.setIcon((Drawable) content, 0, "Icon");
                    } else if (mObjectCellFields[i] == SECOND_ICON) {
                        mObjectCell.setIcon((Drawable) content, 1, "Icon");
                    } else if (mObjectCellFields[i] == THIRD_ICON) {
                        mObjectCell.setIcon((Drawable) content, 2, "Icon");
                    }
                } else if (content instanceof CharSequence) {
                    if (mObjectCellFields[i] == HEADLINE) {
                        mObjectCell.setHeadline((CharSequence) content);
                    } else if (mObjectCellFields[i] == SUB_HEADLINE) {
                        mObjectCell.setSubheadline((CharSequence) content);
                    } else if (mObjectCellFields[i] == FOOTNOTE) {
                        mObjectCell.setFootnote((CharSequence) content);
                    } else if (mObjectCellFields[i] == STATUS || mObjectCellFields[i] == SUB_STATUS) {
                        mObjectCell.setStatus((CharSequence) content, statusCount);
                        statusCount++;
                    } else if (mObjectCellFields[i] == FIRST_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 0);
                    } else if (mObjectCellFields[i] == SECOND_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 1);
                    } else if (mObjectCellFields[i] == THIRD_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 2);
                    }
                    applyTextPaint(i);
                }
            }
            // Redraw with the new contents
            mObjectCell.invalidate();
        } else {
            // This can fire when setColumnTypes reduced the columns after contents were set, since
            // that call does not replace mContents.
            if (mContents.length > mColumns.size()) {
                throw new IllegalArgumentException("More contents than columns");
            }
            for (int i = 0 ; i < mContents.length ; i++) {
                Object content = getContentByIndex(i);
                View view = mColumns.get(i);
                // A content whose type does not match its column's view is skipped, and a null
                // content leaves the column showing its previous value.
                if (content instanceof Drawable) {
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable((Drawable) content);
                    }
                } else if (content instanceof CharSequence) {
                    if (view instanceof TextView) {
                        ((TextView) view).setText((CharSequence) content);
                        applyTextPaint(i);
                    }
                }
            }

            hookSecondaryActionOnClickListener();

            // Redraw with the new contents
            mRow.invalidate();
        }
    }

    /**
     * Return the content for the specified column.
     * When a resource id is specified as content, it is resolved to a string
     * for a TextView column and to a Drawable for an ImageView column.
     *
     * @param idx The column index
     * @return the content for the column
     */
    private Object getContentByIndex(int idx) {
        Object content = mContents[idx];
        if (content instanceof Integer) {
            if (TextView.class.equals(mViewTypes[idx])) {
                content = getContext().getResources().getString((int) content);
            } else if (ImageView.class.equals(mViewTypes[idx])) {
                // Resource ids are resolved at every render, using the column's declared type to
                // pick a string or a drawable, with the context theme.
                content = getContext().getResources().getDrawable((int) content, getContext().getTheme());
            }
        }
        return content;
    }

    private void createColumnViews() {
        if (!mIsCompact) {
            // Columns are rebuilt from scratch, replacing any previous views and their contents in
            // the row.
            mColumns.clear();
            for (Class viewType : mViewTypes) {
                if (TextView.class.equals(viewType)) {
                    // AppCompatTextView is still a TextView, so the instanceof checks elsewhere
                    // accept it.
                    View textView = new AppCompatTextView(getContext());
                    mColumns.add(textView);
                } else if (ImageView.class.equals(viewType)) {
                    View imageView = new ImageView(getContext());
                    mColumns.add(imageView);
                }
            }

            mRow.setColumns(mColumns.toArray(new View[0]));
        }
    }

    private void hookSecondaryActionOnClickListener() {
        if (!mIsCompact) {
            autoMapFieldsIfNecessary();
            for (int i = 0 ; i < mObjectCellFields.length ; i++) {
                if (mObjectCellFields[i] == SECONDARY_ACTION) {
                    // A null listener is passed on as well, which removes a previously set one.
                    mRow.getColumn(i).setOnClickListener(mSecondaryActionOnClickListener);
                }
            }
        } else {
            // In compact mode the cell is re-rendered when the listener and the secondary action
            // view disagree: a new listener may need the icon created, a removed one needs it
            // cleared. doSetContents does not call back here in compact mode, so this cannot loop.
            if ((mObjectCell.getSecondaryActionView() == null && mSecondaryActionOnClickListener != null)
                    || (mObjectCell.getSecondaryActionView() != null && mSecondaryActionOnClickListener == null)) {
                doSetContents();
            }
            mObjectCell.setSecondaryActionOnClickListener(mSecondaryActionOnClickListener);
        }
    }

    /**
     * An explicit mapping from setColumnMapping survives; only the automatic one is discarded and
     * rebuilt.
     */
    private void autoMapFields() {
        if (!mExplicitMapping) {
            mObjectCellFields = null;
        }
        autoMapFieldsIfNecessary();
    }

    /**
     * Builds the default column-to-field map once and caches it; callers set mObjectCellFields to
     * null to force a rebuild. Requires setColumnTypes to have run, since mViewTypes is read
     * unguarded. Columns that match no rule keep a null entry, and their contents are never shown
     * in compact mode.
     */
    private void autoMapFieldsIfNecessary() {
        if (mObjectCellFields != null) {
            return;
        }
        mObjectCellFields = new ObjectCellField[mViewTypes.length];
        int iconCount = 0;
        int textViewCount = 0;
        boolean detailImageSet = false;
        int statusCount = 0;
        // The first three columns become icons in order, unless an ImageView not followed by
        // another ImageView is chosen as the detail image first, which ends the icon run. After
        // that, TextViews fill HEADLINE, SUB_HEADLINE, FOOTNOTE, STATUS, SUB_STATUS, and
        // ImageViews fill DETAIL_IMAGE, SECONDARY_ACTION or the statuses.
        for (int i = 0; i < mViewTypes.length; i++) {
            if (ImageView.class.equals(mViewTypes[i])) {
                if (i + 1 < mViewTypes.length
                        && ImageView.class.equals(mViewTypes[i + 1])
                        && iconCount < 3) {
                    if (iconCount == 0) {
                         mObjectCellFields[i] = FIRST_ICON;
                    } else if (iconCount == 1) {
                        mObjectCellFields[i] = SECOND_ICON;
                    } else if (iconCount == 2) {
                        mObjectCellFields[i] = THIRD_ICON;
                    }
                    iconCount++;
                } else if (iconCount < 3) {
                    // Look for the widest ImageView among this one and those from two positions on.
                    // If one of those ImageViews is followed by a TextView, this view becomes an
                    // icon unless it is the widest one; otherwise it becomes the detail image.
                    int iconViewIndex = i;
                    // Example: types Image, Text, Image, Text with widths 1, 3, 2, 3. At i = 0 the
                    // scan finds column 2 (width 2 > 1, followed by a Text), so column 0 becomes
                    // FIRST_ICON; column 1 becomes SECOND_ICON; at i = 2 nothing lies beyond, so
                    // it becomes DETAIL_IMAGE; column 3 becomes HEADLINE. Without widths the scan
                    // is skipped and the ImageView goes straight to DETAIL_IMAGE.
                    float maxIconWidth = 0f;
                    boolean doubleWide = false;
                    if (getColumnWidths().length > 0) {
                        maxIconWidth = getColumnWidths()[i];
                        // The bound stops one short of the end so that mViewTypes[j + 1] stays in
                        // range. Widths are read by the same index, so they need an entry for
                        // every column scanned.
                        for (int j = i + 2; j < mViewTypes.length - 1; j++) {
                            if (ImageView.class.equals(mViewTypes[j])) {
                                if (getColumnWidths()[j] > maxIconWidth) {
                                    maxIconWidth = getColumnWidths()[j];
                                    iconViewIndex = j;
                                }
                                if (TextView.class.equals(mViewTypes[j + 1])) {
                                    doubleWide = true;
                                }
                            }
                        }
                    }
                    if (iconCount == 0) {
                        if (doubleWide) {
                            if (i != iconViewIndex) {
                                mObjectCellFields[i] = FIRST_ICON;
                            } else {
                                mObjectCellFields[i] = DETAIL_IMAGE;
                                detailImageSet = true;
                            }
                        } else {
                            mObjectCellFields[i] = DETAIL_IMAGE;
                            detailImageSet = true;
                        }
                    } else if (iconCount == 1) {
                        if (doubleWide) {
                            if (i != iconViewIndex) {
                                mObjectCellFields[i] = SECOND_ICON;
                            } else {
                                mObjectCellFields[i] = DETAIL_IMAGE;
                                detailImageSet = true;
                            }
                        } else {
                            mObjectCellFields[i] = DETAIL_IMAGE;
                            detailImageSet = true;
                        }
                    } else if (iconCount == 2) {
                        mObjectCellFields[i] = DETAIL_IMAGE;
                        detailImageSet = true;
                    }
                    // Once the detail image is placed, no further icons are assigned
                    iconCount = detailImageSet ? 3 : iconCount + 1;
                } else if (!detailImageSet) {
                    mObjectCellFields[i] = DETAIL_IMAGE;
                    detailImageSet = true;
                } else if (i == mViewTypes.length - 1
                        && (mSecondaryActionOnClickListener != null || statusCount > 1)) {
                    mObjectCellFields[i] = SECONDARY_ACTION;
                } else if (statusCount == 0) {
                    mObjectCellFields[i] = ObjectCellField.STATUS;
                    statusCount++;
                } else if (statusCount == 1) {
                    mObjectCellFields[i] = ObjectCellField.SUB_STATUS;
                    statusCount++;
                }
            } else if (TextView.class.equals(mViewTypes[i])) {
                if (iconCount < 3) {
                    if (iconCount == 0) {
                        mObjectCellFields[i] = FIRST_ICON;
                    } else if (iconCount == 1) {
                        mObjectCellFields[i] = SECOND_ICON;
                    } else if (iconCount == 2) {
                        mObjectCellFields[i] = THIRD_ICON;
                    }
                    iconCount++;
                } else {
                    if (textViewCount == 0) {
                        mObjectCellFields[i] = HEADLINE;
                    } else if (textViewCount == 1) {
                        mObjectCellFields[i] = SUB_HEADLINE;
                    } else if (textViewCount == 2) {
                        mObjectCellFields[i] = FOOTNOTE;
                    } else if (statusCount == 0) {
                        mObjectCellFields[i] = ObjectCellField.STATUS;
                        statusCount++;
                    } else if (statusCount == 1) {
                        mObjectCellFields[i] = ObjectCellField.SUB_STATUS;
                        statusCount++;
                    }
                    textViewCount++;
                }
            }
        }
    }

    /**
     * Specifies how the contents are mapped to the column views.
     */
    public enum ObjectCellField {
        /** This field marks no mapping. */
        NONE,
        /** See {@link ObjectCell#setHeadline(CharSequence)}. */
        HEADLINE,
        /** See {@link ObjectCell#setSubheadline(CharSequence)}. */
        SUB_HEADLINE,
        /** See {@link ObjectCell#setFootnote(CharSequence)}. */
        FOOTNOTE,
        /** See {@link ObjectCell#setDetailImage(Drawable)}. */
        DETAIL_IMAGE,
        /** See {@link ObjectCell#setStatus(CharSequence, int)} */
        STATUS,
        /** See {@link ObjectCell#setStatus(CharSequence, int)} */
        SUB_STATUS,
        /** See {@link ObjectCell#setSecondaryActionIcon(Drawable)}. */
        SECONDARY_ACTION,
        /** See {@link ObjectCell#setIcon(CharSequence, int)}. */
        FIRST_ICON,
        /** See {@link ObjectCell#setIcon(CharSequence, int)}. */
        SECOND_ICON,
        /** See {@link ObjectCell#setIcon(CharSequence, int)}. */
        THIRD_ICON
    }
}
