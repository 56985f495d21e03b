package com.sap.cloud.mobile.fiori.attachment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of adding attachments to an {@link AttachmentFormCell} (pick a file, take a picture, ...):
 * its title and icon in the cell's action list, the permissions it needs and the Intent that selects
 * the attachments.
 */
public abstract class AttachmentAction {
    private static final String PERMISSIONS_REQ = "ATTACH_ACTION_PERMISSIONS_REQ";
    private static final String PERMISSIONS_RESULT = "ATTACH_ACTION_PERMISSIONS_RESULT";

    protected AttachmentFormCell mAttachmentFormCell;
    protected boolean isSelectMultiple;
    private final String mTitle;

    public AttachmentAction(String title, AttachmentFormCell cell) {
        mTitle = title;
        mAttachmentFormCell = cell;
    }

    public abstract Intent getSelectingIntent();

    public abstract Drawable getIcon();

    public CharSequence getTitle() {
        return mTitle;
    }

    public String[] requiredPermissions() {
        return new String[0];
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Asks for the missing permissions (the answer comes back through
     * {@link AttachmentFormCell#onRequestPermissionsResult}), then starts the selection.
     */
    public void action(int requestCode) {
        Context context = mAttachmentFormCell.getContext();
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            // Shared storage permissions are never granted from API 33 on; app files need none.
            boolean storage = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission);
            if (!(storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mAttachmentFormCell.selectAttachments(getSelectingIntent());
            return;
        }
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.unregisterReceiver(this);
                int[] results = intent.getIntArrayExtra(PERMISSIONS_RESULT);
                if (results == null || results.length == 0) {
                    return;
                }
                for (int result : results) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                mAttachmentFormCell.selectAttachments(getSelectingIntent());
            }
        }, new IntentFilter(PERMISSIONS_REQ));
        ActivityCompat.requestPermissions(Utility.findActivity(context), missing.toArray(new String[0]), requestCode);
    }

    /**
     * The filters the selection result must match: results without data (Uris in ClipData) and
     * results with a content or file Uri, with or without a type.
     */
    protected List<IntentFilter> getIntentFilter() {
        List<IntentFilter> filters = new ArrayList<>();
        filters.add(new IntentFilter());
        IntentFilter untyped = new IntentFilter();
        IntentFilter typed = new IntentFilter();
        for (IntentFilter filter : new IntentFilter[]{untyped, typed}) {
            filter.addDataScheme("content");
            filter.addDataScheme("file");
            filters.add(filter);
        }
        try {
            typed.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        return filters;
    }

    /**
     * @return the Uris of the ClipData of the result, else its data Uri
     */
    public List<Uri> getAttachmentUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public List<Uri> getUris(Intent data) {
        return getAttachmentUris(data);
    }
}
