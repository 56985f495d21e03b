package com.sap.cloud.mobile.fiori.timeline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;

/**
 * UI Component that implements the Timeline line to be used in Fiori timeline
 * itemContainers only. This view draws the timeline node together with the
 * start and end lines around it.
 *
 */
public class TimelineLineView extends View {

    /**
     * Enum of orientations for the line.
     */
    public enum LineOrientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Enum of types of lines for the components of the timeline.
     * <ul>
     * <li>Start and End - line appears at start and end of the timeline</li>
     * <li>Start Only - line appears at start of the timeline</li>
     * <li>End Only - line appears at end of the timeline</li>
     * <li>No Line - no line is drawn</li>
     * </ul>
     */
    public enum LineType {
        START_AND_END,
        END_ONLY,
        START_ONLY,
        NO_LINE
    }

    private LineType mLineType;
    private TimelineCellView.TimelineCellState mState;
    private int mTimelineNodeVisibility;
    private Drawable mTimelineNode;

    private LineOrientation mLineOrientation;
    private float mLinePadding;

    private Drawable mCachedStartLine;
    private int mStartLineVisibility;
    private Drawable mStartLine;

    private Drawable mCachedEndLine;
    private int mEndLineVisibility;
    private Drawable mEndLine;

    private float mLineSize;
    private float mCachedLineSize;

    private float mTimelineWidth;
    private float mCachedTimelineNodeSize;
    private float mTimelineNodeSize;

    private LineOrientation mCachedLineOrientation;
    private float mCachedLinePadding;

    private Rect mBounds;

    /**
     * Reads the styled attributes into the cached fields first, because init() applies them
     * through the setters.
     */
    public TimelineLineView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Constructs a TimelineLineView with the given Context.
     * @param context The Context the view is running in, through which it can access current theme, resources, etc.
     */
    public TimelineLineView(final Context context) {
        this(context, null);
    }

    /**
     * Constructs a TimelineLineView with the given Context and AttributeSet.
     * @param context The Context the view is running in, through which it can access current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public TimelineLineView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.timelineLineViewStyle);
    }

    /**
     * Constructs a TimelineLineView with the given Context, AttributeSet, and style.
     * @param context The Context the view is running in, through which it can access current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     */
    public TimelineLineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.TimelineLineViewStyle);
    }

    /**
     * Get the appropriate line type for the item
     * @param position The position of the item
     * @param totalSize The total number of items in that position view
     * @param isReverseLayout if the layout is reversed or not
     * @return LineType
     */
    public static LineType getTimelineViewType(final int position, final int totalSize, final boolean isReverseLayout) {
        // A worked case with totalSize 5, not reversed: position 1 gives END_ONLY, position 4
        // gives START_ONLY, and positions 0, 2 and 3 give START_AND_END. Reversed: position 0
        // gives END_ONLY and position 4 gives START_ONLY.
        if (!isReverseLayout) {
            if (totalSize == 2) {
                return LineType.NO_LINE;
            }
            if (position == 1) {
                return LineType.END_ONLY;
            }
        } else {
            if (totalSize == 1) {
                return LineType.NO_LINE;
            }
            if (position == 0) {
                return LineType.END_ONLY;
            }
        }
        if (position == totalSize - 1) {
            return LineType.START_ONLY;
        }
        return LineType.START_AND_END;
    }

    /**
     * Null until initLine() has been called.
     */
    public LineType getLineType() {
        return mLineType;
    }

    private void initializeStyledAttributes(final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {

        TypedArray timelineLineAttr = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLineView,
                defStyleAttr, defStyleRes);

        // Start and end lines both come from the same "line" attribute, so they share one look
        // unless changed later.
        mCachedStartLine = timelineLineAttr.getDrawable(R.styleable.TimelineLineView_line);
        mCachedEndLine = timelineLineAttr.getDrawable(R.styleable.TimelineLineView_line);
        mCachedTimelineNodeSize = timelineLineAttr.getDimensionPixelSize(R.styleable.TimelineLineView_markerSize,
                (int) getResources().getDimension(R.dimen.timeline_large_node_size));
        mCachedLineSize = timelineLineAttr.getDimensionPixelSize(R.styleable.TimelineLineView_lineSize,
                (int) getResources().getDimension(R.dimen.timeline_line_width));
        // A value of 1, which is also the default, means VERTICAL. Any other value means
        // HORIZONTAL.
        int lineOrientation = timelineLineAttr.getInt(R.styleable.TimelineLineView_lineOrientation, 1);

        mCachedLineOrientation = (lineOrientation == 1) ? LineOrientation.VERTICAL : LineOrientation.HORIZONTAL;

        mCachedLinePadding = timelineLineAttr.getDimensionPixelSize(R.styleable.TimelineLineView_linePadding,
                (int) getResources().getDimension(R.dimen.timeline_node_padding));
        // The TypedArray must be recycled after use and must not be read afterwards.
        timelineLineAttr.recycle();
    }

    private void init() {
        mTimelineNodeVisibility = View.VISIBLE;
        mStartLineVisibility = View.VISIBLE;
        mEndLineVisibility = View.VISIBLE;

        // setState() sets a node drawable and size. The styled marker size applied just below then
        // replaces that size, so this call must come first.
        setState(TimelineCellView.TimelineCellState.NOT_SPECIFIED);

        mTimelineWidth = getResources().getDimension(R.dimen.timeline_bar_width);

        // setNodeSize() scales by 1.2, so a styled size of 10px becomes a 12px node.
        setNodeSize(mCachedTimelineNodeSize);
        setLineSize(mCachedLineSize);
        setLineOrientation(mCachedLineOrientation);
        setLinePadding(mCachedLinePadding);
        setStartLine(mCachedStartLine);
        setEndLine(mCachedEndLine);

        // A null styled line has hidden the start line, so it is replaced with a plain color line
        // and made visible again.
        if (mStartLineVisibility == View.GONE) {
            if (mLineOrientation == LineOrientation.HORIZONTAL) {
                setStartLine(ContextCompat.getColor(getContext(), R.color.sap_ui_field_border_color));
            } else {
                setStartLine(ContextCompat.getColor(getContext(), R.color.timeline_past_node));
            }
        }
        if (mEndLineVisibility == View.GONE) {
            if (mLineOrientation == LineOrientation.HORIZONTAL) {
                setEndLine(ContextCompat.getColor(getContext(), R.color.sap_ui_field_border_color));
            } else {
                setEndLine(ContextCompat.getColor(getContext(), R.color.timeline_past_node));
            }
        }
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Vertical: the width is the bar width and the height is the node size. Horizontal swaps
        // the two.
        int width = (int) mTimelineWidth;
        int height = (int) mTimelineNodeSize;
        if (mLineOrientation == LineOrientation.HORIZONTAL) {
            width = (int) (mTimelineNodeSize);
            height = (int) (mTimelineWidth);
        }

        setMeasuredDimension(
                resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));

        // getWidth() and getHeight() still hold the previous layout size here, and are 0 before
        // the first layout. onSizeChanged() runs this again with the new size.
        initDrawable();
    }

    @Override protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDrawable();
    }

    private void initDrawable() {
        int startLeft;
        int startTop;
        int endRight;
        int endBottom;
        final boolean isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final int measuredHeight = getHeight();
        final int measureWidth = getWidth();
        final float topMargin = getResources().getDimension(R.dimen.timeline_card_margin);
        float sideMargin = getResources().getDimension(R.dimen.timeline_card_margin);

        // Re-applies the line type's visibility on every measure and size change. This overrides
        // visibility set by setStartLine() or setEndLine().
        if (getLineType() != null) {
            initLine(getLineType());
        }

        // offset of the node along the line: top for vertical, start side for horizontal
        float nodeTopMargin;

        // nodeTopMargin is used only for vertical lines and sideMargin only for horizontal ones.
        // START and END states move the node an extra 16dp down, or 2dp sideways.
        if (mState == TimelineCellView.TimelineCellState.START || mState == TimelineCellView.TimelineCellState.END) {
            nodeTopMargin = topMargin + getResources().getDimension(R.dimen.timeline_node_offset_16dp);
            sideMargin += getResources().getDimension(R.dimen.timeline_node_offset_2dp);
        } else if (mState == TimelineCellView.TimelineCellState.TODAY) {
            nodeTopMargin = topMargin + getResources().getDimension(R.dimen.timeline_node_offset_5dp);
        } else {
            nodeTopMargin = topMargin + getResources().getDimension(R.dimen.timeline_node_offset_14dp);
        }

        final int centerHorizontal = measureWidth / 2;
        final int centerVertical  = measuredHeight / 2;

        int nodeLeft;
        int nodeTop;
        int nodeRight;
        int nodeBottom;

        if (mTimelineNode != null) {
            if (mLineOrientation == LineOrientation.VERTICAL) {
                nodeLeft = (int) ((mTimelineWidth / 2) - (float) (mTimelineNodeSize / 2));
                nodeRight = (int) ((mTimelineWidth / 2) + (float) (mTimelineNodeSize / 2));
                nodeTop = (int) nodeTopMargin;
                nodeBottom = (int) (nodeTopMargin + mTimelineNodeSize);
                mTimelineNode.setBounds(nodeLeft, nodeTop, nodeRight, nodeBottom);
            } else if (isLayoutRtl) {
                nodeRight = (int) (measureWidth - sideMargin);
                nodeLeft = (int) (measureWidth - sideMargin - mTimelineNodeSize);
                nodeTop = (int) ((mTimelineWidth / 2) - (float) (mTimelineNodeSize / 2));
                nodeBottom = (int) ((mTimelineWidth / 2) + (float) (mTimelineNodeSize / 2));
                mTimelineNode.setBounds(nodeLeft, nodeTop, nodeRight, nodeBottom);
            } else {
                nodeLeft = (int) sideMargin;
                nodeRight = (int) (sideMargin + mTimelineNodeSize);
                nodeTop = (int) ((mTimelineWidth / 2) - (float) (mTimelineNodeSize / 2));
                nodeBottom = (int) ((mTimelineWidth / 2) + (float) (mTimelineNodeSize / 2));
                mTimelineNode.setBounds(nodeLeft, nodeTop, nodeRight, nodeBottom);
            }

            // The node bounds are kept so the line segments can stop mLinePadding short of the
            // node.
            mBounds = mTimelineNode.getBounds();
        }

        // The cast happens before the shift: a 3.0px line gives 3 >> 1 = 1. With a height of 48
        // the line then runs from y=23 to y=26.
        final int lineHalfSize = (int) mLineSize >> 1;
        final int halfLineY = centerVertical - lineHalfSize;
        final int halfLineX = centerHorizontal - lineHalfSize;

        if (mLineOrientation == LineOrientation.HORIZONTAL) {
            // The start segment always runs from x=0 to the node's left edge, and the end segment
            // from the node's right edge to the full width. This holds in RTL too, which is why
            // initLine() swaps their visibility.
            if (mStartLine != null && mStartLineVisibility == View.VISIBLE) {
                startLeft = 0;
                startTop = halfLineY;
                endRight = (int) (mBounds.left - mLinePadding);
                endBottom = (int) (mLineSize + halfLineY);
                mStartLine.setBounds(startLeft, startTop, endRight, endBottom);
            }

            if (mEndLine != null && mEndLineVisibility == View.VISIBLE) {
                startLeft = (int) (mBounds.right + mLinePadding);
                startTop = halfLineY;
                endRight = measureWidth;
                endBottom = (int) (mLineSize + halfLineY);
                mEndLine.setBounds(startLeft, startTop, endRight, endBottom);
            }
        } else {
            // MONTH has no node, so the start line covers the full height. This branch ignores
            // both the visibility flag and the null check.
            if (mState == TimelineCellView.TimelineCellState.MONTH) {
                startLeft = halfLineX;
                startTop = 0;
                endRight = (int) (mLineSize + halfLineX);
                endBottom = measuredHeight;
                mStartLine.setBounds(startLeft, startTop, endRight, endBottom);
            } else {
                if (mStartLine != null && mStartLineVisibility == View.VISIBLE) {
                    startLeft = halfLineX;
                    startTop = 0;
                    endRight = (int) (mLineSize + halfLineX);
                    endBottom = (int) (mBounds.top - mLinePadding);
                    mStartLine.setBounds(startLeft, startTop, endRight, endBottom);
                }

                if (mEndLine != null && mEndLineVisibility == View.VISIBLE) {
                    startLeft = halfLineX;
                    startTop = (int) (mBounds.bottom + mLinePadding);
                    endRight = (int) (mLineSize + halfLineX);
                    endBottom = measuredHeight;
                    mEndLine.setBounds(startLeft, startTop, endRight, endBottom);
                }
            }
        }
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The node is drawn first, so the lines paint over it where they overlap.
        if (mTimelineNodeVisibility == View.VISIBLE) {
            mTimelineNode.draw(canvas);
        }

        if (mStartLine != null && mStartLineVisibility == View.VISIBLE) {
            mStartLine.draw(canvas);
        }

        if (mEndLine != null && mEndLineVisibility == View.VISIBLE) {
            mEndLine.draw(canvas);
        }
    }

    /**
     * Method for retrieving timeline marker type
     *
     * @return timeline node drawable type
     *
     */
    public Drawable getTimelineNode() {
        return mTimelineNode;
    }

    /**
     * Method for setting timeline marker type
     *
     * @param drawable  (Drawable) drawable of type timeline line
     */
    public void setTimelineNode(final Drawable drawable) {
        // A null drawable only hides the node. The previous drawable stays in mTimelineNode.
        if (drawable == null) {
            mTimelineNodeVisibility = View.GONE;
        } else {
            mTimelineNodeVisibility = View.VISIBLE;
            mTimelineNode = drawable;
        }
        invalidate();
    }

    /**
     * Method for setting timeline marker type
     *
     * @param drawable  (Drawable) drawable of type timeline line
     * @param color     (int) color of the drawable
     */
    public void setTimelineNode(final Drawable drawable, final int color) {
        // drawable must not be null here. SRC_IN mode tints the drawable's pixels with the given
        // color, keeping their alpha.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setTimelineNode(drawable);
    }

    /**
     * Method for setting timeline marker color
     * @param color (int) color code
     */
    public void setTimelineNodeColor(final int color) {
        // Re-applying a color also sets the node visible again, even after a MONTH state hid it.
        setTimelineNode(mTimelineNode, color);
    }

    /**
     * Method for setting timeline marker size <br/>
     * @param size    The size of the marker
     */
    public void setNodeSize(final float size) {
        // The stored size is 1.2 times the given one, so getters and layout all see the enlarged
        // value.
        mTimelineNodeSize = (float) (size * 1.2);
        invalidate();
    }

    /**
     * Method for setting timeline's start line drawable
     *
     * @param startLine (Drawable) drawable to be set to start
     */
    public void setStartLine(final Drawable startLine) {
        // As with the node, null hides the line but keeps the old drawable.
        if (startLine == null) {
            mStartLineVisibility = View.GONE;
        } else {
            mStartLine = startLine;
            mStartLineVisibility = View.VISIBLE;
        }
        invalidate();
    }

    /**
     * Method for setting timeline's end line drawable
     *
     * @param endLine (Drawable) drawable to be set to end
     */
    public void setEndLine(final Drawable endLine) {
        if (endLine == null) {
            mEndLineVisibility = View.GONE;
        } else {
            mEndLine = endLine;
            mEndLineVisibility = View.VISIBLE;
        }

        invalidate();
    }

    /**
     * Method for setting timeline's start line color drawable
     *
     * @param startColor (color) start line color
     */
    public void setStartLine(final int startColor) {
        setStartLine(new ColorDrawable(startColor));
    }

    /**
     * Method for setting timeline's end line color drawable
     *
     * @param endColor (color) end line color
     */
    public void setEndLine(final int endColor) {
        setEndLine(new ColorDrawable(endColor));
    }

    /**
     * Method for setting line width <br/>
     *
     * @param lineSize the width of the line
     */
    public void setLineSize(final float lineSize) {
        mLineSize = lineSize;
        invalidate();
    }

    /**
     * Method for setting gap between node and line <br/>
     *
     * @param padding the gap between node and line
     */
    public void setLinePadding(final float padding) {
        mLinePadding = padding;
        invalidate();
    }

    /**
     * Method for setting line type. Line till cell view has been differentiated
     *
     * @param lineType LineType
     */
    public void initLine(final LineType lineType) {
        final boolean isLayoutRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mLineType = lineType;
        // In RTL horizontal layout the logical start is on the right. The left segment
        // (mStartLine) therefore shows for END_ONLY and the right one for START_ONLY.
        switch (mLineType) {
            case NO_LINE:
                mStartLineVisibility = View.GONE;
                mEndLineVisibility = View.GONE;
                break;

            case START_ONLY:
                mStartLineVisibility = View.VISIBLE;
                mEndLineVisibility = View.GONE;
                if (isLayoutRtl && mLineOrientation == LineOrientation.HORIZONTAL) {
                    mEndLineVisibility = View.VISIBLE;
                    mStartLineVisibility = View.GONE;
                }
                break;

            case END_ONLY:
                mStartLineVisibility = View.GONE;
                mEndLineVisibility = View.VISIBLE;
                if (isLayoutRtl && mLineOrientation == LineOrientation.HORIZONTAL) {
                    mEndLineVisibility = View.GONE;
                    mStartLineVisibility = View.VISIBLE;
                }
                break;

            case START_AND_END:
                mStartLineVisibility = View.VISIBLE;
                mEndLineVisibility = View.VISIBLE;
                break;

            default:
                break;
        }
        // Visibility changes the segment bounds, so a new layout pass is requested rather than
        // just a redraw.
        requestLayout();
    }

    /**
     * Set timeline state
     *
     * @param state (TimelineCellState) that determines rendering of the
     *             timeline node for the respective TimelineCellState
     */
    public void setState(final TimelineCellView.TimelineCellState state) {
        mState = state;
        switch (mState) {
            case PAST:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_past_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            case TODAY:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_today_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_small_node_size));
                break;

            case DONE:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_done_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            case UPCOMING:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_upcoming_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            case START:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_start_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_medium_node_size));
                break;

            case END:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_end_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_medium_node_size));
                break;

            case PAST_UPCOMING:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_past_upcoming_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;

            // No node drawable is set and the node size stays as before. initDrawable() draws the
            // full-height start line for this state.
            case MONTH:
                setTimelineNode(null);
                break;

            case NOT_SPECIFIED:
            default:
                setTimelineNode(ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_not_specified_node));
                setNodeSize(getResources().getDimension(R.dimen.timeline_large_node_size));
                break;
        }
    }

    public int getTimelineNodeVisibility() {
        return mTimelineNodeVisibility;
    }

    /**
     * Method for retrieving visibility of the start half line <br/>
     *
     * @return (int) visibility of the start half line
     *
     */
    public int getTimelineStartVisibility() {
        return mStartLineVisibility;
    }

    /**
     * Method for retrieving visibility of the end half line <br/>
     *
     * @return (int) visibility of the end half line
     *
     */
    public int getTimelineEndVisibility() {
        return mEndLineVisibility;
    }

    public LineOrientation getLineOrientation() {
        return mLineOrientation;
    }

    public void setLineOrientation(final LineOrientation lineOrientation) {
        // No invalidate or layout request is made here. The next measure pass picks the change up.
        mLineOrientation = lineOrientation;
    }
}
