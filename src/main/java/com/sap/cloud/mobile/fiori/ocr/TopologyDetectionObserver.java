package com.sap.cloud.mobile.fiori.ocr;

/**
 * Receives the text found in each processed camera frame.
 */
public interface TopologyDetectionObserver {

    void onTopologyDetected(TextBlockTopology topology);
}
