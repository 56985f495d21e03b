/*
 * Shows list picker entries as plain text rows in the Fiori body style; onBindView takes the text
 * from the shared _model, and onBindPosition lets the base activity load more items near the end.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

public class MDKStringListPickerFormCellActivity extends
        MDKListPickerFormCellActivity<TextView, String> implements
        IListPickerActivity {

    public MDKStringListPickerFormCellActivity() {
        super();
    }

    @Override
    public TextView onCreateView(int itemViewType, Context parent) {
        TextView titleTextView = new TextView(getApplicationContext());

        titleTextView.setTextAppearance(R.style.TextAppearance_Fiori_Body1);
        // setLineHeight exists only from Android P on; older versions reach the same body line
        // height by adding extra line spacing computed from the text paint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            titleTextView.setLineHeight((int) getResources().getDimension(R.dimen.body1_line_height));
        }
        else {
            titleTextView.setLineSpacing(Utility.getSpacingAdd(titleTextView.getPaint(), (int) getResources().getDimension(R.dimen.body1_line_height)), 1);
        }

        titleTextView.setTextColor(getResources().getColor(R.color.sap_ui_base_text, parent.getTheme()));
        titleTextView.setPadding(titleTextView.getPaddingStart(), 0, titleTextView.getPaddingEnd(), 0);
        return titleTextView;
    }

    @Override
    protected void onBindView(TextView view, String value) {
        // A bound value is a UUID when the model supports unique identifiers; otherwise it is
        // passed to returnValueAtIndex to get the display text.
        if (_model.supportsUniqueIdentifiers())
            view.setText((String) _model.getDataForUUID(value));
        else
            view.setText(_model.returnValueAtIndex(value));
    }

    @Override
    protected void onBindPosition(int position) {
        loadMoreItemsIfNeeded(position);
    }
}
