package com.sap.cloud.mobile.onboarding.qrcodereader.google;

/**
 * Thrown by a {@link QRCodeReaderActionHandler} that rejects a scanned barcode.
 */
public class BarcodeValidationException extends Exception {

    public BarcodeValidationException(String message) {
        super(message);
    }
}
