package com.sap.cloud.mobile.onboarding.qrcodereader;

import android.content.Intent;

/**
 * Settings of the QR code reader and its confirm step; the same extras as the search field's
 * {@link com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings}, which both send to
 * the same reader.
 */
public class QRCodeReaderSettings extends com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings {

    public QRCodeReaderSettings() {
        super();
    }

    public QRCodeReaderSettings(Intent intent) {
        super(intent);
    }
}
