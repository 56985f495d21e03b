/*
 * Tests HttpDateTime on parsing the three HTTP date forms, formatting back to the RFC 1123 form,
 * converting offsets and rejecting dates that do not hold together.
 */
package com.sap.cloud.mobile.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HttpDateTimeTest {
    /** The three HTTP date forms, and the text sent in repeatability headers. */
    @Test
    public void parsesTheHttpDateFormsAndFormatsRfc1123() {
        String rfc1123 = "Sun, 06 Nov 1994 08:49:37 GMT";
        assertEquals(rfc1123, HttpDateTime.parse(rfc1123).toString());
        assertEquals(rfc1123, HttpDateTime.parse("Sun Nov  6 08:49:37 1994").toString());
        // The two-digit year 94 of the RFC 850 form is read as 2094, and the weekday Saturday
        // matches that year.
        assertEquals("Sat, 06 Nov 2094 08:49:37 GMT", HttpDateTime.parse("Saturday, 06-Nov-94 08:49:37 GMT").toString());
        assertEquals("Thu, 29 Feb 2024 13:05:00 GMT", HttpDateTime.ofGlobal(GlobalDateTime.of(2024, 2, 29, 13, 5, 0)).toString());
        assertEquals("Mon, 01 Jan 0001 00:00:00 GMT", HttpDateTime.of(1, 1, 1, 0, 0, 0).toString());
    }

    @Test
    public void appliesOffsetsAndRejectsWhatDoesNotFit() {
        // 10:19:37 at +0130 becomes 08:49:37 GMT once the 1 h 30 min offset is subtracted.
        assertEquals(GlobalDateTime.of(1994, 11, 6, 8, 49, 37), HttpDateTime.parse("Sun, 06 Nov 1994 10:19:37 +0130").toGlobal());
        // A leap second 60 is kept as 59.
        assertEquals(59, HttpDateTime.parse("Sun, 06 Nov 1994 08:49:60 GMT").getSecond());
        // 06 Nov 1994 was a Sunday, so Mon makes the date invalid.
        assertNull(HttpDateTime.parse("Mon, 06 Nov 1994 08:49:37 GMT"));
        assertNull(HttpDateTime.parse("Sun, 31 Nov 1994 08:49:37 GMT"));
        assertNull(HttpDateTime.parse("Sun, 06 Nov 1994 08:49:37 +1500"));
        // With the second argument true, only the RFC 1123 form with a two-digit day and hours and
        // minutes is accepted, and the second is 0. Seconds, a one-digit day or the asctime form
        // give null.
        assertEquals(0, HttpDateTime.parse("Sun, 06 Nov 1994 08:49 GMT", true).getSecond());
        assertNull(HttpDateTime.parse("Sun, 06 Nov 1994 08:49:37 GMT", true));
        assertNull(HttpDateTime.parse("Sun, 6 Nov 1994 08:49 GMT", true));
        assertNull(HttpDateTime.parse("Sun Nov  6 08:49:37 1994", true));
    }
}
