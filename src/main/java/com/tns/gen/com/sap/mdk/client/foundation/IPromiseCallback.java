/*
 * Forwards promise outcomes from Java to JavaScript. The constructor binds each instance to its
 * script object, and both callbacks box their arguments into an Object array and call the script
 * method of the same name with a void result type.
 */
package com.tns.gen.com.sap.mdk.client.foundation;

public class IPromiseCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.foundation.IPromiseCallback {
	public IPromiseCallback() {
		super();

		// Registers this instance with the runtime, so that the later callJSMethod calls on it
		// reach a script counterpart.
		com.tns.Runtime.initInstance(this);
	}

	public void onResolve(java.lang.Object p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "onResolve", void.class, args);
	}

	public void onRejected(java.lang.String p0, java.lang.String p1, java.lang.Exception p2)  {
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = p0;
		args[1] = p1;
		args[2] = p2;
		com.tns.Runtime.callJSMethod(this, "onRejected", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
