/*
 * Wraps an attachment form cell's JSON definition and turns picked attachments back into JSON.
 * Title, add-button text, action types, allowed file types and the current value are read from the
 * data kept by the base class. attachmentsToJSON calls attachmentToJSON for each item, which reads
 * the file's bytes through the cell's ContentResolver and records content, MIME type, a rewritten
 * URL, the path and the file name. A path-keyed map lets callers register URIs and look them up
 * later, and presses are forwarded to the callback.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import com.sap.cloud.mobile.fiori.attachment.Attachment;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentModel extends BaseFormCellModel{
    private static final  String TAG = "AttachmentModel";
    /**
     * URIs keyed by their path string; addUri, removeUri and uriFromPath all use that same key,
     * and a second URI with an equal path replaces the first.
     */
    private Map<String, Uri> _uris = new HashMap<>();

    public AttachmentModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        super.initialize(params);
    }

    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.ATTACHMENT;
    }

    public String title() {
        return _data.optString("AttachmentTitle");
    }

    public String addButtonText() {
        return _data.optString("AttachmentAddTitle");
    }

    /**
     * getJSONArray throws when "AttachmentActionType" is missing or not an array; the exception is
     * logged and the list returned holds whatever was added before the failure, empty in that
     * case.
     */
    public ArrayList<String> actions() {
        ArrayList<String> actionArray = new ArrayList<>();
        try {
            JSONArray jsonActionArray = _data.getJSONArray("AttachmentActionType");
            if (jsonActionArray != null) {
                for (int i = 0; i < jsonActionArray.length(); i++) {
                    actionArray.add(jsonActionArray.getString(i));
                }
            }
        } catch (JSONException ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
        return actionArray;
    }

    /**
     * Same handling as actions(): a missing or malformed "AllowedFileTypes" entry is logged and
     * yields the elements read so far.
     */
    public ArrayList<String> allowedFileTypes() {
        ArrayList<String> allowedFileTypesArray = new ArrayList<>();
        try {
            JSONArray jsonAllowedFileTypesArray = _data.getJSONArray("AllowedFileTypes");
            if (jsonAllowedFileTypesArray != null) {
                for (int i = 0; i < jsonAllowedFileTypesArray.length(); i++) {
                    allowedFileTypesArray.add(jsonAllowedFileTypesArray.getString(i));
                }
            }
        } catch (JSONException ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
        return allowedFileTypesArray;
    }

    /**
     * Never returns null: a missing or non-array "Value" yields a fresh empty array that is not
     * stored back into the data.
     */
    public JSONArray value() {
        JSONArray value = _data.optJSONArray("Value");
        return (value == null) ? new JSONArray() : value;
    }

    public JSONObject attachmentToJSON(AttachmentFormCell attachmentCell, Attachment attachment) throws JSONException {
        ContentResolver c = attachmentCell.getContext().getContentResolver();
        JSONObject jsonObj = new JSONObject();
        // mark for deletion when content not available
        byte[] content = _getImageContent(c, attachment.getUri());
        // _getImageContent returns an empty array both for an empty file and for any read failure,
        // so either case flags the record for deletion; the empty content is still written.
        if (content.length == 0) {
            jsonObj.put("isDelete", true);
        }
        jsonObj.put("content", content);
        jsonObj.put("contentType", attachment.getMimeType());
        // Remove the last path_segment from the uri then append the displayName.
        String decodedUri = Uri.decode(attachment.getUri().toString());
        String[] decodedUriArray = decodedUri.split("/");
        String[] newUriArray = (String[]) ArrayUtils.add((String[]) ArrayUtils.remove(decodedUriArray, decodedUriArray.length - 1), attachment.getDisplayName().toString());
        jsonObj.put("urlString", StringUtils.join(newUriArray, "/"));
        jsonObj.put("uriPath", attachment.getUri().getPath());
        jsonObj.put("filename", attachment.getDisplayName().toString());
        return jsonObj;
    }

    /**
     * Builds one record per attachment in list order; a JSONException from any item aborts the
     * whole conversion.
     */
    public JSONArray attachmentsToJSON(AttachmentFormCell attachmentCell, List<Attachment> attachmentItems) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < attachmentItems.size(); i++) {
            jsonArray.put(attachmentToJSON(attachmentCell, attachmentItems.get(i)));
        }
        return jsonArray;
    }

    public void addUri(Uri uri) {
        _uris.put(uri.getPath(), uri);
    }

    public void removeUri(String uri) {
        _uris.remove(uri);
    }

    public Uri uriFromPath(String path) {
        return _uris.get(path);
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks. Any exception, such as a
     * NullPointerException from a null stream or a failed open, and an OutOfMemoryError on a large
     * file, is logged and leaves the empty array set up front, never a partial result. Both
     * streams are closed in finally with close errors ignored.
     */
    private byte[] _getImageContent(ContentResolver cr, Uri uri) {
        byte[] imageData = new byte[] {};
        InputStream iStream = null;
        ByteArrayOutputStream byteBuffer = null;
        try {
            iStream = cr.openInputStream(uri);
            byteBuffer = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len = 0;
            while ((len = iStream.read(buff)) != -1) {
                byteBuffer.write(buff, 0, len);
            }
            imageData = byteBuffer.toByteArray();
        } catch (OutOfMemoryError ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        } catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception ex) {}
            }
            if (byteBuffer != null) {
                try {
                    byteBuffer.close();
                } catch (Exception ex) {}
            }
        }
        return imageData;
    }

    /**
     * Passes the clicked index and view to the callback; any exception it throws is logged instead
     * of reaching the caller.
     */
    public void onPressCallback(View sender, int clickedIndex) {
        try {
            callback().onPress(clickedIndex, sender);
        }
        catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }
    }
}
