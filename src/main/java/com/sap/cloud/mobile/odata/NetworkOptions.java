package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.http.HttpHandler;

/**
 * Network settings of an online provider: the HTTP handler, compression, streaming and the
 * tunnelling of HTTP methods (sent as POST with the real method in the tunnelling header).
 */
public class NetworkOptions {
    private boolean allowTunneling_ = true;
    private boolean compressResponses_ = true;
    private HttpHandler httpHandler_;
    private boolean streamDownloads_ = false;
    private boolean streamUploads_ = false;
    private StringList tunneledMethods_ = new StringList();
    private String tunnelingHeader_ = "X-HTTP-Method";

    public boolean getAllowTunneling() { return allowTunneling_; }

    public boolean getCompressResponses() { return compressResponses_; }

    public HttpHandler getHttpHandler() { return httpHandler_; }

    public boolean getStreamDownloads() { return streamDownloads_; }

    public boolean getStreamUploads() { return streamUploads_; }

    /**
     * The methods to tunnel (e.g. "PATCH", "PUT", "DELETE").
     */
    public StringList getTunneledMethods() { return tunneledMethods_; }

    public String getTunnelingHeader() { return tunnelingHeader_; }

    public void setAllowTunneling(boolean value) { allowTunneling_ = value; }

    public void setCompressResponses(boolean value) { compressResponses_ = value; }

    public void setHttpHandler(HttpHandler value) { httpHandler_ = value; }

    public void setStreamDownloads(boolean value) { streamDownloads_ = value; }

    public void setStreamUploads(boolean value) { streamUploads_ = value; }

    public void setTunneledMethods(StringList value) { tunneledMethods_ = value; }

    public void setTunnelingHeader(String value) { tunnelingHeader_ = value; }
}
