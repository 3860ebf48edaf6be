// The project's stand-in for the hospital back end (not the real server): the HTTPS server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTPS server for every host the app calls (they all resolve to 127.0.0.1):
 * SOAP on /APP_service/Main.asmx and /hislogin/HospitaleApp_AuthWebService.asmx, JSON endpoints
 * by path, 404 otherwise.
 *
 * <pre>java -cp target/standin:gson.jar standin.StandInServer
 *   [-Dstandin.port=443] [-Dstandin.keystore=target/tls/server.p12] [-Dstandin.password=standin]
 *   [-Dstandin.data=stubs/server/data.json] [-Dstandin.today=yyyyMMdd] [-Dstandin.log=true]</pre>
 */
public final class StandInServer {
    static final String[] SOAP_PATHS = {"/app_service/main.asmx", "/hislogin/hospitaleapp_authwebservice.asmx"};

    private static volatile StandInServer running;

    private final HttpsServer http;
    private final ExecutorService pool;
    private final SoapRegistry soap = new SoapRegistry();
    private final JsonEndpoints json = new JsonEndpoints();
    private final boolean log = Boolean.getBoolean("standin.log");
    private volatile State state;

    /** Every area's methods and endpoints; a new area adds one line to each. */
    static void registerAll(SoapRegistry soap, JsonEndpoints json) {
        CommonMethods.register(soap);
        MenuMethods.register(soap);
        // registration, query, cancel
        RegMethods.register(soap, json);
        // saved records, push, reminders, call numbers
        PushCallMethods.register(soap);
        // health exam
        HealthExamMethods.register(soap);
        // health manager
        HealthMethods.register(soap);
        // surgery board, quick reservation
        SurgeryReserveMethods.register(soap);
        // check-in, upload tool, doctor info
        CheckInUploadDoctorMethods.register(soap);
        // exam schedule, pick-up numbers
        ExamPharmacyMethods.register(soap);
        // TOCC declaration
        ToccMethods.register(soap, json);
        // prenatal care
        PrenatalMethods.register(soap, json);
        // drug alerts
        DrugAlertMethods.register(soap);
        // admission, consent, inpatient services
        InpatientMethods.register(soap, json);
        // to-do, invoices, home care, exam rooms
        ToDoInvoiceCareRoomMethods.register(soap);
        // Health Connect, e-prescription, ER
        HealthRxErMethods.register(soap);
        // health bank
        HealthBankMethods.register(json);
        // family, mobile pay, shortcuts, wheelchair
        FamilyMethods.register(soap, json);
        // legacy homes
        // the rest
    }

    private StandInServer(SSLContext tls, int port) throws IOException {
        state = new State(Data.load());
        registerAll(soap, json);
        String bind = System.getProperty("standin.host", "127.0.0.1");
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with this TLS context (port 0 = any free port) and keeps it as {@link #running()}. */
    public static synchronized StandInServer start(SSLContext tls, int port) throws IOException {
        StandInServer s = new StandInServer(tls, port);
        running = s;
        System.out.println("stand-in server listening on " + s.port());
        return s;
    }

    /** The server last started and not stopped, or null. */
    public static StandInServer running() {
        return running;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StandInServer.class) {
            if (running == this) running = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    /** Drops everything the app wrote: a fresh State from the data set. */
    public void reset() {
        state = new State(Data.load());
    }

    public SoapRegistry soapMethods() {
        return soap;
    }

    public JsonEndpoints jsonEndpoints() {
        return json;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String lower = path.toLowerCase(Locale.ROOT);
            for (String p : SOAP_PATHS) {
                if (lower.equals(p)) {
                    soap(ex, host, path, body);
                    return;
                }
            }
            json(ex, host, path, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Answer.fail("stand-in: " + e));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "stand-in: SOAP needs POST");
            return;
        }
        Request r;
        try {
            r = Soap.parse(body, ex.getRequestHeaders().getFirst("Content-Type"), host, path);
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain; charset=utf-8", "stand-in: bad SOAP request: " + e.getMessage());
            return;
        }
        String answer = soap.answer(r, state);
        if (log) System.err.println("stand-in SOAP " + r + " -> " + answer);
        send(ex, 200, Soap.contentType(r.soap12), Soap.respond(r.method, r.soap12, answer));
    }

    private void json(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        JsonEndpoints.Endpoint e = json.find(path);
        if (e == null) {
            if (log) System.err.println("stand-in HTTP " + method + " " + host + path + " -> 404");
            send(ex, 404, "application/json; charset=utf-8",
                    Answer.fail("stand-in: no endpoint " + method + " " + path));
            return;
        }
        JsonEndpoints.Call c = new JsonEndpoints.Call(method, host, path, ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders(), new String(body, StandardCharsets.UTF_8));
        Object out;
        State s = state;
        try {
            synchronized (s) {
                out = e.answer(c, s);
            }
        } catch (Answer.Refusal refusal) {
            out = Answer.fail(refusal.getMessage());
        }
        JsonEndpoints.Reply reply = out instanceof JsonEndpoints.Reply ? (JsonEndpoints.Reply) out
                : new JsonEndpoints.Reply(200, "application/json; charset=utf-8",
                        out instanceof String ? (String) out : Answer.json(out));
        if (log) System.err.println("stand-in HTTP " + method + " " + host + path + " -> " + reply.status + " " + reply.body);
        send(ex, reply.status, reply.contentType, reply.body);
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A TLS context from a PKCS12 key store. */
    public static SSLContext tls(String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", 443);
        String keystore = System.getProperty("standin.keystore", "target/tls/server.p12");
        char[] password = System.getProperty("standin.password", "standin").toCharArray();
        StandInServer s = start(tls(keystore, password), port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
