// The project's stand-in for the hospital back end (not the real server): the health manager's (M11, "PHR") methods.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * The health manager's member area (hospitalID "PHR"): the member account and its session, the member's own
 * measurements and the personal health record.
 * <ul>
 * <li>Session: WSH18A token for an account, WSH09A login (token in authkey and in the AuthHeader/Brearer header),
 * WSH19A logout (drops the token).</li>
 * <li>Account: WSH10N sign-up (a pending member; a verification number is "sent" to the {@link HealthState#outbox}),
 * WSH11 verification, WSH14 forgotten password (a verification number is sent), WSH12 new password with that number,
 * WSH13A profile (needs the token of the member's login), WSH16N save profile (needs the password), WSH17 modify.</li>
 * <li>Measurements: WS51N adds (action 1) or changes (action 2) the member's measurements, WS50 lists them in a
 * date range.</li>
 * <li>Records, read from data.json {@code healthRecords} / {@code drugEducation}: WS58 allergies, WS59 / WS59G /
 * WS59L / WS59N medicines, WS60 a medicine's education page, WS61 cancer screening, WS62 health passport, WS63 CT
 * examinations.</li>
 * </ul>
 * <b>Members</b> live in {@code HealthMethods.of(state).members}: identity number (upper case) to {@link Member},
 * seeded from data.json {@code members} and changed by the app. Other areas read a member with
 * {@link #member(State, String)} (by identity number) or {@link #memberByAccount(State, String)}; a member who is
 * logged in holds a token in {@link HealthState#tokens} (token to account, {@link Session#loggedIn}).
 */
public final class HealthMethods {
    private HealthMethods() {}

    /** The only hospitalID these methods answer for. */
    public static final String PHR = "PHR";

    public static void register(SoapRegistry r) {
        r.add("WSH18A", HealthMethods::wsh18a)
         .add("WSH09A", HealthMethods::wsh09a)
         .add("WSH19A", HealthMethods::wsh19a)
         .add("WSH10N", HealthMethods::wsh10n)
         .add("WSH11", HealthMethods::wsh11)
         .add("WSH14", HealthMethods::wsh14)
         .add("WSH12", HealthMethods::wsh12)
         .add("WSH13A", HealthMethods::wsh13a)
         .add("WSH16N", HealthMethods::wsh16n)
         .add("WSH17", HealthMethods::wsh17)
         .add("WS50", HealthMethods::ws50)
         .add("WS51N", HealthMethods::ws51n)
         .add("WS58", HealthMethods::ws58)
         .add("WS59", HealthMethods::ws59)
         .add("WS59G", HealthMethods::ws59g)
         .add("WS59L", HealthMethods::ws59l)
         .add("WS59N", HealthMethods::ws59n)
         .add("WS60", HealthMethods::ws60)
         .add("WS61", HealthMethods::ws61)
         .add("WS62", HealthMethods::ws62)
         .add("WS63", HealthMethods::ws63);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class HealthData {
        public List<Member> members = new ArrayList<>();
        public List<Records> healthRecords = new ArrayList<>();
        public List<DrugEducation> drugEducation = new ArrayList<>();
    }

    /**
     * A health-manager member. {@code account} is the login e-mail; {@code verified} false while the sign-up waits
     * for its verification number ({@code verifyNumber}); {@code resetNumber} is the number a forgotten-password
     * request sent. Dates yyyyMMdd; sex "M"/"F".
     */
    public static final class Member {
        public String idNumber = "", idKind = "", account = "", password = "", name = "", englishName = "", sex = "",
                birthday = "", tel = "", mobile = "", address = "", email = "";
        public boolean verified = true;
        public String verifyNumber = "", resetNumber = "";
    }

    /** What a person's health record holds (records are dated daysAgo days before today). */
    public static final class Records {
        public String idNumber = "";
        public List<Allergy> allergies = new ArrayList<>();
        public List<Medicine> medicines = new ArrayList<>();
        public List<Screening> cancerScreenings = new ArrayList<>();
        public List<Visit> visits = new ArrayList<>();
        public List<CtExam> ctExams = new ArrayList<>();
    }

    public static final class Allergy {
        public int daysAgo;
        public String drug = "", reaction = "", hospitalID = "";
    }

    /** kind "1" prescribed in the hospital group, "2" from the national insurance record (WS59N's DtKd). */
    public static final class Medicine {
        public int daysAgo;
        public String drugCode = "", drug = "", dose = "", days = "", hospitalID = "", kind = "1";
    }

    public static final class Screening {
        public int daysAgo, nextInDays;
        public String group = "", exam = "";
    }

    /** kind "r1" outpatient, "r3" dental visit (the passport's record groups). */
    public static final class Visit {
        public int daysAgo;
        public String kind = "r1", hospital = "", diagnosis = "";
    }

    public static final class CtExam {
        public int daysAgo;
        public String exam = "", dose = "", hospitalID = "";
    }

    public static final class DrugEducation {
        public String drugCode = "", website = "";
    }

    /** A token handed out by WSH18A: its account and whether WSH09A logged in with it. */
    public static final class Session {
        public String account = "";
        public boolean loggedIn;
    }

    /** A message the server "sent" (verification numbers): to the e-mail and the mobile number, with the number. */
    public static final class Mail {
        public String email = "", mobile = "", idNumber = "", kind = "", number = "", text = "";
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class HealthState {
        public final HealthData data;
        /** Identity number (upper case) to member. */
        public final Map<String, Member> members = new LinkedHashMap<>();
        /** Token to session. */
        public final Map<String, Session> tokens = new LinkedHashMap<>();
        /** Identity number to its measurements by "dat tm". */
        public final Map<String, Map<String, Map<String, String>>> measurements = new LinkedHashMap<>();
        /** Every message sent, oldest first. */
        public final List<Mail> outbox = new ArrayList<>();
        private int seq;

        HealthState(HealthData data) {
            this.data = data;
            for (Member m : data.members) {
                Member copy = Answer.GSON.fromJson(Answer.GSON.toJson(m), Member.class);
                copy.idNumber = copy.idNumber.trim().toUpperCase(Locale.ROOT);
                members.put(copy.idNumber, copy);
            }
        }

        /** The number last sent to this e-mail address, or null. */
        public String lastNumberSentTo(String email) {
            for (int i = outbox.size() - 1; i >= 0; i--)
                if (outbox.get(i).email.equalsIgnoreCase(email)) return outbox.get(i).number;
            return null;
        }
    }

    private static final Map<State, HealthState> STATES = new WeakHashMap<>();

    /** This state's health-manager part (read from the data set on first use). */
    public static HealthState of(State s) {
        synchronized (STATES) {
            HealthState h = STATES.get(s);
            if (h == null) {
                h = new HealthState(load());
                STATES.put(s, h);
            }
            return h;
        }
    }

    /** The member with this identity number, or null. */
    public static Member member(State s, String idNumber) {
        return idNumber == null ? null : of(s).members.get(idNumber.trim().toUpperCase(Locale.ROOT));
    }

    /** The member whose login account is this e-mail (ignoring case), or null. */
    public static Member memberByAccount(State s, String account) {
        String a = account == null ? "" : account.trim();
        for (Member m : of(s).members.values()) if (!a.isEmpty() && m.account.equalsIgnoreCase(a)) return m;
        return null;
    }

    /** The same file {@link Data#load()} reads. */
    static HealthData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            HealthData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, HealthData.class);
                }
            } else {
                InputStream in = HealthMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = HealthMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, HealthData.class);
                    }
                }
            }
            if (d == null) d = new HealthData();
            if (d.members == null) d.members = new ArrayList<>();
            if (d.healthRecords == null) d.healthRecords = new ArrayList<>();
            if (d.drugEducation == null) d.drugEducation = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    private static void phr(Request r) {
        if (!PHR.equalsIgnoreCase(r.get("hospitalID").trim())) throw refuse("醫院代碼錯誤: " + r.get("hospitalID"));
    }

    /** The session of the token the request carries (authkey / authKey, else the Brearer header). */
    private static Session session(Request r, State s) {
        String token = r.get("authkey", "authKey").trim();
        if (token.isEmpty()) token = r.header.getOrDefault("Brearer", "").trim();
        Session se = token.isEmpty() ? null : of(s).tokens.get(token);
        if (se == null) throw refuse("授權碼錯誤或已失效，請重新登入");
        String header = r.header.get("Brearer");
        if (header != null && !header.trim().equals(token)) throw refuse("授權碼錯誤或已失效，請重新登入");
        return se;
    }

    private static boolean isPatient(State s, Member m) {
        return s.findPatient(m.idNumber) != null;
    }

    private static String number(HealthState h) {
        h.seq++;
        return String.format("%06d", (h.seq * 7919 + 104729) % 1000000);
    }

    private static Mail send(HealthState h, Member m, String kind, String text) {
        Mail mail = new Mail();
        mail.email = m.email.isEmpty() ? m.account : m.email;
        mail.mobile = m.mobile;
        mail.idNumber = m.idNumber;
        mail.kind = kind;
        mail.number = number(h);
        mail.text = text.replace("{n}", mail.number);
        h.outbox.add(mail);
        return mail;
    }

    private static String ymd(int daysAgo) {
        return Data.today().minusDays(daysAgo).format(Data.YMD);
    }

    private static String roc(LocalDate d) {
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    private static String hospitalName(State s, String id) {
        Data.Hospital h = s.data.hospital(id);
        return h == null ? id : h.abbr;
    }

    // ---- session --------------------------------------------------------------------------------------------

    /** A token for an account (rows under the empty-string key: {"": [{"TOKEN": ...}]}). */
    static String wsh18a(Request r, State s) {
        phr(r);
        String account = r.get("account").trim();
        if (account.isEmpty()) return fail("請輸入帳號");
        HealthState h = of(s);
        String token = String.format("PHR-%08X-%04d", (account.toLowerCase(Locale.ROOT) + r.get("dammy")).hashCode(), ++h.seq);
        Session se = new Session();
        se.account = account;
        h.tokens.put(token, se);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row("TOKEN", token));
        out.put("", rows);
        return Answer.json(out);
    }

    /** Login with the account's token: the right password of a verified member. */
    static String wsh09a(Request r, State s) {
        phr(r);
        Session se = session(r, s);
        String account = r.get("Account").trim();
        if (!se.account.equalsIgnoreCase(account)) return fail("授權碼錯誤或已失效，請重新登入");
        Member m = memberByAccount(s, account);
        if (m == null || !m.password.equals(r.get("Password"))) return fail("帳號或密碼錯誤");
        if (!m.verified) return fail("帳號尚未完成驗證，請輸入註冊時收到的驗證碼");
        se.loggedIn = true;
        return ok(row("CHINESENAME", m.name, "IDENTIFYNUMBER", m.idNumber,
                "ISCGMHPT", isPatient(s, m) ? "Y" : "N", "ISSIGNQDT", "N"));
    }

    /** Logout: the account's token is dropped. */
    static String wsh19a(Request r, State s) {
        phr(r);
        Session se = session(r, s);
        if (!se.account.equalsIgnoreCase(r.get("account").trim())) return fail("授權碼與帳號不符");
        of(s).tokens.values().remove(se);
        return ok(new ArrayList<Map<String, String>>());
    }

    // ---- account --------------------------------------------------------------------------------------------

    private static Map<String, String> regRow(State s, Member m, String exists) {
        return row("ISEXIT", exists, "IDENTIFYKEY", Integer.toHexString(m.idNumber.hashCode()).toUpperCase(Locale.ROOT),
                "IDENTIFYNUMBER", m.idNumber, "CNM", m.name, "ENM", m.englishName, "SEX", m.sex, "BIRTHDAY", m.birthday,
                "TEL", m.tel, "MOBILEPHONE", m.mobile, "ADDRESS", m.address, "ISCGMHPT", isPatient(s, m) ? "Y" : "N");
    }

    /**
     * Sign-up: a new (or still unverified) identity number becomes a pending member and a verification number is sent
     * (ISEXIT "N"); a verified member answers ISEXIT "Y" and is left as it was. An account e-mail another member uses
     * is refused.
     */
    static String wsh10n(Request r, State s) {
        phr(r);
        String id = r.get("IdentifyNumber").trim().toUpperCase(Locale.ROOT);
        String account = r.get("Account").trim();
        String birthday = r.get("BrnDat").trim();
        if (account.isEmpty() || r.get("Password").trim().isEmpty() || id.isEmpty() || r.get("Cnm").trim().isEmpty()
                || r.get("MobilePhone").trim().isEmpty()) return fail("註冊資料不完整");
        if (!account.matches("^[A-Za-z0-9+_.-]+@(.+)$")) return fail("帳號不是合法的 email");
        if (!birthday.matches("\\d{8}")) return fail("出生日期格式錯誤: " + birthday);
        HealthState h = of(s);
        Member known = h.members.get(id);
        if (known != null && known.verified) return ok(regRow(s, known, "Y"));
        Member other = memberByAccount(s, account);
        if (other != null && !other.idNumber.equals(id)) return fail("此 E-mail 帳號已有人使用");
        Member m = new Member();
        m.idNumber = id;
        m.idKind = r.get("IdKd").trim();
        m.account = account;
        m.password = r.get("Password").trim();
        m.email = r.get("Email").trim().isEmpty() ? account : r.get("Email").trim();
        m.mobile = r.get("MobilePhone").trim();
        m.birthday = birthday;
        m.name = r.get("Cnm").trim();
        m.sex = r.get("Sex").trim();
        m.verified = false;
        m.verifyNumber = send(h, m, "register", "您的健康管理會員註冊驗證碼為 {n}").number;
        h.members.put(id, m);
        return ok(regRow(s, m, "N"));
    }

    /** Verification of a pending sign-up by its account e-mail and mobile number. */
    static String wsh11(Request r, State s) {
        phr(r);
        Member m = memberByAccount(s, r.get("Email"));
        if (m == null || !m.mobile.equals(r.get("Mobilephone").trim())) return fail("查無此註冊資料");
        if (m.verified) return fail("此帳號已完成驗證，請直接登入");
        if (m.verifyNumber.isEmpty() || !m.verifyNumber.equals(r.get("VerifyNumber").trim())) return fail("驗證碼錯誤");
        m.verified = true;
        m.verifyNumber = "";
        return ok(new ArrayList<Map<String, String>>());
    }

    /** Forgotten password: the identity number and the account e-mail must match; a verification number is sent. */
    static String wsh14(Request r, State s) {
        phr(r);
        Member m = member(s, r.get("IdentifyNumber"));
        String email = r.get("Email").trim();
        if (m == null || !m.verified || !(m.account.equalsIgnoreCase(email) || m.email.equalsIgnoreCase(email)))
            return fail("證件號碼與帳號不符");
        m.resetNumber = send(of(s), m, "reset", "您的密碼重設驗證碼為 {n}").number;
        return ok(new ArrayList<Map<String, String>>());
    }

    /** New password with the number WSH14 sent (which then is used up); contact data that are sent are kept. */
    static String wsh12(Request r, State s) {
        phr(r);
        Member m = member(s, r.get("IdentifyNumber"));
        if (m == null) return fail("查無會員資料");
        String email = r.get("Email").trim();
        if (!email.isEmpty() && !(m.account.equalsIgnoreCase(email) || m.email.equalsIgnoreCase(email)))
            return fail("證件號碼與帳號不符");
        if (m.resetNumber.isEmpty() || !m.resetNumber.equals(r.get("VerifyNumber").trim())) return fail("驗證碼錯誤");
        String password = r.get("NewPassword").trim();
        if (password.isEmpty()) return fail("請輸入新密碼");
        m.password = password;
        m.resetNumber = "";
        if (!r.get("Telphone").trim().isEmpty()) m.tel = r.get("Telphone").trim();
        if (!r.get("Mobilephone").trim().isEmpty()) m.mobile = r.get("Mobilephone").trim();
        return Answer.envelope("Y", "密碼已變更，請以新密碼登入", new ArrayList<Map<String, String>>());
    }

    /** The member's profile, for the token of that member's login. */
    static String wsh13a(Request r, State s) {
        phr(r);
        Session se = session(r, s);
        Member m = member(s, r.get("IdentifyNumber"));
        if (m == null) return fail("查無會員資料");
        if (!se.loggedIn || !se.account.equalsIgnoreCase(m.account)) return fail("授權碼錯誤或已失效，請重新登入");
        return ok(row("ISEXIST", "Y", "IDENTIFYNUMBER", m.idNumber, "CHINESENAME", m.name, "ENGLISHNAME", m.englishName,
                "SEX", m.sex, "BIRTHDAY", m.birthday, "TELPHONE", m.tel, "MOBILEPHONE", m.mobile, "EMAIL", m.email));
    }

    /** Saves the profile; Password must be the member's. Fields sent empty stay as they were. */
    static String wsh16n(Request r, State s) {
        phr(r);
        Member m = member(s, r.get("IdentifyNumber"));
        if (m == null) return fail("查無會員資料");
        if (!m.password.equals(r.get("Password").trim())) return fail("密碼錯誤");
        String birthday = r.get("Brithday").trim();
        if (!birthday.isEmpty() && !birthday.matches("\\d{8}")) return fail("出生日期格式錯誤: " + birthday);
        m.name = keep(m.name, r.get("ChineseName"));
        m.englishName = keep(m.englishName, r.get("EnglishName"));
        m.email = keep(m.email, r.get("Email"));
        m.tel = keep(m.tel, r.get("Telphone"));
        m.mobile = keep(m.mobile, r.get("Mobilephone"));
        m.birthday = keep(m.birthday, birthday);
        m.sex = keep(m.sex, r.get("Sex"));
        return Answer.envelope("Y", "會員資料已儲存", new ArrayList<Map<String, String>>());
    }

    /** Changes the password and contact data; fields sent empty stay as they were. */
    static String wsh17(Request r, State s) {
        phr(r);
        Member m = member(s, r.get("IdentifyNumber"));
        if (m == null) return fail("查無會員資料");
        m.password = keep(m.password, r.get("NewPassword"));
        m.email = keep(m.email, r.get("Email"));
        m.tel = keep(m.tel, r.get("Telphone"));
        m.mobile = keep(m.mobile, r.get("Mobilephone"));
        return Answer.envelope("Y", "會員資料已修改", new ArrayList<Map<String, String>>());
    }

    private static String keep(String old, String sent) {
        return sent == null || sent.trim().isEmpty() ? old : sent.trim();
    }

    // ---- measurements ---------------------------------------------------------------------------------------

    private static final String[] VALUES = {"NBPd", "NBPs", "Pulse", "Weight", "BT", "Sugar", "SpO2", "BH", "BMI", "Waist",
            "OUri", "IWtr", "SugarAC", "SugarPC"};

    /**
     * The member's (idno) measurements from beginDate to endDate (yyyyMMdd), newest first; type and orgtype, when
     * sent, pick the measurements of that kind and org type (the app writes type "S", org type "G").
     */
    static String ws50(Request r, State s) {
        String id = r.get("idno").trim().toUpperCase(Locale.ROOT);
        if (member(s, id) == null) return fail("查無會員資料");
        String begin = r.get("beginDate").trim(), end = r.get("endDate").trim();
        if (!begin.matches("\\d{8}") || !end.matches("\\d{8}")) return fail("查詢日期格式錯誤");
        if (begin.compareTo(end) > 0) return fail("開始日期晚於結束日期");
        String type = r.get("type").trim(), org = r.get("orgtype").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : of(s).measurements.getOrDefault(id, new LinkedHashMap<>()).values()) {
            if (m.get("dat").compareTo(begin) < 0 || m.get("dat").compareTo(end) > 0) continue;
            if (!type.isEmpty() && !type.equalsIgnoreCase(m.get("type"))) continue;
            if (!org.isEmpty() && !org.equalsIgnoreCase(m.get("orgtype"))) continue;
            Map<String, String> out = new LinkedHashMap<>(m);
            out.remove("type");
            out.remove("orgtype");
            rows.add(out);
        }
        rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("dat") + m.get("tm")).reversed());
        return ok(rows);
    }

    /**
     * The member's (idno) measurements (vitalsigndata: JSON array of dat, tm, the values, action, orgtype): action "1"
     * adds one (refused when dat+tm is taken), "2" changes one that exists. All or none are kept.
     */
    static String ws51n(Request r, State s) {
        String id = r.get("idno").trim().toUpperCase(Locale.ROOT);
        if (member(s, id) == null) return fail("查無會員資料");
        JsonArray in;
        try {
            JsonElement e = JsonParser.parseString(r.get("vitalsigndata"));
            if (!e.isJsonArray() || e.getAsJsonArray().size() == 0) return fail("量測資料格式錯誤");
            in = e.getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("量測資料格式錯誤");
        }
        Map<String, Map<String, String>> mine = new LinkedHashMap<>(of(s).measurements.getOrDefault(id, new LinkedHashMap<>()));
        for (JsonElement e : in) {
            if (!e.isJsonObject()) return fail("量測資料格式錯誤");
            JsonObject o = e.getAsJsonObject();
            String dat = str(o, "dat"), tm = str(o, "tm"), action = str(o, "action");
            if (!dat.matches("\\d{8}") || !tm.matches("\\d{4}")) return fail("量測日期時間錯誤: " + dat + " " + tm);
            if (dat.compareTo(Data.today().format(Data.YMD)) > 0) return fail("量測日期不可晚於今天: " + dat);
            Map<String, String> m = row("patNumber", id, "dat", dat, "tm", tm);
            boolean any = false;
            for (String v : VALUES) {
                String value = str(o, v);
                if (!value.isEmpty()) {
                    try {
                        if (Double.parseDouble(value) <= 0) return fail("量測值須大於 0: " + v);
                    } catch (NumberFormatException x) {
                        return fail("量測值格式錯誤: " + v + "=" + value);
                    }
                    if (!v.equals("BMI")) any = true;
                }
                m.put(v, value);
            }
            if (!any) return fail("請至少輸入一項量測值");
            m.put("DtSourLoc", "APP");
            m.put("type", "S");
            m.put("orgtype", str(o, "orgtype"));
            String key = dat + " " + tm;
            if (action.equals("1")) {
                if (mine.containsKey(key)) return fail("此時間已有量測紀錄: " + dat + " " + tm);
            } else if (action.equals("2")) {
                if (!mine.containsKey(key)) return fail("查無要修改的量測紀錄: " + dat + " " + tm);
            } else {
                return fail("動作代碼錯誤: " + action);
            }
            mine.put(key, m);
        }
        of(s).measurements.put(id, mine);
        return Answer.envelope("Y", "量測資料已儲存", new ArrayList<Map<String, String>>());
    }

    // ---- records --------------------------------------------------------------------------------------------

    /** The person's records (IdNo); none when the data set has none for it. */
    private static Records records(Request r, State s) {
        String id = r.get("IdNo").trim();
        if (id.isEmpty()) throw refuse("請輸入身分證號");
        for (Records rec : of(s).data.healthRecords) if (rec.idNumber.equalsIgnoreCase(id)) return rec;
        return new Records();
    }

    /** A list, or isSuccess "Y" with none and a message when it is empty. */
    private static String list(List<Map<String, String>> rows) {
        return rows.isEmpty() ? Answer.envelope("Y", "查無資料", rows) : ok(rows);
    }

    /** Allergies, newest first. */
    static String ws58(Request r, State s) {
        List<Allergy> all = new ArrayList<>(records(r, s).allergies);
        all.sort(Comparator.comparingInt(a -> a.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Allergy a : all)
            rows.add(row("IpDate", ymd(a.daysAgo), "DrugNm", a.drug, "Memo", a.reaction, "Sourid", a.hospitalID,
                    "DtSourLoc", hospitalName(s, a.hospitalID)));
        return list(rows);
    }

    private interface MedicineTest {
        boolean test(Medicine m);
    }

    private static String medicines(Request r, State s, MedicineTest test, boolean withCode) {
        List<Medicine> all = new ArrayList<>(records(r, s).medicines);
        all.sort(Comparator.comparingInt(m -> m.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Medicine m : all) {
            if (!test.test(m)) continue;
            Map<String, String> row = row("IpDate", ymd(m.daysAgo), "DgNo", m.drugCode, "DrugNm", m.drug, "Dose", m.dose,
                    "Days", m.days, "Sourid", m.hospitalID, "DtSourLoc", hospitalName(s, m.hospitalID));
            if (!withCode) {
                row.remove("DgNo");
                row.remove("Sourid");
            }
            rows.add(row);
        }
        return list(rows);
    }

    /** Every medicine, newest first. */
    static String ws59(Request r, State s) {
        return medicines(r, s, m -> true, true);
    }

    /** Medicines from date DtKd (yyyyMMdd) on. */
    static String ws59g(Request r, State s) {
        String from = r.get("DtKd").trim();
        if (!from.matches("\\d{8}")) return fail("查詢日期格式錯誤: " + from);
        return medicines(r, s, m -> ymd(m.daysAgo).compareTo(from) >= 0, true);
    }

    /** The times one medicine (DgNo) was given. */
    static String ws59l(Request r, State s) {
        String code = r.get("DgNo").trim();
        if (code.isEmpty()) return fail("請輸入藥品代碼");
        return medicines(r, s, m -> m.drugCode.equalsIgnoreCase(code), false);
    }

    /** Medicines of one source (DtKd "1" hospital group, "2" national insurance record). */
    static String ws59n(Request r, State s) {
        String kind = r.get("DtKd").trim();
        if (!kind.equals("1") && !kind.equals("2")) return fail("資料類別錯誤: " + kind);
        return medicines(r, s, m -> m.kind.equals(kind), true);
    }

    /** The education page of a medicine (DgNo). */
    static String ws60(Request r, State s) {
        String code = r.get("DgNo").trim();
        if (code.isEmpty()) return fail("請輸入藥品代碼");
        List<Map<String, String>> rows = new ArrayList<>();
        for (DrugEducation d : of(s).data.drugEducation)
            if (d.drugCode.equalsIgnoreCase(code)) rows.add(row("DgNo", d.drugCode, "Website", d.website));
        return list(rows);
    }

    /** Cancer screenings, newest first; dates in the ROC calendar (yyyMMdd). */
    static String ws61(Request r, State s) {
        Records rec = records(r, s);
        Data.Patient p = s.findPatient(r.get("IdNo").trim());
        Member m = member(s, r.get("IdNo"));
        String birthday = p != null ? p.birthday : m != null ? m.birthday : "";
        List<Screening> all = new ArrayList<>(rec.cancerScreenings);
        all.sort(Comparator.comparingInt(x -> x.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Screening x : all)
            rows.add(row("ExamDat", roc(Data.today().minusDays(x.daysAgo)), "ExamNm", x.exam, "ExamOrg", x.group,
                    "NxtExamDat", roc(Data.today().minusDays(x.daysAgo).plusDays(x.nextInDays)),
                    "BrnDat", birthday.matches("\\d{8}") ? roc(LocalDate.parse(birthday, Data.YMD)) : ""));
        return list(rows);
    }

    /** The health passport: resultList[0].ChtXML = Base64 of {@code <bdata><r1>..</r1><r3>..</r3></bdata>}. */
    static String ws62(Request r, State s) {
        List<Visit> visits = records(r, s).visits;
        if (visits.isEmpty()) return list(new ArrayList<>());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><bdata>");
        for (Visit v : visits) {
            String k = v.kind.equals("r3") ? "r3" : "r1";
            xml.append('<').append(k).append('>')
               .append('<').append(k).append(".4>").append(esc(v.hospital)).append("</").append(k).append(".4>")
               .append('<').append(k).append(".5>").append(ymd(v.daysAgo)).append("</").append(k).append(".5>")
               .append('<').append(k).append(".9>").append(esc(v.diagnosis)).append("</").append(k).append(".9>")
               .append("</").append(k).append('>');
        }
        xml.append("</bdata>");
        return ok(row("ChtXML", Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** CT examinations with their radiation dose, newest first. */
    static String ws63(Request r, State s) {
        List<CtExam> all = new ArrayList<>(records(r, s).ctExams);
        all.sort(Comparator.comparingInt(x -> x.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (CtExam x : all)
            rows.add(row("ExamDat", ymd(x.daysAgo), "ExamNm", x.exam, "RdDose", x.dose, "DtSourLoc", x.hospitalID));
        return list(rows);
    }
}
