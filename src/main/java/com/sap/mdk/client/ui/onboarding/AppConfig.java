/*
 * Holds process-wide onboarding state behind one shared instance: connection settings parsed from
 * onboarding parameters, URL allow lists, the passcode policy and a cached passcode. Onboarding
 * fills the settings with processOnboardingParams and the whitelist methods, and
 * isWhitelistedConnectionSetting checks URLs against built-in and configured entries.
 * processPasscodePolicy pulls the server's password policy through OkHttpClientHandler and
 * persists it in an auxiliary secure store, which getPasscodePolicy and isUserAttemptsMaxedOut
 * later read. It then loads user info and reports it through the registered
 * IWelcomeScreenCallback. setApplicationContext must be called before any method that opens the
 * store or reads the device ID.
 */
package com.sap.mdk.client.ui.onboarding;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;
import com.sap.cloud.mobile.foundation.user.UserInfo;
import com.sap.cloud.mobile.foundation.user.UserRoles;
import com.sap.cloud.mobile.onboarding.passcode.PasscodePolicy;
import com.sap.mdk.client.foundation.Constants;
import com.sap.mdk.client.foundation.OkHttpClientConfigurator;
import com.sap.mdk.client.foundation.OkHttpClientHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfig {
	private static final String TAG = "AppConfig";
	/**
	 * Static, so the value is shared. It starts at "1", is set to "0" when the server disables its
	 * policy, to "3" after biometric setup, and back to "1" when biometrics are disabled.
	 */
	private static String _passcodeSource = "1";
	/**
	 * Marker value: any connection setting still equal to it makes isConnectionSettingsValid
	 * false.
	 */
	private final String DEFAULT_DATA = "safe.default.data";
	/**
	 * Preloaded with every key from Constants.CONNECTION_SETTINGS_KEYS mapped to null, so a key
	 * stays null until onboarding supplies a value for it.
	 */
	private Map<String, String> connectionSettings = new HashMap<>();
	/**
	 * For https URLs every entry is tried as a host suffix, so only the dotted domains can match.
	 * For a RedirectUrl without https every entry is tried as a prefix.
	 */
	private static final String[] _DEFAULT_URLWHITELIST_DOMAINS = {".hana.ondemand.com", ".hanatrial.ondemand.com", "sapmobilesvcs://oauth2redirect", "seamclient://oauth2redirect", "mdkclient://oauth2redirect"};
	private static final AppConfig _instance = new AppConfig();
	private SecureKeyValueStore _auxStore;
	private IWelcomeScreenCallback callback;
	private boolean _isOnboarding = false;
	private Context _applicationContext = null;
	private boolean _isUserChangingPasscode = false;
	private boolean _allowCertificatesForCPmsLogin = false;
	private String _connectionInfoToastMessage = "";
	private JSONObject _cacheSettings = null;
	private List<String> _URLWhitelist = new ArrayList<>();
	private List<String> _appSchemeURLWhitelist = new ArrayList<>();
	/**
	 * Copy of the passcode the user typed; FingerprintActionHandlerImpl reads it to enable or
	 * disable biometrics on the credentials key.
	 */
	private char[] passcode = null;

	private AppConfig() {

		for (String key : Constants.CONNECTION_SETTINGS_KEYS) {
			connectionSettings.put(key, null);
		}

	}


	public static AppConfig getInstance() {
		return _instance;
	}

    public Map<String, String> getConnectionSettings () {
		return connectionSettings;
	}

	private void addConnectionSetting(String key, String value) {
	    this.connectionSettings.put(key, value);
	}

	public boolean isConnectionSettingsValid () {
		// Right after construction every value is null, so this stays false until each key has a
		// non-null value that is not DEFAULT_DATA.
		return !connectionSettings.containsValue(null) && !connectionSettings.containsValue(this.DEFAULT_DATA);
	}


	public OkHttpClient getOkHttpClient () {
		return ClientProvider.get();
	}

	public IWelcomeScreenCallback getCallback () {
		return this.callback;
	}

	public void setCallback (IWelcomeScreenCallback callback) {

		this.callback = callback;
	}

	public void setApplicationContext(Context context) {
		_applicationContext = context;

	}

	public Context getApplicationContext() {
		return _applicationContext;
	}

	public void processPasscodePolicy() {
		// Order matters: the policy is fetched, then written to the aux store (which also resets
		// the retry count), and only then is registration info loaded.
		PasscodePolicy policy = getCPmsPolicy(new PasscodePolicy());

		persistWithSecureStore(policy);

		loadRegistrationInfo();
	}

	/**
	 * Starts from the given policy's defaults and overwrites fields only when the settings carry a
	 * passwordPolicy object with passwordPolicyEnabled true. JSONObject.get throws when the key is
	 * absent; that exception is caught, and the policy comes back unchanged.
	 */
	private PasscodePolicy getCPmsPolicy(PasscodePolicy policy) {
		// Here to pull policy from CPms
		OkHttpClientHandler httpClientHandler = OkHttpClientHandler.getInstance(_applicationContext);
		if(httpClientHandler.getSettings() != null) {
			try {
				JSONObject settingsPasswordPolicy = (JSONObject) httpClientHandler.getSettings().get("passwordPolicy");
				if (settingsPasswordPolicy != null) {
					if (settingsPasswordPolicy.optBoolean("passwordPolicyEnabled", false)) {

						// General Settings

						policy.setSkipEnabled(settingsPasswordPolicy.optBoolean("passwordPolicyDefaultPasswordAllowed", true));
						policy.setRetryLimit(settingsPasswordPolicy.optInt("passwordPolicyRetryLimit", 6));
						policy.setMinUniqueChars(settingsPasswordPolicy.optInt("passwordPolicyMinUniqueChars", 0));

						// Specific Passcode Policy

						policy.setMinLength(settingsPasswordPolicy.optInt("passwordPolicyMinLength", 4));

						// Options

						policy.setIsDigitsOnly(settingsPasswordPolicy.optBoolean("passwordPolicyIsDigitsOnly", false));
						policy.setHasUpper(settingsPasswordPolicy.optBoolean("passwordPolicyUpperRequired", false));
						policy.setHasSpecial(settingsPasswordPolicy.optBoolean("passwordPolicySpecialRequired", false));
						policy.setHasLower(settingsPasswordPolicy.optBoolean("passwordPolicyLowerRequired", false));
						policy.setAllowsFingerprint(settingsPasswordPolicy.optBoolean("passwordPolicyFingerprintEnabled", false));
						policy.setHasDigit(settingsPasswordPolicy.optBoolean("passwordPolicyDigitRequired", false));

					} else {
						// passcode policy is disabled on the CPms side, switch the passcode source
						AppConfig.getInstance().setPasscodeSource("0");
						SharedLoggerManager.mdcInfo("Passcode policy not enabled on Server. Using defaults");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return policy;
	}

	// Reads the stored policy, falling back to the defaults for missing values
	public PasscodePolicy getPasscodePolicy() {
		_auxStore = getAuxStore();
		// A fresh PasscodePolicy supplies the fallback for each key. The keys must match those
		// written by persistWithSecureStore, including the spelling MinUniquechars.
		PasscodePolicy policy = new PasscodePolicy();

		// General Settings
		policy.setAllowsFingerprint(getBooleanWithDefault(_auxStore, "AllowsTouchID", policy.allowsFingerprint()));
		policy.setHasDigit(getBooleanWithDefault(_auxStore, "HasDigit", policy.hasDigit()));
		policy.setHasLower(getBooleanWithDefault(_auxStore, "HasLower", policy.hasLower()));
		policy.setHasSpecial(getBooleanWithDefault(_auxStore, "HasSpecial", policy.hasSpecial()));
		policy.setHasUpper(getBooleanWithDefault(_auxStore, "HasUpper", policy.hasUpper()));
		policy.setIsDigitsOnly(getBooleanWithDefault(_auxStore, "IsDigitsOnly", policy.isDigitsOnly()));
		policy.setMinLength(getIntWithDefault(_auxStore, "MinLength", policy.getMinLength()));
		policy.setMinUniqueChars(getIntWithDefault(_auxStore, "MinUniquechars", policy.getMinUniqueChars()));
		policy.setRetryLimit(getIntWithDefault(_auxStore, "RetryLimit", policy.getRetryLimit()));
		policy.setSkipEnabled(getBooleanWithDefault(_auxStore, "SkipEnabled", policy.isSkipEnabled()));

		return policy;
	}

	public void isOnboarding(boolean onboarding){
		_isOnboarding = onboarding;
	}

	public boolean isOnboarding(){
		return _isOnboarding;
	}

	/**
	 * Values other than "1", "3", "0" or null leave the current source unchanged.
	 */
	public void setPasscodeSource(String passcodeSource) {
		if("1".equals(passcodeSource) ||
				"3".equals(passcodeSource) ||
				"0".equals(passcodeSource) ||
				passcodeSource == null) {

			_passcodeSource = passcodeSource;
		}
	}

	public String getPasscodeSource() {
		return _passcodeSource;
	}

	public void cachePasscode(char[] passwordEntered) {
		// Copies the array so the caller can wipe its own buffer without losing the cached value.
		passcode = Arrays.copyOf(passwordEntered, passwordEntered.length);
	}

	public char[] getPasscode() {
		return passcode;
	}

	public void clearPasscodeCache() {
		if (passcode != null) {
			// Overwrites the contents in place and keeps the reference, so getPasscode afterwards
			// returns an array of '0' characters of the same length.
			Arrays.fill(passcode, '0');
		}
	}

	public void setConnectionInfoToastMessage(String message) {
		_connectionInfoToastMessage = message;
	}

	public String getConnectionInfoToastMessage() {
		return _connectionInfoToastMessage;
	}

	public void setCacheSettings(JSONObject settings) { _cacheSettings = settings; }

	public JSONObject getCacheSettings() { return _cacheSettings; }

	private void loadRegistrationInfo () {
		// Goes through the singleton, which on this single instance is the same map as
		// connectionSettings.
		String cpmsUrl =  getInstance().getConnectionSettings().get("CpmsURL") ;
		String applicationID = getInstance().getConnectionSettings().get("ApplicationID");
		String deviceID = Settings.Secure.getString(_applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		final Map<String, String> resultData = new HashMap<>();
		resultData.put("DeviceId", deviceID);
		UserRoles userRoles = null;
		try {
			// create a SettingsParameter object for config parameter
			SettingsParameters cpmsSettings = new SettingsParameters(cpmsUrl, applicationID, deviceID, "1.0");

			OkHttpClient httpClient = ClientProvider.get();
			userRoles = new UserRoles(httpClient, cpmsSettings);
		} catch (IllegalArgumentException e) {
			SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
		}

		if (userRoles != null) {
			// The callback receives DeviceId and UserId only on success; on error the message is
			// logged and the callback is not called.
			userRoles.load(new UserRoles.CallbackListener() {
				@Override
				public void onSuccess(UserInfo info) {
					resultData.put("UserId", info.getId());
					AppConfig.this.callback.finishedLoadingRegistrationInfo(resultData);
				}

				@Override
				public void onError(Throwable error) {
					SharedLoggerManager.mdcError("Error in %s : %s", TAG, error.getMessage());
				}
			});

		}
	}

	public void refreshOkHttpClient(OAuth2Token candidate) {
		String applicationID = getInstance().getConnectionSettings().get("ApplicationID");
		String deviceID = Settings.Secure.getString(_applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String cpmsHost = getInstance().getConnectionSettings().get("CpmsURL").substring(8);

		OkHttpClientConfigurator configurator = new OkHttpClientConfigurator(this.getApplicationContext());
		OkHttpClient client = configurator.createOkHttpClientWithAppHeader(deviceID,
				candidate,
				getInstance().getConnectionSettings(),
				this.isCertificatesAllowedForCPmsLogin());
		// The new client is installed before configureOkHttpClientForManagement runs on
		// ClientProvider.get(), so the configuration applies to the client every later caller
		// receives.
		ClientProvider.set(client);
		configurator.configureOkHttpClientForManagement(ClientProvider.get(), cpmsHost, applicationID);
	}

	/**
	 * Writes every policy field under the keys getPasscodePolicy reads. It also resets "retry
	 * count", the counter isUserAttemptsMaxedOut compares with RetryLimit, to 0.
	 */
	public void persistWithSecureStore(PasscodePolicy policy) {
		_auxStore = getAuxStore();

		_auxStore.put("AllowsTouchID", policy.allowsFingerprint());
		_auxStore.put("HasDigit", policy.hasDigit());
		_auxStore.put("HasLower", policy.hasLower());
		_auxStore.put("HasSpecial", policy.hasSpecial());
		_auxStore.put("HasUpper", policy.hasUpper());
		_auxStore.put("IsDigitsOnly", policy.isDigitsOnly());
		_auxStore.put("MinLength", policy.getMinLength());
		_auxStore.put("MinUniquechars", policy.getMinUniqueChars());
		_auxStore.put("RetryLimit", policy.getRetryLimit());
		_auxStore.put("SkipEnabled", policy.isSkipEnabled());
		_auxStore.put("retry count", 0);
	}

	/**
	 * Falls back to the default when there is no store or the key has no stored value;
	 * getIntWithDefault follows the same rule for integers.
	 */
	private boolean getBooleanWithDefault(SecureKeyValueStore _auxStore, String storeKey, boolean defaultValue) {
		if (_auxStore == null) return defaultValue;
		Boolean ret = _auxStore.getBoolean(storeKey);
		if (ret == null) return defaultValue;
		return ret;
	}

	private int getIntWithDefault(SecureKeyValueStore _auxStore, String storeKey, int defaultValue) {
		if (_auxStore == null) return defaultValue;
		Integer ret = _auxStore.getInt(storeKey);
		if (ret == null) return defaultValue;
		return ret;
	}

	/**
	 * Creates the store lazily and opens it with the key kept under the same alias. An open
	 * failure is only logged, so the returned store may still be closed.
	 */
	public SecureKeyValueStore getAuxStore() {
		if (_auxStore == null) {
			_auxStore = new SecureKeyValueStore(_applicationContext, "mdkretrycredentials");
		}
		if (!_auxStore.isOpen()) {
			try {
				_auxStore.open(EncryptionUtil.getEncryptionKey("mdkretrycredentials"));
			} catch (OpenFailureException | EncryptionError error) {
				SharedLoggerManager.mdcError("Unexpected exception while opening Aux store.", error);
			}
		}
		return _auxStore;
	}

	/**
	 * Every known key is overwritten, with null for keys missing from the parameters, so a second
	 * call replaces earlier values. AllowCerts defaults to false.
	 */
	public void processOnboardingParams(JSONObject onboardingParams){

		for (String key : Constants.CONNECTION_SETTINGS_KEYS) {
			addConnectionSetting(key, onboardingParams.optString(key, null));
		}

		_allowCertificatesForCPmsLogin = onboardingParams.optBoolean("AllowCerts", false);
	}

	public void processURLWhitelist(JSONObject onboardingParams) {
		// Appends non-empty entries to the existing list, so repeated calls accumulate entries,
		// duplicates included. A missing or empty array leaves the list unchanged.
		JSONArray params = onboardingParams.optJSONArray("URLWhitelist");
		if(params != null && params.length() > 0) {

			for(int i = 0; i < params.length(); i++) {
				String value = params.optString(i);
				if(!value.isEmpty()) this._URLWhitelist.add(value);
			}
		}
	}

	public void processAppSchemeURLWhitelist(JSONObject onboardingParams) {
		// Same rules as processURLWhitelist, for the prefixes accepted on non-https RedirectUrl
		// values.
		JSONArray params = onboardingParams.optJSONArray("AppSchemeURLWhitelist");
		if(params != null && params.length() > 0) {

			for(int i = 0; i < params.length(); i++) {
				String value = params.optString(i);
				if(value != null && !value.equals("")) this._appSchemeURLWhitelist.add(value);
			}
		}
	}

	/**
	 * Builds host suffixes from the right, each with a leading dot, and compares all but two: the
	 * lone last label and the full host. Example: host "a.b.example.com" yields ".example.com" and
	 * then ".b.example.com". A two-label host such as "example.com" yields no candidates, so it
	 * never matches.
	 */
	private boolean isValidDomain(String urlHost, String domain) {
		String[] urlHostSplits = urlHost.split("\\.");
		if (urlHostSplits.length >= 2) {
			String dm = "." + urlHostSplits[urlHostSplits.length - 1];
			for (int i = urlHostSplits.length - 2; i > 0; i--) {
				dm = "." + urlHostSplits[i] + dm;
				if (dm.equals(domain)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isWhitelistedConnectionSetting(String key, String urlString) throws MalformedURLException {

		if (urlString.indexOf("https://") != -1) {
			URL u = new URL(urlString);
			String urlHost = u.getHost();
			if (urlHost!=null && !urlHost.equals("")) {
				for (String domain : _DEFAULT_URLWHITELIST_DOMAINS) {
					if (isValidDomain(urlHost, domain)) {
						return true;
					}
				}

				if(this._URLWhitelist.size() > 0) {
					for( String domain : this._URLWhitelist) {
						// Entries need a dot after their first character, and a leading dot is
						// added when missing. So "example.org" is matched as ".example.org", while
						// an entry like ".org" is skipped.
						if (domain.lastIndexOf(".") > 0) {
							if (!Character.toString(domain.charAt(0)).equals(".")) {
								domain = "." + domain;
							}
							if (isValidDomain(urlHost, domain)) {
								return true;
							}
						}
					}
				}
			}
		} else {
			for( String appScheme : _DEFAULT_URLWHITELIST_DOMAINS) {
				// Without https, only the RedirectUrl key can pass, and only by a prefix match
				// against an allowed entry.
				if( key.equals("RedirectUrl") && urlString.startsWith(appScheme) ) {
					return true;
				}
			}

			if(this._appSchemeURLWhitelist.size() > 0) {
				for( String appScheme : this._appSchemeURLWhitelist) {
					if( key.equals("RedirectUrl") && urlString.startsWith(appScheme) ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deletes the persisted store and drops the reference, so the next getAuxStore call creates
	 * and opens a new store.
	 */
	public void resetAuxStore() {

		if (_auxStore!=null) {
			_auxStore.deleteStore(_applicationContext);
		}

		_auxStore = null;
	}

	public void dismissSoftKeyboard(AppCompatActivity activity) {
		View v = activity.getCurrentFocus();
		// When nothing has focus, a new View is created so that a window token can still be
		// requested.
		if (v == null) {
			v = new View(activity);
		}

		InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean isUserChangingPasscode() {
		return _isUserChangingPasscode;
	}

	public void setUserChangingPasscode(boolean isUserChangingPasscode) {
		_isUserChangingPasscode = isUserChangingPasscode;
	}

	public boolean isUserAttemptsMaxedOut() {
		SecureKeyValueStore store = AppConfig.getInstance().getAuxStore();
		// A missing count counts as 0. RetryLimit is unboxed without a null check, so
		// persistWithSecureStore must have stored a policy first.
		Integer value = store.getInt("retry count");
		int retryCount = 0;
		if (value != null) {
			retryCount = value.intValue();
		}
		int retryLimit = store.getInt("RetryLimit").intValue();
		// Maxed out only when the count equals the limit exactly.
		return retryCount == retryLimit;
	}

	public boolean isCertificatesAllowedForCPmsLogin () {
		return _allowCertificatesForCPmsLogin;
	}
}
