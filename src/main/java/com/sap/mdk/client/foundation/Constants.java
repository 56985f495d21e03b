/*
 * Holds the client's shared constants in one final class: integer request codes, intent and
 * setting keys, string codes for passcode modes, view sizes and colours, cache sizes in bytes, and
 * fixed message texts for logging and errors. The class carries no state or behaviour; readers use
 * the values directly, so a change here reaches every place that compares against or shows a
 * value.
 */
package com.sap.mdk.client.foundation;

public final class Constants {

    /**********************************************************************************************************
     *  Activity Request Codes
     */
    public static final int WELCOME_SCREEN = 100;
    /**
     * Request codes tell which screen a returned result belongs to, so every value in this group
     * must stay distinct.
     */
    public static final int PASSCODE_SCREEN = 200;

    public static final int CHANGE_PASSCODE = 201;
    public static final int EULA = 300;
    public static final int FINGERPRINT_CREATE = 400;

    public static final int PASSCODE_UNLOCK = 500;
    public static final int FINGERPRINT_UNLOCK = 600;

    public static final int RETRIEVE_CPMS_SETTINGS= 700;
    // Failure to load CPMS settings
    public static final int CPMS_SETTING_LOAD_FAILURE = -3;
    /**
     * Both failure codes are negative, which keeps them apart from the positive request codes
     * above.
     */
    public static final int PASSCODE_FAILURE_RESET_APP = -5;

    /**********************************************************************************************************
     * Onboarding parameter InTent Keys
     */
    public static final String ONBOARDING_PARAMS = "OnboardingParams";
    /**
     * Intent keys must match exactly between the side that puts a value and the side that reads
     * it.
     */
    public static final String OAUTH_TOKEN = "OAuth_Token";
    public static final String VERIFY_PASSCODE = "passcodeVerify";
    /**
     * Passcode modes are strings, not ints: "0", "1" and "3" must be compared with equals, and a
     * value such as "2" matches none of them.
     */
    public static final String SKIP_PASSCODE = "0";

    /**********************************************************************************************************
     * Passcode and UserSkipPasscode
     */
    public static final String PASSCODE_ONLY = "1";
    public static final String PASSCODE_AND_TOUCHID = "3";

    /**********************************************************************************************************
     * Views
     */
    public static final String VERTICAL = "Vertical";
    public static final String HORIZONTAL_SCROLL = "HorizontalScroll";
    /**
     * Boxed Integer, unlike the int sizes below; it is unboxed when used in arithmetic.
     */
    public static final Integer NO_DATA_TEXT_SIZE = 17;
    /**
     * Colour written as '#' followed by six hex digits.
     */
    public static final String NO_DATA_TEXT_COLOR = "#32363A";
    /**
     * Fractions of a width: for a width of 1000, this factor gives 650 and the tablet factor gives
     * 400.
     */
    public static final float PHONE_WIDTH_MULTIPLICATION_FACTOR = 0.65f;
    public static final float TABLET_WIDTH_MULTIPLICATION_FACTOR = 0.4f;
    public static final int DEFAULT_MAX_WIDTH = 80;
    public static final int DEFAULT_HEIGHT = 80;
    public static final String KEYSTORE_KEY_CHANGE_EXCEPTION = "Secure KeyValue Store: Change store key failed";
    public static final String STORE_OPEN_NO_PASSCODE_EXCEPTION = "Default encryption key couldn't unlock secure store when passcode is disabled!";
    public static final String STORE_ERROR_ON_SKIP_PASSCODE = "Store already existed with non-default key when trying to skip passcode!";
    public static final String NATIVESCRIPT_MDK_ACTIVITY = "sap.mdkclient.MDKAndroidActivity";
    /**
     * Ends in a colon, so parse-error detail can be appended right after it.
     */
    public static final String KEY_VALUE_CELL_HOLDER_EXCEPTION = "Error in KeyValueCellViewHolder, ColorParse Error:";
    public static final String INVALID_ONBOARDING_PARAMS = "Onboarding Welcome Screen: Invalid JSON Object received.";
    public static final String INVALID_RESTORE_PARAMS = "Onboarding Restore: Invalid JSON Object received.";
    public static final String AUX_STORE_OPEN_EXCEPTION = "Unexpected exception while opening Aux store.";
    public static final String STORE_OPEN_BIO_EXCEPTION = "Secure KeyValue Store opening with biometrics failed";
    public static final String STORE_OPEN_EXCEPTION = "Secure KeyValue Store opening failed";
    public static final String DISABLE_FP_EXCEPTION = "Exception while disabling fingerprint.";
    public static final String CHANGE_PASSCODE_ENC_ERROR = "EncryptionError changing the passcode.";
    public static final String CPMS_LOGIN_EXCEPTION = "Cloud platform login failed";
    public static final String CPMS_LOGIN_ACCESS_TOKEN_EXCEPTION = "Cloud platform login failed: No access token returned.";
    public static final String NO_CPMS_PASSCODE_POLICY = "Passcode policy not enabled on Server. Using defaults";
    public static final String CPMS_RETRIEVAL_FAILURE = "Retrieval of CPms settings failed. Using defaults";
    public static final String CPMS_PARAM_PARSE_EXCEPTION = "Parsing of CPms app settings failed";
    public static final String PASSCODE_MISMATCH_EXCEPTION = "User Passcode did not match";
    /**
     * Ends in ": " so the state value can be appended directly.
     */
    public static final String UNEXPECTED_ENCRYPTION_UTIL_STATE = "Unexpected EncryptionUtil state: ";
    public static final String CLIENT_RESET_EXCEPTION = "MDK Client Reset failed";
    /**
     * Format pattern with two %s slots filled in order: String.format(EXCEPTION, "body", "bad")
     * yields "Error in body : bad".
     */
    public static final String EXCEPTION = "Error in %s : %s";
    /**
     * These prefixes end in a separator so the error detail can be appended.
     */
    public static final String ANALYTIC_CHART_CARD_COLLECTION_EXCEPTION = "Error in setting Chart Card in AnalyticCardCollection: ";
    public static final String ANALYTIC_CHART_CARD_DATA_EXCEPTION = "Error in AnalyticChartCardData : ";
    public static final String ANALYTIC_CHART_CARD_MODEL_EXCEPTION = "Error in AnalyticChartCardModel : ";
    public static final String CHART_CONTENT_DATA_EXCEPTION = "Error in ChartContentData : ";
    public static final String RESET_APP = "Reset Application";
    public static final String CONTINUE_WITH_SAME_APP_STRING = "CONTINUE_WITH_SAME_APP";
    public static final String SCAN_NEW_QR_CODE_STRING = "SCAN_NEW_QR_CODE";
    public static final String SELECT_OPTION_STRING = "SELECT_OPTION";
    public static final String USER_CHOICE_STRING = "USER_CHOICE";
    public static final String SECURE_STORE_ALIAS = "mdkcredentials";
    public static final String AUX_STORE_ALIAS = "mdkretrycredentials";
    public static final String RETRY_COUNT_KEY = "retry count";
    public static final int CONNECTION_INFO_TOAST_DURATION = 2;
    public static final int ATTACHMENT_TOAST_DURATION = 5;
    /**
     * Seven connection setting keys, from ApplicationID through EnableOverrides, in a fixed order.
     */
    public static final String[] CONNECTION_SETTINGS_KEYS = { "ApplicationID", "ClientID", "CpmsURL", "AuthorizationEndpointURL", "RedirectURL", "TokenEndpointURL", "EnableOverrides" };
    public static final String EULA_FILE_PREFIX = "EULAText";
    public static final String EULA_FILE_SUFFIX = ".html";
    /**
     * Same text as EULA_FILE_PREFIX + EULA_FILE_SUFFIX ("EULAText" + ".html"), so both forms must
     * change together.
     */
    public static final String EULA_FILE_NAME = "EULAText.html";
    public static final String EULA_FILE_NOT_EXISTS = "EULA file does not exist.";

    // Open Document
    public static final int OPEN_DOCUMENT_BUFFER_SIZE = 4096;
    /**
     * 536870912 bytes is 512 × 1048576, that is 512 MB in the units of
     * CACHE_SIZE_MB_TO_BYTES_CONVERTER.
     */
    public static final long OPEN_DOCUMENT_DEFAULT_CACHE_SIZE = 536870912L;
    /**
     * A megabyte count times CACHE_SIZE_MB_TO_BYTES_CONVERTER (1048576 = 1024 × 1024) gives bytes;
     * for example 512 × 1048576 = 536870912, the default above.
     */
    public static final String OPEN_DOCUMENT_CACHE_SIZE_PARAM_KEY ="DocumentCacheSizeMB";

    /*
        Value: 1073741824 => 1GB
        Value: 1048576 => 1MB
     */
    public static final long CACHE_SIZE_MB_TO_BYTES_CONVERTER = 1048576;
    public static final String OPEN_DOCUMENT_CACHE_DIR_NAME = "document_cache";
    public static final String OPEN_DOCUMENT_NO_VIEWER_AVAILABLE_ERROR = "No viewer available";
    /**
     * Each of these messages starts with OpenDocument, so their origin shows in the text.
     */
    public static final String OPEN_DOCUMENT_FAILED_TO_COPY_DOCUMENT_ERROR = "OpenDocument : Failed to copy document";
    public static final String OPEN_DOCUMENT_FAILED_TO_OPEN_ERROR = "OpenDocument: Failed to open document";
    public static final String OPEN_DOCUMENT_CACHE_DIR_ERROR = "OpenDocument: Failed to create cache directory";
    public static final String OPEN_DOCUMENT_FAILED_TO_CLOSE_FILE_ERROR = "OpenDocument: Error closing file";
    public static final String OPEN_DOCUMENT_HTTP_URL_ERROR = "OpenDocument: Failed to open document, cannot open http urls";
    public static final String OPEN_DOCUMENT_FAILED_TO_DELETE_FILE = "OpenDocument: Failed to delete file";
    public static final String OPEN_DOCUMENT_DELETE_FILE_NOT_ALLOWED = "OpenDocument: Security manager method denies to delete file";
    public static final String OPEN_DOCUMENT_SUCCESFUL_FILE_DELETE = "OpenDocument: Successfully deleted file";
    public static final String OPEN_DOCUMENT_FAILED_TO_CLEAR_CACHE_ERROR = "OpenDocument : Failed to clear cache";
    public static final String INCORRECT_MIME_TYPE = "someRandomMimeTypeWhichMightNotBeCorrect/*";

    /**********************************************************************************************************
     *  Glide Configurator Constants
     *  Value: 52428800 => 50MB
     */
    public static final long GLIDE_CONFIGURATOR_DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 1024;
    /**
     * The line above computes 1024 * 1024 * 1024 in int arithmetic (1073741824, which still fits)
     * and only then widens it to long. Here the 50L literal makes the product long from the start:
     * 50 × 1024 × 1024 = 52428800.
     */
    public static final long GLIDE_CONFIGURATOR_BITMAP_POOL_SIZE = 50L * 1024 * 1024; // 50MB
    public static final String GLIDE_CONFIGURATOR_CACHE_SIZE_PARAM_KEY ="ImageCacheSizeMB";
    public static final String INVALID_CACHE_SETTINGS_ERROR = "Invalid / missing cache setting, default will be used";

    /**********************************************************************************************************
     *  Errors
     */
    public static final String FAILED_SAVE_ATTACHEMENTS= "save failed due to out of memory or disk space.";
    public static final int SIGNATURE_HORIZONTAL_MARGIN = 133;
    /**
     * These keys are exact, case-sensitive strings.
     */
    public static final String ALLOW_CANCEL = "AllowCancel";
    public static final String USER_SKIPPED_PASSCODE = "UserSkippedPasscode";
    public static final String RETRY_MAXED = "You have exceeded the maximum passcode attempts.  Please reset client to Onboard.";
    public static final String CLIENT_RESET_INFO = "Resetting app per user request from enter passcode activity";
}
