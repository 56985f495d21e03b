/*
 * Passes onboarding results and progress to JavaScript. The constructor binds each instance to its
 * script object, and each method wraps its single argument in a one-element array and calls the
 * script method of the same name. The three finished callbacks carry a String-to-String map of
 * parameters, while QR scan completion and stage changes carry one string.
 */
package com.tns.gen.com.sap.mdk.client.ui.onboarding;

public class IWelcomeScreenCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.ui.onboarding.IWelcomeScreenCallback {
	public IWelcomeScreenCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void finishedOnboardingWithParams(java.util.Map<java.lang.String, java.lang.String> p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		// The whole map goes into the array as one element, so the script method receives it as a
		// single argument rather than as separate entries.
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "finishedOnboardingWithParams", void.class, args);
	}

	public void finishedRestoringWithParams(java.util.Map<java.lang.String, java.lang.String> p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "finishedRestoringWithParams", void.class, args);
	}

	public void finishedLoadingRegistrationInfo(java.util.Map<java.lang.String, java.lang.String> p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "finishedLoadingRegistrationInfo", void.class, args);
	}

	public void qrCodeScanComplete(java.lang.String p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "qrCodeScanComplete", void.class, args);
	}

	public void setOnboardingStage(java.lang.String p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "setOnboardingStage", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
