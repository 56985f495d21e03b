/*
 * Binds a signature form cell: it shows status text in a read-only value and turns the secondary
 * action button into a sign button. A click opens signature capture, either as a fragment page
 * inside the current dialog or as a separate activity started for a result with REQUEST_CODE.
 * Before launching, the click stores the cell and model in static fields. onSignatureReceived is
 * called with the activity result; it writes the captured status text into that cell, passes the
 * image bytes to the model callback, then clears both fields. configureSignatureCell separately
 * applies options and style variants from JSON to a SignatureCaptureFormCell.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SignatureCaptureFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.fiori.formCell.activities.MDKSignatureCaptureFormCellActivity;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.SignatureCaptureFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.SignatureCaptureModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureCaptureAdapter extends SimplePropertyAdapter {

    /**
     * Static, so one default style snapshot is shared by every instance of this class; it hides
     * the field of the same name in SimplePropertyAdapter, and getDefaultStyle below returns this
     * one.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    /**
     * Pending target for onSignatureReceived, set together with currentModel when the sign button
     * is clicked. Being static, only one capture can be pending at a time, and a later click on
     * another cell replaces it.
     */
    private static SimplePropertyFormCell currentSignatureCell;
    private static SignatureCaptureModel currentModel;

    /**
     * Clicks arriving less than this many milliseconds after the last accepted click are ignored.
     */
    private static final int INTERVAL = 500;

    /**
     * Dialog size in dp, converted to pixels only on tablets; at density 2.0 the width becomes
     * (int)(512 * 2 + 0.5) = 1024.
     */
    private static final int DIALOG_WIDTH = 512;

    private static final int DIALOG_HEIGHT = 504;

    /**
     * Differs from the value 100 used by SimplePropertyAdapter for barcode scans.
     */
    public static final short REQUEST_CODE = 110;

    private static final String TAG = "SignatureCaptureAdapter";

    public SignatureCaptureAdapter(@NonNull SignatureCaptureModel model){
        super(model);
    }

    @Override
    public void applyStyles(@NonNull FormCell cell) {
        super.applyStyles(cell);
    }

    @Override
    protected SignatureCaptureFormCellDefaultStyle createDefaultStyle(@NonNull SimplePropertyFormCell cell) {
        return new SignatureCaptureFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    protected void saveDefaultStyle(@NonNull FormCell cell) {
        _defaultStyle = createDefaultStyle((SimplePropertyFormCell)cell);
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        // When the model's widget type is SIGNATURE_CAPTURE_CELL, the base fill returns before
        // setting value, hint or listeners, so this method sets them itself.
        super.fillCell(cell);
        final SignatureCaptureModel model = (SignatureCaptureModel)_model;
        final SimplePropertyFormCell signatureFormCell = (SimplePropertyFormCell)cell;
        // The installed handler ignores value changes, including the status text written into the
        // cell.
        signatureFormCell.setCellValueChangeListener(new FormCell.CellValueChangeListener<CharSequence>() {
            @Override
            protected void cellChangeHandler(@Nullable CharSequence newValue) {
            }
        });

        signatureFormCell.setValueInputType(model.inputType());

        // Show the initial status text until a signature has been captured
        if (model.getValue() == null) {
            signatureFormCell.setValue(model.initialStatusText());
        }
        // The value shows only status text; the signature itself arrives through the button and
        // the model callback.
        signatureFormCell.setEditable(false);
        // The secondary action button is reused as the signature button
        signatureFormCell.setSecondaryActionType(SimplePropertyFormCell.SecondaryActionType.BARCODE);

        AppCompatImageButton signatureButton = signatureFormCell.findViewById(R.id.SimplePropertyFormCellActionButton);
        if (signatureButton != null) {
            signatureButton.setImageResource(com.sap.mdk.client.ui.R.drawable.ic_sign_24dp);
        }
        signatureFormCell.setSecondaryActionOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                // Example: accepted click at 1000 ms, next at 1300 ms gives 300 < 500 and is
                // dropped; a click at 1600 ms gives 600 and is accepted, since dropped clicks do
                // not update lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Must happen before launching, because onSignatureReceived finds its target only
                // through these static fields.
                setCurrentSignatureCell(signatureFormCell);
                setCurrentModel(model);

                final FragmentActivity activechildActivity = model.getForegroundActivity();
                // Throws NullPointerException when the model has no foreground activity.
                FragmentManager fragmentManager = Objects.requireNonNull(activechildActivity).getSupportFragmentManager();
                Fragment contentFragment = _getModalPageDialogFragment(fragmentManager, model);
                // Inside a dialog page the signature page is opened as a fragment
                if (contentFragment != null) {
                    model.setModalPageFragment(contentFragment);
                    model.createSignatureCaptureFragmentPage();
                } else {
                    activechildActivity.getWindow().getDecorView().getMeasuredWidth();
                    activechildActivity.getWindow().getDecorView().getMeasuredHeight();

                    final Intent customIntent = new Intent(view.getContext(), MDKSignatureCaptureFormCellActivity.class);
                    // Only tablets get the Width and Height extras; on phones the activity
                    // receives neither.
                    if (Utility.isTablet(activechildActivity.getApplicationContext())) {
                        int orientation = activechildActivity.getResources().getConfiguration().orientation;
                        float mDensity = activechildActivity.getResources().getDisplayMetrics().density;
                        customIntent.putExtra("Width", (int)(DIALOG_WIDTH * mDensity + 0.5f));
                        customIntent.putExtra("Height", (int)(DIALOG_HEIGHT * mDensity + 0.5f));
                    }
                    // The cell's JSON configuration travels to the capture activity as a string
                    // extra.
                    customIntent.putExtra("CellParameters", _model.getData().toString());
                    // If no activity can be found from the view's context, nothing is launched but
                    // the pending cell and model stay set.
                    Activity activity = Utility.findActivity(view.getContext());
                    if (activity != null) {
                        activity.startActivityForResult(customIntent, REQUEST_CODE);
                    }
                }
            }
        });
        return cell;
    }

    /**
     * Returns without changes when no cell is pending, or when the intent is null or carries no
     * bytes under "data"; in those cases the pending cell and model stay set, so a later result
     * can still reach them.
     */
    public static void onSignatureReceived(int requestCode, int resultCode, @Nullable Intent data, Context context) {
        if (getCurrentSignatureCell() != null) {
            byte[] signatureData = new byte[0];
            if (data != null) {
                signatureData = data.getByteArrayExtra("data");
            }
            if (signatureData == null || signatureData.length <= 0) {
                return;
            }

            // Once we get the signature, show the captured status text
            String statusMessage = currentModel.capturedStatusText();
            // Falls back to the localized signature_captured string when the model supplies no
            // captured text.
            if (statusMessage == null) {
                statusMessage = currentModel.getForegroundActivity().getString(com.sap.mdk.client.ui.R.string.signature_captured);
            }

            getCurrentSignatureCell().setValue(statusMessage);

            JSONObject imagePageObj = new JSONObject();
            // If put fails, the error is logged and the callback still receives whatever was added
            // before the failure.
            try {
                imagePageObj.put("contentType", "images/png");
                imagePageObj.put("content", signatureData);
            } catch (JSONException e) {
                SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            }

            // Pass the image to the model callback
            getCurrentModel().notifyCallback(imagePageObj);

            // Dereference the signature cell so the image will be consumed once
            setCurrentSignatureCell(null);
            setCurrentModel(null);
        }
    }

    @Nullable
    private static Fragment _getModalPageDialogFragment(@Nullable FragmentManager fragmentManager, SignatureCaptureModel model) {
        if (fragmentManager != null) {
            List<Fragment> dftFragments = new ArrayList<>();
            String modalFrameTag = model.getModalFrameTag();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i=0; i<fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof DialogFragment) {
                    dftFragments.add(fragment);
                    if (!modalFrameTag.isEmpty() && modalFrameTag.equals(fragment.getTag())) {
                        return fragment;
                    }
                }
            }
            // return latest dialog fragment
            if (dftFragments.size() > 0) {
                return dftFragments.get(dftFragments.size()-1);
            }
        }

        return null;
    }

    public static void setCurrentSignatureCell(SimplePropertyFormCell currentSignatureCell) {
        SignatureCaptureAdapter.currentSignatureCell = currentSignatureCell;
    }

    public static SimplePropertyFormCell getCurrentSignatureCell() {
        return currentSignatureCell;
    }

    public static void setCurrentModel(SignatureCaptureModel currentModel) {
        SignatureCaptureAdapter.currentModel = currentModel;
    }

    public static SignatureCaptureModel getCurrentModel() {
        return currentModel;
    }

    /**
     * Reads optional keys with defaults: ShowXMark and ShowUnderline are true,
     * WatermarkTextMaxLines is 1, and the timestamp is off.
     */
    public static void configureSignatureCell(@NonNull JSONObject json, SignatureCaptureFormCell formCell) {
        boolean showTimestamp = json.optBoolean("ShowTimestampInImage", false);
        if (showTimestamp) {
            // The TimestampFormatter pattern is used only when ShowTimestampInImage is true.
            String timestampFormat = json.optString("TimestampFormatter");
            formCell.setDateTimeFormatter(new SimpleDateFormat(timestampFormat));
        } else {
            formCell.setDateTimeFormatter(new SimpleDateFormat(""));
        }

        formCell.setXmarkEnabled(json.optBoolean("ShowXMark", true));
        formCell.setUnderlineEnabled(json.optBoolean("ShowUnderline", true));

        String watermarkTitle = json.optString("WatermarkText");
        formCell.setWatermarkTitle(watermarkTitle);

        int maxLines = json.optInt("WatermarkTextMaxLines", 1);
        formCell.setMaxLines(maxLines);

        if (json.has("Styles")) {
            // Styles holds variant names, which are looked up in the global stylesheet from
            // StylingHelper.getStyles(); a missing name or variant leaves the cell's current
            // colors.
            JSONObject styleJSON = json.optJSONObject("Styles");
            String variantName = styleJSON.optString("SignatureCapture", null);
            String underlineVariantName = styleJSON.optString("SignatureCaptureUnderline", null);

            JSONObject styles = StylingHelper.getStyles();
            if (variantName != null && styles != null && styles.has(variantName)) {
                JSONObject variantStyles = styles.optJSONObject(variantName);
                if (variantStyles != null) {
                    if (variantStyles.has("background-color")) {
                        String bgColor = variantStyles.optString("background-color", "#ffffff");
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        formCell.setBackgroundColor(Color.parseColor(bgColor));
                    }
                    if (variantStyles.has("stroke")) {
                        String strokeColor = variantStyles.optString("stroke", "#555A5D");
                        formCell.setPenColor(Color.parseColor(strokeColor));
                    }
                    if (variantStyles.has("stroke-width")) {
                        int strokeWidth = variantStyles.optInt("stroke-width");
                        // optInt yields 0 for a non-numeric value, so such values and non-positive
                        // widths leave the pen width unchanged.
                        if (strokeWidth > 0) {
                            formCell.setPenStrokeMaximumWidth( strokeWidth);
                        }
                    }
                }
            }

            if (underlineVariantName != null && styles != null && styles.has(underlineVariantName)) {
                JSONObject variantStyles = styles.optJSONObject(underlineVariantName);
                if (variantStyles != null) {
                    if (variantStyles.has("stroke")) {
                        String underlineColor = variantStyles.optString("stroke", "#767F88");
                        formCell.setUnderlineColor(Color.parseColor(underlineColor));
                    }
                    if (variantStyles.has("stroke-width")) {
                        int underlineHeight = variantStyles.optInt("stroke-width");
                        // Unlike the pen width, the underline height is applied without a positive
                        // check, so 0 is passed on.
                        formCell.setUnderlineHeight(underlineHeight);
                    }
                }
            }
        }
    }
}
