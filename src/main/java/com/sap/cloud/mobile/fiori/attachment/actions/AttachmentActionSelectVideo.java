package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.Objects;

public class AttachmentActionSelectVideo extends AttachmentActionSelectMedia {
	public AttachmentActionSelectVideo(@NonNull AttachmentFormCell cell) {
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_attach_video), cell);
    }

    public AttachmentActionSelectVideo(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    @Override
    public Intent getSelectingIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        // Without the flag the extra is left out, and pickers then default to single selection.
        if (isSelectMultiple) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
        return intent;
    }

    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable
                (R.drawable.ic_videocam_black_24dp, mAttachmentFormCell.getContext().getTheme());
    }
}
