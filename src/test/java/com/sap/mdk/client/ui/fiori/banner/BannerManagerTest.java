/*
 * Checks BannerManager on a page: show adds an MDKBanner to the activity's content frame after the
 * page. A progress banner takes text updates and is reused when the completion banner arrives,
 * which removes itself after its duration. A standard banner shows a sub message and closes on its
 * button. relocateTo leaves a page alone when no progress banner runs. The banner state is static,
 * since updateText and dismiss name no banner.
 */
package com.sap.mdk.client.ui.fiori.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    private static String message(Object banner) {
        // The message view draws a StaticLayout, so the text is read from that layout.
        return ((StaticLayoutTextView) ((MDKBanner) banner).getMessageView()).getStaticLayout().getText().toString();
    }

    @Test
    public void progressBannerUpdatesThenCompletesAndGoesAfterItsDuration() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LinearLayout page = new LinearLayout(activity);
        activity.setContentView(page);
        ViewGroup content = activity.findViewById(android.R.id.content);

        BannerManager.show(new JSONObject("{Message:'Syncing', Type:1}"), activity, page);
        // Index 0 is the page, so the banner is the second child of the content frame.
        MDKBanner banner = (MDKBanner) content.getChildAt(1);
        assertEquals("Syncing", message(banner));
        // The sub text is appended to the running banner's message on a new line.
        BannerManager.updateText(new JSONObject("{subText:'3 of 10'}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Syncing\n3 of 10", message(banner));

        // Type 2 with Duration 1 reuses the progress banner and shows the completion text.
        BannerManager.show(new JSONObject("{Message:'Synced', Type:2, Duration:1}"), activity, page);
        assertSame(banner, content.getChildAt(1));
        assertEquals("Synced", message(banner));
        // Waits past the one-second duration, then idles so the removal posted to the main thread
        // runs.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the page is left.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void standardBannerShowsItsSubMessageAndCloses() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LinearLayout page = new LinearLayout(activity);
        activity.setContentView(page);
        ViewGroup content = activity.findViewById(android.R.id.content);

        BannerManager.show(new JSONObject("{Message:'Offline', SubMessage:'Changes are kept', CloseButtonCaption:'OK'}"),
                activity, page);
        MDKBanner banner = (MDKBanner) content.getChildAt(1);
        assertEquals("Offline\nChanges are kept", message(banner));
        assertEquals("OK", banner.getDismissButton().getText().toString());
        // The removal is posted, so the child count is checked after idling.
        banner.getDismissButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void pageWithoutProgressBarIsLeftAsItIsWhenNoProgressBannerRuns() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ConstraintLayout page = new ConstraintLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        page.addView(new View(activity));
        page.addView(content);
        // Clears any banner left by an earlier test, so no progress banner runs.
        BannerManager.dismiss();

        BannerManager.relocateTo(page);
        // Nothing is moved into the page's content.
        assertEquals(0, content.getChildCount());
    }
}
