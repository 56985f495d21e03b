/*
 * Runs the EULA screen with a title, confirm label and page URL saved into its launch Intent. The
 * confirm button stays disabled until the WebView client reports the page finished, and a link to
 * another URL is handed to an outside ACTION_VIEW activity. The enabled state survives recreation
 * from saved state. Confirming finishes with RESULT_OK, and pressing back finishes with
 * RESULT_CANCELED.
 */
package com.sap.cloud.mobile.onboarding.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The EULA screen. */
@RunWith(RobolectricTestRunner.class)
public class EULAScreenActivityTest {

    /**
     * Builds the screen from settings saved into the Intent. With a non-null bundle, setup
     * restores from it, as a recreated activity would.
     */
    private static ActivityController<EULAScreenActivity> eula(Bundle savedState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EULAScreenActivity.class);
        EULAScreenSettings settings = new EULAScreenSettings();
        settings.setEULATitle("License");
        settings.setEULAButtonConfirm("I agree");
        settings.setEULAUrl("file:///android_asset/EULAText.html");
        settings.saveToIntent(intent);
        ActivityController<EULAScreenActivity> eula = Robolectric.buildActivity(EULAScreenActivity.class, intent);
        return savedState == null ? eula.setup() : eula.setup(savedState);
    }

    @Test
    public void agreeingOnceThePageLoadedAndLinksOpenOutside() {
        ActivityController<EULAScreenActivity> eula = eula(null);
        WebView webView = eula.get().findViewById(R.id.eula_webview);
        assertEquals("file:///android_asset/EULAText.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("License", ((TextView) eula.get().findViewById(R.id.eula_title)).getText().toString());
        assertFalse(eula.get().findViewById(R.id.eula_confirm).isEnabled());
        // The shadow WebView records no loads by itself, so a history entry is pushed before
        // onPageFinished is called by hand to mimic a finished load.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/EULAText.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/EULAText.html");
        assertTrue(eula.get().findViewById(R.id.eula_confirm).isEnabled());

        // Returning true means the WebView does not load the link itself; instead, the activity
        // starts the ACTION_VIEW intent checked next.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/privacy"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(eula.get()).getNextStartedActivity().getAction());

        // Recreated (e.g. turned), the loaded page and the enabled buttons stay.
        Bundle state = new Bundle();
        // State saved from the first controller feeds a second one, which must come up with
        // confirm already enabled without another page load.
        eula.saveInstanceState(state);
        ActivityController<EULAScreenActivity> again = eula(state);
        assertTrue(again.get().findViewById(R.id.eula_confirm).isEnabled());

        ((TextView) again.get().findViewById(R.id.eula_confirm)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again.get()).getResultCode());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void backRejects() {
        ActivityController<EULAScreenActivity> eula = eula(null);
        eula.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eula.get()).getResultCode());
        assertTrue(eula.get().isFinishing());
    }
}
