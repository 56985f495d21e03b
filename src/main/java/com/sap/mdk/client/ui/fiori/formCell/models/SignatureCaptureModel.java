package com.sap.mdk.client.ui.fiori.formCell.models;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKSignatureCaptureFormCellAdapter;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The form cell model of the signature capture.
 */
public class SignatureCaptureModel extends SimplePropertyModel {
    /**
     * The modal page methods below dereference this callback directly, so it must be set before
     * any of them is called.
     */
    protected ISignatureCaptureFormCellCallback _signatureCallback;
    /**
     * Held only as set through setModalPageFragment; this model never creates or removes the
     * fragment.
     */
    Fragment _modalPageFragment;
    private MDKSignatureCaptureFormCellAdapter _adapter;


    public SignatureCaptureModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    /**
     * Returns the widget type of this model.
     *
     * @return The widget type
     */
    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.SIGNATURE_CAPTURE_CELL;
    }

    /**
     * Returns the foreground activity of the modal page.
     *
     * @return The foreground activity
     */
    public FragmentActivity getForegroundActivity() {
        // Goes through the callback because the model itself holds no activity reference.
        return _signatureCallback.getForegroundActivity();
    }

    public void setSignatureCallback(ISignatureCaptureFormCellCallback callback) {
        _signatureCallback = callback;
    }

    /**
     * Creates a fragment page for the modal page.
     *
     * The fragment contains a signature capture page for mobile.
     */
    public void createSignatureCaptureFragmentPage() {
        _signatureCallback.createSignatureCaptureFragmentPage();
    }

    /**
     * Closes the fragment page for the modal page.
     */
    public void closeSignatureCaptureFragmentPage() {
        _signatureCallback.closeSignatureCaptureFragmentPage();
    }


    /**
     * Returns modal frame tag for the modal frame.
     *
     * @return The modal frame tag
     */
    public String getModalFrameTag() {
        return _signatureCallback.getModalFrameTag();
    }

    /**
     * Stores the modal page fragment for the model.
     *
     * @param modalPageFragment The modal page fragment
     */
    public void setModalPageFragment(Fragment modalPageFragment) {
        _modalPageFragment = modalPageFragment;
    }

    /**
     * Returns the modal page fragment for the model.
     *
     * @return The modal page fragment
     */
    public Fragment getModalPageFragment() {
        return _modalPageFragment;
    }

    /**
     * Sets the corresponding Signature Capture Adapter of the model.
     * @param adapter The Signature Capture Adapter
     */
    public void setAdapter(MDKSignatureCaptureFormCellAdapter adapter) {
        _adapter = adapter;
    }

    /**
     * Returns show underline state
     *
     * @return The show underline state
     */
    public boolean showUnderline() {return _data.optBoolean("ShowUnderline", true);}

    /**
     * Returns show timestamp in image state
     *
     * @return The show timestamp in image state
     */
    public boolean showTimestampInImage() {return _data.optBoolean("ShowTimestampInImage", false);}

    /**
     * Returns show x mark state
     *
     * @return The show x mark state
     */
    public boolean showXMark() {return _data.optBoolean("ShowXMark", true);}

    /**
     * Returns time stamp formatter pattern
     *
     * @return the time stamp formatter pattern
     */
    public String timestampFormatter() {return _data.optString("TimestampFormatter", "");}

    /**
     * Returns watermark text
     * @return the watermark text
     */
    public String watermarkText() {return _data.optString("WatermarkText", "");}

    /**
     * Returns watermark text max lines
     *
     * @return The watermark max lines
     */
    public int watermarkTextMaxLines() {return _data.optInt("WatermarkTextMaxLines", 1);}

    /**
     * Returns styles json object
     * @return the styles json object
     */
    public JSONObject styles() {return _data.optJSONObject("Styles"); }

    /**
     * Returns whether model has styles
     * @return a boolean denoting if signature capture cell has styles
     */
    public boolean hasStyles() {return _data.has("Styles"); }

    /**
     * Returns intial status text
     * @return the initial status text yet to sign
     */
    public String initialStatusText() {return _data.optString("InitialStatusText", ""); }

    /**
     * Null, not "", when "CapturedStatusText" is absent, unlike initialStatusText. Callers must
     * handle null.
     */
    @Nullable
    public String capturedStatusText() { return _data.optString("CapturedStatusText", null); }

    /**
     * Null when "Value" is missing or is not a JSON object.
     */
    @Nullable
    public JSONObject getValue() { return _data.optJSONObject("Value"); }
}
