/*
 * Puts one list model in a SectionedTable and finds its search view, then checks when
 * RecordingCallback receives searchUpdated. Searches fire only after the Delay, only at or above
 * MinimumCharacterThreshold while typing, on deletion below it, and at once on submit. The view
 * stays hidden when the search is expandable or not enabled.
 */
package com.sap.mdk.client.ui.fiori.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ContactTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;
import com.sap.mdk.client.ui.fiori.sections.views.SectionedTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    /**
     * Wraps the model in a one-section array, sets it as the activity content and idles the main
     * looper so pending view work runs before the search view is looked up by id.
     */
    private MDKCollectionsSearchView show(BaseModel list) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(new SectionedTable().create(new BaseModel[]{list}, activity, parent));
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        return parent.findViewById(R.id.search);
    }

    /**
     * Waits in real time rather than looper time, so the delayed search must run off the main
     * looper; reading under the list's lock keeps the read consistent with those writes.
     */
    private String calls(long millis) throws InterruptedException {
        Thread.sleep(millis);
        synchronized (callback.calls) {
            return callback.calls.toString();
        }
    }

    @Test
    public void typingSearchesAfterTheDelayOnceTheThresholdIsReached() throws Exception {
        MDKCollectionsSearchView search = show(new ObjectTableModel(new JSONObject("{isFullPageList: true, maxItemCount: 0,"
                + " Search: {Enabled: true, Mode: 'persistent', Delay: 300, MinimumCharacterThreshold: 3, Placeholder: 'Find'}}"), callback));
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setQuery("pu", false);
        // "pu" has 2 characters, below the threshold of 3, so nothing fires even after 500 ms,
        // well past the 300 ms delay.
        assertEquals("[]", calls(500));
        search.setQuery("pum", false);
        search.setQuery("pump", false);
        // 100 ms is less than the 300 ms delay, so neither "pum" nor "pump" has fired yet;
        // afterwards only "pump" is searched, because the later query replaced the earlier one.
        assertEquals("[]", calls(100));
        assertEquals("[searchUpdated pump]", calls(1000));
        // Deleting searches below the threshold; submitting searches at once, below it too.
        search.setQuery("p", false);
        assertEquals("[searchUpdated pump, searchUpdated p]", calls(1000));
        search.setQuery("va", false);
        ((TextView) search.findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[searchUpdated pump, searchUpdated p, searchUpdated va]", calls(500));
    }

    @Test
    public void expandableOrDisabledSearchHidesTheFullPageSearchView() throws Exception {
        MDKCollectionsSearchView expandable = show(new ContactTableModel(new JSONObject(
                "{isFullPageList: true, Search: {Enabled: true}}"), callback));
        assertEquals(View.GONE, expandable.getVisibility());
        MDKCollectionsSearchView disabled = show(new ObjectTableModel(new JSONObject(
                "{isFullPageList: true, Search: {Mode: 'Persistent'}}"), callback));
        assertEquals(View.GONE, disabled.getVisibility());
    }
}
