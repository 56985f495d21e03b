/*
 * Checks NetworkUtil.pingTest. Any HTTP answer, even a 503, counts as reachable and shows nothing,
 * while a refused connection returns false and shows the retry dialog with the network_unreachable
 * message. The helper idles the main looper after the ping, so dialogs the ping posts are shown
 * before the assertions run.
 */
package com.sap.mdk.client.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private static boolean ping(String url, AppCompatActivity activity) {
        // pingTest blocks, so the caller runs it off the main thread.
        boolean reachable = CompletableFuture.supplyAsync(() -> NetworkUtil.pingTest(url, activity)).join();
        // Any dialog posted to the main thread is shown by this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return reachable;
    }

    @Test
    public void anyAnswerIsReachableAndNoAnswerShowsTheRetryDialog() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MockWebServer server = new MockWebServer();
        // A 503 is still an answer, so the server counts as reachable.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/mobileservices/ping").toString();

        assertTrue(ping(url, activity));
        assertNull(ShadowDialog.getLatestDialog());

        // With the server down, the same URL gets no answer at all.
        server.shutdown();
        assertFalse(ping(url, activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.sap.mdk.client.ui.R.string.network_unreachable_key),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
