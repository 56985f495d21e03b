/*
 * Runs each camera frame through a Firebase ML Kit text recognizer and turns the recognized words
 * into elements scaled to the camera image size. It groups them into a TextBlockTopology and
 * passes that to the observer set by setTopologyDetectionObserver. The next frame is requested
 * after a failure, and after a success only when an observer is set. The on-device recognizer is
 * used until setTextRecognizerType picks another.
 */
package com.sap.cloud.mobile.fiori.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;

import com.google.firebase.FirebaseApp;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class MlKitTextDetectionView extends ImageProcessingView {

    private FirebaseVisionTextRecognizer mTextRecognizer;

    private TopologyDetectionObserver mTopologyDetectionObserver;

    public MlKitTextDetectionView(Context context) {
        this(context, null);
    }

    public MlKitTextDetectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MlKitTextDetectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MlKitTextDetectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //FirebaseApp has to be initialized before FirebaseVision is used
        FirebaseApp.initializeApp(context);

        // Default until setTextRecognizerType is called.
        mTextRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();

    }

    @Override
    public void onImageReadyForDetection(Bitmap imageFrame, IsNextFrameRequestedNotifier nextFrameRequestNotifier) {

        // The size is read once per frame and captured by the success callback, so results are
        // scaled to the size in force when the frame arrived.
        Size size = getImageSize();

        // Returns without calling the notifier, so no next frame is requested for this one.
        if (size == null) {
            return;
        }

        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(imageFrame);
        mTextRecognizer.processImage(image)
                .addOnSuccessListener(
                        firebaseVisionText -> {
                            // With no observer the result is discarded and the notifier is not
                            // called.
                            if (mTopologyDetectionObserver != null) {
                                TextBlockTopology topology = new TextBlockTopology(Utility.convertFirebaseVisionToElements(firebaseVisionText, size));
                                mTopologyDetectionObserver.onTopologyDetected(topology);
                                nextFrameRequestNotifier.isNextFrameRequested(true);
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            // The next frame is requested after logging, so the failure still
                            // releases the request.
                            Log.e("MlKitTextDetectionView", "Text recognition failed", e);
                            nextFrameRequestNotifier.isNextFrameRequested(true);
                        });
    }

    public void setTopologyDetectionObserver(TopologyDetectionObserver mTopologyDetectionObserver) {
        this.mTopologyDetectionObserver = mTopologyDetectionObserver;
    }

    public void setTextRecognizerType(TextRecognizerType recognizerType) {

        // Any value other than ON_DEVICE, including null, selects the cloud recognizer; the choice
        // applies to frames processed afterwards.
        if (recognizerType == TextRecognizerType.ON_DEVICE) {
            mTextRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
        } else {
            mTextRecognizer = FirebaseVision.getInstance().getCloudTextRecognizer();
        }
    }

    public enum TextRecognizerType {
        ON_DEVICE,
        CLOUD
    }
}
