/*
 * Extends ScreenSettings with options for a QR code reader screen: autofocus, skipping the confirm
 * screen, three invalid-QR texts, a barcode format value and a detector wait time in seconds.
 * Callers read them only through getters. An instance comes either from Builder.build(), which
 * copies every builder field, or from CREATOR, which rebuilds one from a Parcel. writeToParcel and
 * the Parcel constructor must keep the same order of values: two booleans as ints, three strings,
 * then two ints.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeReaderSettings extends ScreenSettings {
    private boolean autoFocus;
    private boolean skipConfirmScreen;
    private String invalidQRTitle;
    private String invalidQRMessage;
    private String invalidQROk;
    private int barcodeFormat;
    private int waitForBarcodeDetectorInSec;

    /**
     * Android unmarshals a Parcelable through a public static field named CREATOR, so this field
     * name must stay as it is; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<QRCodeReaderSettings> CREATOR = new Parcelable.Creator<QRCodeReaderSettings>() {
        @Override
        public QRCodeReaderSettings createFromParcel(Parcel source) {
            return new QRCodeReaderSettings(source);
        }

        @Override
        public QRCodeReaderSettings[] newArray(int size) {
            return new QRCodeReaderSettings[size];
        }
    };

    /**
     * Copies the builder's values when build() runs, so later setter calls on the same builder do
     * not change an already built instance.
     */
    private QRCodeReaderSettings(Builder builder) {
        super();
        this.autoFocus = builder.autoFocus;
        this.skipConfirmScreen = builder.skipConfirmScreen;
        this.invalidQRTitle = builder.invalidQRTitle;
        this.invalidQRMessage = builder.invalidQRMessage;
        this.invalidQROk = builder.invalidQROk;
        this.barcodeFormat = builder.barcodeFormat;
        this.waitForBarcodeDetectorInSec = builder.waitForBarcodeDetectorInSec;
    }

    private QRCodeReaderSettings() {
        super();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering either side would
     * shift every following value into the wrong field. Any int other than 1 becomes false, and a
     * string written as null reads back as null.
     */
    private QRCodeReaderSettings(Parcel in) {
        this.autoFocus = in.readInt() == 1;
        this.skipConfirmScreen = in.readInt() == 1;
        this.invalidQRTitle = in.readString();
        this.invalidQRMessage = in.readString();
        this.invalidQROk = in.readString();
        this.barcodeFormat = in.readInt();
        this.waitForBarcodeDetectorInSec = in.readInt();
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public boolean isSkipConfirmScreen() {
        return skipConfirmScreen;
    }

    public String getInvalidQRTitle() {
        return invalidQRTitle;
    }

    public String getInvalidQRMessage() {
        return invalidQRMessage;
    }

    public String getInvalidQROk() {
        return invalidQROk;
    }

    public int getBarcodeFormat() {
        return barcodeFormat;
    }

    public int getWaitForBarcodeDetectorInSec() {
        return waitForBarcodeDetectorInSec;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as 1 or 0 so that the Parcel constructor's == 1 test recovers them.
        dest.writeInt(this.autoFocus ? 1:0);
        dest.writeInt(this.skipConfirmScreen ? 1:0);
        dest.writeString(this.invalidQRTitle);
        dest.writeString(this.invalidQRMessage);
        dest.writeString(this.invalidQROk);
        dest.writeInt(this.barcodeFormat);
        dest.writeInt(this.waitForBarcodeDetectorInSec);
    }

    public static class Builder {
        public static final String QRCODEREADERSETTING = "qrcodereadersetting";
        /**
         * Unless a setter overrides them, a built instance has autofocus on, the confirm screen
         * not skipped, barcode format 256, a 20 second wait and null for all three invalid-QR
         * strings.
         */
        private static final boolean DEFAULT_AUTO_FOCUS = true;
        private static final boolean DEFAULT_SKIP_CONFIRM_SCREEN = false;
        private static final int DEFAULT_BARCODE_FORMAT = 256;
        private static final int DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC = 20;

        private boolean autoFocus = DEFAULT_AUTO_FOCUS;
        private boolean skipConfirmScreen = DEFAULT_SKIP_CONFIRM_SCREEN;
        private String invalidQRTitle;
        private String invalidQRMessage;
        private String invalidQROk;
        private int barcodeFormat = DEFAULT_BARCODE_FORMAT;
        private int waitForBarcodeDetectorInSec = DEFAULT_WAIT_FOR_BARCODE_DETECTOR_IN_SEC;

        /**
         * Each call returns a new instance holding the builder's current values, so one builder
         * can produce several settings objects.
         */
        public QRCodeReaderSettings build() {
            return new QRCodeReaderSettings(this);
        }

        public Builder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public Builder setSkipConfirmScreen(boolean skipConfirmScreen) {
            this.skipConfirmScreen = skipConfirmScreen;
            return this;
        }

        public Builder setInvalidQRTitle(String invalidQRTitle) {
            this.invalidQRTitle = invalidQRTitle;
            return this;
        }

        public Builder setInvalidQRMessage(String invalidQRMessage) {
            this.invalidQRMessage = invalidQRMessage;
            return this;
        }

        public Builder setInvalidQROk(String invalidQROk) {
            this.invalidQROk = invalidQROk;
            return this;
        }

        public Builder setBarcodeFormat(int barcodeFormat) {
            this.barcodeFormat = barcodeFormat;
            return this;
        }

        public Builder setWaitForBarcodeDetectorInSec(int waitForBarcodeDetectorInSec) {
            this.waitForBarcodeDetectorInSec = waitForBarcodeDetectorInSec;
            return this;
        }
    }
}
