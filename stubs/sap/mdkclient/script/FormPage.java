// Stand-in for the script side of a form page (absent JavaScript): the page the first page's product footer opens, a
// new product's form built from its JSON definition with FormCellContainer, its cells' callbacks answered as the script
// side does; saved, the product joins the first page's rows and that page returns.
package sap.mdkclient.script;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tns.Runtime;
import com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models.IFormCellCallback;
import com.tns.gen.com.sap.mdk.client.ui.fiori.formCell.models.IListPickerFormCellCallback;
import com.sap.mdk.client.ui.fiori.formCell.FormCellContainer;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ButtonModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;
import com.sap.mdk.client.ui.fiori.formCell.models.TextListPickerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sap.mdkclient.MDKAndroidActivity;

public class FormPage {
    /** The form: its sections of controls, each control's "_Name" the product field it edits. */
    static final String NEW_PRODUCT = """
            {"Caption": "New product", "Sections": [
              {"Caption": "Product", "Controls": [
                {"_Type": "SimpleProperty", "_Name": "Title", "Caption": "Name", "PlaceHolder": "Product name"},
                {"_Type": "ListPicker", "_Name": "Subhead", "Caption": "Category", "PickerPrompt": "Pick one",
                  "PickerItems": ["Computers", "Displays", "Printers", "Accessories"]},
                {"_Type": "SimpleProperty", "_Name": "StatusText", "Caption": "Price", "PlaceHolder": "0 EUR"}]},
              {"Caption": "", "Controls": [{"_Type": "Button", "_Name": "Save", "Title": "Save", "TextAlignment": "center"}]}
            ]}""";

    private final MDKAndroidActivity activity;
    private final JSONObject product = new JSONObject();

    public FormPage(MDKAndroidActivity activity) {
        this.activity = activity;
    }

    /** Shows the form in place of the current page; Save adds the product to the rows and shows that page again. */
    public void open(JSONArray rows) {
        View previous = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CharSequence previousTitle = activity.getTitle();
        Runnable save = () -> {
            rows.put(product);
            activity.setTitle(previousTitle);
            activity.setContentView(previous);
        };
        FrameLayout page = new FrameLayout(activity);
        try {
            JSONObject definition = new JSONObject(NEW_PRODUCT);
            JSONArray sections = definition.getJSONArray("Sections");
            JSONArray rowCounts = new JSONArray();
            JSONArray names = new JSONArray();
            for (int i = 0; i < sections.length(); i++) {
                rowCounts.put(sections.getJSONObject(i).getJSONArray("Controls").length());
                names.put(sections.getJSONObject(i).getString("Caption"));
            }
            FormCellContainer container = new FormCellContainer();
            page.addView(container.create(new JSONObject().put("numberOfSections", sections.length())
                    .put("numberOfRowsInSection", rowCounts).put("sectionNames", names), activity, page));
            for (int i = 0; i < sections.length(); i++) {
                JSONArray controls = sections.getJSONObject(i).getJSONArray("Controls");
                for (int j = 0; j < controls.length(); j++) {
                    container.addFormCell(cell(controls.getJSONObject(j), save));
                }
            }
            activity.setTitle(definition.getString("Caption"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot build the form page", e);
        }
        activity.setContentView(page);
    }

    /** A control's model, made by its type, with the control's callback object (and a picker's page callback). */
    private BaseFormCellModel cell(JSONObject control, Runnable save) throws Exception {
        String name = control.getString("_Name");
        JSONArray items = control.optJSONArray("PickerItems");
        IFormCellCallback callback = Runtime.newInstance(IFormCellCallback::new, (method, args) -> {
            if (method.equals("valueChanged")) {
                try {
                    if (args[0] == null) {
                        save.run();
                    } else if (args[0] instanceof int[]) {
                        int[] picked = (int[]) args[0];
                        product.put(name, picked.length > 0 ? items.getString(picked[0]) : "");
                    } else {
                        product.put(name, args[0]);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        });
        switch (control.getString("_Type")) {
            case "ListPicker":
                TextListPickerModel picker = new TextListPickerModel(control, callback);
                picker.setListPickerCallback(Runtime.newInstance(IListPickerFormCellCallback::new,
                        (method, args) -> method.equals("getForegroundActivity") ? activity
                                : method.equals("getModalFrameTag") ? "" : null));
                return picker;
            case "Button":
                return new ButtonModel(control, callback);
            default:
                return new SimplePropertyModel(control, callback);
        }
    }
}
