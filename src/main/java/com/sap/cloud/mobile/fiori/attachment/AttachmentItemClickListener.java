package com.sap.cloud.mobile.fiori.attachment;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;

/**
 * Listener for Attachment item click
 */
public interface AttachmentItemClickListener extends FioriItemClickListener {
    /**
     * Called when the delete action of an attachment has been clicked.
     *
     * @param attachment The Attachment to delete.
     */
    void onClickDelete(Attachment attachment);
}
