/*
 * Shows, moves and dismisses in-page banners through static state shared across calls, so one
 * standard and one progress banner are tracked at a time. show resets the text and context fields,
 * reads the JSON options, finds a layout parent for the current view, reuses or inflates a banner
 * for the matching slot and may schedule auto-dismissal on a shared Timer. updateText rewrites the
 * progress banner's text from the stored base message, and relocateTo moves the progress banner
 * into a new page's layout. dismiss and dismissStandardBanner remove banners and clear their
 * slots. Completion banners live in the progress slot and are told apart by a flag on the banner.
 */
package com.sap.mdk.client.ui.fiori.banner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ActivityUtil;
import com.sap.mdk.client.ui.common.CommonUtil;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {

    // Standard Banner - displays static messages. Includes message & close button.
    // Progress Banner - displays for long operations. Includes message, progressbar and close button.
    // Progress completion Banner - displays after the completion of the progress banner. Includes message & close button.

    private static final String TAG = "Banner";  // Used in log messages

    private static String _message = "";  // Required message to banner
    /**
     * Text actually displayed: the message as is, or the message formatted with the sub-message;
     * updateText later rewrites it for progress banners.
     */
    private static String _finalText = "";
    private static String _subMessage = "";
    private static String _closeButtonCaption = "";
    private static String _initialProgressBannerMessage = ""; // Only relevant for progress banner for text update

    /**
     * Context and activity from the latest show call with a non-null context; reset clears both at
     * the start of every show.
     */
    private static Context _appContext;
    private static Activity _appActivity;

    /**
     * Banner held in each slot; the progress slot also holds completion banners, and each slot is
     * set by setBannerVisibility and nulled when dismissed.
     */
    private static MDKBanner _standardBanner;
    private static MDKBanner _progressBanner;
    /**
     * Progress bar found beside the banner in the current layout parent; it follows the progress
     * banner's visibility unless that banner is a completion banner.
     */
    private static ProgressBar _progressBar;

    // Banner type requested by the last show call
    private static BannerType _type = BannerType.STANDARD;
    /**
     * One timer shared by every auto-dismiss task; its tasks run off the UI thread, which is why
     * BannerDismissTask posts back to the activity.
     */
    private static Timer _timer = new Timer();

    /**
     * Pending auto-dismiss task per kind, kept so a newer banner of the same kind cancels the
     * earlier countdown.
     */
    private static BannerDismissTask _standardBannerDismissTask = null;
    private static BannerDismissTask _completionBannerDismissTask = null;

    /**
     * Displays the banner described by bannerObj in the page holding currentView; errors are
     * logged rather than thrown.
     */
    public static void show(JSONObject bannerObj, Context appContext, View currentView) {
        // Reset runs before the null check, so even a null bannerObj clears the previous text and
        // context.
        reset();
        if (bannerObj == null)
            return;
        try {
            setMemberVariableInfo(bannerObj, appContext);
            BannerType type = getBannerType(bannerObj);
            // Duration is given in seconds: 5 becomes 5000 ms, and a missing or 0 value means no
            // auto-dismiss.
            long duration = bannerObj.optLong("Duration", 0) * 1000;
            ViewGroup parent = getParent(currentView);
            if (parent == null) {
                return;
            }
            // Reuse a banner already in this parent for the same slot, so repeated shows update
            // one view instead of stacking new ones.
            MDKBanner mdkBanner = getBannerFromCurrentPage(parent, type);
            if (mdkBanner == null) {
                mdkBanner = createBanner();
                // Inserted at index 1, just after the parent's first child; relocateTo inserts at
                // the same position.
                parent.addView(mdkBanner, 1);
            }
            _progressBar = getProgressBar(parent);
            // type is the slot while _type is the requested kind, so they differ only for a
            // completion request, which marks this banner as a completion banner.
            mdkBanner.setIsCompletionBanner(type != _type);

            // Records the banner in its slot and hides the other slot, so only one kind is visible
            // at a time.
            setBannerVisibility(type, mdkBanner);
            mdkBanner.setType(type);

            configureBanner(mdkBanner, _finalText, duration);
            if (mdkBanner.getVisibility() == View.GONE)
                mdkBanner.setVisibility(View.VISIBLE);
            mdkBanner.show();
        } catch (Exception ex) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, ex);
        }
    }

    /**
     * Inflates a fresh banner from the layout resource using the stored context; the cast relies
     * on the layout's root being an MDKBanner.
     */
    private static MDKBanner createBanner() {
        LayoutInflater inflater = LayoutInflater.from(_appContext);
        return (MDKBanner) inflater.inflate(R.layout.banner_control, null, false);
    }

    /**
     * Copies the text options into the static fields; a null context leaves _appContext and
     * _appActivity as reset left them, that is null. A non-empty SubMessage is passed as subText
     * into the formatted text, otherwise the plain message is shown, and the close caption
     * defaults to DISMISS.
     */
    private static void setMemberVariableInfo(JSONObject bannerObj, Context appContext) {
        try {
            if (appContext != null) {
                _appContext = appContext;
                _appActivity = ActivityUtil.getActivity(_appContext);
            }
            _message = bannerObj.optString("Message", "");

            _subMessage = bannerObj.optString("SubMessage", "");
            if(!_subMessage.isEmpty()) {
                JSONObject dynamicObj = new JSONObject();
                dynamicObj.put("subText",_subMessage);
                _finalText = CommonUtil.prepareIndicatorTextFormat(_appContext,_message,"",dynamicObj);
            }else
                _finalText = _message;

            _closeButtonCaption = bannerObj.optString("CloseButtonCaption", "DISMISS");
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e);
        }

    }

    /**
     * Maps the numeric Type: 1 is progress, 3 or missing is standard, any other value is
     * completion. The full kind goes into _type while the returned slot folds completion into
     * PROGRESS, e.g. Type 2 sets _type to PROGRESS_COMPLETION and returns PROGRESS.
     */
    private static BannerType getBannerType(JSONObject bannerObj) {
        BannerType type;
        int bannerType = 3;
        if (bannerObj != null)
            bannerType = bannerObj.optInt("Type", 3);
        if (bannerType == 1) {
            type = BannerType.PROGRESS;
            _initialProgressBannerMessage = _message;  // Kept as the base text for later progress updates
        } else if (bannerType == 3) {
            type = BannerType.STANDARD;
        } else {
            type = BannerType.PROGRESS_COMPLETION;
        }
        _type = type;
        if (type == BannerType.PROGRESS_COMPLETION)
            type = BannerType.PROGRESS;  // Completion banners reuse the progress banner slot.
        return type;
    }

    private static void setBannerVisibility(BannerType type, MDKBanner mdkBanner) {
        if (type == BannerType.PROGRESS) {
            _progressBanner = mdkBanner;
            setProgressBannerVisibility(View.VISIBLE);
            setStandardBannerVisibility(View.GONE);
        } else {
            _standardBanner = mdkBanner;
            setStandardBannerVisibility(View.VISIBLE);
            setProgressBannerVisibility(View.GONE);
        }
    }

    private static void setStandardBannerVisibility(int visibility) {
        if (_standardBanner != null)
            _standardBanner.setVisibility(visibility);
    }

    /**
     * Returns the first ProgressBar among the parent's direct children, or null when there is none
     * or the scan fails.
     */
    private static ProgressBar getProgressBar(ViewGroup parent) {
        try {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof ProgressBar) {
                    return (ProgressBar) parent.getChildAt(i);
                }
            }
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e);
        }
        return null;
    }

    /**
     * Matches the slot type stored on each direct child banner; completion banners are stored as
     * PROGRESS, so they match a progress request.
     */
    private static MDKBanner getBannerFromCurrentPage(ViewGroup parent, BannerType type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MDKBanner && ((MDKBanner) parent.getChildAt(i)).getType() == type) {
                return (MDKBanner) parent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Hides the progress slot before a page change when the last request was progress or
     * completion; relocateTo makes it visible again in the new page.
     */
    public static void prepareToRelocate() {
        if (_type != BannerType.STANDARD)
            setProgressBannerVisibility(View.GONE);
    }

    /**
     * The bar is hidden whenever no progress banner exists or the held banner is a completion
     * banner, so a finished operation does not show the bar.
     */
    private static void setProgressBannerVisibility(int visibility) {
        if (_progressBanner != null)
            _progressBanner.setVisibility(visibility);
        if (_progressBar != null) {
            if (_progressBanner == null || _progressBanner.isCompletionBanner())
                _progressBar.setVisibility(View.GONE);
            else
                _progressBar.setVisibility(visibility);
        }
    }

    /**
     * Sets the text and dismiss button, then schedules auto-dismissal only when duration is
     * positive.
     */
    private static void configureBanner(MDKBanner mdkBanner, String message, long duration) {
        mdkBanner.setMessage(message);
        mdkBanner.setDismissButtonText(_closeButtonCaption);
        // Progress-slot banners, completion ones included, close through dismiss; standard banners
        // through dismissStandardBanner.
        mdkBanner.setDismissClickListener(v -> {
            if (mdkBanner != null) {
                if (mdkBanner.getType() == BannerType.PROGRESS)
                    dismiss();
                else
                    dismissStandardBanner();
            } else if (v.getParent() instanceof MDKBanner) {
                ((MDKBanner) v.getParent()).dismiss();
            }
        });

        // Only standard and completion banners auto-dismiss; a plain progress request schedules
        // nothing. Both use BannerDismissTask, whose dismissStandardBanner call also clears a
        // completion banner.
        if (duration > 0) {
            if (_type == BannerType.PROGRESS_COMPLETION) {
                // Cancel the earlier countdown so it cannot close the banner being shown now ahead
                // of its own duration.
                if (_completionBannerDismissTask != null)
                    _completionBannerDismissTask.cancel();
                _completionBannerDismissTask = new BannerDismissTask(_appActivity);
                _timer.schedule(_completionBannerDismissTask, duration);
            }else if (_type == BannerType.STANDARD) { // Replace any pending standard banner task
                if (_standardBannerDismissTask != null)
                    _standardBannerDismissTask.cancel();
                _standardBannerDismissTask = new BannerDismissTask(_appActivity);
                _timer.schedule(_standardBannerDismissTask, duration);
            }
        }
    }


    /**
     * Picks the view group that hosts the banner: a ConstraintLayout is used directly; a
     * GridLayout-named view yields its stack layout only when that contains a ProgressBar, else
     * null; any other view falls back to the activity's content view, or null without an activity.
     */
    private static ViewGroup getParent(View view) {
        if (view instanceof ConstraintLayout) {
            return (ViewGroup) view;
        } else {
            if (view.getClass().getName().contains("GridLayout")) {
                ViewGroup parent = (ViewGroup) view;
                if (parent.getChildCount() != 0 && parent.getChildAt(0) instanceof ViewGroup) {
                    ViewGroup child = parent.getChildAt(0) instanceof ViewGroup ? (ViewGroup) parent.getChildAt(0) : null;
                    // When the first child is not a stack layout, search the children, and one
                    // level into any dock layout, for one.
                    if(!(child.getClass().getName().contains("StackLayout")))
                        child = getStackLayout(parent,null);
                    if (child != null) {
                        for (int i = 0; i < child.getChildCount(); i++) {
                            if (child.getChildAt(i) instanceof ProgressBar) {
                                return child;
                            }
                        }
                    }
                }
                return null;
            } else {
                if (null != _appActivity)
                    return (ViewGroup) _appActivity.findViewById(android.R.id.content);
            }
        }
        return null;
    }

    /**
     * Returns the first direct child named like a stack layout, or the first such child inside a
     * dock layout, or null; the child parameter only serves as a loop variable.
     */
    private static ViewGroup getStackLayout(ViewGroup parent, ViewGroup child) {
        for(int i = 0; i< parent.getChildCount(); i++){
            ViewGroup stackLayout = (ViewGroup) parent.getChildAt(i);
            String className = stackLayout.getClass().getName();
            if(className.contains("DockLayout")){
                for(int j=0; j<stackLayout.getChildCount(); j++){
                    child = (ViewGroup) stackLayout.getChildAt(j);
                    if((child.getClass().getName().contains("StackLayout")))
                        return child;
                }
            }else if(className.contains("StackLayout"))
                return stackLayout;
        }
        return null;
    }

    /**
     * Moves the held progress banner into the layout of a newly shown page; with no progress
     * banner, any progress bar found there is just hidden.
     */
    public  static  void relocateTo(View newView) {
        ViewGroup parent = getParent(newView);
        if(parent == null)
            return;
        // If the first child is not a ProgressBar, the second child becomes the parent; an empty
        // parent yields null from getChildAt(1) and returns early.
        if(!((parent.getChildCount() > 0 ? parent.getChildAt(0) : parent) instanceof ProgressBar)) {
            if(!(parent.getChildAt(1) instanceof ViewGroup))
                return;
            parent = (ViewGroup) parent.getChildAt(1);
        }
        _progressBar = getProgressBar(parent);
        if (_progressBanner == null)
        {
            if (_progressBar != null)
                _progressBar.setVisibility(View.GONE);
            return;
        }

        // Shown before the move so the new page's progress bar takes the matching visibility.
        setProgressBannerVisibility(View.VISIBLE);
        // Detach from the old page first, since Android refuses to add a view that still has a
        // parent; a failure here is only logged.
        try {
            ((ViewGroup) _progressBanner.getParent()).removeView(_progressBanner);
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }

        parent.addView(_progressBanner, 1);
    }

    public static void dismissStandardBanner() {
        // Dismiss the standard banner which are there in pages.
        // And if there is progress completion banner then dismiss this too.
        if (_standardBanner != null && _standardBanner.getIsShown()) {
            removeAndDismissBanner(_standardBanner);
            _standardBanner = null;
        }
        // A completion banner is removed and its slot cleared, while a running progress banner is
        // made visible again.
        if (_progressBanner != null) {
            if (_progressBanner.isCompletionBanner()) {
                setProgressBannerVisibility(View.GONE);
                removeAndDismissBanner(_progressBanner);
                _progressBanner = null;
            } else
                setProgressBannerVisibility(View.VISIBLE);
        }


    }

    private static void removeAndDismissBanner(MDKBanner banner) {
        // Removes a shown banner from its parent and dismisses it
        if (banner != null && banner.getIsShown()) {
            // Each step is caught on its own so a failed removal still lets dismiss run.
            try {
                ((ViewGroup) banner.getParent()).removeView(banner);
            } catch (Exception e) {
                SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            }
            try {
                banner.dismiss();
            } catch (Exception e) {
                SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            }
        }
    }

    public static String getFinaText() {
        return _finalText;
    }

    /**
     * Closes the progress slot, shows the held standard banner again and clears the base text so a
     * later progress banner starts fresh.
     */
    public static void dismiss() {
        if (_progressBanner != null) {
            setProgressBannerVisibility(View.GONE);
            removeAndDismissBanner(_progressBanner);
            _progressBanner = null;
            setStandardBannerVisibility(View.VISIBLE);
            _initialProgressBannerMessage = "";
        }
    }

    /**
     * Rebuilds the progress text from the base message saved at the progress show, the sub-message
     * and the new dynamic data, then posts the change to the UI thread; nothing happens unless a
     * progress banner is shown.
     */
    public static void updateText(JSONObject dynamicDataObj) {
        if (_progressBanner != null && _progressBanner.getIsShown()) {
            _finalText = CommonUtil.prepareIndicatorTextFormat(_appContext,_initialProgressBannerMessage,_subMessage,dynamicDataObj);
            _appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _progressBanner.setMessage(_finalText);
                    } catch (Exception e) {
                        SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Clears only per-call text and context; banners, timer tasks, _type and the base progress
     * message survive across calls.
     */
    private static void reset() {
        _finalText = "";
        _message = "" ;
        _subMessage = "";
        _closeButtonCaption = "";
        _appContext = null;
        _appActivity = null;
    }
}
