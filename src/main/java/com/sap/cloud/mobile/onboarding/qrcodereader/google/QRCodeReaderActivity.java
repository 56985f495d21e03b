/*
 * Drives a camera preview on a SurfaceView and runs ZXing's MultiFormatReader over each frame
 * until a barcode decodes. The camera is opened in onResume once the permission is granted and
 * released in onPause. The preview starts only when both the camera and the surface exist,
 * whichever comes last. A decoded result is wrapped in a Play Services Barcode and passed to the
 * action handler on a single background thread. mPaused stops further frames and picked pictures
 * from being decoded until the result is settled, and only the invalid-code dialog's dismissal
 * clears it.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sap.cloud.mobile.fiori.search.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a barcode from the camera preview, as the {@link QRCodeReaderSettings} in the starting Intent
 * ask (autofocus, barcode format, invalid-code dialog texts). Each barcode read is checked by the
 * {@link QRCodeReaderActionHandler} registered for this activity (meta-data "action_handler"); a
 * valid one ends the activity with RESULT_OK, or, unless the settings skip it, opens the
 * {@link QRCodeConfirmActivity} (with this activity's extras), whose result goes to this
 * activity's caller. An invalid one shows the invalid-code dialog and scanning goes on. The photo
 * library button reads the barcode from a picture instead; the close button ends the activity
 * with RESULT_CANCELED.
 */
public class QRCodeReaderActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeReaderActivity";
    private static final String VALIDATION_FRAGMENT = "QRCodeReaderActivity.validation";
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Request codes: each callback checks its own code and ignores the others.
     */
    private static final int PICK_IMAGE = 2;

    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * A single thread, so validations run one at a time in order; onDestroy interrupts it.
     */
    private final ExecutorService mValidationExecutor = Executors.newSingleThreadExecutor();
    private QRCodeReaderSettings mSettings;
    private QRCodeReaderActionHandler mActionHandler;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * Size of the preview frames that onPreviewFrame receives, read from the camera parameters
     * when the camera opens.
     */
    private Camera.Size mPreviewSize;
    /**
     * True while a barcode is being validated or the invalid-code dialog shows; frames are skipped.
     */
    private boolean mPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        mSettings = new QRCodeReaderSettings(getIntent());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // When the QR format is asked for, the reader is limited to QR codes. Any other setting
        // leaves the hints empty, so every format ZXing supports is tried.
        if (mSettings.getBarcodeFormat() == Barcode.QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        mReader.setHints(hints);
        // Null when the manifest registers no handler or the handler cannot be made; then every
        // decoded barcode counts as valid.
        mActionHandler = (QRCodeReaderActionHandler) ActionHandlerHelper.initializeActionHandler(this,
                "action_handler", QRCodeReaderActionHandler.class);
        // A single plain fragment, kept by tag so that a recreated activity does not add another,
        // is handed to the handler's validateBarcode.
        if (getSupportFragmentManager().findFragmentByTag(VALIDATION_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction().add(new Fragment(), VALIDATION_FRAGMENT).commitNow();
        }
        findViewById(R.id.close_reader).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.photolibrary).setOnClickListener(view ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    /**
     * Decodes the picture the user picked from the photo library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked picture is ignored on cancel or an empty result, and also while a barcode is
        // being validated or the invalid-code dialog shows.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null || mPaused) {
            return;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read the picture", e);
            return;
        }
        if (bitmap == null) {
            return;
        }
        // One ARGB int per pixel, row by row: a 640 by 480 picture gives 307200 ints with a stride
        // of 640.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A preview frame with no barcode just waits for the next frame, but a picture with no
        // barcode shows the invalid-code dialog.
        if (!decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))) {
            showInvalidBarcodeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both this method and onRequestPermissionsResult may call openCamera, whose null check
        // keeps a second call from opening the camera again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // ends the reader with RESULT_CANCELED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, so no frame reaches a
            // released camera. Setting the field to null lets the next onResume open the camera
            // again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running validation, and its InterruptedException ends the task
        // without touching the UI.
        mValidationExecutor.shutdownNow();
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open gives the first back-facing camera, or null when there is none. It
            // throws when the camera is busy or not allowed.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open the camera", e);
            return;
        }
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Continuous focus is set only when it is asked for and supported; otherwise the camera
        // keeps its default mode.
        if (mSettings.isAutoFocus() && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        mPreviewSize = parameters.getPreviewSize();
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Called from openCamera and from surfaceCreated; whichever of the two comes second finds
        // both camera and surface and starts the preview.
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "cannot show the camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Clearing the holder stops a later openCamera from showing the preview on a destroyed
        // surface.
        mSurfaceHolder = null;
    }

    /**
     * Decodes one NV21 preview frame; a barcode found is validated off the main thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPaused || mPreviewSize == null) {
            return;
        }
        // The first width times height bytes of an NV21 frame are its luminance plane, which is
        // all the reader needs. The crop covers the whole frame, unmirrored: 1280 by 720 reads
        // 921600 bytes.
        decode(new PlanarYUVLuminanceSource(
                data, mPreviewSize.width, mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false));
    }

    /**
     * Reads a barcode from the image; one found is validated off the main thread.
     *
     * @return whether a barcode was found
     */
    private boolean decode(LuminanceSource image) {
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(image)));
        } catch (ReaderException e) {
            return false;
        } finally {
            // Resetting in finally clears the reader's state after every attempt, hit or miss, so
            // decodeWithState starts fresh for the next frame.
            mReader.reset();
        }
        // The reader pauses before validation starts, so frames arriving meanwhile are dropped
        // instead of queuing more validations.
        mPaused = true;
        final Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        // Only QR is mapped to its own format constant; any other ZXing format is reported as
        // ALL_FORMATS.
        barcode.format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.ALL_FORMATS;
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(VALIDATION_FRAGMENT);
        mValidationExecutor.execute(() -> {
            try {
                if (mActionHandler != null) {
                    mActionHandler.validateBarcode(fragment, barcode);
                }
                // Results go back to the main thread, where the activity may already be finishing,
                // and both callbacks check for that.
                runOnUiThread(() -> onValidBarcode(barcode));
            } catch (BarcodeValidationException e) {
                Log.i(TAG, "barcode rejected: " + e.getMessage());
                runOnUiThread(this::showInvalidBarcodeDialog);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return true;
    }

    private void onValidBarcode(Barcode barcode) {
        // A validation that ends after the screen was closed or recreated leaves it alone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // FORWARD_RESULT passes this activity's caller on to the confirm screen, so its result
        // goes there while this reader finishes at once.
        if (!mSettings.isSkipConfirmScreen()) {
            Intent confirm = new Intent(getIntent());
            confirm.setClass(this, QRCodeConfirmActivity.class);
            confirm.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            confirm.putExtra(QRCodeConfirmActivity.KEY_SCANNED_TEXT, barcode.displayValue);
            startActivity(confirm);
        } else {
            // With the confirm screen skipped, the caller gets RESULT_OK without any data.
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showInvalidBarcodeDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Closing the dialog by its button or by back both reset mPaused, so scanning resumes
        // however the dialog closes.
        new AlertDialog.Builder(this)
                .setTitle(mSettings.getInvalidQRTitle())
                .setMessage(mSettings.getInvalidQRMessage())
                .setPositiveButton(mSettings.getOkButtonString(), (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> mPaused = false)
                .show();
    }
}
