/*
 * Sends a blocking HTTP request to a URL and returns whether it completed; on a network failure it
 * returns false and shows a retry dialog.
 */
package com.sap.mdk.client.ui.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.sap.mdk.client.ui.R;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetworkUtil {
    static public boolean pingTest(String url, Activity activity){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            // Any response counts as reachable, whatever its status code, and it is closed at once
            // because only completion matters.
            client.newCall(request).execute().close();
            return true;
        } catch (IOException e) {
            // The dialog is posted to the main looper because this call may run off the UI thread.
            new Handler(Looper.getMainLooper()).post(new  Runnable(){
                public  void run(){
                    new AlertDialog.Builder(activity).
                            setTitle(R.string.authentication_failed_key).
                            setMessage(R.string.network_unreachable_key).
                            setPositiveButton(R.string.dialog_action_retry, (dialog, which) -> {
                                dialog.dismiss();
                            }).
                            create().
                            show();
                }
            });
            return false;
        }
    }
}
