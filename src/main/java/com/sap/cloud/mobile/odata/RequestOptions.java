package com.sap.cloud.mobile.odata;

/**
 * Options of one request.
 */
public class RequestOptions {
    /**
     * Default options, read-only.
     */
    public static final RequestOptions none = new ImmutableRequestOptions();

    private CancelToken cancelToken_;
    private boolean preferNoContent_ = false;
    private GlobalDateTime repeatabilityCreation_;
    private GlobalDateTime repeatabilityDeletion_;
    private boolean repeatable_ = false;
    private String requestID_;
    private boolean sendEmptyUpdate_ = false;
    private UpdateMode updateMode_ = UpdateMode.MERGE;

    public RequestOptions() {
    }

    /**
     * The options, or none for null.
     */
    public static RequestOptions noneIfNull(RequestOptions options) {
        return options == null ? none : options;
    }

    public CancelToken getCancelToken() { return cancelToken_; }

    /**
     * Ask the service not to return the created or updated entity.
     */
    public boolean getPreferNoContent() { return preferNoContent_; }

    public GlobalDateTime getRepeatabilityCreation() { return repeatabilityCreation_; }

    public GlobalDateTime getRepeatabilityDeletion() { return repeatabilityDeletion_; }

    /**
     * Send the request so that the service may recognise a repeat of it (RequestID and
     * RepeatabilityCreation headers).
     */
    public boolean getRepeatable() { return repeatable_; }

    public String getRequestID() { return requestID_; }

    /**
     * Send an update even when no property changed.
     */
    public boolean getSendEmptyUpdate() { return sendEmptyUpdate_; }

    public UpdateMode getUpdateMode() { return updateMode_; }

    public void setCancelToken(CancelToken value) { cancelToken_ = value; }

    public void setPreferNoContent(boolean value) { preferNoContent_ = value; }

    public void setRepeatabilityCreation(GlobalDateTime value) { repeatabilityCreation_ = value; }

    public void setRepeatabilityDeletion(GlobalDateTime value) { repeatabilityDeletion_ = value; }

    public void setRepeatable(boolean value) { repeatable_ = value; }

    public void setRequestID(String value) { requestID_ = value; }

    public void setSendEmptyUpdate(boolean value) { sendEmptyUpdate_ = value; }

    public void setUpdateMode(UpdateMode value) { updateMode_ = value; }
}
