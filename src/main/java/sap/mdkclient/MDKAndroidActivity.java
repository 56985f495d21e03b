/*
 * Hosts the app's main activity on top of FragmentActivity while leaving its behaviour to script
 * code named by the JavaScriptImplementation annotation. Both constructors register the instance
 * with the NativeScript runtime after the superclass is built. Every lifecycle, result, permission
 * and back-press callback then boxes its parameters into an Object array and forwards them to a
 * same-named handler through Runtime.callJSMethod. No overridden method calls its superclass here.
 */
package sap.mdkclient;

@com.tns.JavaScriptImplementation(javaScriptFile = "./vendor.js")
public class MDKAndroidActivity extends androidx.fragment.app.FragmentActivity implements com.tns.NativeScriptHashCodeProvider {
	public MDKAndroidActivity(){
		super();

		// Registration comes after super() so the activity object exists before the runtime links
		// it.
		com.tns.Runtime.initInstance(this);
	}

	public MDKAndroidActivity(int contentLayoutId){
		super(contentLayoutId);

		com.tns.Runtime.initInstance(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data){
		Object[] args = new Object[3];
		args[0] = requestCode;
		args[1] = resultCode;
		args[2] = data;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onActivityResult", void.class, args);
	}

	protected void onCreate(android.os.Bundle savedInstanceState){
		Object[] args = new Object[1];
		args[0] = savedInstanceState;
		// No superclass call is made in this method; any base-class onCreate work happens only if
		// the script handler does it.
		Object retValue = com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	protected void onDestroy(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onDestroy", void.class, args);
	}

	protected void onNewIntent(android.content.Intent intent){
		Object[] args = new Object[1];
		args[0] = intent;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onNewIntent", void.class, args);
	}

	protected void onSaveInstanceState(android.os.Bundle outState){
		Object[] args = new Object[1];
		args[0] = outState;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onSaveInstanceState", void.class, args);
	}

	protected void onStart(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onStart", void.class, args);
	}

	protected void onStop(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onStop", void.class, args);
	}

	/**
	 * The permission and result arrays are passed as they are, so the handler sees the same array
	 * objects in matching order.
	 */
	public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults){
		Object[] args = new Object[3];
		args[0] = requestCode;
		args[1] = permissions;
		args[2] = grantResults;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onRequestPermissionsResult", void.class, args);
	}

	public void onBackPressed(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onBackPressed", void.class, args);
	}

	/**
	 * This overload shares the handler name onCreate with the single-argument version; only the
	 * argument count, two here, tells the calls apart.
	 */
	public void onCreate(android.os.Bundle savedInstanceState, android.os.PersistableBundle persistentState){
		Object[] args = new Object[2];
		args[0] = savedInstanceState;
		args[1] = persistentState;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	public void onSaveInstanceState(android.os.Bundle outState, android.os.PersistableBundle outPersistentState){
		Object[] args = new Object[2];
		args[0] = outState;
		args[1] = outPersistentState;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onSaveInstanceState", void.class, args);
	}

	/**
	 * The superclass hashCode and equals are reachable under these separate names even when the
	 * script side overrides them.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object param_0){
		return super.equals(param_0);
	}

}
