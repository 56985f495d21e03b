package com.sap.cloud.mobile.foundation.usage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the {@link UsageReporter} instances registered per target identifier:
 * <OL>
 *     <li>Create an instance of {@link com.sap.cloud.mobile.foundation.usage.UsageReporter} or obtain the instance
 *     from {@link #getReporter(String)}</li>
 *     <li>Register the reporter using {@link #registerReporter(UsageReporter)}</li>
 *     <li>Record usage data using methods in {@link UsageReporter}</li>
 * </OL>
 *
 *  <b>Notable Methods</b>
 *  <OL>
 *      <li>{@link #getReporter(String)}</li>
 *      <li>{@link #registerReporter(UsageReporter)}</li>
 *      <li>{@link #unregisterReporter(String)} </li>
 *      <li>{@link #getStore()}</li>
 *      <li>{@link #getTargetIdentifiers()}</li>
 *  </OL>
 */
public class Usage {
    private static final Logger logger = LoggerFactory.getLogger(Usage.class);
    /**
     * One reporter per target identifier. All access goes through synchronized methods, so lookups
     * and check-then-create in getReporter do not race.
     */
    private HashMap<String, UsageReporter> usageReporterHashMap = new HashMap<>();
    private UsageStore recordStore;

    /**
     * @param usageStore Implementation of {@link UsageStore} interface
     */
    public Usage(UsageStore usageStore) {
        // Required because every reporter created by getReporter is given this store.
        Objects.requireNonNull(usageStore);
        recordStore = usageStore;
        logger.debug("Initialized Usage with custom Usage Store.");
    }

    /**
     *
     * @return an instance of {@link com.sap.cloud.mobile.foundation.usage.UsageStore}
     */
    public UsageStore getStore() {
        return recordStore;
    }

    /**
     * Get a reporter for the target id. If target id exist, then an existing reporter is obtained else
     * a new reporter is created and registered.
     *
     * @param targetId valid target identifier
     * @return an instance of {@link UsageReporter}
     */
    public synchronized UsageReporter getReporter(String targetId) {
        Objects.requireNonNull(targetId);
        if (targetId.isEmpty()) {
            throw new IllegalArgumentException("Usage#getReporter: Target ID is null/empty.");
        }
        logger.debug("Returning Usage Reporter for Target[{}].", targetId);
        // Values are never null, since registerReporter dereferences the reporter before storing
        // it. So a present key always yields a reporter.
        if (usageReporterHashMap.containsKey(targetId)) {
            logger.debug("Found existing Usage Reporter for Target[{}].", targetId);
            return usageReporterHashMap.get(targetId);
        }
        UsageReporter reporter = new UsageReporter(targetId, recordStore);
        registerReporter(reporter);
        return reporter;
    }

    /**
     * Registers the reporter under its target identifier and enables it.
     *
     * @param reporter instance of {@link UsageReporter}
     */
    public synchronized void registerReporter(UsageReporter reporter) {
        String targetId = reporter.getTargetId();
        // A reporter already registered under the same target identifier is replaced.
        usageReporterHashMap.put(targetId, reporter);
        reporter.setEnabled(true);
        logger.debug("Registered new Reporter[{}].", targetId);
    }

    /**
     * Removes the reporter registered for the target identifier and disables it.
     *
     * @param targetId valid target identifier
     */
    public synchronized void unregisterReporter(String targetId) {
        Objects.requireNonNull(targetId);
        if (targetId.isEmpty()) {
            throw new IllegalArgumentException("Usage#unregisterReporter: null/empty target ID.");
        }
        // remove returns null for an unknown identifier, so unregistering it twice only logs.
        UsageReporter reporter = usageReporterHashMap.remove(targetId);
        if (reporter != null) {
            reporter.setEnabled(false);
            logger.debug("Unregistered Reporter[{}].", targetId);
        } else {
            logger.debug("Unregister: Reporter[{}] not found.", targetId);
        }

    }

    /**
     * This merges target identifiers stored in the {@link UsageStore} and the current reporters registered
     * with the Usage instance
     *
     * @return all tracked target identifiers including those persisted in the {@link UsageStore}
     */
    public synchronized String[] getTargetIdentifiers() {
        // Persisted identifiers may have no live reporter, and live reporters may not have
        // persisted anything yet. Both sources are needed.
        String[] idsInStore = recordStore.getTargetIdentifiers();
        String[] targets = usageReporterHashMap.keySet().toArray(new String[0]);
        // The set drops duplicates but not order. For example, registered {a, b} and stored {b, c}
        // give a, b and c in any order.
        HashSet<String> hashSet = new HashSet<>(Arrays.asList(targets));
        // Add targets persisted in the store that have no registered reporter
        for (String id : idsInStore) {
            hashSet.add(id);
            logger.debug("#getTargetIdentifiers: merging persisted TargetID[{}].", id);
        }
        return hashSet.toArray(new String[0]);
    }
}
