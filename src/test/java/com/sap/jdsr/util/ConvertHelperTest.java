/*
 * Checks the byte, hex and integer conversions of ConvertHelper. Also checks that DSRTrace writes
 * errors at ERROR level but writes dumps only when its log4j logger is at DEBUG.
 */
package com.sap.jdsr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import java.io.StringWriter;

public class ConvertHelperTest {
    /** The hex and integer conversions of the passport helpers. */
    @Test
    public void convertsBetweenBytesHexAndInts() {
        byte[] bytes = { 0x00, (byte) 0xAB, 0x7F, (byte) 0xFF };
        assertEquals("00AB7FFF", ConvertHelper.byteArrayToHex(bytes));
        assertArrayEquals(bytes, ConvertHelper.hexToByteArray("00ab7fff"));
        // Odd-length input and non-hex characters both give null rather than an exception.
        assertNull(ConvertHelper.hexToByteArray("ABC"));
        assertNull(ConvertHelper.hexToByteArray("XY"));
        // The value is upper-cased and right-padded with zeros to 32 characters: 4 given plus 28
        // zeros. A character that is not hex, such as "-", gives null.
        assertEquals("AB12" + "0000000000000000000000000000", ConvertHelper.formatTraceGuid("ab12"));
        assertNull(ConvertHelper.formatTraceGuid("ab12-"));
        byte[] array = new byte[4];
        ConvertHelper.int2TwoByte(0x1234, array, 0);
        // 300 is 0x12C. Only its low byte, 0x2C = 44, fits into one byte.
        ConvertHelper.int2OneByte(300, array, 2);
        assertEquals(0x1234, ConvertHelper.twoByte2Int(array, 0));
        assertEquals(44, ConvertHelper.oneByte2Int(array, 2));
        // -2 survives the round trip through four bytes, so fourByte2Int restores the sign.
        ConvertHelper.int2FourByte(-2, array, 0);
        assertEquals(-2, ConvertHelper.fourByte2Int(array, 0));
    }

    @Test
    public void traceLogsErrorsAndDumpsOnlyAtDebugLevel() {
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(DSRTrace.class);
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));
        // At ERROR the error is written, the dump is suppressed and isDumpActive is false.
        // Switching to DEBUG turns both on.
        logger.setLevel(Level.ERROR);
        DSRTrace.logError("bad passport");
        DSRTrace.dump("hidden");
        assertFalse(DSRTrace.isDumpActive());
        logger.setLevel(Level.DEBUG);
        DSRTrace.dump("shown");
        assertTrue(DSRTrace.isDumpActive());
        String name = Thread.currentThread().getName();
        // SimpleLayout writes "LEVEL - message" plus the platform line separator, which is
        // replaced so the comparison holds on any platform. The "DUMP jDSR: thread: " prefix comes
        // from DSRTrace.
        assertEquals("ERROR - DUMP jDSR: " + name + ": bad passport\nDEBUG - DUMP jDSR: " + name + ": shown\n",
            log.toString().replace(System.lineSeparator(), "\n"));
    }
}
