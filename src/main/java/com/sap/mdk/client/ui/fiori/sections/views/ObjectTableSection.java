package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.ObjectTableAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

import org.json.JSONObject;

/**
 * A table section whose rows are populated by
 * {@link com.sap.mdk.client.ui.fiori.sections.adapters.ObjectTableAdapter} from the model's values.
 */
public class ObjectTableSection extends BaseTableSection {

    public ObjectTableSection(Context context) {
        super(context);
    }

    public ObjectTableSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built from the _model field rather than the model parameter, with its max item count and
     * callback.
     */
    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        return new ObjectTableAdapter(_model.maxItemCount(), _model.getCallback());
    }

    @Override
    public void setIndicatorState(JSONObject indicatorState) {
        // Indicator state is forwarded only when the container holds an ObjectTableAdapter. With
        // any other adapter the call does nothing.
        if (_container.getAdapter() instanceof ObjectTableAdapter) {
            ObjectTableAdapter adapter = (ObjectTableAdapter) _container.getAdapter();
            adapter.setIndicatorState(_container, indicatorState);
        }
    }

    @Override
    public void refreshIndicators() {
        if (_container.getAdapter() instanceof ObjectTableAdapter) {
            ObjectTableAdapter adapter = (ObjectTableAdapter) _container.getAdapter();
            adapter.refreshIndicators(_container);
        }
    }

    /**
     * Section Spacing after the section is hidden if there is no Footer.
     */
    @Override
    protected boolean hidesAfterSectionSpacingIfNoFooter() {
        return true;
    }

    /**
     * Section Spacing before the section is hidden if there is no Header.
     */
    @Override
    protected boolean hidesBeforeSectionSpacingIfNoHeader() {
        return true;
    }
}
