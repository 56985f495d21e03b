package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor retries a request once after an SSL handshake failure if a session certificate
 * (private key) is present for the request's host and port.
 */
public class CertificateFailureInterceptor implements Interceptor {
  private static Logger sLogger = LoggerFactory.getLogger(CertificateFailureInterceptor.class);

  private SslClientAuth sslClientAuth;

  public CertificateFailureInterceptor(SslClientAuth sslClientAuth) {
    this.sslClientAuth = sslClientAuth;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    try {
      // The first attempt. Any other exception propagates unchanged.
      return chain.proceed(request);
    } catch (SSLHandshakeException sslHandshakeException) {
      // Without a session key for this host and port, the original handshake exception is
      // rethrown.
      if (!isSessionCertificatePresent(request)) {
        throw sslHandshakeException;
      }
      sLogger.debug("Retry request after handshake error");
      // The request is retried only once, and a second failure propagates. Calling proceed twice
      // requires this to be an application interceptor, because OkHttp network interceptors must
      // call proceed exactly once.
      return chain.proceed(request);
    }
  }

  private boolean isSessionCertificatePresent(Request request) {
    HttpUrl url = request.url();
    return sslClientAuth.getSessionPrivateKey(url.host(), url.port()) != null;
  }
}
