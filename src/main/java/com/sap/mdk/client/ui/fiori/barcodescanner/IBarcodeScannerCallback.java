/*
 * Receives the outcomes of a scan and of a camera check, each either as a result or as an error
 * string.
 */
package com.sap.mdk.client.ui.fiori.barcodescanner;

public interface IBarcodeScannerCallback {
    void finishedScanningWithResults(String results);
    void finishedScanningWithErrors(String errors);
    void finishedCheckingWithResults(Boolean results);
    void finishedCheckingWithErrors(String errors);
}
