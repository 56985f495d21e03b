/*
 * Shows a dialog listing popover items from JSON arguments, sized to fit its widest row or title
 * and placed next to the pressed view. onCreate reads the title, message and items string from the
 * arguments and builds a PopoverListAdapter. onCreateView binds the list and positions the window,
 * and onStart sets the final width and, unless screen sharing is allowed, FLAG_SECURE. A tapped
 * row passes the item's onPress string to Popover.onPress, which dismisses the dialog and then
 * invokes the callback.
 */
package com.sap.mdk.client.ui.popover;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopoverDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "PopoverDialogFragment";

    /**
     * Built in onCreate and holds only the visible items, so list positions index the filtered
     * items.
     */
    private PopoverListAdapter _listAdapter;
    private String title;
    private String message;
    /**
     * The anchor view is not stored in the arguments, so a fragment recreated by the system has it
     * null and skips the anchoring in onCreateView.
     */
    private View pressedItem;
    /**
     * Defaults to false, in which case onStart sets FLAG_SECURE; a recreated fragment falls back
     * to this default.
     */
    private boolean screenSharing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated after a rotation replaces the destroyed one as the shown popover.
        Popover._dialog = this;
        // Popover.showPopover fills title and message with optString, so they can be empty
        // strings; onCreateView hides a view for both empty and null.
        Bundle _args = getArguments();
        title = _args.getString("title");
        message = _args.getString("message");

        try {
            String itemsString =  _args.getString("items");
            // A missing items entry yields a null array, which the adapter turns into an empty
            // list.
            JSONArray items = itemsString == null ? null : new JSONArray(itemsString);
            _listAdapter = new PopoverListAdapter(getActivity(), items);
        } catch (JSONException e) {
            e.printStackTrace();
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if(dialog != null){
            // The width is the widest row or the title, whichever is larger, plus the decor view's
            // horizontal padding; the height wraps the content.
            dialog.getWindow().setLayout(getDialogWidth(dialog.getWindow()), ViewGroup.LayoutParams.WRAP_CONTENT);
            // FLAG_SECURE keeps the window out of screenshots and screen recordings; it is applied
            // only when screenSharing is false.
            if (!screenSharing) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popover_dialog, container, false);

        final TextView titleTxt = view.findViewById(R.id.popoverTitle);
        final TextView messageTxt = view.findViewById(R.id.popoverMessage);
        final ListView list = view.findViewById(R.id.popoverList);
        list.setAdapter(_listAdapter);
        list.setOnItemClickListener(this);

        // A null or empty title or message hides its TextView, so no blank line takes up space.
        if(title != null && !title.isEmpty()) {
            titleTxt.setText(title);
        }else {
            titleTxt.setVisibility(View.GONE);
        }
        if(message != null && !message.isEmpty()) {
            messageTxt.setText(message);
        }else {
            messageTxt.setVisibility(View.GONE);
        }

        Window window = getDialog().getWindow();
        window.setDimAmount(0);//remove background dim effect

        //place the dialog next to the pressed item
        if(pressedItem != null){
            // getLocationOnScreen fills in the absolute screen coordinates of the anchor's
            // top-left corner.
            int[] popoverItemLoc = new int[2];
            pressedItem.getLocationOnScreen(popoverItemLoc);
            int popoverItemX = popoverItemLoc[0];
            int popoverItemY = popoverItemLoc[1];

            //get visible display frame size
            Rect rootViewRect = new Rect();
            pressedItem.getRootView().getWindowVisibleDisplayFrame(rootViewRect);
            int screenWidth = rootViewRect.width();
            int screenHeight = rootViewRect.height();
            int screenBottom = rootViewRect.bottom;
            // The visible frame's top is used as the status bar height, so the top-gravity offset
            // is measured below it.
            int statusBarHeight = rootViewRect.top;

            int dialogWidth = getDialogWidth(window);
            View decorView = window.getDecorView();
            //为了消除padding的影响，用坐标减去padding的值
            int dialogPaddingTop = decorView.getPaddingTop();
            int dialogPaddingBottom = decorView.getPaddingBottom();
            int dialogPaddingLeft = decorView.getPaddingLeft();
            int dialogPaddingRight = decorView.getPaddingRight();

            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // For an anchor in the upper half, the dialog hangs from the anchor's bottom edge; for
            // example, anchor y 400, height 100, frame top 60 and padding 0 give lp.y 440.
            // Otherwise BOTTOM gravity makes lp.y the distance from the frame bottom up to the
            // anchor's top; for example, bottom 2000 and anchor y 1500 give 500 minus the padding,
            // so the dialog sits above the anchor.
            if(popoverItemY * 2 < screenHeight){
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                lp.y = (popoverItemY + pressedItem.getMeasuredHeight()) - statusBarHeight - dialogPaddingTop;
            }else {
                window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                lp.y = screenBottom - popoverItemY - dialogPaddingBottom;
            }
            // An anchor wider than the dialog gets the dialog centered under it: anchor x 100,
            // anchor width 600 and dialog width 400 give lp.x 200. Otherwise the dialog is
            // left-aligned to an anchor in the left half, or right-aligned to the right edge of an
            // anchor in the right half.
            if(pressedItem.getMeasuredWidth() > dialogWidth) {
                lp.x = lp.x = popoverItemX + (pressedItem.getMeasuredWidth() - dialogWidth)/2;
            }else {
                if (popoverItemX * 2 < screenWidth) {
                    lp.x = popoverItemX - dialogPaddingLeft;
                } else {
                    lp.x = popoverItemX + pressedItem.getMeasuredWidth() - dialogWidth + dialogPaddingRight;
                }
            }

            // Applies the offsets, which are relative to the gravity edges chosen above.
            window.setAttributes(lp);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts visible items only, and the adapter resolves it to the matching model.
        PopoverItemModel item = (PopoverItemModel)_listAdapter.getItem(position);
        Popover.onPress(item.getOnPress());
    }

    public void setPressedItem(View item) {
        this.pressedItem = item;
    }

    //to check if FLAG_SECURE should be set
    public void setScreenSharing(boolean screenSharing) {
        this.screenSharing = screenSharing;
    }

    /**
     * Measures every row through the adapter, and the title with unspecified specs, takes the
     * larger of the two and adds the decor view's left and right padding. Example: widest row 300,
     * title 250 plus margins 32 gives 282, and padding 40 brings the result to 340.
     */
    private int getDialogWidth(final Window window) {
        int padding = window.getDecorView().getPaddingLeft() + window.getDecorView().getPaddingRight();
        int itemWidth = _listAdapter.getWidestView();
        int titleWidth = 0;
        // If the title view is not yet part of the window, titleWidth stays 0 and only the rows
        // decide the width.
        View titleView = window.findViewById(R.id.popoverTitle);
        if (titleView != null) {
            // measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the title's
            // natural single-pass size.
            titleView.measure(0, 0);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleView.getLayoutParams();
            final int margins = layoutParams.getMarginStart() + layoutParams.getMarginEnd();
            titleWidth = titleView.getMeasuredWidth() + margins;
        }

        return padding + (itemWidth > titleWidth ? itemWidth : titleWidth);
    }

}
