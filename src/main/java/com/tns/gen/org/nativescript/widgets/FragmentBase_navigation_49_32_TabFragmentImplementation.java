/*
 * Binds a FragmentBase subclass to script code: the constructor registers the new instance with
 * the NativeScript runtime, and each of the four lifecycle callbacks packs its parameters into an
 * Object array in declaration order and hands them to Runtime.callJSMethod under the same method
 * name. The Java side does no lifecycle work of its own.
 */
package com.tns.gen.org.nativescript.widgets;

public class FragmentBase_navigation_49_32_TabFragmentImplementation extends org.nativescript.widgets.FragmentBase implements com.tns.NativeScriptHashCodeProvider {
	public FragmentBase_navigation_49_32_TabFragmentImplementation(){
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onCreate(android.os.Bundle saveInstance){
		Object[] args = new Object[1];
		args[0] = saveInstance;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle saveInstance){
		Object[] args = new Object[3];
		args[0] = inflater;
		args[1] = container;
		args[2] = saveInstance;
		// The runtime is asked for a View and the result is cast directly, so a null from the
		// handler reaches the caller as null.
		Object retValue = com.tns.Runtime.callJSMethod(this, "onCreateView", android.view.View.class, args);
		return (android.view.View)retValue;
	}

	public void onPause(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onPause", void.class, args);
	}

	public void onDestroyView(){
		Object[] args = new Object[0];
		Object retValue = com.tns.Runtime.callJSMethod(this, "onDestroyView", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object param_0){
		return super.equals(param_0);
	}

}
