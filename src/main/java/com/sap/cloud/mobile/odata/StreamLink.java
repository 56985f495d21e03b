package com.sap.cloud.mobile.odata;

/**
 * The links and attributes of a stream property value or of a media entity's media resource.
 */
public class StreamLink extends DataValue {
    private final Property streamProperty_;
    private String editLink_;
    private String readLink_;
    private String valuePath_;
    private boolean offline_;
    private String entityTag_;
    private String mediaType_;

    public StreamLink(Property streamProperty) {
        streamProperty_ = streamProperty;
    }

    StreamLink copy() {
        StreamLink copy = new StreamLink(streamProperty_);
        copy.editLink_ = editLink_;
        copy.readLink_ = readLink_;
        copy.valuePath_ = valuePath_;
        copy.offline_ = offline_;
        copy.entityTag_ = entityTag_;
        copy.mediaType_ = mediaType_;
        return copy;
    }

    public DataType getDataType() {
        return BasicType.STREAM;
    }

    public String getEditLink() {
        return editLink_;
    }

    public String getEntityTag() {
        return entityTag_;
    }

    public String getMediaType() {
        return mediaType_;
    }

    public String getReadLink() {
        return readLink_;
    }

    public Property getStreamProperty() {
        return streamProperty_;
    }

    /**
     * The path of the stream's content relative to the service root, as PathResolver worked it
     * out from the entity's URL.
     */
    public String getValuePath() {
        return valuePath_;
    }

    /**
     * Name of the stream for metrics: the stream property's qualified name.
     */
    public String metricBaseName() {
        return streamProperty_ == null ? "stream" : streamProperty_.getQualifiedName();
    }

    /**
     * True when the content is held in the offline store (not only on the server).
     */
    public boolean isOffline() {
        return offline_;
    }

    public void setOffline(boolean value) {
        offline_ = value;
    }

    public void setEditLink(String value) {
        editLink_ = value;
    }

    public void setEntityTag(String value) {
        entityTag_ = value;
    }

    public void setMediaType(String value) {
        mediaType_ = value;
    }

    public void setReadLink(String value) {
        readLink_ = value;
    }

    public void setValuePath(String value) {
        valuePath_ = value;
    }
}
