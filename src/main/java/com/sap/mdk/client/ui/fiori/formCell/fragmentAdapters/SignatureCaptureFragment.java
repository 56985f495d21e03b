/*
 * Fragment whose view holds a signature pad and a clear button; the adapter reads the pad through
 * getFormCell.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.fiori.formcell.SignatureCaptureFormCell;
import com.sap.mdk.client.ui.R;

public class SignatureCaptureFragment extends Fragment {

    private SignatureCaptureFormCell formCell;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_signature_capture_form_cell, container, false);
        formCell = (SignatureCaptureFormCell) v.findViewById(R.id.signature_capture_form_cell);
        formCell.setHorizontalMargin(133);

        // The layout's text button serves as the clear control: its label is set here and tapping
        // it wipes the pad.
        AppCompatButton clearButton = v.findViewById(R.id.text_button);
        clearButton.setText(this.getContext().getString(R.string.clear));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formCell.clearSignature();
            }
        });

        return v;
    }

    /**
     * Null until onCreateView has run.
     */
    public SignatureCaptureFormCell getFormCell() {
        return formCell;
    }
}
