package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor implementation for OTP authentication.
 */
public class OtpInterceptor implements Interceptor {
    /**
     * Retries a request once after an OTP challenge. Concurrent challenged calls share a single
     * authentication flow.
     */
    private OtpConfiguration otpConfiguration;
    private OtpProcessor otpProcessor;
    private volatile Call authenticatingCall;
    private ReentrantLock flowLock = new ReentrantLock();
    private boolean flowSucceeded = false;
    private ConcurrentLinkedQueue<Call> queuedCalls = new ConcurrentLinkedQueue<>();

    public OtpInterceptor(OtpConfiguration configuration) {
        this.otpConfiguration = configuration;
        this.otpProcessor = new OtpWebViewProcessor(configuration);
    }

    public OtpInterceptor(OtpProcessor otpProcessor, OtpConfiguration configuration) {
        this.otpProcessor = otpProcessor;
        this.otpConfiguration = configuration;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if(isChallenge(response)) {
            if (response.body() != null) {
                // The challenged body is closed before the same request is retried. If the retry
                // is challenged again, that response is returned unchanged.
                response.body().close();
            }

            performFlow(chain.call());

            return chain.proceed(chain.request());
        } else {
            return response;
        }
    }

    /**
     * Concurrently perform the authentication flow.
     * <p>
     * The first caller will notice there is not an authentication flow in progress and will start the flow
     * and continue when the web view is dismissed.  Other callers will be queued, and bypass the rest of the authentication once the flow has completed.
     *
     * @param call  the caller's API call
     */
    private void performFlow(Call call) throws IOException {
        // The first caller runs the flow. Others block on lock() and rerun it only if the last
        // flow did not succeed and their call is not canceled. If authenticate throws,
        // flowSucceeded stays false and the exception reaches this caller.
        boolean ownFlowLock = flowLock.tryLock();

        if(ownFlowLock) {
            authenticatingCall = call;
            queuedCalls.remove(authenticatingCall); // Don't show current call in queue

            try {
                // Reset only while holding the lock, so calls still queued behind a flow that
                // succeeded see its result.
                flowSucceeded = false;
                otpProcessor.authenticate();

              flowSucceeded = true;
            } finally {
                authenticatingCall = null;
                flowLock.unlock();
            }
        } else {
            queuedCalls.add(call);

            flowLock.lock();

            try {
                if(!flowSucceeded && !call.isCanceled()) {
                    // the previous flow failed, so try it again for this call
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
     * Check if the response is an OTP challenge response.
     * <p>
     * A challenge means our session was bad, but the authentication processing can fix that.
     *
     * @param response  the response from a call
     * @return true if the response indicates we need to attempt to authenticate the request
     */
    private boolean isChallenge(Response response) {
        String challengeHeader = response.header(otpConfiguration.getChallengeHeaderName());
        return challengeHeader != null && challengeHeader.equals(otpConfiguration.getChallengeHeaderValue());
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
        // This is a read-only view of the live queue. Its contents change as calls join and leave.
        return Collections.unmodifiableCollection(queuedCalls);
    }
}
