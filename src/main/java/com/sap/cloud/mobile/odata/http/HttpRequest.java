/*
 * Builds one HTTP request from the method, URL, headers, cookies and body set on it, runs it with
 * OkHttp, and records the status, headers, cookies and body of the response. open resets only the
 * response state, so a request can be opened and sent again with the same request settings; the
 * body is turned into bytes once and kept in requestData_. send either reads the whole response
 * body at once or, when streaming, leaves responseSource_ open for getResponseBytes or
 * getResponseChars. While the body is read, a wrapper counts decoded bytes and, for gzip, the
 * encoded bytes. close releases the OkHttp response and leaves the recorded status and headers
 * readable.
 */
package com.sap.cloud.mobile.odata.http;

import com.sap.cloud.mobile.odata.ByteStream;
import com.sap.cloud.mobile.odata.CancelToken;
import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.StringMap;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.LoggerFactory;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonPretty;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlPretty;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

/**
 * One HTTP request and its response, sent with OkHttp. Request headers, cookies and body stay
 * when the request is opened again (for a retry or a redirect); status, status text, headers,
 * method and URL stay readable after close. Unless the response is streamed, its body is read
 * in full when it arrives.
 */
public class HttpRequest {
    /**
     * A handler's client is built with redirects turned off, so requests without an OkHttp handler
     * also get a 3xx status back and are not redirected.
     */
    private static final OkHttpClient defaultClient = new OKHttpHandler().client;

    private static final Logger logger = LoggerFactory.getLogger("OData.Http");

    private String method_ = "";
    private String url_ = "";
    private final HttpHeaders requestHeaders_ = new HttpHeaders();
    private final HttpCookies requestCookies_ = new HttpCookies();
    private String requestText_;
    private ByteStream requestBytes_;
    private CharStream requestChars_;
    private byte[] requestData_;
    private HttpHandler handler_;
    private boolean compressResponse_;
    private boolean streamResponse_;
    private boolean streamRequest_;
    private RequestOptions requestOptions_ = RequestOptions.none;
    private String traceName_;
    private boolean traceRequestData_;
    private boolean traceResponseData_;
    private boolean prettyTrace_;
    /**
     * True from a received response until close. Handlers may also set it through setActive.
     */
    private boolean active_;

    /**
     * Held open until the body is read in full or close is called, since a streamed body is read
     * from it.
     */
    private Response response_;
    private BufferedSource responseSource_;
    private int status_;
    private String statusText_ = "";
    private HttpHeaders responseHeaders_ = new HttpHeaders();
    private HttpCookies responseCookies_ = new HttpCookies();
    private byte[] responseData_;
    private String responseText_;
    /**
     * dataCount_ counts decoded body bytes and gzipCount_ counts encoded bytes. Both are raised by
     * counted while the body is read.
     */
    private long dataCount_;
    private long gzipCount_;

    /**
     * Request headers, cookies, body, handler and options are left as they are, so only what a new
     * response fills in is reset.
     */
    public void open(String method, String url) {
        method_ = method;
        url_ = url;
        response_ = null;
        responseSource_ = null;
        status_ = 0;
        statusText_ = "";
        responseHeaders_ = new HttpHeaders();
        responseCookies_ = new HttpCookies();
        responseData_ = null;
        responseText_ = null;
        dataCount_ = 0;
        gzipCount_ = 0;
    }

    public void send() {
        // Checked before anything is built or sent, so a request that is already cancelled never
        // reaches the network.
        CancelToken cancelToken = requestOptions_.getCancelToken();
        if (cancelToken != null && cancelToken.isCancelled()) {
            throw DataServiceException.withMessage("Request cancelled: " + method_ + " " + url_);
        }
        Request.Builder builder = new Request.Builder().url(url_);
        StringMap.EntryList headers = requestHeaders_.entries();
        for (int i = 0; i < headers.length(); i++) {
            builder.header(headers.get(i).getKey(), headers.get(i).getValue());
        }
        StringMap.EntryList cookies = requestCookies_.entries();
        StringBuilder cookie = new StringBuilder();
        // All cookies go into one header, e.g. "a=1; b=2".
        for (int i = 0; i < cookies.length(); i++) {
            cookie.append(i == 0 ? "" : "; ").append(cookies.get(i).getKey()).append('=').append(cookies.get(i).getValue());
        }
        if (cookie.length() != 0) {
            builder.header("Cookie", cookie.toString());
        }
        if (compressResponse_ && !requestHeaders_.has("Accept-Encoding")) {
            // Asked for explicitly, so that the compressed size can be counted while decoding.
            builder.header("Accept-Encoding", "gzip");
        }
        builder.method(method_, requestBody());
        // An OKHttpHandler supplies its own client, with its interceptors and cookie jar. Any
        // other handler, or none, uses the shared default.
        OkHttpClient client = handler_ instanceof OKHttpHandler ? ((OKHttpHandler) handler_).client : defaultClient;
        if (traceName_ != null) {
            logger.trace(traceName_ + ": " + method_ + " " + url_);
            if (traceRequestData_ && requestText_ != null) {
                logger.trace(traceText(requestText_));
            }
        }
        try {
            // A status such as 404 or 500 does not throw here; only transport failures do, and
            // they are rethrown as DataServiceException with the method and URL.
            response_ = client.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw DataServiceException.withMessage("Cannot send request (" + method_ + " " + url_ + "): " + e.getMessage());
        }
        active_ = true;
        status_ = response_.code();
        statusText_ = response_.message();
        for (String name : response_.headers().names()) {
            // Repeated headers are joined into one value: two "Via" headers "a" and "b" give "a,
            // b".
            responseHeaders_.set(name, String.join(", ", response_.headers(name)));
        }
        for (String setCookie : response_.headers("Set-Cookie")) {
            // Only the name=value before the first ";" is kept, so "SID=abc; Path=/" stores SID =
            // "abc". A pair with no "=", or with "=" first, is skipped.
            String pair = setCookie.split(";", 2)[0];
            int equals = pair.indexOf('=');
            if (equals > 0) {
                responseCookies_.set(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        Source body = response_.body().source();
        // The raw bytes are counted into gzipCount_ before decoding. An empty encoded body is used
        // as it is, because there is no gzip header to read from it.
        if ("gzip".equalsIgnoreCase(response_.header("Content-Encoding"))) {
            BufferedSource encoded = Okio.buffer(counted(body, true));
            try {
                body = encoded.exhausted() ? encoded : new GzipSource(encoded);
            } catch (IOException e) {
                throw DataServiceException.withMessage("Cannot read response (" + method_ + " " + url_ + "): " + e.getMessage());
            }
        }
        // This counter sits after any gzip decoding, so dataCount_ counts decoded bytes.
        responseSource_ = Okio.buffer(counted(body, false));
        if (!streamResponse_) {
            // A full read here also closes the response, so a response that is not streamed holds
            // no connection after send.
            readResponse();
        }
        if (traceName_ != null) {
            logger.trace(traceName_ + ": " + status_ + " " + statusText_);
            // responseData_ is still null for a streamed response, so its body is not traced;
            // reading it here would use up the stream.
            if (traceResponseData_ && responseData_ != null) {
                logger.trace(traceText(getResponseText()));
            }
        }
    }

    /**
     * Status, status text, headers and cookies are kept, so they can still be read after close.
     */
    public void close() {
        if (response_ != null) {
            response_.close();
        }
        responseSource_ = null;
        active_ = false;
    }

    private RequestBody requestBody() {
        // OkHttp refuses a body for GET and HEAD, so none is built and any body that was set is
        // ignored.
        if (method_.equals("GET") || method_.equals("HEAD")) {
            return null;
        }
        // A stream is sent as it is read, only when no buffered bytes exist yet. Bytes win over
        // characters, and characters are written as UTF-8. isOneShot tells OkHttp the body cannot
        // be written a second time.
        if (streamRequest_ && requestData_ == null && (requestBytes_ != null || requestChars_ != null)) {
            return new RequestBody() {
                public MediaType contentType() {
                    return null;
                }

                public boolean isOneShot() {
                    return true;
                }

                public void writeTo(BufferedSink sink) throws IOException {
                    if (requestBytes_ != null) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = requestBytes_.readBytes(buffer, 0, buffer.length)) != -1) {
                            sink.write(buffer, 0, count);
                        }
                    } else {
                        Writer writer = new OutputStreamWriter(sink.outputStream(), StandardCharsets.UTF_8);
                        int c;
                        while ((c = requestChars_.readChar()) != -1) {
                            writer.write(c);
                        }
                        writer.flush();
                    }
                }
            };
        }
        if (requestData_ == null) {
            // Kept, so that a request opened again sends the same body.
            requestData_ = requestText_ != null ? requestText_.getBytes(StandardCharsets.UTF_8)
                : requestBytes_ != null ? requestBytes_.readAndClose()
                : requestChars_ != null ? requestChars_.readAndClose().getBytes(StandardCharsets.UTF_8)
                : new byte[0];
        }
        // A DELETE with an empty body sends no body at all.
        if (requestData_.length == 0 && method_.equals("DELETE")) {
            return null;
        }
        // No media type here: the Content-Type header set on the request stays as it is.
        return RequestBody.create(requestData_, null);
    }

    private Source counted(Source source, final boolean gzip) {
        return new ForwardingSource(source) {
            public long read(Buffer sink, long byteCount) throws IOException {
                long count = super.read(sink, byteCount);
                // The end-of-stream result -1 is not added, so the counters only grow by the bytes
                // actually read.
                if (count > 0) {
                    if (gzip) {
                        gzipCount_ += count;
                    } else {
                        dataCount_ += count;
                    }
                }
                return count;
            }
        };
    }

    private void readResponse() {
        // Runs only while data is unread and the source is open, so calling it again does nothing.
        // The finally block closes the response and drops the source even when reading fails, so a
        // failed read is not tried again.
        if (responseData_ == null && responseSource_ != null) {
            try {
                responseData_ = responseSource_.readByteArray();
            } catch (IOException e) {
                throw DataServiceException.withMessage("Cannot read response (" + method_ + " " + url_ + "): " + e.getMessage());
            } finally {
                response_.close();
                responseSource_ = null;
            }
        }
    }

    private Charset charset() {
        String type = responseHeaders_.get("Content-Type");
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        // Uses the charset parameter of Content-Type. UTF-8 is used when the header is missing,
        // cannot be parsed or has no charset: "text/plain; charset=ISO-8859-1" gives ISO-8859-1.
        return mediaType == null ? StandardCharsets.UTF_8 : mediaType.charset(StandardCharsets.UTF_8);
    }

    private String traceText(String text) {
        if (prettyTrace_) {
            try {
                // The format is guessed from the first character only; anything else, or text that
                // fails to parse, is traced unchanged.
                if (text.startsWith("{")) {
                    return JsonPretty.print(JsonElement.parse(text));
                } else if (text.startsWith("<")) {
                    return XmlPretty.printDocument(XmlDocument.parse(text));
                }
            } catch (RuntimeException e) {
                // Not well-formed: traced as it is.
            }
        }
        return text;
    }

    public void enableTrace(String service, boolean requests, boolean requestData, boolean responseData, boolean pretty) {
        // With requests false the trace name is null, which turns off all tracing in send, the
        // data flags included.
        traceName_ = requests ? service : null;
        traceRequestData_ = requestData;
        traceResponseData_ = responseData;
        prettyTrace_ = pretty;
    }

    public void login(String user, String password) {
        // Sets a Basic Authorization header built from the user and password. It is a request
        // header, so it stays when the request is opened again.
        setRequestHeader("Authorization", Credentials.basic(user, password));
    }

    public String getMethod() {
        return method_;
    }

    public String getUrl() {
        return url_;
    }

    public boolean isActive() {
        return active_;
    }

    public void setActive(boolean value) {
        active_ = value;
    }

    public void setHandler(HttpHandler value) {
        handler_ = value;
    }

    public void setCompressResponse(boolean value) {
        compressResponse_ = value;
    }

    public void setStreamResponse(boolean value) {
        streamResponse_ = value;
    }

    public void setStreamRequest(boolean value) {
        streamRequest_ = value;
    }

    public void setRequestOptions(RequestOptions value) {
        requestOptions_ = value;
    }

    public HttpHeaders getRequestHeaders() {
        return requestHeaders_;
    }

    public String getRequestHeader(String name) {
        return requestHeaders_.get(name);
    }

    public void setRequestHeader(String name, String value) {
        requestHeaders_.set(name, value);
    }

    public void setRequestCookie(String name, String value) {
        requestCookies_.set(name, value);
    }

    public void setRequestText(String value) {
        // Clearing the cached bytes makes the next send build the body again from the new value;
        // the same holds for the two setters below.
        requestText_ = value;
        requestData_ = null;
    }

    public void setRequestBytes(ByteStream value) {
        requestBytes_ = value;
        requestData_ = null;
    }

    public void setRequestChars(CharStream value) {
        requestChars_ = value;
        requestData_ = null;
    }

    public int getStatus() {
        return status_;
    }

    public void setStatus(int value) {
        status_ = value;
    }

    public String getStatusText() {
        return statusText_;
    }

    public void setStatusText(String value) {
        statusText_ = value;
    }

    /**
     * The response body as text ("" when there is none).
     */
    public String getResponseText() {
        if (responseText_ == null) {
            readResponse();
            // For a streamed response that is still unread, this reads the whole body first. The
            // text is decoded with the response charset and cached, so later calls do not decode
            // again.
            responseText_ = responseData_ == null ? "" : new String(responseData_, charset());
        }
        return responseText_;
    }

    public void setResponseText(String value) {
        responseText_ = value;
    }

    public String getResponseHeader(String name) {
        return responseHeaders_.get(name);
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders_;
    }

    public HttpCookies getResponseCookies() {
        return responseCookies_;
    }

    public boolean hasResponseData() {
        return responseData_ != null;
    }

    public byte[] getResponseData() {
        readResponse();
        // An empty array is returned when there was no response body to read, for example before
        // send.
        return responseData_ == null ? new byte[0] : responseData_;
    }

    /**
     * The response body as bytes, read as it arrives when the response is streamed.
     */
    public ByteStream getResponseBytes() {
        // A streamed body that is not yet read is wrapped as a live stream. Otherwise the bytes
        // already read are returned; they are read first if needed.
        ByteStream stream = responseSource_ == null ? ByteStream.fromBinary(getResponseData()) : new ByteStream(responseSource_.inputStream());
        stream.setMediaType(getResponseHeader("Content-Type"));
        return stream;
    }

    /**
     * The response body as characters, read as it arrives when the response is streamed.
     */
    public CharStream getResponseChars() {
        // Like getResponseBytes: a live reader decoded with the response charset, or the cached
        // text.
        CharStream stream = responseSource_ == null ? CharStream.fromString(getResponseText())
            : new CharStream(new InputStreamReader(responseSource_.inputStream(), charset()));
        stream.setMediaType(getResponseHeader("Content-Type"));
        return stream;
    }

    /**
     * Bytes of the (decoded) response body read so far.
     */
    public long getResponseDataCount() {
        return dataCount_;
    }

    /**
     * Bytes received of a gzip-encoded response body so far (0 when not encoded).
     */
    public long getResponseGzipCount() {
        return gzipCount_;
    }
}
