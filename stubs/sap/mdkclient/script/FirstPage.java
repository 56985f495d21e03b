// Stand-in for the script side of the app's first page (absent JavaScript): builds the page from its JSON definition
// with SectionedTable and answers the section callbacks (row data, presses, paging) as the script side does.
package sap.mdkclient.script;

import android.widget.FrameLayout;

import com.tns.Runtime;
import com.tns.gen.com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectHeaderModel;
import com.sap.mdk.client.ui.fiori.sections.models.ObjectTableModel;
import com.sap.mdk.client.ui.fiori.sections.models.SimplePropertySectionModel;
import com.sap.mdk.client.ui.fiori.sections.views.SectionedTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sap.mdkclient.MDKAndroidActivity;

/**
 * Builds a page from the JSON in FIRST_PAGE. create sets the activity title, makes a header,
 * property or object-table model for each section (any other type becomes an object table), and
 * lays the models out with SectionedTable. Each model gets its own callback, bound through
 * Runtime.newInstance to sectionCall with the section's index and its Target rows, so create must
 * fill models and sections before any callback reads them. loadMoreItems raises the item count by
 * PAGE_SIZE up to the row total (with six rows, 3 becomes 6). Pressing a row puts its title in the
 * header's Subhead, and pressing the footer opens FormPage.
 */
public class FirstPage {
    /** The first page: its sections, and the rows its object table binds. */
    static final String FIRST_PAGE = """
            {"Caption": "Products", "Sections": [
              {"_Type": "ObjectHeader", "items": {"HeadlineText": "Product catalogue", "Subhead": "Tap a product",
                "BodyText": "Six products, three at a time", "StatusText": "Online", "Tags": ["Demo"]}},
              {"_Type": "SimpleProperty", "usesHeader": true, "headerTitle": "Service",
                "items": [{"keyName": "Name", "value": "Catalogue"}, {"keyName": "Mode", "value": "Online"}]},
              {"_Type": "ObjectTable", "usesHeader": true, "headerTitle": "Products", "maxItemCount": 3,
                "usesFooter": true, "footerStyle": "attribute", "footerTitle": "Products", "footerAttributeLabel": "6",
                "Target": [
                  {"Title": "Notebook 15", "Subhead": "Computers", "StatusText": "956 EUR", "AccessoryType": "disclosureIndicator"},
                  {"Title": "Flat screen 24", "Subhead": "Displays", "StatusText": "399 EUR", "AccessoryType": "disclosureIndicator"},
                  {"Title": "Laser printer", "Subhead": "Printers", "StatusText": "249 EUR", "AccessoryType": "disclosureIndicator"},
                  {"Title": "Web cam", "Subhead": "Accessories", "StatusText": "59 EUR", "AccessoryType": "disclosureIndicator"},
                  {"Title": "Mouse", "Subhead": "Accessories", "StatusText": "19 EUR", "AccessoryType": "disclosureIndicator"},
                  {"Title": "Keyboard", "Subhead": "Accessories", "StatusText": "39 EUR", "AccessoryType": "disclosureIndicator"}]}
            ]}""";

    private static final int PAGE_SIZE = 3;
    private final MDKAndroidActivity activity;
    private JSONArray sections;
    private BaseModel[] models;

    public FirstPage(MDKAndroidActivity activity) {
        this.activity = activity;
    }

    /** The page's view: its sections in a SectionedTable. */
    public FrameLayout create() {
        FrameLayout page = new FrameLayout(activity);
        try {
            JSONObject definition = new JSONObject(FIRST_PAGE);
            activity.setTitle(definition.getString("Caption"));
            sections = definition.getJSONArray("Sections");
            models = new BaseModel[sections.length()];
            for (int i = 0; i < models.length; i++) {
                models[i] = section(sections.getJSONObject(i), i);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot build the first page", e);
        }
        page.addView(new SectionedTable().create(models, activity, page));
        return page;
    }

    /** A section's model, made by its type, with the section's callback object. */
    private BaseModel section(JSONObject definition, int index) throws Exception {
        JSONArray rows = definition.optJSONArray("Target");
        ISectionCallback callback = Runtime.newInstance(ISectionCallback::new, (method, args) -> sectionCall(index, rows, method, args));
        switch (definition.getString("_Type")) {
            case "ObjectHeader":
                return new ObjectHeaderModel(definition, callback);
            case "SimpleProperty":
                return new SimplePropertySectionModel(definition, callback);
            default:
                return new ObjectTableModel(definition, callback);
        }
    }

    /** The section callback's methods: rows come from the section's "Target", a page of rows at a time. */
    private Object sectionCall(int index, JSONArray rows, String method, Object[] args) {
        BaseModel model = models[index];
        switch (method) {
            case "getBoundData":
                return rows.optJSONObject((Integer) args[0]);
            case "isDataBounded":
                return rows != null && (Integer) args[0] < model.maxItemCount();
            case "loadMoreItems":
                if (model.maxItemCount() < rows.length()) {
                    model.reloadData(Math.min(model.maxItemCount() + PAGE_SIZE, rows.length()));
                }
                return null;
            case "onPress":
                // The pressed row shows in the page's header.
                if (rows != null) {
                    try {
                        JSONObject header = new JSONObject(sections.getJSONObject(0).toString());
                        header.getJSONObject("items").put("Subhead", rows.getJSONObject((Integer) args[0]).getString("Title"));
                        models[0].redraw(header);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return null;
            case "footerPressed":
                new FormPage(activity).open(rows);
                return null;
            case "updateActionBarElevation":
                if (activity.getActionBar() != null) {
                    activity.getActionBar().setElevation((Boolean) args[0] ? 4 * activity.getResources().getDisplayMetrics().density : 0);
                }
                return null;
            default:
                return null;
        }
    }
}
