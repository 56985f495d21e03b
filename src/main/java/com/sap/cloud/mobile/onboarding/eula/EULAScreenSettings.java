/*
 * Carries the EULA screen's title, button labels and page URL from the launching code to
 * EULAScreenActivity as string intent extras. A caller sets the values and calls saveToIntent, and
 * the activity rebuilds them through the Intent constructor.
 */
package com.sap.cloud.mobile.onboarding.eula;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Class to load EULA screen settings
 */
public class EULAScreenSettings extends Settings {

    // Keys for the intent extras
    static final String KEY_EULA_TITLE = "KEY_EULA_TITLE";
    static final String KEY_EULA_BUTTON_CONFIRM = "KEY_EULA_BUTTON_CONFIRM";
    static final String KEY_EULA_BUTTON_REJECT = "KEY_EULA_BUTTON_REJECT";
    static final String KEY_EULA_URL = "KEY_EULA_URL";

    private String eulaTitle;
    private String eulaButtonConfirm;
    private String eulaButtonReject;
    private String eulaUrl;

    public EULAScreenSettings() {
        // Default page served from the app's assets folder. It is used when no URL is given.
        eulaUrl = "file:///android_asset/eula.html";
    }

    public EULAScreenSettings(Intent intent) {
        eulaUrl = "file:///android_asset/eula.html";
        // A missing extra leaves that field null. The presenter then keeps the layout's default
        // label, and it hides the title when the title is null or empty.
        eulaTitle = intent.getStringExtra(KEY_EULA_TITLE);
        eulaButtonConfirm = intent.getStringExtra(KEY_EULA_BUTTON_CONFIRM);
        eulaButtonReject = intent.getStringExtra(KEY_EULA_BUTTON_REJECT);
        String urlFromIntent = intent.getStringExtra(KEY_EULA_URL);
        // Only a URL extra that is present replaces the asset default, so an intent without
        // KEY_EULA_URL still shows eula.html.
        if (urlFromIntent != null) {
            eulaUrl = urlFromIntent;
        }
    }

    // getter
    public String getEULATitle() {
        return eulaTitle;
    }

    // setter
    public void setEULATitle(String title) {
        this.eulaTitle = title;
    }

    // getter
    public String getEULAButtonConfirm() {
        return eulaButtonConfirm;
    }

    // setter
    public void setEULAButtonConfirm(String btnConfirm) {
        this.eulaButtonConfirm = btnConfirm;
    }

    // getter
    public String getEULAButtonReject() {
        return eulaButtonReject;
    }

    // setter
    public void setEULAButtonReject(String btnReject) {
        this.eulaButtonReject = btnReject;
    }

    // getter
    public String getEULAUrl() {
        return eulaUrl;
    }

    // setter
    public void setEULAUrl(String url) {
        this.eulaUrl = url;
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Null fields are not written, so reading them back with the Intent constructor gives null
        // again, and a URL set to null comes back as the asset default. Example: calling only
        // setEULATitle("Terms") writes two extras, the title and the default URL.
        if (eulaTitle != null) {
            intent.putExtra(KEY_EULA_TITLE, eulaTitle);
        }
        if (eulaButtonConfirm != null) {
            intent.putExtra(KEY_EULA_BUTTON_CONFIRM, eulaButtonConfirm);
        }
        if (eulaButtonReject != null) {
            intent.putExtra(KEY_EULA_BUTTON_REJECT, eulaButtonReject);
        }
        if (eulaUrl != null) {
            intent.putExtra(KEY_EULA_URL, eulaUrl);
        }

    }
}
