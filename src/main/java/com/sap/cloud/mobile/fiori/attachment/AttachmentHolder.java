/*
 * View holder that looks up its four child views by id once. A field is null when the inflated
 * layout lacks that id, which the adapter checks for removeIcon and mSubDetail.
 */
package com.sap.cloud.mobile.fiori.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * ViewHolder
 */
class AttachmentHolder extends RecyclerView.ViewHolder {

    ImageView thumbNail;
    TextView detail;
    TextView mSubDetail;
    ImageView removeIcon;

    AttachmentHolder(View itemView) {
        super(itemView);
        thumbNail = itemView.findViewById(R.id.attachment_icon);
        detail = itemView.findViewById(R.id.attachment_name);
        removeIcon = itemView.findViewById(R.id.remove_btn_icon);
        mSubDetail = itemView.findViewById(R.id.attachment_detail);
    }
}
