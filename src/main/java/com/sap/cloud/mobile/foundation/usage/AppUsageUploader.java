package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.networking.HttpException;
import com.sap.cloud.mobile.foundation.networking.Progress;
import com.sap.cloud.mobile.foundation.networking.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppUsageUploader {
	public interface UploadListener {
		/**
		 * This method is called if the upload was successful.
		 */
		void onSuccess();

		/**
		 * This method is called if there are errors occurred during the upload
		 * process.
		 *
		 * @param t throwable causing the error
		 */
		void onError(Throwable t);

		/**
		 * This method is called to report progress of the upload.
		 *
		 * @param percentage the percentage complete for the upload
		 */
		void onProgress(int percentage);
	}

	public static class UploadWorker extends Worker {

		public UploadWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
			super(appContext, params);
		}

		@NonNull
		@Override
		public Result doWork() {
			UploadResult result;
			Result finalResult = Result.failure();
			// getRunAttemptCount() is 0 on the first run, so runs 0, 1 and 2 try the upload. The
			// fourth run (count 3) gives up without uploading and reports a failure to the
			// listeners.
			if (getRunAttemptCount() > 2) {
				result = new UploadResult(new IOException("Usage auto-upload failed for three times."));
				fireUploadEvent(result);
				return finalResult;
			}

			// In a new process (WorkManager runs pending work after a restart) the shared parameters
			// are empty: they are filled again from the usage store the app's start opened.
			if (sAutoUploadParam.client == null) {
				if (!AppUsage.isInitialized()) {
					return Result.retry();
				}
				if (!fillAutoUploadParam(getInputData().getString(KEY_TARGET_ID))) {
					return Result.success();
				}
			}

			// Clearing the shared collector makes each ProgressRequestBody take bucket 0 and skip
			// progress reports. Otherwise a collector left over from a manual upload would get new
			// joins from this worker.
			sProgressCollector = null;

			sLogger.debug("Start auto-upload usage for targetID[{}]-- count = {}.", sAutoUploadParam.target,
					(sAutoUploadParam.currentStoreAppVersions.size()
							+ sAutoUploadParam.unattributedStoreAppVersions.size()) * 2);
			result = uploadStore(sAutoUploadParam);
			if (result.isSuccessful()) {
				if (!sAutoUploadParam.unattributedStoreAppVersions.isEmpty()) {
					UploadResult unattributedResult = uploadUnattributedStore(sAutoUploadParam);
					if ((unattributedResult != null) && !unattributedResult.isSuccessful()) {
						// A retry re-runs doWork() with the same sAutoUploadParam. By then
						// uploadStore has removed the merged versions from
						// unattributedStoreAppVersions. Listeners are not notified on a retry.
						return Result.retry();
					}
				}
				// Notify the listeners that the auto-upload has finished.
				fireUploadEvent(result);
				finalResult = Result.success();
			} else {
				// Listeners hear about a failure only when the attempt limit above is reached.
				finalResult = Result.retry();
			}

			return finalResult;
		}
	}

	private AppUsageUploader() {
	}

	/**
	 * Interface method to cancel a running Async Task
	 */
	public static void cancelUpload() {
		if (sUploadTask == null) {
			throw new IllegalStateException("There is no upload task to cancel.");
		}

		// Cancelling does not stop a request already in flight. The upload loops check
		// isCancelled() only before each app version.
		sUploadTask.cancel(true);
	}

	/**
	 * Fills the single shared sAutoUploadParam that UploadWorker reads (the target also goes with
	 * the work, for a worker run in a new process) and enqueues the upload.
	 */
	static void autoUpload(@NonNull String targetId) {
		if (!fillAutoUploadParam(targetId)) {
			sLogger.debug("Stop auto-upload for targetID[{}]: {}", targetId, EMPTY_REPORT);
			return;
		}

		// The work runs only on a non-roaming network. Retries back off exponentially from 30 s:
		// 30 s, 60 s, 120 s, and so on.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING).build();
		OneTimeWorkRequest uploadWorkRequest =
				new OneTimeWorkRequest.Builder(UploadWorker.class)
						.setConstraints(constraints)
						.setInputData(new Data.Builder().putString(KEY_TARGET_ID, targetId).build())
						.setBackoffCriteria(BackoffPolicy.EXPONENTIAL,
								30000, TimeUnit.MILLISECONDS)
						.addTag("usageAutoUpload")
						.build();
		// Each call enqueues another request. All of them read the one shared sAutoUploadParam.
		WorkManager.getInstance(AppUsage.getStore().getContext())
				.enqueue(uploadWorkRequest);
	}

	/**
	 * Only one store is passed, so the unattributed store is null and its version list is empty.
	 *
	 * @return false when the store has nothing to upload
	 */
	private static boolean fillAutoUploadParam(String targetId) {
		List<AppUsageStore> stores = new ArrayList<>();
		stores.add(AppUsage.getStore());
		sAutoUploadParam.client = ClientProvider.get();
		sAutoUploadParam.url = getURL(null);
		sAutoUploadParam.target = targetId;
		sAutoUploadParam.currentStore = getCurrentStore(stores);
		sAutoUploadParam.currentStoreDate = getCurrentStoreDate(stores);
		sAutoUploadParam.currentStoreAppVersions = getCurrentStoreAppVersions(stores, targetId);
		sAutoUploadParam.unattributedStore = getUnattributedStore(stores);
		sAutoUploadParam.unattributedStoreDate = getUnattributedStoreDate(stores);
		sAutoUploadParam.unattributedStoreAppVersions = getUnattributedStoreAppVersions(stores, targetId);

		return !(sAutoUploadParam.currentStoreAppVersions.isEmpty()
				&& sAutoUploadParam.unattributedStoreAppVersions.isEmpty());
	}

	/**
	 * Method to start the usage upload.
	 */
	@SuppressWarnings("unused")
	public static void upload() {
		upload(AppUsage.getDefaultTargetId());
	}

	/**
	 * Method to start the usage upload.
	 */
	@SuppressWarnings("unused")
	public static void upload(@NonNull OkHttpClient httpClient) {
		upload(httpClient, AppUsage.getDefaultTargetId());
	}

	/**
	 * Method to start the usage upload.
	 */
	public synchronized static void upload(String targetId) {
		List<AppUsageStore> stores = new ArrayList<>();
		stores.add(AppUsage.getStore());
		upload(ClientProvider.get(), targetId, stores, null);
	}

	public synchronized static void upload(OkHttpClient httpClient, @NonNull String targetId) {
		List<AppUsageStore> stores = new ArrayList<>();
		stores.add(AppUsage.getStore());
		upload(httpClient, targetId, stores, null);
	}

	/**
	 * stores.get(0) is the current store and stores.get(1), if present, is the unattributed store.
	 * stores must not be empty. Only a task whose status is RUNNING blocks a new upload.
	 */
	static void upload(@NonNull OkHttpClient httpClient, @NonNull String targetId, List<AppUsageStore> stores,
					   @Nullable SettingsParameters settings) {
		// @formatter:off
		/* An App can have two stores:
			- "Current" Store: current, active application session
			- "Unattributed" Store: usage events not attributed to a session
		 */
		// @formatter:on

		if (sUploadTask != null && sUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			throw new IllegalStateException(UPLOAD_ALREADY_IN_PROGRESS);
		}

		UploadParam params = new UploadParam();
		params.client = httpClient;
		params.url = getURL(settings);
		params.target = targetId;
		params.currentStore = getCurrentStore(stores);
		params.currentStoreDate = getCurrentStoreDate(stores);
		params.currentStoreAppVersions = getCurrentStoreAppVersions(stores, targetId);
		params.unattributedStore = getUnattributedStore(stores);
		params.unattributedStoreDate = getUnattributedStoreDate(stores);
		params.unattributedStoreAppVersions = getUnattributedStoreAppVersions(stores, targetId);

		// sUploadTask is assigned before execution starts. The upload loops read it for
		// cancellation and for setTask().
		sUploadTask = new UploadTask();
		sUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Method to get the upload URL. If the settings parameter is not specified,
	 * get the URL from AppUsage; otherwise, get the URL from settings
	 *
	 * @param settings configuration settings
	 * @return the usage upload URL
	 */
	private static HttpUrl getURL(SettingsParameters settings) {
		String appId, backendUrl, deviceId;
		if (settings != null) {
			appId = settings.getApplicationId();
			backendUrl = settings.getBackendUrl();
			deviceId = settings.getDeviceId();
		} else {
			appId = AppUsage.getAppId();
			backendUrl = AppUsage.getBackendUrl();
			deviceId = AppUsage.getDeviceId();
		}

		// Besides building the URL, this writes the chosen device id and app id into the store
		// whenever they differ from AppUsage's values.
		if (!AppUsage.getDeviceId().equals(deviceId)) {
			AppUsage.getStore().setDeviceId(deviceId);
		}
		if (!AppUsage.getAppId().equals(appId)) {
			AppUsage.getStore().setAppId(appId);
		}

		// backendUrl must be an absolute http or https URL, because HttpUrl.parse returns null for
		// anything else. The result has the form
		// <backend>/mobileservices/application/<appId>/clientusage/v1/runtime/clientusage/application/<appId>.
		HttpUrl baseUrl = HttpUrl.parse(backendUrl);
		return baseUrl.newBuilder()
				.addPathSegments("mobileservices/application").addPathSegment(appId)
				.addPathSegments("clientusage/v1/runtime/clientusage/application").addPathSegment(appId)
				.build();
	}

	// @formatter:off
	// CURRENT STORE BUSINESS LOGIC
	//   - Current Store = stores[0]
	// @formatter:on
	private static AppUsageStore getCurrentStore(@NonNull List<AppUsageStore> stores) {
		return stores.get(0);
	}

	/*
	 * CURRENT STORE BUSINESS LOGIC - part 2 Retrieve the last session end date of
	 * the store. A sessionEndDate of null means that the usage report is empty.
	 */
	private static Date getCurrentStoreDate(@NonNull List<AppUsageStore> stores) {
		return getCurrentStore(stores).lastSessionEndDate();
	}

	/*
	 * CURRENT STORE BUSINESS LOGIC - part 3 Provide a list of all the app versions
	 * within the store that were used during the session of interest. The end user
	 * can have used multiple versions of the App within the session.
	 */
	private static List<String> getCurrentStoreAppVersions(@NonNull List<AppUsageStore> stores, String targetId) {
		AppUsageStore currentStore = getCurrentStore(stores);
		Date currentStoreDate = getCurrentStoreDate(stores);
		List<String> currentStoreAppVersions = new ArrayList<>();
		// A null end date means the store has nothing to report, so an empty list is returned.
		if (currentStoreDate != null) {
			currentStoreAppVersions = currentStore.getAppVersions(targetId, currentStoreDate);
		}
		return currentStoreAppVersions;
	}

	/*
	 * UNATTRIBUTED STORE BUSINESS LOGIC - part 1 If the stores have more than one
	 * entry, then the second entry is for unattributed logs
	 */
	private static AppUsageStore getUnattributedStore(@NonNull List<AppUsageStore> stores) {
		AppUsageStore unattributedStore = null;
		if (stores.size() > 1) {
			unattributedStore = stores.get(1);
		}
		return unattributedStore;
	}

	/*
	 * UNATTRIBUTED STORE BUSINESS LOGIC - part 2 Retrieve the last session end
	 * date of the unattributed store, or null if there is no such store. A
	 * sessionEndDate of null means that the usage report is empty.
	 */
	private static Date getUnattributedStoreDate(@NonNull List<AppUsageStore> stores) {
		AppUsageStore unattributedStore = getUnattributedStore(stores);
		return unattributedStore != null ? unattributedStore.lastSessionEndDate() : null;
	}

	/*
	 * UNATTRIBUTED STORE BUSINESS LOGIC - part 3 Provide a list of all the app
	 * versions within the store that were used during the session of interest.
	 */
	private static List<String> getUnattributedStoreAppVersions(@NonNull List<AppUsageStore> stores, String targetId) {
		List<String> unattributedStoreAppVersions = new ArrayList<>();
		AppUsageStore unattributedStore = getUnattributedStore(stores);
		Date unattributedStoreDate = getUnattributedStoreDate(stores);
		if ((unattributedStore != null) && (unattributedStoreDate != null)) {
			unattributedStoreAppVersions = unattributedStore.getAppVersions(targetId, unattributedStoreDate);
		}
		return unattributedStoreAppVersions;
	}

	/**
	 * Sets the only listener for the upload progress and result. It is advised
	 * to use {@link #addUploadListener(UploadListener)} when several listeners
	 * are needed.
	 *
	 * @param listener the listener to be notified.
	 */
	public synchronized static void setListener(UploadListener listener) {
		// Behaviour by listener count: more than one throws, exactly one is replaced (or only
		// removed when listener is null), and none adds the listener if it is not null.
		if (sUploadListeners.size() > 1) {
			// Multiple listeners are not supported by this method
			throw new IllegalStateException("Multiple listeners are supported, use addUsageUploadListener"
					+ " and removeUsageUploadListener methods instead");
		}

		if (sUploadListeners.size() == 1) {
			removeUploadListener(sUploadListeners.get(0));
			if (listener != null) {
				addUploadListener(listener);
				sLogger.warn("Overriding the existing usage upload listener.");
			}
		}

		if ((sUploadListeners.size() == 0) && (listener != null)) {
			addUploadListener(listener);
		}
	}

	/**
	 * Add a listener to be notified for the upload progress and result.
	 * Listeners can be added prior or after upload has started.
	 *
	 * @param listener the listener to be notified.
	 */
	public synchronized static void addUploadListener(UploadListener listener) {
		sUploadListeners.add(listener);
		sLogger.debug("Registered usage upload listener.");
	}

	/**
	 * Remove a previously registered listener.
	 *
	 * @param listener the listener to be removed.
	 */
	public synchronized static void removeUploadListener(UploadListener listener) {
		sUploadListeners.remove(listener);
		sLogger.debug("Unregistered usage upload listener.");
	}

	synchronized static List<UploadListener> getListeners() {
		// This is a read-only view over the live list, not a copy, so later add or remove calls
		// show through it.
		return Collections.unmodifiableList(sUploadListeners);
	}

	synchronized static void removeTask() {
		sUploadTask = null;
	}

	/**
	 * Returns null when there are no current versions. Otherwise it holds the outcome of the last
	 * version handled. An HTTP or empty-report failure does not stop the loop, but an IOException
	 * does.
	 */
	private static UploadResult uploadStore(@NonNull UploadParam param) {
		UploadResult result = null;
		for (Iterator<String> iterator = param.currentStoreAppVersions.iterator(); iterator.hasNext(); ) {
			String version = iterator.next();
			if (sUploadTask != null && sUploadTask.isCancelled()) {
				sLogger.debug("Usage upload is cancelled for app version: {}.", version);
				result = new UploadResult(new IOException(UPLOAD_CANCELLED));
				break;
			}

			try (AppUsageSnapshot current = param.currentStore.getSnapshot(param.target,
					param.currentStoreDate, version)) {
				current.setTask(sUploadTask);
				JSONObject json = current.getJson(param.currentStore.getStoreName()
						.equals("SAP_AUTOMATIC_USAGE_STORE"));
				File jsonFile = current.getJsonFile();
				if (json != null) {
					// Merge the unattributed sessions of the same app version into the current JSON
					boolean mergeUnattributedStore = false;
					AppUsageSnapshot unattributed = null;
					if (param.unattributedStoreAppVersions.contains(version) && param.unattributedStore != null) {
						unattributed = param.unattributedStore.getSnapshot(param.target,
								param.currentStoreDate, version);
						unattributed.setTask(sUploadTask);
						JSONObject unattributedJson = unattributed.getJson(true);
						mergeJson(json, unattributedJson);
						// Removing the merged version keeps uploadUnattributedStore from sending
						// the same sessions a second time. Only currentStoreAppVersions is being
						// iterated here, so removing from this other list is allowed.
						param.unattributedStoreAppVersions.remove(version);
						mergeUnattributedStore = true;
					}

					writeJson(jsonFile, json);
					// The unattributed records are removed only when the response is 200 or 201
					// and a merge took place.
					try {
						result = requestUpload(param, current, jsonFile, unattributed, mergeUnattributedStore);
					} finally {
						if (unattributed != null) {
							unattributed.close();
						}
					}
					sLogger.debug("Uploaded result for targetID[{}]-- AppVersion = {}.", param.target, version);
				} else {
					result = new UploadResult(new IOException(EMPTY_REPORT));
					sLogger.debug(EMPTY_REPORT);
				}
			} catch (IOException e) {
				result = new UploadResult(e);
				sLogger.error("Error writing or uploading usage data.", e);
				// An IOException, including a network failure thrown from requestUpload, stops the
				// remaining versions.
				break;
			}
		}
		return result;
	}

	private static UploadResult uploadUnattributedStore(@NonNull UploadParam param) {
		UploadResult result = null;
		for (Iterator<String> iterator = param.unattributedStoreAppVersions.iterator(); iterator.hasNext(); ) {
			String version = iterator.next();
			if (sUploadTask != null && sUploadTask.isCancelled()) {
				sLogger.debug("Usage upload is cancelled for app version: {}.", version);
				result = new UploadResult(new IOException(UPLOAD_CANCELLED));
				break;
			}

			try (AppUsageSnapshot unattributed = param.unattributedStore.getSnapshot(param.target,
					param.unattributedStoreDate, version)) {
				unattributed.setTask(sUploadTask);
				JSONObject json = unattributed.getJson(true);
				File jsonFile = unattributed.getJsonFile();
				if (json != null) {
					writeJson(jsonFile, json);
					result = requestUpload(param, unattributed, jsonFile, null, false);
					sLogger.debug("Uploaded result for targetID[{}]-- AppVersion = {}", param.target, version);
				} else {
					result = new UploadResult(new IOException(EMPTY_REPORT));
					sLogger.debug(EMPTY_REPORT);
				}
			} catch (IOException e) {
				result = new UploadResult(e);
				sLogger.error("Error writing or uploading usage data.", e);
				break;
			}
		}
		return result;
	}

	// Merge the sessions of unattributed JSON to current JSON
	private static JSONObject mergeJson(JSONObject json, JSONObject unattributedJson) {
		JSONObject mergedJson = null;
		if ((json != null) && (unattributedJson != null)) {
			mergedJson = json;
			try {
				JSONArray unAttSessions = unattributedJson.getJSONArray("sessions");
				if ((unAttSessions == null) || (unAttSessions.length() == 0)) {
					mergedJson = null;
				} else {
					for (int i = 0; i < unAttSessions.length(); i++) {
						mergedJson.accumulate("sessions", unAttSessions.get(i));
					}
				}
			} catch (JSONException e) {
				sLogger.error("Failed to fetch sessions from read JSON.", e);
			}
		} else {
			sLogger.error("One or more usage json files failed to be read or parsed.");
		}

		return mergedJson;
	}

	private static void writeJson(@NonNull File file, JSONObject json) {
		// false truncates the file, so the upload file holds only the merged JSON.
		try (FileOutputStream fos = new FileOutputStream(file, false)) {
			try (OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8.name())) {
				osw.write(json.toString());
				osw.flush();
			}
		} catch (FileNotFoundException e) {
			sLogger.error("Output file no longer exists.", e);
		} catch (IOException e) {
			sLogger.error("Failed to write out merged usage JSON.", e);
		}
	}

	private static UploadResult requestUpload(@NonNull UploadParam param, AppUsageSnapshot currentSnapshot,
											  File jsonFile, AppUsageSnapshot unattributedSnapshot,
											  boolean unattributedUploaded)
			throws IOException {
		// ** Request Body **
		String filename = jsonFile.getName();
		sLogger.debug("Sending upload request for targetID[{}], file [{}].", param.target, filename);
		MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; " + "filename=\"" + filename +
						"\""), new ProgressRequestBody(jsonFile, MediaType.parse("text/plain"))).build();
		Request request = new Request.Builder().url(param.url).post(body).build();
		Response response = param.client.newCall(request).execute();

		// ** Response - Check for 200 or 201 **
		UploadResult result;
		int code = response.code();
		// Records are removed only on 200 or 201. Any other code, such as 403, gives an
		// HttpException result and keeps the records for a later upload.
		if ((code == UPLOAD_OK) || (code == UPLOAD_SUCCESS)) {
			// Remove the associated store record
			currentSnapshot.removeRecords();

			// Remove the unattributed store upon successful upload
			if (unattributedUploaded && (unattributedSnapshot != null)) {
				unattributedSnapshot.removeRecords();
			}
			result = new UploadResult();
		} else {
			result = new UploadResult(new HttpException(response));
		}
		response.close();

		// The temporary JSON file is deleted whether the upload succeeded or failed.
		if (!jsonFile.delete()) {
			sLogger.debug("Failed to delete usage upload file after upload.");
		}

		return result;
	}

	private static void setProgressCollector(@NonNull UploadParam params) {
		if (sUploadTask != null) {
			// Two progress buckets are reserved for every app version.
			int count = (params.currentStoreAppVersions.size() + params.unattributedStoreAppVersions.size())
					* 2;
			sProgressCollector = new ProgressCollector<UploadTask>() {
				@Override
				void sendProgress(int overallPercentage) {
					// publishProgress moves the value to the UI thread, where onProgressUpdate
					// notifies the listeners.
					sUploadTask.sendProgress(overallPercentage);
				}
			}.configure(sUploadTask, count, MAX_PROGRESS_PUBLISH_BATCHES);
		}
	}

	/**
	 * Uses the same class lock as add and remove, so the listener list cannot change while it is
	 * being iterated.
	 */
	private static synchronized void fireUploadEvent(@NonNull UploadResult result) {
		if (sUploadListeners.size() == 0) {
			sLogger.debug("No usage upload listener.");
			return;
		}

		if (result.isSuccessful()) {
			sLogger.debug("Calling upload listeners #onSuccess.");
			for (UploadListener listener : sUploadListeners) {
				listener.onSuccess();
			}
		} else {
			sLogger.debug("Calling upload listeners #onError.");
			for (UploadListener listener : sUploadListeners) {
				listener.onError(result.getError());
			}
		}
	}

	private static synchronized void fireProgressEvent(int percentage) {
		for (UploadListener listener : sUploadListeners) {
			listener.onProgress(percentage);
		}
	}

	private static final Logger sLogger = LoggerFactory.getLogger(AppUsageUploader.class);

	static final int USAGE_UPLOAD_NOT_ENABLED = 403;
	static final int UPLOAD_OK = 200;
	static final int UPLOAD_SUCCESS = 201;

	private static final String UPLOAD_ALREADY_IN_PROGRESS = "Usage upload is in progress.";
	private static final String UPLOAD_CANCELLED = "Upload is cancelled.";
	private static final String EMPTY_REPORT = "Empty usage report, nothing to upload.";
	private static final String KEY_TARGET_ID = "TARGET_ID";

	// Maximum number of progress batches published during an upload
	private static final int MAX_PROGRESS_PUBLISH_BATCHES = 10;

	private static final List<UploadListener> sUploadListeners = new ArrayList<>();

	private static UploadTask sUploadTask = null;
	/**
	 * This one instance is reused and overwritten by every autoUpload() call.
	 */
	private static UploadParam sAutoUploadParam = new UploadParam();
	private static ProgressCollector<UploadTask> sProgressCollector = null;

	private static class UploadParam {
		OkHttpClient client;
		HttpUrl url;
		AppUsageStore currentStore;
		List<String> currentStoreAppVersions;
		AppUsageStore unattributedStore;
		List<String> unattributedStoreAppVersions;
		String target;
		Date currentStoreDate;
		Date unattributedStoreDate;
	}

	static final class UploadResult {
		UploadResult() {
			mIsSuccessful = true;
		}

		UploadResult(Throwable t) {
			mIsSuccessful = false;
			mThrowable = t;
		}

		boolean isSuccessful() {
			return mIsSuccessful;
		}

		Throwable getError() {
			return mThrowable;
		}

		private boolean mIsSuccessful;
		private Throwable mThrowable;
	}

	static final class UploadTask extends AsyncTask<UploadParam, Integer, UploadResult> {
		// Is executed on a non-UI thread
		@Override
		protected UploadResult doInBackground(UploadParam... params) {
			UploadResult result, finalResult = null;

			UploadParam uploadParam = params[0];

			// Returning here also keeps configure() from being given zero buckets, which it
			// rejects.
			if (uploadParam.currentStoreAppVersions.isEmpty() && uploadParam.unattributedStoreAppVersions.isEmpty()) {
				sLogger.debug(EMPTY_REPORT);
				sendProgress(100);
				result = new UploadResult(new IOException(EMPTY_REPORT));
				return result;
			}

			AppUsageUploader.setProgressCollector(uploadParam);

			sLogger.debug("Start upload for targetID[{}]-- count = {}.", uploadParam.target,
					(uploadParam.currentStoreAppVersions.size() + uploadParam.unattributedStoreAppVersions.size())
							* 2);
			result = uploadStore(uploadParam);
			finalResult = result;
			// The unattributed versions are uploaded even if the current store failed. The final
			// result keeps the current store's failure, or else takes the unattributed result.
			if (!uploadParam.unattributedStoreAppVersions.isEmpty()) {
				UploadResult unattributedResult = uploadUnattributedStore(uploadParam);
				if ((result == null) || result.isSuccessful()) {
					finalResult = unattributedResult;
				}
			}
			return finalResult;
		}

		// Note: following callbacks are executed on UI thread
		@Override
		protected void onPostExecute(UploadResult result) {
			// The task is cleared before listeners run. AsyncTask still reports RUNNING during
			// onPostExecute, so a listener that calls upload() would otherwise get
			// IllegalStateException.
			removeTask();
			AppUsageUploader.fireUploadEvent(result);
		}

		@Override
		protected void onCancelled(UploadResult result) {
			// The task's own result is ignored here, and listeners always get a cancellation
			// error.
			removeTask();
			UploadResult cancelledResult = new UploadResult(new IOException(UPLOAD_CANCELLED));
			AppUsageUploader.fireUploadEvent(cancelledResult);
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			sLogger.debug("Sending completion percentage to listener: {}.", value[0]);
			fireProgressEvent(value[0]);
		}

		private void sendProgress(int overallPercentage) {
			if (this.isCancelled()) {
				sLogger.debug("Upload task has been cancelled, stop sending progress.");
				return;
			}

			sLogger.debug("Publishing progress {}.", overallPercentage);
			publishProgress(overallPercentage);
		}

		ProgressCollector<UploadTask> getCollector() {
			return sProgressCollector;
		}
	}

	/**
	 * Collects the progress of several buckets and publishes the average
	 * progress in batches.
	 *
	 * @param <T> the type of the host for this class.
	 */
	abstract static class ProgressCollector<T extends AsyncTask<?, ?, ?>> {
		private static final int DEFAULT_MAX_BATCH = 10;

		abstract void sendProgress(int percentage);

		ProgressCollector<T> configure(T task, int totalBuckets, int maxBatch) {
			// Both values must be at least 1.
			if ((maxBatch <= 0) || (totalBuckets <= 0)) {
				throw new IllegalArgumentException("Total buckets and/or maximum batch should be greater than 0.");
			}

			this.maxBatches = maxBatch;
			this.buckets = new int[totalBuckets];
			this.task = task;
			this.totalBuckets = totalBuckets;
			this.configured = true;

			sLogger.debug("Constructed Progress Collector with {} buckets.", totalBuckets);
			return this;
		}

		/**
		 * User of a {@link ProgressCollector} instance should call this method to
		 * indicate that they have joined the ProgressCollector. This will assign the
		 * user a progress bucket from the internal buckets array.
		 * <p>
		 * Each user is expected to call {@link #reportProgress(int, int)} afterwards in
		 * order to determine overall progress of the buckets. The progress percentage
		 * of each user is dependent on the total number of buckets in the collector.
		 *
		 * @return assigned progress bucket for the user.
		 */
		int join() {
			checkState();
			// lastBucketNumber starts at 0, so bucket ids run from 0 to totalBuckets - 1. Joining
			// beyond that throws.
			int bucketId = lastBucketNumber + 1;
			if (bucketId > totalBuckets) {
				throw new IllegalStateException("Exceeded the bucket limit.");
			}

			this.lastBucketNumber = bucketId;

			sLogger.debug("Bucket[{}] joined.", bucketId - 1);
			return bucketId - 1;
		}

		/**
		 * Reports the progress of the bucket. This will also send progress out to the
		 * main {@link AsyncTask} class if the limit threshold is reached.
		 *
		 * @param bucketId   id of the bucket.
		 * @param percentage a number from 0 to 100, inclusive.
		 */
		void reportProgress(int bucketId, int percentage) {
			checkState();
			sLogger.debug("Bucket[{}] reported progress {}.", bucketId, percentage);
			buckets[bucketId] = percentage;

			int total = 0;
			for (int bucket : buckets) {
				total += bucket;
			}

			// Integer average over all buckets, counting those never joined as 0. Example: buckets
			// 100, 50, 0 and 0 give 150 / 4 = 37.
			int totalProgress = (int) ((1.0 * total) / buckets.length);
			sLogger.debug("Average progress so far: {}.", totalProgress);
			// With maxBatches 10, a value is published only when the tens step rises. For example,
			// 37 gives batch 3, and a later 39 is not sent. Once 100 (batch 10) is sent, done
			// stops all further sends.
			int batch = totalProgress / maxBatches;
			sLogger.debug("currentBatch = {}, existing currentBatch = {}.", batch, currentBatch);
			if (batch > currentBatch && !done) {
				currentBatch = batch;
				sLogger.debug("Sending progress batch {} with percentage {}.", currentBatch, totalProgress);
				sendProgress(totalProgress);
				if (totalProgress == 100) {
					done = true;
				}
			}
		}

		/*
		 * Convenience method to report the bucket as finished. This means that the
		 * bucket will be given 100 percent value.
		 */
		void done(int bucketId) {
			checkState();
			reportProgress(bucketId, 100);
		}

		private void checkState() {
			if (!configured) {
				throw new IllegalStateException("Progress Collector is not yet configure.");
			}
		}

		T getTask() {
			return this.task;
		}

		private T task;
		private boolean configured;
		private boolean done;
		private int[] buckets;
		private int maxBatches = 10;
		private int currentBatch;
		private int totalBuckets;
		private int lastBucketNumber;

		private static final Logger sLogger = LoggerFactory.getLogger(ProgressCollector.class);
	}

	/*
	 * Request body that streams a file and reports the upload progress to the
	 * progress collector.
	 */
	private static class ProgressRequestBody extends RequestBody implements ProgressListener {
		private final MediaType mediaType;

		private final File file;

		private int bucketId;

		ProgressRequestBody(File file, MediaType mediaType) {
			this.file = file;
			this.mediaType = mediaType;
			// Without a collector, bucket 0 is used only as a placeholder, since update() and
			// writeTo() report nothing in that case.
			this.bucketId = (sProgressCollector == null) ? 0 : sProgressCollector.join();
			sLogger.debug("ProgressRequestBody is assigned progress bucket {}.", bucketId);
		}

		@Override
		public MediaType contentType() {
			return mediaType;
		}

		@Override
		public long contentLength() {
			return file.length();
		}

		@Override
		public void writeTo(@NonNull BufferedSink sink) throws IOException {
			Source source = null;
			try {
				source = Progress.sourceWithProgress(Okio.source(file), contentLength(), this);
				// The file is read in 2048-byte chunks and flushed after each one, so the progress
				// source advances as bytes are sent.
				while (source.read(sink.buffer(), 2048L) != -1) {
					sink.flush();
				}
			} finally {
				Util.closeQuietly(source);
			}

			// Marks the bucket 100 after the full write, even if the last update() reported less.
			if (sProgressCollector != null) {
				sProgressCollector.done(bucketId);
			}
		}

		@Override
		public void update(long mBytesRead, int percentage) {
			sLogger.debug("Usage Upload Request completed percentage: {}", percentage);
			if (sProgressCollector != null) {
				sProgressCollector.reportProgress(bucketId, percentage);
			}
		}
	}
}
