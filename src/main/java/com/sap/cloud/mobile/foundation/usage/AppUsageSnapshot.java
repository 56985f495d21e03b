/*
 * Turns a store result set of usage records for one target and app version into a JSON usage
 * report. getJson pulls rows through next() and tracks whether a session object is open. It writes
 * a header, one object per session with an events array, and a footer into an in-memory
 * JsonWriter, then parses the text into a JSONObject. Progress goes to the upload task's collector
 * only if setTask ran first. After close, next, getRecordCount and removeRecords throw
 * IllegalStateException.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AppUsageSnapshot implements UsageSnapshot {

	private String targetId;
	private AppUsageStore store;

	/**
	 * Cutoff passed to the store when records are removed; copied in the constructor so later
	 * changes to the caller's Date do not affect it.
	 */
	private Date cutOffDate;
	private String appId;
	private String appVersion;
	private String deviceId;
	/**
	 * Read once from the result set at construction and zeroed by removeRecords; getJson(boolean)
	 * returns null while it is below 1.
	 */
	private int recordCount;
	private SecureDatabaseResultSet rsSnapshot;
	/**
	 * Optional; while null, getJson reports no progress and uses bucket -1.
	 */
	private AppUsageUploader.UploadTask uploadTask;


	private static final Logger logger = LoggerFactory.getLogger(AppUsageSnapshot.class);

	private static final int REPORT_PROGRESS_RECORDS_PER_BATCH = 20;
	private static final String REPORT_FILE_NAME_PATTERN = "usage.";
	private static final String UNATTRIBUTED_FILE_NAME_PATTERN = "unattributedUsage.";



	AppUsageSnapshot (AppUsageStore store, String targetId, Date cutOff, String appId, String appVersion, String deviceId,
					  SecureDatabaseResultSet rsSnapshot) {
		this.targetId = targetId;
		// cutOff must be non-null, since getTime is called on it.
		this.cutOffDate = new Date(cutOff.getTime());
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceId = deviceId;
		this.rsSnapshot = rsSnapshot;
		// rsSnapshot must be non-null here; the count is captured now and not refreshed as rows
		// are read.
		this.recordCount = this.rsSnapshot.count();
		this.store = store;
		logger.debug("Initialized Usage Snapshot: Target[{}], date[{}], count[{}], app version[{}]", targetId, cutOff,
			this.recordCount, appVersion);
	}

	String getAppVersion() {
		return appVersion;
	}

	/**
	 * @return the ID of this snapshot.
	 */
	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public void close() {
		if (rsSnapshot != null) {
			rsSnapshot.close();
			// Nulling the result set is what checkState treats as closed; a second close only
			// logs.
			rsSnapshot = null;
		}
		logger.debug("Closed snapshot[{}].", targetId);
	}

	/**
	 * Gets the next record in the snapshot.
	 * @return null if no more records.
	 */
	@Override
	public AppUsageRecord next() {
		checkState();

		// Each call advances the shared result set, so getJson consumes the rows and a second pass
		// over the same snapshot sees no more records.
		return AppUsageStore.usageRecordFromRow(rsSnapshot);
	}

	@Override
	public void removeRecords() {
		checkState();
		store.removeRecords(cutOffDate, targetId, appVersion);
		logger.debug("Removed records of Snapshot[{}] for Application Version[{}], date = {}", targetId, appVersion,
			cutOffDate);
		// Only the cached count is reset; the result set stays open, but getJson(boolean) now
		// returns null as an empty snapshot.
		recordCount = 0;
	}

	@Override
	public int getRecordCount() {
		checkState();

		return recordCount;
	}

	private void checkState() {
		if (rsSnapshot == null) {
			throw new IllegalStateException("Operation not allowed-- snapshot[" + targetId +"] is already closed.");
		}
	}

	JSONObject getJson() throws IOException {
		return getJson(false);
	}

	JSONObject getJson(boolean isVirtualSessionOff) throws IOException {
		HashMap<String, AppUsageRecord> starts = new HashMap<>();
		int partDone, total = 0;
		ByteArrayOutputStream out = null;
		// Checks the cached count rather than calling checkState, so a closed snapshot with
		// records reaches next() and throws there.
		if (recordCount < 1) {
			logger.warn("Empty snapshot.");
			return null;
		}

		// The old report file for this version is deleted, but the new report is built in memory
		// and returned, not written to that file.
		File output = getJsonFile(isVirtualSessionOff);
		if(output.exists() && !output.delete()) {
			logger.warn("Usage upload, failed to delete old upload file");
		}

		try {

			out = new ByteArrayOutputStream();
			AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector = getCollector();
			int bucketID = join(collector);
			try (OutputStreamWriter ostream = new OutputStreamWriter(out, "UTF-8");
				 JsonWriter writer = new JsonWriter(ostream)) {
				boolean currentSession = false;
				AppUsageRecord usageRecord;
				AppUsageInfo info;
				int progress = 0;

				writeReportHeader(writer);
				while ((usageRecord = next()) != null) {
					++progress;
					// Progress is reported once per full batch of 20 records, for example with
					// recordCount 50: at record 20, (int)(100.0*20)/50 gives 40, and at record 40
					// it gives 80; records 41 to 50 report nothing before done.
					partDone = progress / REPORT_PROGRESS_RECORDS_PER_BATCH;
					if (partDone > total) {
						total = partDone;
						reportProgress(collector, bucketID, (int) (100.0 * progress) / recordCount);
					}
					info = usageRecord.getInfo();
					// EVENT and EVENT_END leave a session open because their handlers open a
					// virtual session when none exists; EVENT_START writes nothing and only waits
					// for its matching end.
					switch (usageRecord.getEvent()) {
						case SESSION_START:
							currentSession = handleSessionStart(writer, info, currentSession, isVirtualSessionOff);
							break;
						case SESSION_END:
							handleSessionEnd(writer, currentSession);
							currentSession = false;
							break;
						case EVENT:
							handleEvent(writer, usageRecord, currentSession, isVirtualSessionOff);
							currentSession = true;
							break;
						case EVENT_START:
							handleEventStart(usageRecord, starts);
							break;
						case EVENT_END:
							handleEventEnd(writer, usageRecord, currentSession, starts, isVirtualSessionOff);
							currentSession = true;
							break;
					}
				}
				if (currentSession) {
					// if last session doesn't end, we need to add the close section.
					writeSessionEnd(writer);
				}
				// Starts still unmatched at the end are dropped from the report.
				if (starts.size() > 0) {
					logger.warn("There are open events got skipped during reporting.");
				}
				writeReportFooter(writer);
				done(collector, bucketID);
				ostream.flush();

				// A JSONException from parsing is caught by the outer handler, so the method then
				// returns null instead of throwing.
				return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));

			} catch (IOException e) {
				logger.error("Write JSON error.", e);
				throw e;
			} finally {
				if(out != null) {
					out.close();
				}
			}
		} catch (JSONException e) {
			logger.error("Failed to convert output string to JSONObject", e);
		}

		return null;
	}

	/**
	 * Serializes an already built report and then removes this snapshot's records from the store
	 * before parsing. The records are gone even if parsing fails and null is returned. Throws
	 * IllegalStateException if the snapshot is closed.
	 */
	JSONObject getJson(AppUsageReport report) throws IOException {
		JSONObject jsonObject = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (OutputStreamWriter ostream = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				 JsonWriter writer = new JsonWriter(ostream) )
			{
				report.write(writer);
				removeRecords();
				ostream.flush();
				jsonObject = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
			} catch (IOException e) {
				logger.error("Write JSON error.", e);
				throw e;
			} finally {
				if(out != null) {
					out.close();
				}
			}
		} catch (JSONException e) {
			logger.error("Failed to deserialize report", e);
		}

		return jsonObject;
	}

	private AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> getCollector() {
		return uploadTask != null ? uploadTask.getCollector() : null;
	}

	/**
	 * Returns -1 without a collector; reportProgress and done also skip work then, so the sentinel
	 * never reaches a collector.
	 */
	private int join(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector) {
		int bucketID = -1;
		if (collector != null) {
			bucketID = collector.join();
		}
		logger.debug("Assigned bucketID {}.", bucketID);
		return bucketID;
	}

	private void reportProgress(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector, int bucketID, int percent) {
		if (collector == null) {
			return;
		}
		logger.debug("Usage Snapshot report progress to bucket[{}]-- {}.", bucketID, percent);
		collector.reportProgress(bucketID, percent);
	}

	private void done(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector, int bucketID) {
		if (collector == null) {
			return;
		}
		collector.done(bucketID);
	}

	void setTask(AppUsageUploader.UploadTask task) {
		this.uploadTask = task;
	}

	/**
	 * Closes any open session first so that each session object and its events array are ended
	 * before the next one begins.
	 */
	private boolean handleSessionStart(JsonWriter writer, AppUsageInfo info, boolean currentSession,
			boolean isVirtualSessionOff) throws IOException {
		if (currentSession) {
			// end previous session
			writeSessionEnd(writer);
		}
		writeSessionStart(writer, info, isVirtualSessionOff);
		return true;
	}

	private void handleSessionEnd(JsonWriter writer, boolean currentSession) throws IOException {
		if (currentSession) {
			writeSessionEnd(writer);
		} else {
			// got dangling SESSION_END
			logger.debug("Dangling SESSION_END is discarded.");
		}
	}

	private void handleEvent(JsonWriter writer, AppUsageRecord usageRecord, boolean currentSession,
			boolean isVirtualSessionOff) throws IOException {
		if (currentSession) {
			writeEvent(writer, usageRecord);
		} else {
			// got EVENT without a current session. Create a virtual session start.
			writeSessionStart(writer, AppUsageRecord.sessionStart().getInfo(), isVirtualSessionOff);
			writeEvent(writer, usageRecord);
		}
	}

	/**
	 * Starts are keyed by the record's KEY info, so a second start with the same key replaces the
	 * first and only the latest one pairs with an end.
	 */
	private void handleEventStart(AppUsageRecord usageRecord, HashMap<String, AppUsageRecord> starts) {
		String eventType = InfoType.KEY.getValue(usageRecord.getInfo());
		if (starts.containsKey(eventType)) {
			logger.warn("EVENT_START[{}] existed already and will be overwritten", eventType);
		}
		starts.put(eventType, usageRecord);
	}

	private void handleEventEnd(JsonWriter writer, AppUsageRecord usageRecord, boolean currentSession,
			HashMap<String, AppUsageRecord> starts, boolean isVirtualSessionOff) throws IOException {
		String eventType = InfoType.KEY.getValue(usageRecord.getInfo());
		if (!currentSession) {
			// got EVENT_END without a current session. Create a virtual session start.
			writeSessionStart(writer, AppUsageRecord.sessionStart().getInfo(), isVirtualSessionOff);
		}
		if (starts.containsKey(eventType)) {
			AppUsageRecord startEvent = starts.remove(eventType);
			// Duration in seconds from the two record dates, for example a start at 1000 ms and an
			// end at 3500 ms gives 2.5, stored as the string "2.5".
			Double duration = (usageRecord.getDate().getTime() - startEvent.getDate().getTime()) / 1000.0;
			// The end record's values are merged into the start record's info and its date becomes
			// the end date, so the written event carries the end time plus a DURATION value.
			startEvent.getInfo().setValues(usageRecord.getInfo().getValues()).
					setValue(InfoType.DURATION.getKey(), duration.toString());
			startEvent.setDate(usageRecord.getDate());
			writeEvent(writer, startEvent);
		} else {
			logger.warn("EVENT_END[{}]: no matching EVENT_START", eventType);
		}
	}

	/**
	 * Rebuilds a report by serializing the JSONObject to UTF-8 bytes and reading them back through
	 * a JsonReader; null input gives null.
	 */
	AppUsageReport jsonToReport(JSONObject json) throws IOException {
		if (json == null) {
			return null;
		}
		AppUsageReport report = new AppUsageReport();

		ByteArrayInputStream str = new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8.name()));
		try (InputStreamReader stream = new InputStreamReader(str, StandardCharsets.UTF_8); JsonReader reader = new JsonReader(stream)) {
			report.read(reader);
		}

		return report;
	}

	/**
	 * Gets the output file.
	 */
	File getJsonFile() {
		return getJsonFile(false);
	}

	/*Gets the output file*/
	File getJsonFile(boolean isUnattributed) {
		// An empty appVersion becomes "0", so the file is usage.0 or unattributedUsage.0, while
		// version "1.2" gives usage.1.2, both in the app's files directory; appVersion must be
		// non-null.
		final String SUFFIX_DEFAULT = "0";
		if (isUnattributed) {
			return new File(store.getContext().getFilesDir().getAbsolutePath(),
				UNATTRIBUTED_FILE_NAME_PATTERN + (appVersion.isEmpty() ? SUFFIX_DEFAULT
					: appVersion));
		}
		return new File(store.getContext().getFilesDir().getAbsolutePath(), REPORT_FILE_NAME_PATTERN +
			(appVersion.isEmpty() ? SUFFIX_DEFAULT : appVersion));
	}

	/**
	 * Writes the section for a new session.
	 * {
	 *   "sessionInfo" : {
	 * 	   <SESSION_INFO_KV_PAIRS>
	 *   },
	 *   "events" : [
	 */
	private void writeSessionStart(JsonWriter writer, AppUsageInfo info, Boolean isVirtualSessionOff) throws IOException {
		// Leaves the session object and its events array open; writeSessionEnd must close both
		// before the footer.
		writer.beginObject();

		// session info section start
		writer.name("sessionInfo").beginObject();
		DefaultSessionInfo.SESSION_IDENTIFIER.writeJson(writer, info.getValues());
		// The anonymous flag is written from isVirtualSessionOff as the string "true" or "false".
		DefaultSessionInfo.ANONYMOUS.writeJson(writer, isVirtualSessionOff.toString());
		// session info section end
		writer.endObject();

		// events section start
		writer.name("events").beginArray();
	}

	/**
	 * Writes an event section.
	 * {
	 *   <EVENT_KV_PAIRS>
	 * }
	 */
	private void writeEvent(JsonWriter writer, AppUsageRecord record) throws IOException {
		AppUsageInfo info = record.getInfo();
		Map<String, String> map = info.getValues();
		final String tm = AppUsageRecord.formatDate(record.getDate());
		// Sets the formatted record date as the TIME value on the info before the fields are
		// written.
		InfoType.TIME.setValue(info, tm);
		writer.beginObject();
		// Fields appear in InfoType declaration order, and any type whose key has no value in the
		// map is omitted.
		for (InfoType infoType : InfoType.values()) {
			if (map.get(infoType.getKey()) != null) {
				infoType.writeJson(writer, map);
			}
		}

		// write event end
		writer.endObject();
	}

	/*
	 *  ]
	 * }
	 */
	private void writeSessionEnd(JsonWriter writer) throws IOException {

		// events section end
		writer.endArray();

		// session end
		writer.endObject();
	}

	/*
	 * {
	 * "sessions": [
	 */
	private void writeReportHeader(JsonWriter writer) throws IOException {
		//report section start
		writer.beginObject();

		// Each call generates a new random report identifier, upper-cased with the default locale.
		writer.name("report").value(UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
		DefaultSessionInfo.writeJson(writer, appId, appVersion, deviceId);
		// The sessions array stays open until writeReportFooter closes it and the report object.
		writer.name("sessions").beginArray();

	}

	/**
	 *          }
	 *      ]
	 * }
	 */
	private void writeReportFooter(JsonWriter writer) throws IOException {
		// sessions section end
		writer.endArray();

		// report section end
		writer.endObject();
	}

}
