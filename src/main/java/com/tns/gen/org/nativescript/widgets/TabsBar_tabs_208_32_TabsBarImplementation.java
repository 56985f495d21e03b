/*
 * Links a TabsBar view to script code. Each of the three constructors forwards to the matching
 * superclass constructor and then registers the instance with the NativeScript runtime. Tap and
 * selection-change events are passed by name through Runtime.callJSMethod, with their int
 * arguments boxed.
 */
package com.tns.gen.org.nativescript.widgets;

public class TabsBar_tabs_208_32_TabsBarImplementation extends org.nativescript.widgets.TabsBar implements com.tns.NativeScriptHashCodeProvider {
	public TabsBar_tabs_208_32_TabsBarImplementation(android.content.Context context){
		super(context);

		com.tns.Runtime.initInstance(this);
	}

	public TabsBar_tabs_208_32_TabsBarImplementation(android.content.Context context, android.util.AttributeSet attrs){
		super(context, attrs);

		com.tns.Runtime.initInstance(this);
	}

	public TabsBar_tabs_208_32_TabsBarImplementation(android.content.Context context, android.util.AttributeSet attrs, int defaultStyle){
		super(context, attrs, defaultStyle);

		com.tns.Runtime.initInstance(this);
	}

	public boolean onTap(int index){
		Object[] args = new Object[1];
		args[0] = index;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onTap", boolean.class, args);
		// The cast unboxes the handler's result, so a null return would throw NullPointerException
		// here.
		return (boolean)retValue;
	}

	/**
	 * Both the previous and the new position are forwarded, in that order, so the handler can
	 * compare them.
	 */
	public void onSelectedPositionChange(int prev, int newIndex){
		Object[] args = new Object[2];
		args[0] = prev;
		args[1] = newIndex;
		Object retValue = com.tns.Runtime.callJSMethod(this, "onSelectedPositionChange", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object param_0){
		return super.equals(param_0);
	}

}
