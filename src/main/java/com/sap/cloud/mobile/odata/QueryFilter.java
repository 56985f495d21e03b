/*
 * Builds an immutable tree of filter nodes. Leaves from the comparison and string-function
 * factories hold an operator, a property and a value, while and, or and not make inner nodes with
 * children in left and right. QueryFormatter.formatFilter reads these package-private fields
 * directly and switches on the operator text, so the operator strings here must match its cases.
 */
package com.sap.cloud.mobile.odata;

/**
 * A boolean filter expression of a query ($filter), built from property comparisons with
 * and/or/not; QueryFormatter writes it in the syntax of the OData version.
 */
public class QueryFilter {
    final String operator;
    final Property property;
    final DataValue value;
    /**
     * A not node keeps its operand in left and leaves right null, and a leaf has both children
     * null.
     */
    final QueryFilter left;
    final QueryFilter right;

    private QueryFilter(String operator, Property property, DataValue value, QueryFilter left, QueryFilter right) {
        this.operator = operator;
        this.property = property;
        this.value = value;
        this.left = left;
        this.right = right;
    }

    private static QueryFilter compare(String operator, Property property, DataValue value) {
        return new QueryFilter(operator, property, value, null, null);
    }

    public static QueryFilter equal(Property property, DataValue value) { return compare("eq", property, value); }
    public static QueryFilter notEqual(Property property, DataValue value) { return compare("ne", property, value); }
    public static QueryFilter lessThan(Property property, DataValue value) { return compare("lt", property, value); }
    public static QueryFilter lessEqual(Property property, DataValue value) { return compare("le", property, value); }
    public static QueryFilter greaterThan(Property property, DataValue value) { return compare("gt", property, value); }
    public static QueryFilter greaterEqual(Property property, DataValue value) { return compare("ge", property, value); }

    /**
     * The string property contains the text.
     */
    public static QueryFilter contains(Property property, String text) { return compare("contains", property, StringValue.of(text)); }
    /**
     * The text is wrapped as a StringValue so the formatter writes it through literal, the same
     * way as any compared value.
     */
    public static QueryFilter startsWith(Property property, String text) { return compare("startswith", property, StringValue.of(text)); }
    public static QueryFilter endsWith(Property property, String text) { return compare("endswith", property, StringValue.of(text)); }

    /**
     * Nodes nest without flattening, so a.and(b).and(c) is formatted as ((a) and (b)) and (c).
     */
    public QueryFilter and(QueryFilter other) {
        return new QueryFilter("and", null, null, this, other);
    }

    public QueryFilter or(QueryFilter other) {
        return new QueryFilter("or", null, null, this, other);
    }

    public QueryFilter not() {
        return new QueryFilter("not", null, null, this, null);
    }
}
