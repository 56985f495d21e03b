/*
 * Fiori banner view carrying the slot type and completion flag that BannerManager sets on show and
 * reads when finding, hiding and dismissing banners.
 */
package com.sap.mdk.client.ui.fiori.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.cloud.mobile.fiori.banner.Banner;

public class MDKBanner extends Banner {

    BannerManager _manager;
    /**
     * Slot type; BannerManager stores PROGRESS for completion banners, and it defaults to
     * STANDARD.
     */
    BannerType _type = BannerType.STANDARD;
    /**
     * True for a completion banner in the progress slot, which keeps the progress bar hidden.
     */
    boolean _isCompletionBanner = false;

    public MDKBanner(Context context) {
        super(context);
    }

    public MDKBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MDKBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MDKBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BannerType getType() {
        return this._type;
    }

    public void setIsCompletionBanner(boolean isCompletionBanner) {
        this._isCompletionBanner = isCompletionBanner;
    }

    public boolean isCompletionBanner() {
        return this._isCompletionBanner;
    }

    public void setType(BannerType type) {
        this._type = type;
    }
}
