/*
 * Shows a model's images in a CollectionView, with a header and footer taken from the same model.
 * initialize must run first: it finds the collection view, registers this view with the model,
 * sets the horizontal padding, attaches an adapter and then picks the layout from the model's
 * layout type. The methods that read _collectionView, _model or _adapter depend on initialize
 * having set them. redraw later reloads the adapter from the same model, re-applies the header and
 * footer, and posts the change notification to run later.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.object.CollectionView;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.adapters.ImageCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.FooterModel;
import com.sap.mdk.client.ui.fiori.sections.models.HeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ImageCollectionModel;

import org.json.JSONObject;

public class ImageCollectionSection extends LinearLayout implements ISectionView {
    CollectionView _collectionView;
    ImageCollectionModel _model;
    TextView _footerView;
    TextView _headerView;
    ImageCollectionSectionAdapter _adapter;

    public ImageCollectionSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageCollectionSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCollectionSection(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ISectionView implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void hideSeparator() {
        // Assumes the inflated layout contains a view with the id separator.
        View vSeparator = this.findViewById(R.id.separator);
        vSeparator.setVisibility(View.GONE);
    }

    @Override
    public void initialize(BaseModel model) {
        _collectionView = this.findViewById(R.id.collectionView);
        _model = (ImageCollectionModel)model;

        // The model keeps a reference to this view from here on; it is set before the adapter is
        // built from the model.
        _model.setView(this);

        // Tablets and phones read different dimension resources; only start and end padding are
        // set, and relative padding swaps sides in right-to-left layouts.
        if (Utility.isTablet(this.getContext())) {
            int padding = (int)getResources().getDimension(R.dimen.image_collection_view__horizontal_padding_tablet);
            setPaddingRelative(padding, 0, padding, 0);
        } else {
            int padding = (int)getResources().getDimension(R.dimen.image_collection_view_horizontal_padding);
            setPaddingRelative(padding, 0, padding, 0);
        }
        _adapter = new ImageCollectionSectionAdapter(_model);
        _collectionView.setCollectionViewAdapter(_adapter);

        // Has to come after the lines above, because it reads _model and _collectionView.
        configureLayoutType();
    }

    /**
     * Returns with no effect until initialize has set the model; the header and the footer are
     * each configured only when the model supplies one.
     */
    public void configureHeaderAndFooter() {
        if (_model == null) {
            return;
        }

        if (_model.headerModel() != null) {
            configureHeader();
        }

        if (_model.footerModel() != null) {
            configureFooter();
        }
    }
    protected void configureHeader() {
        HeaderModel headerModel = (HeaderModel)_model.headerModel();
        // The TextView comes from the CollectionView itself; this method only fills in its text
        // and makes it visible.
        _headerView = _collectionView.getHeaderView();
        _headerView.setText(headerModel.headerTitle());
        _headerView.setVisibility(View.VISIBLE);
    }

    protected void configureFooter() {
        FooterModel footerModel = _model.footerModel();
        _footerView = _collectionView.getFooterView();

        // When the footer is not used it is hidden and no click listener is attached.
        if (!footerModel.usesFooter()) {
            _footerView.setVisibility(View.GONE);
            return;
        }

        String footerTitle = footerModel.footerTitle();

        // footerStyle must not be null, because a switch on a null String throws
        // NullPointerException. Only "attribute" gets the combined text; "title", "help" and any
        // other style show the plain title.
        switch (footerModel.footerStyle()) {
            case "attribute" : {
                _footerView.setVisibility(View.VISIBLE);
                String sAttrLabel = createAttributeText(footerModel);
                _footerView.setText(sAttrLabel);
                // The callback is fetched from the model on each press, not when the listener is
                // attached.
                _footerView.setOnClickListener(view -> {
                    footerModel.getCallback().footerPressed();
                });
                break;
            }
            case "title":
            case "help":
            default: {
                _footerView.setVisibility(View.VISIBLE);
                _footerView.setText(footerTitle);
                _footerView.setOnClickListener(view -> {
                    footerModel.getCallback().footerPressed();
                });
            }
        }
    }
    /**
     * Example: title "Photos" and label "12" give "Photos (12)"; an empty title gives "(12)"; if
     * both are empty the result is "".
     */
    private String createAttributeText(FooterModel footerModel) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(footerModel.footerTitle())) {
            builder.append(footerModel.footerTitle());
        }
        if (!TextUtils.isEmpty(footerModel.footerAttributeLabel())) {
            if (!TextUtils.isEmpty(footerModel.footerTitle())) {
                builder.append(" ");
            }
            builder.append("(");
            builder.append(footerModel.footerAttributeLabel());
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Matching is case-insensitive, and getLayoutType must not return null. "Vertical" switches to
     * a grid and configures only the header. "HorizontalFit" keeps the CollectionView's current
     * layout type. Any other value uses a linear layout; the last two both configure the header
     * and the footer.
     */
    public void configureLayoutType() {
        String type = _model.getLayoutType();
        if (type.equalsIgnoreCase("Vertical")) {
            _collectionView.setCollectionLayoutType(CollectionView.LayoutType.GRID);
            _collectionView.removeRecycleOnMeasurementChange(true);
            if (_model.headerModel() != null) {
                configureHeader();
            }
        } else if (type.equalsIgnoreCase("HorizontalFit")) {
            configureHeaderAndFooter();
        } else {
            _collectionView.setCollectionLayoutType(CollectionView.LayoutType.LINEAR);
            configureHeaderAndFooter();
        }
    }

    /**
     * The indicator and progress-bar hooks do nothing for this section.
     */
    @Override
    public void refreshIndicators() {

    }

    @Override
    public void setIndicatorState(JSONObject state) {

    }

    @Override
    public void updateProgressBar() {

    }

    @Override
    public void redraw(JSONObject userData) {
        // Unlike the Vertical branch of configureLayoutType, this also configures the footer
        // whenever the model has one. The post puts notifyDataSetChanged on the view's message
        // queue, so it runs after the current call returns.
        _adapter.updateAdapter(_model);
        configureHeaderAndFooter();
        this.post(() -> {
            _adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void updateLayoutForConfigChange() {
        // No-op
    }
    @Override
    public void reloadData(int pageIndex) {
        // No-op
    }
    @Override
    public void reloadRow(int rowIndex) {
        // No-op
    }
}
