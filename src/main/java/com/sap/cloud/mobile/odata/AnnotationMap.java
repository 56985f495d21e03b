/*
 * Maps term names to annotations in a string-keyed map; lookups that must succeed throw instead of
 * returning null, and values copies the annotations into a new AnnotationList on each call.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * Annotations by term name.
 */
public class AnnotationMap extends MapBase {
    private final MapFromString map_ = new MapFromString(4);

    public AnnotationMap() {
    }

    /**
     * The annotation with the name; a missing one throws UndefinedException naming the caller.
     */
    public Annotation getRequiredForCaller(String name, Object caller) {
        Annotation annotation = (Annotation) map_.getWithString(name);
        // For name "Core.Description" and caller "Person", the message is: Annotation
        // 'Core.Description' not found in 'Person'.
        if (annotation == null) {
            throw UndefinedException.withMessage(CharBuffer.join4("Annotation '", name, "' not found in ", CharBuffer.join3("'", String.valueOf(caller), "'.")));
        }
        return annotation;
    }

    public UntypedMap getUntypedMap() {
        return map_;
    }

    public void set(String name, Annotation annotation) {
        map_.setWithString(name, annotation);
    }

    public AnnotationList values() {
        AnnotationList list = new AnnotationList();
        map_.copyValuesTo(list.getUntypedList());
        return list;
    }
}
