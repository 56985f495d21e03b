/*
 * Robolectric tests for KpiView layout and drawing. The measure helper runs an unconstrained
 * measure and lays the view out at its measured size, so child bounds can be compared. The draw
 * helper renders into a bitmap-backed Canvas and returns Robolectric's legacy canvas shadow, which
 * records the circles and arcs drawn. One test checks the left unit, metric and right unit row
 * against the width and height dimension resources; the other checks the progress ring's start,
 * sweep and centring.
 */
package com.sap.cloud.mobile.fiori.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class KpiViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void measure(View view) {
        // UNSPECIFIED lets the view choose its own size, so the asserts test its own max-width and
        // min-height rules.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static ShadowLegacyCanvas draw(View view) {
        // Math.max(1, ...) guards against a zero side, which Bitmap.createBitmap rejects.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void metricWithUnitsAndLabelIsMeasuredWithinTheMaxWidth() {
        KpiView kpi = new KpiView(context);
        kpi.setLeftUnit("USD");
        kpi.setMetric("12");
        kpi.setRightUnit("M");
        kpi.setLabel("Revenue this quarter");
        measure(kpi);

        // The dimension resource is a float in pixels, compared directly with the measured int
        // width.
        assertTrue(kpi.getMeasuredWidth() <= context.getResources().getDimension(R.dimen.kpi_max_width));
        assertEquals(View.VISIBLE, kpi.getLeftUnitView().getVisibility());
        // unit, metric and right unit stand in a row
        assertTrue(kpi.getLeftUnitView().getRight() <= kpi.getMetricView().getLeft());
        assertTrue(kpi.getMetricView().getRight() <= kpi.getRightUnitView().getLeft());
        assertTrue(kpi.getMeasuredHeight() >= context.getResources().getDimension(R.dimen.kpi_metric_height));
    }

    @Test
    public void progressRingIsFilledByTheShareOfLeftMetricInMetric() {
        KpiView kpi = new KpiView(context);
        kpi.setIsProgressEnabled(true);
        // A left metric of 3 over a metric of 4 gives a share of 0.75.
        kpi.setLeftMetric("3");
        kpi.setLeftUnit("/");
        kpi.setMetric("4");
        kpi.setLabel("Tasks");
        measure(kpi);

        // The progress view is exactly as wide as its max-width resource, truncated to int.
        assertEquals((int) context.getResources().getDimension(R.dimen.kpi_progress_max_width), kpi.getMeasuredWidth());
        ShadowLegacyCanvas canvas = draw(kpi);
        // Exactly one circle is drawn alongside the arc read next.
        assertEquals(1, canvas.getCirclePaintHistoryCount());
        ShadowCanvas.ArcPaintHistoryEvent arc = canvas.getDrawnArc(0);
        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
        assertEquals(-90f, arc.startAngle, 0f);
        // 0.75 of 360 degrees gives a 270 degree sweep.
        assertEquals(270f, arc.sweepAngle, 0.01f);

        // a wider view moves the ring and its arc together
        kpi.setMaxWidth(kpi.getMeasuredWidth() + 40);
        canvas = draw(kpi);
        assertEquals(canvas.getDrawnCircle(0).centerX, canvas.getDrawnArc(0).oval.centerX(), 0.01f);
    }
}
