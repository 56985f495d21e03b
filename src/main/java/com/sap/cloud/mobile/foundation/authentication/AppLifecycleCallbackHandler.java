package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState.SDKEventType;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a singleton class to monitor the Application lifecycle change events includes fore-ground and back-ground
 * It is also monitoring the activity lifecycle events in onCreated, onResume, onPaused, onStopped etc.
 */
public class AppLifecycleCallbackHandler implements Application.ActivityLifecycleCallbacks {

  // Lock guarding the singleton and the lifecycle state
  private static Object sLockObject = new Object();

  private static AppLifecycleCallbackHandler sInstance = null;

  // Number of started activities minus the number of stopped activities
  private int startedMinusStopped = 0;

  // Checked before the application state is changed on start and stop
  private boolean isActivityChangingConfigurations = false;

  private WeakReference<Activity> currentActivityWeakReference = null;

  /*
   * Timer started in onPause that turns off onboarding after TIMEOUT seconds unless an activity resumes
   */
  private Timer timer;

  private Timer forgeGroundTimer;
  /**
   * The value is in seconds. Both timers multiply it by 1000, so 600 gives 600,000 ms, which is
   * ten minutes.
   */
  private long TIMEOUT = 600L;
  private boolean isFireRequest = false;

  private AppLifecycleCallbackHandler() {

    // Once a session is created or started, the foreground timer from onActivityCreated no longer
    // turns off onboarding. Nothing in this class sets the flag back to false.
    SDKApplicationState.get().addObserver((o, arg) -> {
      SDKEventType type = (SDKEventType) arg;
      if (type == SDKEventType.SESSION_CREATED || type == SDKEventType.SESSION_START) {
        isFireRequest = true;
      }
    });
  }

  public static AppLifecycleCallbackHandler getInstance() {
    synchronized (sLockObject) {
      if (sInstance == null) {
        sInstance = new AppLifecycleCallbackHandler();
      }
    }
    return sInstance;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    synchronized (sLockObject) {
      // Only one foreground timer is pending at a time. onActivityPaused cancels it, so it fires
      // only if no activity pauses within TIMEOUT seconds.
      if (forgeGroundTimer == null) {
        forgeGroundTimer = new Timer();
        forgeGroundTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            if (!isFireRequest) {
              MobileServices.getInstance().setOnboarding(false);
            }
          }
        }, TIMEOUT * 1000);
      }
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    synchronized (sLockObject) {
      ++startedMinusStopped;
      // The started activity becomes the current one, so getActivity has a target before
      // onActivityResumed runs.
      currentActivityWeakReference = new WeakReference<>(activity);

      // The first started activity moves the application to the foreground
      if (startedMinusStopped == 1 && !isActivityChangingConfigurations){
        SDKApplicationState.get().setApplicationState(SDKEventType.ONFRONT);
      }
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    synchronized (sLockObject) {
      currentActivityWeakReference = new WeakReference<>(activity);

      // Resuming any activity cancels the onboarding timeout that the last pause started.
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    synchronized (sLockObject) {
      if(forgeGroundTimer != null) {
        forgeGroundTimer.cancel();
        forgeGroundTimer = null;
      }
      // Pausing again before a resume keeps the first pause's deadline instead of restarting it.
      if (timer == null) {
        /*
         *  Turn off onboarding unless an activity is resumed before the timeout elapses
         */
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            // Turning off onboarding flag
            MobileServices.getInstance().setOnboarding(false);
          }

        }, TIMEOUT * 1000);
      }

    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    synchronized (sLockObject) {
      // Balanced start/stop calls bring this back to 0, which is what isInForeground reports as
      // background.
      --startedMinusStopped;
      isActivityChangingConfigurations = activity.isChangingConfigurations();

      // The last stopped activity moves the application to the background
      if (startedMinusStopped == 0 && !isActivityChangingConfigurations) {
        SDKApplicationState.get().setApplicationState(SDKEventType.ONBACKGROUD);
      }
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  public boolean isInForeground() {
    synchronized (sLockObject) {
      return startedMinusStopped > 0;
    }
  }

  /**
   * To get the current Activity open in UI
   *
   * @return Activity or null
   */
  public Activity getActivity() {
    Activity activity = null;
    synchronized (sLockObject) {
      // The weak reference does not keep the activity alive, so get() returns null once it has
      // been collected.
      if (currentActivityWeakReference != null) {
        activity = currentActivityWeakReference.get();
        return activity;
      }
    }
    return activity;
  }

}
