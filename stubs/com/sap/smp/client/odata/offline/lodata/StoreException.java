// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

/**
 * A failure inside the engine, with the code and message of the provider's error table; public
 * calls turn it into their LODataError or an ERR response.
 */
final class StoreException extends RuntimeException {
    final int code;
    final int status;

    StoreException(ErrorCode error, Object... args) {
        super(String.format(error.getMessage(), args));
        code = error.getCode();
        status = error.getHTTPStatusCode();
    }
}
