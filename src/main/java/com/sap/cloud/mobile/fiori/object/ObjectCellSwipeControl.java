package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * Swipe-to-remove callback for either horizontal direction, with dragging disabled. While the item
 * slides it paints a colored background and an icon in the uncovered area.
 */
public class ObjectCellSwipeControl extends ItemTouchHelper.SimpleCallback {
    private final String TAG = "ObjectCellSwipeControl";
    private Context mContext;
    private ObjectCellSwipeControlListener mListener;
    private Drawable icon;
    private ColorDrawable background;
    private final int negativeTextColor = R.color.sap_ui_negative_text;
    private final int deleteIcon = R.drawable.ic_delete_white_24dp;

    /**
     * Interface definition for a callback to be invoked when an ObjectCell swiped
     */
    public interface ObjectCellSwipeControlListener {
        /**
         * Signal the ObjectCellSwipeControl views are swiped, and a ViewHolder instance of this should be removed.
         * @param viewHolder The RecyclerView.ViewHolder which has been swiped by the user.
         * @param direction The direction to which the ViewHolder is swiped. It is one of ItemTouchHelper.UP, ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT.
         *                  If your ItemTouchHelper.Callback#getMovementFlags(RecyclerView, ViewHolder)
         *                  method returned zero from #getSwipeDirs(RecyclerView, ViewHolder) then this value will be 0.
         * @param position The position of current swipe ViewHolder in Adapter.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * Creates a Callback for the given drag and swipe allowance. These values serve as
     * defaults
     * and if you want to customize behavior per ViewHolder, you can override
     * {@link #getSwipeDirs(RecyclerView, RecyclerView.ViewHolder)}
     * and / or {@link #getDragDirs(RecyclerView, RecyclerView.ViewHolder)}.
     * It enables swiping with ItemTouchHelper.LEFT and ItemTouchHelper.RIGHT for all items and no dragging.
     *
     * @param mContext Context
     * @param listener The swipe listener
     */
    public ObjectCellSwipeControl(Context mContext, ObjectCellSwipeControlListener listener) {
        super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        this.mContext = mContext;
        this.mListener = listener;
        setIcon(deleteIcon);
        setBackgroundColor(ContextCompat.getColor(this.mContext, negativeTextColor));
    }

    public void setIcon(int resourceId) {
        this.icon = ContextCompat.getDrawable(mContext, resourceId);
        // Falls back to the default delete icon when the resource yields no drawable.
        if (this.icon == null) {
            this.icon = ContextCompat.getDrawable(mContext, deleteIcon);
        }
    }

    public void setIcon(Drawable drawable) {
        // A null drawable keeps the current icon.
        if (drawable != null) {
            this.icon = drawable;
        }
        if (this.icon == null) {
            this.icon = ContextCompat.getDrawable(mContext, deleteIcon);
        }
    }

    public void setBackground(int resourceId) {
        this.background = new ColorDrawable(ContextCompat.getColor(mContext, resourceId));
    }

    public void setBackgroundColor(int colorInt) {
        this.background = new ColorDrawable(colorInt);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Log.d(TAG, "onMove: ");
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onSwiped: ");
        // Read when the swipe completes. It can be RecyclerView.NO_POSITION if the adapter has a
        // pending update.
        int position = viewHolder.getAdapterPosition();
        mListener.onSwiped(viewHolder, i, position);
    }

    @Override
    public void onChildDraw(Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super applies the item translation. The background and icon are then drawn onto the same
        // canvas, icon last so it stays on top.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        int mIconSize = 0;

        // Centers the icon vertically. The same margin is reused as the horizontal inset from the
        // item edge: a 72px item with a 24px icon gets 24px on each side.
        int iconMarginVertical = (viewHolder.itemView.getHeight() - this.icon.getIntrinsicHeight()) / 2;
        int iconTop = viewHolder.itemView.getTop() + (viewHolder.itemView.getHeight() - this.icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + this.icon.getIntrinsicHeight();

        if (dX > 0) {
            int iconLeft = itemView.getLeft() + iconMarginVertical;
            int iconRight = iconLeft + this.icon.getIntrinsicWidth();
            this.icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // The background grows from the left edge by the swipe distance.
            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + mIconSize, itemView.getBottom());
        } else if (dX < 0) {
            int iconRight = itemView.getRight() - iconMarginVertical;
            int iconLeft = iconRight - this.icon.getIntrinsicWidth();
            this.icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // For a left swipe the background grows from the right edge; dX is negative here.
            background.setBounds(itemView.getRight() + ((int) dX) - mIconSize, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // With no offset the background is collapsed to an empty rect.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        this.icon.draw(c);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
