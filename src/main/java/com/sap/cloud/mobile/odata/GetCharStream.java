/*
 * Wraps an inner CharStream so that reads pass straight through, while close releases the HTTP
 * request and feeds the DataMetric counters it was given. All setters must be called before
 * readChar or close, because none of the fields is checked for null.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * A response read as characters: closing closes the HTTP request and records the time taken and
 * the bytes (and gzip bytes) received.
 */
class GetCharStream extends CharStream {
    private OnlineODataProvider dataService_;
    private DataMetric timeTaken_;
    private DataMetric bytesRead_;
    private DataMetric gzipBytes_;
    private HttpRequest httpRequest_;
    private long startTime_;
    private CharStream innerStream_;

    public void setDataService(OnlineODataProvider value) { dataService_ = value; }

    public void setTimeTaken(DataMetric value) { timeTaken_ = value; }

    public void setBytesRead(DataMetric value) { bytesRead_ = value; }

    public void setGzipBytes(DataMetric value) { gzipBytes_ = value; }

    public void setHttpRequest(HttpRequest value) { httpRequest_ = value; }

    public void setStartTime(long value) { startTime_ = value; }

    public void setInnerStream(CharStream value) { innerStream_ = value; }

    public int readChar() {
        return innerStream_.readChar();
    }

    public void close() {
        // The finally block closes the request and updates the metrics even when closing the inner
        // stream throws.
        try {
            innerStream_.close();
        } finally {
            dataService_.closeHttpRequest(httpRequest_);
            // Elapsed time is the clock reading at close minus the start time the caller set, so
            // that start must be taken with SystemClock.microTime too.
            timeTaken_.add(SystemClock.microTime() - startTime_);
            bytesRead_.add(httpRequest_.getResponseDataCount());
            // Gzip bytes are added only when the response reports a nonzero gzip count, so
            // uncompressed responses leave that metric unchanged.
            if (httpRequest_.getResponseGzipCount() != 0) {
                gzipBytes_.add(httpRequest_.getResponseGzipCount());
            }
        }
    }
}
