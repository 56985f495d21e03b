/*
 * Searchable table model for contact sections. It adds only the CONTACT_TABLE section type and
 * inherits its search setup and data handling.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONObject;

public class ContactTableModel extends BaseTableSearchModel {
    public ContactTableModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
    }

    public SectionType sectionType() {
        return SectionType.CONTACT_TABLE;
    }
}
