package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UsageException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a data service: what to read (an entity set, an entity by key, a property path,
 * or a data method call) and the query options (filter, select, expand, order, paging, count).
 */
public class DataQuery {
    private EntitySet entitySet_;
    private EntityType entityType_;
    private EntityKey entityKey_;
    private EntityValue loadedEntity_;
    private StructureType derivedType_;
    private DataMethodCall methodCall_;
    private DataPath propertyPath_;
    private QueryFilter filter_;
    private final List<Property> select_ = new ArrayList<>();
    private final List<Property> expand_ = new ArrayList<>();
    private final List<String> orderBy_ = new ArrayList<>();
    private Integer top_;
    private Integer skip_;
    private Integer pageSize_;
    private boolean countOnly_ = false;
    private boolean inlineCount_ = false;
    private boolean streamResponse_ = false;
    private boolean trackChanges_ = false;
    private String deltaLink_;
    private String requestPath_;
    String json_;

    public DataQuery() {
    }

    /**
     * Checks that the query can be executed; throws UsageException when not.
     */
    public void check() {
        if (entitySet_ == null && entityType_ == null && methodCall_ == null && deltaLink_ == null && requestPath_ == null) {
            throw UsageException.withMessage("Query needs an entity set, an entity type or a method call.");
        }
        if ((top_ != null && top_ < 0) || (skip_ != null && skip_ < 0) || (pageSize_ != null && pageSize_ < 1)) {
            throw UsageException.withMessage("Query has a negative top or skip, or a page size below 1.");
        }
        if (countOnly_ && getExpectSingle()) {
            throw UsageException.withMessage("Query cannot count a single entity.");
        }
    }

    /**
     * Only count the matching entities ($count).
     */
    public DataQuery count() {
        countOnly_ = true;
        return this;
    }

    public DataQuery expand(Property... properties) {
        for (Property p : properties) {
            expand_.add(p);
        }
        return this;
    }

    public DataQuery filter(QueryFilter filter) {
        filter_ = filter_ == null ? filter : filter_.and(filter);
        return this;
    }

    public DataQuery from(EntitySet entitySet) {
        entitySet_ = entitySet;
        return this;
    }

    public boolean getCountOnly() { return countOnly_; }

    /**
     * The delta link this query follows, or null.
     */
    public String getDeltaLink() { return deltaLink_; }

    /**
     * True for a query that reads the changes since an earlier one (through its delta link).
     */
    public boolean getDeltaResponse() { return deltaLink_ != null; }

    public StructureType getDerivedType() { return derivedType_; }

    public EntityKey getEntityKey() { return entityKey_; }

    public EntitySet getEntitySet() { return entitySet_; }

    public EntityType getEntityType() {
        return entityType_ != null ? entityType_ : entitySet_ != null ? entitySet_.getEntityType() : null;
    }

    /**
     * True when the query reads one entity (by key, or a loaded one).
     */
    public boolean getExpectSingle() { return entityKey_ != null || loadedEntity_ != null; }

    List<Property> getExpand() { return expand_; }

    QueryFilter getFilter() { return filter_; }

    public boolean getInlineCount() { return inlineCount_; }

    /**
     * The entity the query was made for by load, or null.
     */
    public EntityValue getLoadedEntity() { return loadedEntity_; }

    public DataMethodCall getMethodCall() { return methodCall_; }

    List<String> getOrderBy() { return orderBy_; }

    public Integer getPageSize() { return pageSize_; }

    public DataPath getPropertyPath() { return propertyPath_; }

    public EntitySet getRequiredEntitySet() {
        if (entitySet_ == null) {
            throw UsageException.withMessage("Query has no entity set.");
        }
        return entitySet_;
    }

    List<Property> getSelect() { return select_; }

    public Integer getSkip() { return skip_; }

    public boolean getStreamResponse() { return streamResponse_; }

    public Integer getTop() { return top_; }

    public boolean getTrackChanges() { return trackChanges_; }

    public TransformValueList getTransformValues() { return null; }

    /**
     * Also return the total count of the matching entities with the result.
     */
    public DataQuery inlineCount() {
        inlineCount_ = true;
        return this;
    }

    public DataQuery invoke(DataMethod method) {
        return invoke(method, new ParameterList());
    }

    public DataQuery invoke(DataMethod method, ParameterList parameters) {
        methodCall_ = new DataMethodCall(method, parameters);
        if (entitySet_ == null) {
            entitySet_ = method.getEntitySet();
        }
        return this;
    }

    /**
     * Reads (or binds a method call to) the given entity: its entity set and key.
     */
    public DataQuery load(EntityValue entity) {
        loadedEntity_ = entity;
        entitySet_ = entity.getEntitySet() == EntitySet.undefined ? entitySet_ : entity.getEntitySet();
        entityType_ = entity.getEntityType();
        if (entity.hasKey()) {
            entityKey_ = entity.getEntityKey();
        }
        return this;
    }

    /**
     * Only entities of the derived type (a type cast in the URL).
     */
    public DataQuery ofType(StructureType type) {
        derivedType_ = type;
        return this;
    }

    public DataQuery orderBy(Property property) {
        orderBy_.add(property.getName());
        return this;
    }

    public DataQuery orderByDescending(Property property) {
        orderBy_.add(property.getName() + " desc");
        return this;
    }

    /**
     * Ask the service for pages of at most pageSize entities (next links are not followed).
     */
    public DataQuery page(int pageSize) {
        pageSize_ = pageSize;
        return this;
    }

    /**
     * Read the value of a property path of the entity (e.g. "Address/City" or "Orders").
     */
    public DataQuery property(DataPath path) {
        propertyPath_ = path;
        return this;
    }

    public DataQuery select(Property... properties) {
        for (Property p : properties) {
            select_.add(p);
        }
        return this;
    }

    /**
     * Queries the set, unless the query already has an entity set.
     */
    public DataQuery fromDefault(EntitySet entitySet) {
        if (entitySet_ == null) {
            entitySet_ = entitySet;
        }
        return this;
    }

    /**
     * The query, or a new one for null.
     */
    public static DataQuery newIfNull(DataQuery query) {
        return query == null ? new DataQuery() : query;
    }

    /**
     * A path (relative to the service root) to read, instead of one made of the query.
     */
    public String getRequestPath() {
        return requestPath_;
    }

    public void setEntitySet(EntitySet value) {
        entitySet_ = value;
    }

    public void setEntityType(EntityType value) {
        entityType_ = value;
    }

    public void setRequestPath(String value) {
        requestPath_ = value;
    }

    public DataQuery skip(int count) {
        skip_ = count;
        return this;
    }

    /**
     * Return the result as a DeltaStream that reads it while it arrives.
     */
    public DataQuery stream() {
        streamResponse_ = true;
        return this;
    }

    public DataQuery top(int count) {
        top_ = count;
        return this;
    }

    /**
     * Ask the service to track changes, so that the response ends with a delta link.
     */
    public DataQuery trackChanges() {
        trackChanges_ = true;
        return this;
    }

    /**
     * Read the changes since an earlier tracked query, from its delta link.
     */
    public DataQuery withDeltaLink(String link) {
        deltaLink_ = link;
        trackChanges_ = true;
        return this;
    }

    public DataQuery withKey(EntityKey key) {
        entityKey_ = key;
        return this;
    }
}
