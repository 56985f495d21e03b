package com.sap.cloud.mobile.odata;

/**
 * The error a service returned (OData error object): code, message, language, target, details
 * and inner error.
 */
public class ErrorResponse {
    private String code_ = "";
    private String message_ = "";
    private String language_;
    private String target_;
    private String innerDetails_;
    private final ErrorResponseList details_ = new ErrorResponseList();

    public ErrorResponse() {
    }

    public String getCode() {
        return code_;
    }

    public ErrorResponseList getDetails() {
        return details_;
    }

    /**
     * The inner error as JSON or XML text, or null.
     */
    public String getInnerDetails() {
        return innerDetails_;
    }

    public String getLanguage() {
        return language_;
    }

    public String getMessage() {
        return message_;
    }

    public String getTarget() {
        return target_;
    }

    public void setCode(String value) {
        code_ = value;
    }

    public void setInnerDetails(String value) {
        innerDetails_ = value;
    }

    public void setLanguage(String value) {
        language_ = value;
    }

    public void setMessage(String value) {
        message_ = value;
    }

    public void setTarget(String value) {
        target_ = value;
    }
}
