package com.sap.cloud.mobile.odata.offline;

/**
 * A query, relative to the service root, whose results the store holds: named, and optionally
 * bringing the media streams of the entities it returns.
 */
public class OfflineODataDefiningQuery {
    private final String name;
    private final String query;
    private final boolean automaticallyRetrievesStreams;

    public OfflineODataDefiningQuery(String name, String query, boolean automaticallyRetrievesStreams) {
        this.name = name;
        this.query = query;
        this.automaticallyRetrievesStreams = automaticallyRetrievesStreams;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public boolean isAutomaticallyRetrievesStreams() {
        return automaticallyRetrievesStreams;
    }
}
