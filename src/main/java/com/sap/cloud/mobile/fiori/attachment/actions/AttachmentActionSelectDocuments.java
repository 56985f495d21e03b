/*
 * Supplies the attachment action for picking PDF documents. The default title is a string resource
 * read through the cell. The selecting intent asks for openable content of type application/pdf
 * and grants read access. The icon is drawn with the cell context's theme. The storage permission
 * request comes from AttachmentActionSelectFile.
 */
package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

public class AttachmentActionSelectDocuments extends AttachmentActionSelectFile {
	public AttachmentActionSelectDocuments(@NonNull AttachmentFormCell cell) {
		// A null cell throws NullPointerException here, before any superclass code runs.
		this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_attach_document), cell);
	}

	public AttachmentActionSelectDocuments(String title, AttachmentFormCell cell) {
		super(title, cell);
	}

	@Override
	public Intent getSelectingIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/pdf");
		if (isSelectMultiple) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		return intent;
	}

	@Override
	public Drawable getIcon() {
		return mAttachmentFormCell.getResources().getDrawable
				(R.drawable.ic_insert_drive_file_black_24dp, mAttachmentFormCell.getContext().getTheme());
	}
}
