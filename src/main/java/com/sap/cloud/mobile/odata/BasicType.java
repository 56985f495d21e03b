/*
 * Defines the primitive OData types as shared constants, each with a numeric code and a name.
 * parse picks a branch by code and hands the text to that value class's factory or parser. A parse
 * that throws IllegalArgumentException, leaves the value null or hits a code without a branch ends
 * in CastException naming the type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

import java.math.BigDecimal;

/**
 * The basic (primitive) data types.
 */
public class BasicType extends DataType {
    public static final BasicType STRING = new BasicType(1, "string");
    public static final BasicType BINARY = new BasicType(2, "binary");
    public static final BasicType BOOLEAN = new BasicType(3, "boolean");
    public static final BasicType BYTE = new BasicType(5, "byte");
    public static final BasicType SHORT = new BasicType(6, "short");
    public static final BasicType INT = new BasicType(7, "int");
    public static final BasicType LONG = new BasicType(8, "long");
    public static final BasicType INTEGER = new BasicType(9, "integer");
    public static final BasicType DECIMAL = new BasicType(10, "decimal");
    public static final BasicType FLOAT = new BasicType(11, "float");
    public static final BasicType DOUBLE = new BasicType(12, "double");
    public static final BasicType UNSIGNED_BYTE = new BasicType(13, "unsignedByte");
    public static final BasicType GUID_VALUE = new BasicType(18, "guid");
    public static final BasicType LOCAL_DATE = new BasicType(22, "localDate");
    public static final BasicType LOCAL_TIME = new BasicType(23, "localTime");
    public static final BasicType LOCAL_DATE_TIME = new BasicType(24, "localDateTime");
    public static final BasicType GLOBAL_DATE_TIME = new BasicType(25, "globalDateTime");
    public static final BasicType DAY_TIME_DURATION = new BasicType(26, "dayTimeDuration");
    public static final BasicType STREAM = new BasicType(40, "stream");

    /**
     * The code selects the branch in parse, so a new constant needs a matching case; STREAM's 40
     * has none, so parsing text as stream always throws.
     */
    private final int code;
    private final String name;

    BasicType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The value of this type that the text gives in its XML Schema / ISO 8601 form (the form
     * the values' toString gives); text that is not such a value throws CastException.
     */
    public DataValue parse(String text) {
        DataValue value = null;
        try {
            switch (code) {
                case 1: value = StringValue.of(text); break;
                // Rewrites URL-safe Base64 ('-' and '_') into the standard alphabet before
                // decoding, so text in either alphabet is accepted; malformed text makes decode
                // throw IllegalArgumentException.
                case 2: value = BinaryValue.of(android.util.Base64.decode(text.replace('-', '+').replace('_', '/'), android.util.Base64.DEFAULT)); break;
                // Only the exact lowercase words are accepted; "True" or "1" leave value null and
                // so end in CastException.
                case 3: value = text.equals("true") ? BooleanValue.TRUE : text.equals("false") ? BooleanValue.FALSE : null; break;
                case 5: value = ByteValue.of(Byte.parseByte(text)); break;
                case 6: value = ShortValue.of(Short.parseShort(text)); break;
                case 7: value = IntValue.of(Integer.parseInt(text)); break;
                case 8: value = LongValue.of(Long.parseLong(text)); break;
                case 9: value = IntegerValue.of(new java.math.BigInteger(text)); break;
                case 10: value = DecimalValue.of(new BigDecimal(text)); break;
                // XML Schema writes infinity as INF, which Float.parseFloat does not read; after
                // the replace, "-INF" reads as negative infinity.
                case 11: value = FloatValue.of(Float.parseFloat(text.replace("INF", "Infinity"))); break;
                case 12: value = DoubleValue.parse(text); break;
                case 13: value = UnsignedByte.of(Integer.parseInt(text)); break;
                case 18: value = GuidValue.parse(text); break;
                case 22: value = LocalDate.parse(text); break;
                case 23: value = LocalTime.parse(text); break;
                case 24: value = LocalDateTime.parse(text); break;
                case 25: value = GlobalDateTime.parse(text); break;
                case 26: value = DayTimeDuration.parse(text); break;
                // Codes without a case leave value null and so are rejected just like bad text.
                default: break;
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so "12a", or "300" for byte
            // (out of range), lands here and becomes a CastException.
            value = null;
        }
        if (value == null) {
            throw CastException.cannotCast(text, name);
        }
        return value;
    }
}
