package com.sap.mdk.client.ui.fiori.activityIndicator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sap.mdk.client.ui.R;

public class ActivityIndicatorDialog extends Dialog {

    private CharSequence _indicatorText;
    private boolean _screenSharing;

    /**
     * Constructor of ActivityIndicator dialog box
     *
     * @param context       Context to show the indicator on the UI
     * @param text          The text to be displayed on the screen
     * @param screenSharing Whether the dialog content may be captured or shared
     */
    public ActivityIndicatorDialog(final Context context, final CharSequence text, final boolean screenSharing) {
        super(context);
        _indicatorText = text;
        _screenSharing = screenSharing;
    }

    /**
     * OnCreate method for the ActivityIndicator dialog box
     *
     * @param savedInstanceState  The Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_layout);

        TextView text = findViewById(R.id.activity_indicator_textview);
        text.setText(_indicatorText);

        setTitle(null);
        // With cancelling disabled, the back button cannot close the indicator. Only dismiss()
        // closes it.
        setCancelable(false);
        setOnCancelListener(null);

        Window window = getWindow();
        // The screen behind is not dimmed, and the background is transparent, so only the layout
        // content is drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // block screenshots and screen sharing unless allowed
        if(!_screenSharing) {
            // With the secure flag set, the window content is kept out of screenshots and screen
            // sharing.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /***
     * Set the indicator text
     *
     * @param indicatorText The text to be displayed
     */
    public void setText(CharSequence indicatorText) {
        // The view exists only after onCreate has set the layout. Callers must therefore check
        // isShowing first, as ActivityIndicator does, or the lookup returns null.
        _indicatorText = indicatorText;
        TextView text = findViewById(R.id.activity_indicator_textview);
        text.setText(_indicatorText);

    }
}
