/*
 * Routes section list events and data lookups to JavaScript. The constructor binds each instance
 * to its script object, and every method packs any arguments into an Object array and calls the
 * same-named script method. getBoundData, isDataBounded and getView take an item index and return
 * a JSONObject, a boolean or a View. The press, search, paging, footer and elevation callbacks
 * return nothing.
 */
package com.tns.gen.com.sap.mdk.client.ui.fiori.sections;

public class ISectionCallback implements com.tns.NativeScriptHashCodeProvider, com.sap.mdk.client.ui.fiori.sections.ISectionCallback {
	public ISectionCallback() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void footerPressed()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "footerPressed", void.class, args);
	}

	public org.json.JSONObject getBoundData(int p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		// The index is autoboxed to Integer, so the script receives it as a number.
		args[0] = p0;
		return (org.json.JSONObject)com.tns.Runtime.callJSMethod(this, "getBoundData", org.json.JSONObject.class, args);
	}

	public boolean isDataBounded(int p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		// The result is cast to Boolean and then unboxed, so a null result from the script call
		// would throw NullPointerException here.
		return (Boolean)com.tns.Runtime.callJSMethod(this, "isDataBounded", boolean.class, args);
	}

	public android.view.View getView(int p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		return (android.view.View)com.tns.Runtime.callJSMethod(this, "getView", android.view.View.class, args);
	}

	public void loadMoreItems()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "loadMoreItems", void.class, args);
	}

	public void onAccessoryPress(int p0, android.view.View p1)  {
		// The order is fixed: the script method receives the index first and the pressed view
		// second.
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = p0;
		args[1] = p1;
		com.tns.Runtime.callJSMethod(this, "onAccessoryPress", void.class, args);
	}

	public void onPress(int p0, android.view.View p1)  {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = p0;
		args[1] = p1;
		com.tns.Runtime.callJSMethod(this, "onPress", void.class, args);
	}

	public void searchUpdated(java.lang.String p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "searchUpdated", void.class, args);
	}

	public void updateActionBarElevation(boolean p0)  {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = p0;
		com.tns.Runtime.callJSMethod(this, "updateActionBarElevation", void.class, args);
	}

	public void onAnalyticViewPress()  {
		java.lang.Object[] args = new java.lang.Object[0];
		com.tns.Runtime.callJSMethod(this, "onAnalyticViewPress", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object p0) {
		return super.equals(p0);
	}

}
