/*
 * Shows one Material Snackbar configured from a JSON definition. All state is static, so every
 * Toast instance shares the current snackbar and its settings. show resets that state, records the
 * context and root view, and parses the JSON into a duration, text and size values. It then
 * builds, styles and shows the snackbar on the root view, or on the activity's content view.
 * dismiss hides the last snackbar shown, and errors in parsing or display are logged rather than
 * thrown.
 */
package com.sap.mdk.client.ui.fiori.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.common.ActivityUtil;
import com.sap.mdk.client.ui.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast represents a view component that shows a Toast Message.
 *
 */
public class Toast {
  private static final String TAG = "Toast";

  /**
   * These statics are overwritten by each show call, so a later call replaces the previous toast's
   * settings.
   */
  private static String _finalText = "";
  private static String _message = "";
  private static String _subMessage = "";
  private static int _duration = -1;
  private static int _horizontalPadding = -1;
  private static int _bottomOffset = 0;
  private static int _maxLines = -1;
  private static int _margin = -1;
  private static int _minWidth = -1;
  private static int _maxWidth = -1;
  /**
   * Colors are kept as hex strings and parsed with Color.parseColor when the snackbar is styled.
   */
  private static String _backgroundColor = "#323232";
  private static String _closeButtonCaption = "";
  private static String _buttonTextColor = "#D3E8FD";

  /**
   * The last snackbar built. dismiss acts only on this one.
   */
  private static Snackbar _snackbar = null;

  private static Context _appContext = null;
  private static Activity _appActivity = null;
  private static View _appFrame = null;
  private static Boolean isDisplaying = false;

  /**
   * Shows a Toast.
   *
   * @param jsonDef     json containing toast
   *                    properties {"Duration","Message","SubMessage","CloseButtonCaption","BottomOffset",
   *                    "MaxLines","Margin","MinWidth","MaxWidth"}
   * @param context     current activity context
   * @param rootContent root frame in which the Toast must be displayed
   */
  public void show(JSONObject jsonDef, Context context, View rootContent) {
    // Reset clears the context, activity and frame, so a null argument here leaves them null
    // instead of keeping an earlier call's values.
    _reset();

    if (context != null) {
      _appContext = context;
      _appActivity = ActivityUtil.getActivity(context);
    }

    if (rootContent != null) {
      _appFrame = rootContent;
    }

    if (jsonDef != null) {
      try {
        // optInt yields 0 for a missing Duration, so a definition without one becomes indefinite.
        // For example, Duration 3 gives 3000 ms, and Duration -5 gives -1.
        _duration = jsonDef.optInt("Duration");

        // duration property is in seconds, Snackbar.LENGTH values are in milliseconds
        if (_duration > 0)
          _duration *= 1000;
        else {
          if (_duration == 0) // 0 means it never disappears, set Snackbar.LENGTH_INDEFINITE
            _duration = BaseTransientBottomBar.LENGTH_INDEFINITE;
          else // otherwise use Snackbar.LENGTH_SHORT
          _duration = -1;
        }

        _message = jsonDef.optString("Message", "");
        _subMessage = jsonDef.optString("SubMessage", "");

        // With a sub message, the text is built by CommonUtil from the message and a subText
        // parameter; otherwise the message is shown alone.
        if (!_subMessage.isEmpty()) {
          JSONObject subTextParams = new JSONObject();
          subTextParams.put("subText", _subMessage);
          _finalText = CommonUtil.prepareIndicatorTextFormat(_appContext, _message, "", subTextParams);
        } else
          _finalText = _message;

        _closeButtonCaption = jsonDef.optString("CloseButtonCaption", "DISMISS");
        _bottomOffset = jsonDef.optInt("BottomOffset", 0);

        // -1 means "not set" for these four values; each is applied only when greater than -1.
        _maxLines = jsonDef.optInt("MaxLines", -1);
        _margin = jsonDef.optInt("Margin", -1);
        _minWidth = jsonDef.optInt("MinWidth", -1);
        _maxWidth = jsonDef.optInt("MaxWidth", -1);
      } catch (JSONException e) {
        // Only put can throw here. Values parsed before the failure are kept, and the rest keep
        // their reset values.
        SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
      }
    }

    View targetView = null;

    try {
      // An explicit root view takes precedence over the activity's content view. With neither,
      // nothing is shown.
      if (_appFrame != null) {
        targetView = _appFrame;
      } else if (_appActivity != null) {
        targetView = _appActivity.findViewById(android.R.id.content);
      }

      // Parsed durations are -2, -1 or positive milliseconds. A value below LENGTH_INDEFINITE can
      // only come from int overflow of a very large Duration times 1000, and it is skipped.
      if (targetView != null && _duration >= BaseTransientBottomBar.LENGTH_INDEFINITE) {
        _snackbar = Snackbar.make(targetView, _finalText, _duration);
        Snackbar.Callback snackbarCallback = new Snackbar.Callback() {

          @Override
          public void onDismissed(Snackbar transientBottomBar, int event) {
            isDisplaying = false;
          }

          @Override
          public void onShown(Snackbar transientBottomBar) {
            isDisplaying = true;
          }
        };
        _snackbar.addCallback(snackbarCallback);

        // An indefinite toast gets a close button with a no-op listener; tapping the
        // action dismisses the snackbar.
        if (_duration == BaseTransientBottomBar.LENGTH_INDEFINITE) {
          View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
          };
          // The button background uses the bar's color, so only the caption text stands out.
          _snackbar.setAction(_closeButtonCaption, listener);
          _snackbar.setActionTextColor(Color.parseColor(_buttonTextColor));

          // R is the Material library's resource class, so these ids refer to views inside the
          // Snackbar's own layout.
          Button snackbarButton = _snackbar.getView().findViewById(R.id.snackbar_action);
          snackbarButton.setBackgroundColor(Color.parseColor(_backgroundColor));
        }

        // Apply the background color and the optional margins around the snackbar
        View snackbarLayoutView = _snackbar.getView();
        snackbarLayoutView.getBackground().setTint(Color.parseColor(_backgroundColor));

        if (_margin > -1) {
          ViewGroup.MarginLayoutParams vgLayoutParams = (ViewGroup.MarginLayoutParams) snackbarLayoutView
              .getLayoutParams();

          if (vgLayoutParams != null) {
            // The top margin is kept, and the bottom offset is applied only when Margin is set.
            // For example, Margin 16 and BottomOffset 40 give left 16, right 16 and bottom 56.
            vgLayoutParams.setMargins(_margin, vgLayoutParams.topMargin, _margin, _margin + _bottomOffset);
          }
        }

        if (_minWidth > -1) {
          snackbarLayoutView.setMinimumWidth(_minWidth);
        }

        TextView snackbarTextView = _getSnackbarTextView();
        snackbarTextView.setTextColor(Color.WHITE);
        // Sets the horizontal padding to 8 raw pixels and keeps the existing vertical padding.
        snackbarTextView.setPadding(8, snackbarTextView.getPaddingTop(), 8, snackbarTextView.getPaddingBottom());

        if (_maxWidth > -1) {
          snackbarTextView.setMaxWidth(_maxWidth);
        }

        if (_maxLines > -1) {
          snackbarTextView.setMaxLines(_maxLines);
        }

        _snackbar.show();
      }
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
    }
  }

  public void dismiss() {
    if (_snackbar != null) {
      // A snackbar that is not currently on screen is left alone, and its reference is kept.
      if (_snackbar.isShown()) {
        _snackbar.dismiss();
        _snackbar = null;
      }
    }
  }

  /**
   * Looks the text view up by id first. If that fails, it takes the first child of the snackbar
   * view's first child.
   */
  private TextView _getSnackbarTextView() {
    TextView snackbarTextView = _snackbar.getView().findViewById(R.id.snackbar_text);

    ViewGroup snackViewGroup;

    if (snackbarTextView == null) {
      snackViewGroup = (ViewGroup) _snackbar.getView();

      if (snackViewGroup != null) {
        snackViewGroup = (ViewGroup) snackViewGroup.getChildAt(0);
        snackbarTextView = (TextView) snackViewGroup.getChildAt(0);
      }
    }

    return snackbarTextView;
  }

  /**
   * _snackbar, isDisplaying and the colors are not reset here, so dismiss still reaches an earlier
   * snackbar until a later show replaces it.
   */
  private void _reset() {
    _finalText = "";
    _message = "";
    _subMessage = "";
    _duration = -1;
    _horizontalPadding = -1;
    _margin = -1;
    _bottomOffset = -1;
    _minWidth = -1;
    _maxWidth = -1;
    _maxLines = -1;
    _closeButtonCaption = "";

    _appContext = null;
    _appActivity = null;
    _appFrame = null;
  }
}
