/*
 * Shows a section's header caption inside a parent view, inflating it from the header ViewStub on
 * first use and finding it by id afterwards, and hides it when the model is null or does not use a
 * header.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.AppCompatTextView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.models.HeaderModel;

/**
 * Header for title
 */
public class SectionHeader {

    /**
     * Hiding needs only the parent, so it still runs when the model is null; once the stub has
     * been inflated, later calls find the header layout by id.
     */
    public void configureHeader(View parentView, HeaderModel headerModel) {
        if (headerModel == null || parentView == null || !headerModel.usesHeader()) {
            if (parentView != null) {
                View view = parentView.findViewById(R.id.section_header_layout);
                if (view != null)
                    view.setVisibility(View.GONE);
            }
            return;
        }

        ViewStub headerStub = (ViewStub) parentView.findViewById(R.id.header_stub);
        View headerView;
        if (headerStub == null) {
            headerView = parentView.findViewById(R.id.section_header_layout);
        } else {
            headerStub.setLayoutResource(R.layout.section_header_layout);
            headerView = headerStub.inflate();
        }
        headerView.setVisibility(View.VISIBLE);

        AppCompatTextView headerTextView = (AppCompatTextView) headerView.findViewById(R.id.section_header_caption);
        headerTextView.setText(headerModel.headerTitle());
    }
}
