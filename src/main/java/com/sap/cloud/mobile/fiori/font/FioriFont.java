/*
 * Maps each supported typeface name to its bundled font resource id and loads that font through
 * ResourcesCompat.getFont for the given context.
 */
package com.sap.cloud.mobile.fiori.font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.sap.cloud.mobile.fiori.R;

/**
 * The Fiori typefaces, loaded from the font resources.
 */
public final class FioriFont {
    public enum TypefaceName {
        F72_REGULAR(R.font.f72_regular),
        F72_BOLD(R.font.f72_bold);

        private final int mFontResId;

        TypefaceName(int fontResId) {
            mFontResId = fontResId;
        }
    }

    private FioriFont() {
    }

    public static Typeface getFioriTypeface(Context context, TypefaceName name) {
        return ResourcesCompat.getFont(context, name.mFontResId);
    }
}
