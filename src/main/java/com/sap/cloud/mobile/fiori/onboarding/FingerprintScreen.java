/*
 * Fingerprint confirmation screen. The constructor inflates the layout and binds its views, and
 * initialize applies texts and per-view visibility from the settings. showError shows or clears an
 * error line together with its icon. A button, with a listener set by the host, lets the user
 * switch to passcode entry.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.onboarding.ext.FingerprintScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * {@link FingerprintScreenSettings} allows you to customize the texts and the visibility of the
 * views of this screen.
 */
public class FingerprintScreen extends FrameLayout implements BaseScreen<FingerprintScreenSettings> {

    private final ImageView logo;
    private final TextView title;
    private final TextView detailText;
    private final ImageView fingerprintImage;
    private final Button passcodeButton;
    /**
     * showError always shows or hides this label and errorImage together.
     */
    private final TextView errorText;
    private final ImageView errorImage;
    private final ProgressBar progressBar;



    public FingerprintScreen(Context context) {
        this (context, null);
    }

    public FingerprintScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FingerprintScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_confirm_fingerprint, this);

        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.confirm_fingerprint_headline_label);
        detailText = findViewById(R.id.confirm_fingerprint_detail_label);
        fingerprintImage = findViewById(R.id.confirm_fingerprint_imageview);
        passcodeButton = findViewById(R.id.confirm_fingerprint_try_password_button);
        errorText = findViewById(R.id.fingerprint_error_label);
        errorImage = findViewById(R.id.error_sign_image);
        progressBar = findViewById(R.id.progress_bar);
    }

    public Button getPasscodeButton() {
        return passcodeButton;
    }

    /**
     * will display error text and image if parameter is not null, else will clear error text
     * from {@link #errorText} view
     * @param errorText error text to show
     */
    public void showError(@Nullable  String errorText) {
        // A null message clears the text and hides both label and icon. An empty string is not
        // null, so it shows the icon beside a blank label. INVISIBLE keeps their space, so the
        // layout does not jump between attempts.
        this.errorText.setText(errorText != null ? errorText : "");
        this.errorText.setVisibility(errorText != null ? VISIBLE : INVISIBLE);
        this.errorImage.setVisibility(errorText != null ? VISIBLE : INVISIBLE);
    }

    public void setPasscodeButtonClickListener(View.OnClickListener arg) {
        passcodeButton.setOnClickListener(arg);
    }

    /**
     * Null texts keep the layout's own strings. Each visibility flag is applied on every call,
     * whether or not its text was given.
     */
    public void initialize(@NonNull FingerprintScreenSettings settings) {
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }
        // Hidden views use INVISIBLE, so they keep their space and the remaining views do not
        // shift.
        title.setVisibility(settings.isTitleVisible() ? VISIBLE : INVISIBLE);

        if (settings.getDetailText() != null) {
            detailText.setText(settings.getDetailText());
        }

        detailText.setVisibility(settings.isDetailTextVisible() ? VISIBLE : INVISIBLE);

        if (settings.getPasscodeButtonText() != null) {
            passcodeButton.setText(settings.getPasscodeButtonText());
        }

        // Hiding this button removes the on-screen route to the listener set by
        // setPasscodeButtonClickListener.
        passcodeButton.setVisibility(settings.isPasscodeButtonVisible() ? VISIBLE : INVISIBLE);
        fingerprintImage.setVisibility(settings.isFingerprintImageVisible() ? VISIBLE : INVISIBLE);
    }
}
