package com.sap.mdk.client.ui.fiori.sections.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

import org.robolectric.shadows.ShadowLooper;

/** Shows sections on a page of the activity, as the script side does. */
final class Sections {
    private Sections() {
    }

    /** One section, inflated from its layout and initialized with its model. */
    static <T extends View & ISectionView> T show(Activity activity, int layout, BaseModel model) {
        FrameLayout page = new FrameLayout(activity);
        @SuppressWarnings("unchecked")
        T section = (T) LayoutInflater.from(activity).inflate(layout, page, false);
        page.addView(section);
        activity.setContentView(page);
        section.initialize(model);
        ShadowLooper.idleMainLooper();
        return section;
    }

    /** A sectioned table of the sections; gives its list. */
    static RecyclerView table(Activity activity, BaseModel... sections) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(new SectionedTable().create(sections, activity, parent));
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        return parent.findViewById(R.id.st_recycle_view);
    }
}
