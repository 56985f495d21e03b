/*
 * Hosts a signature capture form cell on its own screen and returns the drawn signature as PNG
 * bytes. onCreate sizes the window from the Width and Height extras, wires the cell, applies the
 * CellParameters JSON through SignatureCaptureAdapter and styles the action bar; the options menu
 * then offers Done and Cancel. Done sends the bytes back under the "data" extra with RESULT_OK and
 * finishes. Cancel clears the pad and finishes with no result set, so the caller sees the default
 * cancel code.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SignatureCaptureFormCell;
import com.sap.cloud.mobile.fiori.formcell.SignatureInfo;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.adapters.SignatureCaptureAdapter;
import com.sap.mdk.client.ui.styling.Style;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKSignatureCaptureFormCellActivity extends AppCompatActivity {

    private static final String TAG = "MDKSignatureCaptureFormCellActivity";
    private static final int REQUEST_PERMISSION_CODE = 1;

    SignatureCaptureFormCell formCell;
    /**
     * Latest value reported by the cell's change listener; the Done handler overwrites it with a
     * fresh read of the cell before using it.
     */
    SignatureInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView adds content, otherwise
        // the window rejects the request.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_signature_capture_form_cell);

        Intent intent = getIntent();
        int width = intent.getIntExtra("Width", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = intent.getIntExtra("Height", ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is resized only when a Height extra is given; a Width alone is ignored, and a
        // missing Width with a given Height falls back to WRAP_CONTENT.
        if(height != ViewGroup.LayoutParams.WRAP_CONTENT)
            getWindow().setLayout(width, height);

        formCell = findViewById(R.id.signature_capture_form_cell);
        formCell.setCellValueChangeListener(new FormCell.CellValueChangeListener<SignatureInfo>() {
            @Override
            protected void cellChangeHandler(SignatureInfo signatureInfo) {
                info = signatureInfo;
            }
        });

        Integer horizontalMargin = 133;
        formCell.setHorizontalMargin(horizontalMargin);

        AppCompatButton textButton = findViewById(R.id.text_button);
        textButton.setText(getString(R.string.clear));

        configureSignatureCell(intent);

        ApplyActionBarAndStatusBarStyle(false);
    }

    /**
     * Reads the cell's settings from the CellParameters extra: Caption becomes the activity title
     * (empty when absent), and the whole object is handed to SignatureCaptureAdapter. Bad JSON is
     * only logged, which leaves the cell with its layout defaults.
     */
    public void configureSignatureCell(Intent intent) {
        try {
            JSONObject parameters = new JSONObject(intent.getStringExtra("CellParameters"));
            setTitle(parameters.optString("Caption", ""));
            SignatureCaptureAdapter.configureSignatureCell(parameters, formCell);
        }
        catch (JSONException e) {
            SharedLoggerManager.mdcError("Error in %s : %s", "MDKSignatureCaptureFormCellActivity", e.getMessage());
        }
    }

    /**
     * Inflates the submit/cancel menu and replaces both item titles with the localized Done and
     * Cancel strings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.actionbar_submit_cancel, menu);
        MenuItem submitItem = menu.findItem(R.id.submit_menu_item);
        submitItem.setTitle(getString(R.string.done));
        MenuItem cancelItem = menu.findItem(R.id.cancel_menu_item);
        cancelItem.setTitle(getString(R.string.cancel));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Done reads the cell's current value instead of the listener copy, and does nothing
        // unless a signature is present and valid, so an empty pad keeps the screen open.
        if (item.getItemId() == R.id.submit_menu_item) {
            if (this.formCell == null) {
                return false;
            }
            info = (SignatureInfo) this.formCell.getValue();
            if(info != null && info.isValid()) {
                Bitmap bitmap = info.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is encoded as lossless PNG, for which the quality argument has no
                // effect, and it is recycled once its bytes are copied, so it must not be used
                // afterwards.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                if(bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
                Intent intent = new Intent();
                intent.putExtra("data", byteArray);
                setResult(Activity.RESULT_OK, intent);
                formCell.clearSignature();
                // The cell and value are dropped after finishing is requested; a second Done
                // before the activity closes hits the null check above and returns false.
                formCell = null;
                info = null;
                this.finish();
            }
        }
        else if (item.getItemId() == R.id.cancel_menu_item) {
            // Cancel clears the pad and finishes without calling setResult.
            formCell.clearSignature();
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can act as a click handler; it wipes the pad without closing the screen.
     */
    public void clickClearSignature(View view) {
        formCell.clearSignature();
    }

    /**
     * Colors the status bar and action bar from the app's ActionBar style when that style defines
     * a background color, and from the built-in page colors otherwise; isHighlighted swaps in the
     * hint and white colors instead. Font settings reach the toolbar title only when an ActionBar
     * style exists.
     */
    private void ApplyActionBarAndStatusBarStyle(Boolean isHighlighted) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null)
            return;

        Window window = getWindow();
        Toolbar actionToolBar = (Toolbar) window.getDecorView().findViewById(R.id.action_bar);

        Style actionStyle = null;
        JSONObject styles = StylingHelper.getStyles();
        if(styles != null) {
            JSONObject actionBarObject = styles.optJSONObject("ActionBar");
            if(actionBarObject != null) {
                actionStyle = new Style("ActionBar", actionBarObject);
            }
        }

        if(actionStyle != null && actionStyle.getBackgroundColor() != null) {
            window.setStatusBarColor(isHighlighted ? getColor(R.color.hint_color) : actionStyle.getBackgroundColor());
            actionBar.setBackgroundDrawable(new ColorDrawable(isHighlighted ? getColor(R.color.white) : actionStyle.getBackgroundColor()));
        }
        else {
            window.setStatusBarColor(getColor(isHighlighted ? R.color.hint_color : R.color.sap_ui_page_footer_background));
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(isHighlighted ? R.color.white : R.color.sap_ui_base_color)));
        }

        if(actionStyle == null)
            return;

        // Only the first toolbar child is styled, and only when it is the title TextView; the font
        // size is applied in dp.
        if(actionToolBar.getChildAt(0) instanceof TextView) {
            //Title and subtitle must be TextView children of the Toolbar
            //By default, Toolbar has title child, but not the subtitle
            TextView tvTitle = (TextView) actionToolBar.getChildAt(0);
            tvTitle.setText(tvTitle.getText());

            if(actionStyle.getFontColor() != null)
                tvTitle.setTextColor(actionStyle.getFontColor());

            if(actionStyle.getFontSize() != null) {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionStyle.getFontSize());
            }

            if(actionStyle.getFontStyle() != null) {
                int style = actionStyle.getFontStyle();
                tvTitle.setTypeface(tvTitle.getTypeface(), style);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
