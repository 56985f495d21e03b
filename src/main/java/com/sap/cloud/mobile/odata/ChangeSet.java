/*
 * Collects batch changes in three parallel lists that add keeps in step: the change object, its
 * headers and its options, so index i names the same change in each list. Entity methods set the
 * entity's created, updated and deleted flags to say what to do. Link methods build a ChangedLink
 * with one flag set. Status, error and action results are set from outside once the batch has run,
 * and getActionResult finds a result by the identity of its query.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.http.HttpHeaders;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes that a batch applies together (all or none): entity creates, updates and deletes,
 * link changes and action calls, each with its headers and options.
 */
public class ChangeSet {
    /**
     * Holds EntityValue, ChangedLink or DataQuery objects; getEntity, getLink and getAction cast
     * without checking, so test with isEntity, isLink or isAction first or get ClassCastException.
     */
    private final List<Object> changes_ = new ArrayList<>();
    private final List<HttpHeaders> headers_ = new ArrayList<>();
    private final List<RequestOptions> options_ = new ArrayList<>();
    private final List<QueryResult> actionResults_ = new ArrayList<>();
    private DataServiceException error_;
    /**
     * Stays 0 until setStatus is called.
     */
    private int status_ = 0;

    public ChangeSet() {
    }

    private void add(Object change, HttpHeaders headers, RequestOptions options) {
        changes_.add(change);
        // Null headers or options are stored as HttpHeaders.empty or RequestOptions.none, so the
        // getters give those instead of null.
        headers_.add(headers == null ? HttpHeaders.empty : headers);
        options_.add(options == null ? RequestOptions.none : options);
    }

    public void addActionResult(DataQuery action, QueryResult result) {
        // The action argument is not kept; getActionResult matches on the query the result itself
        // reports.
        actionResults_.add(result);
    }

    /**
     * The result of the change set's action call of the query, or null.
     */
    public QueryResult getActionResult(DataQuery action) {
        for (QueryResult result : actionResults_) {
            // Compares references, so only the identical DataQuery object finds its result; an
            // equal but distinct query gets null.
            if (result.getQuery() == action) {
                return result;
            }
        }
        return null;
    }

    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        // Clearing the other two flags leaves exactly one set, whatever the entity carried before.
        entity.setCreated(true);
        entity.setUpdated(false);
        entity.setDeleted(false);
        add(entity, headers, options);
    }

    public void createLink(EntityValue source, Property property, EntityValue target, HttpHeaders headers, RequestOptions options) {
        ChangedLink link = new ChangedLink(source, property, target);
        // Only created is set; the other flags keep their initial false.
        link.setCreated(true);
        add(link, headers, options);
    }

    public void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        entity.setCreated(false);
        entity.setUpdated(false);
        entity.setDeleted(true);
        add(entity, headers, options);
    }

    public void deleteLink(EntityValue source, Property property, EntityValue target, HttpHeaders headers, RequestOptions options) {
        ChangedLink link = new ChangedLink(source, property, target);
        link.setDeleted(true);
        add(link, headers, options);
    }

    public DataQuery getAction(int index) {
        return (DataQuery) changes_.get(index);
    }

    public EntityValue getEntity(int index) {
        return (EntityValue) changes_.get(index);
    }

    public DataServiceException getError() {
        return error_;
    }

    public HttpHeaders getHeaders(int index) {
        return headers_.get(index);
    }

    public ChangedLink getLink(int index) {
        return (ChangedLink) changes_.get(index);
    }

    public RequestOptions getOptions(int index) {
        return options_.get(index);
    }

    public int getStatus() {
        return status_;
    }

    /**
     * Adds an action call (a query of an action method).
     */
    public void invokeAction(DataQuery action, HttpHeaders headers, RequestOptions options) {
        add(action, headers, options);
    }

    public boolean isAction(int index) {
        return changes_.get(index) instanceof DataQuery;
    }

    public boolean isEntity(int index) {
        return changes_.get(index) instanceof EntityValue;
    }

    public boolean isLink(int index) {
        return changes_.get(index) instanceof ChangedLink;
    }

    public void setError(DataServiceException value) {
        error_ = value;
    }

    public void setStatus(int value) {
        status_ = value;
    }

    public int size() {
        return changes_.size();
    }

    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        entity.setCreated(false);
        entity.setUpdated(true);
        entity.setDeleted(false);
        add(entity, headers, options);
    }

    public void updateLink(EntityValue source, Property property, EntityValue target, HttpHeaders headers, RequestOptions options) {
        ChangedLink link = new ChangedLink(source, property, target);
        link.setUpdated(true);
        add(link, headers, options);
    }
}
