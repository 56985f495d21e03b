/*
 * Inflates the container layout for signature capture, gives a new adapter the model and adds the
 * capture cell. Once the container is loaded, the toolbar and then the signature cell are
 * configured, and back navigation is forwarded to the adapter; both callbacks do nothing if create
 * has not run.
 */
package com.sap.mdk.client.ui.fiori.formCell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters.MDKSignatureCaptureFormCellAdapter;
import com.sap.mdk.client.ui.fiori.formCell.models.SignatureCaptureModel;

public class SignatureCaptureFragmentContainer {

    MDKSignatureCaptureFormCellAdapter adapter;

    public View create(SignatureCaptureModel model, Context context, ViewGroup coreView) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.signature_capture_fragment_container, coreView, false);
        adapter = new MDKSignatureCaptureFormCellAdapter();
        adapter.setModel(model);
        adapter.addSignatureCaptureFormCell();
        return rootView;
    }

    public void onFragmentContainerLoaded() {
        if(adapter != null) {
            adapter.configureToolbar();
            adapter.configureSignatureCell();
        }
    }

    public void onNavigatingBack() {
        if(adapter != null) {
            adapter.onNavigatingBack();
        }
    }
}
