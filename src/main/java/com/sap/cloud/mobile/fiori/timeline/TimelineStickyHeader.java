package com.sap.cloud.mobile.fiori.timeline;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

/**
 * Item decoration that draws sticky headers over a timeline {@link RecyclerView}.
 */
public class TimelineStickyHeader extends RecyclerView.ItemDecoration {

    /**
     * Interface for handling header views.
     */
    public interface TimelineHeaderInterface {
        TimelineCellView getHeaderAtPosition(int position);

        boolean isHeader(int itemPosition);
    }

    private TimelineHeaderInterface mListener;
    private int mContactPoint;

    /**
     * Constructor for class {@link TimelineStickyHeader}
     * @param listener A {@link TimelineHeaderInterface}
     */
    public TimelineStickyHeader(TimelineHeaderInterface listener) { mListener = listener; }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);

        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // Nothing is drawn while the top child has no adapter position.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View currentHeader = getHeaderView(topChildPosition);
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ((TimelineCellView)currentHeader).setIsHeaderRtl(true, parent.getWidth());
        }

        measureHeader(parent, currentHeader);

        // Contact point in px. For example, a 56 dp first-cell margin minus 8 dp card margin and 4
        // dp elevation gives 44 dp below the list top.
        mContactPoint = (int) (parent.getResources().getDimension(R.dimen.timeline_first_cell_margin_top) -
                parent.getResources().getDimension(R.dimen.timeline_card_margin) -
                parent.getResources().getDimension(R.dimen.timeline_elevation)); // height of header in a "contact" state with the list

        View childInContact = getChildInContact(parent, mContactPoint);

        // The header is pushed only when the child at the contact point is itself a header.
        // getChildInContact already excludes the FIRST cell.
        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
        } else {
            // no following header touches the current one, so draw it at the top
            drawHeader(c, currentHeader);
        }
    }

    /**
     * Gets the header view for the given item from the listener.
     * @param position Position of item in RecyclerView
     */
    private View getHeaderView(int position) {
        return mListener.getHeaderAtPosition(position);
    }

    /**
     * Measure for header to be drawn at top of list.
     * @param parent Parent RecyclerView
     * @param header Custom view for sticky header
     */
    private void measureHeader(ViewGroup parent, View header) {
        // The width is forced to the list width and the height is unconstrained. Layout at 0,0
        // lets drawing be positioned by canvas translation alone.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, View.MeasureSpec.EXACTLY);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, View.MeasureSpec.UNSPECIFIED);

        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Get the child that spans the "contact" point, or null if there is none or it is the first cell.
     * @param parent Parent RecyclerView
     * @param contactPoint Location to use as "contact point"
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View result = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Top is inclusive and bottom exclusive, so at most one child matches. The search
            // stops at it even when it is FIRST, leaving null. Every child must be a
            // TimelineCellView for the cast.
            if (contactPoint >= child.getTop() && contactPoint < child.getBottom()) {
                if (((TimelineCellView)child).getOrderType() != TimelineCellView.TimelineOrderType.FIRST) {
                result = child;
                }
                break;
            }
        }

        return result;
    }

    /**
     * @param c Target LayoutView to draw header in.
     * @param currentHeader Custom view for sticky header
     * @param nextHeader Child in contact that pushes the current header up
     */
    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // The offset is zero or negative because the contact child's top is at or above the point.
        // For example, top 30 and contact 44 moves the header 14 px up.
        c.translate(0, nextHeader.getTop() - mContactPoint);
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * @param c Target LayoutView to draw header in.
     * @param header Custom view for sticky headers
     */
    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }
}
