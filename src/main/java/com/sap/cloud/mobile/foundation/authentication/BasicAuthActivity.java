/*
 * Shows a username/password dialog in its own activity and sends the result back through a binder
 * carried in the start intent. createStartIntent wraps the caller's Callback in a
 * BasicAuthResponse binder inside a nested bundle. onCreate builds and shows the dialog. Log in
 * passes the entered values, while Cancel or dismissing the dialog passes two nulls. Both paths go
 * through the private finish(username, password), which takes the binder back out of the intent,
 * calls credentials on it, and closes the activity.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sap.cloud.mobile.foundation.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is <strong>internal for Foundation SDK only</strong>. It may be changed or removed in release updates and
 * is not suitable for public use.
 * <n/>
 * Activity displaying a basic auth dialog for prompting for
 * username/password.  Encapsulates all the logic of setting up and showing
 * the dialog and reporting the entered username / password back to a
 * callback.
 * NOTE: The UI of this Activity is handled by a dialog, which uses the
 * dialog_credentials layout.
 * If you want changes to this Activity's user interface, the first step
 * should be modifying that file.
 */
public class BasicAuthActivity extends Activity {
  private static final String EXTRA_RESPONSE = "response";
  private static final String EXTRA_BUNDLE = "bundle";
  private static Logger sLogger = LoggerFactory.getLogger(BasicAuthActivity.class);

  static Intent createStartIntent(Context context, Callback callback) {
    Intent intent = new Intent(context, BasicAuthActivity.class);
    Bundle bundle = new Bundle();
    // The callback travels as an IBinder in a Bundle because an intent cannot carry an arbitrary
    // Java object. Within the same process, asInterface hands back this same stub.
    bundle.putBinder(EXTRA_RESPONSE, new BasicAuthResponse(callback));
    intent.putExtra(EXTRA_BUNDLE, bundle);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    displayBasicAuthDialog();
  }

  private void displayBasicAuthDialog() {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this,
      android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
    @SuppressLint("InflateParams") final View view = getLayoutInflater().inflate(R.layout.dialog_credentials, null);
    alertBuilder.setView(view)
      .setTitle(R.string.authentication_required)
      .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          EditText usernameEditText = view.findViewById(R.id.username);
          // Only the username is trimmed. A password with leading or trailing spaces is reported
          // exactly as typed.
          String username = usernameEditText.getText().toString().trim();
          EditText passwordEditText = view.findViewById(R.id.password);
          String password = passwordEditText.getText().toString();

          finish(username, password);
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // cancel() fires the OnCancelListener below, so the Cancel button, the back key and an
          // outside touch all report null credentials.
          dialog.cancel();
        }
      })
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          finish(null, null);
        }
      });
    AlertDialog dialog = alertBuilder.create();
    dialog.show();

    // The buttons are styled after show() because getButton has no buttons to return before the
    // dialog is created.
    int touchTargetHeight = this.getResources().getDimensionPixelSize(R.dimen.touch_target_height);

    TypedArray platformAttrs = this.getTheme().obtainStyledAttributes(
      new int[]{android.R.attr.colorPrimaryDark});
    // A default of 0 marks an unresolved attribute. The app's colorPrimaryDark replaces the
    // platform one only when it resolves to a nonzero value, so a custom value of 0 falls back to
    // the platform color.
    int usedColor = platformAttrs.getColor(0, 0);
    platformAttrs.recycle();
    TypedArray customAttrs = this.getTheme().obtainStyledAttributes(
      new int[]{R.attr.colorPrimaryDark});
    int customColor = customAttrs.getColor(0, 0);
    customAttrs.recycle();
    if (customColor != 0) {
      usedColor = customColor;
    }

    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setHeight(touchTargetHeight);
    positiveButton.setTextColor(usedColor);

    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    negativeButton.setHeight(touchTargetHeight);
    negativeButton.setTextColor(usedColor);

    EditText editText = view.findViewById(R.id.username);
    editText.requestFocus();
  }

  /**
   * Reports the result once, then always closes the activity. If the extras, bundle or binder are
   * missing, or the remote call fails, the problem is only logged and no credentials reach the
   * caller.
   */
  private void finish(String username, String password) {
    Bundle extras = getIntent().getExtras();
    IBinder binder = null;
    if (extras != null && extras.containsKey(EXTRA_BUNDLE)) {
      Bundle bundle = extras.getBundle(EXTRA_BUNDLE);
      if (bundle != null) {
        binder = bundle.getBinder(EXTRA_RESPONSE);
      }
    }
    if (binder != null) {
      IBasicAuthCallback cb = IBasicAuthCallback.Stub.asInterface(binder);
      try {
        cb.credentials(username, password);
      } catch (RemoteException e) {
        sLogger.error("Failed to send credentials to callback", e);
      }
    } else {
      sLogger.error("No callback available to send result");
    }
    finish();
  }

  interface Callback {
    void credentials(String username, String password);
  }

  /**
   * Binder stub that forwards each credentials transaction straight to the wrapped Callback, which
   * keeps the caller's callback usable through IBasicAuthCallback.
   */
  private static class BasicAuthResponse extends IBasicAuthCallback.Stub {

    private final Callback callback;

    private BasicAuthResponse(final Callback callback) {
      this.callback = callback;
    }

    @Override
    public void credentials(String username, String password) {
      callback.credentials(username, password);
    }
  }
}
