package com.sap.mdk.client.ui.fiori.formCell.models;

import androidx.fragment.app.FragmentActivity;

/**
 * Host side of a signature capture cell. Same shape as the list picker callback, minus refresh and
 * action view state.
 */
public interface ISignatureCaptureFormCellCallback {

    /**
     * @return the context of an activity in the application for the view to use
     */
    FragmentActivity getForegroundActivity();

    /**
     * Counterpart to createSignatureCaptureFragmentPage.
     */
    void closeSignatureCaptureFragmentPage();

    /**
     * Create SignatureCaptureFragmentPage.
     */
    void createSignatureCaptureFragmentPage();

    /**
     * @return the tag of the modal frame
     */
    String getModalFrameTag();
}
