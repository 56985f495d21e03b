/*
 * Checks common helpers: walking context wrappers back to an activity, reading a float from a
 * string resource, resolving a theme attribute to a drawable id, and finding the extra line
 * spacing that gives a paint a wanted line height.
 */
package com.sap.cloud.mobile.fiori.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void helpersResolveActivityResourcesAndLineSpacing() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two nested ContextThemeWrappers unwrap to the activity; the application context has no
        // activity, so the helper returns null.
        assertSame(activity, Utility.findActivity(new ContextThemeWrapper(new ContextThemeWrapper(activity, 0), 0)));
        assertNull(Utility.findActivity(RuntimeEnvironment.getApplication()));
        assertEquals(0.0178f, Utility.getFloat(activity.getResources(), R.string.body2_letter_spacing), 0f);
        // Expects the theme attribute to resolve to the same drawable id that is passed as the
        // default.
        assertEquals(R.drawable.ic_flash_off_black_24dp,
                Utility.getResourceFromTheme(activity, R.attr.flashOffIcon, R.drawable.ic_flash_off_black_24dp));
        Paint paint = new Paint();
        paint.setTextSize(20);
        // getFontMetrics(null) returns the font's recommended line spacing. Adding
        // getSpacingAdd(paint, 40) must give 40, so the helper returns the gap between that
        // spacing and the wanted height.
        assertEquals(40f, paint.getFontMetrics(null) + Utility.getSpacingAdd(paint, 40), 0.001f);
    }
}
