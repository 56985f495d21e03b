package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link Activity} used to start the interactive OAuth2 authorization, as
 * well as handling the redirect response to complete the authorization.
 */
public class OAuth2AuthorizationActivity extends Activity {
    /**
     * The same keys are used for the start intent extras and the saved instance state, so onCreate
     * can read either Bundle the same way.
     */
    private static final String KEY_AUTHORIZATION_STARTED = "authStarted";
    private static final String KEY_AUTHORIZATION_URL = "authUrl";
    private static final String KEY_MESSENGER = "messenger";
    private static final String KEY_BROWSER_WHITELIST = "browserWhitelist";

    private static Logger sLogger = LoggerFactory.getLogger(OAuth2AuthorizationActivity.class);

    private boolean authorizationStarted;
    private boolean customTabsResult;
    private String authUrl;
    private Messenger messenger;
    private CustomTabsServiceConnection connection;
    private BrowserWhitelist browserWhitelist;

    /**
     * Creates an {@link Intent} used start the OAuth2 authorization in a
     * browser.
     * <p>
     * Private fields are saved as extras on the intent.
     *
     * @return Intent to start the OAuth2 authorization process in a browser
     */
    static Intent createStartIntent(Context androidContext, String url, Messenger responseMessenger, BrowserWhitelist browserWhitelist) {
        Intent i = createBaseIntent(androidContext);
        i.putExtra(KEY_AUTHORIZATION_URL, url);
        i.putExtra(KEY_MESSENGER, responseMessenger);
        i.putExtra(KEY_BROWSER_WHITELIST, browserWhitelist);
        return i;
    }

    /**
     * Creates an {@link Intent} used to forward the redirect response from the
     * browser to this activity.
     *
     * @param redirectUri the response redirect URI
     * @return Intent to forward the redirect to the {@code OAuth2AuthorizationActivity}
     */
    static Intent createResponseIntent(Context androidContext, Uri redirectUri) {
        Intent i = createBaseIntent(androidContext);
        i.setData(redirectUri);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    private static Intent createBaseIntent(Context androidContext) {
        return new Intent(androidContext, OAuth2AuthorizationActivity.class);
    }

    private final AtomicReference<CustomTabsClient> client = new AtomicReference<>();
    /**
     * This opens once, either from the service connection callback or in onStart when binding
     * fails. Later client changes only update the reference.
     */
    private final CountDownLatch clientLatch = new CountDownLatch(1);

    private CustomTabsClient getClient() {
        try {
            // This blocks until the Custom Tabs service connects or binding fails. Service
            // connection callbacks arrive on the main thread, so calling this there would block
            // forever.
            clientLatch.await();
        } catch (InterruptedException e) {
            sLogger.error("Error waiting for client", e);
            Thread.currentThread().interrupt();
            // The latch is opened on interrupt so that other waiters are not stuck. The returned
            // client may then be null.
            clientLatch.countDown();
        }
        return client.get();
    }

    @Override
    public void finish() {
        // When Activity 'finish' called by back key without result, need to send cancel msg
        if (!customTabsResult) {
            // A response intent without data makes sendResponseUriMessage send a message with a
            // null obj. The waiting authenticate call reports that as a cancel.
            startActivity(OAuth2AuthorizationActivity.createResponseIntent(this, null));
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the start extras, so a recreated activity keeps
        // authorizationStarted and does not open the browser a second time.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (state == null) {
            sLogger.warn("No state for authorization");
            finish();
            return;
        }
        // It defaults to false, so the first onResume launches the browser.
        authorizationStarted = state.getBoolean(KEY_AUTHORIZATION_STARTED, false);
        authUrl = state.getString(KEY_AUTHORIZATION_URL);
        messenger = (Messenger)state.get(KEY_MESSENGER);
        browserWhitelist = (BrowserWhitelist)state.get(KEY_BROWSER_WHITELIST);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                setClient(null);
            }

            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                setClient(customTabsClient);
            }

            private void setClient(CustomTabsClient customTabsClient) {
                client.set(customTabsClient);
                clientLatch.countDown();
            }
        };
        String packageName = getBrowserPackageName(this.getApplicationContext());
        // A null package means no browser matches the whitelist, so binding is skipped.
        if (packageName == null || !CustomTabsClient.bindCustomTabsService(this, packageName, connection)) {
            // The latch cannot be released through the ServiceConnection callback,
            // so release it here to allow getClient to return immediately.
            clientLatch.countDown();
            connection = null;
            sLogger.error("Failed to bind to Custom Tabs Service");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connection != null) {
            // This pairs with the bind in onStart. The connection is nulled when binding failed,
            // so nothing is unbound then.
            unbindService(connection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume launches the browser. Any later resume, after returning from the
        // browser or receiving the redirect, is treated as the result.
        if (!authorizationStarted) {
            // The work runs off the main thread because getClient blocks until the service
            // connection callback arrives on the main thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    final String packageName = getBrowserPackageName(getApplicationContext());
                    CustomTabsClient client = getClient();
                    if (client == null) {
                        // In case we did not manage to retrieve the Custom Tabs Client, fall back to using the default browser.
                        if (packageName != null) {
                            sLogger.warn("No Custom Tabs Client, falling back to default browser.");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                            intent.setPackage(packageName);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException exception) {
                                sLogger.error("No Activity found to handle ACTION_VIEW for " + authUrl, exception);
                                sendBrowserUnavailableMessage();
                                finish();
                            }
                        } else {
                            sLogger.error("No browser on the device matches the BrowserWhitelist: {}", browserWhitelist);
                            sendBrowserUnavailableMessage();
                            finish();
                        }
                    } else {
                        CustomTabsSession session = client.newSession(null);
                        CustomTabsIntent intent = new CustomTabsIntent.Builder(session).build();
                        intent.intent.setData(Uri.parse(authUrl));
                        // The tab is pinned to the browser package chosen by the whitelist rather
                        // than left to the system default.
                        intent.intent.setPackage(packageName);
                        startActivity(intent.intent);
                    }
                }
            });
            executorService.shutdown();
            // This is set right after submitting, before the browser returns, so the next onResume
            // takes the response branch.
            authorizationStarted = true;
        } else {
            // Handle auth response
            customTabsResult = true;
            sendResponseUriMessage();
            finish();
        }
    }

    private void sendResponseUriMessage() {
        Message msg = Message.obtain();
        // Null data means no redirect arrived, and the message is sent with a null obj.
        if (getIntent().getData() != null) {
            sLogger.debug("Authorization flow complete");
            msg.obj = getIntent().getData();
        } else {
            sLogger.debug("Authorization flow canceled by user");
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            sLogger.error("Failed to send back OAuth2 result", e);
        }
    }

    private void sendBrowserUnavailableMessage() {
        Message msg = Message.obtain();
        // This yields a Uri whose only content is the query "error=browser_unavailable". With no
        // "code" parameter, authenticate turns it into an OAuth2Exception.
        msg.obj = new Uri.Builder().appendQueryParameter("error", "browser_unavailable").build();
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            sLogger.error("RemoteException while attempting to report error due to no browser.", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The newest intent replaces the old one, so sendResponseUriMessage reads the redirect
        // data instead of the original start intent.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_AUTHORIZATION_STARTED, authorizationStarted);
        outState.putString(KEY_AUTHORIZATION_URL, authUrl);
        outState.putParcelable(KEY_MESSENGER, messenger);
        outState.putSerializable(KEY_BROWSER_WHITELIST, browserWhitelist);
    }

    /**
     * Get the package name of a browser on the device.
     * <p>
     * If the default browser is allowed by the {@link BrowserWhitelist}, the package of that browser will be used.
     * Otherwise an available whitelisted browser on the device will be used.
     *
     * @param context The {@link Context}.
     * @return The package name of a browser on the device.
     */
    private String getBrowserPackageName(Context context) {
        // The default browser is preferred when the whitelist allows it. Otherwise every handler
        // of the URL is scanned.
        String browserPackageName = getDefaultViewerPackageName(context);
        if (browserPackageName != null) {
            return browserPackageName;
        } else {
            return getAvailableViewerPackageName(context);
        }
    }

    /**
     * Get the package name of the default browser on the device.
     * <p>
     * Checks if the default browser is whitelisted, and returns its package name if so.
     * Otherwise it returns {@code null}.
     * @param context The {@link Context}.
     * @return The package name of the default browser if it matches the {@link BrowserWhitelist}, {@code null} if not.
     */
    private String getDefaultViewerPackageName(Context context) {
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
        ResolveInfo defaultViewHandlerInfo = context.getPackageManager()
                .resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (defaultViewHandlerInfo != null) {
            BrowserDetails details = new BrowserDetails(defaultViewHandlerInfo, context);
            if (browserWhitelist.isAllowed(details)) {
                return defaultViewHandlerInfo.activityInfo.packageName;
            }
        }
        return null;
    }

    /**
     * Get the package name of an available browser on the device.
     * <p>
     * Goes through the list of whitelisted and checks which ones are available on the device.
     * Prioritizes them in the following order: Chrome, Custom Tabs service, and other whitelisted browsers.
     * @param context The {@link Context}.
     * @return The package name of an available browser on the device, {@code null} if none is available.
     */
    private String getAvailableViewerPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        final List<ResolveInfo> viewerHandlers = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)),
                PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER);

        // The priority order is: Chrome with a Custom Tabs service, returned at once. Then the
        // first allowed browser with the service, in query order. Then the first allowed browser
        // without it. Null is returned if none qualify.
        List<String> viewersWithService = new LinkedList<>();
        List<String> viewersWithoutService = new LinkedList<>();
        for (ResolveInfo viewerHandlerInfo : viewerHandlers) {
            BrowserDetails details = new BrowserDetails(viewerHandlerInfo, context);
            if (browserWhitelist.isAllowed(details)) {
                // Check whether the app also has Custom Tabs capability
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
                serviceIntent.setPackage(viewerHandlerInfo.activityInfo.packageName);
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    viewersWithService.add(viewerHandlerInfo.activityInfo.packageName);
                    if (viewerHandlerInfo.activityInfo.packageName.equals("com.android.chrome")) {
                        // Chrome is chosen as the first priority.
                        return viewerHandlerInfo.activityInfo.packageName;
                    }
                } else {
                    viewersWithoutService.add(viewerHandlerInfo.activityInfo.packageName);
                }
            }
        }
        if (!viewersWithService.isEmpty()) {
            return viewersWithService.get(0);
        }
        if (!viewersWithoutService.isEmpty()) {
            return viewersWithoutService.get(0);
        }
        return null;
    }

}
