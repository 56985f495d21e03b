/*
 * Shows a signature pad on a modal page and returns the drawn signature to the model. After
 * setModel, addSignatureCaptureFormCell pushes a SignatureCaptureFragment onto the page's child
 * back stack, and configureToolbar finds the page toolbar and replaces its menu with one done
 * item. Tapping done with a valid signature encodes it as PNG, updates the form cell's text, sends
 * a JSON preview with the bytes to the model's callback and asks the model to close the page.
 * configureSignatureCell applies the model's data to the pad once the fragment view exists.
 */
package com.sap.mdk.client.ui.fiori.formCell.fragmentAdapters;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sap.cloud.mobile.fiori.formcell.SignatureCaptureFormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.formcell.SignatureInfo;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.adapters.SignatureCaptureAdapter;
import com.sap.mdk.client.ui.fiori.formCell.models.SignatureCaptureModel;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the model, fragment and toolbar for one capture session; it is not a list adapter.
 */
public class MDKSignatureCaptureFormCellAdapter {
    /**
     * Used only to tag logged errors.
     */
    private static final String                       TAG                    =
            MDKSignatureCaptureFormCellAdapter.class.getSimpleName();

    /**
     * Foreground activity from the model; supplies the string resources used in the menu handler.
     */
    private FragmentActivity _activity;

    //Fragement representing grid layout of the page
    protected  Fragment gridLayoutFragment;

    //Child fragment manager of the modal page hosting the signature capture
    protected FragmentManager pageFragmentManager;

    //Toolbar of the page hosting the signature capture
    protected Toolbar pageToolbar;

    //Model of the signature capture form cell
    private SignatureCaptureModel currentModel;

    /**
     * Created by addSignatureCaptureFormCell and read by the done handler and
     * configureSignatureCell, which both need it to exist.
     */
    private SignatureCaptureFragment fragment;



    /**
     * Must run before the calls that read currentModel or _activity.
     */
    public void setModel(SignatureCaptureModel model)
    {
        currentModel = model;
        currentModel.setAdapter(this);
        _activity = currentModel.getForegroundActivity();
    }

    /**
     * Adds the fragment to the modal page container with slide animations and a back stack entry
     * so onNavigatingBack can pop it; nothing is added when there is no modal page fragment.
     */
    public void addSignatureCaptureFormCell() {
        fragment = new SignatureCaptureFragment();

        pageFragmentManager = _getPageFragmentManager();

        if(pageFragmentManager != null) {
            FragmentTransaction transaction = pageFragmentManager.beginTransaction();

            transaction.add(R.id.signature_capture_fragment_layout, fragment);
            transaction.setCustomAnimations(com.sap.cloud.mobile.fiori.R.anim.slide_in_right, com.sap.cloud.mobile.fiori.R.anim.slide_out_left);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Child manager of the model's modal page fragment, or null when there is none.
     */
    private FragmentManager _getPageFragmentManager() {
        Fragment modalPageFragment = (Fragment)currentModel.getModalPageFragment();
        if (modalPageFragment != null) {
            return modalPageFragment.getChildFragmentManager();
        }
        return null;
    }

    /**
     * Needs pageFragmentManager from addSignatureCaptureFormCell; the first Toolbar child of the
     * grid layout view becomes pageToolbar and gets its menu rebuilt.
     */
    public void configureToolbar() {
        //Find the fragment whose view is the NativeScript grid layout of the page
        if(pageFragmentManager != null) {
            gridLayoutFragment = _getGridLayoutFragment(pageFragmentManager);
        }

        if (gridLayoutFragment instanceof Fragment) {
            ViewGroup layout = (ViewGroup) gridLayoutFragment.getView();

            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof Toolbar) {
                    //Found page action bar
                    pageToolbar = (Toolbar) layout.getChildAt(i);
                    break;
                }
            }
        }

        if(pageToolbar != null) {
            // Using the current height as the minimum stops the toolbar from getting shorter when
            // its menu is replaced.
            pageToolbar.setMinimumHeight(pageToolbar.getHeight());
            onCreateOptionsMenu();
        }
    }

    /**
     * Returns the first fragment whose root view class name matches the grid layout class, or
     * null; every fragment must already have a view.
     */
    private Fragment _getGridLayoutFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int idx = 0; idx < fragments.size(); idx++) {
            if (((Fragment)fragments.get(idx)).getView().getClass().getName().equals("org.nativescript.widgets.GridLayout")) {
                return fragments.get(idx);
            }
        }
        return null;
    }

    /**
     * Requires pageToolbar. Replaces the menu with the submit item relabelled as done; always
     * returns true.
     */
    public boolean onCreateOptionsMenu() {
        Menu menu = pageToolbar.getMenu();

        //Remove all items that may have already been added
        menu.clear();

        //Now add done menu item
        pageToolbar.inflateMenu(R.menu.actionbar_submit);
        MenuItem doneMenuItem = menu.findItem(R.id.submit_menu_item);
        doneMenuItem.setTitle(_activity.getString(R.string.done));
        doneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The pad's current value; a null or invalid signature leaves the page open and
                // sends nothing.
                SignatureInfo signatureInfo = fragment.getFormCell().getValue();

                if (signatureInfo != null) {
                    if (signatureInfo.isValid()) {
                        //Only a valid (not empty) signature is saved
                        Bitmap bitmap = signatureInfo.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        // The bitmap is recycled after its bytes are copied out and must not be
                        // used afterwards.
                        bitmap.recycle();

                        // Model text wins; the built-in captured string is used only when it is
                        // null.
                        String valueText = currentModel.capturedStatusText();
                        if (valueText == null) {
                            valueText = _activity.getString(R.string.signature_captured);
                        }

                        // The originating form cell shows this status text, not the image.
                        SimplePropertyFormCell signatureCell = SignatureCaptureAdapter.getCurrentSignatureCell();
                        signatureCell.setValue(valueText);

                        // The preview holds a content type and the PNG bytes; if a put fails the
                        // error is logged and the object is still sent.
                        JSONObject previewInfo = new JSONObject();
                        try {
                            previewInfo.put("contentType", "images/png");
                            previewInfo.put("content", byteArray);
                        } catch (JSONException e) {
                            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                        }

                        currentModel.notifyCallback(previewInfo);

                        //Close current page
                        currentModel.closeSignatureCaptureFragmentPage();
                    }
                }
                // Returns false, so the click is not marked as handled here.
                return false;
            }
        });

        // Return true to display menu
        return true;
    }

    /**
     * Only pops the fragment; the signature is delivered by the done item, not on back.
     */
    public void onNavigatingBack() {
        if(pageFragmentManager != null && pageFragmentManager.getBackStackEntryCount() > 0) {
            pageFragmentManager.popBackStack();
        }
    }

    /**
     * Call only after the fragment's view exists, since getFormCell is null before onCreateView.
     */
    public void configureSignatureCell() {
        SignatureCaptureFormCell signatureCaptureFormCell = fragment.getFormCell();
        SignatureCaptureAdapter.configureSignatureCell(currentModel.getData(), signatureCaptureFormCell);
    }
}
