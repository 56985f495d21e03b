package com.sap.cloud.mobile.foundation.usage;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UsageReporter for the Usage Broker allows the developer to store any information about a
 * 'UsageEvent' that has occurred through the 'report' function.
 */
public class UsageReporter {

    private static final Logger logger = LoggerFactory.getLogger(UsageReporter.class);


	/**
     * UsageStore to which this reporter writes records
	 */
	private UsageStore recordStore;

	/**
     * The target Id pertaining to a upload group
     */
    private String targetId;

	/**
	 * Enabled flag - default is set to disabled
	 */
	private boolean enabled = false;

	/**
     * Retrieve if this Usage Broker Reporter is enabled or not
     *
     * @return retrieve whether this Usage Broker Reporter is enabled or not
     */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Enable or disable Usage Broker Reporter */
    public void setEnabled(boolean flag) {
        logger.debug("Enabling Usage Reporter[{}] with enable flag = {}", targetId, flag);
        this.enabled = flag;
    }

    /**
     * Retrieve the ID for the app
     *
     * @return identifier for the application
     */
    public String getTargetId() {
        return this.targetId;
    }

	/**
	 * Constructor for the Reporter class
	 *
	 * @param appId Identifies the App
	 * @param us         A memory store or persisted store
	 * @throws IllegalArgumentException when appId is empty
	 */
	public UsageReporter(@NonNull String appId, @NonNull UsageStore us) {
        // Null arguments fail with NullPointerException before the empty check runs.
        Objects.requireNonNull(appId);
        Objects.requireNonNull(us);

        // An empty target ID is rejected because records are stored under this ID.
        if (appId.isEmpty()) {
            throw new IllegalArgumentException("UsageReporter Instantiation error -- empty target ID.");
        }

	    recordStore = us;
        targetId = appId;
        logger.debug("Constructed Usage Reporter for Target[{}]", targetId);
	}

	/**
	 * Report an event to the UsageBroker
	 *
	 * @param <T>           Enum type for your app usage events
	 * @param appUsageEvent The enum value of the app usage event
	 * @param info          Any usage parameters related to the usage event to add to the UsageInfo.
	 * @param timeCreated   Timestamp storing the creation date of the app usage record
	 */
	public <T extends Enum<T>> void report(T appUsageEvent, @NonNull Date timeCreated, @NonNull UsageInfo info) {
        logger.debug("Reporter[{}]: Packaging usage event, data and info into a Usage Record.", targetId);
		// The caller's timeCreated is kept as the record's timestamp rather than the time of
		// reporting.
		report(new UsageRecord(appUsageEvent, timeCreated, info));
	}

	/**
	 * Put the AppUsageRecord into the particular app "space"
	 *
	 * @param appUsageRecord Record created internally for logging purposes instead of logging directly
	 */
	public void report(@NonNull UsageRecord appUsageRecord) {
        // A disabled reporter drops the record instead of queueing it, so events reported while
        // disabled are never stored.
        if (isEnabled()) {
            recordStore.putRecord(appUsageRecord, targetId);
            logger.debug("Reporter[{}]: persisting record.", targetId);
        }
        else {
            logger.debug("Reporter[{}] is disabled, discarding record.", targetId);
        }
    }

}
