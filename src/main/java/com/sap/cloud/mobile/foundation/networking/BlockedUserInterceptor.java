package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Optional interceptor to handle when a user is blocked.
 * return a block type to the caller, to enable proper error handling.
 */
public class BlockedUserInterceptor implements Interceptor {

    private final String BLOCKED_HEADER_NAME = "X-MESSAGE-CODE";
    private final String REGISTRATION_BLOCKED = "REG_BLOCKED";
    private final String TRAFFIC_BLOCKED = "TRAFFIC_BLOCKED";
    private final String TRAFFIC_AND_REGISTRATION_BLOCKED = "TRAFFIC_REG_BLOCKED";
    /**
     * The header value "TRAFFIC_REG_WIPED" maps to REGISTRATION_WIPED.
     */
    private final String REGISTRATION_WIPED = "TRAFFIC_REG_WIPED";

    public enum BlockType {
        /**
         * Used for any header value that matches none of the known codes. It still triggers the
         * callback.
         */
        UNDEFINED_BLOCK,
        REGISTRATION_BLOCKED,
        TRAFFIC_BLOCKED,
        TRAFFIC_AND_REGISTRATION_BLOCKED,
        REGISTRATION_WIPED
    }

    /**
     * When creating a BlockedUserInterceptor, a caller needs to provide a unique {@link BlockedUserCallback}. When an
     * HTTP request is made by the caller and the server returns a 403 response with the X-MESSAGE-CODE header, the provided
     * {@link BlockedUserCallback}'s handleBlockedUser() method will be called.
     */
    public BlockedUserInterceptor(BlockedUserCallback blockedUserCallback){
        this.blockedUserCallback = blockedUserCallback;
    }

    /**
     * This state belongs to the interceptor instance and is shared by every request through the
     * client.
     */
    private boolean firedCallback = false;

    private BlockType lastBlockedType = BlockType.UNDEFINED_BLOCK;

    private final BlockedUserCallback blockedUserCallback;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);

        // Only a 403 that carries X-MESSAGE-CODE reports a block. A 403 without that header leaves
        // the state unchanged.
        if (originalResponse.code() == 403) {

            String headerValue = originalResponse.header(BLOCKED_HEADER_NAME);

            if(headerValue != null) {
                BlockType blockType = getBlockedType(headerValue);
                boolean fire;
                synchronized (this) {
                    // only fire if we have NOT yet called-back, or the type of "block message" has changed.
                    fire = !(firedCallback && blockType == lastBlockedType);
                    if (fire) {
                        firedCallback = true;
                        lastBlockedType = blockType;
                    }
                }
                if (fire) {
                    // Example: two TRAFFIC_BLOCKED responses in a row fire once. TRAFFIC_BLOCKED
                    // followed by REG_BLOCKED fires twice.
                    blockedUserCallback.handleBlockedUser(blockType);
                }
            }

        } else if (originalResponse.code() == 200) {
            // Only a 200 clears the state. Other codes such as 401 or 500 keep it, so a repeat of
            // the same block stays silent.
            synchronized (this) {
                if (firedCallback) {
                    firedCallback = false;
                    lastBlockedType = BlockType.UNDEFINED_BLOCK;
                }
            }
        }

        return originalResponse;
    }

    private BlockType getBlockedType(String status) {

        BlockType blockType;

        // The match ignores case, and the English locale keeps upper-casing independent of the
        // device language. "reg_blocked" maps to REGISTRATION_BLOCKED.
        switch (status.toUpperCase(Locale.ENGLISH)) {
            case REGISTRATION_BLOCKED:
                blockType = BlockType.REGISTRATION_BLOCKED;
                break;
            case TRAFFIC_BLOCKED:
                blockType = BlockType.TRAFFIC_BLOCKED;
                break;
            case TRAFFIC_AND_REGISTRATION_BLOCKED:
                blockType = BlockType.TRAFFIC_AND_REGISTRATION_BLOCKED;
                break;
            case REGISTRATION_WIPED:
                blockType = BlockType.REGISTRATION_WIPED;
                break;
            default:
                blockType = BlockType.UNDEFINED_BLOCK;
        }

        return blockType;
    }

    /**
     * The callback to be invoked when a user is blocked.
     */
    public interface BlockedUserCallback {
        /**
         * Handle a user that has been blocked (unauthorized to access the service), based on a BlockerType.
         * @param blockType the blocked type
         */
        void handleBlockedUser(BlockType blockType);
    }
}
