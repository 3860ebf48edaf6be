// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;

/** The HTTP connection a transport posts through (see HttpTransportSE.getServiceConnection). */
public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    /** Reply headers, one HeaderProperty per value; the status line has a null key. */
    List<HeaderProperty> getResponseProperties() throws IOException;

    InputStream openInputStream() throws IOException;

    /** Body of an error reply, or null. */
    InputStream getErrorStream();

    void disconnect() throws IOException;
}
