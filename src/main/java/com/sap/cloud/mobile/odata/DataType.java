/*
 * Classifies data values by an integer code, so each is* test is just a comparison on getCode().
 * List types are built by listOf, which wraps an item type in a private ListType whose code and
 * name both follow from that item type.
 */
package com.sap.cloud.mobile.odata;

/**
 * The type of a DataValue. Codes: 0 unknown, 1..49 basic types (see BasicType), 51 complex,
 * 52 entity, 60 list of basic values, 62 list of complex values, 63 list of entities.
 */
public abstract class DataType {
    public static final int COMPLEX = 51;
    public static final int ENTITY = 52;
    public static final int BASIC_LIST = 60;
    public static final int COMPLEX_LIST = 62;
    public static final int ENTITY_LIST = 63;

    /**
     * Code 0 fails the lower bound of isBasic, so unknown counts as neither basic, structured nor
     * a list.
     */
    public static final DataType unknown = new BasicType(0, "unknown");

    public abstract int getCode();

    public abstract String getName();

    /**
     * The item type of a list type; unknown for other types.
     */
    public DataType getItemType() {
        return unknown;
    }

    public boolean isBasic() {
        int code = getCode();
        return code > 0 && code < COMPLEX;
    }

    public boolean isBasicList() {
        return getCode() == BASIC_LIST;
    }

    public boolean isComplex() {
        return getCode() == COMPLEX;
    }

    public boolean isComplexList() {
        return getCode() == COMPLEX_LIST;
    }

    public boolean isEntity() {
        return getCode() == ENTITY;
    }

    public boolean isEntityList() {
        return getCode() == ENTITY_LIST;
    }

    /**
     * Covers codes 60, 62 and 63, and any higher code.
     */
    public boolean isList() {
        return getCode() >= BASIC_LIST;
    }

    public static DataType listOf(DataType itemType) {
        return new ListType(itemType);
    }

    public String toString() {
        return getName();
    }

    private static final class ListType extends DataType {
        private final DataType itemType;

        ListType(DataType itemType) {
            this.itemType = itemType;
        }

        public int getCode() {
            // A list's code comes from its item type: an entity type gives 63, a complex type
            // gives 62, and anything else (including unknown or another list) gives 60.
            return itemType.isEntity() ? ENTITY_LIST : itemType.isComplex() ? COMPLEX_LIST : BASIC_LIST;
        }

        public DataType getItemType() {
            return itemType;
        }

        public String getName() {
            return "Collection(" + itemType.getName() + ")";
        }
    }
}
