/*
 * Decodes the hex passport header that PassportBridge builds for the script and checks its
 * fixed-width fields at their byte offsets. It also checks the defaults used for null or empty
 * arguments, and that an unknown trace level or component type yields an empty header instead.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;

import com.sap.cloud.mobile.foundation.networking.ComponentType;
import com.sap.cloud.mobile.foundation.networking.TraceFlag;
import com.sap.jdsr.util.ConvertHelper;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class PassportBridgeTest {
    /**
     * Text fields are space-padded ASCII, so trimming gives the value. For example, offset 5 with
     * length 32 holds "Orders".
     */
    private static String text(byte[] passport, int offset, int length) {
        return new String(passport, offset, length, StandardCharsets.US_ASCII).trim();
    }

    @Test
    public void scriptGetsAPassportHeaderForItsArguments() {
        byte[] passport = ConvertHelper.hexToByteArray(PassportBridge.getHeaderValue("Orders", "Sync", "trclvl_high", "tracelib",
                "0123456789abcdef0123456789abcdef", "bob"));
        // Offset 3 holds the two-byte trace flag, and offset 180 the two-byte component type.
        assertEquals(TraceFlag.TRCLVL_HIGH.getValue(), ConvertHelper.twoByte2Int(passport, 3));
        assertEquals("Orders", text(passport, 5, 32));
        assertEquals("bob", text(passport, 39, 32));
        assertEquals("Sync", text(passport, 71, 40));
        assertEquals("0123456789abcdef0123456789abcdef", text(passport, 113, 32));
        // The field at 145 holds 32 non-blank characters that come from none of the arguments.
        assertEquals(32, text(passport, 145, 32).length());
        assertEquals(ComponentType.TRACELIB.getValue(), ConvertHelper.twoByte2Int(passport, 180));
        // Reports the fifth argument of the call above as the previous component name.
        assertEquals("0123456789abcdef0123456789abcdef", PassportBridge.getPrevComponentName());

        // Null and empty arguments fall back to defaults: "MDK", "<dummy>", "HTTP_Request" and
        // "MDK", with component type UNDEFINED.
        passport = ConvertHelper.hexToByteArray(PassportBridge.getHeaderValue(null, "", null, null, null, null));
        assertEquals("MDK", text(passport, 5, 32));
        assertEquals("<dummy>", text(passport, 39, 32));
        assertEquals("HTTP_Request", text(passport, 71, 40));
        assertEquals("MDK", text(passport, 113, 32));
        assertEquals(ComponentType.UNDEFINED.getValue(), ConvertHelper.twoByte2Int(passport, 180));

        // "verbose" matches no trace level and "browser" matches no component type. Either one
        // makes the whole header empty, even though a null trace level alone is accepted above.
        assertEquals("", PassportBridge.getHeaderValue("Orders", "Sync", "verbose", "tracelib", null, null));
        assertEquals("", PassportBridge.getHeaderValue("Orders", "Sync", null, "browser", null, null));
    }
}
