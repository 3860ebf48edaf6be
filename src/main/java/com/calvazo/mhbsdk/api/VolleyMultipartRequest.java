/*
 * Builds and sends a Volley request whose body is multipart/form-data. The text fields come from
 * getParams() and the file parts from getByteData(), which subclasses override. getBody() joins
 * them with one boundary per request, and getBodyContentType() announces that same boundary. The
 * raw NetworkResponse goes unchanged to the listener, with Volley's cache headers parsed alongside
 * it.
 */
package com.calvazo.mhbsdk.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sending multipart/form-data: the text fields of getParams() and the files of
 * getByteData(); the response is handed on as it came.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /** A file part: its name, bytes and content type. */
    public static class DataPart {
        final String fileName;
        final byte[] content;
        final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }

    /**
     * The boundary is fixed once per instance, so the Content-Type header and the body always
     * agree on it.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by field name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // By default there are no files, so getBody() sends only the text fields and the closing
        // boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The server splits the body on this boundary, so it must match the one getBody() writes.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Volley's default getParams() returns null, and then no text parts are written.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Example: key "a" and value "b" give "--volley-N", CRLF, the
                    // Content-Disposition line, a blank line, "b", then CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> e : files.entrySet()) {
                    DataPart part = e.getValue();
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    // The file bytes are written as they are, with no UTF-8 encoding, between the
                    // part header and its closing CRLF.
                    out.write(part.content);
                    write(out, "\r\n");
                }
            }
            // The trailing "--" after the boundary marks the last part, so it must come after
            // every field and file.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Turns the checked IOException declared by OutputStream.write into an unchecked one,
            // because getBody() may only throw AuthFailureError.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // A runtime failure while parsing the headers becomes a ParseError instead of escaping
            // from Volley's parsing step.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
