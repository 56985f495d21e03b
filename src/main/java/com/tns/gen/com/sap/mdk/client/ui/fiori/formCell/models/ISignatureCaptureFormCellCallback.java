/*
 * Connects a signature capture form cell to JavaScript. The constructor binds each instance to its
 * script object, and each method forwards its call there by name. Page creation and closing return
 * nothing, while the foreground activity and the modal frame tag are fetched from script and cast
 * to their Java types.
 */
package com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models;

public class ISignatureCaptureFormCellCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.ui.fiori.formCell.models.ISignatureCaptureFormCellCallback {
	public ISignatureCaptureFormCellCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void createSignatureCaptureFragmentPage()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "createSignatureCaptureFragmentPage", void.class, args);
	}

	public void closeSignatureCaptureFragmentPage()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "closeSignatureCaptureFragmentPage", void.class, args);
	}

	public androidx.fragment.app.FragmentActivity getForegroundActivity()  {
		java.lang.Object[] args = new java.lang.Object[0];
		return (androidx.fragment.app.FragmentActivity)com.tns.Runtime.callJSMethod(this, "getForegroundActivity", androidx.fragment.app.FragmentActivity.class, args);
	}

	public java.lang.String getModalFrameTag()  {
		java.lang.Object[] args = new java.lang.Object[0];
		// Passing String.class tells the runtime which Java type to convert the script value to
		// before the cast.
		return (java.lang.String)com.tns.Runtime.callJSMethod(this, "getModalFrameTag", java.lang.String.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
