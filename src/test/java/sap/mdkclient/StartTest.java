package sap.mdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.tns.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityResumesThroughTheScriptSide() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MDKAndroidApplication);
        assertSame(RuntimeEnvironment.getApplication(), MDKAndroidApplication.getInstance());
        assertTrue(Runtime.isInitialized());

        ActivityController<MDKAndroidActivity> controller = Robolectric.buildActivity(MDKAndroidActivity.class).setup();
        MDKAndroidActivity activity = controller.get();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // The script side's onCreate showed the first page (FirstPageTest checks what it shows).
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());

        // The later lifecycle calls reach Android's implementations through the script side too (Android fails an
        // onStop or onDestroy that does not).
        controller.newIntent(new Intent()).saveInstanceState(new Bundle()).pause().stop().destroy();
        assertEquals(Lifecycle.State.DESTROYED, activity.getLifecycle().getCurrentState());
    }
}
