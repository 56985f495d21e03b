package com.sap.cloud.mobile.fiori.attachment.actions;

import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

/**
 * The base of the actions that pick pictures or videos from the device's media.
 */
public abstract class AttachmentActionSelectMedia extends AttachmentAction {

    public AttachmentActionSelectMedia(String title, AttachmentFormCell cell) {
        super(title, cell);
    }
}
