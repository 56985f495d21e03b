package com.sap.cloud.mobile.foundation.networking;

import okhttp3.Response;

/**
 * Exception used to convey HTTP response information.
 *
 * The response can be obtained using the response() method of the HTTP exception.
 */
public class HttpException extends RuntimeException {

    /**
     * The response is held as given. Its body is not read or closed here.
     */
    private Response exceptionalResponse;

    /**
     * Constructs a HTTP response exception with the {@link Response} as the detailed message.
     * @param response the response to convey as an exception
     * @throws NullPointerException The response cannot be null
     */
    public HttpException(Response response) {
        // Example message: "HTTP 404 Not Found". A null response throws NullPointerException here.
        super("HTTP " + response.code() + " " + response.message());
        this.exceptionalResponse = response;
    }

    public int code() {
        return exceptionalResponse.code();
    }

    public String message() {
        return exceptionalResponse.message();
    }

    public Response response() {
        return exceptionalResponse;
    }
}
