package com.sap.cloud.mobile.foundation.common;

/**
 * How the encryption key of an alias is protected.
 */
public enum EncryptionState {
    /** No key exists yet. */
    INIT,
    /** The key is protected by the device only. */
    NO_PASSCODE,
    /** The key is protected by a passcode. */
    PASSCODE_ONLY,
    /** The key is protected by a passcode and can be unlocked with biometrics. */
    PASSCODE_BIOMETRIC
}
