package com.sap.mdk.client.ui.fiori.activityHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.mdk.client.ui.fiori.barcodescanner.BarcodeScanner;
import com.sap.mdk.client.ui.fiori.common.MDKCollectionsSearchView;
import com.sap.mdk.client.ui.fiori.formCell.adapters.SignatureCaptureAdapter;
import com.sap.mdk.client.ui.fiori.formCell.adapters.SimplePropertyAdapter;
import com.sap.mdk.client.ui.opendocument.OpenDocumentBridge;

public class ActivityHandler {

    /**
     * will be called when the Activity is being created
     */
    public static void onCreate(final Bundle savedInstanceState, final Context context) {
        Log.i("MDK ActivityHandler", "onCreate");
    }

    /**
     * process the various activity results returned from the controls that leverage on ActivityHandler Class
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Context context) {
        // process the various activity results returned from the controls that leverage on ActivityHandler Class
        if (AttachmentFormCell.REQUEST_CODE == requestCode) {
                Log.i("MDK ActivityHandler", "processing Attachment FormCell activity result");
                AttachmentFormCell.onReceiveSelection(requestCode, resultCode, data, context);
            }
        // scanning request code
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            Log.i("MDK ActivityHandler", "processing MDKCollectionsSearchView Scanning activity result");
            MDKCollectionsSearchView.onReceiveScanningResult(requestCode, resultCode, data, context);
        }
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            Log.i("MDK ActivityHandler", "processing SimplePropertyAdapter Scanning activity result");
            SimplePropertyAdapter.onReceiveScanningResult(requestCode, resultCode, data, context);
        }
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            Log.i("MDK ActivityHandler", "processing BarcodeScanner Scanning activity result");
            BarcodeScanner.onReceiveScanningResult(requestCode, resultCode, data, context);
        }
        // open document request code
        if (9999 == requestCode) {
            Log.i("MDK ActivityHandler", "processing OpenDocument Action View Activity");
            OpenDocumentBridge.onViewFinish();
        }
        // signature capture request code
        if (110 == requestCode && Activity.RESULT_OK == resultCode) {
            SignatureCaptureAdapter.onSignatureReceived(requestCode, resultCode, data, context);
        }
    }

    /**
     * process the various permission requests that the various controls results in
     */
    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, final Context context) {
        // process the various permission requests that the various controls results in
        if (AttachmentFormCell.REQUEST_CODE == requestCode) {
            Log.i("MDK ActivityHandler", "processing AttachmentFormCell onRequestPermissionsResult");
            AttachmentFormCell.onRequestPermissionsResult(requestCode, permissions, grantResults, context);
            }
        // Permission results for 100 go only to the barcode scanner, while activity results for
        // 100 reach all three receivers.
        if (100 == requestCode) {
            Log.i("MDK ActivityHandler", "processing BarcodeScanner onRequestPermissionsResult");
            BarcodeScanner.onRequestPermissionsResult(requestCode, permissions, grantResults, context);
        }
    }
}
