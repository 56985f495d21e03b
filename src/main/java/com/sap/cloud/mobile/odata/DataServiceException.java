package com.sap.cloud.mobile.odata;

/**
 * A failed data service call: the HTTP status (0 when there was no response), a message, and
 * the error response the service sent, if it could be read.
 */
public class DataServiceException extends RuntimeException {
    private String message_;
    private int status_ = 0;
    private ErrorResponse response_;

    private DataServiceException(String message) {
        message_ = message;
    }

    public static DataServiceException withMessage(String message) {
        return new DataServiceException(message);
    }

    /**
     * An error for a response status, with the response body as message.
     */
    public static DataServiceException withStatus(int status, String body) {
        DataServiceException error = new DataServiceException(body);
        error.status_ = status;
        return error;
    }

    public static DataServiceException withResponse(int status, String message, ErrorResponse response) {
        DataServiceException error = new DataServiceException(message);
        error.status_ = status;
        error.response_ = response;
        return error;
    }

    public String getMessage() {
        return message_;
    }

    public ErrorResponse getResponse() {
        return response_;
    }

    public int getStatus() {
        return status_;
    }

    public void setMessage(String value) {
        message_ = value;
    }

    public void setResponse(ErrorResponse value) {
        response_ = value;
    }

    public void setStatus(int value) {
        status_ = value;
    }
}
