package com.sap.cloud.mobile.fiori.onboarding;

import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings;

/**
 * Base Screen interface that is implemented by other screens.
 */
public interface BaseScreen<T extends ScreenSettings> {

	/**
	 * To initialize screen with passed settings data.
	 * @param settings settings for initialize
	 */
	void initialize(T settings);
}
