/*
 * RecyclerView item animator with change animations off, so updated items redraw in place without
 * a cross-fade.
 */
package com.sap.mdk.client.ui.fiori.common;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class DefaultItemAnimatorNoChangeAnimation extends DefaultItemAnimator {

    public DefaultItemAnimatorNoChangeAnimation() {
        super();
        setSupportsChangeAnimations(false);
    }
}
