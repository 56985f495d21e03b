/*
 * Single-method listener that receives each incoming push message as an untyped object.
 */
package com.sap.mdk.client.foundation.push;

public interface IEventCallback {
    void onMessage(Object data);
}
