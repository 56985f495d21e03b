package com.sap.cloud.mobile.fiori.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

import org.apache.commons.lang3.Validate;

/**
 * {@link RecyclerView.ViewHolder} class holding a {@link TimelineCellView} item, which is reused as the list scrolls.
 */
class TimelineCellViewHolder extends RecyclerView.ViewHolder {

    private TimelineCellView mTimelineCell;

    TimelineCellViewHolder(View itemView) {
        super(itemView);
        // Rejects any item view that is not a TimelineCellView, so the cast below and recycle()
        // can rely on the type.
        Validate.isInstanceOf(TimelineCellView.class, itemView);
        mTimelineCell = (TimelineCellView)itemView;
    }

    TimelineCellView getTimelineCell() {
        return mTimelineCell;
    }

    void recycle() {
        mTimelineCell.recycle();
    }
}
