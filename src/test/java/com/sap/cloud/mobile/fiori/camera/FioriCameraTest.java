/*
 * Drives FioriCamera inside a Robolectric activity whose CameraManager holds shadow cameras, with
 * the CAMERA permission granted first. Each test builds a FioriCamera, installs a
 * CameraConfigurator that decides which camera to open, starts it and makes the preview surface
 * usable, then checks the camera thread, which it finds by name. The first test ends that thread
 * through a device disconnect. The second toggles the torch through the flash icon and ends the
 * thread with stop(). The thread is looked up after start() and before it is told to end.
 */
package com.sap.cloud.mobile.fiori.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FioriCameraTest {
    /**
     * Builds shadow characteristics with only LENS_FACING set; the second test adds a stream
     * configuration map to one of these.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    /**
     * Scans every thread the JVM reports for one named with FioriCamera's canonical class name;
     * returns null if none matches, and the later join or isAlive call would then throw a
     * NullPointerException.
     */
    private static Thread cameraThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (FioriCamera.class.getCanonicalName().equals(thread.getName())) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void configuratorChoosesCameraAndDisconnectEndsCameraThread() throws Exception {
        // setup() takes the activity through create, start and resume, so its system services and
        // views are available.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Grants CAMERA to the application so the shadow reports the permission as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = activity.getSystemService(CameraManager.class);
        // Front is registered as "0" and back as "1"; the assertion below expects the configurator
        // to be asked about them in that order.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));
        // Records each LENS_FACING value the configurator is asked about, in call order.
        List<Integer> offered = new ArrayList<>();
        FioriCamera fioriCamera = new FioriCamera(activity);
        fioriCamera.setCameraConfigurator(new CameraConfigurator() {
            @Override
            public boolean shouldOpenCamera(CameraCharacteristics characteristics) {
                offered.add(characteristics.get(CameraCharacteristics.LENS_FACING));
                // Only the back camera is accepted, so "0" is offered and declined before "1" is
                // offered and accepted; both values end up in offered.
                return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK;
            }
        });

        fioriCamera.start();
        TextureView preview = fioriCamera.findViewById(R.id.fiori_camera_preview_view);
        // Fires the preview's surface listener by hand with a 640 by 480 surface; the offered list
        // is checked right after, so the configurator has been consulted by the end of this call.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        assertEquals(Arrays.asList(CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK), offered);

        Thread thread = cameraThread();
        // The 200 ms pause gives the camera thread time to open the chosen camera before the
        // disconnect arrives.
        Thread.sleep(200);
        // The device callback runs stop() on the camera thread itself.
        shadowOf(manager).triggerDisconnect();
        // join waits at most 5 s; if the stop() run from the disconnect callback did not end the
        // thread, it is still alive and the assertion fails.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void chosenCameraStartsAPreviewWhoseTorchTheFlashIconToggles() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only a back camera exists here, with a JPEG output size of 1920 by 1200 in its stream
        // configuration map.
        CameraCharacteristics back = camera(CameraCharacteristics.LENS_FACING_BACK);
        // 0x21 is the stream map's inner format for JPEG
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, new Size(1920, 1200)).build());
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", back);
        FioriCamera fioriCamera = new FioriCamera(activity);
        fioriCamera.setCameraConfigurator(new CameraConfigurator() {
            @Override
            public boolean shouldOpenCamera(CameraCharacteristics characteristics) {
                return true;
            }
        });
        TextureView preview = fioriCamera.findViewById(R.id.fiori_camera_preview_view);
        // The surface texture is set before start(), unlike the first test, so the preview surface
        // already exists when the camera opens.
        preview.setSurfaceTexture(new SurfaceTexture(false));
        fioriCamera.start();

        // The icon does nothing until the preview session runs; then it turns the torch on, and off again.
        ImageView flash = fioriCamera.findViewById(R.id.flash_icon);
        // Clicks every 20 ms, at most 100 times (about 2 s), until the drawable becomes the
        // flash-on icon, which leaves the camera thread time to get the session running.
        for (int i = 0; i < 100 && icon(flash) != R.drawable.ic_flash_on_black_24dp; i++) {
            Thread.sleep(20);
            flash.performClick();
        }
        assertEquals(R.drawable.ic_flash_on_black_24dp, icon(flash));
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off_black_24dp, icon(flash));
        // Closing the session calls back into stop() at once; that call finds nothing left to close.
        Thread thread = cameraThread();
        // isAlive is checked straight after stop() with no join, so the thread must already be
        // finished by the time stop() returns.
        fioriCamera.stop();
        assertFalse(thread.isAlive());
    }

    /**
     * Reads which drawable resource the ImageView shows, using the shadow that records the
     * resource id a drawable was created from.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
