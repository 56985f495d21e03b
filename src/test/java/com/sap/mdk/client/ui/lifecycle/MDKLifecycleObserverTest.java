/*
 * Checks that MDKLifecycleObserver turns process-level lifecycle changes into the handler's
 * onAppResumed and onAppSuspended calls. One activity is driven through setup and then through
 * pause and stop, while an anonymous handler appends each callback to a list. The test compares
 * that list after each phase.
 */
package com.sap.mdk.client.ui.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDKLifecycleObserverTest {
    @Test
    public void firstActivityStartedAndLastStoppedAreReported() {
        // Android creates the manifest's providers (here lifecycle-process's) at process start; Robolectric on first use.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("sap.mdkclient.lifecycle-process").close();
        // Each callback appends a word, so both the number of reports and their order are checked.
        List<String> events = new ArrayList<>();
        MDKLifecycleObserver.addObserver(new IMDKEventHandler() {
            @Override
            public void onAppResumed() {
                events.add("resumed");
            }

            @Override
            public void onAppSuspended() {
                events.add("suspended");
            }
        });

        // setup() runs create, start and resume, which is enough for exactly one resumed report.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("resumed"), events);
        controller.pause().stop();
        // The process-level stop is delivered with a delay, so a second of virtual time is run
        // before the suspended report is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("resumed", "suspended"), events);
    }
}
