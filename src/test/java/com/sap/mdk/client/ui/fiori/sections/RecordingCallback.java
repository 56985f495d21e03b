/*
 * A fake ISectionCallback for section tests, with view-tree helpers. Tests set rows and view
 * before building a section. Row data comes from rows by index, and every press, footer,
 * load-more, search and elevation call is logged as text in calls, so a test can assert on order.
 * texts() and find() walk a laid-out view tree depth first, parents before children, to read what
 * is visible or to pick out views of a type.
 */
package com.sap.mdk.client.ui.fiori.sections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.common.StaticLayoutTextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A section callback as the script side answers it: rows by position from {@link #rows}, {@link #view} for extension
 * views; every call is recorded in {@link #calls}.
 */
public class RecordingCallback implements ISectionCallback {
    /**
     * Entries are method names, followed by a position or argument where the method has one, in
     * the order the calls arrived.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Empty by default, so isDataBounded is false for every position until a test fills it.
     */
    public JSONArray rows = new JSONArray();
    /**
     * Stays null unless a test assigns it, and getView then returns null.
     */
    public View view;

    @Override
    public View getView(int itemPosition) {
        calls.add("getView " + itemPosition);
        return view;
    }

    @Override
    public org.json.JSONObject getBoundData(int itemPosition) {
        // optJSONObject gives null for a position past the end or for an entry that is not an
        // object.
        return rows.optJSONObject(itemPosition);
    }

    @Override
    public boolean isDataBounded(int itemPosition) {
        return itemPosition < rows.length();
    }

    @Override
    public void onPress(int itemPosition, View anchorView) {
        calls.add("onPress " + itemPosition);
    }

    @Override
    public void onAccessoryPress(int itemPosition, View anchorView) {
        calls.add("onAccessoryPress " + itemPosition);
    }

    @Override
    public void footerPressed() {
        calls.add("footerPressed");
    }

    @Override
    public void loadMoreItems() {
        calls.add("loadMoreItems");
    }

    @Override
    public void searchUpdated(String str) {
        calls.add("searchUpdated " + str);
    }

    @Override
    public void updateActionBarElevation(boolean hasshadow) {
        calls.add("updateActionBarElevation " + hasshadow);
    }

    @Override
    public void onAnalyticViewPress() {
        calls.add("onAnalyticViewPress");
    }

    /** The texts a view shows, in layout order: text views and the static layouts of entity cells. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The views of a type in a view tree, in layout order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The starting view itself is included when it matches, ahead of its descendants.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden children
        // never contribute text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. A view that is a TextView is never also checked as a
        // StaticLayoutTextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof StaticLayoutTextView && ((StaticLayoutTextView) view).getStaticLayout() != null) {
            texts.add(((StaticLayoutTextView) view).getStaticLayout().getText().toString());
        }
        // The view's own text is added before its children's, which gives layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
