/*
 * A table section of contact rows that hides the spacing above and below itself when there is no
 * header or footer. Its adapter is built from the model's item limit and callback.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.ContactTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

public class ContactTableSection extends BaseTableSection {
    public ContactTableSection(Context context) {
        super(context);
    }

    public ContactTableSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean hidesAfterSectionSpacingIfNoFooter() {
        return true;
    }

    @Override
    protected boolean hidesBeforeSectionSpacingIfNoHeader() {
        return true;
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        // Reads the inherited _model instead of the model argument, so that field must already be
        // set when the adapter is created.
        return new ContactTableAdapter(_model.maxItemCount(), _model.getCallback());
    }

    public void updateLayoutForConfigChange() {
        invalidate();
        requestLayout();
        // The invalidate and layout requests come first. The adapter's own update is posted to run
        // later on the UI thread, after the current work has finished.
        if (_container.getAdapter() instanceof ContactTableAdapter) {
            post(() -> {
                ((ContactTableAdapter) _container.getAdapter()).updateLayoutForConfigChange();
            });
        }
    }
}
