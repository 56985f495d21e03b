package com.sap.cloud.mobile.onboarding.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment, kept over configuration changes, that runs {@link ActionHandlerTask}s: each
 * task's execute on a worker thread, then its after on the main thread while the fragment is
 * still added.
 */
public class ActionHandlerTaskFragment extends Fragment {
    private Thread worker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void start(final ActionHandlerTask task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        worker = new Thread(() -> {
            try {
                task.execute();
            } catch (InterruptedException e) {
                return;
            }
            mainHandler.post(() -> {
                if (isAdded()) {
                    task.after();
                }
            });
        });
        worker.start();
    }

    /**
     * Interrupts the running task.
     */
    public void interrupt() {
        if (worker != null) {
            worker.interrupt();
        }
    }
}
