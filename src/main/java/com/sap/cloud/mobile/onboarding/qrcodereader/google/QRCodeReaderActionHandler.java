package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Checks each barcode the {@link QRCodeReaderActivity} reads (called off the main thread).
 */
public interface QRCodeReaderActionHandler extends ActionHandler {

    void validateBarcode(Fragment fragment, Barcode barcode) throws BarcodeValidationException, InterruptedException;
}
