/*
 * Binds a NoteModel to a NoteFormCell: value styling, hint and text, line-count rules from the
 * model, touch handling for scrolling while editing, and validation on the note's edit view. The
 * default style captured from a cell is kept in a static field that all instances share.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.NoteFormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.NoteFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.NoteModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

/**
 * NoteAdapter
 *
 * The adapter class for NoteFormCell.
 */
public class NoteAdapter extends BaseFormCellAdapter {
    /**
     * Static and shared by every instance. saveDefaultStyle overwrites it.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public NoteAdapter(BaseFormCellModel model) {
        super(model);
        // The cast makes construction fail with ClassCastException if the model is not a
        // NoteModel.
        _model = (NoteModel) model;
    }

    @Override
    public void applyStyles(FormCell cell) {
        super.applyStyles(cell);

        StylingHelper.applyStyle(((NoteFormCell)cell).getValueView(), _model.getStyle("Value"));
    }

    @Override
    protected void saveDefaultStyle(FormCell cell) {
        _defaultStyle = createDefaultStyle((NoteFormCell) cell);
    }

    protected NoteFormCellDefaultStyle createDefaultStyle (NoteFormCell cell){
        return new NoteFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        super.fillCell(cell);
        NoteModel model = (NoteModel)_model;
        NoteFormCell note = (NoteFormCell)cell;
        note.setHint(model.placeHolder());
        note.setValue(model.value());
        boolean autoResize = model.autoResize();
        int minNumberOfLines = model.minNumberOfLines();
        int maxNumberOfLines = model.maxNumberOfLines();

        // Raises max to min when min ≥ max. For example, min 4 and max 2 become 4 and 4.
        if (minNumberOfLines >= maxNumberOfLines) {
            maxNumberOfLines = minNumberOfLines;
        }

        // With auto resize, min is 1 and no max is set. Both 1 gives a single line. Min 0 with max
        // > 1 caps min at 3, so max 5 gives min 3 and max 2 gives min 2. Both positive with max >
        // 1 are used as given. Everything else, such as max 1 with min 0 or both 0, falls back to
        // max 2 and min 1.
        if (autoResize) {
            note.setSingleLine(false);
            note.setMinLines(1);
        } else if (maxNumberOfLines == 1 && minNumberOfLines == 1) {
            note.setSingleLine(true);
        } else if (maxNumberOfLines > 1 && minNumberOfLines == 0) {
            note.setSingleLine(false);
            note.setMaxLines(maxNumberOfLines);
            minNumberOfLines = maxNumberOfLines > 3 ? 3 : maxNumberOfLines;
            note.setMinLines(minNumberOfLines);
        } else if ( maxNumberOfLines > 1 && minNumberOfLines > 0) {
            note.setSingleLine(false);
            note.setMaxLines(maxNumberOfLines);
            note.setMinLines(minNumberOfLines);
        } else {
            note.setSingleLine(false);
            note.setMaxLines(2);
            note.setMinLines(1);
        }
        // Text starts at the top-start corner of a multi-line box rather than being centred
        // vertically.
        note.getValueView().setGravity(Gravity.START  | Gravity.TOP);
        // While the note has focus, the parent is asked not to intercept touches, so drags scroll
        // the note's text. ACTION_SCROLL releases that hold and consumes the event. Returning
        // false in other cases leaves normal touch handling to the view.
        note.setValueOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (note.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
        return cell;
    }

    @Override
    protected void _initializeValidation(FormCell cell){
        NoteFormCell valueCell = (NoteFormCell)cell;
        // Validation is attached to the note's value edit view rather than to the whole cell.
        _validationDecorator = new EditTextValidationAdapter(_model, valueCell.getValueView());
    }

}
