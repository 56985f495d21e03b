/*
 * Builds the file-picker Intent for an attachment cell, limiting choices to MIME types that
 * MimeTypeMap derives from the configured file extensions.
 */
package com.sap.mdk.client.ui.fiori.common;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.attachment.actions.AttachmentActionSelectFile;

import java.util.ArrayList;
import java.util.List;

public class CustomAttachmentActionSelectFile extends AttachmentActionSelectFile {
    /**
     * Extensions are lowercased before lookup, and an empty list allows any type.
     */
    private ArrayList<String> _fileTypeList = new ArrayList<>();

    public CustomAttachmentActionSelectFile(String name, AttachmentFormCell formCell) {
        super(name, formCell);
    }

    @Override
    public Intent getSelectingIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Read access is granted on the returned content URI, and CATEGORY_OPENABLE limits results
        // to items that can be opened as streams.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (_fileTypeList.size() > 0) {
            // A single extension sets the type directly, so 'PDF' becomes 'application/pdf'. An
            // extension MimeTypeMap does not know falls back to a fixed type string.
            if (_fileTypeList.size() == 1) {
                String fileExtension = _fileTypeList.get(0).toLowerCase();
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (mimeType == null) {
                    intent.setType("someRandomMimeTypeWhichMightNotBeCorrect/*");
                } else {
                    intent.setType(mimeType);
                }
            } else {
                // Several extensions use a wildcard type narrowed by EXTRA_MIME_TYPES, and unknown
                // extensions are dropped. For example, 'pdf' plus an unknown one gives only
                // 'application/pdf', and if none resolve the fixed fallback is the only entry.
                intent.setType("*/*");

                String fileExtension;
                String mimeType;
                List<String> mimeTypes = new ArrayList<>();
                for (int i = 0; i < _fileTypeList.size(); i++) {
                    fileExtension = _fileTypeList.get(i).toLowerCase();
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                    if (mimeType != null) mimeTypes.add(mimeType);
                }
                if (mimeTypes.size() == 0) mimeTypes.add("someRandomMimeTypeWhichMightNotBeCorrect/*");

                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[mimeTypes.size()]));
            }
        } else {
            intent.setType("*/*");
        }

        return intent;
    }

    public void setFileTypeList(ArrayList<String> typeList) {
        this._fileTypeList = typeList;
    }

    public ArrayList<String> getFileTypeList() {
        return this._fileTypeList;
    }
}
