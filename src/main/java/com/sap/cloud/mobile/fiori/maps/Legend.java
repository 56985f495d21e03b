/*
 * A scrollable legend panel for the map that shows an optional title row above one row per legend
 * item, all held in a single vertical LinearLayout. setTitle builds the title row only when first
 * needed and keeps it at index 0 of that layout. addItems depends on that position to clear only
 * the item rows, then rebuilds them sorted by title. The widths of the title and item text are
 * capped from a maximum-width dimension minus paddings. The background is a rounded shape whose
 * color follows night mode and the elevation.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

class Legend extends ScrollView {

    /**
     * Maximum legend width in pixels, from a dimension resource. It caps the title width and the
     * item text width.
     */
    private int mMaxWidth;
    /**
     * Fixed height shared by the title row and every item row.
     */
    private int mRowHeight;
    /**
     * The only direct child of the ScrollView. It holds the title row at index 0 when a title is
     * shown, followed by the item rows.
     */
    private LinearLayout mLinearLayout;
    private TextView mTitleTextView;
    private RelativeLayout mTitleRow;
    OverlayToolbar mToolbar;

    /**
     * A ScrollView takes one direct child, so every row goes into mLinearLayout, which is added
     * here.
     */
    Legend (Context context) {
        super(context);
        mLinearLayout = new LinearLayout(context);
        addView(mLinearLayout);

        int color = context.getColor(R.color.maps_legend_background_color);
        float elevation = getResources().getDimension(R.dimen.map_legend_elevation);
        // In night mode the fixed background color is replaced by a surface color computed from
        // the elevation dimension.
        if (Utility.isNightMode(context)) {
            color = Utility.getTrueSurfaceColor(context, elevation);
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.map_toolbar_radius));
        drawable.setColor(color);
        setBackground(drawable);
        setElevation(elevation);

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLinearLayout.setMinimumWidth((int) context.getResources().getDimension(R.dimen.map_legend_min_width));
        mLinearLayout.setPadding((int) context.getResources().getDimension(R.dimen.map_legend_padding_left),(int) context.getResources().getDimension(R.dimen.map_legend_padding_top),(int) context.getResources().getDimension(R.dimen.map_legend_padding_right),(int) context.getResources().getDimension(R.dimen.map_legend_padding_bottom));
        setContentDescription(getContext().getString(R.string.map_legend));
        mRowHeight = (int) context.getResources().getDimension(R.dimen.map_legend_row_height);
        mMaxWidth = (int) getContext().getResources().getDimension(R.dimen.map_legend_max_width);
    }

    /**
     * True only when the view is a direct child of mLinearLayout. Null, such as the title row
     * before any non-empty title was set, gives false.
     */
    protected boolean isChild(View view) {
        return view != null && view.getParent() == mLinearLayout;
    }

    /**
     * A non-empty title creates the title row once and reinserts it at index 0 if it is detached.
     * A null or empty title only detaches the row and keeps the views for later reuse.
     */
    protected void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView == null) {
                Context context = getContext();
                mTitleTextView = new TextView(context);
                mTitleTextView.setSingleLine();
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

                mTitleRow = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        mRowHeight);
                mTitleTextView.setTextAppearance(R.style.TextAppearance_Fiori_OVERLINE);
                mTitleTextView.setLetterSpacing(Utility.getFloat(getResources(), R.string.overline_letter_spacing));
                mTitleTextView.setLayoutParams(layout);
                mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
                mTitleTextView.setAllCaps(true);

                // Caps the title at the legend's maximum width minus this view's horizontal
                // padding. For example, 300px with 16px on each side leaves 268px.
                mTitleTextView.setMaxWidth(mMaxWidth - getPaddingLeft() - getPaddingRight());
                mTitleRow.addView(mTitleTextView);
            }
            if (!isChild(mTitleRow)) {
                mLinearLayout.addView(mTitleRow,0);
            }
        } else {
            if (isChild(mTitleRow)) {
                mLinearLayout.removeView(mTitleRow);
            }
        }
        // The text is updated even for an empty title, so a detached title view holds that empty
        // value until the next call.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Rebuilds all item rows and keeps the title row. Because setTitle inserts the title row at
     * index 0, removeViews(1, count - 1) drops everything after it. For example, a title plus 3
     * items gives a count of 4, so 3 views are removed from index 1. A null collection leaves the
     * legend with no item rows.
     */
    protected void addItems(Collection<LegendItem> legendItems) {
        if (isChild(mTitleRow)) {
            mLinearLayout.removeViews(1, mLinearLayout.getChildCount()-1);
        } else {
            mLinearLayout.removeAllViews();
        }
        // sort the legendItems by title
        if (legendItems != null) {
            ArrayList<LegendItem> items = new ArrayList<LegendItem>(legendItems);
            // Sorts a copy so the caller's collection is left unchanged. Every title must be
            // non-null, because compareTo is called on each one. The order is case-sensitive, so
            // uppercase titles sort before lowercase ones.
            Collections.sort(items, new Comparator<LegendItem>() {
                @Override
                public int compare(LegendItem lhs, LegendItem rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });

            int iconSize = (int) getContext().getResources().getDimension(R.dimen.map_legend_icon_size);
            int mergedIconSize = (int) getContext().getResources().getDimension(R.dimen.map_legend_merged_icon_size);
            LinearLayout.LayoutParams iconImage = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconImage.gravity = Gravity.CENTER;
            // Merged POINT_LINE icons keep the normal width but use the taller merged height,
            // which fits the stacked point-over-line drawable built by LegendItem.merge.
            LinearLayout.LayoutParams mergedIconImage = new LinearLayout.LayoutParams(iconSize, mergedIconSize);
            mergedIconImage.gravity = Gravity.CENTER;
            // Each of these LayoutParams instances is shared by all rows, so changing one changes
            // every row that uses it.
            LinearLayout.LayoutParams textParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;
            int padding = (int) getContext().getResources().getDimension(R.dimen.map_legend_padding_icon_text);
            textParams.setMarginStart(padding);
            LinearLayout.LayoutParams row =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mRowHeight);
            // Room left for an item's text. For example, a max of 300, paddings of 16 and 16, an 8
            // gap and a 24 icon give 300-16-16-8-24 = 236px.
            int textWidth = mMaxWidth - getPaddingRight() - getPaddingLeft() - padding - iconSize;
            for (LegendItem legendItem : items) {
                LinearLayout itemLayout = new LinearLayout(getContext());
                itemLayout.setLayoutParams(row);
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(legendItem.getDrawable());
                if (legendItem.getLegendType() == LegendItem.LegendType.POINT_LINE) {
                    imageView.setLayoutParams(mergedIconImage);
                } else {
                    imageView.setLayoutParams(iconImage);
                }
                itemLayout.addView(imageView);
                TextView textView = new TextView(getContext());
                // Item titles wrap to at most two lines within textWidth.
                textView.setMaxLines(2);
                textView.setMaxWidth(textWidth);
                textView.setText(legendItem.getTitle());
                textView.setLayoutParams(textParams);
                itemLayout.addView(textView);
                mLinearLayout.addView(itemLayout);
            }
        }
    }

    TextView getTitleTextView() {
        return mTitleTextView;
    }
}
