/*
 * Shows the fingerprint error screen with a headline, a detail text and an optional reset button.
 * FingerprintErrorPresenter fills the views from the intent's FingerprintErrorSettings, and a
 * click on reset calls onResetTriggered, which may start the reset task through
 * FingerprintErrorView.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

public class FingerprintErrorActivity extends AbstractFingerprintActivity {

    protected TextView headlineLabel;
    protected TextView detailLabel;
    protected Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FingerprintErrorView writes into these three fields, so they must be assigned before
        // applyConfiguration pushes the configured text.
        resetButton = (Button) findViewById(R.id.fingerprint_error_reset_button);
        headlineLabel = (TextView) findViewById(R.id.fingerprint_error_headline_label);
        detailLabel = (TextView) findViewById(R.id.fingerprint_error_detail_label);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FingerprintErrorPresenter) presenter).onResetTriggered();
            }
        });

        // Widens the reset button's touch area through ButtonHelper.
        ButtonHelper.addTouchableDelegate(resetButton, this.getApplicationContext());

        ((FingerprintErrorPresenter) presenter).applyConfiguration(isNewFragment);
    }

    @Override
    void fingerprintContentView() {
        setContentView(R.layout.activity_error_fingerprint);
    }

    @Override
    void setFingerprintPresenter() {
        presenter = new FingerprintErrorPresenter(new FingerprintErrorView(this));
        ((FingerprintErrorPresenter) presenter).setFingerprintSettings(new FingerprintErrorSettings(getIntent()));
    }
}
