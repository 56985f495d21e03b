package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * An Implementation of Fiori Activation Screen View Component.
 */
public class ActivationScreen extends FrameLayout implements BaseScreen<ActivationScreenSettings> {

	private TextView activationTitle;
	private TextView activationInstruction;
	private TextInputEditText emailInputField;
	private final Button chooseDiscoveryButton;
	private Button discoveryButton;
	private Button chooseQRCodeButton;
	private ProgressBar progressBar;
	private TextInputLayout inputLayout;

	public ActivationScreen(@NonNull Context context) {
		this(context, null);
	}

	public ActivationScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActivationScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Inflates activity_activation_v2 into this view and caches its children once. Every id looked
	 * up here must exist in that layout, or the matching field stays null.
	 */
	public ActivationScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, R.layout.activity_activation_v2, this);
		this.activationTitle = findViewById(R.id.activationscreen_title);
		this.activationInstruction = findViewById(R.id.activationscreen_instruction);
		this.emailInputField = findViewById(R.id.activation_email_address);
		this.chooseDiscoveryButton = findViewById(R.id.activationscreen_button_choose_discovery);
		this.discoveryButton = findViewById(R.id.activationscreen_button_discovery);
		this.chooseQRCodeButton = findViewById(R.id.activationscreen_button_choose_qrcode_scan);
		this.progressBar = findViewById(R.id.progress_bar);
		this.inputLayout = findViewById(R.id.inputLayout);
	}

	/**
	 * Supplies the active settings for the activation screen.
	 *
	 * @param activationSettings settings for initialize
	 */
	@Override
	public void initialize(ActivationScreenSettings activationSettings) {
		// The end icon is set for every screen type, even when the email field is hidden. The
		// resource id is passed through as is, with no -1 fallback like the one in
		// ConfirmPasscodeScreen.
		inputLayout.setEndIconDrawable(activationSettings.getDiscoveryEmailClearTextDrawableResId());
		// Only CHOOSE_ACTIVATION_METHOD gets the choice layout. Every other screen type falls to
		// the email discovery layout below.
		switch (activationSettings.getScreenType()) {
			// Shows the two choice buttons and hides the email field and the discovery button.
			// Each branch sets all four visibilities, so calling initialize again fully switches
			// modes.
			case CHOOSE_ACTIVATION_METHOD:
				inputLayout.setVisibility(GONE);
				discoveryButton.setVisibility(GONE);
				chooseDiscoveryButton.setVisibility(VISIBLE);
				if (activationSettings.getChooseDiscoveryButtonText() != null) {
					chooseDiscoveryButton.setText(activationSettings.getChooseDiscoveryButtonText());
				}
				chooseQRCodeButton.setVisibility(VISIBLE);
				if (activationSettings.getChooseQRCodeButtonText() != null) {
					chooseQRCodeButton.setText(activationSettings.getChooseQRCodeButtonText());
				}
				break;
			default:
				inputLayout.setVisibility(VISIBLE);
				discoveryButton.setVisibility(VISIBLE);
				// The discovery button always starts disabled, and nothing in this class enables
				// it. The caller must enable it through getDiscoveryButton once the email input is
				// acceptable.
				discoveryButton.setEnabled(false);
				chooseDiscoveryButton.setVisibility(GONE);
				chooseQRCodeButton.setVisibility(GONE);
				if (activationSettings.getDiscoveryButtonText() != null) {
					discoveryButton.setText(activationSettings.getDiscoveryButtonText());
				}
				break;
		}

		// A null title or instruction keeps whatever text the layout already holds.
		if (activationSettings.getTitle() != null) {
			activationTitle.setText(activationSettings.getTitle());
		}
		if (activationSettings.getInstruction() != null) {
			activationInstruction.setText(activationSettings.getInstruction());
		}
	}

	/**
	 * Set click listener to the choose discovery button.
	 *
	 * @param chooseDiscoveryButtonClickListener listener to be called when choose discovery button is clicked
	 */
	public void setChooseDiscoveryButtonOnClickListener(View.OnClickListener chooseDiscoveryButtonClickListener) {
		chooseDiscoveryButton.setOnClickListener(chooseDiscoveryButtonClickListener);
	}

	/**
	 * Set click listener to the choose QR Code button.
	 *
	 * @param chooseQRCodeButtonClickListener listener to be called when choose QR Code button is clicked
	 */
	public void setChooseQRCodeButtonOnClickListener(View.OnClickListener chooseQRCodeButtonClickListener) {
		chooseQRCodeButton.setOnClickListener(chooseQRCodeButtonClickListener);
	}

	/**
	 * set click listener to the discovery button.
	 *
	 * @param discoveryButtonClickListener listener to be called when discovery button is clicked
	 */
	public void setDiscoveryButtonOnClickListener(View.OnClickListener discoveryButtonClickListener) {
		discoveryButton.setOnClickListener(discoveryButtonClickListener);
	}

	/**
	 * Gets TextField for email input on the ActivationScreen.
	 *
	 * @return TextInputEditText from email
	 */
	public TextInputEditText getEmailInputField() {
		return emailInputField;
	}

	/**
	 * Gets discovery button on the ActivationScreen.
	 *
	 * @return Button discovery
	 */
	public Button getDiscoveryButton() {
		return discoveryButton;
	}

	/**
	 * Updates the ProgressBar according to visibility.
	 *
	 * @param visibilityStatus become visible when true is passed in visibilityStatus
	 */
	public void showProgress(boolean visibilityStatus) {
		if (visibilityStatus) {
			progressBar.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the bar's space reserved, so the screen does not
			// shift when progress is toggled.
			progressBar.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Gets choose discovery button on the ActivationScreen.
	 *
	 * @return Button choose discovery
	 */
	public Button getChooseDiscoveryButton() {
		return chooseDiscoveryButton;
	}

}
