/*
 * Relays push-event messages to JavaScript by wrapping each message in a one-element array and
 * calling the script method of the same name on the object bound in the constructor.
 */
package com.tns.gen.com.sap.mdk.client.foundation.push;

public class IEventCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.foundation.push.IEventCallback {
	public IEventCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onMessage(java.lang.Object p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "onMessage", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
