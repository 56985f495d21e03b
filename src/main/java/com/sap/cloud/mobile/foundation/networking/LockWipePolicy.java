package com.sap.cloud.mobile.foundation.networking;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Only the flag and day counts are serialized. The callbacks are transient, so they must be set
 * again after deserialization.
 */
public class LockWipePolicy implements Serializable {
    public interface LockCallback {
        /**
         * Handle application lock.
         */
        void handleLock();
    }

    public interface WipeCallback {
        /**
         * Handle application data wipe.
         */
        void handleWipe();
    }

    private static final long serialVersionUID = 1L;

    private final boolean enabled;
    private final int lockDays;
    private final int wipeDays;
    private transient LockCallback lockCallback = null;
    private transient WipeCallback wipeCallback = null;

    /**
     * Create LockWipePolicy representing how user credentials should be lock and wipe according to last usage date.
     *
     * @param enabled Whether the policy is being enforced or not.
     * @param lockInDays Number of days after last usage, when credentials should be locked.
     * @param wipeInDays Number of days after last usage, when credentials should be wiped.
     *                   Its ignored - set to zero - if Wipe is not enforced.
     */
    public LockWipePolicy(boolean enabled, int lockInDays, int wipeInDays) {
        this(enabled, lockInDays, wipeInDays, null, null);
    }

    /**
     * Create LockWipePolicy with no date information and no callbacks. Can be set with the
     * fluent setters {@link #setLockCallback} and {@link #setWipeCallback}
     */
    public LockWipePolicy() {
        // Disabled with zero days, so apply always returns false until replaced.
        this(false, 0, 0);
    }

    /**
     * Create LockWipePolicy representing how user credentials should be lock and wipe according to last usage date.
     *
     * @param enabled Whether the policy is being enforced or not.
     * @param lockInDays Number of days after last usage, when credentials should be locked.
     * @param wipeInDays Number of days after last usage, when credentials should be wiped.
     *                   Its ignored - set to zero - if Wipe is not enforced.
     */
    public LockWipePolicy(boolean enabled, int lockInDays, int wipeInDays, LockCallback lockCallback, WipeCallback wipeCallback) {
        this.enabled = enabled;
        lockDays = lockInDays;
        wipeDays = wipeInDays;
        this.lockCallback = lockCallback;
        this.wipeCallback = wipeCallback;
    }

    /**
     * Sets the lock details and returns the instance for chaining.
     *
     * @param lockCallback callback to null if no lock will be enforced.
     * @return the instance to chain calls.
     */
    public LockWipePolicy setLockCallback(LockCallback lockCallback) {
        this.lockCallback = lockCallback;
        return this;
    }

    /**
     * Sets the wipe callback and returns the instance for chaining.
     *
     * @param wipeCallback callback to null if no wipe will be enforced.
     * @return the instance to chain calls.
     */
    public LockWipePolicy setWipeCallback(WipeCallback wipeCallback) {
        this.wipeCallback = wipeCallback;
        return this;
    }


     /**
     * @return Whether the policy should be enforced (true) or not.
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @return the number of days past the last use or lock reset that will cause device to lock the application.
     */
    public int getLockDays() {
        return lockDays;
    }

    /**
     * @return the number of days past the last use or lock reset that will cause device to wipe the application.
     */
    public int getWipeDays() {
        return wipeDays;
    }

    /**
     * Checks the specified dates and triggers the provided policy callbacks, if appropriate.
     *
     * @param dateToCheck date representing the last time user has used this service.
     * @return When date is considered old enough to have developer's lock and wipe callbacks being called.
     */
    public boolean apply(Date dateToCheck) {
        // Compared against the current device clock.
        Date nowDate = new Date();

        // Wipe is checked before lock, so when both intervals have passed only the wipe callback
        // runs. A count of zero or less disables that check. true is returned even when no
        // callback is set.
        if (enabled && wipeDays > 0 && intervalExceeded(dateToCheck, nowDate, wipeDays)) {
            if (wipeCallback != null) {
                wipeCallback.handleWipe();
            }
            return true;
        }

        if (enabled && lockDays > 0 && intervalExceeded(dateToCheck, nowDate, lockDays)) {
            if (lockCallback != null) {
                lockCallback.handleLock();
            }
            return true;
        }
        return false;
    }

    private boolean intervalExceeded(Date earlier, Date later, int expirationDays) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(earlier);
        // Whole calendar days are added in the default time zone, so a day across a
        // daylight-saving change is not exactly 24 hours. Example: last use 1 March 10:00 with 30
        // days is due at 31 March 10:00. Reaching that exact instant already counts as exceeded.
        calendar.add(Calendar.DAY_OF_YEAR, expirationDays);
        return later.getTime() >= calendar.getTimeInMillis();
    }
}
