package com.sap.mdk.client.ui.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.common.OnWidthChangeListener;

/**
 * LinearLayout that returns max width.
 */
public class RectangleLayout extends LinearLayout {

    /**
     * Ratio as "width:height", e.g. "16:9"; null or empty means no ratio.
     */
    private String mRatio;
    /**
     * mMaxWidth and mHeight are pixels; 0 means no limit or no fixed height.
     */
    private int mMaxWidth;
    private int mHeight;
    private OnWidthChangeListener mWidthChangeListener;

    /**
     * Constructor
     * @param pContext The Context.
     */
    public RectangleLayout(Context pContext) {
        super(pContext);
        mRatio = null;
        mMaxWidth = 0;
        mHeight = 0;
        mWidthChangeListener = null;
    }

    /**
     * Constructor
     * @param pContext The Context.
     * @param pAttrs The AttributeSet.
     */
    public RectangleLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initParams(pAttrs);
    }

    /**
     * Constructor
     * @param pContext The Context.
     * @param pAttrs The AttributeSet.
     * @param pDefStyle the Style definitions.
     */
    public RectangleLayout(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        initParams(pAttrs);
    }

    /**
     * Initialize parameters.
     * @param pAttrs The AttributeSet.
     */
    private void initParams(AttributeSet pAttrs) {
        TypedArray ta = getContext().obtainStyledAttributes(pAttrs, R.styleable.RectangleLayout);
        // The XML value is already in pixels, and 0 means no maximum.
        mMaxWidth = ta.getDimensionPixelSize(R.styleable.RectangleLayout_max_width, 0);
        mRatio = ta.getString(R.styleable.RectangleLayout_ratio);
        // A TypedArray must be recycled once its values have been read.
        ta.recycle();
    }

    /**
     * Set max width
     * @param pMaxWidth the max width.
     */
    public void setMaxWidth(int pMaxWidth) {
        // The setters take dp and convert, unlike the XML attribute.
        mMaxWidth = LayoutUtil.getInstance().dpToPixel(pMaxWidth);
    }

    /**
     * Set height
     * @param pHeight the height.
     */
    public void setHeight(int pHeight) {
        mHeight = LayoutUtil.getInstance().dpToPixel(pHeight);
    }

    /**
     * Set Ratio
     * @param pRatio The ratio width : height
     */
    public void setRatio(String pRatio) {
        this.mRatio = pRatio;
    }

    /**
     * Sets the OnWidthChangeListener.
     * @param pWidthChangeListener The OnWidthChangeListener.
     */
    public void setWidthChangeListener(OnWidthChangeListener pWidthChangeListener) {
        mWidthChangeListener = pWidthChangeListener;
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int width = View.MeasureSpec.getSize(pWidthMeasureSpec);
        int newWidth = width;
        // Height starts equal to width, so without other settings the view is square.
        int height = newWidth;

        // Width is clamped only when a positive maximum is exceeded. With 1200 px available and a
        // max of 800, the listener receives 400 and the view is 800 wide.
        if (mMaxWidth > 0 && newWidth > mMaxWidth) {
            int adjustmentWidth = newWidth - mMaxWidth;
            newWidth = mMaxWidth;
            // The exact spec makes children lay out at the clamped width; otherwise the original
            // spec is passed on.
            pWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY);
            height = newWidth;
            if (mWidthChangeListener != null) {
                mWidthChangeListener.onWidthChanged(adjustmentWidth);
            }
        }

        // Order of precedence: a valid ratio, then the fixed height, then the width.
        height = mHeight > 0 ? mHeight : height;
        if (mRatio != null && ! mRatio.isEmpty()) {
            int colon = mRatio.indexOf(':');
            // colon > 0 requires a width part before the colon; without it the height is left as
            // set above. "16:9" at width 800 gives 800 × 9 / 16 = 450.
            if (colon > 0) {
                try {
                    float widthRatio = Float.parseFloat(mRatio.substring(0, colon));
                    float heightRatio = Float.parseFloat(mRatio.substring(colon + 1));
                    height = (int) (newWidth * heightRatio / widthRatio);
                } catch (Exception e) {
                    // an unparsable ratio falls back to a square
                    height = newWidth;
                }
            }
        }

        // Height is always exact, so the parent's height constraint is ignored.
        super.onMeasure(pWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
