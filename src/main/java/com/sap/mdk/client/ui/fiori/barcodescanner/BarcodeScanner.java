/*
 * Starts the code reader activity and checks for a camera and camera permission. Results go
 * through a callback kept in the AppConfig singleton rather than in this object. create and check
 * store that callback first. The host activity must then pass its activity and permission results
 * to the two static handlers, which look the callback up again. Validation in
 * QRCodeReaderActionHandlerImpl supplies the scanned barcode.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;

import org.json.JSONObject;

public class BarcodeScanner {
    /**
     * Both the reader launch and the permission request use this code. The static handlers test
     * for it, and MDKCollectionsSearchView.REQUEST_CODE has the same value.
     */
    public static final short REQUEST_CODE = 100;
    private Intent _intent;
    private Context _context;

    public BarcodeScanner(Context context) {
        _context = context;
    }

    /**
     * The callback is stored before launching so the static result handler can find it, and a
     * later create or check replaces it. If no Activity can be reached from the context, nothing
     * starts and the callback is not called.
     */
    public void create(JSONObject params, IBarcodeScannerCallback callback) {
        AppConfig.getInstance().setCallback(callback);

        Intent intent = new Intent(_context, QRCodeReaderActivity.class);
        QRCodeReaderSettings settings = new QRCodeReaderSettings();

        // These settings are autofocus, no confirm screen and every barcode format, and they reach
        // the reader as extras of the Intent.
        settings.setAutoFocus(true);
        settings.setSkipConfirmScreen(true);
        settings.setBarcodeFormat(Barcode.ALL_FORMATS);
        settings.saveToIntent(intent);
        // Kept so that getActivityIntent returns the last Intent built here.
        _intent = intent;

        Activity activity = Utility.findActivity(_context);
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Reports true at once when a camera exists and permission is already held. It reports false
     * when the device has no camera, or when permission is missing and no Activity can be found.
     * Otherwise the answer arrives later through onRequestPermissionsResult.
     */
    public void check(JSONObject params, IBarcodeScannerCallback callback) {
        AppConfig.getInstance().setCallback(callback);
        boolean hasCameraSystemFeature = _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasCameraSystemFeature) {
            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = Utility.findActivity(_context);
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                } else {
                    AppConfig.getInstance().getCallback().finishedCheckingWithResults(false);
                }
            } else {
                AppConfig.getInstance().getCallback().finishedCheckingWithResults(true);
            }
        } else {
            AppConfig.getInstance().getCallback().finishedCheckingWithResults(false);
        }
    }

    /**
     * The value comes from the barcode stored during validation, not from the returned Intent.
     * Only OK results with this request code reach the callback, once: the barcode and the callback
     * are taken, so a later scan of another control does not reach it.
     */
    public static void onReceiveScanningResult(int requestCode, int resultCode, Intent data, Context context) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Barcode barcode = AppConfig.getInstance().getBarcode();
            IBarcodeScannerCallback callback = AppConfig.getInstance().getCallback();
            AppConfig.getInstance().setBarcode(null);
            if (barcode != null && callback != null) {
                AppConfig.getInstance().setCallback(null);
                callback.finishedScanningWithResults(barcode.displayValue);
            }
        }
    }

    /**
     * Success needs this request code and exactly one granted entry, which matches the single
     * CAMERA permission that check asks for. An empty grantResults array or any other request code
     * still reports false to a stored callback, and the callback stays stored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
        boolean success = false;
        if (requestCode == REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            success = true;
        }
        if (AppConfig.getInstance().getCallback() != null) {
            AppConfig.getInstance().getCallback().finishedCheckingWithResults(success);
        }
    }

    public Intent getActivityIntent() {
        return this._intent;
    }
}
