/*
 * Plain JUnit tests of AnnotationMarker's coordinate text, with the default Locale pinned to US
 * and restored in finally so separators are fixed and later tests are unaffected.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class AnnotationMarkerTest {
    @Test
    public void coordinatesAsText() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // 12.5 gives 12°30'0"N; -0.25 longitude gives 0°15'0", and its negative sign becomes
            // W.
            assertEquals("12°30'0\"N0°15'0\"W", AnnotationMarker.toSexagesimalString(12.5, -0.25));
            assertEquals("12.5, -0.25", AnnotationMarker.toDecimalString(12.5, -0.25));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void secondsThatRoundToSixtyCarryIntoTheMinute() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // 12.1 - 12 is slightly below 0.1 in double arithmetic, giving 5 minutes and about
            // 59.99 seconds; the seconds round to 60 and must carry into 6'0".
            assertEquals("12°6'0\"N8°6'0\"E", AnnotationMarker.toSexagesimalString(12.1, 8.1));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
