// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2.transport;

/** HttpTransportSE against https://host:port/file (an HttpsURLConnection). */
public class HttpsTransportSE extends HttpTransportSE {
    protected final String host;
    protected final int port;
    protected final String file;

    /** timeout is the connect and read timeout in milliseconds. A "/" is put before file if missing. */
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file), timeout);
        this.host = host;
        this.port = port;
        this.file = file;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return file;
    }
}
