package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * An Implementation of Fiori API Confirm Passcode Screen.
 */

public class ConfirmPasscodeScreen extends FrameLayout implements BaseScreen<ConfirmPasscodeScreenSettings> {
	private final ImageView logo;
	private final TextView title;
	private final TextView instruction;
	private final EditText confirmPassCodeInputField;
	private final Button cancelButton;
	private final Button doneButton;
	private final ProgressBar progressBar;
	private final TextInputLayout inputLayout;
	private View errorText;


	public ConfirmPasscodeScreen(@NonNull Context context) {
		this(context, null);
	}

	public ConfirmPasscodeScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConfirmPasscodeScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ConfirmPasscodeScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, R.layout.activity_confirm_passcode, this);

		this.logo = findViewById(R.id.header_logo);
		this.title = findViewById(R.id.header_title);
		this.instruction = findViewById(R.id.header_instruction_text);
		this.confirmPassCodeInputField = findViewById(R.id.passcode_field);
		this.cancelButton = findViewById(R.id.cancel_button);
		this.doneButton = findViewById(R.id.done_button);
		this.progressBar = findViewById(R.id.progress_bar);
		this.inputLayout = findViewById(R.id.inputLayout);
		// The error view is looked up inside the input layout; enabling the error makes a new one,
		// so showErrorMessage looks it up again.
		this.errorText = this.inputLayout.findViewById(R.id.textinput_error);

	}

	/**
	 * To show error On Confirm Passcode screen.
	 * @param errorMessage error message to show
	 */
	public void showErrorMessage(String errorMessage) {
		// Error display is switched off, the text set, then switched on again. The same sequence
		// runs on every call, whether or not an error is already showing.
		inputLayout.setErrorEnabled(false);
		inputLayout.setError(errorMessage);
		inputLayout.setErrorEnabled(true);
		errorText = inputLayout.findViewById(R.id.textinput_error);
		//Workaround to get the space between error text
		errorText.setMinimumHeight(dpToPixel(16));
		// The minimum height and top padding are applied after the error is enabled, and again on
		// every call. At density 2.0 these are 32 px and 8 px.
		errorText.setPadding(0, dpToPixel(4), 0, 0);
	}

	/**
	 * clear the error on Confirm passcode screen.
	 */
	public void clearErrorMessage(){
		// Only hides the error. The last message text stays set on the layout until the next
		// showErrorMessage.
		inputLayout.setErrorEnabled(false);
	}

	/**
	 * set click listener to done button.
	 * @param doneButtonClickListener listener to call when done button is clicked
	 */
	public void setDoneButtonClickListener(View.OnClickListener doneButtonClickListener) {
		doneButton.setOnClickListener(doneButtonClickListener);
	}

	/**
	 * set click listener to cancel button.
	 *@param cancelButtonClickListener listener to call when cancel button is clicked
	 */
	public void setCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
		cancelButton.setOnClickListener(cancelButtonClickListener);
	}

	/**
	 * Converts dp to pixels by truncating toward zero. For example, 4 dp at density 2.625 is 10.5,
	 * which becomes 10 px.
	 */
	private int dpToPixel(int dip) {
		float density = getResources().getDisplayMetrics().density;
		return (int)(dip * density);
	}

	public EditText getConfirmPassCodeInputField() {
		return confirmPassCodeInputField;
	}

	/**
	 * Returns null when the field has no Editable, and an empty string when the field is merely
	 * empty.
	 */
	public String getPasscodeText() {
		Editable passcode = confirmPassCodeInputField.getText();
		return passcode == null ? null : passcode.toString();
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public Button getDoneButton() {
		return doneButton;
	}

	/**
	 * Updates the ProgressBar according to visibility.
	 *
	 * @param isVisible become visible when true is passed in isVisible
	 */
	public void showProgressBar(boolean isVisible) {
		// INVISIBLE keeps the bar's space reserved, so toggling it does not shift the layout.
		this.progressBar.setVisibility(isVisible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Set the titles and instruction based on the provided settings.
	 * @param confirmPasscodeScreenSettings settings for initialize
	 */
	@Override
	public void initialize(@NonNull ConfirmPasscodeScreenSettings confirmPasscodeScreenSettings) {
		// -1 means no custom icon was given, so the default cancel icon is used instead.
		int drawable = confirmPasscodeScreenSettings.getClearTextDrawableResId() != -1 ?
				confirmPasscodeScreenSettings.getClearTextDrawableResId() : R.drawable.ic_cancel_black_24dp;
		inputLayout.setEndIconDrawable(drawable);
		if (confirmPasscodeScreenSettings.getTitle() != null)
			title.setText(confirmPasscodeScreenSettings.getTitle());
		if (confirmPasscodeScreenSettings.getInstruction() != null)
			instruction.setText(confirmPasscodeScreenSettings.getInstruction());
		if (confirmPasscodeScreenSettings.getDoneButtonText() != null)
			doneButton.setText(confirmPasscodeScreenSettings.getDoneButtonText());
		if (confirmPasscodeScreenSettings.getCancelButtonText() != null)
			cancelButton.setText(confirmPasscodeScreenSettings.getCancelButtonText());
		// Every initialize drops any passcode already typed and disables done. The caller must
		// enable done through getDoneButton once the input is acceptable.
		confirmPassCodeInputField.setText("");
		doneButton.setEnabled(false);
	}
}
