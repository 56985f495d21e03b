package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ViewGroup with horizontal cell aligned layout to simulate a table row. It normally works with {@link GridTable}
 * together but can also be used independently. Each GridTableRow can contain as many columns as needed and the column
 * widths are also flexible depending on your use case. The available column widths depend on the container width but
 * not screen width.
 *
 * <p> To specify a column width, you can use one of the below values.
 *     <li> 0 to N, N >= 1: A positive number means a fixed width in density-independent pixels (dp).
 *     <li> 0.0 to 1.0: A float number between 0 and 1 means a fixed percentage of the table width.
 *     <li> -1: It is not valid as a standalone value. When using together to another static value, it means a dynamic
 *     width column that uses all remaining width.
 * <p> Make sure the sum of your column width values is not larger than 1.0. Otherwise, it will break the layout.
 *
 * <p> The height of GridTableRow also varies by content. It scales accordingly by setting @see #setLines(int). When
 * setting {@link ObjectCell}s as columns, you'd better use {@link ObjectCell#setTextLines(int)} to tell the
 * GridTableRow how many lines the ObjectCell will occupy.
 *
 * @see GridTable
 * @see ObjectCell
 *
 */
public class GridTableRow extends ConstraintLayout {

    private float[] mRawColumnWidths = {};
    private boolean mUseDefaultTextSize = true;
    private boolean mIsHeader = true;
    private int mDefaultTextSize;
    private int mDefaultLineHeight;
    private int mDefaultHeaderTextSize;
    private int mDefaultHeaderLineHeight;
    private int mHeaderHeight;
    protected List<View> mColumns = new ArrayList<>();
    private int mMinHeight;
    private int mLines = 1;
    private Guideline[] mGuidelines;
    private int[] mGuidelineIds;
    private int[] mPixelColumnWidths;
    private ConstraintSet mColumnConstraintSet;
    // 2 lines row height, for example ObjectCell two lines height
    private int m2linesHeight;
    private int m1lineHeight;
    private int m1lineImageHeight;
    private int mColumnPaddingH;
    private int mColumnPaddingV;
    private int mColumnDefaultWidth;
    private int mMaxImageSize;
    protected boolean mInColumnLayout = false;
    protected boolean mNeedsColumnLayout = false;
    private boolean mIsPercentageOutOfRemainingWidth = false;

    public GridTableRow(Context context) {
        this(context, null);
    }

    public GridTableRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridTableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        mColumnPaddingH = (int) getResources().getDimension(R.dimen.grid_table_columns_padding_h);
        mColumnPaddingV = (int) getResources().getDimension(R.dimen.grid_table_columns_padding_v);
        mColumnDefaultWidth = getResources().getInteger(R.integer.grid_table_column_default_width);
        mDefaultTextSize = (int) getResources().getDimension(R.dimen.grid_table_column_default_text_size);
        mDefaultLineHeight = (int) getResources().getDimension(R.dimen.grid_table_column_default_line_height);
        mDefaultHeaderTextSize = (int) getResources().getDimension(R.dimen.grid_table_column_default_header_text_size);
        mDefaultHeaderLineHeight = (int) getResources().getDimension(R.dimen.grid_table_column_default_header_line_height);
        m2linesHeight = (int) getResources().getDimension(R.dimen.grid_table_row_height_2lines);
        m1lineHeight = (int) getResources().getDimension(R.dimen.grid_table_row_height_1line);
        m1lineImageHeight = (int) getResources().getDimension(R.dimen.grid_table_row_height_1line_image);
        mHeaderHeight = (int) getResources().getDimension(R.dimen.grid_table_row_height_header);
        mMinHeight = m1lineHeight;
        mMaxImageSize = (int) getResources().getDimension(R.dimen.object_cell_image_size);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridTableRow, defStyleAttr, 0);
        setLines(a.getInt(R.styleable.GridTableRow_textLines, mLines));
        setHeader(a.getBoolean(R.styleable.GridTableRow_isHeader, false));
        setUseDefaultTextSize(a.getBoolean(R.styleable.GridTableRow_useDefaultTextSize, true));
        setPercentageOutOfRemainingWidth(a.getBoolean(R.styleable.GridTableRow_isPercentageOutOfRemainingWidth, false));
        a.recycle();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // applyTo and setMinHeight inside layoutColumns trigger another layout pass.
                // mInColumnLayout stops that pass from re-entering. Otherwise the listener only
                // recomputes when the width changed or a relayout is pending.
                if (!mInColumnLayout && ((right - left) != (oldRight - oldLeft) || mNeedsColumnLayout)) {
                    layoutColumns(0);
                }
            }
        });
    }

    /**
     * The number of lines of each {@link android.widget.TextView}
     */
    public int getLines() {
        return mLines;
    }

    /**
     * Set the number of lines for each {@link android.widget.TextView} in the GridTableRow
     * @param lines Could only be 1 or 2 lines
     */
    public void setLines(int lines) {
        // Only 1 or 2 lines are accepted. Row minimum height is chosen from these two cases in
        // layoutColumns.
        if (lines <= 0 || lines > 2) {
            throw new IllegalArgumentException("Text lines must be greater than 0 and less than 3.");
        }
        if (mLines == lines) {
            return;
        }
        mLines = lines;
        for (View v : mColumns) {
            if (v instanceof TextView) {
                ((TextView) v).setLines(mLines);
            }
        }
        layoutColumns(0);
        requestLayout(); // row height might changed
    }

    /**
     * Get the parse mode for float number column width value. If true, float number means percentage out of the
     * remaining width. If false, float number means percentage out of the whole width.
     *
     * @return If true, the parse mode is percentage out of the remaining width. Otherwise, it is percentage out of the
     * whole width.
     */
    public boolean isPercentageOutOfRemainingWidth() {
        return mIsPercentageOutOfRemainingWidth;
    }

    /**
     * Set the parse mode for float number column width value.
     * If set true, float number means percentage out of the remaining width. For example, if there are two float width
     * columns (0.3F, 0.5F) and one absolute width column (20dp), the final width of these two columns should be
     * calculated as below.
     * (containerWidth - 20dp) * 0.3F, (containerWidth - 20dp) * 0.5F
     *
     * @param isPercentageOutOfRemainingWidth If true, the parse mode is percentage out of the remaining width. Otherwise, it is percentage out of the whole width.
     */
    public void setPercentageOutOfRemainingWidth(boolean isPercentageOutOfRemainingWidth) {
        // Only marks the layout as pending. Guidelines are recomputed on the next measure or
        // layout change.
        if (isPercentageOutOfRemainingWidth != this.mIsPercentageOutOfRemainingWidth) {
            this.mIsPercentageOutOfRemainingWidth = isPercentageOutOfRemainingWidth;
            mNeedsColumnLayout = true;
        }
    }

    /**
     * If the default text size is used or the text size is set in xml or code when {@link #addView(View, int, ViewGroup.LayoutParams)}
     */
    public boolean isUseDefaultTextSize() {
        return mUseDefaultTextSize;
    }

    /**
     * If the default text size is used. A Caption style text size is used as header. A Body1 style text size is used for normal rows.
     * @param useDefaultTextSize If use the default text size.
     */
    public void setUseDefaultTextSize(boolean useDefaultTextSize) {
        mUseDefaultTextSize = useDefaultTextSize;
    }

    /**
     * If it is a table header row
     */
    public boolean isHeader() {
        return mIsHeader;
    }

    /**
     * Set if the GridTableRow as a header row. Header row has a fixed height. Header row text size is caption.
     * Other row text size is body1.
     * @param isHeader if it is a header
     * @see #setLines(int)
     */
    public void setHeader(boolean isHeader) {
        // Setting false leaves mMinHeight as it is; layoutColumns sets the non-header height on
        // its next run.
        mIsHeader = isHeader;
        if (mIsHeader) {
            mMinHeight = mHeaderHeight;
        }
        requestLayout();
    }

    /**
     * Get a clone of column width values of this GridTableRow
     * @return a float array of column width values
     */
    public float[] getColumnWidths() {
        return mRawColumnWidths.clone();
    }

    /**
     * Set the column width values. It is the raw user set values.
     *
     * @param widths A list of column widths to configure each column layout.
     * @throws IllegalArgumentException - if 1. the array size is 0. 2. array contains -1 more than once.
     */
    public void setColumnWidths(float... widths) {
        if (widths == null || widths.length == 0) {
            throw new IllegalArgumentException("Column widths must be provided.");
        }
        // Stores the caller's array itself, so later edits to it change the layout on the next
        // pass.
        mRawColumnWidths = widths;
        layoutColumns(0);
    }

    /**
     * Add columns to the row.
     * @param columns The GridTableRow's columns. If column is null, it will be ignored. If view Id not set, an ID will be automatically created.
     */
    public void setColumns(@Nullable View... columns) {
        removeAllViews();
        mColumns.clear();
        for (int i = 0; i < columns.length; i++) {
            View v = columns[i];
            if (v == null) {
                continue;
            }
            if (v.getId() == View.NO_ID) {
                v.setId(View.generateViewId());
            }
            // columnIndex is the position in the argument list, including skipped nulls, so a null
            // leaves an empty column slot. Columns without a configured width get
            // mColumnDefaultWidth under the same width rules.
            ConstraintLayout.LayoutParams lp = new GridTableRow.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            ((GridTableRow.LayoutParams)lp).columnIndex = i;
            if (mRawColumnWidths != null && mRawColumnWidths.length > i) {
                ((GridTableRow.LayoutParams)lp).columnWidth = mRawColumnWidths[i];
            } else {
                ((GridTableRow.LayoutParams)lp).columnWidth = mColumnDefaultWidth;
            }
            addView(v, lp);
        }
        layoutColumns(0);
    }

    /**
     * Get a column view with specified index. Column index is sequence on each row.
     * @param index Column index
     * @return View If index out of column count, return null.
     */
    public View getColumn(int index) {
        if (mColumns != null && mColumns.size() > index) {
            return mColumns.get(index);
        }
        return null;
    }

    /**
     * Sets the pending flag first, so every early return below leaves the column layout queued for
     * the next onMeasure or width change. A width of 0 with no measure spec gives nothing to
     * compute guidelines from.
     */
    protected void layoutColumns(int widthMeasureSpec) {
        mNeedsColumnLayout = true;
        if (mRawColumnWidths == null || mRawColumnWidths.length == 0 || mColumns.size() == 0) {
            return;
        }
        if (getWidth() == 0 && widthMeasureSpec == 0) {
            return;
        }
        mInColumnLayout = true;
        calculateGuidelines(widthMeasureSpec);
        // Pads mColumns with nulls up to the number of widths, so get(i) below cannot go out of
        // range when there are more widths than views.
        for (int i = mColumns.size(); i <= mRawColumnWidths.length; i++) {
            mColumns.add(i, null);
        }
        View previous = null;
        int imageSize = 0;
        for (int i = 0; i < mRawColumnWidths.length; i++) {
            View v = mColumns.get(i);
            if (v == null) {
                continue;
            }
            mColumnConstraintSet.constrainWidth(v.getId(), ConstraintSet.MATCH_CONSTRAINT);
            mColumnConstraintSet.constrainDefaultWidth(v.getId(), ConstraintSet.MATCH_CONSTRAINT);
            mColumnConstraintSet.constrainHeight(v.getId(), ConstraintSet.WRAP_CONTENT);
            // Text columns are baseline-aligned to the first text column. Other views keep only
            // the top and bottom connections.
            if (v instanceof TextView) {
                // align text columns on the baseline of the first text column
                if (previous == null) {
                    previous = v;
                } else {
                    mColumnConstraintSet.connect(v.getId(), ConstraintSet.BASELINE, previous.getId(), ConstraintSet.BASELINE, 0);
                }
            } else if (v instanceof ImageView) {
                // Image columns are square: column pixel width minus both horizontal paddings,
                // capped at mMaxImageSize. A 60px column with 8px padding gives 44px.
                int imgSize = Math.min(mPixelColumnWidths[i] - (mColumnPaddingH * 2), mMaxImageSize);
                mColumnConstraintSet.constrainWidth(v.getId(), imgSize);
                mColumnConstraintSet.constrainHeight(v.getId(), imgSize);
                imageSize = Math.max(imgSize, imageSize);
            }
            mColumnConstraintSet.connect(v.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, mColumnPaddingV);
            mColumnConstraintSet.connect(v.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, mColumnPaddingV);
            mColumnConstraintSet.connect(v.getId(), ConstraintSet.START, mGuidelineIds[i], ConstraintSet.START, mColumnPaddingH);
            mColumnConstraintSet.connect(v.getId(), ConstraintSet.END, mGuidelineIds[i + 1], ConstraintSet.END, mColumnPaddingH);
        }
        if (mIsHeader) {
            mMinHeight = mHeaderHeight;
        } else {
            if (mLines == 2) {
                mMinHeight = m2linesHeight;
            } else if (imageSize > 0) {
                // An image row is at least the image plus top and bottom padding. A 40px image
                // with 8px padding needs 56px, unless m1lineImageHeight is larger.
                mMinHeight = Math.max(m1lineImageHeight, imageSize + (mColumnPaddingV * 2));
            } else {
                mMinHeight = m1lineHeight;
            }
        }
        setMinHeight(mMinHeight);
        mColumnConstraintSet.applyTo(this);
        mNeedsColumnLayout = false;
        mInColumnLayout = false;
    }

    private boolean containsGuideline(int id) {
        if (mGuidelineIds != null) {
            for (int i = 0; i < mGuidelineIds.length; i++) {
                if (mGuidelineIds[i] == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearGuidelines() {
        if (mGuidelineIds == null) {
            return;
        }
        // Walks backwards so removing a view does not shift children that have not been visited
        // yet.
        for (int i = getChildCount(); i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof Guideline && containsGuideline(v.getId())) {
                removeViewInLayout(v);
            }
        }
    }

    /**
     * Builds one vertical guideline per column boundary. mGuidelineIds[i] is column i's start and
     * mGuidelineIds[i + 1] its end; index 0, and the last index when a -1 column exists, is the
     * row itself. Fixed and percentage columns before the -1 are stacked from the start, those
     * after it from the end, and the -1 column takes what is left between them.
     */
    private void calculateGuidelines(int measuredWidth) {
        this.clearGuidelines();
        mPixelColumnWidths = new int[mRawColumnWidths.length];
        mColumnConstraintSet = new ConstraintSet();
        // Cloning keeps the constraints of children that are not columns. Guidelines from the
        // previous pass were removed just before this.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
        }
        mColumnConstraintSet.clone(this);
        mGuidelineIds = new int[mRawColumnWidths.length + 1];
        // The row needs an id because the guidelines and columns are connected to it as their
        // parent.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        boolean isRtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        mGuidelineIds[0] = getId();
        int parentWidth = MeasureSpec.getSize(measuredWidth);
        if (parentWidth == 0) {
            parentWidth = getWidth();
        }
        int availableWidth = parentWidth;
        // Remaining-width mode subtracts every fixed (>= 1) column before percentages are applied,
        // floored at 0. If the fixed columns convert to 200px in a 1000px row, 0.25 gives 200px
        // here and 250px in whole-width mode.
        if (mIsPercentageOutOfRemainingWidth) {
            for (int i = 0; i < mRawColumnWidths.length; i++) {
                if (mRawColumnWidths[i] >= 1) {
                    availableWidth -= Utility.dpToPx((int) mRawColumnWidths[i]);
                }
            }
            if (availableWidth < 0) {
                availableWidth = 0;
            }
        }

        int startOffset = 0;
        int endOffset = 0;
        int arrayIndex = mRawColumnWidths.length;
        int fromStart;
        int fromEnd;
        // calculate from start to end
        for (int i = 0; i < mRawColumnWidths.length; i++) {
            if (mRawColumnWidths[i] == -1) {
                arrayIndex = i;
                break;
            }
            int id = View.generateViewId();
            mGuidelineIds[i + 1] = id;
            mColumnConstraintSet.create(id, ConstraintSet.VERTICAL);
            // Values >= 1 are dp and truncated by the int cast, so 1.5 becomes 1dp. Values below 1
            // are fractions of availableWidth, so 0 gives a zero-width column.
            if (mRawColumnWidths[i] >= 1) {
                fromStart = Utility.dpToPx((int) mRawColumnWidths[i]);
                mPixelColumnWidths[i] = fromStart;
            } else {
                fromStart = (int) (availableWidth * mRawColumnWidths[i]);
                mPixelColumnWidths[i] = fromStart;
            }
            startOffset += fromStart;
            // In RTL the start-side stack is measured from the end edge.
            if (isRtl) {
                mColumnConstraintSet.setGuidelineEnd(id, startOffset);
            } else {
                mColumnConstraintSet.setGuidelineBegin(id, startOffset);
            }
        }
        // Without a -1 entry the start pass has already filled mGuidelineIds[length], and the pass
        // below does not run.
        if (arrayIndex < mRawColumnWidths.length) {
            mGuidelineIds[mRawColumnWidths.length] = getId();
        }
        // calculate from end to start
        for (int i = mRawColumnWidths.length -1 ; i >= arrayIndex; i--) {
            if (mRawColumnWidths[i] != -1) {
                int id = View.generateViewId();
                mGuidelineIds[i] = id;
                mColumnConstraintSet.create(id, ConstraintSet.VERTICAL);
                if (mRawColumnWidths[i] >= 1) {
                    fromEnd = Utility.dpToPx((int) mRawColumnWidths[i]);
                    mPixelColumnWidths[i] = fromEnd;
                } else {
                    fromEnd = (int) (availableWidth * mRawColumnWidths[i]);
                    mPixelColumnWidths[i] = fromEnd;
                }
                endOffset += fromEnd;
                if (isRtl) {
                    mColumnConstraintSet.setGuidelineBegin(id, endOffset);
                } else {
                    mColumnConstraintSet.setGuidelineEnd(id, endOffset);
                }
            } else {
                if (i != arrayIndex) {
                    throw new IllegalArgumentException("Only 1 dynamic column (-1F) can be specified.");
                }
                // The dynamic column gets whatever the fixed and percentage columns leave, e.g.
                // 1000 - 300 - 200 = 500px.
                mPixelColumnWidths[i] = parentWidth - startOffset - endOffset;
                break;
            }
        }
    }

    @Override
    public GridTableRow.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridTableRow.LayoutParams(getContext(), attrs);
    }

    @Override
    protected GridTableRow.LayoutParams generateDefaultLayoutParams() {
        return new GridTableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new GridTableRow.LayoutParams(p);
    }

    /**
     * Any other params type is converted through generateLayoutParams, whose
     * ViewGroup.LayoutParams constructor leaves columnIndex at -1.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof GridTableRow.LayoutParams;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof GridTableRow.LayoutParams) {
            int columnIndex = ((GridTableRow.LayoutParams)params).columnIndex;
            float columnWidth = ((GridTableRow.LayoutParams)params).columnWidth;
            // Views with columnIndex -1 are added as plain children and are never positioned as
            // columns.
            if (columnIndex >= 0) {
                // Default text size, line spacing and letter spacing are applied only when the
                // view is added. A later setHeader or setUseDefaultTextSize does not restyle
                // children that are already added.
                if (child instanceof TextView) {
                    if (isUseDefaultTextSize()) {
                        if (mIsHeader) {
                            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultHeaderTextSize);
                            ((TextView) child).setLineSpacing(Utility.getSpacingAdd(((TextView)child).getPaint(), mDefaultHeaderLineHeight), 1);
                            ((TextView) child).setLetterSpacing(Utility.getFloat(this.getResources(), R.string.caption_letter_spacing));
                        } else {
                            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
                            ((TextView) child).setLineSpacing(Utility.getSpacingAdd(((TextView)child).getPaint(), mDefaultLineHeight), 1);
                            ((TextView) child).setLetterSpacing(Utility.getFloat(this.getResources(), R.string.body1_letter_spacing));
                        }
                    }
                    ((TextView) child).setLines(mLines);
                    ((TextView)child).setEllipsize(TextUtils.TruncateAt.END);
                }
                // Gaps in column indices are filled with null views. Arrays.copyOf pads the widths
                // with 0, so an unassigned index gets a zero-width column.
                for (int i = mColumns.size(); i <= columnIndex; i++) {
                    mColumns.add(i, null);
                }
                mColumns.set(columnIndex, child);
                if (mRawColumnWidths.length <= columnIndex) {
                    mRawColumnWidths = Arrays.copyOf(mRawColumnWidths, columnIndex + 1);
                }
                mRawColumnWidths[columnIndex] = columnWidth;
            }
        }
        super.addView(child, index, params);
        mNeedsColumnLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout getWidth() is 0, so the measure spec width is what lets the
        // columns be computed here.
        if (mNeedsColumnLayout) {
            layoutColumns(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void requestLayout() {
        // Every layout request marks the columns pending, so guidelines are rebuilt on the next
        // measure.
        mNeedsColumnLayout = true;
        super.requestLayout();
    }

    // for test
    @VisibleForTesting
    int[] getGuidelineIds() {
        return mGuidelineIds == null ? null : mGuidelineIds.clone();
    }

    /**
     * Extended {@link ConstraintLayout.LayoutParams} with GridTableRow specific attributes
     * @see #addView(View, int, ViewGroup.LayoutParams)
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        /**
         * Column index of the GridTableRow. Column index is a continuous incremental integer. GridTableRow column index starts at 0.
         * When column index value is not int or property does not exist, default value is used -1, which means this view will not be laid out directly. It could be a title or content description instead.
         */
        public int columnIndex = -1;
        /**
         * Column width value.
         */
        public float columnWidth = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.GridTableRow_Layout);
            columnIndex = a.getInt(R.styleable.GridTableRow_Layout_layout_column, columnIndex);
            columnWidth = a.getFloat(R.styleable.GridTableRow_Layout_layout_columnWidth, columnWidth);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(GridTableRow.LayoutParams source) {
            super(source);
            columnIndex = source.columnIndex;
            columnWidth = source.columnWidth;
        }
    }
}
