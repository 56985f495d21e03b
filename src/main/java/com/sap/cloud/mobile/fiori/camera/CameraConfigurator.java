package com.sap.cloud.mobile.fiori.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the camera {@link FioriCamera} opens and the extra surfaces and settings of its preview.
 */
public abstract class CameraConfigurator {

    /**
     * @return surfaces that get every preview frame besides the preview itself
     */
    public List<Surface> getTargetSurfaces() {
        return new ArrayList<>();
    }

    public void configureCaptureRequest(CaptureRequest.Builder builder) {
    }

    public abstract boolean shouldOpenCamera(CameraCharacteristics cameraCharacteristics);
}
