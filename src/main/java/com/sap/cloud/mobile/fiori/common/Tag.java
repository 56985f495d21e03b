/*
 * Styles a text view as a single-line, end-ellipsized tag on a rounded background. Any background,
 * line limit or ellipsize already set by attributes or a style is kept.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

/**
 * Tag custom view.
 */
public class Tag extends AppCompatTextView {

    public Tag(Context context) {
        this(context, null);
    }

    public Tag(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public Tag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null)
            setBackgroundResource(R.drawable.roundrect);
        int radius = (int) getResources().getDimension(R.dimen.chip_radius);
        // Horizontal padding is raised to at least the corner radius, while larger existing
        // padding is kept.
        setPadding(Math.max(radius, getPaddingLeft()), getPaddingTop(), Math.max(radius, getPaddingRight()), getPaddingBottom());
        // A max lines value of -1 or Integer.MAX_VALUE is treated as no limit, so the tag is set
        // to one line.
        if (getMaxLines() == -1 || getMaxLines() == Integer.MAX_VALUE)
            setLines(1);
        if (getEllipsize() == null)
            setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTint(int color) {
        if (getBackground() != null) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same resource. Below API 23 a color filter is applied as well.
            getBackground().mutate().setTint(color);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
