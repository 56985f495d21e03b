/*
 * Timer task that, when it fires, hops onto the given activity's UI thread and runs
 * BannerManager's standard-banner dismissal.
 */
package com.sap.mdk.client.ui.fiori.banner;

import android.app.Activity;

import java.util.TimerTask;

class BannerDismissTask extends TimerTask {
    Activity _appActivity;
    BannerManager _mdkBanner;

    BannerDismissTask(Activity activity) {
        _appActivity = activity;
    }

    @Override
    public void run() {
        _appActivity.runOnUiThread(() -> BannerManager.dismissStandardBanner());
    }
}
