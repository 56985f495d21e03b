package com.sap.cloud.mobile.fiori.attachment.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

/**
 * Takes the attachments of an Intent the app hands to {@link AttachmentFormCell#setValue(Intent)};
 * it selects nothing itself and is never listed in the cell's actions.
 */
public class ProgrammaticAttachmentAction extends AttachmentAction {

    public ProgrammaticAttachmentAction(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    @Override
    public Intent getSelectingIntent() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
