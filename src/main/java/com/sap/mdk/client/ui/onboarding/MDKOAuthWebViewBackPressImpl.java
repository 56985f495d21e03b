/*
 * Handles a back press in the OAuth web view by showing a dialog over the activity that
 * AppLifecycleCallbackHandler currently tracks. Confirming dismisses the dialog and finishes that
 * activity, while cancelling only dismisses the dialog. MDKWelcomeScreenActionHandlerImpl
 * registers this handler before it requests an OAuth token.
 */
package com.sap.mdk.client.ui.onboarding;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler;
import com.sap.cloud.mobile.foundation.authentication.IBackPress;
import com.sap.mdk.client.ui.R;

/*
    Asks the user to confirm cancelling onboarding when back is pressed in the OAuth web view.
 */
public class MDKOAuthWebViewBackPressImpl implements IBackPress {

    @Override
    public void onBackPress() {
        // The dialog and the finish call both use this one captured activity, so the activity that
        // gets finished is the one the dialog was shown over.
        final Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.cancel_onboarding_msg)
                .setPositiveButton(R.string.cancel_onboarding_action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel_onboarding_action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
