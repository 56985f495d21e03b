/*
 * Process-wide singleton, created eagerly, that holds the callback of the current scan or camera
 * check and the barcode accepted during validation. BarcodeScanner and
 * QRCodeReaderActionHandlerImpl exchange both here across separate activity callbacks.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

import com.google.android.gms.vision.barcode.Barcode;

public final class AppConfig {
	private static final AppConfig _instance = new AppConfig();
	private IBarcodeScannerCallback _callback;
	private Barcode _barcode;
	
    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return _instance;
    }

    public IBarcodeScannerCallback getCallback() {
        return _callback;
    }

    public void setCallback(IBarcodeScannerCallback callback) {
    	this._callback = callback;
    }

    public Barcode getBarcode() {
        return _barcode;
    }

    public void setBarcode(Barcode barcode) {
    	this._barcode = barcode;
    }
}
