/*
 * Turns offline OData store callbacks into on-screen progress messages. A store-state change picks
 * a message, either a caller-supplied override or a localized resource string. Download byte
 * counts are scaled into KB, MB or GB and shown through the activity indicator and the banner.
 * updateStoreState records the current state name and zeroes the byte counters when a transfer
 * phase starts. The download callbacks read that recorded state, so they expect a state update to
 * have come first, and they report only counts that have grown since the last one. Every callback
 * also writes a line to standard output.
 */
package com.sap.cloud.mobile.odata.mdk;

import android.content.Context;

import com.sap.cloud.mobile.odata.offline.OfflineODataDelegate;
import com.sap.cloud.mobile.odata.offline.OfflineODataFailedRequest;
import com.sap.cloud.mobile.odata.offline.OfflineODataFileDownloadProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProvider;
import com.sap.cloud.mobile.odata.offline.OfflineODataSendStoreProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataStoreState;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.odata.R;
import com.sap.mdk.client.ui.fiori.activityIndicator.ActivityIndicator;
import com.sap.mdk.client.ui.fiori.banner.BannerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKOfflineODataDelegate extends OfflineODataDelegate {

    private Context _context;
    private static final String TAG = "MDKOfflineODataDelegate";
    /**
     * Highest received and sent byte counts seen in the current phase; updateStoreState sets both
     * back to zero when a phase starts.
     */
    private long _bytesReceived = 0;
    private long _bytesSent = 0;
    private ActivityIndicator _activityIndicator = new ActivityIndicator();
    /**
     * Each scaling step divides by 1000, so units are decimal: 1,500 bytes shows as 1.50 KB.
     */
    private double _byteConversionDivider = 1000;
    /**
     * Name of the last store state; the download callbacks compare it with "Downloading" or
     * "FileDownloading" before they touch the indicator.
     */
    private String _currentState;
    /**
     * Optional overrides keyed by names such as "Opening" or "DownloadingData"; optString falls
     * back to the resource string when a key is missing.
     */
    private JSONObject _progressText;
    private String _downloadFileSubTextFormat;
    private String _downloadDataSubTextFormat;
    /**
     * Rebuilt from scratch on every download progress update, so it never carries a format over
     * from the other download kind.
     */
    private String _downloadSubTextFormat;
    private String _openingString;
    private String _initializingString;
    private String _initialCommunicationString;
    private String _prepareDownloadFileString;
    private String _prepareDownloadDataString;
    private String _uploadingString;
    private String _sendingStoreString;
    private String _openedString;
    private String _kbString;
    private String _mbString;
    private String _gbString;

    /**
     * Resolves every resource string once, up front, so the progress callbacks only read fields;
     * the context must be usable at construction time.
     */
    public MDKOfflineODataDelegate(Context context, JSONObject progressText) {

        _context = context;
        _progressText = progressText;
        _openingString = _context.getString(R.string.init_odata_opening);
        _initializingString = _context.getString(R.string.init_odata_initializing);
        _initialCommunicationString = _context.getString(R.string.init_odata_initial_communication);
        _prepareDownloadFileString = _context.getString(R.string.init_odata_prepare_download_file);
        _prepareDownloadDataString = _context.getString(R.string.init_odata_prepare_download_data);
        _uploadingString = _context.getString(R.string.init_odata_uploading);
        _sendingStoreString = _context.getString(R.string.init_odata_sending_store);
        _openedString = _context.getString(R.string.init_odata_opened);
        _downloadFileSubTextFormat = _context.getString(R.string.init_odata_downloaded_file_subtext_format);
        _downloadDataSubTextFormat = _context.getString(R.string.init_odata_downloaded_data_subtext_format);
        _kbString = _context.getString(R.string.kb_size_unit);
        _mbString = _context.getString(R.string.mb_size_unit);
        _gbString = _context.getString(R.string.gb_size_unit);
    }

    /**
     * Skips counts that are not larger than the last one. It updates the indicator only while the
     * store is in the "Downloading" state, but it logs every larger count whatever the state.
     */
    @Override
    public void updateDownloadProgress(OfflineODataProvider offlineODataProvider, OfflineODataProgress offlineODataProgress) {
        long bytesReceived = offlineODataProgress.getBytesReceived();

        if (_newBytesReceived(bytesReceived)) {

            if(_currentState.equals("Downloading")) {

                // The "DownloadingData" override wins over the resource format, and both go
                // through the same placeholder conversion.
                _downloadSubTextFormat = _progressText.optString("DownloadingData", _downloadDataSubTextFormat);
                _downloadSubTextFormat = _replaceSizeAndUnitParamSymbols(_downloadSubTextFormat);
                _updateIndicatorDownloadProgress(_downloadSubTextFormat, bytesReceived);
            }

            String logString = "download progress, bytes received: " + bytesReceived + " bytes sent: " + offlineODataProgress.getBytesSent();
            _log(logString);
        }
    }

    /**
     * Mirrors updateDownloadProgress for file downloads: it uses the "DownloadingFile" override
     * and runs only in the "FileDownloading" state.
     */
    @Override
    public void updateFileDownloadProgress(OfflineODataProvider offlineODataProvider, OfflineODataFileDownloadProgress offlineODataFileDownloadProgress) {
        long bytesReceived = offlineODataFileDownloadProgress.getBytesReceived();

        if (_newBytesReceived(bytesReceived)) {

            if(_currentState.equals("FileDownloading")) {

                _downloadSubTextFormat = _progressText.optString("DownloadingFile",_downloadFileSubTextFormat);
                _downloadSubTextFormat = _replaceSizeAndUnitParamSymbols(_downloadSubTextFormat);
                _updateIndicatorDownloadProgress(_downloadSubTextFormat, bytesReceived);
            }

            String logString = "file download progress, bytes received: " + bytesReceived + " file size: " + offlineODataFileDownloadProgress.getFileSize();
            _log(logString);
        }
    }

    /**
     * Upload progress is only logged; it never changes the indicator.
     */
    @Override
    public void updateUploadProgress(OfflineODataProvider offlineODataProvider, OfflineODataProgress offlineODataProgress) {
        long bytesSent = offlineODataProgress.getBytesSent();

        if (_newBytesSent(bytesSent)) {

            String logString = "upload progress, bytes received: " + offlineODataProgress.getBytesReceived() + " bytes sent: " + bytesSent;
            _log(logString);
        }
    }

    @Override
    public void updateFailedRequest(OfflineODataProvider offlineODataProvider, OfflineODataFailedRequest offlineODataFailedRequest) {

        String logString = "request failed, error code: " + offlineODataFailedRequest.getErrorCode();
        _log(logString);
    }

    /**
     * Resets both counters when a new transfer phase starts, because otherwise its first counts
     * could fail the growth check. For example, after one download reached 5,000 bytes, a later
     * download reporting 300 bytes would be dropped.
     */
    @Override
    public void updateStoreState(OfflineODataProvider offlineODataProvider, OfflineODataStoreState offlineODataStoreState) {

        if ((offlineODataStoreState.name().compareTo("Opening") == 0)
                || (offlineODataStoreState.name().compareTo("FileDownloading") == 0)
                || (offlineODataStoreState.name().compareTo("Downloading") == 0)
                || (offlineODataStoreState.name().compareTo("Uploading") == 0)) {

            _bytesReceived = 0;
            _bytesSent = 0;
        }

        // The state is recorded before the indicator update, so that progress arriving afterwards
        // is matched against the new phase.
        _currentState = offlineODataStoreState.name();
        _updateIndicatorState(offlineODataStoreState.name());
        String logString = "update store state,  state: " + offlineODataStoreState.name();
        _log(logString);

    }

    @Override
    public void updateSendStoreProgress(OfflineODataProvider offlineODataProvider, OfflineODataSendStoreProgress offlineODataSendStoreProgress) {

        String logString = "send store progress, index: " + offlineODataSendStoreProgress.getCurrentFileIndex();
        _log(logString);
    }

    private void _log(String message){
        System.out.println(message);
    }

    /**
     * Uses a strict comparison: a repeated or smaller count returns false and leaves the stored
     * maximum as it was.
     */
    private boolean _newBytesReceived(long bytesReceived){

        if (bytesReceived > _bytesReceived) {

            _bytesReceived = bytesReceived;
            return true;
        }

        return false;
    }

    private boolean _newBytesSent(long bytesSent){

        if (bytesSent > _bytesSent) {

            _bytesSent = bytesSent;
            return true;
        }

        return false;
    }

    /**
     * Converts the {0}/{1} placeholders into String.format specifiers. For example, "Got {0} {1}"
     * becomes "Got %1$,.2f %2$s".
     */
    private String _replaceSizeAndUnitParamSymbols(String str){

        //size param placeholder {0} replace to "%1$,.2f", passing param expecting a double variable
        str = str.replace("{0}", "%1$,.2f");

        //size-unit param placeholder {1} replace to "%2$s", passing param expecting a string variable
        str = str.replace("{1}", "%2$s");

        return str;
    }

    /**
     * Maps a scaling step count to a unit label: 0 or 1 gives KB, 2 gives MB, 3 gives GB, and any
     * higher value gives an empty string.
     */
    private String _getSizeUnit(int index){

        String result = "";

        if (index <= 1){

            result = _kbString;
        }
        else if (index == 2){

            result = _mbString;
        }
        else if (index == 3){

            result = _gbString;
        }

        return result;
    }

    /**
     * Wraps the text as {"subText": text} and passes the same object to both the indicator and the
     * banner. Empty text is ignored, and a JSON error is logged rather than thrown.
     */
    private void _updateIndicator(String subText){
        try {
            if (!subText.isEmpty()) {
                JSONObject valueDef = new JSONObject();
                valueDef.put("subText", subText);

                _activityIndicator.show(valueDef);
                BannerManager.updateText(valueDef);
            }
        } catch (JSONException ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
    }

    /**
     * Stays silent for 100 bytes or fewer. Otherwise it divides by 1000 at least once and keeps
     * dividing while the value is still 1000 or more. For example, 2,500,000 becomes 2,500 after
     * one step and 2.5 after two, so it is shown as 2.50 MB; 150 bytes is shown as 0.15 KB.
     */
    private void _updateIndicatorDownloadProgress(String text, double remainingBytes){
        //Only give feedback once the byte count is larger than 100;
        //divide the byte count to find an adequate byte unit to display it
        if (remainingBytes > 100) {
            int unitConvertCount = 0;
            do {
                remainingBytes /= _byteConversionDivider;
                unitConvertCount++;
            } while (remainingBytes >= _byteConversionDivider && unitConvertCount <= 3);


            // The size fills the grouped, two-decimal %1$ slot and the unit label fills %2$.
            String progressMesssageValue = String.format(text, remainingBytes, _getSizeUnit(unitConvertCount));
            _updateIndicator(progressMesssageValue);
        }
    }

    /**
     * Chooses a message for each known state name. States from "Opening" through "Open" accept
     * overrides from _progressText; note that the "Open" state reads the "Opened" key. "Uploading"
     * and "SendingStore" use only resource strings, and any other state leaves the message empty,
     * so the indicator is left unchanged.
     */
    private void _updateIndicatorState(String state){

        String progressMessage = "";

        if ((!state.equals("")) && (_context != null)){

            if (state.compareTo("Opening") == 0) {
                progressMessage = _progressText.optString("Opening", _openingString);
            }
            else if (state.compareTo("Initializing") == 0) {
                progressMessage = _progressText.optString("Initializing", _initializingString);
            }
            else if (state.compareTo("InitialCommunication") == 0) {
                progressMessage = _progressText.optString("InitialCommunication", _initialCommunicationString);
            }
            else if (state.compareTo("FileDownloading") == 0) {
                progressMessage = _progressText.optString("StartingDownloadingFile", _prepareDownloadFileString);
            }
            else if (state.compareTo("Downloading") == 0) {
                progressMessage = _progressText.optString("StartingDownloadingData", _prepareDownloadDataString);
            }
            else if (state.compareTo("Open") == 0) {
                progressMessage = _progressText.optString("Opened", _openedString);
            }
            else if (state.compareTo("Uploading") == 0) {
                progressMessage = _uploadingString;
            }
            else if (state.compareTo("SendingStore") == 0) {
                progressMessage = _sendingStoreString;
            }

            if (!progressMessage.isEmpty()){
                _updateIndicator(progressMessage);
            }
        }
    }
}
