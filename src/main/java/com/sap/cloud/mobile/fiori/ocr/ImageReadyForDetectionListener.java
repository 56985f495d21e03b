/*
 * Receives a frame of type T with a notifier for requesting another.
 */
package com.sap.cloud.mobile.fiori.ocr;

import javax.annotation.Nonnull;

public interface ImageReadyForDetectionListener<T> {

    void onImageReadyForDetection(T imageFrame, @Nonnull IsNextFrameRequestedNotifier nextFrameRequestNotifier);

}
