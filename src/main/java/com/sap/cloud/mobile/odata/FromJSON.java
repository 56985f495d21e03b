package com.sap.cloud.mobile.odata;

/**
 * Queries that read their results from JSON text (see JsonEntityProvider).
 */
public abstract class FromJSON {
    /**
     * A query for the entity the JSON text (as ToJSON.entity writes it) holds; its entity type
     * is set by the caller.
     */
    public static DataQuery entity(String json) {
        DataQuery query = new DataQuery();
        query.json_ = json;
        return query;
    }
}
