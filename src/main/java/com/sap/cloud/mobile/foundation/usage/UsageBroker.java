package com.sap.cloud.mobile.foundation.usage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UsageBroker provides methods for logging and persisting usage information.
 */
public class UsageBroker {

    /**
     * Shared Preferences key used to store if user consent is given
     */
    public static final String CONSENT_KEY = "userConsent";

    private static final Logger logger = LoggerFactory.getLogger(UsageBroker.class);

    /**
     * Alias of the key used to encrypt data in the UsageStore
     */
    static final String KEY_ALIAS = "com.sap.foundation.usagebroker";
    /**
     * Generated static instance
     */
    private static UsageBroker instance = null;
    /**
     * Object to use to synchronize access to instance
     */
    private static final Object lockObject = new Object();

    /**
     * Default name for store to hold all logged usage *
     */
    public static final String AUTO_USAGE_STORE = "SAP_AUTOMATIC_USAGE_STORE";

    /**
     * Null means the next date check always allows an upload.
     */
    private static Date lastUploadDate = null;
    private static int daysToWaitToUpload = 0;
    private static boolean initialized = false;

    // Settings parameters
    static SettingsParameters settingsParameters = null;

    // Store the latest unattributed session only
    private static boolean retainLastUnattributedSession = true;

    // Whether automatic and unnamed usage logging collection all is enabled;
    private static boolean dataCollectionEnabled = true;
    /**
     * Applies to the currently open store only; per-app values are saved in preferences.
     */
    private static boolean userConsent = true;

    /**
     * Initialize Usage Record Database
     *
     * @param application Application instance
     * @param context    Context instance
     * @param bundleId  for the app user
     * @throws OpenFailureException    when database cannot be opened
     */
    public static void start(@NonNull Application application, @NonNull Context context, @NonNull String bundleId) throws OpenFailureException, EncryptionError {
        // lockObject serializes concurrent starts. initUsage takes the same lock again, which Java
        // monitors allow on the same thread.
        synchronized(lockObject) {
            logger.debug("Initializing UsageBroker");
            EncryptionUtil.initialize(context);
            byte[] key = EncryptionUtil.getEncryptionKey(KEY_ALIAS);
            // Provider settings are fetched only once; later start calls reuse the cached value.
            if (settingsParameters == null) {
                settingsParameters = AppUsage.convertSettingsParameters(SettingsProvider.get());
            }
            // Every start overload opens AUTO_USAGE_STORE, whatever bundleId is.
            initUsage(context, AUTO_USAGE_STORE, settingsParameters, key);
        }
    }

    /**
     * Initialize Usage Record Database
     *
     * @param application            Application instance of the app
     * @param context                Context of the app
     * @param bundleId               bundleId for the app user
     * @param enableLifecycleLogging Whether we should enable automatic lifecycle logging
     * @throws OpenFailureException    when database cannot be opened
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     */
    public static void start(@NonNull Application application, @NonNull Context context, @NonNull String bundleId, boolean enableLifecycleLogging) throws OpenFailureException, EncryptionError {
        synchronized(lockObject) {
            logger.debug("Initializing UsageBroker");
            if (enableLifecycleLogging) {
                // Registering inside start adds a new callback on each call, so calling it twice
                // logs lifecycle events twice.
                application.registerActivityLifecycleCallbacks(new UsageActivityLifeCycle());
            }
            EncryptionUtil.initialize(context);
            byte[] key = EncryptionUtil.getEncryptionKey(KEY_ALIAS);
            if (settingsParameters == null) {
                settingsParameters = AppUsage.convertSettingsParameters(SettingsProvider.get());
            }
            initUsage(context, AUTO_USAGE_STORE, settingsParameters, key);
        }
    }

    /**
     * Initialize Usage Record Database with provided settings parameters
     *
     * @param context                Context instance
     * @param settingsParameters SettingsParameters instance
     * @throws EncryptionError Generic exception thrown by the AndroidKeyStore
     * @throws OpenFailureException    Failure to open underlying store
     */
    public static void start(@NonNull Context context, @NonNull SettingsParameters settingsParameters) throws EncryptionError, OpenFailureException {
        synchronized(lockObject) {
            EncryptionUtil.initialize(context);
            byte[] key = EncryptionUtil.getEncryptionKey(KEY_ALIAS);
            initUsage(context, AUTO_USAGE_STORE, settingsParameters, key);
            // After initUsage, the cached parameters are replaced by whatever AppUsage holds, not
            // the argument passed in.
            UsageBroker.settingsParameters = AppUsage.getSettingsParameter();
        }
    }

    /**
     * Registers the UsageActivityLifeCycle Callback
     *
     * @param application Application instance
     * @param enableLifecycleLogging Whether we should enable automatic lifecycle logging
     */
    public static void initialize(@NonNull Application application, boolean enableLifecycleLogging) {
        if(enableLifecycleLogging) {
            logger.debug("Initializing UsageBroker");
            application.registerActivityLifecycleCallbacks(new UsageActivityLifeCycle());
        }
    }


    static void initialize() {
        // Only this package-level call sets the flag. It is separate from isStarted(), which
        // tracks the instance.
        initialized = true;
    }

    private static void initUsage(Context context, String bundleId, SettingsParameters settingsParameters, byte[] key) throws OpenFailureException {
        synchronized (lockObject) {
            logger.debug("Starting UsageBroker");
            // Cleared before the constructor runs so a date from the previously opened store
            // cannot carry over. loadLastUpload then fills it only if the new store has a saved
            // date; otherwise the next date check uploads.
            lastUploadDate = null;
            instance = new UsageBroker(context, bundleId, key, settingsParameters);
        }
    }

    private UsageBroker(@NonNull Context context, @Nullable String bundleId, @NonNull byte[] key, SettingsParameters settingsParameters) throws OpenFailureException {
        AppUsage.initialize(context, bundleId, settingsParameters, key);
        loadLastUpload(context);
    }

    /**
     * Returns whether the singleton instance has been initialized.
     *
     * @return True if initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns whether the usage store has been started.
     *
     * @return True if started.
     */
    public static boolean isStarted() {
        return instance != null;
    }

    /**
     * Setting for maximum age of a upload session.  If difference between last upload date and current date exceeds this setting then
     * a upload is performed.  Setting this to 0 will always cause an upload.  Negative values are not valid.
     *
     * @return The number of session started days to wait between zipping and uploading usage records.
     */
    public static int getDaysToWaitBetweenUpload(){
        return daysToWaitToUpload;
    }

    /**
     * Setting the number of days to wait to upload the usage records.
     *
     * @param daysToWait The number of session started days to wait between zipping and uploading usage records.
     */
    public static  void setDaysToWaitBetweenUpload(int daysToWait) {
        // Zero is allowed and means every non-forced upload passes the date check. The value is
        // held only in memory.
        if (daysToWait < 0) {
            throw new IllegalArgumentException("daysToWait value cannot be negative");
        }

        daysToWaitToUpload = daysToWait;
    }

    /**
     * Upload to SettingsParameters with specified SettingsParameters parameters to upload and whether it includes unattributed usage
     *
     * @param force        Should the logs be forced to upload
     * @param context      Context instance
     * @param listener     AppUsageUploader.UploadListener instance to show upload status
     * @param settingsParameters  Any usage parameters to add to the settingsParameters json object.
     */
    public static void upload(boolean force, @NonNull Context context, @NonNull AppUsageUploader.UploadListener listener, @NonNull SettingsParameters settingsParameters) {
        AppUsageUploader.addUploadListener(listener);
        upload(context, settingsParameters, force);
    }

    /**
     * Upload to SettingsParameters with default Settings parameters
     *
     * @param context      Context instance
     * @param force        Should the logs be forced to upload
     * @param listener     AppUsageUploader.UploadListener instance to show upload status
     */
    public static void upload(@NonNull Context context, boolean force, @NonNull AppUsageUploader.UploadListener listener) {
        AppUsageUploader.addUploadListener(listener);
        upload(context, force);
    }

    /**
     * Upload to SettingsParameters with specified SettingsParameters parameters and whether it includes unattributed usage
     *
     * @param force        Should the logs be forced to upload
     * @param context      Context instance
     * @param listener     AppUsageUploader.UploadListener instance to show upload status
     * @param settingsParameters  Any usage parameters to add to the settingsParameters json object.
     * @param includeUnattributed     Whether to upload unattributed usage or not
     */
    public static void upload(boolean force, @NonNull Context context, @NonNull AppUsageUploader.UploadListener listener, @NonNull SettingsParameters settingsParameters, boolean includeUnattributed) {
        AppUsageUploader.addUploadListener(listener);
        upload(context, settingsParameters, force, includeUnattributed);
    }

    /**
     * Upload to SettingsParameters with specified SettingsParameters parameters and whether it includes unattributed usage
     *
     * @param force        Should the logs be forced to upload
     * @param listener     AppUsageUploader.UploadListener instance to show upload status
     * @param includeUnattributed     Whether to upload unattributed usage or not
     * @param context      Context instance
     */
    public static void upload(boolean force, AppUsageUploader.UploadListener listener, boolean includeUnattributed, @NonNull Context context) {
        AppUsageUploader.addUploadListener(listener);
        upload(force, includeUnattributed, context);
    }

    /**
     * Upload to SettingsParameters and specifying additional SettingsParameters settingsParameters and whether it includes unattributed usage
     *
     * @param context        Context instance
     * @param forceUpload      Should the logs be forced to upload
     * @param settingsParameters   Any usage parameters to add to the settingsParameters json object.
     * @param uploadUnattributed     Whether to upload unattributed usage or not
     */
    public static void upload(@NonNull Context context, @NonNull SettingsParameters settingsParameters, boolean forceUpload, boolean uploadUnattributed) {
        if (forceUpload || isUploadNeededDueToDate(daysToWaitToUpload) ) {

            List<AppUsageStore> storeList = new ArrayList<>();
            storeList.add(AppUsage.getStore());

            // The merged parameters stay local here; the static settingsParameters is left
            // unchanged.
            SettingsParameters mergedSettingsParameters = AppUsage.convertSettingsParameters(settingsParameters);

            // The unattributed store is added only when the current store is a different,
            // app-specific one, so AUTO_USAGE_STORE is never listed twice. If it cannot be opened,
            // the error is logged and the upload goes ahead with the current store alone.
            if (!AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && uploadUnattributed) {
                try {
                    storeList.add(new AppUsageStore(context, AUTO_USAGE_STORE, mergedSettingsParameters, generateDefaultKeys(context)));
                } catch (OpenFailureException e) {
                    logger.error("Failed to open unattributed usage store", e);
                } catch (EncryptionError e) {
                    logger.error("Failed to get encryption key for unattributed usage store", e);
                }
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, mergedSettingsParameters);
            } else {
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, mergedSettingsParameters);
            }

            // The date is stamped as soon as AppUsageUploader.upload returns, under the current
            // store's name. The outcome reported to the listener is not consulted here.
            uploadedSuccessfully(context);
        }
    }

    /**
     * Upload to SettingsParameters and specifying additional SettingsParameters settingsParameters to upload and whether it includes unattributed usage
     *
     * @param force        Should the logs be forced to upload
     * @param uploadUnattributed     Whether to upload unattributed usage or not
     * @param context      Context instance
     */
    public static void upload(boolean force, boolean uploadUnattributed, @NonNull Context context) {
        SettingsParameters settingsParameters = SettingsProvider.get();
        if (force || isUploadNeededDueToDate(daysToWaitToUpload)) {

            List<AppUsageStore> storeList = new ArrayList<>();
            storeList.add(AppUsage.getStore());

            // This overwrites the shared settingsParameters with the converted provider settings,
            // which the new store and the upload below receive too.
            settingsParameters = UsageBroker.settingsParameters = AppUsage.convertSettingsParameters(settingsParameters);

            if (!AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && uploadUnattributed) {
                try {
                    storeList.add(new AppUsageStore(context, AUTO_USAGE_STORE, settingsParameters, generateDefaultKeys(context)));
                } catch (OpenFailureException e) {
                    logger.error("Failed to open unattributed usage store", e);
                } catch (EncryptionError e) {
                    logger.error("Failed to get encryption key for unattributed usage store", e);
                }
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, settingsParameters);
            } else {
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, settingsParameters);
            }

            uploadedSuccessfully(context);
        }
    }

    /**
     * Upload the session to SettingsParameters
     *
     * @param context        Context instance
     * @param settingsParameters   Any usage parameters to add to the settingsParameters json object.
     * @param forceUpload    Whether to force upload
     */
    public static void upload(@NonNull Context context, @NonNull SettingsParameters settingsParameters, boolean forceUpload) {
        upload(context, settingsParameters, forceUpload, true);
    }

    /**
     *
     * Upload the session to SettingsParameters with a Date limitation (ex 10 days)
     *
     * @param context    Context instance
     * @param forceUpload Should the logs be forced to upload
     */
    public static void upload(@NonNull Context context, boolean forceUpload) {
        upload(forceUpload, true, context);
    }

    /**
     * Upload to SettingsParameters with default Settings parameters
     *
     * @param forceUpload Should the logs be forced to upload
     * @param context          Context instance
     * @param uploadListener      AppUsageUploader.UploadListener instance to show upload status
     */
    public static void upload(boolean forceUpload, @NonNull Context context, @NonNull AppUsageUploader.UploadListener uploadListener) {
        AppUsageUploader.addUploadListener(uploadListener);
        upload(context, settingsParameters, forceUpload, true);
    }

    /**
     * Upload to SettingsParameters with default Settings parameters with whether it includes unattributed usage
     *
     * @param forceUpload Should the logs be forced to upload
     * @param context          Context instance
     * @param uploadListener      AppUsageUploader.UploadListener instance to show upload status
     * @param includeUnattributed       Whether to upload unattributed usages or not
     */
    public static void upload(boolean forceUpload, @NonNull Context context, @NonNull AppUsageUploader.UploadListener uploadListener, boolean includeUnattributed) {
        AppUsageUploader.addUploadListener(uploadListener);
        upload(context, settingsParameters, forceUpload, includeUnattributed);
    }

    /**
     * Upload to SettingsParameters specifying additional SettingsParameters settingsParameters with whether it includes unattributed usage
     *
     * @param context          Context instance
     * @param forceUpload Should the logs be forced to upload
     * @param uploadUnattributed       Whether to upload unattributed usages or not
     */
    public static void upload(@NonNull Context context, boolean forceUpload, boolean uploadUnattributed) {
        if (forceUpload || isUploadNeededDueToDate(daysToWaitToUpload)) {

            List<AppUsageStore> storeList = new ArrayList<>();
            storeList.add(AppUsage.getStore());

            // Reconverts the shared field in place on every call that passes the date check.
            settingsParameters = AppUsage.convertSettingsParameters(settingsParameters);

            if (!AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && uploadUnattributed) {
                try {
                    storeList.add(new AppUsageStore(context, AUTO_USAGE_STORE, settingsParameters, generateDefaultKeys(context)));
                } catch (OpenFailureException e) {
                    logger.error("Failed to open unattributed usage store", e);
                } catch (EncryptionError e) {
                    logger.error("Failed to get encryption key for unattributed usage store", e);
                }
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, settingsParameters);
            } else {
                AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), storeList, settingsParameters);
            }

            uploadedSuccessfully(context);
        }
    }

    /**
     * Deletes the underlying UsageStore
     */
    public static void deleteStore() {
        AppUsage.deleteStore();
        // With instance null, isStarted() is false, so the next configure takes the not-started
        // path and opens a fresh store.
        instance = null;
    }

    /**
     * Deletes the underlying UsageStore and shared preferences keys
     *
     * @param context   Context instance
     */
    public static void deleteStore(@NonNull Context context) {
        // Runs before the store is deleted, because the keys are built from the current store's
        // name.
        removeSharedPreferencesKeys(context);
        AppUsage.deleteStore();
        instance = null;
    }

    /**
     * Configure the usage store with the default settings
     *
     * @param   context    **this** instance
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure (
            @NonNull Context context
    ) throws EncryptionError, OpenFailureException {
        configureUsageBroker(context,null, null, true);
    }

    /**
     * Converts current unnamed usage logs to this session and configure the usage store with the default settings
     *
     * @param   context    **this** instance
     * @param   appId      UUID tied to this instance
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure (
            @NonNull Context context,
            @NonNull UUID appId
    ) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appId, null, true);
    }

    /**
     * Converts current unnamed usage logs to this session and configure the usage store with the encryption key provided
     *
     * @param   context    **this** instance
     * @param   appId      UUID tied to this instance
     * @param   encryptionKey Encryption key to be used
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure (
            @NonNull Context context,
            UUID appId,
            @NonNull byte[] encryptionKey
    ) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appId, encryptionKey, true);
    }
    /**
     * Configure the UsageBroker with appId depending on the param retainLastUnattributedSession,
     * the current unnamed log will be retained or not.
     *
     * @param context   Context instance
     * @param appId             Identifies the App
     * @param retainLastUnattributedSession Specify the current unnamed usage log will be converted to the Usage Store instance of the UsageBroker
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure(@NonNull Context context, @Nullable UUID appId, boolean retainLastUnattributedSession) throws EncryptionError, OpenFailureException{
        configureUsageBroker(context, appId, null, retainLastUnattributedSession);
    }

    /**
     * Configure the UsageBroker with the default usage store
     *
     * @param context   Context instance
     * @param retainLastUnattributedSession Specify the current unnamed usage log will be converted to the Usage Store instance of the UsageBroker
     * @throws EncryptionError if the encryption key cannot be retrieved or generated
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure(@NonNull Context context, boolean retainLastUnattributedSession) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context,null, null, retainLastUnattributedSession);
    }

    /**
     * Configure the UsageBroker with appId and encryptionKey depending on the param retainLastUnattributedSession,
     * the current unnamed log will be retained or not.
     *
     * @param context   Context instance
     * @param appId             Identifies the App
     * @param encryptionKey  Encryption key to be used to encrypt the usage store
     * @param retainLastUnattributedSession Specify the current unnamed usage log will be converted to the Usage Store instance of the UsageBroker
     * @throws OpenFailureException if the usage store could not be opened
     */
    public static void configure(@NonNull Context context, @Nullable UUID appId, @NonNull byte[] encryptionKey, boolean retainLastUnattributedSession) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appId, encryptionKey, retainLastUnattributedSession);
    }

    /**
     * Configure the usage broker with locally saved user consent
     *
     * @param context Context of the method for retrieving shared preference from the system
     * @param appId   appId for the app
     * @param encryptionKey The key used to encrypt the usage store records
     * @param retainLastUnattributedSession whether to carry the last unattributed session over to the new store
     * @throws  EncryptionError Generic exception thrown by the AndroidKeyStore
     * @throws  OpenFailureException Failure to open up the underlying store
     */
    private static void configureUsageBroker(
            @NonNull Context context,
            @Nullable UUID appId,
            @Nullable byte[] encryptionKey,
            boolean retainLastUnattributedSession
    )
        throws OpenFailureException, EncryptionError
    {

        String storeName = appId == null ? AUTO_USAGE_STORE : appId.toString();
        UsageBroker.retainLastUnattributedSession = retainLastUnattributedSession;

        // A null or zero-length key falls back to the key stored under KEY_ALIAS.
        if (encryptionKey == null || encryptionKey.length == 0) {
            encryptionKey = UsageBroker.generateDefaultKeys(context);
        }

        if (!isStarted()) {
            if (storeName.equals(AUTO_USAGE_STORE)) {
                // The unattributed store always uses the KEY_ALIAS key, even when the caller
                // passed its own key.
                initUsage(context, storeName, UsageBroker.settingsParameters, UsageBroker.generateDefaultKeys(context));
            } else {
                // Consent is read from preferences before the store is opened. An absent flag
                // counts as consent.
                UsageBroker.userConsent =  getUserConsent(context, storeName);
                AppUsage.getDefaultReporter().setEnabled(UsageBroker.dataCollectionEnabled && UsageBroker.userConsent);
                initUsage(context, storeName, UsageBroker.settingsParameters, encryptionKey);
            }

        } else {
            boolean currentConsent = UsageBroker.getUserConsent(context, storeName);
            List<AppUsageRecord> previousSession = null;
            // if the current store is the unattributed store and a new app id is given with consent,
            // retrieve the previous session so it can be re-inserted into the new store
            if (currentConsent && retainLastUnattributedSession && AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && !storeName.equals(AUTO_USAGE_STORE)){
                previousSession = AppUsage.getStore().retrievePreviousSession();
                AppUsage.getStore().deletePreviousSession();
            }

            UsageBroker.handleStateTransition(context, encryptionKey, storeName, currentConsent);
            // injectRecords runs after the transition, so the carried-over records are reported
            // into the new store. They are added only if the transition left userConsent true.
            injectRecords(retainLastUnattributedSession, previousSession);
        }
    }

    private static void injectRecords(boolean retainLastUnattributedSession, List<AppUsageRecord> previousSession) {
        // put the previous usage records into the new mobile db
        if (UsageBroker.userConsent && retainLastUnattributedSession && previousSession != null){
            for (AppUsageRecord record : previousSession){
                AppUsage.getDefaultReporter().report(record);
            }
        }
    }

    private static void handleStateTransition(@NonNull Context context, @NonNull byte[] encryptionKey, @NonNull String storeName, boolean currentConsent) throws OpenFailureException, EncryptionError {
        if (storeName.equals(AUTO_USAGE_STORE)) {
            // The unattributed store ignores consent. Reporting depends only on
            // dataCollectionEnabled, and userConsent is reset to true so a later app store starts
            // from a consenting state. Like a first configure, it always uses the KEY_ALIAS key it
            // was created with, even when the caller passed its own key.
            initUsage(context, storeName, UsageBroker.settingsParameters, UsageBroker.generateDefaultKeys(context));
            AppUsage.getDefaultReporter().setEnabled(UsageBroker.dataCollectionEnabled);
            UsageBroker.userConsent = true;
        } else {
            // userConsent is set before the store is opened, and the reporter is enabled after
            // initUsage so the flag applies to the reporter of the new store.
            UsageBroker.userConsent = currentConsent;
            initUsage(context, storeName, UsageBroker.settingsParameters, encryptionKey);
            AppUsage.getDefaultReporter().setEnabled(UsageBroker.dataCollectionEnabled && UsageBroker.userConsent);
        }
    }

    /**
     * Retrieve the value indicating if current session would be kept or not when AppID is retrieved
     * and the UsageBroker is configured
     *
     * @return a boolean value indicating if current session would be kept or not
     */
    public static boolean getRetainLastUnattributedSession(){
        return retainLastUnattributedSession;
    }

    /**
     *  Set automatic and unnamed usage logging collection to enabled
     *
     * @param flag A flag to enable or disable app logging
     */
    public static void setDataCollectionEnabled(boolean flag) {
        dataCollectionEnabled = flag;
    }

    /**
     * Get automatic and unnamed usage logging collection enabled flag
     *
     * @return currently if automatic and unnamed usage logging collection is enabled or not
     */
    public static boolean getDataCollectionEnabled(){
        return dataCollectionEnabled;
    }

    /**
     * UsageConsent of a user to log usage data.
     *
     * @param appId        Identifies the App
     * @param context    Context instance
     * @param hasConsent A flag to enable or disable app logging
     */
    public static void consentForUser(@NonNull Context context, @NonNull UUID appId, boolean hasConsent){
        logger.debug("UsageConsent for {} {}", appId, hasConsent);
        if (isStarted() && !AppUsage.getStore().getStoreName().equals(UsageBroker.AUTO_USAGE_STORE)
                && appId.toString().equals(AppUsage.getStore().getStoreName())) {
            // Only consent for the store in use changes userConsent. For another appId only that
            // appId's saved flag changes, below, and the current store keeps its consent.
            if (hasConsent) {
                // consent given, so activate the usage component if the global flag is set
                if (dataCollectionEnabled && !userConsent) {
                    storeUserConsent(context, appId.toString(), true);
                    AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled);
                }
                userConsent = true;
            } else {
                // Consent is withdrawn for the store in use, so its existing records are removed
                // as well as further logging being blocked.
                logger.info("Usage consent denied, removing all associated records");
                AppUsage.getStore().removeAllRecords();
                userConsent = false;
            }
        }
        // This runs whether or not the broker is started, so the saved flag always matches
        // hasConsent for this appId. The reporter is then gated on both the global flag and the
        // in-memory consent.
        storeUserConsent(context, appId.toString(), hasConsent);
        AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled && userConsent);
    }

    /**
     * UsageConsent of a user to log usage data with false assumed
     *
     * @param context Context instance
     * @param appId   Identifies the App
     */
    public static void consentForUser(@NonNull Context context, @NonNull UUID appId) {
        consentForUser(context, appId, false);
    }

    /**
     * Checking if user has consented to have usages logged
     *
     * @return If consent exists or not
     */
    public static boolean hasConsentForUser(@NonNull Context context, @NonNull UUID appId){
        // For the open store the in-memory flag is authoritative; for other apps the saved flag is
        // read, defaulting to consent.
        if (AppUsage.getStore().getStoreName().equals(appId.toString())){
            return UsageBroker.userConsent;
        } else {
            return getUserConsent(context, appId.toString());
        }
    }

    private static void storeUserConsent(@NonNull Context context, @NonNull String storeName, boolean consent){
        // Now insert storeName plus consent key as key and consent as int value
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(storeName + CONSENT_KEY, (consent ? 1 : 0));
        editor.apply();
    }

    private static byte[] generateDefaultKeys(@NonNull Context context) throws EncryptionError{
        EncryptionUtil.initialize(context);
        return EncryptionUtil.getEncryptionKey(KEY_ALIAS);
    }

    private static boolean isUploadNeededDueToDate(int daysToWaitToUpload) {
        if (lastUploadDate == null) {
            return true;
        }

        if (daysToWaitToUpload == 0) {
            return true;
        }

        // After a restart lastUploadDate is midnight of the saved day, because only the day is
        // stored. An upload at 23:00 therefore counts as almost a full day old an hour later.
        long millisecondsDifference = (new Date()).getTime() - lastUploadDate.getTime();
        int daysDifference = (int)(millisecondsDifference / (1000*60*60*24));
        // Whole days are compared, truncated toward zero. For example, last upload 3.9 days ago
        // gives 336,960,000 / 86,400,000 = 3; with daysToWait 5, 3 - 5 < 0, so no upload. At
        // exactly 5 days it returns true.
        return daysDifference - daysToWaitToUpload < 0 ? false : true;
    }

    private static void uploadedSuccessfully(@NonNull Context context) {
        String dateString;
        Date date = new Date();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Only day, month and year are kept, so the time of day is lost. The month name follows
        // the default locale, so a locale change before loadLastUpload can make parsing fail.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        dateString = dateFormat.format(date);
        // The key is the bare store name, one date per store. removeSharedPreferencesKeys removes
        // this same key.
        editor.putString(AppUsage.getStore().getStoreName(), dateString);
        editor.apply();

        lastUploadDate = date;
    }

    private static void loadLastUpload(@NonNull Context context) {
        String date;
        Date loadDate;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String storeName = AppUsage.getStore().getStoreName();
        date = sharedPref.getString(storeName,"");

        if (!date.equals("")) {
            // Must use the same pattern as uploadedSuccessfully. A parse failure is logged and
            // leaves lastUploadDate null, which forces the next upload.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                loadDate = dateFormat.parse(date);
                lastUploadDate = loadDate;
            } catch (ParseException pe) {
                Log.e("loadLastUpload Err: " , pe.toString(), pe);
            }
        } else {
            Log.e("loadLastUpload Err", "Failed to retrieve UsageUploadDate");
        }
    }

    private static boolean getUserConsent(@NonNull Context context, @NonNull String storeName){
        // Return true if it's default usage store id
        // or retrieve is from local storage if stored and assume true by default
        int consent = (storeName.equals(AUTO_USAGE_STORE))
                ? 1
                : PreferenceManager.getDefaultSharedPreferences(context).getInt(storeName + CONSENT_KEY, 1);
        return consent > 0;
    }

    private static void removeSharedPreferencesKeys(@NonNull Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppUsage.getStore().getStoreName());
        editor.remove(AppUsage.getStore().getStoreName() + CONSENT_KEY);
        editor.apply();
    }
}
