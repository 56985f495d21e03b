// Stand-in for the JavaScript runtime's annotation of the same name (the runtime itself is absent; see README).
package com.tns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the script that holds a generated class's implementation. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JavaScriptImplementation {
    String javaScriptFile();
}
