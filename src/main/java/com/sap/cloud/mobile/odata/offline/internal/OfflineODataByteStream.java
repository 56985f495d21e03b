package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.ByteStream;
import com.sap.smp.client.odata.offline.lodata.Response;

/**
 * The content of a media stream response, with its media type and ETag.
 */
public class OfflineODataByteStream extends ByteStream {
    public OfflineODataByteStream(Response response) {
        super(response.getMediaStream());
        setMediaType(response.getHeader("Content-Type"));
        setEntityTag(response.getHeader("ETag"));
    }
}
