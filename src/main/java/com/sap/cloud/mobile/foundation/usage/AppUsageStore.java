package com.sap.cloud.mobile.foundation.usage;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.securestore.BackingStoreException;
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilizes a Secure Store to handle usage records.
 */
final class AppUsageStore implements UsageStore {
  /**
   * All dates are stored as TEXT, so every date comparison and ORDER BY here compares the strings
   * produced by AppUsageRecord.formatDate.
   */
  private static final Logger logger = LoggerFactory.getLogger(AppUsageStore.class);
  /**
   * Name of the table holding the usage records.
   */
  private static final String USAGE_TABLE_NAME = "mobile_foundation_usage";
  /**
   * Backing Secure Store schema.
   */
  private static final String SCHEMA_SQL = "CREATE TABLE IF NOT EXISTS " + USAGE_TABLE_NAME +
      " (targetID TEXT, appVersion TEXT, eventType TEXT NOT NULL, " +
      "eventDate TEXT NOT NULL, eventData BLOB)";
  /**
   * Version of the database schema.
   */
  private static final int DATABASE_VERSION = 1;
  /**
   * Table column corresponding to the application version
   */
  private static final String COL_APP_VERSION = "appVersion";
  /**
   * Table column corresponding to associated data to a particular usage record.
   */
  private static final String COL_EVENT_DATA = "eventData";
  /**
   * Table column corresponding to the date of a particular usage record.
   */
  private static final String COL_EVENT_DATE = "eventDate";
  /**
   * Table column corresponding the type of usage event.
   */
  private static final String COL_EVENT_TYPE = "eventType";
  /**
   * Secure Store Database object.
   */
  private SecureDatabaseStore db;
  /**
   * Table column corresponding to the target identifier.
   */
  private static final String COL_TARGET_ID = "targetID";
  /**
   * WHERE clause that must remain persistent in every query
   */
  private static final String WHERE = " WHERE ";
  /**
   * Parameter separator used to concatenate clauses
   */
  private static final String PARAMETER_AND = " = ? AND ";
  /**
   * SQL Statement used for returning all unique target identifiers in store.
   */
  private static final String TARGET_IDENTIFIERS_SQL = "SELECT DISTINCT(" + COL_TARGET_ID +
      ") FROM " + USAGE_TABLE_NAME;
  /**
   * SQL Statement used for obtaining all the unique app versions of a particular target
   * before a particular date.
   */
  private static final String APP_VERSIONS_SQL = "SELECT DISTINCT(" + COL_APP_VERSION +
      ") FROM " + USAGE_TABLE_NAME + WHERE + COL_TARGET_ID + PARAMETER_AND + COL_EVENT_DATE + " < ?";
  /**
   * SQL Statement used for removing entries with the given target, application version
   * and before the given date.
   */
  private static final String DELETE_RECORDS_SQL = "DELETE FROM " + USAGE_TABLE_NAME + WHERE +
      COL_TARGET_ID + PARAMETER_AND + COL_APP_VERSION + PARAMETER_AND + COL_EVENT_DATE + " <= ?";
  /**
   * SQL Statement to delete records
   */
  private static final String DELETE_ALL_SQL = "DELETE FROM " + USAGE_TABLE_NAME;
  /**
   * SQL Statement used for creating a snapshot with the given target, application version,
   * and before the given date. Results are returned in ascending order by event date.
   */
  private static final String RECORDS_BY_APP_VERSION_FOR_SNAPSHOT_SQL =
      "SELECT " + COL_EVENT_TYPE + ", " + COL_EVENT_DATE + ", " + COL_EVENT_DATA + " FROM " + USAGE_TABLE_NAME +
          WHERE + COL_TARGET_ID + PARAMETER_AND + COL_APP_VERSION + PARAMETER_AND +
          COL_EVENT_DATE + " <= ? ORDER BY " + COL_EVENT_DATE + " ASC";
  /**
   * SQL Statement used for returning the entire record count.
   */
  private static final String RECORDS_COUNT_SQL = "SELECT COUNT(1) FROM " + USAGE_TABLE_NAME;
  /**
   * SQL Statement to remove the last session from store
   */
  private static final String REMOVE_LAST_SESSION = "DELETE FROM " + USAGE_TABLE_NAME + " WHERE "
      + COL_EVENT_DATE + " >= (SELECT MAX(" + COL_EVENT_DATE + ") FROM " + USAGE_TABLE_NAME + " WHERE "
      + COL_EVENT_TYPE + " = 'SESSION_START')";
  /**
   * SQL Statement to retrieve last session from store
   */
  private static final String RETRIEVE_LAST_SESSION = "SELECT * FROM " + USAGE_TABLE_NAME + " WHERE "
      + COL_EVENT_DATE + " >= (SELECT MAX(" + COL_EVENT_DATE + ") FROM " + USAGE_TABLE_NAME + " WHERE "
      + COL_EVENT_TYPE + " = 'SESSION_START')";
  /**
   * SQL statement to retrieve last session end date
   */
  private static final String RETRIEVE_LAST_SESSION_END_DATE = "SELECT MAX(" + COL_EVENT_DATE + ") FROM " +
      USAGE_TABLE_NAME + WHERE + COL_EVENT_TYPE + " = 'SESSION_END'";
  /**
   * Android application context
   */
  private Context context;
  /**
   * Name of backing store
   */
  String storeName;
  /**
   * Application ID
   */
  private String appId;
  /**
   * Device ID
   */
  private String deviceId;
  /**
   * Application Version
   */
  private String appVersion;

  /**
   * Constructor for creating a Secure Store Backed Store.
   *
   * @param context             Android Application Context
   * @param parameters          settings parameters
   */
  AppUsageStore(Context context, String storeName, SettingsParameters parameters, byte[] encryptionKey) throws OpenFailureException {
    this.context = context;
    this.storeName = storeName;

    // appVersion has no setter, so every record written by this instance is stamped with the value
    // read here.
    this.appId = parameters.getApplicationId();
    this.deviceId = parameters.getDeviceId();
    this.appVersion = parameters.getApplicationVersion();
    logger.debug("Initializing backing store-- application version[{}]", appVersion);

    // See if we need to create the database.
    CreateDatabaseCallback ddlCallback = new CreateDatabaseCallback() {
      @Override
      public void onCreate(SecureDatabaseStore secureStore) {
        // Runs only when the store is first created. IF NOT EXISTS also keeps it from failing if
        // the table already exists.
        secureStore.executeUpdate(SCHEMA_SQL);
      }

      // Empty because DATABASE_VERSION is 1 and there is no older schema to migrate. Raising the
      // version alone changes no table.
      @Override
      public void onUpgrade(SecureDatabaseStore secureStore, int oldVersion, int newVersion) {
      }
    };

    // A failure in open propagates as OpenFailureException, and no instance is produced.
    db = new SecureDatabaseStore(context, storeName, DATABASE_VERSION, ddlCallback);
    db.open(encryptionKey);
  }

  Context getContext() {
    return this.context;
  }

  /**
   * Change encryption key of storage
   *
   * @throws EncryptionError An encryption error might have occurred
   */
  synchronized void changeEncryptionKey(byte[] encryptionKey) throws EncryptionError {
    try {
      getDatabase().changeEncryptionKey(encryptionKey);
    } catch (EncryptionError error) {
      logger.error("ChangeEncryptionKey: Failed to generate auto-encryption key", error);
      // Rethrown after logging so the caller still sees the failure.
      throw error; // reflect error to upper layer
    }
  }

  /**
   * Get current application version
   *
   * @return current application version
   */
  String getAppVersion() {
    return appVersion;
  }

  /**
   * @return SecureDatabaseStore database abstraction for storing usage entries.
   */
  private synchronized SecureDatabaseStore getDatabase() {
    return db;
  }

  /**
   * Ensure that the User has active access to the Store.
   */
  private void checkState() {
    // Turns use after close() into an IllegalStateException rather than a store-level failure.
    if (!db.isOpen()) {
      throw new IllegalStateException("Access forbidden-- Backing store is already closed.");
    }
  }

  @Override
  public void close() {
    db.close();
    logger.debug("Closed AppUsageStore database.");
  }

  @Override
  public void removeRecords(Date before, String targetId) {
    // Records are also keyed by app version, and this form cannot pick one, so it always refuses.
    throw new UnsupportedOperationException("Use removeRecords(Date before, String targetID, String appVersion instead.");
  }

  /**
   * Remove all records for a specific target and application version on or before a date.
   *
   * @param before    date to remove usage events
   * @param targetId   identifier of target on which to remove usage events.
   * @param appVersion application version on which to remove usage events.
   */
  void removeRecords(Date before, String targetId, String appVersion) {
    checkState();
    String dateString = AppUsageRecord.formatDate(before);
    // Uses <=, so records stamped exactly at 'before' are removed too.
    db.executeUpdate(DELETE_RECORDS_SQL, targetId, appVersion, dateString);
    logger.debug("Removed records before date {} for Target[{}], Application Version[{}].", dateString, targetId, appVersion);
  }

  @Override
  public void putRecord(UsageRecord record, String targetId) {
    checkState();

    ContentValues values = new ContentValues();
    values.put(COL_TARGET_ID, targetId);
    // Uses the store's own appVersion, not anything taken from the record.
    values.put(COL_APP_VERSION, appVersion);
    values.put(COL_EVENT_TYPE, record.getEvent().name());
    values.put(COL_EVENT_DATE, AppUsageRecord.formatDate(record.getDate()));

    JSONObject map = new JSONObject(record.getInfo().getValues());
    // Info values are saved as JSON text in the BLOB column. usageRecordFromRow reads them back
    // with getString and JSONObject.
    values.put(COL_EVENT_DATA, map.toString());

    db.executeInsert(USAGE_TABLE_NAME, values);
    logger.debug("Added record for Target[{}], application version[{}]", targetId, appVersion);
  }

  @Override
  public AppUsageSnapshot getSnapshot(Context context, String targetId) {
    throw new UnsupportedOperationException("Use getSnapShots(Context context, String targetID) instead.");
  }

  /**
   * Generate an {@link AppUsageSnapshot} from this store based on target, application version
   *
   * @param targetId Target the Snapshot is based on.
   * @param date        last time snapshot is generated.
   * @param appVersion application version this snapshot is based on
   * @return constructed snapshot.
   */
  AppUsageSnapshot getSnapshot(String targetId, Date date, String appVersion) {

    // The snapshot carries appId, so a missing one fails here before any query runs.
    Objects.requireNonNull(appId, "appId cannot be null");

    String dateString = AppUsageRecord.formatDate(date);
    // The open result set is handed to AppUsageSnapshot and is not closed here; the snapshot owns
    // it.
    SecureDatabaseResultSet result = db.executeQuery(RECORDS_BY_APP_VERSION_FOR_SNAPSHOT_SQL, targetId,
        appVersion, dateString);

    logger.debug("Created snapshot for Target[{}], application version[{}], before Date {}",
        targetId, appVersion, dateString);

    return new AppUsageSnapshot(this, targetId, date, appId, appVersion, deviceId, result);
  }

  /**
   * Generate an array of {@link AppUsageSnapshot} from this store base on target
   *
   * @param targetId Target the results are based on.
   * @return constructed snapshots.
   */
  AppUsageSnapshot[] getSnapshots(String targetId) {
    Objects.requireNonNull(targetId, "targetId cannot be null");
    // One timestamp is used both to list versions and for every snapshot, so all snapshots share
    // one cutoff. Versions are found with a strict < and snapshots with <=. A target with no
    // earlier records yields an empty array.
    Date date = new Date();
    List<String> versions = getAppVersions(targetId, date);
    AppUsageSnapshot[] snapshots = new AppUsageSnapshot[versions.size()];

    for (int i = 0; i < snapshots.length; ++i) {
      snapshots[i] = getSnapshot(targetId, date, versions.get(i));
    }

    return snapshots;
  }

  /**
   * Get all distinct application versions on a specific target with records before a date.
   *
   * @param targetId Target the results are based on.
   * @return unique application versions.
   */
  List<String> getAppVersions(String targetId, Date date) {
    String dateString = AppUsageRecord.formatDate(date);
    List<String> list = new ArrayList<>();

    try (SecureDatabaseResultSet result = db.executeQuery(APP_VERSIONS_SQL, targetId, dateString)) {
      while (result.next()) {
        list.add(result.getString(0));
      }
    }

    return list;
  }

  @Override
  public String[] getTargetIdentifiers() {
    checkState();
    try (SecureDatabaseResultSet result = db.executeQuery(TARGET_IDENTIFIERS_SQL)) {
      ArrayList<String> list = new ArrayList<>();
      while (result.next()) {
        list.add(result.getString(0));
      }
      return list.toArray(new String[0]);
    } catch (BackingStoreException e) {
      logger.error("#getTargetIdentifiers-- Failed to execute query.", e);
      throw e;
    }
  }

  @Override
  public int getRecordCount() {
    checkState();
    try (SecureDatabaseResultSet result = db.executeQuery(RECORDS_COUNT_SQL)) {
      // COUNT always yields exactly one row, even on an empty table, so next() is not checked.
      result.next();
      int count = result.getInt(0);
      logger.debug("Record Count = {}", count);
      return count;
    }
  }

  @Override
  public String getStoreName() {
    return this.storeName;
  }

  /**
   * Set new deviceId.
   *
   * @param deviceId -- restored DeviceId
   */
  void setDeviceId(String deviceId) {
    // An empty id is replaced by a fixed default string. Null throws NullPointerException.
    this.deviceId = deviceId.isEmpty() ? "0.0.1" : deviceId;
  }

  /**
   * Set new appId. Empty values are ignored.
   *
   * @param appId -- restored AppId
   */
  void setAppId(String appId) {
    // An empty value keeps the current appId. Null throws NullPointerException.
    if (appId.isEmpty()) return;
    this.appId = appId;
  }

  /**
   * Advance the cursor of a {@link SecureDatabaseResultSet resultSet} to the next row and convert
   * that row into an {@link AppUsageRecord}.
   *
   * @param result result from which to extract the row.
   * @return the {@link AppUsageRecord}, or null if there is no further row or it cannot be converted
   */
  static AppUsageRecord usageRecordFromRow(SecureDatabaseResultSet result) {
    HashMap<String, String> dictionary = new HashMap<>();

    try {
      // Each call moves the cursor one row, and callers loop until null. Running out of rows and a
      // row that fails JSON or date parsing both return null.
      if (result.next()) {
        JSONObject jsonObject = new JSONObject(result.getString(COL_EVENT_DATA));

        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
          String key = keys.next();
          String value = jsonObject.getString(key);
          dictionary.put(key, value);
        }

        // An event name that is not a known constant (an application's own event type) is read
        // as an EVENT.
        AppUsageRecord.Event event = AppUsageRecord.eventOf(result.getString(COL_EVENT_TYPE));
        Date date = AppUsageRecord.parseDate(result.getString(COL_EVENT_DATE));
        return new AppUsageRecord(event, date, new AppUsageInfo(dictionary));
      }
    } catch (JSONException | ParseException e) {
      logger.error("#usageRecordFromRow: ResultSet conversion error.", e);
      return null;
    }

    return null;
  }

  /**
   * lastSessionEndDate
   *
   * @return last end session time
   */
  Date lastSessionEndDate() {
    checkState();
    String dateString;
    try (SecureDatabaseResultSet result = db.executeQuery(RETRIEVE_LAST_SESSION_END_DATE)) {
      // MAX returns one row even when there is no SESSION_END. Its value is then null, which leads
      // to the null return below.
      result.next();
      dateString = result.getString(0);
    }

    if (dateString != null) {
      String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
      try {
        return format.parse(dateString);
      } catch (ParseException e) {
        logger.debug("There is no end session in current store", e);
        return null;
      }
    }

    return null;
  }

  /**
   * reset
   * Delete the backing store and release the database object.
   */
  synchronized void reset() {
    if (db != null) {
      // Deletes the store and drops the reference. Only the constructor assigns db, so writing
      // again needs a new AppUsageStore.
      db.deleteStore(context);
    }
    db = null;
  }

  /**
   * reopen
   * open an existed DB itself
   */
  void reopen(byte[] encryptionKey) throws OpenFailureException {
    // Opens the same database object again with the given key, for use after close().
    db.open(encryptionKey);
  }

  /**
   * Remove all records
   */
  void removeAllRecords() {
    db.executeUpdate(DELETE_ALL_SQL);
  }

  /**
   * retrieve last session from current store
   *
   * @return List of UsageRecord which represents last session
   */
  List<AppUsageRecord> retrievePreviousSession() {
    checkState();
    List<AppUsageRecord> result = new ArrayList<>();
    try (SecureDatabaseResultSet resultSet = db.executeQuery(RETRIEVE_LAST_SESSION)) {
      // Selects every row dated at or after the latest SESSION_START, which is that session plus
      // anything later. If there is no SESSION_START, MAX is NULL and no row matches. The loop
      // stops at the first row that cannot be converted, so rows after it are not returned.
      if (resultSet.count() > 0) {
        AppUsageRecord record = usageRecordFromRow(resultSet);
        while (record != null) {
          result.add(record);
          record = usageRecordFromRow(resultSet);
        }
      }
    }

    return result;
  }

  /**
   * delete previous session from DB
   */
  void deletePreviousSession() {
    checkState();
    // Deletes the same rows RETRIEVE_LAST_SESSION selects. With no SESSION_START row, nothing is
    // deleted.
    db.executeUpdate(REMOVE_LAST_SESSION);
  }
}
