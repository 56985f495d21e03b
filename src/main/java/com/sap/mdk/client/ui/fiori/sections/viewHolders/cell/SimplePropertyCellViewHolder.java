/*
 * Shows a SimplePropertyCollectionCellData as a one-line key/value row in a Fiori ObjectCell, with
 * the key as the headline and the value in status slot 0. configureCell fills in the content and
 * the click listener, then configureCellStyles applies the "KeyName" style to the headline paint
 * and the "Value" style to the status TextView. Default status styling lives in one static object
 * shared by every holder of this class. The first holder that styles a status view constructs it,
 * and later calls reapply it through applyDefaultStyle.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.object.ObjectCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.SimplePropertyCollectionCellData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.defaultStyles.SimplePropertyCellDefaultStyle;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

/**
 * A ViewHolder for a SimplePropertyCell. This ViewHolder wraps a FioriObjectCell and
 * default styles SimplePropertyCell.
 */
public class SimplePropertyCellViewHolder extends BaseCellViewHolder implements ISectionCellViewHolder {
    ObjectCell _objectCell;
    /**
     * Static, so it is shared by all instances of this holder. It stays null until resetStyles
     * first runs.
     */
    static SimplePropertyCellDefaultStyle _defaultStyle;
    /**
     * Stays null when no callback was supplied, so configureCell then sets a null click listener
     * on the cell.
     */
    View.OnClickListener _clickListener;

    public SimplePropertyCellViewHolder(ObjectCell cell, ISectionCallback callback) {
        super(cell, callback);
        _objectCell = cell;

        if (_callback != null) {
            // The adapter position is read when the click happens, not at construction, so it
            // reflects the item this holder is bound to at that moment.
            _clickListener = view -> onPressCallback(getAdapterPosition(), view);
        }
    }

    @Override
    public void configureCell(IData cellData) {
        SimplePropertyCollectionCellData data = (SimplePropertyCollectionCellData) cellData;

        _objectCell.setLines(1);
        _objectCell.setPreserveDetailImageSpacing(false);
        _objectCell.setHeadline(data.keyName());
        // The value goes into status slot 0, the same slot getStatusView(0) reads back for
        // styling.
        _objectCell.setStatus(data.value(), 0);
        _objectCell.setStatusColor(_objectCell.getContext().getColor(R.color.sap_ui_base_text), 0);
        _objectCell.setDescriptionWidthPercent(0f);
        _objectCell.setSecondaryActionIcon(data.accessoryType().getDrawable(_objectCell.getResources()));

        // With no callback this passes null, which leaves the cell without a click handler.
        _objectCell.setOnClickListener(_clickListener);

        configureCellStyles(data);
        // The ripple background is added only when selection styling is enabled for this item.
        if(!data.disableSelectionStyle()) {
            _objectCell.setBackgroundResource(R.drawable.ripple);
        }
    }

    private void configureCellStyles(SimplePropertyCollectionCellData data) {
        JSONObject styles = data.styles();

        configureTextPaint(_objectCell.getHeadlinePaint(), styles, "KeyName");
        configureStatusView(styles, "Value");
    }

    /**
     * Returns without changing the paint when styles is null, the key is missing, or its style
     * string is empty. Otherwise StylingHelper updates the paint in place.
     */
    public void configureTextPaint(TextPaint textPaint, JSONObject styles, String key){
        String textStyle = null;
        if (styles != null) {
            textStyle = styles.optString(key, null);
        }
        // update the textpaint with already defined styles.
        if (textStyle != null && !textStyle.isEmpty()) {
            StylingHelper.updateTextPaint(textPaint, textStyle);
        }
    }
    /**
     * Returns null when slot 0 holds something other than a TextView, and configureStatusView then
     * skips all styling.
     */
    public TextView getStatusView() {
        View view = _objectCell.getStatusView(0);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    private void resetStyles() {
        if (_defaultStyle == null) {
            _defaultStyle = new SimplePropertyCellDefaultStyle(this);
        } else {
            _defaultStyle.applyDefaultStyle(this);
        }
    }

    private void configureStatusView(JSONObject styles, String key) {

        TextView statusView = getStatusView();
        String statusStyle = null;
        if (styles != null) {
            statusStyle = styles.optString(key, null);
        }

        if (statusView != null) {
            // Defaults are restored before any custom Value style, so the custom style is layered
            // on top of them. If the item has no Value style, the status view is left with only
            // the defaults.
            resetStyles();
            // Unlike configureTextPaint, an empty style string is still passed on to applyStyle
            // here.
            if (statusStyle != null) {
                StylingHelper.applyStyle(statusView, statusStyle);
            }
        }

    }
}
