/*
 * Hands list picker events and queries to JavaScript. The constructor binds the instance to its
 * script object, and every method calls the same-named script method with its arguments through
 * callJSMethod. The page create and close requests, the expanded-status update and the selection
 * refresh return nothing. getForegroundActivity and getModalFrameTag cast the script result to
 * FragmentActivity and String.
 */
package com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models;

public class IListPickerFormCellCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.ui.fiori.formCell.models.IListPickerFormCellCallback {
	public IListPickerFormCellCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void createListPickerFragmentPage()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "createListPickerFragmentPage", void.class, args);
	}

	public void closeListPickerFragmentPage()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "closeListPickerFragmentPage", void.class, args);
	}

	public androidx.fragment.app.FragmentActivity getForegroundActivity()  {
		java.lang.Object[] args = new java.lang.Object[0];
		// The runtime is told to convert toward FragmentActivity, and the cast then throws
		// ClassCastException if the returned object is not one.
		return (androidx.fragment.app.FragmentActivity)com.tns.Runtime.callJSMethod(this, "getForegroundActivity", androidx.fragment.app.FragmentActivity.class, args);
	}

	public java.lang.String getModalFrameTag()  {
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.lang.String)com.tns.Runtime.callJSMethod(this, "getModalFrameTag", java.lang.String.class, args);
	}

	public void updateActionViewExpandedStatus(boolean p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		// The boolean is autoboxed to Boolean so it can sit in the Object array.
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "updateActionViewExpandedStatus", void.class, args);
	}

	public void refreshForSelections(java.lang.Object p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "refreshForSelections", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
