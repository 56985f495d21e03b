package com.sap.cloud.mobile.odata;

/**
 * A stream of content (bytes or characters) with its media type and entity tag.
 */
public abstract class StreamBase extends DataValue {
    private String entityTag_;
    private String mediaType_;

    public abstract void close();

    public DataType getDataType() {
        return BasicType.STREAM;
    }

    public String getEntityTag() {
        return entityTag_;
    }

    public String getMediaType() {
        return mediaType_;
    }

    public void setEntityTag(String value) {
        entityTag_ = value;
    }

    public void setMediaType(String value) {
        mediaType_ = value;
    }
}
