/*
 * Hosts a view supplied by the model's callback inside a placeholder layout. initialize stores the
 * model, registers this view, creates the header and footer helpers, finds the placeholder and
 * asks the callback for the view at index -1; redraw asks again. configureExtensionView detaches
 * the view from any foreign parent, swaps it in if it differs from the current one, and applies
 * the model's height. Clicks on the hosted view are reported to the callback's onPress.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ExtensionSectionModel;

import org.json.JSONObject;

public class ExtensionSection extends LinearLayout implements ISectionView {
    SectionHeader _header;
    SectionFooter _footer;
    View.OnClickListener _clickListener;

    ExtensionSectionModel _model;
    View _extensionView;
    LinearLayout _extensionPlaceholder;

    public ExtensionSection(Context context) {
        super(context);
    }

    public ExtensionSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header and footer are set before the view is swapped. Each step is skipped while its
     * helper is still null, that is, before initialize.
     */
    protected void configureExtensionView(View view) {

        configureHeaderAndFooter();

        // The model's height goes straight into the layout params with no density conversion, and
        // the width fills the parent.
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, _model.height());
        // A view can have only one parent, so a view still attached to some other group is removed
        // first. A view already inside the placeholder is left where it is.
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup && view.getParent() != _extensionPlaceholder) {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        // A different new view replaces the old one, and with no current view the given one is
        // adopted. Passing the same view again keeps it without re-adding it or rebinding its
        // click listener.
        if (_extensionView != null && _extensionView != view) {

            // Replace the previously shown extension view with the new one.
            if (_extensionPlaceholder != null)
                _extensionPlaceholder.removeView(_extensionView);
            _setExtensionView(view);

        } else if (_extensionView == null) {
            _setExtensionView(view);
        }

        // The params are applied on every pass, so a changed model height takes effect on redraw
        // even when the view itself is unchanged.
        if (_extensionView != null) {
            _extensionView.setLayoutParams(p);
        }
    }

    protected void configureHeaderAndFooter() {
        configureHeader();
        configureFooter();
    }

    protected void configureFooter() {
        if (_footer != null)
            _footer.configureFooter(this, _model.footerModel());
    }

    protected void configureHeader() {
        if (_header != null)
            _header.configureHeader(this, _model.headerModel());
    }


    @Override
    public void hideSeparator() {
        // The layout must contain a view with the separator id for this lookup to succeed.
        View separatorView = findViewById(R.id.separator);
        separatorView.setVisibility(View.GONE);
    }

    @Override
    public void initialize(BaseModel model) {
        _model = (ExtensionSectionModel)model;
        _model.setView(this);
        _header = new SectionHeader();
        _footer = new SectionFooter();
        _extensionPlaceholder = findViewById(R.id.extension_placeholder);


        this.configureExtensionView(_model.getCallback().getView(-1));
    }

    @Override
    public void redraw(JSONObject parameters) {
        this.configureExtensionView(_model.getCallback().getView(-1));
    }

    @Override
    public void updateProgressBar() {

    }

    @Override
    public void setIndicatorState(JSONObject pageMetadata) { }

    @Override
    public void refreshIndicators() { }

    @Override
    public void reloadData(int startIndex) { }

    @Override
    public void reloadRow(int index) { }

    @Override
    public void updateLayoutForConfigChange() { }

    private void _setExtensionView(View view) {
        // Adds the view to the placeholder and forwards its clicks to the section callback.
        _extensionView = view;
        // With no placeholder or a null view, the field is still updated, but nothing is added and
        // no listener is set.
        if (_extensionPlaceholder != null && _extensionView != null) {
            _extensionPlaceholder.addView(_extensionView);

            ISectionCallback callback = _model.getCallback();
            if (callback != null) {

                // The child index is captured once, when the view is added, and is passed with
                // every press.
                int index = _extensionPlaceholder.indexOfChild(_extensionView);
                _clickListener = (View v) -> { callback.onPress(index, v); };
                _extensionView.setOnClickListener(_clickListener);
            }
        }
    }

}
