/*
 * Each configureCell reuses one ObjectCell for a new row, clearing most of what it sets before
 * applying the row's values. _boundData holds the row being shown, and each image callback checks
 * it by identity against the data it started for. The setSupports flags are read on each bind, so
 * they take effect from the next configureCell. Text styles are first reset from an
 * ObjectCellDefaultStyle shared by all holders, then overridden by the row's styles.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.ObjectCellData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.defaultStyles.ObjectCellDefaultStyle;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds ObjectCellData into an ObjectCell. Detail image, status images and icons load
 * asynchronously and are set when each one arrives, if the cell still shows the same row.
 */
public class ObjectCellViewHolder extends BaseCellViewHolder implements ISectionCellViewHolder {
    ObjectCell _objectCell;

    private boolean _supportsAccessories = true;
    private boolean _supportsDescription = true;
    private boolean _supportsSelectionStyle = true;

    View.OnClickListener _clickListener;
    View.OnClickListener _accessoryClickListener;

    /**
     * Compared by identity in image callbacks, and set before any load starts.
     */
    private ObjectCellData _boundData;
    // The cell's own description width, given back to rows with a description.
    private final float _descriptionWidthPercent;

    /**
     * Shared by every holder and built from the first holder whose styles are reset.
     */
    static ObjectCellDefaultStyle _defaultStyle;

    public ObjectCellViewHolder(ObjectCell v, ISectionCallback callback) {
        super(v, callback);
        _objectCell = v;
        // Read before any bind can set the width to 0, so rows with a description get the cell's
        // original width back.
        _descriptionWidthPercent = v.getDescriptionWidthPercent();
        if (_callback != null) {
            // Listeners read getAdapterPosition at click time; without a callback none are set.
            _clickListener =  (View view) -> { onPressCallback(getAdapterPosition(), view); };
            _accessoryClickListener = (View view) -> { onAccessoryPressCallback(getAdapterPosition(), view); };
        }
    }

    public void setSupportsDescription(boolean supportsDescription) {
        _supportsDescription = supportsDescription;
    }

    public void setSupportsAccessories(boolean supportsAccessories) {
        _supportsAccessories = supportsAccessories;
    }

    public void setSupportsSelectionStyle(boolean supportsSelectionStyle) {
        _supportsSelectionStyle = supportsSelectionStyle;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _objectCell.setPadding(left, top, right, bottom);
    }
    /**
     * Configures the cell
     * @param d : Cell data. **Must be ObjectCellData type**
     */
    @Override
    public void configureCell(IData d) {
        // Casts without a check, so other data throws ClassCastException.
        ObjectCellData odata = (ObjectCellData)d;
        _boundData = odata;
        // The width is set to 0 when descriptions are unsupported or the row has none, which also
        // clears a width left by an earlier row.
        if (!_supportsDescription) {
            _objectCell.setDescriptionWidthPercent(0.0f);
        } else if (odata.hasDescription()) {
            String text = odata.description();
            _objectCell.setDescription(text);
            _objectCell.setDescriptionWidthPercent(_descriptionWidthPercent);
        } else {
            _objectCell.setDescriptionWidthPercent(0.0f);
        }

        _objectCell.setLines(0); //Reset the line count
        _objectCell.setHeadline(odata.title());
        _objectCell.setSubheadline(odata.subhead());

        if (odata.hasFootnote()) {
            _objectCell.setFootnote(odata.footnote());
        } else {
            _objectCell.setFootnote(null);
        }

        // Image and spacing are cleared before any load, so a reused cell does not show the
        // previous row's image while the new one loads.
        _objectCell.setPreserveDetailImageSpacing(false);
        _objectCell.setDetailImage(null);
        if (odata.detailImageIsCircular()) {
            _objectCell.setImageOutlineShape(1);
        }

        if (odata.hasDetailImageText()) {
            _objectCell.setPreserveDetailImageSpacing(true);
            _objectCell.setDetailImageCharacter(odata.detailImageText());
        }

        if (odata.hasDetailImage()) {
            ImageUtil.getImageDrawableAsynch(odata.detailImage(), _objectCell.getContext(), false, null, new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable resource, String... tags) {
                    if (_boundData != odata) {
                        return;
                    }
                    // Spacing is kept only for a valid bitmap; a null resource leaves the cell
                    // without an image.
                    if(resource!=null && resource.getBitmap()!=null) {
                        // When we have a valid bitmap, then only we should preserve image spacing
                        _objectCell.setPreserveDetailImageSpacing(true);

                        _objectCell.setDetailImage(resource);
                    }
                }
            });
        }

        _objectCell.clearStatuses();
        if (odata.hasStatusImage()) {
            // statusText is passed as the load's tag, which the callback reads from tags[0] as the
            // third setStatus argument, using "" when no tag is present.
            ImageUtil.getImageDrawableAsynch(odata.statusImage(), _objectCell.getContext(), false, null, new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable resource, String... tags) {
                    if (_boundData != odata) {
                        return;
                    }
                    _objectCell.setStatus(resource, 0, (tags!=null&&tags.length>0) ? tags[0]:"");
                }
            },odata.statusText());
        } else if (odata.hasStatusText()) {
            _objectCell.setStatus(odata.statusText(), 0);
            _objectCell.setDynamicStatusWidth(true);
        }

        // Same pattern as index 0, with subStatusText as the tag.
        if (odata.hasSubstatusImage()) {
            ImageUtil.getImageDrawableAsynch(odata.substatusImage(), _objectCell.getContext(), false, null, new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable resource, String... tags) {
                    if (_boundData != odata) {
                        return;
                    }
                    _objectCell.setStatus(resource, 1, (tags!=null&&tags.length>0) ? tags[0]:"");
                }
            },odata.subStatusText());
        } else if (odata.hasSubstatusText()) {
            _objectCell.setStatus(odata.subStatusText(), 1);
            _objectCell.setDynamicStatusWidth(true);
        }

        _objectCell.setPreserveIconStackSpacing(odata.preserveIconStackSpacing());
        _objectCell.clearIcons();
        JSONArray icons = odata.icons();
        if (icons != null) {
            for (int i = 0; i < icons.length(); ++i) {
                // Each load carries its index and a null second tag. The callback parses the index
                // back, using 0 when it is missing or not a number. Two icons load with tags "0"
                // and "1" and land in slots 0 and 1, whichever finishes first.
                ImageUtil.getImageDrawableAsynch(icons.optString(i), _objectCell.getContext(), false, null, new ImageResponseHandlerImpl() {
                    @Override
                    public void onSuccess(BitmapDrawable resource, String... tags) {
                        if (_boundData != odata) {
                            return;
                        }
                        int index = 0;
                        if (tags != null && tags.length > 0) {
                            try {
                                index = Integer.parseInt(tags[0]);
                            } catch (NumberFormatException e) { }
                        }
                        _objectCell.setIcon(resource, index, (tags!=null&&tags.length>1) ? tags[1]:null);
                    }
                },String.valueOf(i),null);
            }
        }

        if (_clickListener!=null){
            _objectCell.setOnClickListener(_clickListener);
        }

        // With accessories supported, accessoryType() must be non-null, since setAccessoryType
        // dereferences it.
        if (_supportsAccessories) {
            setAccessoryType(odata);
        }

        configureCellStyles(odata);
        

        // The ripple is set only when both the holder and the row allow a selection style.
        if (_supportsSelectionStyle && !odata.disableSelectionStyle())
        {
            _objectCell.setBackgroundResource(R.drawable.ripple);
        }
    }

    /**
     * resetStyles runs first, so a row lacking a style key shows the defaults rather than the
     * previous row's style. Status styles go to status views 0 and 1.
     */
    private void configureCellStyles(ObjectCellData odata) {
        JSONObject styles = odata.styles();
        resetStyles();
        configureTextPaint(_objectCell.getHeadlinePaint(), styles, "Title");
        configureTextPaint(_objectCell.getSubheadlinePaint(), styles, "Subhead");
        configureTextPaint(_objectCell.getFootnotePaint(), styles, "Footnote");
        configureTextPaint(_objectCell.getDescriptionPaint(), styles, "Description");
        configureStatusView(0, styles, "StatusText");
        configureStatusView(1, styles, "SubstatusText");
    }

    /**
     * With null styles, a missing key or an empty string, the paint is left as resetStyles made
     * it.
     */
    public void configureTextPaint(TextPaint textPaint, JSONObject styles, String tag) {
        String style = styles != null ? styles.optString(tag, null) : null;
        if (style != null && !style.isEmpty()) {
            StylingHelper.updateTextPaint(textPaint, style);
        }
    }

    public void setStatusWidth(int width) {
        _objectCell.setStatusWidth(width);
    }

    /**
     * Returns null when the status view at index is not a TextView, for example an image status.
     */
    public TextView getStatusView(int index) {
        View view = _objectCell.getStatusView(index);
        if (view instanceof TextView) {
            return  (TextView)view;
        }
        return null;
    }

    /**
     * The first call only constructs the shared default style from this holder; every later call
     * applies it through applyDefaultStyle.
     */
    private void resetStyles() {
        if (_defaultStyle == null) {
            _defaultStyle = new ObjectCellDefaultStyle(this);
        } else {
            _defaultStyle.applyDefaultStyle(this);
        }
    }

    /**
     * Unlike configureTextPaint, an empty style string is still passed to applyStyle; only a null
     * view or a missing key skips it.
     */
    private void configureStatusView(int index, JSONObject styles, String tag) {
        TextView view = getStatusView(index);
        String style = styles != null ? styles.optString(tag, null) : null;
        if (view != null && style != null) {
            StylingHelper.applyStyle(view, style);
        }
    }

    /**
     * Updates the accessory icon based on the accessorytype defined in the cell data
     * @param d : Cell data
     */
    public void setAccessoryType (ObjectCellData d) {
        // The icon is replaced on every call. The secondary-action listener is set to null for a
        // checkmark, compared ignoring case, or when there is no callback, so an earlier row's
        // listener does not stay.
        _objectCell.setSecondaryActionIcon(d.accessoryType().getDrawable(_objectCell.getResources()));

        // No click listener for the checkmark accessory
        if (_accessoryClickListener != null && d.accessoryType().getType().compareToIgnoreCase("checkmark") != 0) {
            _objectCell.setSecondaryActionOnClickListener(_accessoryClickListener);
        } else {
            _objectCell.setSecondaryActionOnClickListener(null);
        }
    }
}
