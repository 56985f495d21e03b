package com.sap.mdk.client.ui.common;

import org.json.JSONArray;

/**
 * A class for converting JSONArray to array
 */

public final class JSONConverter {

    /**
     * Create a string array from the passed array
     * @param pArray array of JSONs
     * @return string array constructed from the passed array
     */
    public static String[] JSONArrayToStringArray(JSONArray pArray) {
        // A null array gives an empty array rather than null, so callers can loop over the result
        // without a check.
        if (pArray == null) {
            return new String[0];
        }
        String[] result = new String[pArray.length()];
        for (int i = 0; i < pArray.length(); i++) {
            // optString never throws for a bad index; a missing entry becomes an empty string, and
            // other values are turned into text.
            result[i] = pArray.optString(i);
        }
        return result;
    }

    /**
     * Create an int array from the passed JSONArray
     * @param pArray JSONArray of ints
     * @return int[] with elements of the pArray
     */
    public static int[] JSONArrayToIntArray(JSONArray pArray) {
        if (pArray == null) {
            return new int[0];
        }
        int[] result = new int[pArray.length()];
        for (int i = 0; i < pArray.length(); i++) {
            // optInt gives 0 for an entry that cannot be read as a number, so a 0 here may also
            // mean unreadable input.
            result[i] = pArray.optInt(i);
        }
        return result;
    }
}
