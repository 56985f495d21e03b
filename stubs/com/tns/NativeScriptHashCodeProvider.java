// Stand-in for the JavaScript runtime's interface of the same name (the runtime itself is absent; see README).
package com.tns;

/** Marks a generated class whose instances are bound to a script-side object; hashCode and equals can reach Java's. */
public interface NativeScriptHashCodeProvider {
    int hashCode__super();

    boolean equals__super(Object other);
}
