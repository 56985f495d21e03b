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

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.ext.BasicAuthenticationScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * An Implementation of Fiori Basic Authentication Screen.
 */

public class BasicAuthenticationScreen extends FrameLayout implements BaseScreen<BasicAuthenticationScreenSettings> {

	private final TextView title;
	private final TextView instruction;
	private final SimplePropertyFormCell userNameField;
	private final SimplePropertyFormCell passwordField;
	private final Button okButton;
	private final ProgressBar progressBar;

	public BasicAuthenticationScreen(@NonNull Context context) {
		this(context, null);
	}

	public BasicAuthenticationScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasicAuthenticationScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Inflates activity_basic_authentication and caches its children once. The fields are final,
	 * so these lookups are their only assignment.
	 */
	public BasicAuthenticationScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, R.layout.activity_basic_authentication, this);

		this.title = findViewById(R.id.screen_title);
		this.instruction = findViewById(R.id.screen_instruction);
		this.userNameField = findViewById(R.id.basic_auth_user_name_cell);
		this.passwordField = findViewById(R.id.basic_auth_password_cell);
		this.okButton = findViewById(R.id.basic_auth_screen_ok_button);
		this.progressBar = findViewById(R.id.progress_bar);
	}

	/**
	 * Gets Input SimplePropertyFormCell for username on the BasicAuthenticationScreen.
	 * @return SimplePropertyFormCell containing userName Field
	 */

	public SimplePropertyFormCell getUserNameField() {
		return userNameField;
	}

	/**
	 * Gets Input SimplePropertyFormCell for password on the BasicAuthenticationScreen.
	 * @return SimplePropertyFormCell containing password Field
	 */
	public SimplePropertyFormCell getPasswordField() {
		return passwordField;
	}

	/**
	 * Gets ok button on the BasicAuthenticationScreen.
	 * @return Button ok button
	 */
	public Button getOkButton() {
		return okButton;
	}

	/**
	 * Set onClick Listener to the Ok Button.
	 *
	 * @param okButtonListener listener to be called when ok button is clicked.
	 */
	public void setOkButtonClickListener(View.OnClickListener okButtonListener) {
		okButton.setOnClickListener(okButtonListener);
	}

	/**
	 * Set the visibility of the progress bar.
	 *
	 * @param visibilityStatus visibility of progress bar
	 */
	public void showProgressBar(boolean visibilityStatus) {
		// INVISIBLE keeps the bar's space reserved, so hiding it does not shift the form.
		this.progressBar.setVisibility(visibilityStatus ? VISIBLE : INVISIBLE);
	}

	/**
	 * Set the titles and instruction based on the provided settings.
	 *
	 * @param basicAuthenticationScreenSettings settings for initialize
	 */
	@Override
	public void initialize(@NonNull BasicAuthenticationScreenSettings basicAuthenticationScreenSettings) {
		// Null values leave the text defined in the layout unchanged. The field values themselves
		// are not touched here.
		if (basicAuthenticationScreenSettings.getTitle() != null)
			title.setText(basicAuthenticationScreenSettings.getTitle());

		if(basicAuthenticationScreenSettings.getInstruction() != null)
			instruction.setText(basicAuthenticationScreenSettings.getInstruction());

		if (basicAuthenticationScreenSettings.getOkButtonText() != null)
			okButton.setText(basicAuthenticationScreenSettings.getOkButtonText());

		// The ok button always starts disabled after initialize. The caller must enable it through
		// getOkButton once the input is acceptable.
		okButton.setEnabled(false);
	}

	/**
	 * Set invalid username as an error message
	 *
	 * @param errorText error message for invalid username
	 */
	public void showValidationError(String errorText) {
		// Only the username cell is marked with the error; the password cell is left as is. Ok is
		// disabled so the rejected input cannot be resubmitted unchanged.
		userNameField.setErrorEnabled(true);
		userNameField.setError(errorText);
		okButton.setEnabled(false);
	}

	/**
	 * Clear UserName and Password fields value
	 */
	public void clearFormValue() {
		// Both values become empty strings and ok is disabled, since an empty form has nothing to
		// submit.
		userNameField.setValue("");
		passwordField.setValue("");
		okButton.setEnabled(false);
	}
}
