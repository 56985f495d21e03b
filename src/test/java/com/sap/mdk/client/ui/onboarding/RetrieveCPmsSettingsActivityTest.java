/*
 * Runs RetrieveCPmsSettingsActivity against a mock server and checks what AppConfig keeps
 * afterwards. It also checks AppConfig's URL whitelist rules. The retrieve helper gives every
 * settings test the same sequence: start the fixture, serve the given password policy, sign in,
 * mark the app as onboarding, then launch the activity and wait until it finishes. Each test then
 * reads the policy and the passcode source from AppConfig, or the activity's result code and
 * status text.
 */
package com.sap.mdk.client.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.onboarding.passcode.PasscodePolicy;
import com.sap.mdk.client.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockWebServer;

/** Client settings and the passcode policy, and AppConfig's rules. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveCPmsSettingsActivityTest {
    /**
     * Stays null in the whitelist test, which starts no server.
     */
    private MockWebServer server;

    /**
     * Shuts down the server only when a test created one, and resets the shared fixture.
     */
    @After
    public void tearDown() throws Exception {
        OnboardingTests.stop();
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * The activity fetches settings by itself on setup. Waiting until it is finishing means its
     * result and the AppConfig values are final before any assertion runs.
     */
    private ActivityController<RetrieveCPmsSettingsActivity> retrieve(JSONObject passwordPolicy) throws Exception {
        OnboardingTests.start();
        server = OnboardingTests.server(passwordPolicy);
        OnboardingTests.signedIn(server);
        // Marks the app as onboarding before the activity starts.
        AppConfig.getInstance().isOnboarding(true);
        ActivityController<RetrieveCPmsSettingsActivity> settings = Robolectric.buildActivity(RetrieveCPmsSettingsActivity.class).setup();
        FoundationTests.await(() -> settings.get().isFinishing());
        return settings;
    }

    @Test
    public void serverPolicyIsStoredAndAppliedOnNextRetrieval() throws Exception {
        // Each policy field sent here must come back through AppConfig's PasscodePolicy.
        ActivityController<RetrieveCPmsSettingsActivity> settings = retrieve(new JSONObject().put("passwordPolicyEnabled", true)
                .put("passwordPolicyMinLength", 6).put("passwordPolicyUpperRequired", true).put("passwordPolicyFingerprintEnabled", true));
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        PasscodePolicy policy = AppConfig.getInstance().getPasscodePolicy();
        assertEquals(6, policy.getMinLength());
        assertTrue(policy.hasUpper());
        assertTrue(policy.allowsFingerprint());
        assertEquals(6, policy.getRetryLimit());
        // Registration info is reported asynchronously, so the test waits for that call instead of
        // checking it at once.
        FoundationTests.await(() -> OnboardingTests.calls.contains("finishedLoadingRegistrationInfo {DeviceId=null, UserId=user1}"));
    }

    @Test
    public void disabledPolicyMeansNoPasscode() throws Exception {
        // A disabled policy sets passcode source "0" and keeps the default minimum length.
        retrieve(new JSONObject().put("passwordPolicyEnabled", false));
        assertEquals("0", AppConfig.getInstance().getPasscodeSource());
        assertEquals(PasscodePolicy.PASSCODE_POLICY_DEFAULT_MIN_LENGTH, AppConfig.getInstance().getPasscodePolicy().getMinLength());
    }

    @Test
    public void failedRetrievalKeepsDefaults() throws Exception {
        // A null policy is passed to the server helper. The activity then ends with result code -3
        // and shows the failure text, and AppConfig keeps no retry limit and passcode source "1".
        ActivityController<RetrieveCPmsSettingsActivity> settings = retrieve(null);
        assertEquals(-3, shadowOf(settings.get()).getResultCode());
        assertEquals(settings.get().getString(R.string.onboarding_retrieve_cpms_settings_failed),
                ((TextView) settings.get().findViewById(R.id.textviewcpms)).getText().toString());
        assertEquals(PasscodePolicy.PASSCODE_POLICY_NO_LIMIT, AppConfig.getInstance().getPasscodePolicy().getRetryLimit());
        assertEquals("1", AppConfig.getInstance().getPasscodeSource());
    }

    @Test
    public void connectionSettingsMustBeWhitelisted() throws Exception {
        OnboardingTests.start();
        AppConfig config = AppConfig.getInstance();
        // Whitelisting example.com accepts login.example.com but not example.net (below).
        config.processURLWhitelist(new JSONObject().put("URLWhitelist", new JSONArray().put("example.com")));
        config.processAppSchemeURLWhitelist(new JSONObject().put("AppSchemeURLWhitelist", new JSONArray().put("myapp://callback")));
        // An endpoint on a subdomain of hana.ondemand.com passes, but the bare hana.ondemand.com
        // host does not.
        assertTrue(config.isWhitelistedConnectionSetting("SapCloudPlatformEndpoint", "https://tenant.hana.ondemand.com/x"));
        assertFalse(config.isWhitelistedConnectionSetting("SapCloudPlatformEndpoint", "https://hana.ondemand.com"));
        assertTrue(config.isWhitelistedConnectionSetting("TokenUrl", "https://login.example.com/token"));
        assertFalse(config.isWhitelistedConnectionSetting("TokenUrl", "https://login.example.net/token"));
        // The mdkclient redirect passes without being whitelisted.
        assertTrue(config.isWhitelistedConnectionSetting("RedirectUrl", "mdkclient://oauth2redirect"));
        assertTrue(config.isWhitelistedConnectionSetting("RedirectUrl", "myapp://callback"));
        // The app scheme whitelist applies to RedirectUrl only, so the same URL fails as a
        // TokenUrl.
        assertFalse(config.isWhitelistedConnectionSetting("TokenUrl", "myapp://callback"));
    }
}
