/*
 * Robolectric test of Toast.show, which is expected to put a Material Snackbar over an
 * AppCompatActivity. Time is moved on by idling the main looper for virtual durations instead of
 * waiting. After each step, the snackbar helper looks up the bar again, so a null result means it
 * has been removed.
 */
package com.sap.mdk.client.ui.fiori.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {
    /**
     * Finds the bar among the children of the activity's content view, where the test expects the
     * snackbar to be attached; returns null when none is there.
     */
    private static View snackbar(AppCompatActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void toastWithoutDurationStaysUntilItsCloseButtonAndOneWithDurationGoesByItself() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Toast toast = new Toast();
        toast.show(new JSONObject("{Message:'Saved', SubMessage:'2 items', CloseButtonCaption:'OK', MaxLines:3}"),
                activity, null);
        // Ten seconds pass with no Duration given, and the bar is still expected afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View bar = snackbar(activity);
        TextView text = bar.findViewById(R.id.snackbar_text);
        // Message and SubMessage are expected joined by a newline, and MaxLines is applied to the
        // same text view.
        assertEquals("Saved\n2 items", text.getText().toString());
        assertEquals(3, text.getMaxLines());
        Button close = bar.findViewById(R.id.snackbar_action);
        assertEquals("OK", close.getText().toString());
        // With no Duration, the close button is the way the bar is expected to go; it is gone
        // after one more second of looper time.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackbar(activity));

        // With Duration 2 and no close caption, the bar is still shown after 1 second, its action
        // button is GONE, and it is removed by the time 3 seconds have passed.
        toast.show(new JSONObject("{Message:'Sent', Duration:2}"), activity, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(snackbar(activity).isShown());
        assertEquals(View.GONE, snackbar(activity).findViewById(R.id.snackbar_action).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(snackbar(activity));
    }
}
