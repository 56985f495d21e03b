/*
 * Starts the NativeScript runtime when the process's Application is created and routes application
 * callbacks to script code. Each callback checks Runtime.isInitialized: when the runtime is not
 * ready it falls back to the platform implementation, otherwise it forwards to the script handler
 * via callJSMethod. The constructor also stores the instance in a static field for global lookup.
 */
package sap.mdkclient;

@com.tns.JavaScriptImplementation(javaScriptFile = "./application.js")
public class MDKAndroidApplication extends android.app.Application implements com.tns.NativeScriptHashCodeProvider {
	public void onCreate(){
		// The runtime is set up before anything else; if it still reports uninitialized, only the
		// platform onCreate runs and the script handler is skipped.
		com.tns.Runtime runtime = com.tns.RuntimeHelper.initRuntime(this);

		if (!com.tns.Runtime.isInitialized()) {
			try {
				super.onCreate();
			} catch(Throwable throwable) {
				// Any failure from the superclass is rethrown unchecked, so checked exceptions
				// also propagate.
				throw new RuntimeException(throwable);
			}

			return;
		}

		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);

		// run is invoked only after the script onCreate, and only when initRuntime returned a
		// runtime.
		if (runtime != null) {
			runtime.run();
		}
	}

	public void onConfigurationChanged(android.content.res.Configuration param_0){
		if (!com.tns.Runtime.isInitialized()) {
			try {
				super.onConfigurationChanged(param_0);
			} catch(Throwable throwable) {
				throw new RuntimeException(throwable);
			}

			return;
		}

		Object[] args = new Object[1];
		args[0] = param_0;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onConfigurationChanged", void.class, args);
	}

	protected void attachBaseContext(android.content.Context base){
		if (!com.tns.Runtime.isInitialized()) {
			try {
				super.attachBaseContext(base);
			} catch(Throwable throwable) {
				throw new RuntimeException(throwable);
			}

			return;
		}

		Object[] args = new Object[1];
		args[0] = base;
		Object retValue = com.tns.Runtime.callJSMethod(this, "attachBaseContext", void.class, args);
	}

	/**
	 * Holds null until the constructor runs, so getInstance returns null before the Application
	 * exists.
	 */
	private static android.app.Application thiz = null;

	public static android.app.Application getInstance() {
		return thiz;
	}


	public MDKAndroidApplication() {
		super();
		thiz = this;
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object param_0){
		return super.equals(param_0);
	}

}
