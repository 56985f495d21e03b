package com.sap.cloud.mobile.fiori.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.R;

/**
 * The header of a profile page: a contact cell in the header's text sizes whose initials take the detail image's
 * place when no image is shown.
 */
public class ProfileHeader extends ContactCell {

    public ProfileHeader(Context context) {
        this(context, null);
    }

    public ProfileHeader(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.objectHeaderStyle, R.style.ObjectHeader);
    }

    @Override
    public void setDetailImageCharacter(@Nullable CharSequence character) {
        super.setDetailImageCharacter(character);
        if (!TextUtils.isEmpty(character)) {
            setPreserveDetailImageSpacing(true);
        }
    }
}
