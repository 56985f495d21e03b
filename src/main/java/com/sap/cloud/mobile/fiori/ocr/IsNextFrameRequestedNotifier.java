/*
 * Lets a frame consumer say whether it wants another frame.
 */
package com.sap.cloud.mobile.fiori.ocr;

public interface IsNextFrameRequestedNotifier {

    void isNextFrameRequested(boolean isNextRequested);
}
