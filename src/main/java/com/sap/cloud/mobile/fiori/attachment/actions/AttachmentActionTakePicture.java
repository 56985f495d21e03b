/*
 * Supplies the camera-capture attachment action, which has the camera write its photo into a file
 * this class creates. getSelectingIntent makes an empty temp JPEG in the app's external pictures
 * directory and exposes it through FileProvider under the authority given to the constructor. It
 * passes that URI to the camera as the capture output. getAttachmentUris then ignores the result
 * intent and returns the stored URI. The two calls must happen in that order on the same instance,
 * because mFilePath is the only link between them.
 */
package com.sap.cloud.mobile.fiori.attachment.actions;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentAction;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentActionTakePicture extends AttachmentAction {

    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentActionTakePicture.class);

    private String mAuthority;
    /**
     * Reset on every getSelectingIntent call. It stays null when no camera app resolves or the
     * file could not be created.
     */
    private Uri mFilePath;

    public AttachmentActionTakePicture(@NonNull AttachmentFormCell cell, String authority) {
        this(Objects.requireNonNull(cell).getResources().getString(R.string.attachment_action_take_picture), cell, authority);
    }

    public AttachmentActionTakePicture(String title, AttachmentFormCell cell, String authority) {
        super(title, cell);
        mAuthority = authority;
    }

    @Override
    public Intent getSelectingIntent() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mFilePath = null;
        // resolveActivity returns null when no installed app handles image capture; the intent is
        // still returned, but without an output extra.
        if (intent.resolveActivity(mAttachmentFormCell.getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = getImageFileForCamera();
            } catch (IOException e) {
                sLogger.error("could not create a file for image", e);
            }
            if (photoFile != null) {
                // getUriForFile throws IllegalArgumentException unless the authority names a
                // FileProvider of this app whose configured paths cover the pictures directory.
                mFilePath = FileProvider.getUriForFile(mAttachmentFormCell.getContext(), mAuthority, photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mFilePath);
            }
        }
        return intent;
    }

    @Override
    public List<Uri> getAttachmentUris(Intent data) {
        return Collections.singletonList(mFilePath);
    }

    @Override
    public String[] requiredPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    private File getImageFileForCamera() throws IOException {
        // The timestamp has one-second resolution. createTempFile also inserts random characters
        // between the prefix and .jpg, so two captures in the same second still get distinct
        // files. If getExternalFilesDir returns null, createTempFile falls back to the system temp
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mAttachmentFormCell.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public Drawable getIcon() {
        return mAttachmentFormCell.getResources().getDrawable
                (R.drawable.ic_photo_camera_black_24dp, mAttachmentFormCell.getContext().getTheme());
    }

}
