/*
 * Inflates its page layout into itself and keeps the image, title and description views, which the
 * setters fill. getImageView returns the image view itself.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.cloud.mobile.onboarding.R;

/**
 * One page of the launch screen's view flipper: an image, a title and a description.
 */
public class LaunchInfoView extends LinearLayout {
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;

    public LaunchInfoView(Context context) {
        super(context);
        // Inflating with this view as root adds the layout's views as children, so the finds below
        // can see them.
        inflate(context, R.layout.launch_info_view, this);
        imageView = findViewById(R.id.launch_info_image);
        titleView = findViewById(R.id.launch_info_title);
        descriptionView = findViewById(R.id.launch_info_description);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }
}
