package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sap.cloud.mobile.fiori.R;

/**
 * A square button of an {@link OverlayToolbar}.
 */
public class OverlayToolbarButton extends AppCompatImageButton {
    public OverlayToolbarButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.ripple);
    }

    /**
     * @return the toolbar holding this button, or null while it is not on one
     */
    public OverlayToolbar getToolbar() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof OverlayToolbar)) {
            parent = parent.getParent();
        }
        return (OverlayToolbar) parent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is dimmed.
        setImageAlpha(enabled ? 255 : 97);
    }
}
