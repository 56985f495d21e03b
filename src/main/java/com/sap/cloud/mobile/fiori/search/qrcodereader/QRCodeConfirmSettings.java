package com.sap.cloud.mobile.fiori.search.qrcodereader;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Intent settings of the QR code confirm step (after a successful scan); they carry the action
 * handler named for it.
 */
public class QRCodeConfirmSettings extends Settings {

    public QRCodeConfirmSettings() {
        super();
    }

    public QRCodeConfirmSettings(Intent intent) {
        super(intent);
    }
}
