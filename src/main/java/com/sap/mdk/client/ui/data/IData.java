package com.sap.mdk.client.ui.data;

import org.json.JSONObject;

/** Interface for widget data. */
public interface IData {
  /**
   * The backing JSON state that all widget data accessors read from.
   */
  JSONObject getData();
}
