/*
 * Connects a FragmentBase subclass to a script implementation: the constructor registers the
 * object with the NativeScript runtime, then four lifecycle callbacks copy their parameters into
 * an Object array and dispatch them to a handler of the same name through Runtime.callJSMethod.
 * Return values of the void handlers are ignored.
 */
package com.tns.gen.org.nativescript.widgets;

public class FragmentBase_view_37_32_TabFragmentImplementation extends org.nativescript.widgets.FragmentBase implements com.tns.NativeScriptHashCodeProvider {
	public FragmentBase_view_37_32_TabFragmentImplementation(){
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
		// The View returned by the handler is cast and handed back unchanged, null included.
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
