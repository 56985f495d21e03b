/*
 * Lays out a contact row: the detail image at the start, headline and subheadline stacked and
 * centred, an optional description at the end of the text area, and square action buttons at the
 * very end. setContactActions rebuilds the buttons and keeps them in a list that
 * getContactActionView indexes. onMeasure gives each button the minimum touch size and leaves the
 * rest of the width for the text. onLayout places the buttons inward from the end edge, then fits
 * the texts between the image and the buttons, mirroring everything for right-to-left layouts.
 */
package com.sap.cloud.mobile.fiori.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.object.AbstractEntityCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity cell of a contact: a detail image (or initials), headline, subheadline and, on tablets, a description, with
 * one button per contact action at the end.
 */
public class ContactCell extends AbstractEntityCell {

    /**
     * The actions a contact offers, each shown as a button in the order given.
     */
    public enum ContactAction {
        CALL, EMAIL, MESSAGE, VIDEO_CALL, DETAIL
    }

    /**
     * The buttons are also child views, so this list and the children must change together.
     */
    private final List<ImageButton> mContactActionViews = new ArrayList<>();

    public ContactCell(Context context) {
        this(context, null);
    }

    public ContactCell(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.objectCellStyle, R.style.ObjectCell);
    }

    public ContactCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The start padding is the medium margin; the top, end and bottom use the small margin.
        setPaddingRelative(mMediumMargin, mSmallMargin, mSmallMargin, mSmallMargin);
    }

    /**
     * Replaces the action buttons with one button per action.
     */
    public void setContactActions(ContactAction[] actions) {
        // The old buttons are removed as children first, so repeated calls never pile up buttons.
        for (ImageButton view : mContactActionViews) {
            removeView(view);
        }
        mContactActionViews.clear();
        for (ContactAction action : actions) {
            ImageButton view = new AppCompatImageButton(getContext());
            view.setImageResource(actionIcon(action));
            view.setBackground(null);
            // The enum name, such as CALL, becomes the accessibility description.
            view.setContentDescription(action.name());
            mContactActionViews.add(view);
            addSystemView(view);
        }
        requestLayout();
    }

    /**
     * The button of the index-th action given to setContactActions.
     */
    public ImageButton getContactActionView(int index) {
        return mContactActionViews.get(index);
    }

    /**
     * DETAIL, and any action without its own case, gets the detail icon.
     */
    private static int actionIcon(ContactAction action) {
        switch (action) {
            case CALL:
                return R.drawable.contact_action_call;
            case EMAIL:
                return R.drawable.contact_action_email;
            case MESSAGE:
                return R.drawable.contact_action_message;
            case VIDEO_CALL:
                return R.drawable.contact_action_video_call;
            default:
                return R.drawable.contact_action_detail;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DetailImageMeasurement image = new DetailImageMeasurement(0, 0).invoke();
        int actionsWidth = 0;
        for (ImageButton view : mContactActionViews) {
            // Each button is measured square at mMinTouchSize and its width is added, so three
            // actions of 48 pixels reserve 144 pixels.
            measureChildFixed(view, mMinTouchSize, mMinTouchSize);
            actionsWidth += mMinTouchSize;
        }
        // The first width limit subtracts both the image and the buttons; the description's limit
        // subtracts only the buttons.
        checkTextWidth(getRemainedWidth(widthMeasureSpec, image.getWidthUsed() + actionsWidth),
                getRemainedDescriptionWidth(widthMeasureSpec, actionsWidth));
        int textHeight = 0;
        for (View text : new View[]{mHeadlineTextView, mSubheadlineTextView}) {
            if (shouldLayout(text)) {
                text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                // Headline and subheadline are stacked, so their heights add up.
                textHeight += text.getMeasuredHeight();
            }
        }
        if (shouldLayout(mDescriptionTextView)) {
            mDescriptionTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // The description sits beside the stacked texts, so only the larger of the two heights
            // counts.
            textHeight = Math.max(textHeight, mDescriptionTextView.getMeasuredHeight());
        }
        // The content height is the tallest of the text block, the image and, when there are
        // buttons, one touch size. For example, texts of 40, an image of 48 and touch size 48 with
        // padding 8 and 8 give 64, unless mHeight is larger.
        int content = Math.max(Math.max(textHeight, image.getImageHeight()), mContactActionViews.isEmpty() ? 0 : mMinTouchSize);
        int height = Math.max(mHeight, content + getPaddingTop() + getPaddingBottom());
        // The width takes the full size of the spec; the needed height is fitted to the parent's
        // spec by resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int height = bottom - top;
        // The image is centred on the full cell height, without regard to padding.
        int imageTop = (height - mImageSize) / 2;
        DetailImageLayout image = new DetailImageLayout(rtl, imageTop, getPaddingLeft(), right - left - getPaddingRight()).invoke();
        int textStart = image.getNextLeft();
        int textEnd = image.getNextRight();
        // Action buttons at the end, the first action nearest the text.
        for (int i = mContactActionViews.size() - 1; i >= 0; i--) {
            View view = mContactActionViews.get(i);
            int actionTop = (height - view.getMeasuredHeight()) / 2;
            // Each button narrows the text area by its own width. In LTR with textEnd 400 and two
            // 48-pixel buttons, the last action takes 352-400, the first takes 304-352, and the
            // text must end at 304. In RTL, the same happens from textStart towards the right.
            if (rtl) {
                view.layout(textStart, actionTop, textStart + view.getMeasuredWidth(), actionTop + view.getMeasuredHeight());
                textStart += view.getMeasuredWidth();
            } else {
                view.layout(textEnd - view.getMeasuredWidth(), actionTop, textEnd, actionTop + view.getMeasuredHeight());
                textEnd -= view.getMeasuredWidth();
            }
        }
        int textHeight = 0;
        for (View text : new View[]{mHeadlineTextView, mSubheadlineTextView}) {
            textHeight += shouldLayout(text) ? text.getMeasuredHeight() : 0;
        }
        // The two texts are centred as one block: with a cell height of 100 and texts of 20 and
        // 16, the block starts at y 32.
        int y = (height - textHeight) / 2;
        for (View text : new View[]{mHeadlineTextView, mSubheadlineTextView}) {
            if (shouldLayout(text)) {
                // In RTL the texts align to textEnd; otherwise they start at textStart.
                int x = rtl ? textEnd - text.getMeasuredWidth() : textStart;
                text.layout(x, y, x + text.getMeasuredWidth(), y + text.getMeasuredHeight());
                y += text.getMeasuredHeight();
            }
        }
        if (shouldLayout(mDescriptionTextView)) {
            int w = mDescriptionTextView.getMeasuredWidth();
            int h = mDescriptionTextView.getMeasuredHeight();
            // The description goes to the end side of the text area, opposite the headline, and is
            // centred vertically.
            int x = rtl ? textStart : textEnd - w;
            mDescriptionTextView.layout(x, (height - h) / 2, x + w, (height + h) / 2);
        }
    }
}
