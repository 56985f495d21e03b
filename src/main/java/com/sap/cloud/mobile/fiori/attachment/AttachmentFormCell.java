package com.sap.cloud.mobile.fiori.attachment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.actions.ProgrammaticAttachmentAction;
import com.sap.cloud.mobile.fiori.common.AutoSpanGridLayoutManager;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SupportsKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AttachmentFormCell} provides a UI component for adding documents (photo, video, other file formats).
 * Users can click on the attachment to open it.
 * <p>
 * Apps can set up the add button to offer attachment actions, such as opening the camera or a file picker.
 * </p>
 *
 */
public class AttachmentFormCell extends LinearLayout implements FormCell<List<Attachment>>, SupportsKey {
    private static Logger sLogger = LoggerFactory.getLogger(AttachmentFormCell.class);
    private final RecyclerView mAttachmentRecycler;
    private final Button mAttachmentAddBtn;
    private final List<AttachmentAction> mAttachmentActions;
    private final List<AttachmentItemClickListener> mAttachmentItemClickListeners;
    private final AttachmentAdapter mAttachmentAdapter;
    private final View mAttachmentHeader;
    private final ImageButton mViewSwitcher;
    private final Activity mActivity;
    private final TextView mKeyTextView;
    private AutoSpanGridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private CharSequence mKeyName;
    /**
     * Holds the receiver from the latest registration, so it can be unregistered before a new one
     * is registered.
     */
    AttachmentBroadcastReceiver mBroadcastReceiver;

    // save the icon resources and set accordingly. If save icons not set, default icons will be obtained
    private int mShowGridIcon = R.drawable.ic_view_module_black_24dp;
    private int mShowListIcon = R.drawable.ic_list_24dp;

    //request code used when selecting attachments, shared by all attachment cells
    public static short REQUEST_CODE = 3241;

    private CellValueChangeListener<List<Attachment>> mCellValueChangeListener;

    /**
     * -1 means no separator row.
     */
    private int mSeparatorPosition = -1;
    /**
     * The most recently shown action dialog or bottom sheet, dismissed when state is saved.
     */
    private DialogInterface mDialogInterface;

    public AttachmentFormCell(Activity context) {
        this (context, null);
    }

    public AttachmentFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = Utility.findActivity(context);
        // An Activity is required, because selection uses startActivityForResult and names are
        // looked up through its ContentResolver.
        if (mActivity == null) {
            throw new IllegalArgumentException("Attachment formcell should only be created in activity context. No activity could be found in given context.");
        }
        View root = LayoutInflater.from(getContext()).inflate(R.layout.attachment_formcell_layout,this);
        mAttachmentHeader = root.findViewById(R.id.attachmentHeader);
        mKeyTextView = root.findViewById(R.id.keyLabel);
        mAttachmentRecycler = root.findViewById(R.id.recycler);
        mAttachmentRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int mItemMargin = (int) AttachmentFormCell.this.getResources().getDimension(R.dimen.attachment_ne_span_padding);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if(layoutManager instanceof  AutoSpanGridLayoutManager) {
                    int itemPosition = parent.getChildLayoutPosition(view);
                    // In grid layout, every item past the first row gets a top margin. With 3
                    // spans, positions 0–2 get none and position 4 (4 / 3 = 1) gets one.
                    if (itemPosition / ((AutoSpanGridLayoutManager) layoutManager).getSpanCount() > 0) {
                        outRect.top = mItemMargin;
                    }
                }
            }
        });
        mAttachmentRecycler.setItemAnimator(null);
        mAttachmentAddBtn = root.findViewById(R.id.attachment_add_btn);
        mAttachmentAddBtn.setOnClickListener(getAttachmentIconClickListener());
        mViewSwitcher = root.findViewById(R.id.attachment_view_switcher);
        mViewSwitcher.setBackgroundResource(R.drawable.fiori_ripple_unselected);
        mAttachmentAddBtn.setBackgroundResource(R.drawable.fiori_ripple_unselected);

        mAttachmentActions = new ArrayList<>();
        mAttachmentItemClickListeners = new ArrayList<>();
        mAttachmentAdapter = new AttachmentAdapter(context, new ArrayList<>());
        mAttachmentRecycler.addOnItemTouchListener(getDefaultTouchBehavior());
        // The span count is derived from the minimum item width, and items are kept square. This
        // is why setGridLayoutSpanCount has no effect.
        mGridLayoutManager = new AutoSpanGridLayoutManager.Builder(getContext(), null, 0, 0)
                .horizontalMarginStandard((int) getResources().getDimension(R.dimen.attachment_ne_span_padding))
                .itemWidthMin (getResources().getDimension(R.dimen.attachment_ne_layout_width))
                .maintainSquareLayout(true).build();

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mViewSwitcher.setOnClickListener(getViewSwitcherCallback());
        mAttachmentAddBtn.setTextAppearance(R.style.FioriButton_Flat);
        mAttachmentRecycler.addOnScrollListener(getScrollBoundaryAnimator());
        mAttachmentAdapter.registerAdapterDataObserver(getAttachmentDataObserver());

        TypedArray attrsArray = getContext().obtainStyledAttributes(attrs,R.styleable.AttachmentFormCell);
        String key = attrsArray.getString(R.styleable.AttachmentFormCell_key);
        if(key == null) {
            key = context.getString(R.string.attachment_default_key);
        }
        // The key may hold a count placeholder, which starts at 0. Extra format arguments are
        // ignored when the string has no placeholder.
        setKey(String.format(key, 0));

        setEditable(attrsArray.getBoolean(R.styleable.AttachmentFormCell_isEditable, false));
        mShowGridIcon = attrsArray.getResourceId(R.styleable.AttachmentFormCell_showGridIcon, R.drawable.ic_view_module_black_24dp);
        mShowListIcon = attrsArray.getResourceId(R.styleable.AttachmentFormCell_showListIcon, R.drawable.ic_list_24dp);

        // set text appearances specified by the user
        setKeyTextAppearance(attrsArray.getResourceId(R.styleable.AttachmentFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        mAttachmentAdapter.setDetailEditAppearance(attrsArray.getResourceId(R.styleable.AttachmentFormCell_attachmentDetailEditAppearance, R.style.TextAppearance_Fiori_Formcell_SubHeading1));
        mAttachmentAdapter.setDetailAppearance(attrsArray.getResourceId(R.styleable.AttachmentFormCell_attachmentDetailAppearance, R.style.TextAppearance_Fiori_Formcell_GridCaption));

        // set icon and button labels defined by the user
        mAttachmentAdapter.setRemoveIcon(attrsArray.getResourceId(R.styleable.AttachmentFormCell_removeAttachmentIcon, R.drawable.ic_clear_24dp));

        if(attrsArray.hasValue(R.styleable.AttachmentFormCell_addButtonText)) {
            mAttachmentAddBtn.setText(attrsArray.getString(R.styleable.AttachmentFormCell_addButtonText));
        }

        // must call recycle to use attributes defined in XML
        attrsArray.recycle();
    }

    @Override
    public boolean isEditable() {
        return mAttachmentAdapter.isEditModeEnabled();
    }

    @Override
    public void setEditable(boolean editable) {
        mAttachmentAdapter.enableEditMode(editable);

        // Edit mode always uses the list layout. Read-only mode stays in list only if the adapter
        // is already in list layout; otherwise it uses the grid.
        if (!editable && mAttachmentAdapter.getLayoutType() != AttachmentAdapter.LayoutType.List) {
            switchToGridLayout();
        } else {
            switchToLinearLayout();
        }
        // The adapter is set again after the mode and layout change, so items are rebound for the
        // new state.
        mAttachmentRecycler.setAdapter(mAttachmentAdapter);
        updateViewSwitcher();
    }

    @Override
    public CharSequence getKey() {
        // Returns the key as a String, or null when no key is set.
        return mKeyName == null ? null : mKeyName.toString();
    }

    @Override
    public void setKey(CharSequence keyName) {
        this.mKeyName = keyName;
        mKeyTextView.setText(mKeyName);
    }

    @Override
    public void setKeyTextAppearance(int resId) {
        mKeyTextView.setTextAppearance(resId);
    }

    /**
     * Add attachment action touch listeners. This listener will listen to the attachment items within the attachment cell such as click, long click and delete.
     * @param l
     */
     public void addAttachmentTouchListener(@NonNull AttachmentItemClickListener l) {
        mAttachmentItemClickListeners.add(l);
    }

    /**
     * get a list of registered attachment item click listeners
     * @return the list of registered listeners
     */
    public @NonNull List<AttachmentItemClickListener> getAttachmentItemClickListeners() {
        // The returned list is the live listener list, so changes to it change which listeners are
        // called.
        return mAttachmentItemClickListeners;
    }

    public void removeAttachmentTouchListener(@NonNull AttachmentItemClickListener l) {
        mAttachmentItemClickListeners.remove(l);
    }

    /**
     * Every kind of adapter change reports the full list to the cell value listener, and the key
     * text comes from that listener. Without a listener, the key is the default format filled with
     * the adapter's item count.
     */
    private RecyclerView.AdapterDataObserver getAttachmentDataObserver() {
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                } else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                } else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                } else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                } else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                }else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);

                //call the cell change listener callbacks with modified array list
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
                    setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
                }else {
                    setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.getItemCount()));
                }
            }
        };
    }

    /**
     * The drawable id retrieved from {@code app:showGridIcon} if given by the user, otherwise the default icon will be used
     * @param resId is the id of the drawable to set
     */
    public void setShowGridIcon(@DrawableRes int resId) {
        this.mShowGridIcon = resId;
        mViewSwitcher.setImageResource(mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager ? this.mShowGridIcon : this.mShowListIcon);
    }

    /**
     * The drawable id retrieved from {@code app:showListIcon} if given by the user, otherwise the default icon will be used
     * @param resId is the id of the drawable to set
     *
     */
    public void setShowListIcon(@DrawableRes int resId) {
        this.mShowListIcon = resId;
        mViewSwitcher.setImageResource(mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager ? this.mShowGridIcon : this.mShowListIcon);
    }

    /**
     * Set the button text. By default Add will be the text shown for the add button
     * @param text text to display
     */
    public void setAddButtonText(String text) {
        mAttachmentAddBtn.setText(text);
    }

    /**
     * Set the button text. By default Add will be the text shown for the add button
     * @param resId text resource id to display
     */
    public void setAddButtonText(@StringRes int resId) {
        mAttachmentAddBtn.setText(resId);
    }

    /**
     * set add button text appearance
     * @param resId resource id of the TextAppaearance style
     */
    public void setAddButtonTextAppearance(@StyleRes int resId) {
        mAttachmentAddBtn.setTextAppearance(resId);
    }

    /**
     * Callback is triggered when an image action selection is performed such as opening the
     * photo picker to select photos. You can use this to trigger
     * operation on the callback.
     *
     * Call this method upon receiving onActivityResult in your implementations of the AppCompatActivity class.
     * The typical the approach is:<br/>
     * <code>
     *     onReceiveSelection(requestCode, resultCode, data, getApplicationContext());
     * </code>
     * @param requestCode the request code is used to determine the AttachmentFormCell that is requesting this selection action
     * @param resultCode the result code is used to determine whether the request was successful
     * @param data the data contains the result of the activity that was initiated and it contains Uri parsed in from the activity.
     * @param context the context used to broadcast event...receiving Activity will be passed through broadcast for redirection
     */
    public static void onReceiveSelection(final int requestCode, final int resultCode, Intent data, @NonNull Context context) {

        // Only the shared REQUEST_CODE is handled; results for any other code are ignored.
        if(requestCode == REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                // The caller's intent is cloned so the added action and extra do not change it. A
                // null intent becomes an empty one.
                data = data != null ? (Intent) data.clone() : new Intent();
                data.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                data.setAction(ATTACHMENT_ITEMS_SELECTED);
            }else {
                // A failed or cancelled selection still broadcasts, with no URIs, so the waiting
                // receiver gets its RESULT_CODE and unregisters.
                data = new Intent();
                data.setAction(ATTACHMENT_ITEMS_SELECTED);
            }

            // Receivers read this extra and add attachments only when it equals RESULT_OK.
            data.putExtra("RESULT_CODE", resultCode);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(data);
        }
    }

    /**
     *
     * @return an immutable list of the attachments
     */
    @Override
    public List<Attachment> getValue() {
        // The returned view is read-only. It still reflects later changes to the adapter's list.
        return Collections.unmodifiableList(mAttachmentAdapter.getElements());
    }

    @Override
    public void setValue(List<Attachment> list) {
        // The value is replaced: the cell is cleared first, then the list is added.
        clear();
        addValue(list);
    }

    public void addValue(List<Attachment> list) {
        mAttachmentAdapter.setElements(list);

        /* we only modify the value when cell value change listener has not been registered
         */
        if( mCellValueChangeListener == null) {
            // list must be non-null, because its size sets the key count.
            setKey(String.format(getContext().getString(R.string.attachment_default_key), list.size()));
        }
    }

    /**
     * clear any attachment action that has been registered with this form cell
     */
    public void clearAttachmentActions() {
        mAttachmentActions.clear();
    }

    /**
     * sets the value without triggering key value callback
     */
    private void setValueSilently(List<Attachment> list) {
        clear();
        // Elements are added into the list from getElements() instead of going through
        // setElements().
        mAttachmentAdapter.getElements().addAll(list);
        //if no value change callback, modify the key
        if( mCellValueChangeListener == null) {
            setKey(String.format(getContext().getString(R.string.attachment_default_key), list.size()));
        }
    }

    void setValue(Intent uris,  @Nullable AttachmentAction action)  {
        List<Uri> attachmentArrayList = new ArrayList<>();
        if(action != null) {
            // When an action is given, it alone extracts the URIs. ClipData is read only when
            // there is no action.
            attachmentArrayList = action.getUris(uris);
        } else {
            ClipData data = uris.getClipData();
            if(data != null) {
                for (int index = 0; index < data.getItemCount(); index++) {
                    Uri displayMediaUri = data.getItemAt(index).getUri();
                    attachmentArrayList.add(displayMediaUri);
                }
            } else {
                //return here...because we don't have anything to proces from the URIs
                return;
            }
        }
        sLogger.info("Received attachments:"+  attachmentArrayList);
        mAttachmentAdapter.setElements(convertUriToAttachment(attachmentArrayList));
    }

    /**
     * Call this method to set the value to the Attachment cell
     * selected from the Intent.
     * @param uris
     */
    public void setValue(Intent uris) {
        // Existing attachments are cleared first. LocalBroadcastManager.sendBroadcast delivers
        // asynchronously on the main looper, so the new value appears only after the current
        // main-thread work ends.
        clear();
        AttachmentAction programmaticAttachmentAction = new ProgrammaticAttachmentAction("",this);
        registerLocalBroadcastListener(programmaticAttachmentAction); //register the programemed action

        //reuse the return workflow for setting the value
        onReceiveSelection(REQUEST_CODE, Activity.RESULT_OK, uris, getContext());
    }

    /**
     * clear all uris that have been selected
     */
    public void clear() {
        mAttachmentAdapter.clear();
    }

    @Override
    public CellValueChangeListener<List<Attachment>> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<Attachment>> changeListener) {
        this.mCellValueChangeListener = changeListener;
    }

    @Override
    public int getCellType() {
        return WidgetType.ATTACHMENT.ordinal();
    }

    /**
     * updates the add button and the view switcher based on the editable state and the
     * adapter dataset. The view switcher is only shown when there are elements.
     */
    private void updateViewSwitcher() {
        // In edit mode the add button replaces the switcher. In read-only mode the switcher is
        // made visible only once there is at least one item.
        if (this.isEditable()) {
            mAttachmentAddBtn.setVisibility(VISIBLE);
            mViewSwitcher.setVisibility(GONE);
        } else {
            mAttachmentAddBtn.setVisibility(GONE);
            if (mAttachmentAdapter.getItemCount() > 0) {
                mViewSwitcher.setVisibility(VISIBLE);
            }
        }
    }

    @Deprecated // For backward compatibility only.
    public void setGridLayoutSpanCount(int spanCount) {
        // This function is OBSOLETE now.
    }

    /**
     * @return the number of columns that the grid view will have when grid view is enabled.
     */
    public int getSpanCount()
    { return mGridLayoutManager.getSpanCount();}

    /**
     * Launch an intent to select attachments to be shown in attachment cell
     *
     *<pre>
     *     Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
     *     intent.addCategory(Intent.CATEGORY_OPENABLE);
     *     intent.setType("image/&#042;");
     *     intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
     * </pre>
     *<br/>
     *otherwise if you want to pick photos
     *<pre>
     *     Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
     *     intent.setType("image/&#042;");
     *     intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mAllowMultiSelect);
     * </pre>
     * @param intent pass in an intent to show pick photos, files
     */
    public void selectAttachments(Intent intent) {
        // The result returns to the activity under the shared REQUEST_CODE and must be passed to
        // onReceiveSelection().
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Register attachment actions to this attachment cell.
     * These actions will be shown in the dialog or bottom sheet opened through the add button.
     *
     * @param attachmentActions
     */
    public void addAttachmentActions(List<AttachmentAction> attachmentActions) {
        // Actions appear in the dialog in the order they are added, and duplicates are kept.
        mAttachmentActions.addAll(attachmentActions);
    }

    /**
     * Intercepts the result from permission action so that the action can accept the result or deny permission
     * @param requestCode the request code is used to determine the AttachmentFormCell that is requesting this permission action
     * @param permission the permission the was requested
     * @param permissionResult the returned result from the user. One of {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}.
     * @param context the context used to broadcast event...receiving Activity will be passed through broadcast for redirection
     */
    public static void onRequestPermissionsResult (int requestCode,
                                            @NonNull String[] permission,
                                            @NonNull int[] permissionResult, @NonNull Context context) {
        // Forwards the permission result as a local broadcast. Only receivers whose filter
        // includes the ATTACH_ACTION_PERMISSIONS_REQ action get it.
        if(REQUEST_CODE == requestCode) {
            Intent permissionData = new Intent();
            permissionData.putExtra("ATTACH_ACTION_PERMISSIONS_REQ", permission);
            permissionData.putExtra("ATTACH_ACTION_PERMISSIONS_RESULT", permissionResult);
            permissionData.setAction("ATTACH_ACTION_PERMISSIONS_REQ");
            LocalBroadcastManager.getInstance(context).sendBroadcast(permissionData);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // dismiss the current dialog
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("super",superState);
        bundle.putParcelableArrayList("attachments", mAttachmentAdapter.getAttachmentsParcelable());
        bundle.putBoolean("isEditMode", isEditable());
        bundle.putBoolean("isLinearLayout", mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager);
        bundle.putShort("requestCode", REQUEST_CODE);

        // An open action dialog is dismissed during save, so it is not left showing when the
        // view's state is torn down. The reference is then cleared.
        if (mDialogInterface != null) {
            mDialogInterface.dismiss();
            mDialogInterface = null;
        }

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        Bundle bundle;
        if (state instanceof Bundle) {
            bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            ArrayList<Attachment> attachments = bundle.getParcelableArrayList("attachments");
            // The attachments are restored first. switchTo…Layout must run before setEditable(),
            // because setEditable() keeps the list layout only when the adapter's layout type is
            // already List. Reversing the order would drop a saved list layout in read-only mode.
            setValueSilently(attachments);
            if (bundle.getBoolean("isLinearLayout")) {
                switchToLinearLayout();
            } else {
                switchToGridLayout();
            }
            setEditable(bundle.getBoolean("isEditMode"));
            // Falls back to 3241 when no code was saved. REQUEST_CODE is static, so restoring any
            // one cell sets the code for every cell.
            setRequestCode(bundle.getShort("requestCode", (short) 3241));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * @return the request code. The default setting comes from {@link AttachmentFormCell#REQUEST_CODE}.
     */
    public short getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * set the request code, which is shared by all attachment cells
     * @param code the new request code.
     */
    public void setRequestCode(short code) {
        // REQUEST_CODE is static, so this changes the code for every attachment cell and for both
        // static result helpers.
        REQUEST_CODE = code;
    }

    private AttachmentTouchListener getDefaultTouchBehavior() {
        return new AttachmentTouchListener(mAttachmentRecycler, mAttachmentAdapter, new AttachmentItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The attachment is opened before the registered listeners are notified.
                mAttachmentAdapter.open(position);

                for (AttachmentItemClickListener l : mAttachmentItemClickListeners) {
                    l.onClick(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                for (AttachmentItemClickListener l : mAttachmentItemClickListeners) {
                    l.onLongClick(view, position);
                }
            }

            @Override
            public void onClickDelete(Attachment attachment) {
                for (AttachmentItemClickListener l : mAttachmentItemClickListeners) {
                    l.onClickDelete(attachment);
                }
            }
        });
    }

    /**
     * item touch listener to intercept touch events on the RecyclerView items
     */
    private static class AttachmentTouchListener extends FioriItemTouchListener {
        private AttachmentAdapter mAttachmentAdapter;
        private AttachmentItemClickListener mAttachmentItemClickListener;
        AttachmentTouchListener(RecyclerView recyclerView,
                                @NonNull AttachmentAdapter adapter, AttachmentItemClickListener attachmentTouchListener) {
            super(recyclerView, attachmentTouchListener);
            mAttachmentAdapter =  adapter;
            mAttachmentItemClickListener = attachmentTouchListener;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recycler, MotionEvent event) {
            // Always returns false so the RecyclerView keeps handling scrolls. The gesture
            // detector decides whether the event counts as a tap.
            View child = recycler.findChildViewUnder(event.getX(), event.getY());
            if(child != null && mAttachmentItemClickListener != null && mGestureDetector.onTouchEvent(event)) {
                int position = recycler.getChildAdapterPosition(child);
                if(isClickedOnDelete((ViewGroup) child, event.getRawX(), event.getRawY())) {
                    // The item is removed before listeners are told, so onClickDelete receives an
                    // attachment that is no longer in the adapter.
                    Attachment deletedAttachment = mAttachmentAdapter.remove(position);
                    mAttachmentItemClickListener.onClickDelete(deletedAttachment);
                } else {
                    mAttachmentItemClickListener.onClick(child, recycler.getChildAdapterPosition(child));
                }
            }
            return false;
        }

        /**
         * Compares raw screen coordinates with the remove icon's on-screen bounds. An item without
         * the remove icon never counts as a delete tap.
         */
        private boolean isClickedOnDelete(ViewGroup child, float x, float y) {
            View deleteButtonView = child.findViewById(R.id.remove_btn_icon);
            if(deleteButtonView == null) {
                return false;
            } else {
                int [] coordinates = new int[2];
                deleteButtonView.getLocationOnScreen(coordinates);
                Rect deleteButtonRect = new Rect(coordinates[0], coordinates[1],
                        coordinates[0]+ deleteButtonView.getWidth(), coordinates[1] + deleteButtonView.getHeight());

                return deleteButtonRect.contains((int)x,(int)y);
            }
        }
    }
    private ListAdapter getAttachmentActionAdapter() {
        //noinspection AndroidLintInflateParams
        class StableArrayAdapter extends ArrayAdapter<AttachmentAction> {
            private List<AttachmentAction> mAttachmentActions;
            private LayoutInflater mLayoutInflater;
            StableArrayAdapter(Context context, int resource, List<AttachmentAction> attachmentActions) {
                super(context, resource, attachmentActions);
                mAttachmentActions = attachmentActions;
                mLayoutInflater = LayoutInflater.from(getContext());
            }

            @Override
            public int getCount() {
                // One extra row is counted for the separator only when its position lies between 0
                // and the action count, inclusive. For example, 3 actions with the separator at 1
                // give 4 rows. A negative or larger position adds no row.
                if(mSeparatorPosition >= 0 && mSeparatorPosition <= mAttachmentActions.size()) {
                    return super.getCount() + 1;
                } else {
                    return super.getCount();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int updatedPosition = position;
                // Rows past the separator read the action one index lower. With the separator at
                // 1, row 3 shows action 2.
                if (mSeparatorPosition >= 0 && position > mSeparatorPosition) {
                    updatedPosition = position - 1;
                }
                if (position == mSeparatorPosition) {
                    return getSeparatorView();
                }
                // A recycled view may be the separator layout, which has no title. In that case a
                // fresh item view is inflated.
                if (convertView == null || convertView.findViewById(R.id.attachment_action_title) == null) {
                    convertView = mLayoutInflater.inflate(R.layout.attachment_options_dialog_item_layout,null);
                }

                TextView title = convertView.findViewById(R.id.attachment_action_title);
                ImageView icon = convertView.findViewById(R.id.attachment_action_icon);
                title.setText(mAttachmentActions.get(updatedPosition).getTitle());
                icon.setImageDrawable(mAttachmentActions.get(updatedPosition).getIcon());
                return convertView;
            }
        }
        return new StableArrayAdapter(getContext(),R.layout.attachment_options_dialog_item_layout,mAttachmentActions);
    }

    private View getSeparatorView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_separator, null);
    }

    public int getSeparatorPosition() {
        return mSeparatorPosition;
    }

    /**
     * This is the row index of the separator in the action list. A negative value, or one above
     * the action count, shows no separator.
     */
    public void setSeparatorPosition(int mSeparatorPosition) {
        this.mSeparatorPosition = mSeparatorPosition;
    }

    @NonNull
    private View.OnClickListener getViewSwitcherCallback() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles between the list and grid layout managers.
                if (mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager) {
                    switchToGridLayout();
                } else {
                    switchToLinearLayout();
                }
            }
        };
    }

    private void switchToLinearLayout() {
        // The switcher icon always shows the other layout, the one a tap would switch to.
        mViewSwitcher.setImageResource(mShowGridIcon); // if in list view, show grid icon.
        mAttachmentAdapter.setLayoutType(AttachmentAdapter.LayoutType.List);
        mAttachmentRecycler.setLayoutManager(mLinearLayoutManager);
    }

    private void switchToGridLayout() {
        mViewSwitcher.setImageResource(mShowListIcon); // if in grid view, show list icon
        mAttachmentAdapter.setLayoutType(AttachmentAdapter.LayoutType.Grid);
        mAttachmentRecycler.setLayoutManager(mGridLayoutManager);
    }


    @NonNull
    private OnClickListener getAttachmentIconClickListener() {
        //the alert dialog is only used when the layout_tag is 1, otherwise the bottom sheet is used
        if (getResources().getInteger(R.integer.attachment_layout_tag) != 1) {
            return getAttachmentActionsInBottomSheet();
        } else {
            return getAttachmentActionsInDialog();
        }
    }

    public static final String ATTACHMENT_ITEMS_SELECTED = "fiori.attachments.items_selected";

    /**
     * register a broadcast receiver. Any previously registered broadcast receiver will be unregistered
     * before registering the given broadcast receiver
     * @param attachmentAction the callback to process the selection
     */
    private void registerLocalBroadcastListener(@NonNull AttachmentAction attachmentAction) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        if(mBroadcastReceiver != null) {
            manager.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new AttachmentBroadcastReceiver(attachmentAction) {
            @Override
            public void execute(Intent intent) {
                // Non-OK results are dropped. Unregistering removes every filter registration of
                // this receiver, so it handles a single broadcast.
                if(intent.getIntExtra("RESULT_CODE",0) == Activity.RESULT_OK) {
                    setValue(intent, mAttachmentAction);
                }
                manager.unregisterReceiver(this);
            }
        };
        // iterate through each action in order to register the intent filters
        for (IntentFilter filter : attachmentAction.getIntentFilter()) {
            filter.addAction(ATTACHMENT_ITEMS_SELECTED);
            manager.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * broadcast receiver to intercept the selected documents and photos that will be added to the attachment cell as URIs
     */
    public abstract static class AttachmentBroadcastReceiver extends BroadcastReceiver {
        AttachmentAction mAttachmentAction;
        public AttachmentBroadcastReceiver(AttachmentAction attachmentAction) {
            this.mAttachmentAction = attachmentAction;
        }

        protected abstract void execute(Intent intent);

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself after execute(), so only the first matching
            // broadcast is processed.
            execute(intent);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    @NonNull
    private OnClickListener getAttachmentActionsInDialog() {
        final View.OnClickListener listener =  new OnClickListener() {
            private int mTabletWindowWidth = -1;
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View attachmentOptionView = LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_options_layout, null);

                // set true surface color to MenuDialog's background for dark theme support
                attachmentOptionView.setBackgroundColor(Utility.getTrueSurfaceColor(attachmentOptionView.getContext(), 8));
                builder.setView(attachmentOptionView);
                final AlertDialog dialog = builder.create();
                mDialogInterface = dialog;
                ListView actionListView = attachmentOptionView.findViewById(R.id.attachment_action_list);
                actionListView.setAdapter(getAttachmentActionAdapter());
                actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The separator row has no action behind it, so tapping it does nothing.
                        if(i == mSeparatorPosition) {
                            //just return here.
                            return;
                        }
                        // Rows after the separator are one past their action index. With the
                        // separator at row 1, row 2 maps to action 1.
                        if(mSeparatorPosition >= 0 && i > mSeparatorPosition ) {
                            i -= 1;
                        }
                        final AttachmentAction attachmentAction = mAttachmentActions.get(i);
                        // An unavailable action leaves the dialog open and starts nothing.
                        if(attachmentAction.isAvailable()) {
                            dialog.dismiss();
                            // The receiver is registered before the action starts, so the result
                            // broadcast has a listener when it arrives.
                            registerLocalBroadcastListener(attachmentAction);
                            attachmentAction.action(REQUEST_CODE);
                        }
                    }
                });

                // if tablet window has not been recorded then make the necessary override
                mTabletWindowWidth = mTabletWindowWidth <= 0 ? findMaxDialogWidth() : mTabletWindowWidth;
                final int[] viewLocation = new int[2];
                mAttachmentAddBtn.getLocationOnScreen(viewLocation);
                // Raises the dialog's top by half the button height, so it overlaps the button
                // instead of starting below it.
                viewLocation[1] = viewLocation[1] - (mAttachmentAddBtn.getHeight() / 2);

                // The window is positioned and sized after show(), so these values are the ones
                // the shown dialog uses.
                dialog.show();

                Window dialogWindow = dialog.getWindow();

                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    final @Px int newDialogWidth = findMaxDialogWidth();

                    //tablets and larger screen devices
                    viewLocation[0] = viewLocation[0] - newDialogWidth + mAttachmentAddBtn.getWidth();

                    // START|TOP gravity makes lp.x and lp.y absolute offsets from the window's
                    // top-left, matching the on-screen coordinates taken from the button.
                    lp.gravity = Gravity.START | Gravity.TOP;
                    lp.x = viewLocation[0];
                    lp.y = viewLocation[1];

                    dialogWindow.setAttributes(lp);
                    // No dim is drawn behind this anchored dialog.
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialogWindow.setLayout(newDialogWidth, lp.height);
                }
            }
        };
        return listener;
    }

    private @Px int findMaxDialogWidth() {
        //noinspection AndroidLintInflateParams
        final View sampleView = LayoutInflater.from(getContext()).inflate(R.layout.attachment_options_dialog_item_layout,null);
        final TextView labelTV = sampleView.findViewById(R.id.attachment_action_title);
        int windowWidth = -1;
        // Each title is measured unbounded and the widest one is kept. With no registered actions,
        // the width stays at -1 before the padding is added.
        for(AttachmentAction act : mAttachmentActions) {
            labelTV.setText(act.getTitle());
            sampleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            windowWidth = Math.max(windowWidth,sampleView.getMeasuredWidth());
        }
        // since we based the minimum width on the exact width of textview, we have to add left/right margin padding to it.
        windowWidth += (int) getResources().getDimension(R.dimen.key_line_16dp) * 2; // MUST convert the spec-defined DIP into floating-point PIXEL before conversion to int.

        final @Px int minWindowFactor = (int) getResources().getDimension(R.dimen.attachment_options_factor);

        // This "factor adjustment" makes our final window dimension be large enough for the largest reasonable sap screen real estate width.
        // In other words, this "factor adjustment" makes our final window dimension >= minWindowFactor in most cases.
        // without this "factor adjustment" , it's possible the final window dimension is smaller than minWindowFactor
        final @Px int factorAdjust = (windowWidth % minWindowFactor) < (minWindowFactor / 2) ? 1 : 2;

        // The result is capped at this cell's own width. Before the cell has been laid out,
        // getWidth() is 0, so the dialog width would be 0.
        windowWidth = Math.min(((windowWidth / minWindowFactor) + factorAdjust) * minWindowFactor, this.getWidth());
        return windowWidth;
    }

    private OnClickListener getAttachmentActionsInBottomSheet() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                View viewListItem = LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_options_layout,null);
                ListView lower_listview = viewListItem.findViewById(R.id.attachment_action_list);
                lower_listview.setAdapter(getAttachmentActionAdapter());
                final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(viewListItem);
                mDialogInterface = dialog;

                lower_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if(i == mSeparatorPosition) {
                            return;
                        }
                        // Same row-to-action mapping as the anchored dialog: the separator row is
                        // skipped and later rows shift back by one.
                        if(mSeparatorPosition >= 0 && i > mSeparatorPosition ) {
                            i -= 1;
                        }
                        final AttachmentAction attachmentAction = mAttachmentActions.get(i);
                        if(attachmentAction.isAvailable()) {
                            dialog.dismiss();
                            // The receiver is registered before the action runs so the selection
                            // broadcast can be received.
                            registerLocalBroadcastListener(attachmentAction);
                            attachmentAction.action(REQUEST_CODE); //use the standard request code
                        }
                    }
                });

                //overriding the onShow listener to expand the bottom sheet
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Forces the sheet fully open on show. The parent of the option layout is
                        // the sheet container that BottomSheetBehavior is attached to.
                        // requireNonNull throws if the layout lacks
                        // attachment_action_option_linear_layout.
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        View optionLayout = d.findViewById(R.id.attachment_action_option_linear_layout);
                        Objects.requireNonNull(optionLayout);
                        BottomSheetBehavior.from((View) optionLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
                dialog.show();
            }
        };
    }

    /**
     * watches the change in the scroll position of the recycler view to animate the elevation image of the attachment header
     */
    @NonNull
    private RecyclerView.OnScrollListener getScrollBoundaryAnimator() {
        return new RecyclerView.OnScrollListener() {
            Drawable elevated = getResources().getDrawable(R.color.sap_ui_list_background, null);
            Drawable flat = getResources().getDrawable(R.color.transparent, null);
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View firstVisibleView;
                int firstVisibleItemPosition = -1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // we only perform this elevation change on the first item
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
                // Acts only while adapter position 0 is the first visible item. Otherwise the
                // header keeps its last elevation and background.
                if (firstVisibleItemPosition == 0) {
                    firstVisibleView = recyclerView.getChildAt(firstVisibleItemPosition);
                    // The header is raised with a background while the first item is cut off, and
                    // made flat and transparent once that item is fully visible.
                    if (!layoutManager.isViewPartiallyVisible(firstVisibleView, true, true)) { //Check if the first item is fully visible
                        mAttachmentHeader.setElevation(2);
                        mAttachmentHeader.setBackground(elevated);
                    } else {
                        mAttachmentHeader.setElevation(0);
                        mAttachmentHeader.setBackground(flat);
                    }
                }
            }
        };
    }

    /**
     * The returned view is read-only; actions can still be added or cleared through the cell.
     */
    public List<AttachmentAction> getAttachmentActions() {
        return Collections.unmodifiableList(mAttachmentActions);
    }

    /**
     * Allow users to set decoration
     * @param decor
     */
    public void setAttachmentIconDecoration(@NonNull RecyclerView.ItemDecoration decor) {
        this.mAttachmentRecycler.addItemDecoration(decor);
    }

    /**
     *  allow users to set the text appearance of the key of this formcell
     * @param resId
     */
    public void setKeyNameAppearance(int resId) {
        mKeyTextView.setTextAppearance(resId);
    }

    /**
     * Set the text appearance for the edit version of the displayed text. The edit text that is shown
     * @param newStyle is the style res id (@style/{name})
     */
    public void setAttachmentDetailedEditAppearance(@StyleRes int newStyle) {
        this.mAttachmentAdapter.setDetailEditAppearance(newStyle);
    }

    /**
     * Set the text appearance for the non-edit version of the displayed text.
     * @param newStyle is the style res id (@style/{name})
     */
    public void setAttachmentDetailedAppearance(@StyleRes int newStyle) {
        this.mAttachmentAdapter.setDetailAppearance(newStyle);
    }

    /**
     * Set the icon used to represent the remove button
     * @param drawableId
     */
    public void setAttachmentRemoveIconDrawable(@DrawableRes int drawableId) {
        mAttachmentAdapter.setRemoveIcon(drawableId);
    }

    @NonNull
    private List<Attachment> convertUriToAttachment(@NonNull List<Uri> attachmentArrayList) {
        ContentResolver resolver = mActivity.getContentResolver();
        List<Attachment> attachmentList = new ArrayList<>();
        String mimeType;
        Cursor cursor = null;
        for(Uri uri: attachmentArrayList) {
            Attachment data = new Attachment(uri);
            mimeType = resolver.getType(uri);
            // Falls back to the path's extension when the resolver reports no type. If both give
            // null, neither mime type nor icon is set.
            if(mimeType == null) {
                 mimeType = predictMimeType(uri.getPath());
            }
            cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE}, null, null, null);
            // The display name is empty when the query returns no cursor or no row. The cursor is
            // closed on every iteration.
            if(cursor != null && cursor.moveToFirst()) {
                data.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            } else {
                data.setDisplayName("");
            }
            if(cursor != null) {
                cursor.close();
            }

            if (mimeType != null) {
                data.setMimeType(mimeType);
                // Checks run in order and the first substring match wins. "text/csv" gets the CSV
                // icon before the "text" check. A type containing both "presentation" and
                // "document" gets the presentation icon.
                if (mimeType.contains("image") || mimeType.contains("video")) {
                    data.setThumbnail(uri);
                } else if (mimeType.contains("audio")) {
                    data.setIcon(R.drawable.ic_audio_grey_24px);
                } else if (mimeType.contains("csv") || mimeType.contains("comma-separated-values")) {
                    data.setIcon(R.drawable.ic_csv_grey_24px);
                } else if (mimeType.contains("presentation") || mimeType.contains("slideshow") || mimeType.contains("powerpoint") || mimeType.contains("PPS")) {
                    data.setIcon(R.drawable.ic_presentation_grey_24px);
                } else if (mimeType.contains("pdf")) {
                    data.setIcon(R.drawable.ic_pdf_24dp);
                } else if (mimeType.contains("excel") || mimeType.contains("xls") || mimeType.contains("xmlw")) {
                    data.setIcon(R.drawable.ic_spreadsheet_grey_24px);
                } else if (mimeType.contains("txt") || mimeType.contains("document") || mimeType.contains("doc") || mimeType.contains("text")) {
                    data.setIcon(R.drawable.ic_text_grey_24px);
                } else {
                    data.setIcon(R.drawable.ic_generic_placeholder_grey_24px);
                }
            }
            attachmentList.add(data);
        }

        return attachmentList;
    }

    private @Nullable String predictMimeType(String path) {
        if(path == null) {
            return null;
        }
        // The extension is taken from the path, and an unknown extension gives a null mime type.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if(extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
