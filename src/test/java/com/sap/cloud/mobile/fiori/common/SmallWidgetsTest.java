/*
 * Robolectric tests of small shared widgets: a grid layout manager whose span count follows the
 * list width, a tag, a list with a coloured fading edge, a text view that draws a prebuilt
 * StaticLayout, and a shake detector fed by a linear-acceleration sensor, including the camera
 * configurator that registers a sensor listener. Each test builds its own AppCompat activity and
 * drives the widget directly through measure, setters or shadow sensor events.
 */
package com.sap.cloud.mobile.fiori.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.ocr.YuvCameraConfigurator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SmallWidgetsTest {
    @Test
    public void gridSpanCountFollowsTheWidth() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sets a margin of 8 and a minimum item width of 96, with square items; the builder's
        // other arguments are null and zeros.
        AutoSpanGridLayoutManager manager = new AutoSpanGridLayoutManager.Builder(activity, null, 0, 0)
                .horizontalMarginStandard(8).itemWidthMin(96).maintainSquareLayout(true).build();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        // Five fixed 10 by 10 items give the manager children to place.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // At width 400, three spans fit and each child is 128 wide; 3 × 128 = 384 of the 400.
        assertEquals(3, manager.getSpanCount());
        assertEquals(128.0, manager.getChildWidth(), 0.0);
        list.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 90, 800);
        // At width 90, below the 96 minimum, the count falls to one rather than zero.
        assertEquals(1, manager.getSpanCount());
    }

    @Test
    public void tagFadingEdgeAndStaticLayoutDrawTheirSettings() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Tag tag = new Tag(activity);
        tag.setTint(Color.RED);
        // A new tag is limited to one line.
        assertEquals(1, tag.getMaxLines());

        CustomFadingEdgeRecyclerView faded = new CustomFadingEdgeRecyclerView(activity);
        faded.setFadingEdgeColor(Color.BLUE);
        // The fade colour comes back as the view's solid colour, which Android uses to draw fading
        // edges.
        assertEquals(Color.BLUE, faded.getSolidColor());

        StaticLayoutTextView text = new StaticLayoutTextView(activity);
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        // Builds the 13-character text at width 200 with text size 20.
        StaticLayout layout = StaticLayout.Builder.obtain("one two three", 0, 13, paint, 200)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        text.setStaticLayout(layout);
        text.setPadding(4, 4, 4, 4);
        text.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so the width is the layout width plus 4 padding
        // on each side: 200 + 8 = 208. The height is the line count times the line height, plus 8.
        assertEquals(208, text.getMeasuredWidth());
        assertEquals(layout.getLineCount() * text.getLineHeight() + 8, text.getMeasuredHeight());
        // The layout's text also becomes the content description.
        assertEquals("one two three", text.getContentDescription().toString());
    }

    @Test
    public void shakeDetectorOfTheCameraConfiguratorFollowsTheSensor() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        // Adds a linear-acceleration sensor to the shadow manager so components can register
        // listeners on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(accelerometer);

        // Creating the configurator registers exactly one sensor listener and destroy removes it;
        // the frame callback does nothing here.
        YuvCameraConfigurator configurator = new YuvCameraConfigurator(activity, (bitmap, next) -> { });
        assertEquals(1, shadowOf(sensors).getListeners().size());
        configurator.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        DeviceShakeDetector detector = new DeviceShakeDetector(activity);
        detector.startListening();
        // Before any event the detector reports stable. A reading of 2 on the x axis makes it
        // unstable, and a small reading with a later timestamp (sensor timestamps are in
        // nanoseconds) makes it stable again.
        assertTrue(detector.isStable());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2f, 0f, 0f}).setTimestamp(1).build());
        assertFalse(detector.isStable());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.05f, 0f, 0.05f}).setTimestamp(5_000_000).build());
        assertTrue(detector.isStable());
        // Unregisters so the listener does not outlive the test.
        detector.stopListening();
    }
}
