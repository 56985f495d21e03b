package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * A downloaded stream: reads come from the response; closing closes the HTTP request and adds
 * the time since the start to the metric.
 */
class GetByteStream extends ByteStream {
    private OnlineODataProvider dataService_;
    private DataMetric timeTaken_;
    private HttpRequest httpRequest_;
    private long startTime_;
    private ByteStream innerStream_;

    public void setDataService(OnlineODataProvider value) { dataService_ = value; }

    public void setTimeTaken(DataMetric value) { timeTaken_ = value; }

    public void setHttpRequest(HttpRequest value) { httpRequest_ = value; }

    public void setStartTime(long value) { startTime_ = value; }

    public void setInnerStream(ByteStream value) { innerStream_ = value; }

    public int readBytes(byte[] buffer, int offset, int length) {
        return innerStream_.readBytes(buffer, offset, length);
    }

    public void close() {
        try {
            innerStream_.close();
        } finally {
            dataService_.closeHttpRequest(httpRequest_);
            timeTaken_.add(SystemClock.microTime() - startTime_);
        }
    }
}
