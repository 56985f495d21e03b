/*
 * Binds one GridRowData into a GridObjectCell as a row of text and image columns. Non-header rows
 * whose accessory type applies get one extra accessory image column. The first configureCell fixes
 * column widths, view types and the accessory drawable, and later binds of the recycled holder
 * reuse that layout. Each bind fills a contents array column by column, text at once and images
 * through asynchronous loads, and counts finished columns in rowIndex. Whichever column finishes
 * last calls populateGridObjCell. setHeader must be called before the first configureCell to keep
 * the accessory column off a header row.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.object.GridObjectCell;
import com.sap.cloud.mobile.fiori.object.GridObjectCell.ObjectCellField;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.GridRowData;
import com.sap.mdk.client.ui.data.sections.GridRowImageItemData;
import com.sap.mdk.client.ui.data.sections.GridRowTextItemData;
import com.sap.mdk.client.ui.data.sections.IGridRowItemData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.models.AccessoryType;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GridRowViewHolder extends BaseCellViewHolder implements ISectionCellViewHolder {
    private GridObjectCell _gridObjectCell;
    /**
     * Number of columns whose content is ready in the current bind. configureColumnViews resets it
     * to 0 and compares it with the item count to decide when to populate.
     */
    private int rowIndex;
    /**
     * Incremented on every configureColumnViews. Image callbacks capture the value and do nothing
     * if it has moved on, so an image for a row no longer bound neither fills a slot nor populates
     * the reused cell.
     */
    private int bindGeneration = 0;
    /**
     * Resolved once in setColumnTypes; when non-null on a non-header row it takes one extra, last
     * slot of the contents array.
     */
    private Drawable _accessoryImage = null;
    private Drawable _colImage = null;
    private boolean _isHeader = false;
    /**
     * Widths and column types are set only on the first configureCell, so every later row in this
     * holder keeps the first row's column layout.
     */
    boolean columnsInitialized = false;
    /**
     * Becomes true once any item has a bindTo and is never reset, so from then on every populate
     * sends the column mapping.
     */
    private boolean mapExplicit = false;
    private static final int STATUS_WIDTH_DP = 120;
    /**
     * Per column index, the paint the cell returned the first time that column was styled; used to
     * reset a column whose item has no style.
     */
    private Map<Integer, TextPaint> textPaints = new HashMap<Integer, TextPaint>();

    private View.OnClickListener _clickListener;
    private View.OnClickListener _accessoryClickListener;

    /**
     * Listeners exist only with a callback, and they read getAdapterPosition at click time, so a
     * recycled holder reports the position it now shows.
     */
    public GridRowViewHolder(GridObjectCell v, ISectionCallback callback) {
        super(v, callback);
        _gridObjectCell = v;
        if (_callback != null) {
            _clickListener =  (View view) -> { onPressCallback(getAdapterPosition(), view); };
            _accessoryClickListener = (View view) -> { onAccessoryPressCallback(getAdapterPosition(), view); };
        }
    }

    /**
     * Throws IllegalArgumentException for anything but GridRowData. The header flag goes to the
     * cell first, then the one-time column setup runs, and line counts are set before the columns
     * are filled. Header rows get no row click listener, and the ripple is set unless the data
     * disables the selection style.
     */
    @Override
    public void configureCell(@NonNull IData data) {
        if(!(data instanceof GridRowData)) {
            throw new IllegalArgumentException("Incorrect cell data");
        }

        _gridObjectCell.setHeader(_isHeader);
        GridRowData gridRowData = (GridRowData) data;
        if(!columnsInitialized){
            initializeColumns(gridRowData);
        }

        configureRowNumberOfLines(gridRowData);
        configureColumnViews(gridRowData);

        if (!_isHeader && _clickListener!=null){
            _gridObjectCell.setOnClickListener(_clickListener);
        }
         if (!gridRowData.disableSelectionStyle())
         {
             _gridObjectCell.setBackgroundResource(com.sap.mdk.client.ui.R.drawable.ripple);
         }
    }

    /**
     * Translates a bindTo name into the cell slot it targets. An image name and a text name can
     * share a slot: both status and statusImage give STATUS, and any unknown name gives NONE.
     */
    public ObjectCellField getCellMappingEnum(@NonNull String bindTo){
        switch (bindTo){
            case "firstIcon":
                return  ObjectCellField.FIRST_ICON;
            case "secondIcon":
                return  ObjectCellField.SECOND_ICON;
            case "thirdIcon":
                return ObjectCellField.THIRD_ICON;
            case "headline":
                return ObjectCellField.HEADLINE;
            case "subheadline":
                return ObjectCellField.SUB_HEADLINE;
            case "footnote":
                return ObjectCellField.FOOTNOTE;
            case "status":
            case "statusImage":
                return ObjectCellField.STATUS;
            case "substatus":
            case "substatusImage":
                return ObjectCellField.SUB_STATUS;
            case "detailImage":
                return ObjectCellField.DETAIL_IMAGE;
            default: return ObjectCellField.NONE;
        }
    }

    public GridObjectCell gridObjectCell() {
        return _gridObjectCell;
    }

    public void setHeader(boolean header) {
        _isHeader = header;
    }

    /**
     * For each non-image column, it keeps what getTextPaint(i) returns the first time that index
     * is seen. An item with a non-empty style, or a column with no paint, goes through
     * StylingHelper. Otherwise the paint is set from the stored one, so a style left by an earlier
     * row is dropped.
     */
    private void applyTextStyle(GridRowData gridRowData) {
        for (int i=0; i<gridRowData.gridItems().size(); i++) {
            IGridRowItemData itemData = gridRowData.gridItems().get(i);
            if (itemData.type() != IGridRowItemData.GridRowItemType.IMAGE_ITEM) {
                GridRowTextItemData textItemData = (GridRowTextItemData)itemData;
                if ( textPaints.get(i) == null) {
                    textPaints.put(i, _gridObjectCell.getTextPaint(i));
                }
                TextPaint tv = _gridObjectCell.getTextPaint(i);
                if ((textItemData.style() != null && !textItemData.style().isEmpty()) || tv == null) {
                    StylingHelper.updateTextPaint(tv,textItemData.style());
                } else {
                    tv.set(textPaints.get(i));
                }
                _gridObjectCell.setTextPaint(i, tv);
            }
        }
    }

    private void configureColumnViews(@NonNull GridRowData gridRowData) {

        // Adds one extra slot when the accessory column is shown. Example: 3 items plus an
        // accessory give arrays of length 4, and populateGridObjCell fills index 3.
        int offset = _accessoryImage != null && !_isHeader ? 1 : 0;
        int noOfColumns = gridRowData.gridItems().size();
        Object[] gridContents = new Object[noOfColumns + offset];
        ObjectCellField[] gridMap = new ObjectCellField[noOfColumns + offset];

        // Resetting the counter and starting a new generation make pending image loads from the
        // previous bind get ignored.
        rowIndex = 0;
        final int bindId = ++bindGeneration;
        for (int i = 0; i < noOfColumns; i++)
        {
            IGridRowItemData itemData = gridRowData.gridItems().get(i);

            if(itemData.bindTo() !=null) {
                gridMap[i] = getCellMappingEnum(itemData.bindTo());
                mapExplicit = true;
            }
            switch (itemData.type()) {

                case IMAGE_ITEM:
                    GridRowImageItemData imageItemData = (GridRowImageItemData)itemData;
                    // The column index is passed as the load's tag and read back from tags[0], so
                    // each image lands in its own slot whatever order the loads finish in.
                    if(imageItemData.hasImage()) {
                        ImageUtil.getImageDrawableAsynch(
                                imageItemData.image(),
                                _gridObjectCell.getContext(),
                                false,
                                null,
                                new ImageResponseHandlerImpl(){
                                    @Override
                                    public void onSuccess(BitmapDrawable resource, String... tags) {
                                        if (bindId != bindGeneration) {
                                            return;
                                        }
                                        rowIndex++;
                                        // Cleared first so a missing or empty bitmap stores null
                                        // rather than another column's image.
                                        _colImage = null;
                                        if (resource != null && resource.getBitmap() != null) {
                                            _colImage = resource;
                                        }

                                        gridContents[Integer.parseInt(tags[0])] = _colImage;
                                        // Example: items image, text, text. If the load finishes
                                        // after the loop, rowIndex is already 2, and this raises
                                        // it to 3, the item count, so the cell is populated.
                                        if(rowIndex==noOfColumns) {
                                            // Create the GridObjectCell
                                            populateGridObjCell(gridContents, gridMap, gridRowData);
                                        }
                                    }
                                    @Override
                                    public void onFailure(Drawable errorDrawable, String... tags) {
                                        // A failed load still counts as finished and leaves its
                                        // slot null, so one bad image does not stop the row from
                                        // showing.
                                        if (bindId != bindGeneration) {
                                            return;
                                        }
                                        rowIndex++;
                                        if(rowIndex==noOfColumns) {
                                            // Create the GridObjectCell
                                            populateGridObjCell(gridContents, gridMap, gridRowData);
                                        }
                                    }
                                },
                                Integer.toString(i));
                    } else{
                        rowIndex++;
                        gridContents[i] = null;
                        if(rowIndex==noOfColumns) {
                            populateGridObjCell(gridContents, gridMap, gridRowData);
                        }
                    }
                    break;

                case TEXT_ITEM:
                    rowIndex++;
                    GridRowTextItemData textItemData = (GridRowTextItemData)itemData;
                    gridContents[i] = configureTextColumn(textItemData,i);
                    if(rowIndex==noOfColumns) {
                        populateGridObjCell(gridContents, gridMap, gridRowData);
                    }
                    break;
                // An item of any other type is never counted, so rowIndex cannot reach the item
                // count and the cell is not populated for that bind. The same holds for a row with
                // no items.
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per bind, called by whichever column completed last. The accessory goes in the
     * slot at index equal to the item count, which configureColumnViews reserved.
     */
    private void populateGridObjCell(Object[] gridContents,ObjectCellField[] gridMap, GridRowData gridRowData){

        boolean offset = _accessoryImage != null && !_isHeader;

        // If accessory exists
        int size = gridRowData.gridItems().size();
        if(offset) {
            gridContents[ size] = _accessoryImage;
            if(mapExplicit) {
                gridMap[size] = ObjectCellField.SECONDARY_ACTION;
            }
             if(_accessoryClickListener != null)
             {
                _gridObjectCell.setSecondaryActionOnClickListener(_accessoryClickListener);
             }

        }

        // The mapping is sent only when some item had a bindTo; entries for items without one stay
        // null.
        if (mapExplicit){
            _gridObjectCell.setColumnMapping(gridMap);
        }

        // Create the GridObjectCell
        _gridObjectCell.setContents(gridContents);
        applyTextStyle(gridRowData);
    }

    // Sets the row to two lines if any text column is not single-line, otherwise to one line
    private void configureRowNumberOfLines(@NonNull GridRowData gridRowData) {

        // Default is single line for text items
        int numberOfLines = 1;

        for (int i = 0; i < gridRowData.gridItems().size(); i++) {
            IGridRowItemData itemData = gridRowData.gridItems().get(i);
            if (itemData.type() == IGridRowItemData.GridRowItemType.TEXT_ITEM) {
                GridRowTextItemData textData = (GridRowTextItemData)itemData;
                // Any value other than 1, including 0, makes the row two lines. Example: text
                // items with 1 and 3 lines give 2, and items all at 1 give 1.
                if (textData.numberOfLines() != 1) {
                    // We have found at least one text item with multiline. So stopping at this point
                    numberOfLines = 2;
                    break;
                }
            }
        }
        _gridObjectCell.setLines(numberOfLines);

        // In compact mode only the cell-wide count applies. Otherwise each TextView column also
        // gets the count, plus single-line mode when it is 1.
        if(!_gridObjectCell.isCompact()) {
            for (int i = 0; i < gridRowData.gridItems().size(); i++) {
                View columnView = _gridObjectCell.getGridTableRow().getColumn(i);
                if (columnView != null && columnView instanceof TextView) {
                    TextView textView = (TextView) columnView;
                    textView.setLines(numberOfLines);
                    if(numberOfLines==1){
                        textView.setSingleLine(true);
                    }
                }
            }
        }
    }

    /**
     * Always returns the item's text for the contents array. Only outside compact mode does the
     * column's TextView also get text, alignment, justification and ellipsizing directly.
     * textAlignment() and lineBreakMode() must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    private String configureTextColumn(GridRowTextItemData textItemData, int i) {
        if(!_gridObjectCell.isCompact()) {
            View view = _gridObjectCell.getGridTableRow().getColumn(i);
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;

                textView.setText(textItemData.text());

                switch (textItemData.textAlignment()) {
                    case "center":
                        textView.setGravity( Gravity.CENTER_HORIZONTAL);
                        break;
                    case "right":
                        textView.setGravity( Gravity.END);
                        break;
                    case "natural":
                        // Ignore the natural alignment type
                    default:
                        textView.setGravity(Gravity.START);
                        break;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Reset first so a reused TextView does not keep inter-word justification from
                    // an earlier row. Only "justified" turns it on, and only on API 26 and up.
                    textView.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
                    if(textItemData.textAlignment().equals("justified")) {
                        textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    }
                }

                // Any value other than the two truncating modes below, including "truncatingTail",
                // ellipsizes at the end.
                switch (textItemData.lineBreakMode()) {
                    case "truncatingMiddle":
                        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case "truncatingHead":
                        textView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case "truncatingTail":
                    default:
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                }
            }
        }
        return textItemData.text();
    }

    private boolean hasAccessoryType(GridRowData gridRowData) {
        AccessoryType accessoryType = gridRowData.accessoryType();
        return accessoryType != null && accessoryType.isApplicable();
    }

    private void initializeColumns(@NonNull GridRowData gridRowData) {
        setColumnWidths(gridRowData);
        setColumnTypes(gridRowData);
        columnsInitialized = true;
    }

    void setColumnTypes(@NonNull GridRowData gridRowData){
        //Process each item according to its type
        ArrayList<Class> columns = new ArrayList<>();
        int textItemstotal = 0;
        boolean hasImage=false;
        for (IGridRowItemData itemData : gridRowData.gridItems()) {
            switch (itemData.type()) {

                case IMAGE_ITEM:
                    columns.add(ImageView.class);
                    hasImage=true;
                    break;

                case TEXT_ITEM:
                    textItemstotal++;
                    columns.add(TextView.class);
                    break;

                default:
                    break;
            }
        }

        // if accessory icon exists
        if (!_isHeader && hasAccessoryType(gridRowData)) {
            _accessoryImage = gridRowData.accessoryType().getDrawable(_gridObjectCell.getResources());
            if (_accessoryImage != null) {
                columns.add(ImageView.class);
            }
        }

        Class[] arrayCls = new Class[columns.size()];
        arrayCls = columns.toArray(arrayCls);
        _gridObjectCell.setColumnTypes(arrayCls);

        // In compact mode the cell keeps detail image space only when some column is an image.
        // More than 3 text columns fix the status width at 120 dp converted to pixels.
        if(_gridObjectCell.isCompact()) {
            _gridObjectCell.getObjectCell().setPreserveDetailImageSpacing(hasImage);
            if( textItemstotal > 3) {
                int statusWidth = LayoutUtil.getInstance().dpToPixel(STATUS_WIDTH_DP);
                _gridObjectCell.getObjectCell().setStatusWidth(statusWidth);
            }
        }
    }

    /**
     * Takes widths from the data, appends 20 for an applicable accessory, then adds 48 to every
     * width above 1. Example: [0.5, 2, 40] with an accessory becomes [0.5, 2, 40, 20], then [0.5,
     * 50, 88, 68]. getColumnWidths() must not return null, and an empty result is not passed on.
     */
    void setColumnWidths(@NonNull GridRowData gridRowData) {
        float[] width = gridRowData.getColumnWidths();
        if (hasAccessoryType(gridRowData)) {
            width = Arrays.copyOf(width, width.length + 1);
            width[width.length - 1] = 20;
        }

        // Widths greater than 1 get an extra 48 added
        for (int i = 0; i < width.length; i++) {
            if (width[i] > 1) {
                width[i] = width[i] + 48;
            }
        }
        if (width.length > 0) {
            _gridObjectCell.setColumnWidths(width);
        }
    }
}
