/*
 * Holds an accessory type string and maps it to the icon drawable shown for that accessory. Both
 * getDrawable and isApplicable treat "none" and "disclosureIndicator" as showing nothing.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.sap.mdk.client.ui.R;

public class AccessoryType {

    String _type;

    public AccessoryType(String type) {
        super();
        _type = type;
    }

    public String getType() {
        return _type;
    }

    public Drawable getDrawable(Resources res) {
        // _type must be non-null here, because a switch on a null String throws
        // NullPointerException. isApplicable, by contrast, checks for null.
        switch(_type) {
            case "checkmark":
                return res.getDrawable(R.drawable.ic_check_black_24dp, null);
            case "detailButton":
            case "detailDisclosureButton":
                return res.getDrawable(R.drawable.ic_info_outline_blue_24dp, null);
            case "inProgress":
                Drawable drawableInProgress = res.getDrawable(R.drawable.progress_indeterminate_anim_circular_material, null);
                // The spinner is started here, so it animates as soon as it is displayed without
                // the caller starting it.
                if (drawableInProgress instanceof Animatable) ((Animatable)drawableInProgress).start();
                return drawableInProgress;
            case "open":
                return res.getDrawable(R.drawable.ic_open_in_new_24dp, null);
            case "toDownload":
                return res.getDrawable(R.drawable.ic_cloud_download_24dp, null);
            case "disclosureIndicator": //fall through
            case "none":
            // Any type string not listed above also lands here and gets no drawable.
            default:
                return null;
        }
    }

    /**
     * Returns false for null, "none" and "disclosureIndicator", and true for every other string.
     */
    public boolean isApplicable() {
        return _type != null && !_type.equals("none") && !_type.equals("disclosureIndicator");
    }

}
