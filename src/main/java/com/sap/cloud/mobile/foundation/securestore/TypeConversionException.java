package com.sap.cloud.mobile.foundation.securestore;

/**
 * A stored value could not be converted to or from its Java type.
 */
public class TypeConversionException extends RuntimeException {

    public TypeConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
