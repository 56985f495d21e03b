/*
 * Gives one data method access to its metrics in DataMetric's shared registry.
 */
package com.sap.cloud.mobile.odata;

/**
 * The metrics of a data method.
 */
public class DataMethodMetrics {
    private final String name;

    DataMethodMetrics(String name) {
        this.name = name;
    }

    /**
     * Each getter calls DataMetric.of with a fixed kind and the stored name. Repeated calls
     * therefore return the same metric object, not a fresh one.
     */
    public DataMetric getOnlineExecuteMethodTime() { return DataMetric.of("onlineExecuteMethodTime", name); }
    public DataMetric getOnlineMethodResultBytes() { return DataMetric.of("onlineMethodResultBytes", name); }
    public DataMetric getOnlineMethodResultBytes_gzip() { return DataMetric.of("onlineMethodResultBytes_gzip", name); }
}
