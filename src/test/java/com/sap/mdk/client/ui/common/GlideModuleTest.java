/*
 * Loads an HTTPS image through ImageUtil and Glide, to show that Glide fetches with the client
 * held by ClientProvider. The server's certificate is trusted only by that client, and the client
 * adds an X-App header. A decoded image together with the recorded header therefore proves the
 * request went through it. Glide's singleton is torn down before the load, so the fresh instance
 * picks up that client, and again after the test.
 */
package com.sap.mdk.client.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GlideModuleTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
        // Drops the Glide instance built with this test's client, so later tests build their own.
        Glide.tearDown();
    }

    @Test
    public void httpsImagesLoadThroughTheSharedClientGlideIsConfiguredWith() throws Exception {
        // The image host's certificate is trusted only by the app's shared client.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Trust is built from the same certificate the server presents; no other trust is added.
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        ClientProvider.set(new OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-App", "mdk").build())).build());
        Bitmap image = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Discards any Glide instance built before the client above was set.
        Glide.tearDown();

        BitmapDrawable[] loaded = new BitmapDrawable[1];
        ImageUtil.getImageDrawableAsynch("https://127.0.0.1:" + server.getPort() + "/logo.png", context, false, null, new ImageResponseHandlerImpl() {
            @Override
            public void onSuccess(BitmapDrawable drawable, String... params) {
                loaded[0] = drawable;
            }
        });
        // Glide delivers results on the main thread, so the loop idles the main looper and waits
        // up to 500 × 10 ms, about five seconds, for the handler.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // A magenta centre pixel shows the PNG was both fetched and decoded.
        assertEquals(Color.MAGENTA, loaded[0].getBitmap().getPixel(2, 2));
        assertEquals("mdk", server.takeRequest().getHeader("X-App"));
        // Glide hands out the app's GlideRequests type, so the app's module is the one in use.
        assertTrue(Glide.with(context) instanceof GlideRequests);
    }
}
