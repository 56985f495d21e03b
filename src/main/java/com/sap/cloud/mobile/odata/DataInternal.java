package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.BooleanArray;
import com.sap.cloud.mobile.odata.core.UntypedList;

/** @exclude */
public abstract class DataInternal {
    /**
     * Version of this OData data model implementation.
     */
    public static final String xsVersion = "1.0";

    /**
     * The value a non-nullable result of the type has by default: zero, false, "", an empty
     * list; null for other types.
     */
    public static DataValue defaultForDataType(DataType type) {
        switch (type.getCode()) {
            case 1: return StringValue.of("");
            case 3: return BooleanValue.FALSE;
            case 5: return ByteValue.of((byte) 0);
            case 6: return ShortValue.of((short) 0);
            case 7: return IntValue.of(0);
            case 8: return LongValue.of(0);
            case 9: return IntegerValue.of(java.math.BigInteger.ZERO);
            case 10: return DecimalValue.of(java.math.BigDecimal.ZERO);
            case 11: return FloatValue.of(0);
            case 12: return DoubleValue.of(0);
            case 13: return UnsignedByte.of(0);
            case DataType.COMPLEX_LIST: return new ComplexValueList().withType(type);
            case DataType.ENTITY_LIST: return new EntityValueList().withType(type);
            case DataType.BASIC_LIST: return new DataValueList().withItemType(type.getItemType());
            default: return null;
        }
    }

    /**
     * The structure's values as a list indexed by property ID (Property.getId): setting an item
     * sets that property's value.
     */
    public static ListBase structureDataList(final StructureBase structure) {
        final UntypedList values = new UntypedList(0) {
            @Override
            public void set(int index, Object value) {
                structure.setDataValue(structure.getStructureType().getPropertyList().get(index), (DataValue) value);
            }
        };
        return new DataValueList(0) {
            @Override
            public UntypedList getUntypedList() {
                return values;
            }
        };
    }

    /**
     * Which properties of the structure have a value, indexed by property ID: setting an item to
     * false unsets that property, to true gives it a null value unless it has one.
     */
    public static BooleanArray structureHasArray(final StructureBase structure) {
        return new BooleanArray() {
            @Override
            public void set(int index, boolean value) {
                super.set(index, value);
                Property property = structure.getStructureType().getPropertyList().get(index);
                if (!value) {
                    structure.unsetDataValue(property);
                } else if (!structure.hasDataValue(property)) {
                    structure.setDataValue(property, null);
                }
            }
        };
    }
}
