/*
 * Robolectric tests that build KpiView instances through a helper, add them to a KpiHeader and
 * call calculatePages before reading any page, so every check runs on freshly computed paging.
 * Under the default configuration, plain KPIs share pages two at a time and a progress KPI gets a
 * page of its own. Each page view becomes the parent of its KPIs. The page dots show while there
 * is more than one page, and a cleared header accepts the same KpiView again.
 */
package com.sap.cloud.mobile.fiori.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KpiHeaderTest {
    /**
     * Context from a fully set-up Activity, shared by every view the tests create.
     */
    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The same metric string yields either kind: progress KPIs get "%" as right unit, the others
     * "k".
     */
    private KpiView kpi(String metric, boolean progress) {
        KpiView kpi = new KpiView(context);
        kpi.setIsProgressEnabled(progress);
        kpi.setMetric(metric);
        kpi.setRightUnit(progress ? "%" : "k");
        kpi.setLabel("KPI " + metric);
        return kpi;
    }

    @Test
    public void phonePagesHoldTwoKpisAndProgressKpisOnlyTheirOwnKind() {
        KpiHeader header = new KpiHeader(context);
        header.addKpiView(kpi("1", false));
        header.addKpiView(kpi("2", false));
        header.addKpiView(kpi("3", false));
        KpiView progress = kpi("40", true);
        header.addKpiView(progress);
        header.calculatePages();

        // [1, 2], [3], [40 %]
        assertEquals(4, header.getItemCount());
        assertEquals(3, header.getPageCount());
        assertEquals(2, header.getPage(0).getKpiList().size());
        assertEquals(1, header.getPage(1).getKpiList().size());
        assertSame(progress, header.getPage(2).getKpiList().get(0));
        // The page view, not the header, is the progress KPI's parent.
        assertSame(header.getPage(2), progress.getParent());

        // Index 3 is the progress KPI, so the pages become [1, 2] and [3].
        header.removeKpiView(3);
        header.calculatePages();
        // An unconstrained measure pass runs before the dots' visibility is read.
        header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(2, header.getPageCount());
        // page dots show while there is more than one page
        View dots = header.getChildAt(1);
        assertEquals(View.VISIBLE, dots.getVisibility());
    }

    @Test
    public void clearedKpisCanBeAddedAgain() {
        KpiHeader header = new KpiHeader(context);
        KpiView kpi = kpi("1", false);
        header.addKpiView(kpi);
        header.calculatePages();

        header.clear();
        // The same view instance is added again, so clear must have detached it from its old page;
        // the assertion checks that it now hangs under the new first page.
        header.addKpiView(kpi);
        header.calculatePages();
        assertEquals(1, header.getPageCount());
        assertSame(header.getPage(0), kpi.getParent());
    }
}
