/*
 * Places a Banner in a LinearLayout page of a Robolectric activity, shows it, and runs the main
 * looper past the show animation before checking its state and confirm button. It then dismisses
 * the banner and runs the looper past the dismiss animation.
 */
package com.sap.cloud.mobile.fiori.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A banner slides in with its message and buttons and slides out on dismiss. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void showsMessageAndButtonsThenDismisses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        Banner banner = new Banner(activity);
        page.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(page);
        boolean[] confirmed = {false};
        banner.setMessage("Sync finished");
        banner.setConfirmButtonText("OK");
        banner.setConfirmClickListener(v -> confirmed[0] = true);

        banner.show();
        // Idling 50ms past SHOW_DURATION lets the slide-in finish before the state is read.
        ShadowLooper.idleMainLooper(Banner.SHOW_DURATION + 50, TimeUnit.MILLISECONDS);
        assertTrue(banner.getIsShown());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The message view draws through a prebuilt StaticLayout, so the text is read from that
        // layout.
        assertEquals("Sync finished", ((StaticLayoutTextView) banner.getMessageView()).getStaticLayout().getText().toString());
        // A translation of 0 means the banner has slid fully into place.
        assertEquals(0f, banner.getTranslationY(), 0f);
        banner.getConfirmButton().performClick();
        assertTrue(confirmed[0]);

        banner.dismiss();
        // Once DISMISS_DURATION has passed, the banner must report not shown and be GONE.
        ShadowLooper.idleMainLooper(Banner.DISMISS_DURATION + 50, TimeUnit.MILLISECONDS);
        assertFalse(banner.getIsShown());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
