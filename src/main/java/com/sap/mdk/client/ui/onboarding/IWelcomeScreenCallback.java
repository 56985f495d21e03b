/*
 * Receives onboarding results; AppConfig reports loaded registration info and
 * MDKChangePasscodeActivity reports passcode-change outcomes through it.
 */
package com.sap.mdk.client.ui.onboarding;

import java.util.Map;

public interface IWelcomeScreenCallback {

	void finishedLoadingRegistrationInfo(Map<String, String> resultData);
	void finishedOnboardingWithParams(Map<String, String> resultData);
	void qrCodeScanComplete(String scannedString);
	void setOnboardingStage(String stage);
	void finishedRestoringWithParams(Map<String, String> resultData);
}
