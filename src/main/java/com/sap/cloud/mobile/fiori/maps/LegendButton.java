/*
 * A checkable toolbar button that flips its checked state and toggles the map legend through the
 * toolbar's map action provider.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;

public class LegendButton extends CheckableOverlayToolbarButton {

    public LegendButton(Context context) {
        super(context);
        setContentDescription(context.getString(R.string.map_legend_button));
        setImageResource(R.drawable.ic_outline_legend_24dp);
        // The checked state is flipped first, and then the provider's legend action is run.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
                getToolbar().getMapActionProvider().doLegendAction();
            }
        });
    }
}
