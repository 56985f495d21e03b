package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.gcacace.signaturepad.utils.TimedPoint;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.sap.cloud.mobile.fiori.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SignatureCaptureFormCell displays the signature captured on the {@link SignaturePad SignaturePad}, and allows user to add a title and view the timestamp of the signature.
 * It also provides capability to view/clear the signature, show/hide the xmark and underline, etc.
 */
public class SignatureCaptureFormCell extends ConstraintLayout implements FormCell<SignatureInfo> {
    private static final String TAG = SignatureCaptureFormCell.class.getCanonicalName();

    private SignaturePad mSignaturePad;
    private TextView mWatermarkTitleText;
    private TextView mWatermarkDateText;
    private TextView mXmarkText;
    private View mUnderline;
    private FormCell.CellValueChangeListener<SignatureInfo> mCellValueChangeListener;
    private SignatureInfo mSignatureInfo;
    private BitmapMode mBitmapMode;

    /**
     * The different mode for a {@link SignatureCaptureFormCell SignatureCaptureFormCell} to return the bitmap of signature.
     */
    public enum BitmapMode {
        /** transparent background without watermark. */
        TRANSPARENT {
            @Override
            Bitmap getBitmap(SignatureCaptureFormCell formCell) {
                return formCell.getTransparentSignatureBitmap(false);
            }
        },
        /** transparent background without watermark after trimming the blank space. */
        TRANSPARENT_TRIM_BLANK_SPACE {
            @Override
            Bitmap getBitmap(SignatureCaptureFormCell formCell) {
                return formCell.getTransparentSignatureBitmap(true);
            }
        },
        /** regular signature bitmap on the view background without watermark. */
        REGULAR {
            @Override
            Bitmap getBitmap(SignatureCaptureFormCell formCell) {
                return formCell.getSignatureBitmap();
            }
        },
        /** regular signature bitmap on the view background with watermark, without xmark and underline. */
        REGULAR_WITH_WATERMARK {
            @Override
            Bitmap getBitmap(SignatureCaptureFormCell formCell) {
                return formCell.getSignatureBitmapWithWatermark(false);
            }
        },
        /** regular signature bitmap on the view background with watermark, xmark and underline. */
        REGULAR_WITH_WATERMARK_XMARK_UNDERLINE {
            @Override
            Bitmap getBitmap(SignatureCaptureFormCell formCell) {
                return formCell.getSignatureBitmapWithWatermark(true);
            }
        };

        /**
         * Every caller depends on mBitmapMode being non-null; the constructor sets it before any
         * stroke can happen.
         */
        abstract Bitmap getBitmap(SignatureCaptureFormCell formCell);
    }

    /**
     * Construct a SignatureCaptureFormCell.
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public SignatureCaptureFormCell(Context context) {
        this(context, null);
    }

    // Used when inflating from XML.
    @SuppressWarnings("RestrictTo")
    public SignatureCaptureFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int)getResources().getDimension(R.dimen.signature_capture_formcell_padding);
        setPadding(padding, padding, padding, padding);

        // The pad is built from the same attributes, so its own XML attributes apply to it too.
        mSignaturePad = new SignaturePad(context, attrs);
        // This must run before any setter, since the setters use the views found in the inflated
        // layout.
        initialize();

        // This placeholder must exist before the setters below, because they read mSignatureInfo
        // and compare against it in internalSetValue.
        mSignatureInfo = new SignatureInfo("", "", null, "", false);

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SignatureCaptureFormCell, 0, 0);
        // When no mode is given, REGULAR_WITH_WATERMARK is used.
        final int bitmapModeOrdinal = attributeArray.getInt(R.styleable.SignatureCaptureFormCell_bitmapMode, BitmapMode.REGULAR_WITH_WATERMARK.ordinal());
        // The XML value is an ordinal, so it only selects the intended mode while the enum
        // constants keep their declaration order.
        setBitmapMode(BitmapMode.values()[bitmapModeOrdinal]);
        setEditable(attributeArray.getBoolean(R.styleable.SignatureCaptureFormCell_isEditable, true));
        if (attributeArray.hasValue(R.styleable.SignatureCaptureFormCell_watermarkTitle)) {
            setWatermarkTitle(attributeArray.getString(R.styleable.SignatureCaptureFormCell_watermarkTitle));
        }
        if (attributeArray.hasValue(R.styleable.SignatureCaptureFormCell_dateTimeFormatter)) {
            // A pattern from XML is interpreted with the default locale.
            setDateTimeFormatter(new SimpleDateFormat(attributeArray.getString(R.styleable.SignatureCaptureFormCell_dateTimeFormatter)));
        } else {
            // When no pattern is given, the date is shown in MEDIUM style for the default locale,
            // with no time of day.
            setDateTimeFormatter(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()));
        }
        setWatermarkTextAppearance(attributeArray.getResourceId(R.styleable.SignatureCaptureFormCell_watermarkTextAppearance, R.style.TextAppearance_Fiori_Formcell_SignatureCaptureWatermark));
        setMaxLines(attributeArray.getInt(R.styleable.SignatureCaptureFormCell_android_maxLines, 5));
        setPenColorFromResource(attributeArray.getResourceId(R.styleable.SignatureCaptureFormCell_penColor, R.color.sap_ui_neutral_text));


        // Dimension defaults are converted back to dp, the setters scale them by density again.
        float density = getResources().getDisplayMetrics().density;
        // For example, a 16dp default at density 2.0 gives 32px from getDimension, then 16 after
        // the division, and the setter scales it back to 32px.
        setHorizontalMargin((int)(attributeArray.getDimension(R.styleable.SignatureCaptureFormCell_android_layout_marginHorizontal, getResources().getDimension(R.dimen.signature_capture_formcell_margin_horizontal))/density));
        setUnderlineHeight(attributeArray.getInt(R.styleable.SignatureCaptureFormCell_underlineHeight, (int)(getResources().getDimension(R.dimen.signature_capture_formcell_underline_height)/density)));
        setUnderlineColorFromResource(attributeArray.getResourceId(R.styleable.SignatureCaptureFormCell_underlineColor, R.color.sap_ui_watermark_text));
        setUnderlineEnabled(attributeArray.getBoolean(R.styleable.SignatureCaptureFormCell_underlineEnabled, true));
        setXmarkTextAppearance(attributeArray.getResourceId(R.styleable.SignatureCaptureFormCell_xmarkTextAppearance, R.style.TextAppearance_Fiori_Formcell_SignatureCaptureXLabel));
        setXmarkEnabled(attributeArray.getBoolean(R.styleable.SignatureCaptureFormCell_xmarkEnabled, true));

        // Every attribute read has to happen before this line, because the array must not be used
        // once it is recycled.
        attributeArray.recycle();
    }

    private void initialize() {
        View myView = inflate(getContext(), R.layout.signature_formcell, this);
        // The pad is created in code, so it gets a generated id that will not clash with ids from
        // the inflated layout.
        mSignaturePad.setId(View.generateViewId());
        // The pad is added after the inflated views, so as the last child it is drawn on top of
        // the watermark, xmark and underline.
        this.addView(mSignaturePad);

        mWatermarkTitleText = myView.findViewById(R.id.title);
        mWatermarkDateText = myView.findViewById(R.id.date);
        mXmarkText = myView.findViewById(R.id.xmark);
        mUnderline = myView.findViewById(R.id.underline);

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // NOTE: implementation not required for this method
            }

            @Override
            public void onSigned() {
                // The pad calls this for each point it draws, so the stored value follows the
                // strokes as they are drawn.
                internalSetValue(new SignatureInfo(mSignatureInfo.getTitle(), mSignatureInfo.getDateTime(),
                        mBitmapMode.getBitmap(SignatureCaptureFormCell.this), getSignatureAsSvg(), isSigned()));
            }

            @Override
            public void onClear() {
                // Reset to an empty signature when cleared
                internalSetValue(new SignatureInfo(mSignatureInfo.getTitle(), mSignatureInfo.getDateTime(),
                        null, getSignatureAsSvg(), false));
            }
        });
    }

    /**
     * Set the datetime formatter. The date time in the current locale will be updated as the date text in
     * the {@link SignatureCaptureFormCell SignatureCaptureFormCell}.
     * @param dateTimeFormatter the {@link DateFormat DateFormat} to use.
     */
    public void setDateTimeFormatter(DateFormat dateTimeFormatter) {
        // The text shows the moment the formatter was set, not the time of signing.
        mWatermarkDateText.setText(dateTimeFormatter.format(new Date()));
        // The date is read back from the view so that the stored value matches the displayed text.
        internalSetValue(new SignatureInfo(mSignatureInfo.getTitle(), getDateText(),
                mSignatureInfo.getBitmap(), mSignatureInfo.getSVG(), mSignatureInfo.isValid()));
    }

    /**
     * Get SignatureCaptureFormCell current displayed date text.
     * @return the {@link SignatureCaptureFormCell SignatureCaptureFormCell} current displayed date text.
     */
    public String getDateText() {
        return (null != mWatermarkDateText) ? mWatermarkDateText.getText().toString() : null;
    }

    /**
     * Set SignatureCaptureFormCell title.
     * @param title the text for title to be set.
     */
    public void setWatermarkTitle(String title) {
        mWatermarkTitleText.setText(title);
        // The title is read back from the view, so the stored value is whatever text the view
        // holds.
        internalSetValue(new SignatureInfo(getWatermarkTitle(), mSignatureInfo.getDateTime(),
                mSignatureInfo.getBitmap(), mSignatureInfo.getSVG(), mSignatureInfo.isValid()));
    }

    /**
     * Get SignatureCaptureFormCell title.
     * @return the {@link SignatureCaptureFormCell SignatureCaptureFormCell} title.
     */
    public String getWatermarkTitle() {
        return mWatermarkTitleText.getText().toString();
    }

    /**
     * Set title/date text appearance. Note that signature title and date will always use same text appearance.
     * @param textAppearanceStyle the title/date text appearance ID to use.
     */
    public void setWatermarkTextAppearance(@StyleRes int textAppearanceStyle) {
        mWatermarkTitleText.setTextAppearance(textAppearanceStyle);
        mWatermarkDateText.setTextAppearance(textAppearanceStyle);
    }

    /**
     * Set maximum amount of text lines to show for the watermark title.
     * @param maxLines the maximum amount of text lines.
     */
    public void setMaxLines(int maxLines) {
        mWatermarkTitleText.setMaxLines(maxLines);
    }

    @Override
    public SignatureInfo getValue() {
        // Every call renders a new bitmap in the current mode, stores the result, and notifies the
        // listener if the value changed.
        internalSetValue(new SignatureInfo(getWatermarkTitle(), getDateText(),
            mBitmapMode.getBitmap(this), getSignatureAsSvg(), isSigned()));
        return mSignatureInfo;
    }

    @Override
    public void setValue(SignatureInfo info) {
        // The argument is ignored; the value only changes through the pad and the setters.
        Log.e(TAG, "Setting of SignatureInfo not supported.");
    }

    private void internalSetValue(SignatureInfo info) {
        // A value equal to the stored one is neither stored nor reported to the listener.
        if (mSignatureInfo.equals(info)) {
            return;
        }

        // A null value clears the pad, keeps the previously stored value and still notifies the
        // listener.
        if (info == null) {
            clearSignature();
        } else {
            // The stored value is a new SignatureInfo, separate from the caller's object.
            mSignatureInfo = new SignatureInfo(info.getTitle(), info.getDateTime(), info.getBitmap(),
                    info.getSVG(), info.isValid());
        }
        notifyListeners();
    }

    private void notifyListeners() {
        if (mCellValueChangeListener != null) {
            // Listeners get a copy so they cannot modify the internal value.
            mCellValueChangeListener.cellChanged(new SignatureInfo(mSignatureInfo.getTitle(),
                    mSignatureInfo.getDateTime(), mSignatureInfo.getBitmap(), mSignatureInfo.getSVG(),
                    mSignatureInfo.isValid()));
        }
    }

    /**
     * Registers a callback function to be invoked when the value of the SignatureCaptureFormCell has been changed.
     * @param cellValueChangeListener The callback function to be executed after the SignatureCaptureFormCell"s value is modified by user or programmer.
     */
    @Override
    public void setCellValueChangeListener(FormCell.CellValueChangeListener<SignatureInfo> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    /**
     * Get the callback function used when the value of the SignatureCaptureFormCell has been changed.
     * @return The callback function.
     */
    @Override
    public FormCell.CellValueChangeListener<SignatureInfo> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Get the cell type for SignatureCaptureFormCell.
     * @see FormCell#getCellType()
     */
    @Override
    public int getCellType() {
        // The cell type is the ordinal of the WidgetType constant.
        return FormCell.WidgetType.SIGNATURE_CAPTURE_CELL.ordinal();
    }

    /**
     * Get whether the SignatureCaptureFormCell is currently editable.
     * @return Return true if the SignatureCaptureFormCell is currently editable.
     */
    @Override
    public boolean isEditable() {
        // Editability is the view's enabled state.
        return isEnabled();
    }

    /**
     * Set whether the SignatureCaptureFormCell is editable. By default, the SignatureCaptureFormCell is editable.
     * @param enabled Set to true or false.
     */
    @Override
    public void setEditable(boolean enabled) {
        setEnabled(enabled);
        // The pad has its own enabled flag, so both this view and the pad are switched together.
        mSignaturePad.setEnabled(enabled);
    }

    /**
     * Set pen colour from resource.
     * @param penColorRes The pen colour resource.
     */
    public void setPenColorFromResource(@ColorRes int penColorRes) {
        mSignaturePad.setPenColorRes(penColorRes);
    }

    /**
     * Set the pen colour.
     * @param penColor The {@link ColorInt pen colour}.
     */
    public void setPenColor(@ColorInt int penColor) {
        mSignaturePad.setPenColor(penColor);
    }

    /**
     * Set the minimum pen width. The pen width is automatically adjusted depending on the drawing speed. Set <code>minWidth</code> and <code>maxWidth</code> to the same value if you need to have a constant stroke width. Otherwise, it is recommended to set <code>minWidth</code> to 1/3 of <code>maxWidth</code>.
     * @param minWidth the minimum pen width.
     */
    public void setPenStrokeMinimumWidth(float minWidth) {
        mSignaturePad.setMinWidth(minWidth);
    }

    /**
     * Set the maximum pen width. The pen width is automatically adjusted depending on the drawing speed. Set <code>minWidth</code> and <code>maxWidth</code> to the same value if you need to have a constant stroke width. Otherwise, it is recommended to set <code>minWidth</code> to 1/3 of <code>maxWidth</code>.
     * @param maxWidth the maximum pen width.
     */
    public void setPenStrokeMaximumWidth(float maxWidth) {
        mSignaturePad.setMaxWidth(maxWidth);
    }

    /**
     * Set the velocity filter weight. A velocity filter is applied to smooth out lines and curves when digitising a signature. The velocity filter weight model is <code>(weight * velocityNew) + ((1-weight) * velocityNew-1)</code>.
     * @param velocityFilterWeight the velocity filter weight.
     */
    public void setPenVelocityFilterWeight(float velocityFilterWeight) {
        mSignaturePad.setVelocityFilterWeight(velocityFilterWeight);
    }

    /**
     * Clear the signature from the canvas.
     */
    public void clearSignature() {
        mSignaturePad.clear();
    }

    /**
     * @return <b>true</b> If the signature is signed. <b>false</b> otherwise.
     */
    public boolean isSigned() {
        // A signature counts as signed exactly when the pad is not empty.
        return !mSignaturePad.isEmpty();
    }

    /**
     * @return The signature as a scalable vector graphic (SVG).
     */
    public String getSignatureAsSvg() {
        return mSignaturePad.getSignatureSvg();
    }

    /**
     * Get the current signature on the {@link SignaturePad SignaturePad} canvas as a Bitmap image.
     * @return the signature as a Bitmap image for the current displayed signature.
     */
    public Bitmap getSignatureBitmap() {
        return mSignaturePad.getSignatureBitmap();
    }

    /**
     * Call this method to set signature to be displayed in this SignatureCaptureFormCell.
     * @param bitmap the signature to sign, the size of the bitmap and the SignatureCaptureFormCell should be similar.
     */
    private void setSignatureBitmap(Bitmap bitmap) {
        mSignaturePad.setSignatureBitmap(bitmap);
        // The stored value is recomputed after the bitmap is placed on the pad.
        internalSetValue(new SignatureInfo(mSignatureInfo.getTitle(), mSignatureInfo.getDateTime(),
                mBitmapMode.getBitmap(this), getSignatureAsSvg(), isSigned()));
    }

    /**
     * Set the bitmap mode of SignatureCaptureFormCell when returning the signature bitmap.
     * @param bitmapMode The {@link BitmapMode BitmapMode} to use.
     */
    public void setBitmapMode(BitmapMode bitmapMode) {
        mBitmapMode = bitmapMode;
    }

    /**
     * Get the bitmap mode of the {@link SignatureCaptureFormCell SignatureCaptureFormCell} when returning the signature bitmap.
     * @return the {@link BitmapMode BitmapMode} of the view.
     */
    public BitmapMode getBitmapMode() {
        return mBitmapMode;
    }

    /**
     * Get transparent bitmap of the signature on the {@link SignatureCaptureFormCell SignatureCaptureFormCell}.
     * @param trimBlankSpace If this parameter is set to true, the returned bitmap will have the blank space of the signature canvas trimmed.
     * @return the transparent signature bitmap without title and date text.
     */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        return mSignaturePad.getTransparentSignatureBitmap(trimBlankSpace);
    }

    /**
     * Get the bitmap of the signature on the {@link SignatureCaptureFormCell SignatureCaptureFormCell} with title and date text displayed.
     * @param keepXmarkAndUnderline if keepXmarkAndUnderline is set to true, the returned bitmap will have xmark and underline.
     * @return the signature bitmap with title and date text included, and xmark and underline if requested.
     */
    public Bitmap getSignatureBitmapWithWatermark(boolean keepXmarkAndUnderline) {
        // The states are saved first so that only the parts that were visible get restored
        // afterwards.
        boolean isXmarkEnabled = isXmarkEnabled();
        boolean isUnderlineEnabled = isUnderlineEnabled();
        if (!keepXmarkAndUnderline) {
            // Disable the xmark and underline during saving the image.
            if (isXmarkEnabled) { mXmarkText.setVisibility(View.INVISIBLE); }
            if (isUnderlineEnabled) { mUnderline.setVisibility(View.INVISIBLE); }
        }
        // Title and date are shown only for the capture and hidden again below, so on screen the
        // watermark always stays invisible.
        mWatermarkTitleText.setVisibility(View.VISIBLE);
        mWatermarkDateText.setVisibility(View.VISIBLE);
        // This needs a laid-out view, because Bitmap.createBitmap rejects a width or height of 0.
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = getBackground();
        // A background that is not a plain colour is replaced by white in the image.
        int bgColor = (bgDrawable instanceof ColorDrawable) ? ((ColorDrawable) bgDrawable).getColor() : Color.WHITE;
        canvas.drawColor(bgColor);
        canvas.drawBitmap(returnedBitmap, 0.0f, 0.0f, null);
        // draw renders this layout and all of its children, including the pad strokes, onto the
        // bitmap.
        draw(canvas);
        if (!keepXmarkAndUnderline) {
            // Enable back the xmark and underline after saving the image.
            if (isXmarkEnabled) {
                mXmarkText.setVisibility(View.VISIBLE);
            }
            if (isUnderlineEnabled) {
                mUnderline.setVisibility(View.VISIBLE);
            }
        }
        // These are set to INVISIBLE no matter what their visibility was before the capture.
        mWatermarkTitleText.setVisibility(View.INVISIBLE);
        mWatermarkDateText.setVisibility(View.INVISIBLE);
        return returnedBitmap;
    }

    /**
     * @return the current set of TimedPoints of the sig pad.
     */
    public List<TimedPoint> getPoints() {
        return mSignaturePad.getPoints();
    }

    /**
     * Set horizontal margin for underline and xmark text.
     * @param horizontalMarginInDp. The horizontal margin in density-independent pixels.
     */
    public void setHorizontalMargin(int horizontalMarginInDp) {
        // A negative margin is treated as 0.
        if (horizontalMarginInDp < 0) {
            horizontalMarginInDp = 0;
        }
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 16dp at density 2.75 gives 44px, and 15dp gives 41px instead of
        // 41.25.
        int horizontalMarginInPixel = (int)(horizontalMarginInDp*density);
        ConstraintLayout.LayoutParams underlineLP = (ConstraintLayout.LayoutParams) mUnderline.getLayoutParams();
        ConstraintLayout.LayoutParams xmarkLP = (ConstraintLayout.LayoutParams) mXmarkText.getLayoutParams();
        // With the xmark shown, the start margin goes on the xmark and the underline start margin
        // is 0; with it hidden, the underline takes the start margin. The end margin always goes
        // on the underline.
        if (!isXmarkEnabled()) {
            underlineLP.setMarginStart(horizontalMarginInPixel);
        } else {
            underlineLP.setMarginStart(0);
            xmarkLP.setMarginStart(horizontalMarginInPixel);
        }
        underlineLP.setMarginEnd(horizontalMarginInPixel);
        mXmarkText.setLayoutParams(xmarkLP);
        mUnderline.setLayoutParams(underlineLP);
    }

    /**
     * Set the underline height. Set zero to avoid displaying it.
     * @param height. The height of the underline in density-independent pixels.
     */
    public void setUnderlineHeight(int height) {
        // A negative height is treated as 0, which hides the underline.
        if (height < 0) {
            height = 0;
        }
        float density = getResources().getDisplayMetrics().density;
        int heightPixel = (int)(height*density);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mUnderline.getLayoutParams();
        params.height = heightPixel;
        mUnderline.setLayoutParams(params);
    }

    /**
     * Set the underline colour from resource.
     * @param underlineColorRes. The colour resource of the underline.
     */
    public void setUnderlineColorFromResource(@ColorRes int underlineColorRes) {
        mUnderline.setBackgroundColor(getResources().getColor(underlineColorRes,null));
    }

    /**
     * Set the underline colour.
     * @param underlineColor. The colour of the underline.
     */
    public void setUnderlineColor(@ColorInt int underlineColor) {
        mUnderline.setBackgroundColor(underlineColor);
    }

    /**
     * Show or hide underline.
     * @param enabled. To show or hide the underline.
     * */
    public void setUnderlineEnabled(boolean enabled) {
        // INVISIBLE keeps the underline's space in the layout, so hiding it does not move the
        // other views.
        mUnderline.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Check whether underline is enabled.
     * @return true if the underneath underline is on (enabled) or false otherwise.
     * */
    public boolean isUnderlineEnabled() {
        // The enabled state is taken from the view's visibility, not from a separate flag.
        return mUnderline.getVisibility() == View.VISIBLE;
    }

    /**
     * Set the xmark text appearance.
     * @param textAppearanceStyle the text appearance ID.
     * */
    public void setXmarkTextAppearance(@StyleRes int textAppearanceStyle) {
        mXmarkText.setTextAppearance(textAppearanceStyle);
        // The xmark text is reset to "X" whenever its appearance is set.
        mXmarkText.setText("X");
    }

    /**
     * Show or hide xmark.
     * @param enabled To show or hide the xmark.
     * */
    public void setXmarkEnabled(boolean enabled) {
        // Before the first layout pass the width is 0, so calls from the constructor count only
        // the xmark's end margin as the space it needs.
        float xmarkWidth = mXmarkText.getWidth();
        ConstraintLayout.LayoutParams underlineLP = (ConstraintLayout.LayoutParams) mUnderline.getLayoutParams();
        ConstraintLayout.LayoutParams xmarkLP = (ConstraintLayout.LayoutParams) mXmarkText.getLayoutParams();
        float xmarkMarginEnd = xmarkLP.getMarginEnd();
        float underlineMarginEnd = underlineLP.getMarginEnd();
        float neededSpaceForXMark = xmarkWidth + xmarkMarginEnd;
        // Margins are only moved when the state actually changes; asking for the current state
        // just reapplies the same layout params and visibility.
        if (isXmarkEnabled() && !enabled) { // Show xmark to hide xmark.
            // Hide xmark and center the underline in the freed space.
            xmarkLP.setMarginStart(0);
            // Hiding splits the freed space over both underline margins: with an underline end
            // margin of 48px, an xmark width of 20px and an xmark end margin of 8px, the needed
            // space is 28px and both underline margins become 48 + 14 = 62px.
            int horizontalMarginInPixel = (int)(underlineMarginEnd + neededSpaceForXMark/2);
            underlineLP.setMarginStart(horizontalMarginInPixel);
            underlineLP.setMarginEnd(horizontalMarginInPixel);
        } else if (!isXmarkEnabled() && enabled) { // Hide xmark to show xmark.
            // Showing reverses that split: with the same numbers, the xmark start margin and the
            // underline end margin become 48 - 14 = 34px, and the underline start margin becomes
            // 0.
            int horizontalMarginInPixel = (int)(underlineMarginEnd-neededSpaceForXMark/2);
            xmarkLP.setMarginStart(horizontalMarginInPixel);
            underlineLP.setMarginStart(0);
            underlineLP.setMarginEnd(horizontalMarginInPixel);
        }

        mXmarkText.setLayoutParams(xmarkLP);
        mUnderline.setLayoutParams(underlineLP);
        // The xmark uses GONE so its space is released, while the underline uses INVISIBLE and
        // keeps its space.
        mXmarkText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Check whether xmark is enabled.
     * @return true if the xmark is on (enabled) or false otherwise.
     * */
    public boolean isXmarkEnabled() {
        // Only VISIBLE counts as enabled, so an xmark made INVISIBLE during a capture reads as
        // disabled.
        return mXmarkText.getVisibility() == View.VISIBLE;
    }

}
