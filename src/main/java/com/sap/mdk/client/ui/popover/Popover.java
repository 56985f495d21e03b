package com.sap.mdk.client.ui.popover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one popover at a time: the dialog and callback are static and shared by every caller.
 */
public class Popover {

    private static final Popover instance = new Popover();
    static PopoverDialogFragment _dialog = null;
    private static IPopoverCallback _callBack = null;

    private Popover() {}

    public static Popover getInstance() {
        return instance;
    }

    /**
     * The dialog is dismissed and cleared before the callback runs, so the callback can open
     * another popover. The callback itself is kept until the next showPopover.
     */
    public static void onPress(Object e) {
        if (_dialog != null) {
            //hide and destroy dialog
            _dialog.dismiss();
            _dialog = null;
        }

        if (_callBack != null) {
            //call callback
            _callBack.onPress(e);
        }
    }

    public void showPopover(JSONObject config, View anchor, IPopoverCallback callback, Context context) {

        //dismiss an already shown dialog before showing a new one
        if (_dialog != null) {
            _dialog.dismiss();
        }

        _callBack = callback;
        // "items" must be a JSON array or absent; any other type throws ClassCastException here.
        JSONArray items = (JSONArray)config.opt("items");

        //pass parameters to PopoverDialogFragment
        Bundle args = new Bundle();
        // A Bundle cannot hold a JSONArray, so it travels as text and the fragment parses it
        // again.
        args.putString("items", items != null ? items.toString() : null);
        // optString gives "" for a missing key, and the fragment hides an empty title or message.
        args.putString("title", config.optString("title"));
        args.putString("message", config.optString("message"));
        //throw exception if context is not an activity
        FragmentManager supportFragmentManager = ((FragmentActivity)context).getSupportFragmentManager();

        //create and show dialog fragment
        _dialog = new PopoverDialogFragment();
        _dialog.setArguments(args);
        //locate dialog to pressed item
        _dialog.setPressedItem(anchor);
        //to check if FLAG_SECURE should be set
        _dialog.setScreenSharing(config.optBoolean("screenSharing"));

        _dialog.show(supportFragmentManager, "Popover");
    }

}
