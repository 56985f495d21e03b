package com.sap.cloud.mobile.fiori.indicator;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress bar of the Fiori views; its look comes from the theme of the context it is created with.
 */
public class FioriProgressBar extends ProgressBar {
    public FioriProgressBar(Context context) {
        super(context);
    }
}
