/*
 * Object header section model that requires an items object and exposes its text, image, tag and
 * analytic-view fields as properties. Styles come from the top-level styles object at construction
 * only. redraw replaces items before the base redraw, and a missing items object is logged rather
 * than thrown.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHeaderModel extends BaseModel {

    private static final String TAG = "ObjectHeaderModel";

    private JSONObject _items;
    private JSONObject _styles = null;

    public ObjectHeaderModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // Throws when items is absent, so construction fails for a header without data.
        setItems(data);
        setStyles(data);
    }

    /* Properties */

    public String body() { return _items.optString("BodyText"); }

    public String description() { return _items.optString("Description"); }

    public String detailImage() { return _items.optString("DetailImage"); }

    public String footnote() { return _items.optString("Footnote"); }

    public String headline() { return _items.optString("HeadlineText"); }

    public String statusImage() { return _items.optString("StatusImage"); }

    public String statusText() { return _items.optString("StatusText"); }

    public String subStatusImage() { return _items.optString("SubstatusImage"); }

    public String subStatusText() { return _items.optString("SubstatusText"); }

    public String subhead() { return _items.optString("Subhead"); }

    /**
     * Null when Tags is absent or not an array.
     */
    public JSONArray tags() { return _items.optJSONArray("Tags"); }

    public boolean detailContentContainer() { return _items.optBoolean("DetailContentContainer"); }

    public JSONObject analyticView() { return _items.optJSONObject("AnalyticView"); }

    /**
     * The analytic-view getters return null when AnalyticView is absent; the string getters also
     * return null when their own key is missing.
     */
    public String analyticViewType() {
        JSONObject analyticView = analyticView();
        return (analyticView != null) ? analyticView.optString("_Type", null) : null;
    }

    public JSONObject kpi() {
        JSONObject analyticView = analyticView();
        return (analyticView != null) ? analyticView.optJSONObject("KPI") : null;
    }

    public JSONObject chart() {
        JSONObject analyticView = analyticView();
        return (analyticView != null) ? analyticView.optJSONObject("Chart") : null;
    }

    public String analyticViewOnPress() {
        JSONObject analyticView = analyticView();
        return (analyticView != null) ? analyticView.optString("OnPress", null) : null;
    }

    public JSONObject getStyles() {
        return _styles;
    }

    public String getStyle(String key) {
        // Null when there are no styles or the key is missing.
        return _styles != null ? _styles.optString(key, null) : null;
    }

    /* Overrides */

    @Override
    public SectionType sectionType() { return SectionType.OBJECT_HEADER; }

    @Override
    public void redraw(JSONObject data) {
        // Only the items are refreshed; _styles keeps its constructor value.
        try {
            setItems(data);
        } catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex.getMessage());
        }

        super.redraw(data);
    }

    /**
     * The field is assigned after the check, so it keeps its previous value when the exception is thrown.
     */
    private void setItems(JSONObject data) throws Exception {
        JSONObject items = data.optJSONObject("items");
        if (items == null) {
            throw new Exception("Object Header missing required data");
        }
        _items = items;
    }

    private void setStyles(JSONObject data) throws Exception {
        // Reads the top-level styles key, not a key inside items.
        _styles = data.optJSONObject("styles");
    }
}
