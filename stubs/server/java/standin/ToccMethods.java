// The project's stand-in for the hospital back end (not the real server): TOCC declarations and companion bookings.
package standin;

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
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.envelope;
import static standin.Answer.fail;
import static standin.Answer.ok;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * Companion / visitor declarations (TOCC: travel, occupation, contact, cluster) and companion bookings:
 * <ul>
 * <li>JSON on the TOCC host: AppToccInsertV3 (a visitor's or companion's declaration, by YID) and AppPatientInsertV1
 * (a patient's, by PID) store a declaration for a hospital (LOC) and a day (EXPDATE); GetPatientRegistrationQuery
 * counts that person's declarations of the day; HealthInsuranceBureauCheckTocc answers the insurer's cloud TOCC note
 * of the person (data.json nhiTocc, JSON null when none). Replies {"IsSuccess","Message"} with a capital I.</li>
 * <li>SOAP: WS57 visiting rules in effect today (data.json visitRules); WS161_2 kd "RESTOCC2" books companion days
 * (a date from tomorrow to 7 days ahead, or "5" = today and the 4 days after), kd "RESTOCCD" reads the bookings of a
 * day (top-level message "Y" = booked); WS162 a day's booking with its check-in code (hiddenCode); WS164 whether the
 * person's TOCC of the day is missing (result "Y" = not declared yet).</li>
 * </ul>
 * WS143 (the notices, num "2" declaration, "4" companion booking) is {@link CommonMethods}'.
 */
public final class ToccMethods {
    private ToccMethods() {}

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WS57", ToccMethods::ws57)
         .add("WS161_2", ToccMethods::ws161_2)
         .add("WS162", ToccMethods::ws162)
         .add("WS164", ToccMethods::ws164);
        j.add("/toccacc/Tocc/AppToccInsertV3", (c, s) -> insert(c, s, "YID"))
         .add("/toccacc/App/AppPatientInsertV1", (c, s) -> insert(c, s, "PID"))
         .add("/toccacc/App/GetPatientRegistrationQuery", ToccMethods::registrationQuery)
         .add("/toccacc/App/HealthInsuranceBureauCheckTocc", ToccMethods::insurerTocc);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class ToccData {
        public List<VisitRule> visitRules = new ArrayList<>();
        /** ID number to the insurer's cloud TOCC note. */
        public Map<String, String> nhiTocc = new LinkedHashMap<>();
    }

    /** A visiting rule of some hospitals (["*"] = all), in effect from EFDAT to CLODAT ("" = open), yyyy/MM/dd. */
    public static final class VisitRule {
        public List<String> hospitals = new ArrayList<>();
        public String ITNM = "", EFDAT = "", CLODAT = "", LIMIT = "";
    }

    /** A booked companion day. */
    public static final class Booking {
        public String hospitalID, idType, idNumber, cnm, phone, hiddenCode;
        public LocalDate date;
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class ToccState {
        public final ToccData data;
        /** The declarations as posted, each with "PERSON" (YID or PID, upper case), "DAY" (yyyy-MM-dd) and "VIA". */
        public final List<Map<String, String>> declarations = new ArrayList<>();
        public final List<Booking> bookings = new ArrayList<>();
        int codeSeq;

        ToccState(ToccData data) {
            this.data = data;
        }
    }

    private static final Map<State, ToccState> STATES = new WeakHashMap<>();

    /** This state's TOCC part (read from the data set on first use). */
    public static ToccState of(State s) {
        synchronized (STATES) {
            ToccState t = STATES.get(s);
            if (t == null) {
                t = new ToccState(load());
                STATES.put(s, t);
            }
            return t;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static ToccData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            ToccData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, ToccData.class);
                }
            } else {
                InputStream in = ToccMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = ToccMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, ToccData.class);
                    }
                }
            }
            if (d == null) d = new ToccData();
            if (d.visitRules == null) d.visitRules = new ArrayList<>();
            if (d.nhiTocc == null) d.nhiTocc = new LinkedHashMap<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    private static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final String BOOK_WITHIN = "請預約7日內的日期(不含當日)";

    private static String up(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    /** The day of "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy/MM/dd" or "yyyyMMdd"; null when it is none of them. */
    static LocalDate day(String text) {
        String t = text == null ? "" : text.trim();
        try {
            if (t.length() >= 10 && (t.charAt(4) == '-' || t.charAt(4) == '/'))
                return LocalDate.parse(t.substring(0, 10).replace('/', '-'), DASHED);
            if (t.length() == 8) return LocalDate.parse(t, Data.YMD);
        } catch (DateTimeParseException e) {
            return null;
        }
        return null;
    }

    // ---- TOCC declarations (JSON) ---------------------------------------------------------------------------

    private static JsonObject body(JsonEndpoints.Call c) {
        try {
            JsonElement e = JsonParser.parseString(c.body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> insertReply(String isSuccess, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", isSuccess);
        m.put("Message", message);
        return m;
    }

    /** Stores a declaration of the person named by idKey (YID or PID) for LOC and the day of EXPDATE (today or later). */
    static Object insert(JsonEndpoints.Call c, State s, String idKey) {
        JsonObject o = body(c);
        if (o == null) return insertReply("N", "資料格式錯誤");
        String loc = str(o, "LOC");
        if (s.data.hospital(loc) == null) return insertReply("N", "院區代碼錯誤: " + loc);
        String person = up(str(o, idKey));
        if (person.isEmpty()) return insertReply("N", "請輸入身分證號");
        LocalDate day = day(str(o, "EXPDATE"));
        if (day == null) return insertReply("N", "日期格式錯誤: " + str(o, "EXPDATE"));
        if (day.isBefore(Data.today())) return insertReply("N", "登記日期不可早於今日");
        Map<String, String> rec = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().equalsIgnoreCase("authkey"))
                rec.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        rec.put("PERSON", person);
        rec.put("DAY", day.format(DASHED));
        rec.put("VIA", idKey.equals("YID") ? "AppToccInsertV3" : "AppPatientInsertV1");
        rec.put("time", State.now());
        List<Map<String, String>> list = of(s).declarations;
        list.removeIf(d -> d.get("LOC").equals(loc) && d.get("PERSON").equals(person) && d.get("DAY").equals(rec.get("DAY")));
        list.add(rec);
        return insertReply("Y", "登記完成");
    }

    /** The declarations of a person (YID or PID) at a hospital on a day. */
    static List<Map<String, String>> declarations(State s, String loc, String person, LocalDate day) {
        List<Map<String, String>> out = new ArrayList<>();
        if (day == null) return out;
        String d = day.format(DASHED);
        for (Map<String, String> rec : of(s).declarations)
            if (rec.get("LOC").equalsIgnoreCase(loc.trim()) && rec.get("PERSON").equals(up(person)) && rec.get("DAY").equals(d))
                out.add(rec);
        return out;
    }

    /** Count of the person's (YID) declarations at LOC on EXPDATE, with their EXPDATE. */
    static Object registrationQuery(JsonEndpoints.Call c, State s) {
        JsonObject o = body(c);
        List<Map<String, String>> rows = new ArrayList<>();
        if (o != null)
            for (Map<String, String> rec : declarations(s, str(o, "LOC"), str(o, "YID"), day(str(o, "EXPDATE"))))
                rows.add(row("LOC", rec.get("LOC"), "YID", rec.get("PERSON"), "EXPDATE", rec.get("EXPDATE"),
                        "ISWARCTY", rec.get("ISWARCTY"), "ISCONTACT", rec.get("ISCONTACT"), "ISGROUP", rec.get("ISGROUP")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Count", rows.size());
        m.put("resultList", rows);
        return m;
    }

    /** The insurer's cloud TOCC note of the person (YID); JSON null when it has none. */
    static Object insurerTocc(JsonEndpoints.Call c, State s) {
        JsonObject o = body(c);
        String note = o == null ? null : of(s).data.nhiTocc.get(up(str(o, "YID")));
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("LOC", o == null ? "" : str(o, "LOC"));
        one.put("TOCC", note);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(one);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultList", rows);
        return m;
    }

    // ---- SOAP -----------------------------------------------------------------------------------------------

    /** The visiting rules of a hospital in effect today. */
    static String ws57(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID").trim());
        if (h == null) return fail("院區代碼錯誤: " + r.get("hospitalID"));
        LocalDate today = Data.today();
        List<Map<String, String>> rows = new ArrayList<>();
        for (VisitRule v : of(s).data.visitRules) {
            if (!Data.at(v.hospitals, h.id)) continue;
            LocalDate from = day(v.EFDAT), to = day(v.CLODAT);
            if ((from != null && from.isAfter(today)) || (to != null && to.isBefore(today))) continue;
            rows.add(row("LOC", h.abbr, "ITNM", v.ITNM, "EFDAT", v.EFDAT, "CLODAT", v.CLODAT, "LIMIT", v.LIMIT));
        }
        return ok(rows);
    }

    /** A business refusal of WS161_2: isSuccess "Y" (the call worked), message "N" and the reason as NM. */
    private static String refused(String reason) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row("NM", reason));
        return envelope("Y", "N", rows);
    }

    /** Why an ID of this type is not accepted; null when it is. */
    private static String badId(State s, String idType, String idNumber) {
        if (idNumber.isEmpty()) return "請輸入證號";
        switch (idType) {
            case "1":
                for (Data.Patient p : s.patients) if (!p.chartNo.isEmpty() && p.chartNo.equalsIgnoreCase(idNumber)) return null;
                return "查無此病歷號碼: " + idNumber;
            case "2":
                return idNumber.matches("[A-Z][12][0-9]{8}") ? null : "身分證號格式錯誤: " + idNumber;
            case "4":
                return idNumber.matches("[A-Z][A-D8-9][0-9]{8}") ? null : "居留證號格式錯誤: " + idNumber;
            default:
                return "證號類別錯誤: " + idType;
        }
    }

    private static boolean same(Booking b, String hospitalID, String idType, String idNumber) {
        return b.hospitalID.equals(hospitalID) && b.idType.equals(idType) && b.idNumber.equals(idNumber);
    }

    static String ws161_2(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID").trim());
        if (h == null) return fail("院區代碼錯誤: " + r.get("hospitalID"));
        String idType = r.get("idType").trim(), idNumber = up(r.get("idNumber"));
        String kd = r.get("kd").trim();
        ToccState t = of(s);
        LocalDate today = Data.today();
        if (kd.equals("RESTOCCD")) {
            LocalDate day = day(r.get("opdvsdat"));
            if (day == null) return fail("日期格式錯誤: " + r.get("opdvsdat"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Booking b : t.bookings)
                if (same(b, h.id, idType, idNumber) && b.date.equals(day))
                    rows.add(row("NM", b.cnm + " " + b.date.format(SLASHED) + " 陪同就醫登記"));
            return envelope("Y", rows.isEmpty() ? "N" : "Y", rows);
        }
        if (!kd.equals("RESTOCC2")) return fail("kd 錯誤: " + kd);
        if (h.id.equals("1") || h.id.equals("6")) return refused("本院區無提供此服務");
        String why = badId(s, idType, idNumber);
        if (why != null) return refused(why);
        if (r.get("cnm").trim().isEmpty() || r.get("phone").trim().isEmpty()) return refused("請輸入姓名及聯絡電話");
        List<LocalDate> days = new ArrayList<>();
        if (r.get("opdvsdat").trim().equals("5")) {
            for (int i = 0; i < 5; i++) days.add(today.plusDays(i));
        } else {
            LocalDate day = day(r.get("opdvsdat"));
            if (day == null || !day.isAfter(today) || day.isAfter(today.plusDays(7))) return refused(BOOK_WITHIN);
            days.add(day);
        }
        for (Booking b : t.bookings)
            if (same(b, h.id, idType, idNumber) && days.contains(b.date))
                return refused(b.date.format(SLASHED) + " 已有陪同就醫登記，請勿重複登記");
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate d : days) {
            Booking b = new Booking();
            b.hospitalID = h.id;
            b.idType = idType;
            b.idNumber = idNumber;
            b.cnm = r.get("cnm").trim();
            b.phone = r.get("phone").trim();
            b.date = d;
            b.hiddenCode = String.format("QR%s%s%04d", h.id, d.format(Data.YMD), ++t.codeSeq);
            t.bookings.add(b);
            rows.add(row("NM", d.format(SLASHED) + " 陪同就醫登記完成"));
        }
        return envelope("Y", "Y", rows);
    }

    /** The person's booking of the day (opdvsdat) with its check-in code; result "N" when there is none. */
    static String ws162(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID").trim());
        if (h == null) return fail("院區代碼錯誤: " + r.get("hospitalID"));
        LocalDate day = day(r.get("opdvsdat"));
        if (day == null) return fail("日期格式錯誤: " + r.get("opdvsdat"));
        String idType = r.get("idType").trim(), idNumber = up(r.get("idNumber"));
        for (Booking b : of(s).bookings)
            if (same(b, h.id, idType, idNumber) && b.date.equals(day))
                return ok(row("result", "Y", "Msg", b.cnm + " " + day.format(SLASHED) + " 陪同就醫登記", "hiddenCode", b.hiddenCode));
        return ok(row("result", "N", "Msg", "查無 " + day.format(SLASHED) + " 陪同就醫登記", "hiddenCode", ""));
    }

    /** Whether the person's TOCC of the day (opdvsdat) is still missing: result "Y" = not declared, "N" = declared. */
    static String ws164(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID").trim());
        if (h == null) return fail("院區代碼錯誤: " + r.get("hospitalID"));
        LocalDate day = day(r.get("opdvsdat"));
        if (day == null) return fail("日期格式錯誤: " + r.get("opdvsdat"));
        if (declarations(s, h.id, r.get("idNumber"), day).isEmpty())
            return ok(row("result", "Y", "Msg", "尚未填寫 " + day.format(SLASHED) + " TOCC"));
        return ok(row("result", "N", "Msg", "您已完成 " + day.format(SLASHED) + " TOCC填寫"));
    }
}
