/*
 * Validates each code the reader screen reads, and throwing BarcodeValidationException rejects it.
 * Every non-null barcode is kept in a static field for pendingBarcode. When one of the two
 * onboarding activities started the reader, the query string is parsed into connection settings
 * and the URL settings are checked by the onboarding AppConfig. The raw text is then reported and
 * the mapped settings go to processOnboardingParams. For any other caller the barcode goes to the
 * scanner AppConfig, where BarcodeScanner.onReceiveScanningResult picks it up.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

import android.content.ComponentName;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.BarcodeValidationException;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActionHandler;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.onboarding.MDKWelcomeScreenActionHandlerImpl;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeReaderActionHandlerImpl implements QRCodeReaderActionHandler {

    private static final String TAG = "QRCodeReaderAHandler";

    /**
     * The calling activity's class name is compared with these two names, and only they switch
     * validation to onboarding parsing.
     */
    public static final String FROM_ACTIVATION_ACTIVITY = "com.sap.cloud.mobile.onboarding.activation.ActivationActivity";
    public static final String FROM_LAUNCH_SCREEN_ACTIVITY = "com.sap.mdk.client.ui.onboarding.MDKLaunchScreenActivity";
    /**
     * Reused across scans. A key from an earlier scan does not survive, because put with a null
     * value removes the key.
     */
    private JSONObject params= new JSONObject();
    protected MDKWelcomeScreenActionHandlerImpl mdkWelcomeScreenActionHandler = new MDKWelcomeScreenActionHandlerImpl();
    private static Barcode barcode;
    
    /**
     * Only these URL settings go through isWhitelistedConnectionSetting, so AppId and ClientId are
     * not checked against it.
     */
    private static final List<String> WHITELIST_SETTINGS = Collections.unmodifiableList(Arrays.asList(
   	  "SapCloudPlatformEndpoint",
   	  "AuthorizationEndpointUrl",
   	  "RedirectUrl",
   	  "TokenUrl"));
    
    @Override
    public void validateBarcode(Fragment fragment, Barcode barcode) throws BarcodeValidationException,  InterruptedException {
    	Log.i(TAG, "validating barcode: " + (barcode == null ? "null" : barcode.displayValue));
        if(barcode == null) {
        	Log.i(TAG, "barcode is null");
        	throw new BarcodeValidationException("Null barcode");
        	
        }
        // Stored before the onboarding test, so pendingBarcode also returns codes that were used
        // for onboarding.
        QRCodeReaderActionHandlerImpl.barcode = barcode;
        if(isNavigatingFromOnBoardingScreens(fragment.getActivity())) {
        	// A quick substring test comes first: each required key name must appear somewhere in
        	// the text, even outside the query.
        	if(!isValidQRCodeScanResult(barcode)) {
        		throw new BarcodeValidationException("Parsing of the barcode result failed - Invalid Barcode");
        	}
        	try {
        		int startIndex = barcode.displayValue.indexOf("?");
        		if (startIndex < 0) {
        			throw new BarcodeValidationException("Parsing of the barcode result failed - Invalid Barcode");
        		}
        		String queryString = barcode.displayValue.substring(startIndex + 1);
        		if (queryString == null || "".equals(queryString)) {
        			throw new BarcodeValidationException("Parsing of the barcode result failed - Invalid Barcode");
        		}
        		String[] query_params = queryString.split("&");
        		Map<String, String> queryMap = new HashMap<String, String>();

        		for (String query_param : query_params) {
        			// Each pair must split into exactly two parts with a non-empty value.
        			// 'AppId=', 'Url=a=b' and the empty pair between '&&' are rejected, while '=x'
        			// is kept under an empty key. A repeated key keeps its last value, and no
        			// decoding is applied.
        			String[] keyValues = query_param.split("=");
        			if (keyValues.length != 2 || keyValues[1] == null || "".equals(keyValues[1])) {
        				throw new BarcodeValidationException("Invalid onboarding params");
        			}
        			queryMap.put(keyValues[0], keyValues[1]);
        		}
        		//whitelist validation of connection settings.
        		for(Map.Entry<String, String> entry: queryMap.entrySet()) {
        			if(WHITELIST_SETTINGS.contains(entry.getKey())) {
        				try {
        					// A MalformedURLException from this check also rejects the code.
        					if(!com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().isWhitelistedConnectionSetting(entry.getKey(), entry.getValue())) {
        						throw new BarcodeValidationException("Whitelisting failed for "+ entry.getKey() +":"+entry.getValue());        				}
        				} catch (MalformedURLException e) {
        					throw new BarcodeValidationException("URL Whitelisting failed." +e.getMessage());
        				}
        			}
        		}
        		// Query keys are mapped to the names the onboarding settings use. A key missing
        		// from the query yields null, put then leaves the name out, and
        		// isAllConnectionParamsAvailable rejects the result.
        		this.params.put("ApplicationID", queryMap.get("AppId"));
        		this.params.put("ClientID", queryMap.get("ClientId"));
        		this.params.put("CpmsURL", queryMap.get("SapCloudPlatformEndpoint"));
        		this.params.put("AuthorizationEndpointURL", queryMap.get("AuthorizationEndpointUrl"));
        		this.params.put("RedirectURL", queryMap.get("RedirectUrl"));
        		this.params.put("TokenEndpointURL", queryMap.get("TokenUrl"));
        		// The code carries no EnableOverrides; the current value is kept.
        		this.params.put("EnableOverrides", com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().getConnectionSettings().get("EnableOverrides"));
        		if(!isAllConnectionParamsAvailable(this.params)) {
        			throw new BarcodeValidationException("Invalid onboarding params");
        		}
        		// The raw text is reported only after every check above has passed, and before
        		// processOnboardingParams runs.
        		com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().getCallback().qrCodeScanComplete(barcode.displayValue);

        	} catch (JSONException ex) {
        		SharedLoggerManager.mdcError("Onboarding Welcome Screen: Invalid JSON Object received.", ex);
        		throw new BarcodeValidationException("Parsing of the barcode result failed - Invalid Barcode");
        	}
        	com.sap.mdk.client.ui.onboarding.AppConfig.getInstance().processOnboardingParams(this.params);
        }
        else {
        	// Scans made outside onboarding are delivered by
        	// BarcodeScanner.onReceiveScanningResult, which reads this value and clears it.
        	AppConfig.getInstance().setBarcode(barcode);
        }
    }
    /**
     * True only when one of the two onboarding activities started the reader for a result.
     * getCallingActivity is null when the reader was started without startActivityForResult, which
     * gives false.
     */
    private boolean isNavigatingFromOnBoardingScreens(FragmentActivity fragmentActivity) {
        boolean navigatingFromOnBoardingScreens = false;
        if(fragmentActivity != null) {
        	ComponentName component = fragmentActivity.getCallingActivity();
        	if(component != null) {
        		String className = component.getClassName();
        		if((FROM_ACTIVATION_ACTIVITY.equals(className) || FROM_LAUNCH_SCREEN_ACTIVITY.equals(className))) {
        			navigatingFromOnBoardingScreens = true;
        		}	
        	}

        }
        return navigatingFromOnBoardingScreens;
    }

	/**
	 * The text must not be null, and key names are matched as case-sensitive substrings.
	 */
	public boolean isValidQRCodeScanResult(Barcode barcode) {
		return barcode.displayValue != null && 
				barcode.displayValue.contains("AppId") &&
				barcode.displayValue.contains("ClientId") &&
				barcode.displayValue.contains("SapCloudPlatformEndpoint") &&
				barcode.displayValue.contains("AuthorizationEndpointUrl") &&
				barcode.displayValue.contains("RedirectUrl")&&
				barcode.displayValue.contains("TokenUrl");
	}
	/**
	 * Only presence is tested here, and EnableOverrides is not required.
	 */
	public boolean isAllConnectionParamsAvailable(JSONObject jsonObject) {
		return jsonObject.has("ApplicationID")&&
		jsonObject.has("ClientID")&&
		jsonObject.has("CpmsURL")&&
		jsonObject.has("AuthorizationEndpointURL")&&
		jsonObject.has("RedirectURL")&&
		jsonObject.has("TokenEndpointURL");
	}
	
	// Returns the last validated barcode and clears it
    public static Barcode pendingBarcode(){
        // Reading and clearing together hand each stored barcode to at most one caller.
        // MDKCollectionsSearchView takes it both when a result arrives and when the view gains
        // focus.
        Barcode currentBarcode = QRCodeReaderActionHandlerImpl.barcode;
        QRCodeReaderActionHandlerImpl.barcode = null;
        return currentBarcode;
    }
}
