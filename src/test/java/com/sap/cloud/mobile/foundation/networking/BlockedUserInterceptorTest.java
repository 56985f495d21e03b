/*
 * Covers three networking helpers. BlockedUserInterceptor turns 403 responses that carry an
 * X-MESSAGE-CODE header into block reports, LockWipePolicy decides from a last-use date whether to
 * lock or wipe, and WebkitCookieJar shares cookies with Android's CookieManager. The HTTP tests
 * answer from responses queued on a MockWebServer, one per call.
 */
package com.sap.cloud.mobile.foundation.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockedUserInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Each call consumes one queued response; closing it lets the next call reuse the connection.
     */
    private void get(OkHttpClient client) throws IOException {
        client.newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
    }

    @Test
    public void blockedUserIsReportedOncePerBlockUntilAccessWorksAgain() throws Exception {
        List<BlockedUserInterceptor.BlockType> blocks = new ArrayList<>();
        // The listener is the list's add method, so the list records every report in the order it
        // was made.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BlockedUserInterceptor(blocks::add)).build();
        // Traced: TRAFFIC_BLOCKED reports TRAFFIC_BLOCKED, and the lowercase repeat adds nothing.
        // REG_BLOCKED reports REGISTRATION_BLOCKED, and null sends a plain 200 with no code, which
        // in this test's terms means access works again. TRAFFIC_REG_WIPED then reports
        // REGISTRATION_WIPED, and the unknown code OTHER reports UNDEFINED_BLOCK.
        for (String code : new String[]{"TRAFFIC_BLOCKED", "traffic_blocked", "REG_BLOCKED", null, "TRAFFIC_REG_WIPED", "OTHER"}) {
            server.enqueue(code == null ? new MockResponse() : new MockResponse().setResponseCode(403).addHeader("X-MESSAGE-CODE", code));
            get(client);
        }
        assertEquals(Arrays.asList(BlockedUserInterceptor.BlockType.TRAFFIC_BLOCKED, BlockedUserInterceptor.BlockType.REGISTRATION_BLOCKED,
                BlockedUserInterceptor.BlockType.REGISTRATION_WIPED, BlockedUserInterceptor.BlockType.UNDEFINED_BLOCK), blocks);
    }

    @Test
    public void lockAndWipeFollowTheDaysSinceLastUse() {
        boolean[] locked = new boolean[1];
        boolean[] wiped = new boolean[1];
        // Enabled policy that locks after 7 days and wipes after 30. The callbacks flip
        // one-element arrays because a lambda can only capture effectively final variables.
        LockWipePolicy policy = new LockWipePolicy(true, 7, 30, () -> locked[0] = true, () -> wiped[0] = true);
        long day = 24L * 60 * 60 * 1000;
        // Six days is under the 7-day lock limit, so apply returns false. Eight days locks without
        // wiping, and 31 days also wipes.
        assertFalse(policy.apply(new Date(System.currentTimeMillis() - 6 * day)));
        assertTrue(policy.apply(new Date(System.currentTimeMillis() - 8 * day)));
        assertTrue(locked[0] && !wiped[0]);
        assertTrue(policy.apply(new Date(System.currentTimeMillis() - 31 * day)));
        assertTrue(wiped[0]);
        // A disabled policy returns false even for the epoch date, which is far past both limits.
        assertFalse(new LockWipePolicy(false, 7, 30).apply(new Date(0)));
    }

    @Test
    public void cookieJarSharesCookiesWithTheWebView() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebkitCookieJar()).build();
        // The first response sets a cookie; the second answers the request that should carry both
        // cookies.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=s1; Path=/"));
        server.enqueue(new MockResponse());
        get(client);
        assertTrue(CookieManager.getInstance().getCookie(server.url("/").toString()).contains("session=s1"));
        // The cookie is set straight in CookieManager, bypassing OkHttp, to show that the jar
        // reads it back.
        CookieManager.getInstance().setCookie(server.url("/").toString(), "web=w1");
        get(client);
        // Discards the first recorded request; only the second one carries both cookies.
        server.takeRequest();
        String cookie = server.takeRequest().getHeader("Cookie");
        assertTrue(cookie, cookie.contains("session=s1") && cookie.contains("web=w1"));
    }
}
