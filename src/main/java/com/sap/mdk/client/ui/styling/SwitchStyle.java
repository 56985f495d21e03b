/*
 * Records a switch's thumb and track tint lists so they can later be set back on it, as
 * StylingHelper.applyStyle(SwitchCompat, SwitchStyle) does.
 */
package com.sap.mdk.client.ui.styling;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchStyle {

    private ColorStateList _thumbTintList;
    private ColorStateList _trackTintList;

    /**
     * The switch view must be non-null; either tint list may be null.
     */
    public SwitchStyle(SwitchCompat switchView) {
        _thumbTintList = switchView.getThumbTintList();
        _trackTintList = switchView.getTrackTintList();
    }

    public ColorStateList getThumbTintList() {
        return _thumbTintList;
    }

    public ColorStateList getTrackTintList() {
        return _trackTintList;
    }
}
