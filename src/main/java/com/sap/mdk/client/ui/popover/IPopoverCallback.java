/*
 * Callback that receives the onPress value of a tapped popover item.
 */
package com.sap.mdk.client.ui.popover;

public interface IPopoverCallback {
    void onPress(Object arg);
}
