/*
 * Narrows an arbitrary object to MapFromString, returning it unchanged when it is one and
 * otherwise throwing a CastException that names the target type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.MapFromString;

/** @exclude */
abstract class Any_as_core_MapFromString {
  public static MapFromString cast(Object o) {
    if (o instanceof MapFromString) {
      return (MapFromString)o;
    }
    throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.core.MapFromString");
  }
}
