/*
 * Lets Java form-cell code call back into JavaScript. Each method packs its arguments into an
 * Object array and calls the same-named script method on the instance bound in the constructor.
 * Among the callbacks, only getView returns a value, converted to Object; the others return
 * nothing.
 */
package com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models;

public class IFormCellCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.ui.fiori.formCell.models.IFormCellCallback {
	public IFormCellCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public java.lang.Object getView()  {
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.lang.Object)com.tns.Runtime.callJSMethod(this, "getView", java.lang.Object.class, args);
	}

	public void loadMoreItems()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "loadMoreItems", void.class, args);
	}

	public void onPress(int p0, android.view.View p1)  {
		java.lang.Object[] args = new java.lang.Object[2];
		// The int is autoboxed to Integer here, because the argument array holds only objects.
		args[0] = p0;
		args[1] = p1;
		com.tns.Runtime.callJSMethod(this, "onPress", void.class, args);
	}

	public void valueChanged(java.lang.Object p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "valueChanged", void.class, args);
	}

	public void searchUpdated(java.lang.String p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "searchUpdated", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
