package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.UndefinedException;

/**
 * The result of executing a query: a value, or the error of a failed query in a batch.
 */
public class QueryResult {
    private final DataQuery query_;
    private final DataValue result_;
    private final int status_;
    private final DataServiceException error_;

    public QueryResult(DataQuery query, DataValue result) {
        this(query, result, 200, null);
    }

    public QueryResult(DataQuery query, DataValue result, int status) {
        this(query, result, status, null);
    }

    public QueryResult(DataQuery query, DataValue result, int status, DataServiceException error) {
        query_ = query;
        result_ = result;
        status_ = status;
        error_ = error;
    }

    /**
     * Completes the entities of the result: with mask bit 1 a structural property that has no
     * value gets null, with bit 2 a collection property that has no value gets an empty list.
     * Expanded entities are completed too.
     */
    public void check(int mask) {
        if (mask != 0) {
            complete(result_, mask);
        }
    }

    private static void complete(DataValue value, int mask) {
        if (value instanceof EntityValueList) {
            EntityValueList list = (EntityValueList) value;
            for (int i = 0, n = list.length(); i < n; i++) {
                complete(list.get(i), mask);
            }
        } else if (value instanceof EntityValue) {
            EntityValue entity = (EntityValue) value;
            PropertyList properties = entity.getEntityType().getPropertyList();
            for (int i = 0, n = properties.length(); i < n; i++) {
                Property p = properties.get(i);
                if (entity.hasDataValue(p)) {
                    if (p.isNavigation()) {
                        complete(entity.getDataValue(p), mask);
                    }
                } else if (!p.isNavigation() && !p.isStream()) {
                    if (p.isCollection() && (mask & 2) != 0) {
                        entity.setDataValue(p, p.getType().isComplexList() ? new ComplexValueList().withType(p.getType()) : new DataValueList().withItemType(p.getType().getItemType()));
                    } else if (!p.isCollection() && (mask & 1) != 0) {
                        entity.setDataValue(p, null);
                    }
                }
            }
        }
    }

    /**
     * The result as entity list; the error of a failed query is thrown.
     */
    public EntityValueList getEntityList() {
        DataValue result = getResult();
        if (!(result instanceof EntityValueList)) {
            throw CastException.cannotCast(result, "EntityValueList");
        }
        return (EntityValueList) result;
    }

    public DataServiceException getError() {
        return error_;
    }

    public DataQuery getQuery() {
        return query_;
    }

    /**
     * The single entity of the result; the error of a failed query is thrown.
     */
    public EntityValue getRequiredEntity() {
        DataValue result = getResult();
        if (result instanceof EntityValueList && ((EntityValueList) result).length() == 1) {
            return ((EntityValueList) result).get(0);
        }
        if (!(result instanceof EntityValue)) {
            throw UndefinedException.withMessage("Query result has no single entity.");
        }
        return (EntityValue) result;
    }

    /**
     * The result value; the error of a failed query is thrown.
     */
    public DataValue getResult() {
        if (error_ != null) {
            throw error_;
        }
        return result_;
    }

    public int getStatus() {
        return status_;
    }
}
