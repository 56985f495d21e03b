/*
 * Picks the adapter that fills a form cell for a given model, then runs it. fillCell is the entry
 * point: CreateAdapter maps the model's widget type to a new adapter, and that adapter resets the
 * cell's styles before filling it. The cell the adapter returns is handed back to the caller.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.util.Log;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SignatureCaptureModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;

public class AdapterFactory {
    private static IBaseAdapter CreateAdapter(BaseFormCellModel model) {
        switch (model.widgetType()) {
            case NOTE:
                return new NoteAdapter(model);

            // Simple cells use the property adapter only for a SimplePropertyModel; any other
            // model of this type gets the title adapter.
            case SIMPLE_CELL:
                if(model instanceof SimplePropertyModel) {
                    return new SimplePropertyAdapter(model);
                }
                else {
                    return new TitleAdapter(model);
                }

            case CHOICE_CONTROL:
                return new ChoiceAdapter(model);

            case DATE_TIME_PICKER:
                return new DateTimeAdapter(model);

            case DURATION_PICKER:
                return new DurationAdapter(model);

            case SWITCH:
                return new SwitchAdapter(model);

            case BUTTON:
                return new ButtonAdapter(model);

            case GENERIC_LISTPICKER:
                return new ListPickerAdapter(model);

            case ATTACHMENT:
                return new AttachmentAdapter(model);

            // Extension models create their own adapter; other models with this type fall back to
            // the generic extension adapter.
            case EXTENSION_CELL:
                if (model instanceof ExtensionModel) {
                    return ((ExtensionModel) model).createAdapter();
                } else {
                    return new ExtensionAdapter(model);
                }

            case SIGNATURE_CAPTURE_CELL:
                return new SignatureCaptureAdapter((SignatureCaptureModel) model);

            case FILTER:
                return new FilterAdapter(model);

            default:
                return null;
        }
    }

    public static FormCell fillCell(FormCell cell, BaseFormCellModel model) {
        IBaseAdapter adapter = CreateAdapter(model);
        // Unknown widget types produce no adapter, so the cell is returned unchanged and only a
        // debug line is logged.
        if (adapter == null) {
            Log.d("AdapterFactory.fillCell", "failed to allocate adapter");
            return cell;
        }

        adapter.resetStyles(cell);
        return adapter.fillCell(cell);
    }
}
