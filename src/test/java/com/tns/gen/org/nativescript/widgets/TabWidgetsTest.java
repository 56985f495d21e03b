/*
 * Checks two generated tab widgets whose methods are answered by handlers registered with
 * Runtime.register. The fragment's handler supplies its view on onCreateView and passes every
 * other lifecycle method to Android through Runtime.callSuper. The tab bar's handler decides onTap
 * and records onSelectedPositionChange.
 */
package com.tns.gen.org.nativescript.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tns.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sap.mdkclient.MDKAndroidActivity;

/** The tab widgets whose behaviour lives in the script side. */
@RunWith(RobolectricTestRunner.class)
public class TabWidgetsTest {
    @Test
    public void tabFragmentShowsTheScriptsViewAndTabsBarAsksTheScript() {
        List<String> calls = new ArrayList<>();
        // Only onCreateView is answered here; callSuper hands the remaining lifecycle methods to
        // the fragment's Android implementation, and every method name is recorded.
        Runtime.register(FragmentBase_tabs_41_32_TabFragmentImplementation.class, fragment -> (method, args) -> {
            calls.add(method);
            if (method.equals("onCreateView")) {
                // The view is built from the fragment's own context, which exists only once the
                // fragment is attached.
                TextView view = new TextView(((FragmentBase_tabs_41_32_TabFragmentImplementation) fragment).getContext());
                view.setText("tab content");
                return view;
            }
            return Runtime.callSuper(fragment, method, args);
        });
        // The recorded entry joins the method name and its first argument, e.g.
        // "onSelectedPositionChange0".
        Runtime.register(TabsBar_tabs_208_32_TabsBarImplementation.class, bar -> (method, args) -> {
            calls.add(method + args[0]);
            // onTap answers true for every position but 2; other methods return null.
            return method.equals("onTap") ? (Integer) args[0] != 2 : null;
        });
        MDKAndroidActivity activity = Robolectric.buildActivity(MDKAndroidActivity.class).setup().get();

        FragmentBase_tabs_41_32_TabFragmentImplementation tab = new FragmentBase_tabs_41_32_TabFragmentImplementation();
        // commitNow runs the transaction at once, so the fragment's view exists before the
        // assertions.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TabsBar_tabs_208_32_TabsBarImplementation bar = new TabsBar_tabs_208_32_TabsBarImplementation(activity);

        assertEquals("tab content", ((TextView) tab.getView()).getText().toString());
        // onCreate was recorded, so the lifecycle went through the handler.
        assertTrue(calls.contains("onCreate"));
        // Tapping position 1 is allowed; tapping position 2 is refused.
        assertTrue(bar.onTap(1));
        assertFalse(bar.onTap(2));
        bar.onSelectedPositionChange(0, 1);
        assertTrue(calls.contains("onSelectedPositionChange0"));
    }
}
