package com.sap.cloud.mobile.fiori.attachment.actions;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentActionTakeVideo extends AttachmentAction {
    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentActionTakeVideo.class);

    public AttachmentActionTakeVideo(String title, AttachmentFormCell cell) {
        super(title, cell);
    }

    public AttachmentActionTakeVideo(@NonNull AttachmentFormCell cell) {
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_capture_video), cell);
    }

    @Override
    public Intent getSelectingIntent() {
        // isSelectMultiple is not consulted, so each request captures one video.
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Override
    protected List<IntentFilter> getIntentFilter() {
        // The list from the superclass is extended in place and then returned.
        final List<IntentFilter> intentFilter = super.getIntentFilter();
        IntentFilter filter = new IntentFilter();
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            sLogger.error("could not add malformed mime type", e);
        }
        intentFilter.add(filter);
        return intentFilter;
    }

    @Override
    public String[] requiredPermissions() {
        return new String[]{
                Manifest.permission.CAMERA
        };
    }

    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable
                (R.drawable.ic_video_call_black_24dp, mAttachmentFormCell.getContext().getTheme());
    }
}
