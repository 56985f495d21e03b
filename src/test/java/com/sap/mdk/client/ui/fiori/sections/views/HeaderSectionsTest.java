/*
 * Robolectric tests for the object, profile and KPI header sections, each built from an items JSON
 * definition and shown through Sections.show with its own layout. They check what each header
 * displays, how redraw replaces, clears or keeps that content, and how profile actions turn into
 * intents or dialogs. They also check that the header models reject a definition without items or
 * without a callback. Presses are verified through the strings the shared RecordingCallback
 * records.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sap.cloud.mobile.fiori.contact.ProfileHeader;
import com.sap.cloud.mobile.fiori.kpi.KpiHeader;
import com.sap.cloud.mobile.fiori.kpi.KpiView;
import com.sap.cloud.mobile.fiori.object.ObjectHeader;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.RecordingCallback;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.KPIHeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectHeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ProfileHeaderModel;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics are needed here to decode and draw the PNG detail image in the redraw test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HeaderSectionsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();

    /**
     * Of the tags 'A', '', 'B', 'C', 'D', the empty one is skipped and only three are shown, so A,
     * B and C appear and D does not.
     */
    @Test
    public void objectHeaderShowsTextsThreeTagsAndAPressableKpi() throws Exception {
        ObjectHeaderSection section = Sections.show(activity, R.layout.object_header_section, new ObjectHeaderModel(new JSONObject(
                "{items: {HeadlineText: 'Pump 7', Subhead: 'Plant 2', StatusText: 'Running', Tags: ['A', '', 'B', 'C', 'D'],"
                        + " AnalyticView: {_Type: 'KPI', OnPress: '/Actions/Kpi.action',"
                        + " KPI: {CaptionLabel: 'Uptime', MetricItems: [{Value: '98', TrailingUnit: '%'}]}}}}"), callback));

        // The headline is read from the ObjectHeader widget itself rather than from the page's
        // text list.
        ObjectHeader header = section.findViewById(R.id.object_header_section);
        assertEquals("Pump 7", header.getHeadline().toString());
        assertTrue(RecordingCallback.texts(section).containsAll(Arrays.asList("Plant 2", "Running", "A", "B", "C")));
        assertFalse(RecordingCallback.texts(section).contains("D"));
        // The KPI analytic view sits in the header's detail view; MetricItems[0].Value becomes its
        // metric and CaptionLabel its label.
        KpiView kpi = header.getDetailView().findViewById(R.id.object_header_kpi_view);
        assertEquals("98", kpi.getMetric().toString());
        assertEquals("Uptime", kpi.getLabel().toString());
        // With OnPress set on the analytic view, the KPI is clickable and its press reports
        // onAnalyticViewPress, not onPress.
        kpi.performClick();
        assertEquals("[onAnalyticViewPress]", callback.calls.toString());
    }

    /**
     * Going from two tags to one must remove the old tag views, not just overwrite the first one.
     */
    @Test
    public void objectHeaderRedrawnWithFewerTagsDropsTheRest() throws Exception {
        ObjectHeaderModel model = new ObjectHeaderModel(new JSONObject(
                "{items: {HeadlineText: 'Pump 7', Tags: ['Urgent', 'Repair']}}"), callback);
        ObjectHeaderSection section = Sections.show(activity, R.layout.object_header_section, model);

        // redraw replaces the shown items; idling lets the update run before the texts are read.
        model.redraw(new JSONObject("{items: {HeadlineText: 'Pump 7', Tags: ['Done']}}"));
        ShadowLooper.idleMainLooper();

        List<String> texts = RecordingCallback.texts(section);
        assertTrue(texts.contains("Done"));
        assertFalse(texts.contains("Urgent") || texts.contains("Repair"));
    }

    @Test
    public void objectHeaderRedrawnWithoutItsKpiAndImageDropsThem() throws Exception {
        // A 1x1 PNG encoded as a base64 data URI gives the header a real image to decode.
        android.graphics.Bitmap pixel = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        pixel.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ObjectHeaderModel model = new ObjectHeaderModel(new JSONObject("{items: {HeadlineText: 'Pump 7', DetailImage: 'data:image/png;base64,"
                + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP) + "',"
                + " AnalyticView: {_Type: 'KPI', KPI: {CaptionLabel: 'Uptime', MetricItems: [{Value: '98'}]}}}}"), callback);
        ObjectHeaderSection section = Sections.show(activity, R.layout.object_header_section, model);
        ObjectHeader header = section.findViewById(R.id.object_header_section);
        assertNotNull(header.getDetailImage());

        // The new definition has neither DetailImage nor AnalyticView, so both the image and the
        // KPI texts must be cleared instead of being left over from the first draw.
        model.redraw(new JSONObject("{items: {HeadlineText: 'Pump 8'}}"));
        ShadowLooper.idleMainLooper();

        List<String> texts = RecordingCallback.texts(section);
        assertTrue(texts.contains("Pump 8"));
        assertFalse(texts.contains("98") || texts.contains("Uptime"));
        assertNull(header.getDetailImage());
    }

    /**
     * A redraw definition with no items leaves the header as it was instead of blanking it.
     */
    @Test
    public void objectHeaderRedrawnWithoutItemsKeepsWhatItShows() throws Exception {
        ObjectHeaderModel model = new ObjectHeaderModel(new JSONObject("{items: {HeadlineText: 'Pump 7'}}"), callback);
        ObjectHeaderSection section = Sections.show(activity, R.layout.object_header_section, model);

        model.redraw(new JSONObject("{}"));
        ShadowLooper.idleMainLooper();

        assertEquals("Pump 7", ((ObjectHeader) section.findViewById(R.id.object_header_section)).getHeadline().toString());
    }

    @Test
    public void profileHeaderShowsInitialsAndWiresEachKnownActionToItsOwnButton() throws Exception {
        // A registered activity handling DIAL with a tel scheme lets the phone action resolve and
        // start an activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addDataScheme("tel");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName dialer = new ComponentName("dialer", "dialer.Dial");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, filter);

        ProfileHeaderSection section = Sections.show(activity, R.layout.profile_header_section, new ProfileHeaderModel(new JSONObject(
                "{items: {Headline: 'Ada Lovelace', Subheadline: 'Engineer', ActivityItems: ["
                        + "{ActivityType: 'Fax', ActivityValue: '1'}, {ActivityType: 'Phone', ActivityValue: '555 123'},"
                        + " {ActivityType: 'Email', ActivityValue: ''}, {ActivityType: 'Detail', ActivityValue: 'Room 4'}]}}"), callback));

        ProfileHeader header = section.findViewById(R.id.profile_header_section);
        // A two-word headline yields its two initials as the detail image character, "AL" here,
        // and those initials are also drawn as text.
        assertEquals("AL", header.getDetailImageCharacter().toString());
        assertTrue(RecordingCallback.texts(header).contains("AL"));
        // The unknown Fax item gets no button: Phone, Email and Detail are buttons 0 to 2.
        header.getContactActionView(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The phone action starts a DIAL intent whose tel URI keeps the ActivityValue's space as
        // given.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555 123", dial.getData().toString());
        // Button 1 is the Email action, whose value is empty and for which no mail app is
        // registered; it is expected to be disabled.
        assertFalse(header.getContactActionView(1).isEnabled());
        // The Detail action opens a dialog in the app instead of starting an activity.
        header.getContactActionView(2).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /**
     * KPIItems is a JSON array passed as a string, and each element becomes one KpiView in the
     * header, in order.
     */
    @Test
    public void kpiHeaderShowsOneKpiViewPerItem() throws Exception {
        KPIHeaderSection section = Sections.show(activity, R.layout.kpi_header_section, new KPIHeaderModel(new JSONObject(
                "{items: {KPIItems: \"[{CaptionLabel: 'Open', MetricItems: [{Value: '12'}]},"
                        + " {CaptionLabel: 'Done', MetricItems: [{Value: '3', LeadingUnit: '$'}]}]\"}}"), callback));

        KpiHeader header = section.findViewById(R.id.kpi_header_section);
        assertEquals(2, header.getItemCount());
        assertEquals("Open", header.getItem(0).getLabel().toString());
        assertEquals("3", header.getItem(1).getMetric().toString());
        // LeadingUnit is shown as the item's left unit.
        assertEquals("$", header.getItem(1).getLeftUnit().toString());
    }

    /**
     * Four definitions must fail: no items, Styles without items, a null callback and a null
     * definition.
     */
    @Test
    public void headerModelsRefuseADefinitionWithoutItemsOrCallback() throws Exception {
        for (Callable<BaseModel> model : Arrays.<Callable<BaseModel>>asList(
                () -> new ObjectHeaderModel(new JSONObject("{}"), callback),
                () -> new ProfileHeaderModel(new JSONObject("{Styles: {}}"), callback),
                () -> new KPIHeaderModel(new JSONObject("{items: {KPIItems: '[]'}}"), null),
                () -> new ObjectHeaderModel(null, callback))) {
            try {
                model.call();
                // fail() throws AssertionError, an Error rather than an Exception, so the catch
                // below does not swallow it and the test fails if a constructor accepts its input.
                fail();
            } catch (Exception expected) {
                // the script side is told the page cannot be built
            }
        }
    }
}
