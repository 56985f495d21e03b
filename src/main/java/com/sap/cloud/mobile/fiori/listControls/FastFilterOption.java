/*
 * Holds one fast filter option as an immutable value that can be compared, hashed and passed
 * through a Parcel; writeToParcel writes it, and CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.sap.cloud.mobile.fiori.listControls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One option of a {@link FastFilterView}: its chip label (which identifies it), whether the checked
 * chip shows an icon and whether the chip goes away when unchecked.
 */
public class FastFilterOption implements Parcelable {
    private final String mFastFilterLabel;
    private final boolean mShowChipIcon;
    private final boolean mRemoveOnUncheck;

    public FastFilterOption(String fastFilterLabel, boolean showChipIcon, boolean removeOnUncheck) {
        mFastFilterLabel = fastFilterLabel;
        mShowChipIcon = showChipIcon;
        mRemoveOnUncheck = removeOnUncheck;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the label, then the two flags; any
     * nonzero int reads as true, so a flag written as 1 comes back true.
     */
    protected FastFilterOption(Parcel in) {
        this(in.readString(), in.readInt() != 0, in.readInt() != 0);
    }

    public String getFastFilterLabel() {
        return mFastFilterLabel;
    }

    public boolean isShowChipIcon() {
        return mShowChipIcon;
    }

    public boolean removeOnUncheck() {
        return mRemoveOnUncheck;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can equal an instance of this class when
        // all three fields match; a null label matches only a null label.
        if (!(o instanceof FastFilterOption)) {
            return false;
        }
        FastFilterOption that = (FastFilterOption) o;
        return mShowChipIcon == that.mShowChipIcon && mRemoveOnUncheck == that.mRemoveOnUncheck
                && Objects.equals(mFastFilterLabel, that.mFastFilterLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFastFilterLabel, mShowChipIcon, mRemoveOnUncheck);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFastFilterLabel);
        // Booleans go in as 1 or 0; changing this order or encoding breaks the Parcel constructor.
        dest.writeInt(mShowChipIcon ? 1 : 0);
        dest.writeInt(mRemoveOnUncheck ? 1 : 0);
    }

    public static final Creator<FastFilterOption> CREATOR = new Creator<FastFilterOption>() {
        @Override
        public FastFilterOption createFromParcel(Parcel in) {
            return new FastFilterOption(in);
        }

        @Override
        public FastFilterOption[] newArray(int size) {
            return new FastFilterOption[size];
        }
    };
}
