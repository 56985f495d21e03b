/*
 * Checks client-certificate handling in two places: an OkHttp client whose requests pass through
 * CertificateFailureInterceptor, and the WebView login page's client-certificate callback. The
 * handshake test runs a TLS mock server that demands a client certificate. A shared AtomicInteger
 * counts how often the key manager is asked for an alias; the key manager refuses on the first ask
 * and offers the held client certificate after that. The WebView test starts an OAuth2 flow on a
 * worker thread and hands the page's client a fake ClientCertRequest. It then checks that the
 * request reaches the supplied provider and that the provider's answer reaches the WebView
 * request.
 */
package com.sap.cloud.mobile.foundation.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.webkit.ClientCertRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

@RunWith(RobolectricTestRunner.class)
public class ClientCertificatesTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Server certificate with localhost as subject alternative name; in client() it is the only
     * certificate the client trusts.
     */
    private final HeldCertificate serverCertificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    /**
     * Client certificate the server trusts. Its private key is what the provider lambdas return,
     * and the WebView answer is compared to that key by identity.
     */
    private final HeldCertificate clientCertificate = new HeldCertificate.Builder().commonName("user").build();

    @After
    public void tearDown() throws Exception {
        // Releases the server after each test, whether or not the test started it.
        server.shutdown();
    }

    /** A key manager whose certificate becomes available after the first handshake asked for it (as a session certificate the user picks). */
    private X509KeyManager keyManager(AtomicInteger asked) {
        // getCertificateChain and getPrivateKey ignore the alias and always hand out the held
        // client certificate, so only chooseClientAlias decides whether a certificate is sent.
        return new X509KeyManager() {
            public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                // getAndIncrement returns the old count. The first call sees 0 and returns null,
                // so no certificate is sent and a server requiring one fails the handshake; every
                // later call sees 1 or more and returns "user".
                return asked.getAndIncrement() == 0 ? null : "user";
            }
            public X509Certificate[] getCertificateChain(String alias) {
                return new X509Certificate[]{clientCertificate.certificate()};
            }
            public PrivateKey getPrivateKey(String alias) {
                return clientCertificate.keyPair().getPrivate();
            }
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return new String[]{"user"};
            }
            // Server-side methods of the interface; a client socket has no use for them here, so
            // they return null.
            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return null;
            }
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return null;
            }
        };
    }

    /**
     * Builds one test's client: a TLS context holding the counting key manager and a trust manager
     * for the server certificate, plus CertificateFailureInterceptor with the given lookup.
     */
    private OkHttpClient client(SslClientAuth sslClientAuth, AtomicInteger asked) throws Exception {
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(serverCertificate.certificate()).build();
        // init must run before getSocketFactory, since an uninitialized SSLContext throws on that
        // call.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        // A null SecureRandom makes the context use its default source.
        context.init(new X509KeyManager[]{keyManager(asked)}, new TrustManager[]{trust.trustManager()}, null);
        // retryOnConnectionFailure(false) keeps OkHttp's own connection retry out, so a second
        // handshake counted in asked can only come from the interceptor.
        return new OkHttpClient.Builder().sslSocketFactory(context.getSocketFactory(), trust.trustManager())
                .addInterceptor(new CertificateFailureInterceptor(sslClientAuth)).retryOnConnectionFailure(false).build();
    }

    @Test
    public void handshakeFailureIsRetriedOnceWhenTheSessionHasACertificate() throws Exception {
        // The server presents its certificate and trusts the client certificate; false means it
        // does not act as a tunneling proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(serverCertificate)
                .addTrustedCertificate(clientCertificate.certificate()).build().sslSocketFactory(), false);
        // With client auth required, a handshake without a client certificate fails instead of
        // going on anonymously.
        server.requireClientAuth();
        // Only one response is queued; the failing first call never gets past the handshake, so
        // the response is still there for the second client.
        server.enqueue(new MockResponse().setBody("secret"));
        Request request = new Request.Builder().url(server.url("/data")).build();
        AtomicInteger asked = new AtomicInteger();

        try {
            // This lookup has a key for no host, so the interceptor has nothing to retry with: the
            // handshake exception reaches the caller after exactly one ask.
            client((host, port) -> null, asked).newCall(request).execute();
            fail();
        } catch (SSLHandshakeException expected) {
            assertEquals(1, asked.get());
        }
        // Reset so the second client's first handshake sees 0 and is refused again.
        asked.set(0);
        // This lookup returns the client key only for the mock server's host and port; any other
        // endpoint gets null.
        OkHttpClient client = client((host, port) ->
                host.equals(server.getHostName()) && port == server.getPort() ? clientCertificate.keyPair().getPrivate() : null, asked);
        // Trace: the first handshake sees asked=0 and is refused, and the retry sees 1 and sends
        // "user". So the body arrives and the count ends at 2.
        assertEquals("secret", client.newCall(request).execute().body().string());
        assertEquals(2, asked.get());
    }

    @Test
    public void webViewCertificateRequestGoesToTheProvider() throws Exception {
        ActivityController<Activity> app = WebViewFlows.foreground();
        // Array slots let the lambdas below record values, since captured locals must be
        // effectively final.
        CertificateRequest[] asked = new CertificateRequest[1];
        OAuth2Configuration configuration = new OAuth2Configuration.Builder().authUrl("https://login.example/a")
                .tokenUrl("https://login.example/t").clientId("c").redirectUrl("mdkclient://login.example").build();
        // authenticate runs on a worker thread. The second constructor argument is the certificate
        // provider: it records the request and answers it with the held key and a one-element
        // chain.
        Future<OAuth2Token> flow = WebViewFlows.onWorker(() -> new OAuth2WebViewProcessor(configuration, request -> {
            asked[0] = request;
            request.proceed(clientCertificate.keyPair().getPrivate(), new X509Certificate[]{clientCertificate.certificate()});
        }).authenticate());
        // Robolectric does not launch started activities, so the page is built from the very
        // intent the flow started.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewFlows.nextStarted(app.get(), WebViewActivity.class)).setup();
        Object[] answer = new Object[2];
        // Fake platform request for login.example:443 asking for RSA keys; its proceed stores what
        // the WebView would receive.
        WebViewFlows.client(page).onReceivedClientCertRequest(WebViewFlows.webView(page), new ClientCertRequest() {
            public String[] getKeyTypes() { return new String[]{"RSA"}; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return "login.example"; }
            public int getPort() { return 443; }
            public void proceed(PrivateKey privateKey, X509Certificate[] chain) { answer[0] = privateKey; answer[1] = chain; }
            public void ignore() { }
            public void cancel() { }
        });
        // The provider sees the same host, port and key types as the platform request.
        assertEquals("login.example", asked[0].getHost());
        assertEquals(443, asked[0].getPort());
        assertArrayEquals(new String[]{"RSA"}, asked[0].getKeyTypes());
        // assertSame: the exact key object the provider passed comes back through the platform
        // proceed.
        assertSame(clientCertificate.keyPair().getPrivate(), answer[0]);
        // Closing the page without any redirect makes the flow fail, which await reports as
        // ExecutionException.
        WebViewFlows.close(page);
        try {
            WebViewFlows.await(flow);
            fail();
        } catch (ExecutionException expected) {
        }
        WebViewFlows.close(app);
    }
}
