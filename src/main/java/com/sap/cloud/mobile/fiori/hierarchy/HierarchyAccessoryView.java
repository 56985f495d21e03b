package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

/**
 * Container of item accessory within a {@link HierarchyView} instance. Displays
 * an icon and an optional string within two vertically stacked cells.
 *
 */
 public class HierarchyAccessoryView extends LinearLayout {

     private ImageView mAccessoryIconView;
     private TextView mAccessoryTextView;

     public HierarchyAccessoryView(Context context) {
         super(context);
         initialize(context);
     }

     public HierarchyAccessoryView(Context context, AttributeSet attrs) {
         super(context, attrs);
         initialize(context);
     }

     public HierarchyAccessoryView(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         initialize(context);
     }

    public HierarchyAccessoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Every constructor ends here. It builds a vertical stack with the icon on top and the text
     * below, both centred.
     */
    private void initialize(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mAccessoryIconView = new AppCompatImageView(context);
        mAccessoryTextView = new AppCompatTextView(context);
        mAccessoryTextView.setSingleLine();
        mAccessoryTextView.setTextAppearance(R.style.TextAppearance_Fiori_OVERLINE);
        mAccessoryTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mAccessoryIconView.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Only the text gets a top margin, which spaces it from the icon.
        lp2.topMargin = (int)getResources().getDimension(R.dimen.hierarchy_accessory_counter_margin_top);
        mAccessoryTextView.setLayoutParams(lp2);
        addView(mAccessoryIconView);
        addView(mAccessoryTextView);
        // This must run after the icon view exists, because the override sets its image. The view
        // starts with the outline icon.
        setSelected(false);
        // The minimum width comes from a dimension and is truncated to whole pixels.
        setMinimumWidth(Float.valueOf(context.getResources().getDimension(R.dimen.hierarchy_view_accessory_width))
                .intValue());
    }

    /**
     * Change the optional accessory text.
     *
     * @param text the string to set or null to remove it
     */
    public void setAccessoryText(@Nullable final CharSequence text) {
        // Null clears the text.
        mAccessoryTextView.setText(text);
    }

    /**
     * Change the optional accessory text.
     *
     * @param id resource ID of the string
     */
    public void setAccessoryText(int id) {
        mAccessoryTextView.setText(id);
    }

    /**
     * Change the accessory icon.
     *
     * @param drawable the drawable to set
     */
    public void setAccessoryIcon(@Nullable final Drawable drawable) {
        mAccessoryIconView.setImageDrawable(drawable);
    }

    /**
     * Change the accessory icon.
     *
     * @param id resource ID of the drawable
     */
    public void setAccessoryIcon(final int id) {
        mAccessoryIconView.setImageResource(id);
    }

    /**
     * Change the accessory icon.
     *
     * @param uri Uri of the image
     */
    public void setAccessoryIcon(final Uri uri) {
        mAccessoryIconView.setImageURI(uri);
    }

    /**
     * A selection change replaces the icon with the fill or outline drawable, overwriting any icon
     * set through setAccessoryIcon.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mAccessoryIconView.setImageResource(selected? R.drawable.hierarchy_fill: R.drawable.hierarchy_outline);
    }
 }
