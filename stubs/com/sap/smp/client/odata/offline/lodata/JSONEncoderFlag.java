// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.EnumSet;

/**
 * Options of Response.generateJSON, combined into an int by flags.
 */
public enum JSONEncoderFlag {
    NO_WHITE_SPACE, USED_BY_XSCRIPT;

    public static int flags(EnumSet<JSONEncoderFlag> set) {
        int flags = 0;
        for (JSONEncoderFlag flag : set) {
            flags |= 1 << flag.ordinal();
        }
        return flags;
    }
}
