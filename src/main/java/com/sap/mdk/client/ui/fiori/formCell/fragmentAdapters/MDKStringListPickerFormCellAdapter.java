/*
 * Renders list picker rows as body-styled text views, binding each row's text by UUID or by
 * positional key and paging as rows bind.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

public class MDKStringListPickerFormCellAdapter extends MDKListPickerFormCellAdapter<TextView, String> implements IMDKListPickerAdapter
{
	@Override
	protected TextView onCreateView(int viewType, Context context)
	{
		TextView view = new TextView(context);

		view.setTextAppearance(R.style.TextAppearance_Fiori_Body1);

		// API 28 and up set line height directly; older versions approximate it with extra line
		// spacing computed from the paint.
		if (Build.VERSION.SDK_INT >= 28) {
			view.setLineHeight((int)context.getResources().getDimension(R.dimen.body1_line_height));
		} else {
			view.setLineSpacing(Utility.getSpacingAdd(view.getPaint(), (int)context.getResources().getDimension(R.dimen.body1_line_height)), 1f);
		}

		view.setTextColor(context.getResources().getColor(R.color.sap_ui_base_text, context.getTheme()));

		// Vertical padding is removed; start and end padding are kept.
		view.setPadding(view.getPaddingStart(),0,view.getPaddingEnd(),0);
		return view;
	}

	@Override
	protected void onBindView(TextView view, String uuidOrIndex)
	{
		// UUID-backed models map the id to its display string; positional models resolve the index
		// key.
		if (_model.supportsUniqueIdentifiers()) {
			view.setText((String) _model.getDataForUUID(uuidOrIndex));
		} else {
			view.setText(_model.returnValueAtIndex(uuidOrIndex));
		}
	}

	@Override
	protected void onBindPosition(int position)
	{
		// Binding the last row may load more items for UUID-backed models.
		loadMoreItemsIfNeeded(position);
	}
}
