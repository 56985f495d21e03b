/*
 * Shows a live camera2 preview inside an inflated layout that also holds a frame overlay, a cancel
 * icon and a flash toggle. start waits for the TextureView surface, then openCamera starts the
 * handler thread, checks CAMERA permission and lets the configurator pick the camera and preview
 * size. It then opens the device, whose onOpened callback hands it to createPreviewSession for one
 * repeating preview request. The flash toggle edits that same request builder and reissues it on
 * the stored session. stop releases everything and is also reached from disconnect, error and
 * session-close callbacks. Set the configurator before start.
 */
package com.sap.cloud.mobile.fiori.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FioriCamera extends FrameLayout {

	private static Logger sLogger = LoggerFactory.getLogger(FioriCamera.class);

	private TextureView mTextureView;

	/**
	 * Set in onOpened and cleared by stop, so it is non-null only while a device is open.
	 */
	@Nullable
	private CameraDevice mCameraDevice;

	/**
	 * Built in createPreviewSession and reused by the flash toggle, which changes FLASH_MODE on it
	 * and rebuilds the repeating request.
	 */
	@Nullable
	private CaptureRequest.Builder mCaptureRequestBuilder;

	/**
	 * Assigned only when the session reports onConfigured, so the flash toggle does nothing before
	 * then.
	 */
	@Nullable
	private CameraCaptureSession mCameraCaptureSession;

	private HandlerWrapper mHandlerWrapper;

	/**
	 * Chooses the camera, adds extra output surfaces and adjusts the preview request. While it is
	 * null, openCamera finds no camera and returns.
	 */
	@Nullable
	private CameraConfigurator mCameraConfigurator;

	private CameraFrameView mCameraFrame;

	private ImageView mFlashIcon;

	private ImageView mCancelIcon;

	/**
	 * The chosen camera's first JPEG output size, set by findCameraId and used as the preview
	 * buffer size. It is not cleared, so a camera without a stream map leaves the earlier value in
	 * place.
	 */
	private Size mPreviewImageSize;

	/**
	 * Wraps the TextureView's SurfaceTexture. Each preview session creates a new one, and stop
	 * releases it.
	 */
	@Nullable
	private Surface mPreviewSurface;

	public FioriCamera(@NonNull Context context) {
		this(context, null);
	}

	public FioriCamera(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FioriCamera(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * All shorter constructors delegate here; the four-argument FrameLayout constructor needs API
	 * 21 or later. The layout is inflated directly into this view. The flash icon gets its off
	 * image and click handler before any session exists, so early clicks fall through the null
	 * checks.
	 */
	public FioriCamera(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mHandlerWrapper = new HandlerWrapper();
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_fiori_camera, this);
		mTextureView = view.findViewById(R.id.fiori_camera_preview_view);
		mCameraFrame = view.findViewById(R.id.camera_frame_overlay);
		mCancelIcon = view.findViewById(R.id.cancel_icon);
		mCancelIcon.setImageResource(Utility.getResourceFromTheme(context, R.attr.closeIcon,
				R.drawable.ic_close_black_24dp));
		mFlashIcon = view.findViewById(R.id.flash_icon);
		configureFlashIcon();
	}

	/**
	 * Opens the camera at once if the preview surface is ready; otherwise it defers openCamera to
	 * the listener's availability callback.
	 */
	public void start() {
		if (mTextureView.isAvailable()) {
			openCamera();
		} else {
			mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					openCamera();
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					// not implemented
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells the TextureView not to release the SurfaceTexture
                    // itself.
                    return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					// not implemented
				}
			});
		}
	}

	/**
	 * Tears down in reverse order of creation. Each field is nulled before closing, so a nested
	 * call, such as from onClosed, finds nothing left to close.
	 */
	public void stop() {
		// Cleared first so that a flash click during teardown sees no builder and does nothing.
		mCaptureRequestBuilder = null;
		if(mCameraCaptureSession != null) {
			CameraCaptureSession session = mCameraCaptureSession;
			mCameraCaptureSession = null;
			session.close();
		}
		if (mCameraDevice != null) {
			CameraDevice device = mCameraDevice;
			mCameraDevice = null;
			sLogger.info("camera closed: " + device.getId());
			device.close();
		}
		if (mPreviewSurface != null) {
			Surface previewSurface = mPreviewSurface;
			mPreviewSurface = null;
			previewSurface.release();
		}
		// Stopped after the camera objects are closed. An InterruptedException while stopping is
		// only logged and not rethrown.
		try {
			mHandlerWrapper.stopHandlerThread();
		} catch (InterruptedException e) {
			sLogger.info("handler stopping threw: ", e);
		}
	}

	/**
	 * Runs on the handler thread from onOpened, and does nothing while mPreviewImageSize is null.
	 * Otherwise it sizes the SurfaceTexture buffer to the chosen preview size and builds a preview
	 * request aimed at the preview surface plus the configurator's surfaces. It then opens a
	 * session with exactly the same surface list, since every request target must belong to the
	 * session.
	 */
	private void createPreviewSession(@NonNull CameraDevice cameraDevice) {
		try {
			if(mPreviewImageSize != null) {
				SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
				surfaceTexture.setDefaultBufferSize(mPreviewImageSize.getWidth(), mPreviewImageSize.getHeight());
				Surface surface = new Surface(surfaceTexture);
				mPreviewSurface = surface;
				mCaptureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				final List<Surface> targetSurfaces = new ArrayList<>();
				targetSurfaces.add(surface);
				if(mCameraConfigurator != null) {
					targetSurfaces.addAll(mCameraConfigurator.getTargetSurfaces());
					// The configurator's settings go onto the builder before the session starts,
					// so they are part of the first repeating request.
					mCameraConfigurator.configureCaptureRequest(mCaptureRequestBuilder);
				}
				for(Surface target: targetSurfaces) {
					mCaptureRequestBuilder.addTarget(target);
				}
				// start the camera preview
				cameraDevice.createCaptureSession(targetSurfaces, new CameraCaptureSession.StateCallback() {

					@Override
					public void onConfigured(@NonNull CameraCaptureSession session) {
						mCameraCaptureSession = session;
						try {
							// The repeating request keeps frames flowing to every target until the
							// session closes or a new request replaces it, as the flash toggle
							// does.
							session.setRepeatingRequest(mCaptureRequestBuilder.build(), null, mHandlerWrapper.getHandler());
						} catch (CameraAccessException e) {
							sLogger.error("onCameraCapture session configuration", e);
						}

					}

					@Override
					public void onConfigureFailed(@NonNull CameraCaptureSession session) {
						// Only logged: the device stays open and mCameraCaptureSession stays null,
						// so no preview appears and the flash toggle stays inert.
						sLogger.error("Config failed");
					}

					@Override
					public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
						super.onSurfacePrepared(session, surface);
					}

					@Override
					public void onActive(@NonNull CameraCaptureSession session) {
						super.onActive(session);
					}

					@Override
					public void onClosed(@NonNull CameraCaptureSession session) {
						super.onClosed(session);
						// Any session close, including one that stop itself triggers, runs stop
						// again. The second run finds the camera fields already null.
						stop();
					}
				}, mHandlerWrapper.getHandler());

			}
		} catch (CameraAccessException e) {
			sLogger.error("camera opened", e);
		}
	}

	@SuppressWarnings ({"MissingPermission"})
	private void openCamera() {
		// Started before any check, so it is running even when this method returns early; stop
		// ends it. The device callbacks below are delivered on this thread.
		mHandlerWrapper.startHandlerThread(FioriCamera.class.getCanonicalName());
		// Without CAMERA permission nothing opens, and only a later start retries.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			sLogger.error("Camera permissions are not granted. Please request for Camera permissions");
			return;
		}
		//Acquire a CameraManager
		CameraManager manager = (CameraManager) Objects.requireNonNull(getContext()).getSystemService(Context.CAMERA_SERVICE);
		if (manager == null) {
			sLogger.info("Error occurred accessing the CameraManager. No CameraManager found");
			return;
		}
		try {
			String cameraId = findCameraId(manager);
			// Null means there is no configurator or no camera that it accepted.
			if (cameraId == null) {
				sLogger.error("No camera is selected to be opened");
				return;
			}
			sLogger.info("Opening camera: " + cameraId);
			manager.openCamera(cameraId, new CameraDevice.StateCallback() {

				@Override
				public void onOpened(@NonNull CameraDevice camera) {
					sLogger.info("Camera opened: " + cameraId);
					// Stored before the session is built, so stop can close the device even if
					// session creation fails.
					mCameraDevice = camera;
					createPreviewSession(camera);
				}

				@Override
				public void onDisconnected(@NonNull CameraDevice camera) {
					// A disconnect tears everything down, and nothing here reopens the camera.
					stop();
				}

				@Override
				public void onError(@NonNull CameraDevice camera, int error) {
					// Every error code is handled the same way, with a full teardown.
					stop();
				}
			}, mHandlerWrapper.getHandler());
		} catch (CameraAccessException e) {
			sLogger.error("exception occurred while accessing the camera", e);
		}
	}

	/**
	 * Walks the platform's camera ids in order and returns the first one the configurator accepts.
	 * As a side effect it fixes the preview size and the TextureView transform. It returns null
	 * with no configurator or no accepted camera. An accepted camera without a stream
	 * configuration map is still returned, untouched.
	 */
	private String findCameraId(@NonNull CameraManager manager) throws CameraAccessException {
		if(mCameraConfigurator != null) {
			for (String cameraId : manager.getCameraIdList()) {
				CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
				if (mCameraConfigurator.shouldOpenCamera(cameraCharacteristics)) {
					final StreamConfigurationMap scalerStreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
					if (scalerStreamConfigurationMap != null) {
						// Takes the first JPEG size in the order the map lists them, not a size
						// matched to the view.
						mPreviewImageSize = scalerStreamConfigurationMap.getOutputSizes(ImageFormat.JPEG)[0];
						// xScale is previewRatio / viewRatio, so a view that already matches the
						// preview aspect is left unscaled. This uses the view's
						// current size, so the view must already be laid out.
						double previewRatio = mPreviewImageSize.getWidth() * 1.0 / mPreviewImageSize.getHeight();
						double viewRatio = mTextureView.getWidth() * 1.0 / mTextureView.getHeight();
						// For a 1600x1200 preview (1.333) in a 1200x1600 view (0.75), the ratio is
						// 1.778, so the width is stretched about 1.78 times and the height is left
						// as is. A view of height 0 gives an infinite viewRatio and an xScale of
						// 0.
						double ratio = previewRatio / viewRatio;
						float xScale = (float) ratio;
						Matrix matrix = new Matrix();
						matrix.setScale(xScale, 1.0f);
						sLogger.debug("transforming the texture view width width: {}", xScale);
						mTextureView.setTransform(matrix);
					}
					return cameraId;
				}
			}
		}
		return null;
	}

	public void setCameraConfigurator(@Nullable CameraConfigurator configurator) {
		mCameraConfigurator = configurator;
	}

	public void setCameraFrameCropController(@NonNull CameraFrameCropController cameraFrameCropController) {
		mCameraFrame.setCropRectCreator(cameraFrameCropController);
	}

	public void showCameraFrame() {
		mCameraFrame.setVisibility(VISIBLE);
	}

	public void hideCameraFrame() {
		mCameraFrame.setVisibility(GONE);
	}

	private void configureFlashIcon() {
		mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOffIcon,
				R.drawable.ic_flash_off_black_24dp));
		// Copies both fields into locals once, so a stop on the handler thread that nulls them
		// cannot cause a null dereference mid-toggle.
		mFlashIcon.setOnClickListener(view -> {
			CaptureRequest.Builder builder = mCaptureRequestBuilder;
			CameraCaptureSession session = mCameraCaptureSession;
			if ((builder != null) && (session != null)) {
				boolean wasOn = wasFlashOnInLastRequest();
				if (wasOn) {
					builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
					mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOffIcon,
							R.drawable.ic_flash_off_black_24dp));
				} else {
					// Torch mode keeps the flash lit throughout the preview rather than firing
					// once per capture.
					builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
					mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOnIcon,
							R.drawable.ic_flash_on_black_24dp));
				}
				try {
					session.setRepeatingRequest(builder.build(), null, mHandlerWrapper.getHandler());
				} catch (CameraAccessException | IllegalStateException e) {
					e.printStackTrace();
					builder.set(CaptureRequest.FLASH_MODE,
							wasOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
					mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(),
							wasOn ? R.attr.flashOnIcon : R.attr.flashOffIcon,
							wasOn ? R.drawable.ic_flash_on_black_24dp : R.drawable.ic_flash_off_black_24dp));
				}
			}

		});
	}

	/**
	 * Reads the mode stored in the builder, that is, what was last requested, not what the camera
	 * reports. An unset mode or a missing builder counts as off.
	 */
	private boolean wasFlashOnInLastRequest() {
		if(mCaptureRequestBuilder != null) {
			Integer flashState = mCaptureRequestBuilder.get(CaptureRequest.FLASH_MODE);
			return flashState != null && flashState == CaptureRequest.FLASH_MODE_TORCH;
		}
		return false;

	}

	/**
	 * A null callback hides the cancel icon and clears its listener; any other callback shows the
	 * icon.
	 */
	public void setOnTouchCancelCallback(OnClickListener callback) {
		mCancelIcon.setVisibility(callback == null ? GONE : VISIBLE);
		mCancelIcon.setOnClickListener(callback);
	}

}
