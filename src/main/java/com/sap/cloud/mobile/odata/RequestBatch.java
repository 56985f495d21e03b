/*
 * Collects change sets and queries in the order they are added, and adds one header entry per
 * item, so index i in items_ and headers_ always describes the same batch part. Callers walk the
 * batch by index from 0 to size, ask isChangeSet or isDataQuery, then call the matching getter.
 * The getters cast without checking, so the wrong getter for an index throws ClassCastException.
 * After processing, a result is stored for each query, along with the batch's overall status and
 * error.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.http.HttpHeaders;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Change sets and queries sent together in one batch request, with their results.
 */
public class RequestBatch {
    private final List<Object> items_ = new ArrayList<>();
    private final List<HttpHeaders> headers_ = new ArrayList<>();
    /**
     * Keyed by identity, not equals: a result is found only with the same query instance that was
     * added, and two equal but distinct queries keep separate results.
     */
    private final IdentityHashMap<DataQuery, QueryResult> results_ = new IdentityHashMap<>();
    /**
     * Stays 0 until setStatus is called.
     */
    private int status_ = 0;
    private DataServiceException error_;

    public RequestBatch() {
    }

    public void addChanges(ChangeSet changes) {
        addChanges(changes, HttpHeaders.empty);
    }

    public void addChanges(ChangeSet changes, HttpHeaders headers) {
        items_.add(changes);
        headers_.add(headers);
    }

    public void addQuery(DataQuery query) {
        addQuery(query, HttpHeaders.empty);
    }

    public void addQuery(DataQuery query, HttpHeaders headers) {
        items_.add(query);
        headers_.add(headers);
    }

    public void addQueryResult(DataQuery query, QueryResult result) {
        results_.put(query, result);
    }

    public ChangeSet getChangeSet(int index) {
        return (ChangeSet) items_.get(index);
    }

    public DataQuery getDataQuery(int index) {
        return (DataQuery) items_.get(index);
    }

    public DataServiceException getError() {
        return error_;
    }

    public HttpHeaders getHeaders(int index) {
        return headers_.get(index);
    }

    /**
     * The result of a query of the batch, or null before the batch was processed.
     */
    public QueryResult getQueryResult(DataQuery query) {
        return results_.get(query);
    }

    public int getStatus() {
        return status_;
    }

    public boolean isChangeSet(int index) {
        return items_.get(index) instanceof ChangeSet;
    }

    public boolean isDataQuery(int index) {
        return items_.get(index) instanceof DataQuery;
    }

    /**
     * True for a query that calls a data method.
     */
    public boolean isFunction(int index) {
        // isDataQuery is checked first, so a change set yields false and the cast in getDataQuery
        // cannot fail here.
        return isDataQuery(index) && getDataQuery(index).getMethodCall() != null;
    }

    public void setError(DataServiceException value) {
        error_ = value;
    }

    public void setStatus(int value) {
        status_ = value;
    }

    public int size() {
        return items_.size();
    }
}
