/*
 * Handles the outcome of the biometric prompt for the credentials encryption key. On success,
 * startDone either opens the credentials secure store with the key unlocked by the cipher and
 * rebuilds the HTTP client from the stored OAuth token, or adds biometrics back to the key using
 * the passcode cached in AppConfig. Either way, the passcode source becomes "3". A static flag set
 * by MDKChangePasscodeActivity decides whether cancelling disables biometrics.
 */
package com.sap.mdk.client.ui.onboarding;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintActionHandler;
import com.sap.cloud.mobile.onboarding.fingerprint.FingerprintException;
import com.sap.mdk.client.foundation.SecureStoreHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.util.Arrays;

import javax.crypto.Cipher;

public class FingerprintActionHandlerImpl implements FingerprintActionHandler {
	private static boolean cancelMeansDisable = false;

	@Override
	public Cipher getCipher(Fragment fragment) {
		try {
			// Returns null when the cipher for the credentials alias cannot be obtained.
			return EncryptionUtil.getCipher("mdkcredentials");
		} catch (EncryptionError e) {
			return null;
		}
	}

	@Override
	public void startDone(Fragment fragment, Cipher cipher) throws FingerprintException {
		// Declared outside the try so the finally block can zero the key bytes whatever the
		// outcome.
		byte[] key = null;
		try {
			if (EncryptionUtil.getState("mdkcredentials") == EncryptionState.PASSCODE_BIOMETRIC) {

				// Getting encryption key for use on open
				SecureStoreHandler secStoreHandler = SecureStoreHandler.getInstance(AppConfig.getInstance().getApplicationContext());
				SecureKeyValueStore store = secStoreHandler.getSecureKeyValueStore();
				// The key is derived only when the store still needs opening; an already open
				// store is used as is.
				if (!store.isOpen()) {
					key = EncryptionUtil.getEncryptionKey("mdkcredentials", cipher);
					store.open(key);
				}

				OAuth2Token token = (OAuth2Token)store.get("OAuth_Token");
				AppConfig.getInstance().refreshOkHttpClient(token);
			} else {
				//Add biometrics back to the existing encryption key
				EncryptionUtil.enableBiometric("mdkcredentials", AppConfig.getInstance().getPasscode(), cipher);
			}
			AppConfig.getInstance().setPasscodeSource("3");
		} catch (EncryptionError | OpenFailureException e) {
			SharedLoggerManager.mdcError("Secure KeyValue Store opening with biometrics failed", e);
			// On failure the activity is not finished; the error is rethrown as a
			// FingerprintException.
			throw new FingerprintException(e);
		} finally {
			if (key != null) {
				Arrays.fill(key, (byte)0);
			}

		}

		fragment.getActivity().setResult(Activity.RESULT_OK);
		fragment.getActivity().finish();
	}
	@Override
	public void fallback(Fragment fragment) throws InterruptedException {
		// When set, cancelling removes biometrics from the key using the cached passcode and sets
		// the source to "1". A failure is only logged, and the activity still finishes as
		// cancelled.
		if (cancelMeansDisable) {
			try {
				EncryptionUtil.disableBiometric("mdkcredentials", AppConfig.getInstance().getPasscode());
				AppConfig.getInstance().setPasscodeSource("1");
			} catch (EncryptionError e) {
				SharedLoggerManager.mdcError("Exception while disabling fingerprint.", e);
			}
		}
		fragment.getActivity().setResult(Activity.RESULT_CANCELED);
		fragment.getActivity().finish();
	}

	@Override
	public void shouldResetPasscode(Fragment fragment) throws InterruptedException {
		// Treated exactly like a cancel.
		fallback(fragment);
	}

	public static void setCancelMeansDisable (boolean enable) {
		cancelMeansDisable = enable;
	}
}
