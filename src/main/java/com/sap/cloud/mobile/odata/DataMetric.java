/*
 * Keeps named counters in one process-wide registry; each metric counts how many amounts were
 * added and sums them. The factories join a kind and a name into a key. They create the metric for
 * that key on first use and return the same object afterwards, so every caller with that kind and
 * name shares one count and total. The registry map is guarded by locking on the map, and each
 * metric's counters by that metric's own monitor.
 */
package com.sap.cloud.mobile.odata;

import java.util.HashMap;

/**
 * A named measurement: how often something was recorded and the sum of the recorded amounts
 * (times in microseconds, sizes in bytes, counts). The factories return one shared metric per
 * kind and name.
 */
public class DataMetric {
    /**
     * Keyed by kind, colon and name; nothing in this class removes entries, so the map holds one
     * metric per distinct key ever requested.
     */
    private static final HashMap<String, DataMetric> metrics = new HashMap<>();

    private final String name_;
    private long count_ = 0;
    private long total_ = 0;

    private DataMetric(String name) {
        name_ = name;
    }

    private static DataMetric named(String kind, String name) {
        // For example, kind "pingServerTime" and name "svc" give the key "pingServerTime:svc",
        // which also becomes the metric's name.
        String key = kind + ":" + name;
        // The lookup and the put run under one lock, so two threads asking for a new key at once
        // share one metric instead of each creating its own.
        synchronized (metrics) {
            DataMetric metric = metrics.get(key);
            if (metric == null) {
                metric = new DataMetric(key);
                metrics.put(key, metric);
            }
            return metric;
        }
    }

    /**
     * Synchronized so count and total move together; for example, add(120) then add(80) leaves
     * count 2 and total 200.
     */
    public synchronized void add(long amount) {
        count_++;
        total_ += amount;
    }

    /**
     * Synchronized like add, so a reader on another thread sees the latest counts.
     */
    public synchronized long getCount() {
        return count_;
    }

    public String getName() {
        return name_;
    }

    public synchronized long getTotal() {
        return total_;
    }

    public static DataMetric createLinkTime(String name) { return named("createLinkTime", name); }
    public static DataMetric createMediaTime(String name) { return named("createMediaTime", name); }
    public static DataMetric deleteLinkTime(String name) { return named("deleteLinkTime", name); }
    public static DataMetric deleteStreamTime(String name) { return named("deleteStreamTime", name); }
    public static DataMetric downloadMediaTime(String name) { return named("downloadMediaTime", name); }
    public static DataMetric downloadStreamTime(String name) { return named("downloadStreamTime", name); }
    public static DataMetric fetchMetadataSize(String name) { return named("fetchMetadataSize", name); }
    public static DataMetric fetchMetadataSize_gzip(String name) { return named("fetchMetadataSize_gzip", name); }
    public static DataMetric fetchMetadataTime(String name) { return named("fetchMetadataTime", name); }
    public static DataMetric loadMetadataTime(String name) { return named("loadMetadataTime", name); }
    public static DataMetric parseMetadataTime(String name) { return named("parseMetadataTime", name); }
    public static DataMetric pingServerTime(String name) { return named("pingServerTime", name); }
    public static DataMetric updateLinkTime(String name) { return named("updateLinkTime", name); }
    public static DataMetric uploadMediaTime(String name) { return named("uploadMediaTime", name); }
    public static DataMetric uploadStreamTime(String name) { return named("uploadStreamTime", name); }

    /**
     * Package-level entry for kinds that have no factory here, such as those DataMethodMetrics
     * requests.
     */
    static DataMetric of(String kind, String name) {
        return named(kind, name);
    }
}
