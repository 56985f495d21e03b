/*
 * Checks that a JSON theme file loaded into the shared StylingHelper.sharedInstance styles views
 * and paints by selector name. Sizes are in dp, and the xhdpi qualifier gives a density of 2, so
 * every size is doubled in pixels. The instance is shared across tests, so each test loads its own
 * theme before styling anything.
 */
package com.sap.mdk.client.ui.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * xhdpi means density 2.0, the factor behind every pixel figure asserted below.
 */
@Config(qualifiers = "xhdpi")
@RunWith(RobolectricTestRunner.class)
public class StylingHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The theme goes to a temporary UTF-8 file because applySDKTheme takes a path. The density is
     * read from the activity first and the file applied after.
     */
    private void theme(String json) throws Exception {
        File file = File.createTempFile("theme", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        StylingHelper.sharedInstance.calculateDensity(activity);
        StylingHelper.sharedInstance.applySDKTheme(file.getPath());
    }

    @Test
    public void themeStylesTextViewsAndTextPaintsBySelector() throws Exception {
        theme("{\"Caption\": {\"background-color\": \"#112233\", \"font-color\": \"#FF0000\", \"font-size\": \"20\","
                + " \"font-typeface\": \"bold italic\", \"padding\": \"1 2 3 4\", \"placeholder-color\": \"#00FF00\"}}");
        TextView view = new TextView(activity);

        StylingHelper.applyStyle(view, "Caption");

        // background-color becomes a ColorDrawable background.
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(Color.RED, view.getCurrentTextColor());
        // placeholder-color sets the hint text colour.
        assertEquals(Color.GREEN, view.getCurrentHintTextColor());
        // font-size 20 dp times density 2 gives 40 pixels.
        assertEquals(40f, view.getTextSize(), 0.01f);
        // The typeface words "bold italic" combine into the BOLD_ITALIC style.
        assertEquals(Typeface.BOLD_ITALIC, view.getTypeface().getStyle());
        // CSS order top, right, bottom, left, in dp at density 2
        assertEquals(8, view.getPaddingLeft());
        assertEquals(2, view.getPaddingTop());
        assertEquals(4, view.getPaddingRight());
        assertEquals(6, view.getPaddingBottom());
        TextPaint paint = new TextPaint();
        // A TextPaint gets the same selector's colour and scaled size as the view.
        StylingHelper.updateTextPaint(paint, "Caption");
        assertEquals(Color.RED, paint.getColor());
        assertEquals(40f, paint.getTextSize(), 0.01f);
        // getColor returns the selector's font-color boxed, and null for a selector the theme
        // lacks.
        assertEquals(Integer.valueOf(Color.RED), StylingHelper.getColor("Caption"));
        assertNull(StylingHelper.getColor("Unknown"));
    }

    @Test
    public void switchTintsFollowTintOnTintAndThumbColours() throws Exception {
        // In Broken, "blue" is a colour name Color.parseColor accepts, while "large" is not a
        // number.
        theme("{\"Toggle\": {\"tint-color\": \"#0000FF\", \"on-tint-color\": \"#00FF00\", \"thumb-tint-color\": \"#FF0000\"},"
                + " \"Broken\": {\"font-color\": \"blue\", \"font-size\": \"large\"}}");
        SwitchCompat toggle = new SwitchCompat(activity);

        StylingHelper.applyStyle(toggle, "Toggle");

        int[] checked = {android.R.attr.state_checked};
        // In the checked state the track takes on-tint-color.
        assertEquals(Color.GREEN, toggle.getTrackTintList().getColorForState(checked, 0));
        // With no state, the track falls back to tint-color.
        assertEquals(Color.BLUE, toggle.getTrackTintList().getColorForState(new int[0], 0));
        // thumb-tint-color becomes the thumb tint for every state.
        assertEquals(Color.RED, toggle.getThumbTintList().getDefaultColor());
        // A value that does not parse ends that selector's properties; those before it stay.
        assertEquals(Integer.valueOf(Color.BLUE), StylingHelper.getColor("Broken"));
    }
}
