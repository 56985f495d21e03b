/*
 * Checks the busy dialog of ActivityIndicator. show opens the dialog with its text and marks its
 * window secure. A later call from another ActivityIndicator instance appends a sub text to the
 * same dialog. The back key does not close it, and dismiss both closes and clears it.
 */
package com.sap.mdk.client.ui.fiori.activityIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.mdk.client.ui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorTest {
    @Test
    public void busyDialogShowsItsTextsUpdatesInPlaceAndCannotBeCancelled() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ActivityIndicator indicator = new ActivityIndicator();
        indicator.show(new JSONObject("{text:'Saving'}"), activity);
        ActivityIndicatorDialog dialog = indicator.getIndicatorDialog();
        TextView text = dialog.findViewById(R.id.activity_indicator_textview);
        assertEquals("Saving", text.getText().toString());
        // FLAG_SECURE keeps the dialog's contents out of screenshots.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // A separate instance with no activity updates the dialog already shown, so the dialog is
        // shared rather than held per instance.
        new ActivityIndicator().show(new JSONObject("{subText:'2 of 5'}"));
        // The update is posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, indicator.getIndicatorDialog());
        assertEquals("Saving\n2 of 5", text.getText().toString());

        // Back is swallowed, and the dialog stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        indicator.dismiss();
        assertFalse(dialog.isShowing());
        assertNull(indicator.getIndicatorDialog());
    }
}
