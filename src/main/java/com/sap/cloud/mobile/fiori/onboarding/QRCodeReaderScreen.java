/*
 * QR code reader screen. The constructor inflates the reader layout from the reader module's
 * resources and binds a camera preview surface, a photo library button, a close button and a
 * progress bar. The host gets these views through getters, such as the SurfaceView for a preview,
 * and handles the two buttons through the listener setters.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.R;

public class QRCodeReaderScreen extends FrameLayout implements BaseScreen<QRCodeReaderSettings> {

    private SurfaceView surfaceView;
    private ImageView photoLibrary;
    private ImageView closeReader;
    private ProgressBar progressBar;

    public QRCodeReaderScreen(Context context) {
        this(context, null);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // R here is the qrcodereader module's resource class, so the layout and ids come from that
        // module, not from the onboarding one.
        inflate(context, R.layout.activity_qrcode_reader, this);

        surfaceView = findViewById(R.id.preview);
        photoLibrary = findViewById(R.id.photolibrary);
        closeReader = findViewById(R.id.close_reader);
        progressBar = findViewById(R.id.progress_bar);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public ImageView getPhotoLibrary() {
        return photoLibrary;
    }

    public ImageView getCloseReader() {
        return closeReader;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setPhotoLibraryButtonOnClickListener(View.OnClickListener listener) {
        photoLibrary.setOnClickListener(listener);
    }

    public void setCloseReaderButtonOnClickListener (View.OnClickListener listener) {
        closeReader.setOnClickListener(listener);
    }

    /**
     * Accepts the settings but applies none of them, so the screen shows the layout's defaults
     * whatever the settings hold.
     */
    @Override
    public void initialize(@NonNull QRCodeReaderSettings qrCodeReaderSettings) {

    }
}
