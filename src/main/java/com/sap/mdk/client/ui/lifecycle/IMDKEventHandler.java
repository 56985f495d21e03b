/*
 * Callback contract for notifications that the app has resumed or been suspended.
 */
package com.sap.mdk.client.ui.lifecycle;

public interface IMDKEventHandler {
	public void onAppResumed();
	public void onAppSuspended();
}
