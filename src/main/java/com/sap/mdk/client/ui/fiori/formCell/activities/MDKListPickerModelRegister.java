/*
 * Process-wide register that holds list picker models and the form cells bound to them, keyed by
 * the model's unique ID, so that a recreated picker screen can find them again. An entry is added
 * when the screen saves its state and removed on back navigation.
 */
package com.sap.mdk.client.ui.fiori.formCell.activities;

import androidx.core.util.Pair;

import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.mdk.client.ui.fiori.formCell.models.ListPickerModel;

import java.util.HashMap;

public class MDKListPickerModelRegister {

    /**
     * Each entry pairs a model with its form cell; the form cell becomes null once getPicker has
     * handed it out.
     */
    HashMap<String, Pair<ListPickerModel, GenericListPickerFormCell>> _models = new HashMap<>();

    private static final MDKListPickerModelRegister ourInstance = new MDKListPickerModelRegister();

    public static MDKListPickerModelRegister getInstance() {
        return ourInstance;
    }

    private MDKListPickerModelRegister() {

    }

    public void queueModelForActivity(ListPickerModel model, GenericListPickerFormCell listPicker) {
        Pair<ListPickerModel, GenericListPickerFormCell> modelIN = Pair.create(model, listPicker);
        _models.put(model.uniqueID(), modelIN);
    }

    /**
     * Returns the form cell once and then keeps only the model for this ID, so a second call
     * returns null; the ID must already be registered.
     */
    public GenericListPickerFormCell getPicker(String uid) {
        GenericListPickerFormCell listPickerFormCell = _models.get(uid).second;
        if (listPickerFormCell != null) {
            Pair modelIN = Pair.create(_models.get(uid).first, null);
            _models.put(uid, modelIN);
        }
        return listPickerFormCell;
    }

    public ListPickerModel getModel(String uid) {
        return _models.get(uid).first;
    }

    public void removeModel(String uid) {
        _models.remove(uid);
    }
}
