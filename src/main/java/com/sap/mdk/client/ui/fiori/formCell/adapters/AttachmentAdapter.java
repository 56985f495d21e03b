/*
 * Fills an attachment form cell from an AttachmentModel and reports changes back to it. fillCell
 * sets the add button text, builds the add actions the model names, and loads the model's initial
 * files into the cell as a clip data intent, recording each one as an existing attachment. Every
 * change from the cell then goes through _processAttachments. It builds the Value array and finds
 * the first added and first deleted attachment by comparing against the last list seen, and it
 * shows a toast for files that failed to save. _currentAttachments and _existingAttachments are
 * the state this comparison relies on.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sap.cloud.mobile.fiori.attachment.Attachment;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.attachment.AttachmentItemClickListener;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionSelectPicture;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionTakePicture;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.common.CustomAttachmentActionSelectFile;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.AttachmentFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.AttachmentModel;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.toast.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentAdapter extends BaseFormCellAdapter {
    private static final String TAG = "AttachmentAdapter";

    /**
     * Attachment list as of the previous change event. It starts empty and is replaced after each
     * successful _processAttachments, which makes it the baseline for the added/deleted
     * comparison.
     */
    private List<Attachment> _currentAttachments = new ArrayList<>();
    /**
     * Initial attachments from the model, keyed by content URI string, holding their original JSON
     * so readLink can be carried over.
     */
    private HashMap<String, JSONObject> _existingAttachments = new HashMap<>();

    private AttachmentFormCell _attachmentFormCell;
    private AttachmentModel _attachmentModel;

    private String _fileProvider;

    public AttachmentAdapter(BaseFormCellModel model) {
        super(model);
    }

    @Override
    public FormCell fillCell(FormCell cell) {
        _attachmentModel = (AttachmentModel) _model;
        _attachmentFormCell = (AttachmentFormCell) cell;

        Context context = _attachmentFormCell.getContext();

        super.fillCell(cell);

        _setupAttachmentTouchListener();

        // The add button keeps its own text when the model's text is empty.
        if (_attachmentModel.addButtonText().compareTo("") != 0) {
            _attachmentFormCell.setAddButtonText(_attachmentModel.addButtonText());
        }

        // Authority for FileProvider URIs, made of the package name plus ".fileprovider"; the
        // take-photo action and the initial file loading both use it, so it is set before either.
        _fileProvider = context.getApplicationContext().getPackageName() + ".fileprovider";

        ArrayList<String> actions = _attachmentModel.actions();

        // Actions are added only when the cell has none yet, so refilling a reused cell does not
        // duplicate them; unknown action names are skipped.
        if (_attachmentFormCell.getAttachmentActions().size() == 0) {
            List<AttachmentAction> list = new ArrayList<>();
            for (int i = 0; i < actions.size(); i++) {
                AttachmentAction attAction = null;
                String action = actions.get(i);
                String actionName;

                switch (action) {
                    case "SelectFile":
                        actionName = context.getString(R.string.select_file);
                        CustomAttachmentActionSelectFile selectFile = new CustomAttachmentActionSelectFile(actionName, _attachmentFormCell);
                        selectFile.setFileTypeList(_attachmentModel.allowedFileTypes());
                        attAction = selectFile;
                        break;

                    case "TakePhoto":
                        actionName = context.getString(R.string.take_photo);
                        attAction = new AttachmentActionTakePicture(actionName, _attachmentFormCell, _fileProvider);
                        break;

                    case "AddPhoto":
                        actionName = context.getString(R.string.add_photo);
                        attAction = new AttachmentActionSelectPicture(actionName, _attachmentFormCell);
                        break;

                    default:
                        break;
                }

                if (attAction != null) {
                    list.add(attAction);
                }
            }

            _attachmentFormCell.addAttachmentActions(list);
        }

        // With no initial values no intent is built, and the cell's value is left as it is.
        Intent intent = _initializeAttachments();

        if (intent != null) {
            _attachmentFormCell.setValue(intent);
        }

        return cell;
    }

    protected AttachmentFormCellDefaultStyle createDefaultStyle(AttachmentFormCell cell) {
        return new AttachmentFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    /**
     * Static, so one saved default style is shared by every AttachmentAdapter, and each
     * saveDefaultStyle call replaces it.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    @Override
    protected void saveDefaultStyle(FormCell cell) {
        _defaultStyle = createDefaultStyle((AttachmentFormCell) cell);
    }

    @Override
    protected void _setCellChangeListener(FormCell cell) {
        // Each change first updates the caption with the new count, then sends the processed
        // attributes to the model; nothing is sent when processing returned null.
        _onCellChangeHandler = new FormCell.CellValueChangeListener<List<Attachment>>() {
            @Override
            public void cellChangeHandler(List<Attachment> attachments) {
                _setCaption(attachments.size());
                HashMap<String, Object> attribute = _processAttachments(attachments);
                if (null != attribute) {
                    _model.notifyCallback(attribute);
                }
            }

            @Override
            public CharSequence updatedDisplayText(List<Attachment> value) {
                // The model title is a format string that receives the attachment count.
                return String.format(_attachmentModel.title(), value.size());
            }
        };

        cell.setCellValueChangeListener(_onCellChangeHandler);
    }

    /**
     * Returns JSON for the first attachment that is neither in the previous list nor one of the
     * initial attachments, matching by URI string, and records its URI on the model; further new
     * ones in the same event are not reported. Example: previous [a], initial {a}, new [a, b, c]
     * gives b.
     */
    private JSONObject _calculateAddedAttachment(List<Attachment> attachments) throws JSONException {
        for (Attachment it : attachments) {
            boolean isContained = false;
            for (Attachment it2 : _currentAttachments) {
                if (it2.getUri().toString().equals(it.getUri().toString())) {
                    isContained = true;
                    break;
                }
            }

            if (!isContained && _existingAttachment(it) == null) {
                _attachmentModel.addUri(it.getUri());
                return _attachmentModel.attachmentToJSON(_attachmentFormCell, it);
            }
        }

        return null;
    }

    /**
     * Returns JSON for the first previous attachment whose URI is missing from the new list. For
     * an initial attachment the model also drops its uriPath and the JSON gains the original
     * readLink.
     */
    private JSONObject _calculateDeletedAttachment(List<Attachment> attachments) throws JSONException {
        for (Attachment it : _currentAttachments) {
            boolean isDeleted = true;
            for (Attachment it2 : attachments) {
                if (it.getUri().toString().equals(it2.getUri().toString())) {
                    isDeleted = false;
                    break;
                }
            }

            if (isDeleted == true) {
                JSONObject json = _attachmentModel.attachmentToJSON(_attachmentFormCell, it);
                JSONObject existingJSON = _existingAttachment(it);

                if (existingJSON != null) {
                    _attachmentModel.removeUri(json.getString("uriPath"));
                    json.put("readLink", existingJSON.getString("readLink"));
                }

                return json;
            }
        }

        return null;
    }

    /**
     * Builds an ACTION_VIEW intent with read permission whose clip data holds one content URI per
     * usable initial value, and sets the caption to the number of URIs added. Returns null, with a
     * caption count of 0, when the model has no values.
     */
    private Intent _initializeAttachments() {
        JSONArray values = _attachmentModel.value();
        Activity activity = (Activity)_attachmentFormCell.getContext();
        Intent intent = null;
        ClipData.Item item;
        ClipData clipData = null;
        int imageCount = 0;

        if (values.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            for (int i = 0; i < values.length(); i++) {
                try {
                    JSONObject initOptions = values.getJSONObject(i);
                    String image = initOptions.getString("urlString");
                    File newFile;
                    if (image.toLowerCase().startsWith("file://")) {
                        String filePath = image.substring(6);
                        newFile = new File(filePath);
                    } else {
                        newFile = new File(image);
                    }

                    Uri contentUri = null;

                    // Files that exist on disk are exposed through the FileProvider; otherwise the
                    // model resolves the stored uriPath, and a null result means the entry is only
                    // logged and skipped.
                    if (newFile.exists()) {
                        contentUri = FileProvider.getUriForFile(activity, _fileProvider, newFile);
                        activity.grantUriPermission("android.os", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        contentUri = _attachmentModel.uriFromPath(initOptions.getString("uriPath"));
                    }

                    if (contentUri != null) {
                        _existingAttachments.put(contentUri.toString(), initOptions);

                        // The first URI creates the ClipData, with its MIME type from the content
                        // resolver as the description; later ones are appended as items.
                        if (clipData == null) {
                            imageCount++;
                            ClipDescription description = new ClipDescription(null, new String[]{activity.getContentResolver().getType(contentUri)});
                            item = new ClipData.Item(contentUri);

                            clipData = new ClipData(description, item);
                        } else {
                            imageCount++;
                            clipData.addItem(new ClipData.Item(contentUri));
                        }
                       
                    } else {
                        Log.d(TAG, "file" + newFile.getPath().toString() + " doesn't exist");
                    }
                } catch (JSONException ex) {
                    SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
                } catch (Exception e) {
                    SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                }

                // Set again after each entry, so the intent carries the clip data built so far,
                // including after an entry fails.
                intent.setClipData(clipData);
            }
        }

        _setCaption(imageCount);

        return intent;
    }

    /**
     * Turns the cell's list into the attribute map sent to the model: Value is a JSON array of the
     * kept attachments, plus AddedAttachments and DeletedAttachments when the comparison finds
     * them. Entries whose JSON has isDelete "true" (a failed save) are removed from the passed
     * list itself, so neither the comparison nor the new baseline includes them.
     */
    private HashMap<String, Object> _processAttachments(List<Attachment> attachments) {
        HashMap<String, Object> attribute = new HashMap<>();
        Activity activity = (Activity) _attachmentFormCell.getContext();
        JSONObject toastJSON;
        List<String> failedAttachments = new ArrayList<>();

        try {
            JSONArray valueJSON = new JSONArray();
            Iterator<Attachment> it = attachments.iterator();
            while (it.hasNext()) {
                Attachment attachment = it.next();
                JSONObject json = _attachmentModel.attachmentToJSON(_attachmentFormCell, attachment);

                if (json.optString("isDelete").equalsIgnoreCase("true")) {
                    String filename = json.optString("filename");
                    String savefail = "[" + filename + "]save failed due to out of memory or disk space.";

                    SharedLoggerManager.mdcError(savefail);
                    failedAttachments.add(filename);
                    it.remove();
                }
                else {
                    JSONObject existingJSON = _existingAttachment(attachment);
                    if (existingJSON != null) {
                        String readLink = existingJSON.optString("readLink", "");
                        // Initial attachments keep the readLink from their original JSON.
                        json.put("readLink", readLink);
                    }

                    valueJSON.put(json);
                }
            }

            attribute.put("Value", valueJSON);

            JSONObject json = _calculateAddedAttachment(attachments);
            if (json != null) {
                attribute.put("AddedAttachments", json);
            }

            json = _calculateDeletedAttachment(attachments);
            if (json != null) {
                attribute.put("DeletedAttachments", json);
            }

            // The baseline is replaced only after both comparisons, because they compare against
            // the old list.
            _currentAttachments = new ArrayList(attachments);

            if (failedAttachments.size() > 0) {
                toastJSON = new JSONObject();
                // All failed names go into one toast; for a.png and b.png the message reads
                // "[[a.png, b.png]]save failed due to out of memory or disk space."
                String content = "[" + Arrays.toString(failedAttachments.toArray()) + "]" +"save failed due to out of memory or disk space.";

                toastJSON.put("Message", content);
                toastJSON.put("Duration", 5);

                Toast toast = new Toast();
                toast.show(toastJSON, activity, activity.getWindow().getDecorView().getRootView());
            }
        }catch (OutOfMemoryError ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
            return null;
        }
        catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
            return null;
        }

        // On success the map always holds Value, so null reaches the caller only from the error
        // paths above.
        return (attribute != null && attribute.isEmpty()) ? null : attribute;
    }

    private JSONObject _existingAttachment(Attachment attachment) {
        return _existingAttachments.get(attachment.getUri().toString());
    }

    private void _setCaption(int count) {
        _attachmentFormCell.setKey(String.format(_attachmentModel.title(), count));
    }

    private void _setupAttachmentTouchListener() {
        if (_attachmentFormCell != null) {
            // Only taps are forwarded to the model, with the view and list position; delete and
            // long-press events are ignored here.
            _attachmentFormCell.addAttachmentTouchListener(new AttachmentItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    AttachmentAdapter.this._attachmentModel.onPressCallback(view, position);
                }
                @Override
                public void onClickDelete(Attachment attachment) {

                }
                @Override
                public void onLongClick(View view, int position) {

                }
            });

        }
    }
}
