/*
 * Hands out the named metrics of one entity set. Each getter calls DataMetric.of with a kind
 * string and the name given at construction, which EntitySet's constructor passes as its qualified
 * name. Nothing is cached here, so every getter call goes to DataMetric.of again.
 */
package com.sap.cloud.mobile.odata;

/**
 * The metrics of an entity set.
 */
public class EntitySetMetrics {
    /**
     * The qualified set name, passed as the second argument of every DataMetric.of call.
     */
    private final String name;

    EntitySetMetrics(String name) {
        this.name = name;
    }

    /**
     * Each kind string is the getter's name without "get" and with a lowercase first letter, with
     * any "_gzip" suffix kept. For example, getOnlineExecuteQueryTime uses
     * "onlineExecuteQueryTime".
     */
    private DataMetric metric(String kind) {
        return DataMetric.of(kind, name);
    }

    public DataMetric getDeltaDownloadBytes() { return metric("deltaDownloadBytes"); }
    public DataMetric getDeltaDownloadBytes_gzip() { return metric("deltaDownloadBytes_gzip"); }
    public DataMetric getDeltaDownloadTime() { return metric("deltaDownloadTime"); }
    public DataMetric getInitialDownloadBytes() { return metric("initialDownloadBytes"); }
    public DataMetric getInitialDownloadBytes_gzip() { return metric("initialDownloadBytes_gzip"); }
    public DataMetric getInitialDownloadTime() { return metric("initialDownloadTime"); }
    public DataMetric getOnlineCreateEntityTime() { return metric("onlineCreateEntityTime"); }
    public DataMetric getOnlineCreateLinkTime() { return metric("onlineCreateLinkTime"); }
    public DataMetric getOnlineDeleteEntityTime() { return metric("onlineDeleteEntityTime"); }
    public DataMetric getOnlineDeleteLinkTime() { return metric("onlineDeleteLinkTime"); }
    public DataMetric getOnlineExecuteQueryTime() { return metric("onlineExecuteQueryTime"); }
    public DataMetric getOnlineFollowedNextCount() { return metric("onlineFollowedNextCount"); }
    public DataMetric getOnlineQueryResultBytes() { return metric("onlineQueryResultBytes"); }
    public DataMetric getOnlineQueryResultBytes_gzip() { return metric("onlineQueryResultBytes_gzip"); }
    public DataMetric getOnlineQueryResultRows() { return metric("onlineQueryResultRows"); }
    public DataMetric getOnlineSelectEntityTime() { return metric("onlineSelectEntityTime"); }
    public DataMetric getOnlineUpdateEntityTime() { return metric("onlineUpdateEntityTime"); }
    public DataMetric getOnlineUpdateLinkTime() { return metric("onlineUpdateLinkTime"); }
}
