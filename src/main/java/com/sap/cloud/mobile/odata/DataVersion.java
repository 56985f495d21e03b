package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.StringFunction;

/**
 * OData protocol versions as codes: 200 = 2.0, 300 = 3.0, 400 = 4.0, 401 = 4.01.
 */
public abstract class DataVersion {
    public static final int ODATA_V2 = 200;
    public static final int ODATA_V3 = 300;
    public static final int ODATA_V4 = 400;

    /**
     * The version text of a code, e.g. 200 gives "2.0" and 401 gives "4.01".
     */
    public static String asText(int code) {
        int minor = code % 100;
        return (code / 100) + "." + (minor == 0 ? "0" : StringFunction.padLeft(Integer.toString(minor), 2, "0"));
    }

    /**
     * The code of a version text ("2.0" gives 200, "4.01" gives 401); 0 for other text.
     */
    public static int fromText(String text) {
        if (text == null || !text.matches("\\d\\.\\d{1,2}")) {
            return 0;
        }
        int minor = Integer.parseInt(text.substring(2));
        return (text.charAt(0) - '0') * 100 + (text.length() == 3 ? minor * 10 : minor);
    }
}
