package com.sap.cloud.mobile.foundation.common;

import java.util.Observable;

/**
 * Reports the application's state changes to its observers: each notification carries the
 * SDKEventType that happened.
 */
public class SDKApplicationState extends Observable {

    /**
     * The state changes: a mobile services session was created or started, the application came
     * to the foreground or went to the background.
     */
    public enum SDKEventType {
        SESSION_CREATED,
        SESSION_START,
        ONFRONT,
        ONBACKGROUD
    }

    private static final SDKApplicationState sInstance = new SDKApplicationState();

    private SDKApplicationState() {
    }

    public static SDKApplicationState get() {
        return sInstance;
    }

    /**
     * Notifies every observer of the event.
     *
     * @param eventType the event
     */
    public void setApplicationState(SDKEventType eventType) {
        setChanged();
        notifyObservers(eventType);
    }
}
