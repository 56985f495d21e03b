package com.sap.mdk.client.ui.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.tns.Runtime;
import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.authentication.WebViewActivity;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.passcode.PasscodePolicy;
import com.sap.mdk.client.foundation.OkHttpClientHandler;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import sap.mdkclient.device.AndroidKeyStore;

/**
 * Helpers of the onboarding tests: a new start of the process-wide onboarding state, the script
 * side's welcome screen callback (recording its calls), the mobile services and OAuth server on
 * 127.0.0.1 (HTTPS, its certificate trusted as a device trusts a public one) and the next
 * activities an activity starts.
 */
final class OnboardingTests {
    static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();

    private static final File TRUST_STORE;

    static {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("server", CERTIFICATE.certificate());
            TRUST_STORE = File.createTempFile("onboarding-trust", ".p12");
            TRUST_STORE.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(TRUST_STORE)) {
                trust.store(out, "trust".toCharArray());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private OnboardingTests() {
    }

    /**
     * A new start of the app's process: the onboarding singletons forget the last test's state and
     * the script side's callback records into {@link #calls}.
     */
    static com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback start() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", TRUST_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        AndroidKeyStore.install();
        FoundationTests.setStatic(SecureStoreHandler.class, "_secureStoreHandlerInstance", null);
        FoundationTests.setStatic(OkHttpClientHandler.class, "sInstance", null);
        FoundationTests.allowMobileServicesStart();
        FoundationTests.setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        FoundationTests.setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                .setExecutor(command -> { }).setTaskExecutor(command -> { }).build());
        AppConfig config = AppConfig.getInstance();
        for (String name : new String[]{"_applicationContext", "_auxStore", "passcode"}) {
            Field field = AppConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(config, null);
        }
        for (String name : new String[]{"_URLWhitelist", "_appSchemeURLWhitelist"}) {
            Field field = AppConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(config)).clear();
        }
        config.processOnboardingParams(new JSONObject());
        config.setPasscodeSource("1");
        config.setUserChangingPasscode(false);
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        WelcomeScreenBridge.setIsEnterPasscodeScreenDisplaying(false);
        OnboardingCustomizationBridge.intent = new Intent();
        calls.clear();
        Runtime.register(com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback.class,
                callback -> (method, args) -> {
                    calls.add(method + " " + (args[0] instanceof Map ? new TreeMap<>((Map<?, ?>) args[0]) : args[0]));
                    return null;
                });
        com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback callback =
                new com.tns.gen.com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback();
        config.setCallback(callback);
        return callback;
    }

    /**
     * Forgets the WorkManager and the trust store the start set up, for the next tests' process.
     */
    static void stop() throws Exception {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        FoundationTests.setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        FoundationTests.setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /**
     * The state onboarding leaves: the credentials store (with the sign-in token) protected by the
     * passcode, the policy stored in the aux store; the store is closed, as after a relaunch.
     */
    static void onboarded(String passcode, PasscodePolicy policy) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EncryptionUtil.initialize(app);
        SecureKeyValueStore store = SecureStoreHandler.getInstance(app).getSecureKeyValueStore();
        store.open(EncryptionUtil.getEncryptionKey("mdkcredentials", passcode.toCharArray()));
        store.put("OAuth_Token", new OAuth2Token.Builder().accessToken("T").build());
        store.close();
        AppConfig.getInstance().persistWithSecureStore(policy);
    }

    /**
     * The signed-in app's clients, as the sign-in leaves them.
     */
    static void signedIn(MockWebServer server) throws Exception {
        AppConfig.getInstance().processOnboardingParams(connection(server));
        AppConfig.getInstance().refreshOkHttpClient(new OAuth2Token.Builder().accessToken("T").build());
    }

    static PasscodePolicy policy(int retryLimit, boolean skipEnabled) {
        PasscodePolicy policy = new PasscodePolicy();
        policy.setMinLength(4);
        policy.setRetryLimit(retryLimit);
        policy.setSkipEnabled(skipEnabled);
        return policy;
    }

    /**
     * Types the passcode into the screen's passcode field and presses done.
     */
    static void enter(Activity screen, String passcode) {
        ((EditText) screen.findViewById(R.id.passcode_field)).setText(passcode);
        screen.findViewById(R.id.done_button).performClick();
    }

    /**
     * The mobile services and OAuth server: the token endpoint, the client settings (with the
     * password policy given; none: the settings fail), the current user; anything else answers 200.
     */
    static MockWebServer server(final JSONObject passwordPolicy) throws Exception {
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/oauth2/token")) {
                    return new MockResponse().setBody("{\"access_token\":\"T\",\"refresh_token\":\"R\",\"expires_in\":3600}");
                }
                if (path.endsWith("settingsExchange")) {
                    return passwordPolicy == null ? new MockResponse().setResponseCode(500)
                            : new MockResponse().setBody("{\"passwordPolicy\":" + passwordPolicy + "}");
                }
                if (path.endsWith("/v2/Me")) {
                    return new MockResponse().setBody("{\"id\":\"user1\",\"userName\":\"User One\"}");
                }
                return new MockResponse();
            }
        });
        server.start();
        return server;
    }

    /**
     * The connection settings of the app on the server.
     */
    static JSONObject connection(MockWebServer server) throws Exception {
        String base = "https://127.0.0.1:" + server.getPort();
        return new JSONObject()
                .put("ApplicationID", "app1")
                .put("ClientID", "client1")
                .put("CpmsURL", base)
                .put("AuthorizationEndpointURL", base + "/oauth2/authorize")
                .put("RedirectURL", "mdkclient://oauth2redirect")
                .put("TokenEndpointURL", base + "/oauth2/token")
                .put("EnableOverrides", "false");
    }

    /**
     * Waits (running the main thread's messages) for the next activity of the type that is
     * started, passing over the others, and creates it.
     */
    static <T extends Activity> ActivityController<T> next(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    static Intent started(Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        FoundationTests.await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * The sign-in page that opens next: the user signs in and the server redirects with a code.
     */
    static void signInOnTheWebPage() throws InterruptedException {
        ActivityController<WebViewActivity> login = next(WebViewActivity.class);
        WebView webView = login.get().findViewById(com.sap.cloud.mobile.foundation.R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mdkclient://oauth2redirect?code=C");
        login.newIntent(started(WebViewActivity.class));
        login.pause().stop().destroy();
    }

    /**
     * Hands the activity's result to the one that started it.
     */
    static void returnResult(Activity to, ActivityController<?> from) {
        Intent data = shadowOf(from.get()).getResultIntent();
        int resultCode = shadowOf(from.get()).getResultCode();
        shadowOf(to).receiveResult(from.getIntent(), resultCode, data);
    }
}
