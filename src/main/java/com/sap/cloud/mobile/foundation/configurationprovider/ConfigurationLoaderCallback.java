package com.sap.cloud.mobile.foundation.configurationprovider;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the results of a {@link ConfigurationLoader} on the main thread.
 */
public abstract class ConfigurationLoaderCallback {
    /**
     * Delivers the loader's messages: 1 completion (obj: the provider, arg1: 1 when found), 2 input
     * required (obj: {@link InputRequiredData}), 3 error (obj: {@link InputErrorData}).
     */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case 1:
                onCompletion((ProviderIdentifier) msg.obj, msg.arg1 == 1);
                return true;
            case 2:
                InputRequiredData required = (InputRequiredData) msg.obj;
                onInputRequired(required.processor, required.requestedInputs);
                return true;
            case 3:
                InputErrorData error = (InputErrorData) msg.obj;
                onError(error.processor, error.provider, error.requestedInputs, error.error);
                return true;
            default:
                return false;
        }
    });

    /**
     * @param providerId the provider whose configuration was found, or null
     * @param foundConfiguration whether configuration was found and persisted
     */
    public abstract void onCompletion(ProviderIdentifier providerId, boolean foundConfiguration);

    /**
     * Call {@link ConfigurationLoader#processRequestedInputs} with the inputs to go on.
     */
    public abstract void onInputRequired(ConfigurationLoader processor, UserInputs requestedInputs);

    public abstract void onError(ConfigurationLoader processor, ProviderIdentifier providerId, UserInputs requestedInputs,
                                 ConfigurationProviderError error);

    static class InputRequiredData {
        final ConfigurationLoader processor;
        final UserInputs requestedInputs;

        InputRequiredData(ConfigurationLoader processor, UserInputs requestedInputs) {
            this.processor = processor;
            this.requestedInputs = requestedInputs;
        }
    }

    static class InputErrorData {
        final ConfigurationLoader processor;
        final ProviderIdentifier provider;
        final UserInputs requestedInputs;
        final ConfigurationProviderError error;

        InputErrorData(ConfigurationLoader processor, ProviderIdentifier provider, UserInputs requestedInputs, ConfigurationProviderError error) {
            this.processor = processor;
            this.provider = provider;
            this.requestedInputs = requestedInputs;
            this.error = error;
        }
    }
}
