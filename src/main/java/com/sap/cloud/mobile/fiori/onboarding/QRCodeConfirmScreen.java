/*
 * QR code confirmation screen. The constructor inflates the layout and binds a logo, a headline, a
 * detail text, a destination path label, a continue button and a progress bar. initialize passes
 * each settings value through a setter, and the headline, detail and button setters fall back to
 * built-in string resources on null. The host reads the views through getters and attaches the
 * continue action with setOkButtonOnClickLinstener.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Screen confirming a scanned QR code with a headline, a detail text and the destination path.
 *
 * {@link QRCodeConfirmSettings} allows you to customize the texts of this screen.
 */

public class QRCodeConfirmScreen extends FrameLayout implements BaseScreen<QRCodeConfirmSettings> {

    private ImageView logo;
    private TextView headline;
    private TextView detail;
    private TextView destinationPath;
    private AppCompatButton okButton;
    private ProgressBar progressBar;

    public QRCodeConfirmScreen(Context context) {
        this(context, null);
    }

    public QRCodeConfirmScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeConfirmScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QRCodeConfirmScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.activity_qrcode_confirm, this);
        logo = findViewById(R.id.sap_logo);
        headline = findViewById(R.id.qr_confirm_headline_label);
        detail = findViewById(R.id.qr_confirm_detail_label);
        destinationPath = findViewById(R.id.qr_confirm_path);
        okButton = findViewById(R.id.qr_confirm_continue);
        progressBar = findViewById(R.id.progress_bar);
    }

    public ImageView getLogo() {
        return logo;
    }

    public TextView getHeadline() {
        return headline;
    }

    public TextView getDetail() {
        return detail;
    }

    public TextView getDestinationPath() {
        return destinationPath;
    }

    public AppCompatButton getOkButton() {
        return okButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void initialize(@NonNull QRCodeConfirmSettings qrCodeConfirmSettings) {
        // Routing each value through its setter lets null settings values pick up the default
        // strings. The destination path has no default and is shown as given.
        setDetail(qrCodeConfirmSettings.getQrCodeConfirmDetail());
        setHeadline(qrCodeConfirmSettings.getQrCodeConfirmHeadline());
        setDestinationPath(qrCodeConfirmSettings.getQrCodeConfirmDestinationPath());
        setDestinationPath(qrCodeConfirmSettings.getQrCodeConfirmDestinationPath());
        setOkButtonText(qrCodeConfirmSettings.getQrCodeConfirmContinueTitle());
    }

    /**
     * Null selects qr_confirm_continue_title. Any other string, empty included, replaces it, so
     * passing "" leaves the button without text.
     */
    private void setOkButtonText(String qrCodeConfirmContinueTitle) {
        if (qrCodeConfirmContinueTitle == null) {
            getOkButton().setText(R.string.qr_confirm_continue_title);
        } else {
            getOkButton().setText(qrCodeConfirmContinueTitle);
        }
    }


    /**
     * Public, so the path can be replaced after initialize. Unlike the other setters, it applies
     * no default.
     */
    public void setDestinationPath(String path) {
        this.destinationPath.setText(path);
    }

    public void setOkButtonOnClickLinstener(View.OnClickListener arg) {
        this.okButton.setOnClickListener(arg);
    }

    /**
     * Null shows qr_scan_succeeded_label; any non-null string, empty included, is shown as given.
     */
    public void setHeadline (String headlineText) {
        if (headlineText == null) {
            this.headline.setText(R.string.qr_scan_succeeded_label);
        } else {
            this.headline.setText(headlineText);
        }
    }

    /**
     * Null shows qr_confirm_detailed_msg_label in the detail label; any other string is shown as
     * given.
     */
    public void setDetail (String headlineText) {
        if (headlineText == null) {
            this.detail.setText((R.string.qr_confirm_detailed_msg_label));
        } else {
            this.detail.setText(headlineText);
        }
    }
}
