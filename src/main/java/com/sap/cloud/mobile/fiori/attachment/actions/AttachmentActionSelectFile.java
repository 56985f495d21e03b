/*
 * Supplies the generic file-picking attachment action and the base for narrower pickers, which
 * override its intent and icon. getSelectingIntent builds a GET_CONTENT request for openable
 * content of any MIME type with read access granted. It asks for multiple selection only when the
 * inherited isSelectMultiple flag is set. requiredPermissions asks for read access to external
 * storage.
 */
package com.sap.cloud.mobile.fiori.attachment.actions;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

public class AttachmentActionSelectFile extends AttachmentAction {
    public AttachmentActionSelectFile(@NonNull AttachmentFormCell cell) {
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_attach_file), cell);
    }

    public AttachmentActionSelectFile(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    @Override
    public Intent getSelectingIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // CATEGORY_OPENABLE limits the results to URIs that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A wildcard type lets the picker offer every kind of file; subclasses narrow this by
        // replacing the whole intent.
        intent.setType("*/*");
        if (isSelectMultiple) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
        return intent;
    }

	@Override
	public String[] requiredPermissions() {
		return new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
	}

	@Override
    public  Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable
                (R.drawable.ic_file_upload_black_24dp, mAttachmentFormCell.getContext().getTheme());
    }
}
