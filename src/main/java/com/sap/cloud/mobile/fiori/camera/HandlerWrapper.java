package com.sap.cloud.mobile.fiori.camera;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerWrapper {
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    public void startHandlerThread(String threadName){
        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void stopHandlerThread() throws InterruptedException {
        if (mHandlerThread != null) {
            // Messages already due still run before the looper exits; join then blocks the caller
            // until the thread has ended (a caller on the thread itself cannot wait for it).
            mHandlerThread.quitSafely();
            if (Thread.currentThread() != mHandlerThread) {
                mHandlerThread.join();
            }
        }
    }

    /**
     * Returns null until startHandlerThread has run.
     */
    public Handler getHandler() {
        return mHandler;
    }



}
