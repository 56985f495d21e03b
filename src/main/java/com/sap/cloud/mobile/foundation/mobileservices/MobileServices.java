/*
 * Holds one process-wide registry that ties the SDK HTTP client, the settings and a set of
 * MobileService singletons together, and passes application state events on to them. start lets
 * only its first call run startService, which requires the ClientProvider client to already carry
 * an AppHeadersInterceptor, swaps in a copy with a SessionCreatedCheckinterceptor network
 * interceptor, stores the settings, then gets each service through its getInstance method and
 * calls init. An observer registered in the constructor sets the onboarding flag on session events
 * and forwards each event to every service started so far.
 */
package com.sap.cloud.mobile.foundation.mobileservices;

import android.app.Application;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.remotenotification.SessionCreatedCheckinterceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileServices {

    private static Logger logger = LoggerFactory.getLogger(MobileServices.class);

    /**
     * Created when the class loads, so the observer is registered before any start call; events
     * that arrive earlier only change the onboarding flag, because initServices is still null.
     */
    private static MobileServices instance = new MobileServices();

    public static MobileServices getInstance()
    {
        return instance;
    }

    private boolean isOnboarding = false;
    private List<MobileService> initServices;
    private Application application = null;
    private AtomicBoolean isInitialized = new AtomicBoolean(false);

    private MobileServices() {
        SDKApplicationState.get().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object event) {
                // Assumes each notification carries an SDKEventType; any other argument type
                // throws ClassCastException here.
                SDKApplicationState.SDKEventType sdkEvent = (SDKApplicationState.SDKEventType)event;

                if (sdkEvent == SDKApplicationState.SDKEventType.SESSION_START) {
                    setOnboarding(false);
                }

                if (sdkEvent == SDKApplicationState.SDKEventType.SESSION_CREATED) {
                    setOnboarding(true);
                }

                // auto call the onEvent of every mobile service when application state change
                if (initServices != null) {
                    // Services get events in the order their classes were passed to start, without
                    // repeats and without classes whose getInstance lookup failed.
                    for (MobileService service : initServices) {
                        service.onEvent(sdkEvent);
                    }
                }
            }
        });
    }

    /**
     * Initialize the SDK services.
     * @param application the android Application
     * @param sdkHttpClient the HTTP Client, typically ClientProvider.get()
     * @param settings the SettingsParameters, typically SettingsProvider.get()
     * @param mobileServices Class of the MobileService to register
     *
     * @throws IllegalArgumentException if AppHeaderInterceptor is not registered
     */
    @SafeVarargs
    public static void start(Application application, OkHttpClient sdkHttpClient, SettingsParameters settings,
                             Class<? extends MobileService> ...mobileServices)
    {
        // Locking on the singleton serializes concurrent start calls, and compareAndSet lets only
        // the first one through.
        synchronized (instance) {
            if (instance.isInitialized.compareAndSet(false, true)) {
                instance.startService(application, sdkHttpClient, settings, mobileServices);
            } else {
                // already initialized by an earlier call
                logger.warn("MobileServices#start() called multiple times, repeated initialization has been skipped. Please note that this method is meant to be called only once on application start.");
            }
        }
    }

    void startService(Application application, OkHttpClient sdkHttpClient, SettingsParameters settings,
                      Class<? extends MobileService> ...mobileServices)
    {
        this.application = application;
        OkHttpClient client = ClientProvider.get();
        // Throws IllegalArgumentException before ClientProvider or SettingsProvider are changed.
        checkInterceptor(client);

        // set the client with the sessionCreatedCheck interceptor
        ClientProvider.set(client.newBuilder()
                .addNetworkInterceptor(new SessionCreatedCheckinterceptor())
                .build());

        // set the settings
        SettingsProvider.set(settings);

        if (mobileServices != null && mobileServices.length > 0) {
            // Drops repeated classes: passing A, B, A initializes A once and then B, giving two
            // services.
            Set<Class<?>> initClassNames = new HashSet<>();
            initServices = new ArrayList<>();
            for (Class<?> initClassName : mobileServices) {
                if (!initClassNames.contains(initClassName)) {
                    initClassNames.add(initClassName);
                    try {
                        // Each class needs a public static no-argument getInstance, since invoke
                        // is given a null target. If the lookup or call fails, the class is logged
                        // and left out, and the classes after it are still processed.
                        Method method = initClassName.getMethod("getInstance");
                        MobileService initClass = (MobileService) method.invoke(null);
                        // A service is added only after init returns, so events fired during its
                        // init reach only services added before it.
                        initClass.init(application, settings);
                        initServices.add(initClass);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        logger.error("Invoke service failed for " + initClassName.getName() + ": ", e);
                    }
                }
            }
        }
        else
        {
            logger.warn("the init service are null");
        }
    }

    /**
     * Basic sanity check to ensure AppHeadersInterceptor was added.
     *
     * @param okHttpClient The OkHttpClient from ClientProvider
     */
    private void checkInterceptor(OkHttpClient okHttpClient)
    {
        boolean hasHeadersInterceptor = false;
        // Only application interceptors are scanned; an AppHeadersInterceptor added with
        // addNetworkInterceptor does not count.
        for (Interceptor interceptor : okHttpClient.interceptors()) {
            if (interceptor instanceof AppHeadersInterceptor) {
                hasHeadersInterceptor = true;
            }
        }
        if (!hasHeadersInterceptor) {
            throw new IllegalArgumentException("AppHeaderInterceptor is not registered");
        }
    }

    /**
     * True from a SESSION_CREATED event until the next SESSION_START.
     */
    public boolean isOnboarding() {
        return isOnboarding;
    }

    public void setOnboarding(boolean onboarding) {
        isOnboarding = onboarding;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns a read-only view over the live list, or null if start has not registered any
     * services.
     */
    List<MobileService> getInitServices() { return initServices != null ? Collections.unmodifiableList(initServices) : null; }

}
