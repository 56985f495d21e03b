/*
 * RecyclerView adapter over a list of Attachment objects; it keeps the list given to its
 * constructor and changes it in place. getItemViewType picks one of three row layouts.
 * onCreateViewHolder inflates that layout and applies the detail text appearance. onBindViewHolder
 * fills the thumbnail, name, sub-detail and remove icon from the element at the position. The
 * remove icon and appearance setters only affect holders created after they are called.
 * enableEditMode sends no change notification.
 */
package com.sap.cloud.mobile.fiori.attachment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RecyclerView Adapter
 * handles drawing, creating, binding views
 */
@SuppressWarnings("FieldCanBeLocal")
class AttachmentAdapter extends RecyclerView.Adapter<AttachmentHolder> {
    /**
     * Distinct view-type ids; onCreateViewHolder throws for any other value.
     */
    private static final int GRID_THUMBNAIL_VIEW = 1;
    private static final int GRID_ICON_VIEW = GRID_THUMBNAIL_VIEW + 1;
    private static final int EDIT_VIEW = GRID_ICON_VIEW + 1;

    private final List<Attachment> mElements;
    private final Context mContext;
    private LayoutType mLayoutType;
    private boolean mEditModeEnabled;
    /**
     * These resource ids are read only when a holder is created.
     */
    private int mRemoveIcon = R.drawable.ic_clear_24dp;
    private int mDetailTextAppearanceEdit = R.style.TextAppearance_Fiori_Formcell_SubHeading1;
    private int mDetailTextAppearance = R.style.TextAppearance_Fiori_Formcell_GridCaption;
    /**
     * Computes a rounded-rectangle outline from the view's current size and the
     * attachment_image_radius dimension; onBindViewHolder sets it only for thumbnails in List
     * layout.
     */
    private static ViewOutlineProvider sRoundRectOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int radius = (int) view.getResources().getDimension(R.dimen.attachment_image_radius);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    private static final Logger sLogger = LoggerFactory.getLogger(AttachmentAdapter.class);

    enum LayoutType {
        List, Grid
    }

    AttachmentAdapter(Context ctx, List<Attachment> elements) {
        this.mElements = elements;
        this.mContext = ctx;
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        AttachmentHolder holder;

        switch (viewType) {
            case GRID_ICON_VIEW:
                View view = inflater.inflate(R.layout.attachment_item_layout_non_edit_icon, parent, false);
                holder = new AttachmentHolder(view);
                holder.detail.setTextAppearance(mDetailTextAppearance);
                break;
            case GRID_THUMBNAIL_VIEW:
                view = inflater.inflate(R.layout.attachment_item_layout_non_edit_thumbnail, parent, false);
                holder = new AttachmentHolder(view);
                holder.detail.setTextAppearance(mDetailTextAppearance);
                break;
            case EDIT_VIEW:
                view = inflater.inflate(R.layout.attachment_item_layout_edit,
                        parent, false);
                holder = new AttachmentHolder(view);

                holder.removeIcon.setImageDrawable(mContext.getDrawable(mRemoveIcon));
                holder.detail.setTextAppearance(mDetailTextAppearanceEdit);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        // Icons are never clipped; thumbnails are clipped, with the rounded outline in List layout
        // and a null provider otherwise, including while mLayoutType is still unset.
        if (mElements.get(position).isUseIcon()) {
            holder.thumbNail.setClipToOutline(false);
        } else {
            holder.thumbNail.setClipToOutline(true);
            holder.thumbNail.setOutlineProvider(mLayoutType == LayoutType.List ? sRoundRectOutlineProvider : null);
        }
        Uri uri = mElements.get(position).getThumbnail();

        // removeIcon is null when the inflated layout has no remove_btn_icon; INVISIBLE keeps its
        // space in the row.
        if (holder.removeIcon != null) {
            if (mEditModeEnabled) {
                holder.removeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.removeIcon.setVisibility(View.INVISIBLE);
            }
        }
        // A thumbnail Uri, loaded through Glide, takes precedence over the resource id, which
        // stays 0 if never set.
        if (uri != null) {
            Glide.with(mContext).load(mElements.get(position).getThumbnail()).into(holder.thumbNail);
        } else {
            holder.thumbNail.setImageResource(mElements.get(position).getThumbnailRes());
        }
        CharSequence displayName = mElements.get(position).getDisplayName();
        // getDisplayName returns "" for null, so an empty name leaves the holder's text as it was.
        if (displayName.length() > 0) {
            holder.detail.setText(displayName);
        }

        // bind sub-detail
        CharSequence detail = mElements.get(position).getDetail();
        // The sub-detail is shown only when the holder has that view and the detail is non-empty;
        // otherwise it is set GONE.
        if (holder.mSubDetail != null && detail != null && detail.length() > 0) {
            holder.mSubDetail.setText(detail);
            holder.mSubDetail.setVisibility(View.VISIBLE);
        } else if (holder.mSubDetail != null) {
            holder.mSubDetail.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mElements.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Edit mode or List layout always uses the edit layout; Grid, or an unset layout type,
        // chooses per item by its icon flag.
        if (mEditModeEnabled || mLayoutType == LayoutType.List) {
            return EDIT_VIEW;
        } else {
            return mElements.get(position).isUseIcon() ? GRID_ICON_VIEW : GRID_THUMBNAIL_VIEW;
        }
    }

    List<Attachment> getElements() {
        return mElements;
    }

    /**
     * Add the attachments.
     *
     * @param elements attachments to be added.
     */
    void setElements(List<Attachment> elements) {
        // Appends rather than replaces; with 3 existing items and 2 new ones the insert is
        // reported at range (3, 2).
        mElements.addAll(elements);
        if (!elements.isEmpty()) {
            notifyItemRangeInserted(mElements.size() - elements.size(), elements.size());
        }
    }

    ArrayList<? extends Parcelable> getAttachmentsParcelable() {
        // A new ArrayList holding the same Attachment objects.
        return new ArrayList<>(mElements);
    }

    LayoutType getLayoutType() {
        return mLayoutType;
    }

    void setLayoutType(LayoutType layoutType) {
        this.mLayoutType = layoutType;
    }

    Attachment remove(int pos) {
        Attachment removedAttachment = mElements.remove(pos);
        notifyItemRemoved(pos);
        return removedAttachment;
    }

    void remove(Attachment attachment) {
        // The index is looked up before removal because it cannot be found afterwards.
        final int position = mElements.indexOf(attachment);
        mElements.remove(attachment);
        notifyItemRemoved(position);
    }

    void clear() {
        // Notifies only when the list held something.
        boolean modified = !mElements.isEmpty();
        mElements.clear();
        if (modified) {
            notifyDataSetChanged();
        }
    }

    void open(int pos) {
        // Sends a view intent with the attachment's Uri and mime type, granting read permission to
        // the receiver through a chooser. The chooser is started only if it resolves. An
        // ActivityNotFoundException is logged and shown in a dialog whose single button dismisses
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = mElements.get(pos).getUri();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, mElements.get(pos).getMimeType());

        try {
            String msg = mContext.getString(R.string.attachment_item_open_message);
            Intent chooser = Intent.createChooser(intent, msg);

            if (chooser.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(chooser);
            }
        } catch (ActivityNotFoundException e) {
            sLogger.error("Activity not found", e);
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.attachment_item_fail_message))
                    .setPositiveButton(mContext.getString(R.string.attachment_item_fail_dialog_bottom_title),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    void setRemoveIcon(int resId) {
        mRemoveIcon = resId;
    }

    void setDetailEditAppearance(int resId) {
        mDetailTextAppearanceEdit = resId;
    }

    void setDetailAppearance(int resId) {
        mDetailTextAppearance = resId;
    }

    boolean isEditModeEnabled() {
        return mEditModeEnabled;
    }

    void enableEditMode(boolean enable) {
        // XOR is true only when the requested state differs; turning edit mode on forces List
        // layout, and turning it off leaves the layout type as List.
        boolean enableChanged = enable ^ mEditModeEnabled;

        if (enableChanged) {
            mEditModeEnabled = enable;
            if (mEditModeEnabled) {
                mLayoutType = LayoutType.List;
            }
        }
    }
}
