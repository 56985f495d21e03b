package com.sap.cloud.mobile.odata.http;

import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;

/**
 * One part of a MIME multipart body (as in OData $batch responses): its headers and content.
 */
public class MimePart {
    private final HttpHeaders headers_;
    private final String content_;

    private MimePart(HttpHeaders headers, String content) {
        headers_ = headers;
        content_ = content;
    }

    public HttpHeaders getHeaders() {
        return headers_;
    }

    public String getContent() {
        return content_;
    }

    public static boolean isMultipart(HttpHeaders headers) {
        return StringFunction.startsWith(StringFunction.toLowerCase(StringDefault.emptyIfNull(headers.get("Content-Type"))), "multipart/");
    }

    /**
     * Splits a multipart body at the boundary named in the Content-Type header.
     */
    public static MimePartList parseList(HttpHeaders headers, String body) {
        String boundary = null;
        for (String parameter : StringDefault.emptyIfNull(headers.get("Content-Type")).split(";")) {
            parameter = parameter.trim();
            if (StringFunction.toLowerCase(parameter).startsWith("boundary=")) {
                boundary = parameter.substring(9).replace("\"", "");
            }
        }
        MimePartList parts = new MimePartList();
        if (boundary == null) {
            return parts;
        }
        String delimiter = "--" + boundary;
        int start = body.startsWith(delimiter) ? 0 : body.indexOf("\n" + delimiter);
        while (start != -1) {
            start = body.indexOf(delimiter, start) + delimiter.length();
            int lineEnd = body.indexOf('\n', start);
            if (body.startsWith("--", start) || lineEnd == -1) {
                break;
            }
            int next = body.indexOf("\n" + delimiter, lineEnd);
            String text = body.substring(lineEnd + 1, next == -1 ? body.length() : next);
            text = StringFunction.removeSuffix(text, "\r");
            HttpHeaders partHeaders = new HttpHeaders();
            parts.add(new MimePart(partHeaders, text.substring(readHeaders(text, 0, partHeaders))));
            start = next;
        }
        return parts;
    }

    /**
     * Reads an HTTP message (application/http): the status line goes to the headers "status" and
     * "statusText", followed by the message's own headers; the content is the message body.
     */
    public static MimePart parse(HttpHeaders headers, String content) {
        HttpHeaders partHeaders = new HttpHeaders();
        int lineEnd = content.indexOf('\n');
        String statusLine = (lineEnd == -1 ? content : content.substring(0, lineEnd)).trim();
        String[] words = statusLine.split(" ", 3);
        if (words.length > 1) {
            partHeaders.set("status", words[1]);
        }
        partHeaders.set("statusText", words.length > 2 ? words[2] : "");
        int bodyStart = lineEnd == -1 ? content.length() : readHeaders(content, lineEnd + 1, partHeaders);
        return new MimePart(partHeaders, content.substring(bodyStart));
    }

    /**
     * Reads "Name: value" lines from start up to an empty line; returns where the content after
     * it starts.
     */
    private static int readHeaders(String text, int start, HttpHeaders into) {
        int position = start;
        while (position < text.length()) {
            int lineEnd = text.indexOf('\n', position);
            if (lineEnd == -1) {
                lineEnd = text.length();
            }
            String line = StringFunction.removeSuffix(text.substring(position, lineEnd), "\r");
            position = Math.min(lineEnd + 1, text.length());
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon != -1) {
                into.set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return position;
    }
}
