package tw.org.renmevik.phonereg;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.StandInServer;

/**
 * Starts the stand-in hospital server (stubs/server) inside the test JVM, once, on port 443. Robolectric installs
 * Conscrypt as the first security provider, so the server's TLS context comes from Conscrypt too.
 */
public final class StandIn {

    private StandIn() {
    }

    /** The running server, with what earlier tests wrote dropped. */
    public static synchronized StandInServer server() throws Exception {
        StandInServer server = StandInServer.running();
        if (server == null) {
            char[] password = System.getProperty("standin.password", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/tls/server.p12")))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
            tls.init(kmf.getKeyManagers(), null, null);
            // port 443 is taken while another test JVM on this machine runs: wait for it
            for (int tries = 0; server == null; tries++) {
                try {
                    server = StandInServer.start(tls, 443);
                } catch (java.net.BindException busy) {
                    if (tries == 300) {
                        throw busy;
                    }
                    Thread.sleep(1000);
                }
            }
        }
        server.reset();
        return server;
    }
}
