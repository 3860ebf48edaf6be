// The project's stand-in for the national health-bank (健康存摺) service the SDK talks to (not the real service): its JSON calls.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static standin.Data.str;

/**
 * What the health-bank SDK stand-in (stubs/mhbsdk) asks, POST with a JSON body, answered
 * {"rtnCode":"0000", ...} or {"rtnCode": the service's error code, "rtnMsg": text}:
 * <ul>
 * <li>/mhbsdk/start {apiKey}: the app's key is checked (102); answers the service notices (oType/oMsg) and the data categories.</li>
 * <li>/mhbsdk/login {apiKey, idNumber, password}: signs an account in; answers a token.</li>
 * <li>/mhbsdk/produce {apiKey, token, sAllCtgy, sub}: asks for a data file (every category, or the sections in sub);
 *     answers its file ticket and the name of the JSON file inside.</li>
 * <li>/mhbsdk/fetch {apiKey, fileTicket}: the file once (203 after), or 205 for a ticket it never gave: a zip holding
 *     {"myhealthbank":{"bdata":{"b1.1": ID, "r1": [...], ...}}}, encrypted with PBKDF2-HMAC-SHA1(API key of the app that asked
 *     for it, salt = the file key, 1000 rounds, 256 bits) in Base64, as "file" (Base64) with its "fileKey".</li>
 * </ul>
 * Reads the key "healthBank" of data.json itself; sign-ins and tickets live beside the {@link State}, so a reset drops them.
 */
public final class HealthBankMethods {
    private HealthBankMethods() {}

    public static void register(JsonEndpoints j) {
        j.add("/mhbsdk/start", HealthBankMethods::start)
         .add("/mhbsdk/login", HealthBankMethods::login)
         .add("/mhbsdk/produce", HealthBankMethods::produce)
         .add("/mhbsdk/fetch", HealthBankMethods::fetch);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The key "healthBank" of data.json. */
    public static final class HealthBankData {
        /** The API keys the service has issued (one per app). */
        public List<String> apiKeys = new ArrayList<>();
        public List<Map<String, String>> notices = new ArrayList<>();
        /** code (section name, e.g. "r1") and name. */
        public List<Map<String, String>> categories = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
    }

    /** A person signed up with the service; bdata = the sections r1..r11 of the person's records. */
    public static final class Account {
        public String idNumber = "", password = "";
        public JsonObject bdata = new JsonObject();
    }

    private static final class File {
        final String user, apiKey, fileKey, fileName;
        final List<String> sections;
        boolean fetched;

        File(String user, String apiKey, List<String> sections, String fileKey, String fileName) {
            this.user = user;
            this.apiKey = apiKey;
            this.sections = sections;
            this.fileKey = fileKey;
            this.fileName = fileName;
        }
    }

    /** What the SDK did through these calls, for one {@link State}. */
    public static final class HealthBankState {
        public final HealthBankData data;
        /** sign-in token to ID number. */
        final Map<String, String> tokens = new LinkedHashMap<>();
        /** file ticket to the file asked for. */
        final Map<String, File> files = new LinkedHashMap<>();
        private int serial;

        HealthBankState(HealthBankData data) {
            this.data = data;
        }

        /**
         * Asks for a file of the person's sections (null = all) as the app with this API key would: its ticket.
         * A ticket asked for under another app's key gives a zip this app's password does not open.
         */
        public synchronized String newFile(String idNumber, String apiKey, List<String> sections) {
            serial++;
            String ticket = String.format("HB%06d", serial);
            String fileKey = Integer.toHexString(ticket.hashCode()) + Long.toHexString(System.nanoTime());
            files.put(ticket, new File(idNumber, apiKey, sections, fileKey, "myhealthbank_" + ticket + ".json"));
            return ticket;
        }

        public synchronized String fileName(String ticket) {
            return files.get(ticket).fileName;
        }
    }

    private static final Map<State, HealthBankState> STATES = new WeakHashMap<>();

    public static HealthBankState of(State s) {
        synchronized (STATES) {
            HealthBankState h = STATES.get(s);
            if (h == null) {
                h = new HealthBankState(load());
                STATES.put(s, h);
            }
            return h;
        }
    }

    private static final class FileKeys {
        HealthBankData healthBank;
    }

    /** The same file {@link Data#load()} reads. */
    static HealthBankData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            FileKeys d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, FileKeys.class);
                }
            } else {
                InputStream in = HealthBankMethods.class.getResourceAsStream("/data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, FileKeys.class);
                    }
                }
            }
            return d == null || d.healthBank == null ? new HealthBankData() : d.healthBank;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- calls ----------------------------------------------------------------------------------------------

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rtnCode", "0000");
        return m;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rtnCode", code);
        m.put("rtnMsg", message);
        return m;
    }

    private static JsonObject body(JsonEndpoints.Call c) {
        JsonElement e = c.json();
        if (!e.isJsonObject()) throw Answer.refuse("stand-in: body is not a JSON object");
        return e.getAsJsonObject();
    }

    private static Account account(HealthBankState h, String idNumber) {
        for (Account a : h.data.accounts) if (a.idNumber.equalsIgnoreCase(idNumber)) return a;
        return null;
    }

    static Object start(JsonEndpoints.Call c, State s) {
        HealthBankState h = of(s);
        JsonObject b = body(c);
        if (!h.data.apiKeys.contains(str(b, "apiKey"))) return error("102", "Api_Key錯誤");
        Map<String, Object> m = ok();
        m.put("notices", h.data.notices);
        m.put("categories", h.data.categories);
        return m;
    }

    static Object login(JsonEndpoints.Call c, State s) {
        HealthBankState h = of(s);
        JsonObject b = body(c);
        if (!h.data.apiKeys.contains(str(b, "apiKey"))) return error("102", "Api_Key錯誤");
        String id = str(b, "idNumber"), password = str(b, "password");
        if (id.isEmpty() || password.isEmpty()) return error("E001", "請輸入身分證號及密碼");
        Account a = account(h, id);
        if (a == null || !a.password.equals(password)) return error("E002", "身分證號或密碼錯誤");
        String token = "T" + Integer.toHexString((a.idNumber + System.nanoTime()).hashCode());
        h.tokens.put(token, a.idNumber);
        Map<String, Object> m = ok();
        m.put("token", token);
        return m;
    }

    static Object produce(JsonEndpoints.Call c, State s) {
        HealthBankState h = of(s);
        JsonObject b = body(c);
        String apiKey = str(b, "apiKey");
        if (!h.data.apiKeys.contains(apiKey)) return error("102", "Api_Key錯誤");
        String user = h.tokens.get(str(b, "token"));
        if (user == null) return error("E003", "登入逾時，請重新登入");
        List<String> sections = null;
        if (!"Y".equals(str(b, "sAllCtgy"))) {
            sections = new ArrayList<>();
            JsonElement sub = b.get("sub");
            if (sub != null && sub.isJsonArray()) for (JsonElement e : sub.getAsJsonArray()) sections.add(e.getAsString());
            if (sections.isEmpty()) return error("E004", "請選擇資料類別");
        }
        String ticket = h.newFile(user, apiKey, sections);
        Map<String, Object> m = ok();
        m.put("fileTicket", ticket);
        m.put("fileName", h.fileName(ticket));
        return m;
    }

    static Object fetch(JsonEndpoints.Call c, State s) {
        HealthBankState h = of(s);
        JsonObject b = body(c);
        if (!h.data.apiKeys.contains(str(b, "apiKey"))) return error("102", "Api_Key錯誤");
        File f = h.files.get(str(b, "fileTicket"));
        if (f == null) return error("205", "取檔時File_Ticket不存在");
        if (f.fetched) return error("203", "此File_Ticket已取檔完成，不可多次取檔");
        Account a = account(h, f.user);
        JsonObject bdata = new JsonObject();
        bdata.addProperty("b1.1", f.user);
        for (Map.Entry<String, JsonElement> e : a.bdata.entrySet()) {
            if (f.sections == null || f.sections.contains(e.getKey())) bdata.add(e.getKey(), e.getValue());
        }
        JsonObject inner = new JsonObject();
        inner.add("bdata", bdata);
        JsonObject json = new JsonObject();
        json.add("myhealthbank", inner);
        byte[] zip = zip(f.fileName, Answer.GSON.toJson(json), password(f.apiKey, f.fileKey));
        f.fetched = true;
        Map<String, Object> m = ok();
        m.put("fileKey", f.fileKey);
        m.put("file", Base64.getEncoder().encodeToString(zip));
        return m;
    }

    /** The file's password: PBKDF2-HMAC-SHA1 of the API key, salted with the file key's ASCII bytes, 1000 rounds, 256 bits, Base64. */
    static String password(String apiKey, String fileKey) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(apiKey.toCharArray(), fileKey.getBytes(StandardCharsets.US_ASCII), 1000, 256))
                    .getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One entry, AES-256 encrypted with the password. */
    static byte[] zip(String entryName, String text, String password) {
        try {
            Path dir = Files.createTempDirectory("healthbank");
            Path file = dir.resolve("file.zip");
            try {
                ZipParameters p = new ZipParameters();
                p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                p.setEncryptFiles(true);
                p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                p.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                p.setPassword(password);
                p.setFileNameInZip(entryName);
                p.setSourceExternalStream(true);
                new ZipFile(file.toFile()).addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), p);
                return Files.readAllBytes(file);
            } finally {
                Files.deleteIfExists(file);
                Files.deleteIfExists(dir);
            }
        } catch (IOException | ZipException e) {
            throw new IllegalStateException("stand-in: cannot make the zip: " + e.getMessage(), e);
        }
    }
}
