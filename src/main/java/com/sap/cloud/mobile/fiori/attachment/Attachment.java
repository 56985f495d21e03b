package com.sap.cloud.mobile.fiori.attachment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Data model for associating Uri and Thumbnail Uri.
 *
 * <pre><code>
 * Uri uri = Uri.parse("");
 * Uri thumbnailUri = Uri.parse("");
 * Attachment attachment = new Attachment(uri, thumbnailUri);
 * </code></pre>
 *
 */
public class Attachment implements Parcelable {
    /**
     * Field order in writeToParcel and the Parcel constructor must stay identical; reads are
     * positional.
     */
    private Uri mThumbnail;
    private Uri mUri;
    /**
     * 0 when no resource was given; the adapter uses it only when the thumbnail Uri is null.
     */
    private int mThumbnailRes;
    private String mMimeType;
    private CharSequence mDisplayName;
    private CharSequence mDetail;
    private boolean mUseIcon;

    /**
     * Attachment constructor.
     *
     * @param uri Uri this attachment associated with
     */
    public Attachment(Uri uri) {
        this.mUri = uri;
    }

    /**
     * Attachment constructor.
     *
     * @param uri      Uri this attachment associated with
     * @param mimeType Mime type
     */
    public Attachment(Uri uri, String mimeType) {
        this.mUri = uri;
        this.mMimeType = mimeType;
    }

    /**
     * Attachment constructor.
     *
     * @param uri          Uri this attachment associated with
     * @param thumbnailUri Uri the thumbnail image associated with
     */
    public Attachment(Uri uri, Uri thumbnailUri) {
        this.mUri = uri;
        this.mThumbnail = thumbnailUri;
    }

    /**
     * Attachment constructor.
     *
     * @param uri          Uri this attachment associated with
     * @param thumbnailUri Uri the thumbnail image associated with
     * @param mimeType     Mime type
     */
    public Attachment(Uri uri, Uri thumbnailUri, String mimeType) {
        this.mUri = uri;
        this.mThumbnail = thumbnailUri;
        this.mMimeType = mimeType;
    }

    /**
     * Attachment constructor.
     *
     * @param uri          uri this attachment associated with
     * @param thumbnailRes thumbnail image associated with
     */
    public Attachment(Uri uri, int thumbnailRes) {
        this.mUri = uri;
        this.mThumbnailRes = thumbnailRes;
    }

    /**
     * Constructor for Parcelable
     *
     * @param in Parcel
     */
    protected Attachment(Parcel in) {
        // Reads must follow the write order: thumbnail, uri, thumbnailRes, mimeType, displayName,
        // detail, useIcon.
        this.mThumbnail = in.readParcelable(Uri.class.getClassLoader());
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mThumbnailRes = in.readInt();
        this.mMimeType = in.readString();
        this.mDisplayName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.mDetail = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.mUseIcon = in.readInt() != 0;
    }

    Uri getThumbnail() {
        return mThumbnail;
    }

    boolean isUseIcon() {
        return mUseIcon;
    }

    /**
     * Set Thumbnail Uri
     *
     * @param thumbnail thumbnail Uri
     */
    public void setThumbnail(Uri thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * Set Thumbnail Res
     *
     * @param thumbnailRes thumbnail Res
     */
    public void setThumbnail(int thumbnailRes) {
        this.mThumbnailRes = thumbnailRes;
    }

    /**
     * Set Icon Res
     *
     * @param iconRes icon res
     */
    public void setIcon(int iconRes) {
        // Flags this as an icon, so the adapter picks the icon grid layout and does not clip it to
        // an outline.
        setThumbnail(iconRes);
        mUseIcon = true;
    }

    /**
     * Gets Uri
     *
     * @return Uri
     */
    public Uri getUri() {
        return mUri;
    }

    int getThumbnailRes() {
        return mThumbnailRes;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must follow the read order in the Parcel constructor.
        dest.writeParcelable(this.mThumbnail, flags);
        dest.writeParcelable(this.mUri, flags);
        dest.writeInt(this.mThumbnailRes);
        dest.writeString(this.mMimeType);
        TextUtils.writeToParcel(this.mDisplayName, dest, 0);
        TextUtils.writeToParcel(this.mDetail, dest, 0);
        dest.writeInt(this.mUseIcon ? 1 : 0);
    }

    /** Parcelable Creator */
    public static final Creator<Attachment> CREATOR =
            new Creator<Attachment>() {
                @Override
                public Attachment createFromParcel(Parcel in) {
                    return new Attachment(in);
                }

                @Override
                public Attachment[] newArray(int size) {
                    return new Attachment[size];
                }
            };

    /**
     * Mime type associated with this attachment
     *
     * @return mime type
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Setter for mime type
     *
     * @param mimeType mime type
     */
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * Gets display name
     *
     * @return display name
     */
    public CharSequence getDisplayName() {
        // Never returns null; the adapter calls length() on the result without a check.
        return mDisplayName == null ? "" : mDisplayName;
    }

    /**
     * Sets display name
     *
     * @param displayName display name
     */
    public void setDisplayName(CharSequence displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * Gets attachment detail, it would be displayed as subtitle for item
     *
     * @return detail
     */
    public CharSequence getDetail() {
        // May return null; callers must check.
        return mDetail;
    }

    /**
     * Sets attachment detail
     *
     * @param detail string to display as subtitle or detail
     */
    public void setDetail(CharSequence detail) {
        this.mDetail = detail;
    }
}
