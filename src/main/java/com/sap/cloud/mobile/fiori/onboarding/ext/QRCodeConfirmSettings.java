/*
 * Holds four optional texts, set through the Builder or read back from a Parcel. writeToParcel and
 * the Parcel constructor handle the same four strings in the same order. CREATOR lets the platform
 * rebuild an instance from a Parcel, and the base class adds only describeContents.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Texts of the QRCodeConfirmScreen; a null text shows the screen's default.
 */
public class QRCodeConfirmSettings extends ScreenSettings {
    private final String qrCodeConfirmHeadline;
    private final String qrCodeConfirmDetail;
    private final String qrCodeConfirmDestinationPath;
    private final String qrCodeConfirmContinueTitle;

    /**
     * Copies the builder's values at build time, so later builder calls do not change this
     * instance.
     */
    private QRCodeConfirmSettings(Builder builder) {
        qrCodeConfirmHeadline = builder.qrCodeConfirmHeadline;
        qrCodeConfirmDetail = builder.qrCodeConfirmDetail;
        qrCodeConfirmDestinationPath = builder.qrCodeConfirmDestinationPath;
        qrCodeConfirmContinueTitle = builder.qrCodeConfirmContinueTitle;
    }

    /**
     * Reads in the order writeToParcel writes: headline, detail, destination path, continue title.
     * Changing one order without the other mixes the texts up.
     */
    protected QRCodeConfirmSettings(Parcel in) {
        qrCodeConfirmHeadline = in.readString();
        qrCodeConfirmDetail = in.readString();
        qrCodeConfirmDestinationPath = in.readString();
        qrCodeConfirmContinueTitle = in.readString();
    }

    public String getQrCodeConfirmHeadline() {
        return qrCodeConfirmHeadline;
    }

    public String getQrCodeConfirmDetail() {
        return qrCodeConfirmDetail;
    }

    public String getQrCodeConfirmDestinationPath() {
        return qrCodeConfirmDestinationPath;
    }

    public String getQrCodeConfirmContinueTitle() {
        return qrCodeConfirmContinueTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string written here reads back as null.
        dest.writeString(qrCodeConfirmHeadline);
        dest.writeString(qrCodeConfirmDetail);
        dest.writeString(qrCodeConfirmDestinationPath);
        dest.writeString(qrCodeConfirmContinueTitle);
    }

    /**
     * Required by Parcelable: the platform calls createFromParcel to restore an instance and
     * newArray to make arrays.
     */
    public static final Parcelable.Creator<QRCodeConfirmSettings> CREATOR = new Parcelable.Creator<QRCodeConfirmSettings>() {
        @Override
        public QRCodeConfirmSettings createFromParcel(Parcel in) {
            return new QRCodeConfirmSettings(in);
        }

        @Override
        public QRCodeConfirmSettings[] newArray(int size) {
            return new QRCodeConfirmSettings[size];
        }
    };

    /**
     * Any text left unset stays null, and the builder can be reused, because each build makes a
     * new instance.
     */
    public static class Builder {
        private String qrCodeConfirmHeadline;
        private String qrCodeConfirmDetail;
        private String qrCodeConfirmDestinationPath;
        private String qrCodeConfirmContinueTitle;

        public Builder setQrCodeConfirmHeadline(String headline) {
            qrCodeConfirmHeadline = headline;
            return this;
        }

        public Builder setQrCodeConfirmDetail(String detail) {
            qrCodeConfirmDetail = detail;
            return this;
        }

        public Builder setQrCodeConfirmDestinationPath(String path) {
            qrCodeConfirmDestinationPath = path;
            return this;
        }

        public Builder setQrCodeConfirmContinueTitle(String title) {
            qrCodeConfirmContinueTitle = title;
            return this;
        }

        public QRCodeConfirmSettings build() {
            return new QRCodeConfirmSettings(this);
        }
    }
}
