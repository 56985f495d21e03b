package com.sap.cloud.mobile.fiori.search.qrcodereader;

import android.content.Intent;

/**
 * Configuration object for how to create the QR code scanner and verify results.
 */

public class QRCodeReaderSettings extends QRCodeConfirmSettings {

    /**
     * Preference Key, Reader Barcode Format
     */
    static final String KEY_BARCODE_FORMAT = "ReaderBarcodeFormat";

    /**
     * Preference Key, turn on Autofocus in live QRCode scanner
     */
    static final String KEY_QR_AUTO_FOCUS = "QRCodeAutoFocus";
    private static final boolean DEFAULT_AUTO_FOCUS = true;

    /**
     * Preference Key, turn off confirm screen for QRCode scan
     */
    static final String KEY_SKIP_CONFIRM_SCREEN = "QRCodeSkipConfirmScreen";
    private static final boolean DEFAULT_SKIP_CONFIRM_SCREEN = false;

    /**
     *  Preference Key, invalid QRCode dialog title
     */
    static final String KEY_QR_INVALID_TITLE = "QRInvalidTitle";
    private static final String DEFAULT_QR_INVALID_TITLE = "Invalid registration";

    /**
     *  Preference Key, invalid QR code dialog message.
     */
    static final String KEY_QR_INVALID_MESSAGE = "QRInvalidMessage";
    private static final String DEFAULT_QR_INVALID_MESSAGE = "Registration failed. Please Try a different registration path or method.";

    /**
     *  Key for customized OK button for url confirmation and invalid QR code dialog.
     */
    static final String KEY_QR_INVALID_OK_BUTTON = "QRInvalidOkButton";
    private static final String DEFAULT_QR_INVALID_OK_BUTTON = "Continue";

    /**
     * These initializers are the values the no-argument constructor keeps. The Intent constructor
     * reassigns every one of them.
     */
    private boolean autoFocus = DEFAULT_AUTO_FOCUS;
    private boolean skipConfirmScreen = DEFAULT_SKIP_CONFIRM_SCREEN;
    private String invalidQRTitle = DEFAULT_QR_INVALID_TITLE;
    private String invalidQRMessage = DEFAULT_QR_INVALID_MESSAGE;
    private String invalidQROk = DEFAULT_QR_INVALID_OK_BUTTON;
    private static final int DEFAULT_BARCODE_FORMAT = 256;
    private int barcodeFormat = DEFAULT_BARCODE_FORMAT;

    /**
     *
     * QRCode activity default constructor
     */
    public QRCodeReaderSettings() {
        super();
    }

    /***
     * QRCode activity constructor with intent bundle
     *
     * @param intent    Activity setup options.
     */
    public QRCodeReaderSettings(Intent intent) {
        // The parent reads its own extras from the same Intent, so the keys in this class must not
        // collide with the keys it uses.
        super(intent);
        autoFocus = intent.getBooleanExtra(KEY_QR_AUTO_FOCUS, DEFAULT_AUTO_FOCUS);
        skipConfirmScreen = intent.getBooleanExtra(KEY_SKIP_CONFIRM_SCREEN, DEFAULT_SKIP_CONFIRM_SCREEN);

        // getStringExtra returns null for an absent key, which falls back to the default. An
        // explicitly stored empty string is kept as it is.
        invalidQRTitle = intent.getStringExtra(KEY_QR_INVALID_TITLE);
        if (invalidQRTitle == null) {
            invalidQRTitle = DEFAULT_QR_INVALID_TITLE;
        }
        invalidQRMessage = intent.getStringExtra(KEY_QR_INVALID_MESSAGE);
        if (invalidQRMessage == null) {
            invalidQRMessage = DEFAULT_QR_INVALID_MESSAGE;
        }
        invalidQROk = intent.getStringExtra(KEY_QR_INVALID_OK_BUTTON);
        if (invalidQROk == null) {
            invalidQROk = DEFAULT_QR_INVALID_OK_BUTTON;
        }

        // A missing key yields DEFAULT_BARCODE_FORMAT, the same value that saveToIntent leaves
        // out.
        barcodeFormat = intent.getIntExtra(KEY_BARCODE_FORMAT, DEFAULT_BARCODE_FORMAT);
    }

    /**
     * Get the autofocus value, default to true
     *
     * @return auto focus boolean value
     */
    public boolean isAutoFocus() {
        return autoFocus;
    }

    /**
     * Set the autofocus custom value
     *
     * @param autoFocus If QR scanner should automatically focus the camera
     */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /**
     * Get the skip confirm screen value value, default to false
     *
     * @return if skip confirm screen after QR scan
     */
    public boolean isSkipConfirmScreen() {
        return skipConfirmScreen;
    }

    /**
     * Set skip the confirm screen custom value
     *
     * @param skipConfirmScreen If the confirm url screen should be skipped.
     */
    public void setSkipConfirmScreen(boolean skipConfirmScreen) {
        this.skipConfirmScreen = skipConfirmScreen;
    }

    /**
     * Get the invalid QR code dialog title.
     *
     * @return Title of the dialog when an invalid QR code is presented.
     */
    public String getInvalidQRTitle() {
        return invalidQRTitle;
    }

    /**
     * Set the invalid QR title custom value.
     *
     * @param invalidQRTitle The invalid QR code dialog title.
     */
    public void setInvalidQRTitle(String invalidQRTitle) {
        // Accepts null, but saveToIntent needs a non-null title because it calls equals on it.
        this.invalidQRTitle = invalidQRTitle;
    }

    /**
     * Get the invalid QR code message.
     *
     * @return Message of the dialog when an invalid QR code is presented.
     */
    public String getInvalidQRMessage() {
        return invalidQRMessage;
    }

    /**
     * Set the invalid QR message custom value
     *
     * @param invalidQRMessage The invalid QR code dialog message.
     */
    public void setInvalidQRMessage(String invalidQRMessage) {
        this.invalidQRMessage = invalidQRMessage;
    }

    /**
     * Get the string used for the button text to proceed in the 'invalid QR dialog' and URL confirm screen.
     *
     * @return Button text to proceed in the 'invalid QR dialog' and URL confirm screen.'
     */
    public String getOkButtonString() {
        return invalidQROk;
    }

    /**
     * Set the ok button text custom value
     *
     * @param invalidQROk The string used for the button text to proceed in the 'invalid QR dialog' and URL confirm screen.
     */
    public void setOkButtonString(String invalidQROk) {
        this.invalidQROk = invalidQROk;
    }

    /**
     * Set the value of barcode format
     *
     * @param format The format of barcode
     */
    public void setBarcodeFormat(int format) {
        this.barcodeFormat = format;
    }

    /**
     * Get the value of barcode format
     *
     * @return The format of barcode
     */
    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    /**
     * Keep QRCode customized settings in the intent object
     *
     * @param intent the intent used to start QRCode activity
     */
    @Override
    public void saveToIntent(Intent intent) {
        // The parent writes its extras first into the same Intent.
        super.saveToIntent(intent);

        // Only values that differ from the defaults are written. The Intent constructor fills in
        // the same defaults for absent keys, so a settings object written here and read back comes
        // out equal. Changing a default therefore also changes how an Intent without that key is
        // read.
        if (autoFocus != DEFAULT_AUTO_FOCUS) {
            intent.putExtra(KEY_QR_AUTO_FOCUS, autoFocus);
        }
        if (skipConfirmScreen != DEFAULT_SKIP_CONFIRM_SCREEN) {
            intent.putExtra(KEY_SKIP_CONFIRM_SCREEN, skipConfirmScreen);
        }
        // equals is called on the field itself, so the title, message and button text must not be
        // null when saveToIntent runs.
        if (!invalidQRTitle.equals(DEFAULT_QR_INVALID_TITLE)) {
            intent.putExtra(KEY_QR_INVALID_TITLE, invalidQRTitle);
        }
        if (!invalidQRMessage.equals(DEFAULT_QR_INVALID_MESSAGE)) {
            intent.putExtra(KEY_QR_INVALID_MESSAGE, invalidQRMessage);
        }
        if (!invalidQROk.equals(DEFAULT_QR_INVALID_OK_BUTTON)) {
            intent.putExtra(KEY_QR_INVALID_OK_BUTTON, invalidQROk);
        }

        if (barcodeFormat != DEFAULT_BARCODE_FORMAT) {
            intent.putExtra(KEY_BARCODE_FORMAT, barcodeFormat);
        }
    }
}
