/*
 * Forwards process-wide lifecycle events to one IMDKEventHandler. The first addObserver call
 * stores the handler and registers the single instance with the process lifecycle. From then on,
 * each start is passed on as onAppResumed and each stop as onAppSuspended.
 */
package com.sap.mdk.client.ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class MDKLifecycleObserver implements LifecycleObserver {
	private static final MDKLifecycleObserver instance = new MDKLifecycleObserver();

	private static IMDKEventHandler _callback;

	private MDKLifecycleObserver(){}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		_callback.onAppResumed();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		_callback.onAppSuspended();
	}

	public static void addObserver(IMDKEventHandler callback) {
    	// Only the first handler is kept and registration happens once; later calls are ignored,
    	// even when they pass a different handler.
    	if(_callback == null) {
    		_callback = callback;
    		ProcessLifecycleOwner.get().getLifecycle().addObserver(MDKLifecycleObserver.instance);
    	}
	}
}
