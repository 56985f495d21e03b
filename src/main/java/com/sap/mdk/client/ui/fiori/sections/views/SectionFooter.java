/*
 * Shows, fills or hides a section's footer inside a parent view according to a FooterModel. On
 * first use the footer is inflated from the parent's footer ViewStub; once the stub is gone, it is
 * looked up by the id for its style. The style picks one of three layouts: help shows the title,
 * attribute shows the title with the label in parentheses, and title, also the fallback for any
 * other style, shows the title; attribute and title footers report taps to the model callback.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.models.FooterModel;

/**
 * Footer with configurable title, subtitle(attribute label) and help text.
 */
public class SectionFooter {

    /**
     * A null model or parent does nothing. ViewStub.inflate replaces the stub in the hierarchy, so
     * on later calls the stub lookup returns null and the footer is found by id instead.
     */
    public void configureFooter(View parentView, FooterModel _footerModel) {
        if (_footerModel == null || parentView == null) {
            return;
        }

        // All three ids are hidden, since any of them may have been inflated earlier.
        if (!_footerModel.usesFooter()) {
            hideAllFooters(parentView);
            return;
        }

        TextView footerView = null;
        ViewStub footerStub = (ViewStub) parentView.findViewById(R.id.footer_stub);
        switch (_footerModel.footerStyle()) {
            case "help":
                if (footerStub == null) {
                    footerView = (TextView) parentView.findViewById(R.id.section_footer_help);
                } else {
                    footerStub.setLayoutResource(R.layout.section_footer_helper);
                    footerView = (TextView) footerStub.inflate();
                }
                footerView.setText(_footerModel.footerTitle());
                break;

            case "attribute":
                if (footerStub == null) {
                    footerView = (TextView) parentView.findViewById(R.id.section_footer_attribute);
                } else {
                    footerStub.setLayoutResource(R.layout.section_footer_attribute);
                    footerView = (TextView) footerStub.inflate();
                }

                footerView.setText(createAttributeText(_footerModel));
                footerView.setOnClickListener(footerView1 -> _footerModel.getCallback().footerPressed());
                break;

            // default shares the title case, so an unknown style falls through to the title
            // footer.
            default:
            case "title":
                if (footerStub == null) {
                    footerView = (TextView) parentView.findViewById(R.id.section_footer_title);
                } else {
                    footerStub.setLayoutResource(R.layout.section_footer_title);
                    footerView = (TextView) footerStub.inflate();
                }
                footerView.setText(_footerModel.footerTitle());
                footerView.setOnClickListener(footerView1 -> _footerModel.getCallback().footerPressed());
                break;
        }

        // Set explicitly because an earlier pass through hideAllFooters may have left this view
        // GONE.
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllFooters(View parentView) {
        hideFooter(parentView, R.id.section_footer_title);
        hideFooter(parentView, R.id.section_footer_attribute);
        hideFooter(parentView, R.id.section_footer_help);
    }

    private void hideFooter(View parentView, int resId) {
        View footerView = parentView.findViewById(resId);
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Examples: title "Items" with label "5" gives "Items (5)"; label alone gives "(5)"; title
     * alone gives "Items"; neither gives "".
     */
    private String createAttributeText(FooterModel model) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(model.footerTitle())) {
            builder.append(model.footerTitle());
        }
        if (!TextUtils.isEmpty(model.footerAttributeLabel())) {
            if (!TextUtils.isEmpty(model.footerTitle())) {
                builder.append(" ");
            }
            builder.append("(");
            builder.append(model.footerAttributeLabel());
            builder.append(")");
        }
        return builder.toString();
    }

}
