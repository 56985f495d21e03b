package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An interceptor implementation for SAML authentication.
 */
public class SamlInterceptor implements Interceptor {

    private static Logger sLogger = LoggerFactory.getLogger(SamlInterceptor.class);

    private SamlProcessor processor;

    private volatile Call authenticatingCall;

    /**
     * Defaults, used by constructors that take no header name or value.
     */
    private String challengeHeaderName = "com.sap.cloud.security.login";
    private String challengeHeaderValue = "login-request";

    private final ReentrantLock flowLock = new ReentrantLock();
    /**
     * Cleared when a flow starts and set only when authenticate returns normally. Queued callers
     * read it after acquiring the lock to decide whether to rerun the flow.
     */
    private volatile boolean validSession = false;
    private ConcurrentLinkedQueue<Call> queuedCalls = new ConcurrentLinkedQueue<>();

    public SamlInterceptor(SamlProcessor processor, String challengeHeaderName, String challengeHeaderValue) {
        this.processor = processor;
        this.challengeHeaderName = challengeHeaderName;
        this.challengeHeaderValue = challengeHeaderValue;
    }

    public SamlInterceptor(SamlProcessor processor) {
        this.processor = processor;
    }

    public SamlInterceptor(SettingsParameters applicationConfig) {
        // This constructor and the no-argument one keep the default challenge header.
        this(new SamlWebViewProcessor(applicationConfig));
    }

    public SamlInterceptor(SamlConfiguration configuration) {
        this.processor = new SamlWebViewProcessor(configuration);
        this.challengeHeaderName = configuration.getChallengeHeaderName();
        this.challengeHeaderValue = configuration.getChallengeHeaderValue();
    }

    public SamlInterceptor() {
        this(new SamlWebViewProcessor());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if(isChallenge(response)) {
            if (response.body() != null) {
                // The challenged body is closed before the retry. The request is retried once, and
                // a second challenge is returned to the caller unchanged.
                response.body().close();
            }

            sLogger.debug("SAML challenge detected");
            performFlow(chain.call());
            // retry the original call
            return chain.proceed(chain.request());
        } else {
            return response;
        }
    }

    /**
     * Concurrently perform the authentication flow.
     * <p>
     * The first caller will notice there is not an authentication flow in progress and will start the flow
     * and continue when the web view is dismissed.  Other callers will be queued, and bypass the
     * rest of the authentication once the flow has completed.  If the authentication flow should
     * fail, a queued caller will attempt it again, unless its call has been canceled.
     *
     * @param call  the caller's API call
     */
    private void performFlow(Call call) throws IOException {
        // The first caller runs the flow while the others wait on lock(). A waiter reruns it only
        // if the session is still invalid and its call was not canceled.
        boolean ownFlowLock = flowLock.tryLock();

        if(ownFlowLock) {
            authenticatingCall = call;
            queuedCalls.remove(authenticatingCall); // Don't show current call in queue
            // Cleared at the start so that waiters behind a flow that throws see false and retry.
            validSession = false;

            // authenticate() may throw; the exception is passed on to the caller
            try {
                processor.authenticate();

                validSession = true;
            } finally {
                authenticatingCall = null;
                flowLock.unlock();
            }
        } else {
            queuedCalls.add(call);

            flowLock.lock();

            try {
                if(!validSession && !call.isCanceled()) {
                    // The reentrant lock is already held, so the nested tryLock succeeds. The hold
                    // count rises from 1 to 2, then each finally block drops it by one back to 0.
                    performFlow(call);
                } else {
                    queuedCalls.remove(call);
                }
            } finally {
                flowLock.unlock();
            }
        }
    }

    /**
     * Check if the response is a SAML challenge response.
     * <p>
     * A challenge means our session was bad, but the authentication processing can fix that.
     *
     * @param response  the response from a call
     * @return true if the response indicates we need to attempt to authenticate the request
     */
    private boolean isChallenge(Response response) {
        String challengeHeader = response.header(challengeHeaderName);
        // A missing header is not a challenge. The value must match exactly, including case.
        return challengeHeader != null && challengeHeader.equals(challengeHeaderValue);
    }

    /**
     * Get the Call that is being authenticated.
     *
     * @return the Call that is being authenticated
     */
    public Call getAuthenticatingCall() {
        return authenticatingCall;
    }

    /**
     * Get the calls that are currently queued.
     *
     * @return all Calls that have received a challenge but are waiting to proceed
     */
    public Collection<Call> getQueuedCalls() {
        // This is a read-only view of the live queue, not a snapshot.
        return Collections.unmodifiableCollection(queuedCalls);
    }
}
