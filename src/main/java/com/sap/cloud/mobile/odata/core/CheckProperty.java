package com.sap.cloud.mobile.odata.core;

public abstract class CheckProperty {
    /**
     * Returns the value of a property that must have been set; a null value throws
     * UndefinedException naming the property and its owner's class.
     */
    public static Object isDefined(Object owner, String property, Object value) {
        if (value == null) {
            throw UndefinedException.withMessage(CharBuffer.join5("Property '", property, "' of ", ClassName.of(owner), " is not defined."));
        }
        return value;
    }
}
