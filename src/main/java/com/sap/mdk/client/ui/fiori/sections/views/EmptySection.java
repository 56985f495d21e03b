/*
 * A placeholder section that shows one text view. Text and style are applied by looking that view
 * up in the inflated layout on each call.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class EmptySection extends LinearLayout {
    public EmptySection(Context context) {
        super(context);
    }

    public EmptySection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        AppCompatTextView textView =  findViewById(R.id.emptySectionText);
        textView.setText(text);
    }

    public void setStyle(String style) {
        AppCompatTextView textView =  findViewById(R.id.emptySectionText);

        // The same style string is applied both to the text view and to the section itself, so it
        // affects the text and its container.
        StylingHelper.applyStyle(textView, style);

        StylingHelper.applyStyle(this, style);
    }
}
