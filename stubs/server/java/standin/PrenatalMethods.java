// The project's stand-in for the hospital back end (not the real server): the prenatal care handbook's methods.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.row;

/**
 * What the prenatal care handbook (M22) asks (the member's profile WSH13A is {@link HealthMethods}'):
 * WSPatientBasic chart number and birth date, WSPrenatalVisitBasic / WSPrenatalVisitDetail the pregnancy and its
 * visits, WSPrenatalVisitSelectSelfMeasure / WSPrenatalVisitInsertSelfMeasure self-measurements (what the app adds
 * reads back), WSPrenatalVisitBRNP the mother's newborns, WS07_Abnormalobstetricsadd_INSERT the high-risk pregnancy
 * clinic registration after an abnormal screening result, the prenatal lab reports of WS81 (labit "OBSAPP",
 * "OBSAPP_GDM" and "APP" + lab code, handed on by {@link MenuMethods#ws81}), and the ultrasound image service's form
 * posts AccessionNoList, ThumbNailList and ThumbNail (a plain PNG drawn per picture).
 * <p>
 * Reads its part of data.json (pregnancies, prenatalLabs, ultrasoundStudies) itself; what the app writes
 * (self-measurements, clinic registrations) lives beside the {@link State} it was written to, so a reset of the
 * server drops it too. Dates are relative to {@link Data#today()}.
 */
public final class PrenatalMethods {
    private PrenatalMethods() {}

    /** Path of the ultrasound image service (the app's url_m22_ultrasonic). */
    static final String ULTRASOUND = "/UltrasoundAPI/api/Image/";

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WSPatientBasic", PrenatalMethods::wsPatientBasic)
         .add("WSPrenatalVisitBasic", PrenatalMethods::wsPrenatalVisitBasic)
         .add("WSPrenatalVisitDetail", PrenatalMethods::wsPrenatalVisitDetail)
         .add("WSPrenatalVisitSelectSelfMeasure", PrenatalMethods::wsSelectSelfMeasure)
         .add("WSPrenatalVisitInsertSelfMeasure", PrenatalMethods::wsInsertSelfMeasure)
         .add("WSPrenatalVisitBRNP", PrenatalMethods::wsBRNP)
         .add("WS07_Abnormalobstetricsadd_INSERT", PrenatalMethods::ws07Abi);
        j.add(ULTRASOUND + "AccessionNoList", PrenatalMethods::accessionNoList)
         .add(ULTRASOUND + "ThumbNailList", PrenatalMethods::thumbNailList)
         .add(ULTRASOUND + "ThumbNail", PrenatalMethods::thumbNail);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class PrenatalData {
        public List<Pregnancy> pregnancies = new ArrayList<>();
        public List<LabReport> prenatalLabs = new ArrayList<>();
        public List<Study> ultrasoundStudies = new ArrayList<>();
    }

    /**
     * A mother's handbook: the current pregnancy (lmpDaysAgo = days since its first day; 0 = not pregnant now),
     * at which hospitals it is followed, the delivery hospital (apt) and way (bornt), its visits, her own
     * measurements and the babies she had.
     */
    public static final class Pregnancy {
        public String idNumber = "";
        public List<String> hospitals = new ArrayList<>();
        public int lmpDaysAgo;
        public String apt = "", bornt = "";
        public List<Map<String, String>> visits = new ArrayList<>();
        public List<Measure> selfMeasures = new ArrayList<>();
        public List<Baby> babies = new ArrayList<>();
    }

    /** A self-measurement; time HHmmss. */
    public static final class Measure {
        public String itid = "", time = "", val = "";
        public int daysAgo;
    }

    public static final class Baby {
        public String chartNo = "", time = "";
        public int bornDaysAgo;
    }

    /** A lab report (one lab code on one day): its rows; gdm = a diabetes screening, checked on the home screen. */
    public static final class LabReport {
        public String idNumber = "", labit = "", LABNMABV = "", ODRDR = "", ODRDPT = "", description = "";
        public boolean gdm;
        public int daysAgo;
        public List<LabItem> items = new ArrayList<>();
    }

    /** A row; low / high = the normal range ("" = open), a number outside it is abnormal. */
    public static final class LabItem {
        public String labshit1it = "", labnmabv = "", value = "", unit = "", low = "", high = "", reference = "";
    }

    public static final class Study {
        public String idNumber = "", accessionNo = "";
        public int daysAgo, images;
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class PrenatalState {
        public final PrenatalData data;
        /** chart number to the self-measurements added (MEASURENO, CHTNO, DAT, TM, ITID, ITNM, VAL). */
        public final Map<String, List<Map<String, String>>> measures = new LinkedHashMap<>();
        /** chart number to the high-risk clinic registrations made. */
        public final Map<String, List<Map<String, String>>> registrations = new LinkedHashMap<>();
        int measureSeq, registrationSeq;

        PrenatalState(PrenatalData data) {
            this.data = data;
        }
    }

    private static final Map<State, PrenatalState> STATES = new WeakHashMap<>();

    /** This state's prenatal part (read from the data set on first use). */
    public static PrenatalState of(State s) {
        synchronized (STATES) {
            PrenatalState m = STATES.get(s);
            if (m == null) {
                m = new PrenatalState(load());
                STATES.put(s, m);
            }
            return m;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static PrenatalData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            PrenatalData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, PrenatalData.class);
                }
            } else {
                InputStream in = PrenatalMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = PrenatalMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, PrenatalData.class);
                    }
                }
            }
            if (d == null) d = new PrenatalData();
            if (d.pregnancies == null) d.pregnancies = new ArrayList<>();
            if (d.prenatalLabs == null) d.prenatalLabs = new ArrayList<>();
            if (d.ultrasoundStudies == null) d.ultrasoundStudies = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    /** Self-measurement kinds: id to name (the app's aryMeasureType, and S32 the fetal-movement count in seconds). */
    static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("S06", "血壓-收縮壓");
        KINDS.put("S07", "血壓-舒張壓");
        KINDS.put("S17", "血糖-飯前血糖");
        KINDS.put("S18", "血糖-飯後血糖");
        KINDS.put("S32", "胎動");
    }

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter STAMP14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static Pregnancy handbook(State s, Data.Patient p) {
        for (Pregnancy g : of(s).data.pregnancies) if (g.idNumber.equalsIgnoreCase(p.idNumber)) return g;
        return null;
    }

    /** The chart's patient with this birth date (a refusal otherwise). */
    private static Data.Patient mother(State s, String chtno, String birthday) {
        String chart = chtno == null ? "" : chtno.trim();
        if (chart.isEmpty()) throw Answer.refuse("請輸入病歷號碼");
        return s.patient(chart, "", birthday);
    }

    private static String day(int daysAgo, DateTimeFormatter f) {
        return Data.today().minusDays(daysAgo).format(f);
    }

    /** Success with one row whose info is this list (the handbook's list shape). */
    private static String okInfo(Object info) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("info", info);
        List<Object> rows = new ArrayList<>();
        rows.add(one);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        out.put("resultList", rows);
        return Answer.json(out);
    }

    // ---- member, patient, pregnancy -------------------------------------------------------------------------

    /** A person's chart number and birth date at a hospital (pidno = ID number): info {CHTNO, BRNDAT} as JSON text. */
    static String wsPatientBasic(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("loc"));
        String id = r.get("pidno").trim();
        if (id.isEmpty()) return fail("請輸入身分證號");
        Data.Patient p = s.findPatient(id);
        if (p == null) return fail("查無病患資料");
        if (p.chartNo.isEmpty() || !Data.at(p.visited, h.id)) return fail(h.name + "查無病歷資料");
        return ok(row("info", Answer.json(row("CHTNO", p.chartNo, "BRNDAT", p.birthday))));
    }

    /** The failure shape of WSPrenatalVisitBasic: its error text is read from msg. */
    private static String failMsg(String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "N");
        out.put("msg", msg);
        out.put("message", msg);
        out.put("resultList", new ArrayList<>());
        return Answer.json(out);
    }

    /**
     * The current pregnancy (chtno, brndat, loc): info {APT, BORNT, EDC (first day + 280 days), WEEK (weeks since
     * the first day)} and msg; a mother not pregnant now, or not followed at this hospital, gets a row with no
     * values and the reason in msg.
     */
    static String wsPrenatalVisitBasic(Request r, State s) {
        Data.Hospital h;
        Data.Patient p;
        try {
            h = hospital(s, r.get("loc"));
            p = mother(s, r.get("chtno"), r.get("brndat"));
        } catch (Answer.Refusal refusal) {
            return failMsg(refusal.getMessage());
        }
        Pregnancy g = handbook(s, p);
        Map<String, Object> info = new LinkedHashMap<>();
        String msg = "";
        if (g == null || g.lmpDaysAgo <= 0 || !Data.at(g.hospitals, h.id)) {
            for (String k : new String[] {"APT", "BORNT", "EDC", "WEEK"}) info.put(k, null);
            msg = "查無" + h.name + "本次懷孕之產檢資料";
        } else {
            LocalDate first = Data.today().minusDays(g.lmpDaysAgo);
            info.put("APT", g.apt);
            info.put("BORNT", g.bornt);
            info.put("EDC", first.plusDays(280).format(Data.YMD));
            info.put("WEEK", String.valueOf(g.lmpDaysAgo / 7));
        }
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("info", info);
        one.put("msg", msg);
        List<Object> rows = new ArrayList<>();
        rows.add(one);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("msg", "");
        out.put("resultList", rows);
        return Answer.json(out);
    }

    private static final String[] VISIT_FIELDS = {"Weight", "SBloodPressure", "DBloodPressure", "UrineProtein",
            "UrineSugar", "AC", "FSD", "Position", "Edema"};

    /** The visits of the current pregnancy, oldest first: DODAT (yyyy/MM/dd), Week and the visit's values. */
    static String wsPrenatalVisitDetail(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("loc"));
        Data.Patient p = mother(s, r.get("chtno"), r.get("brndat"));
        Pregnancy g = handbook(s, p);
        if (g == null || g.lmpDaysAgo <= 0 || !Data.at(g.hospitals, h.id)) return fail("查無產檢紀錄");
        List<Map<String, String>> visits = new ArrayList<>();
        for (Map<String, String> v : g.visits) {
            int ago = Integer.parseInt(v.getOrDefault("daysAgo", "0"));
            if (ago > g.lmpDaysAgo || ago < 0) continue;
            Map<String, String> out = row("DODAT", day(ago, SLASHED), "Week", String.valueOf((g.lmpDaysAgo - ago) / 7));
            for (String f : VISIT_FIELDS) out.put(f, v.getOrDefault(f, ""));
            out.put("daysAgo", String.valueOf(ago));
            visits.add(out);
        }
        visits.sort(Comparator.comparingInt((Map<String, String> v) -> Integer.parseInt(v.get("daysAgo"))).reversed());
        for (Map<String, String> v : visits) v.remove("daysAgo");
        return okInfo(visits);
    }

    // ---- self-measurements ----------------------------------------------------------------------------------

    /** All measurements of a chart: those in the data set, then those the app added. */
    private static List<Map<String, String>> measures(State s, Data.Patient p) {
        PrenatalState ps = of(s);
        List<Map<String, String>> all = new ArrayList<>();
        Pregnancy g = handbook(s, p);
        if (g != null) {
            int n = 0;
            for (Measure m : g.selfMeasures)
                all.add(row("MEASURENO", "D" + p.chartNo + "-" + (++n), "CHTNO", p.chartNo, "DAT", day(m.daysAgo, Data.YMD),
                        "TM", m.time, "ITID", m.itid, "ITNM", KINDS.getOrDefault(m.itid, ""), "VAL", m.val));
        }
        all.addAll(ps.measures.getOrDefault(p.chartNo, new ArrayList<>()));
        return all;
    }

    /** One kind (itid) of a mother's measurements, newest first. */
    static String wsSelectSelfMeasure(Request r, State s) {
        hospital(s, r.get("hispitalID", "hospitalID"));
        Data.Patient p = mother(s, r.get("chtno"), r.get("birthday"));
        String itid = r.get("itid").trim().toUpperCase(Locale.ROOT);
        if (!KINDS.containsKey(itid)) return fail("量測項目錯誤: " + itid);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : measures(s, p)) if (m.get("ITID").equals(itid)) found.add(m);
        found.sort(Comparator.comparing((Map<String, String> m) -> m.get("DAT") + m.get("TM")).reversed());
        return okInfo(found);
    }

    /** Adds a measurement: val a number (above 0; a fetal-movement count's seconds may be 0), dt yyyyMMddHHmmss not later than now. */
    static String wsInsertSelfMeasure(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Patient p = mother(s, r.get("chtno"), r.get("birthday"));
        String itid = r.get("itid").trim().toUpperCase(Locale.ROOT);
        if (!KINDS.containsKey(itid)) return fail("量測項目錯誤: " + itid);
        String val = r.get("val").trim();
        double v;
        try {
            v = Double.parseDouble(val);
        } catch (NumberFormatException e) {
            return fail("量測值須為數字: " + r.get("val"));
        }
        if (v < 0 || (v == 0 && !itid.equals("S32"))) return fail("量測值須大於 0: " + val);
        String dt = r.get("dt").trim();
        LocalDateTime when;
        try {
            when = LocalDateTime.parse(dt, STAMP14);
        } catch (DateTimeParseException e) {
            return fail("量測時間格式錯誤: " + dt);
        }
        if (when.isAfter(LocalDateTime.now().plusMinutes(5))) return fail("量測時間不可晚於現在");
        PrenatalState ps = of(s);
        Map<String, String> rec = row("MEASURENO", String.format("M%06d", ++ps.measureSeq), "CHTNO", p.chartNo,
                "DAT", dt.substring(0, 8), "TM", dt.substring(8), "ITID", itid, "ITNM", KINDS.get(itid), "VAL", val);
        ps.measures.computeIfAbsent(p.chartNo, k -> new ArrayList<>()).add(rec);
        return ok(rec);
    }

    // ---- newborns -------------------------------------------------------------------------------------------

    /** The mother's newborns: NBRNCHTNO and NBBIRTH (yyyy/MM/dd HH:mm), oldest first; none is an empty info. */
    static String wsBRNP(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Patient p = mother(s, r.get("chtno"), r.get("birthday"));
        Pregnancy g = handbook(s, p);
        List<Map<String, String>> babies = new ArrayList<>();
        if (g != null) {
            List<Baby> sorted = new ArrayList<>(g.babies);
            sorted.sort(Comparator.comparingInt((Baby b) -> b.bornDaysAgo).reversed());
            for (Baby b : sorted) babies.add(row("NBRNCHTNO", b.chartNo, "NBBIRTH", day(b.bornDaysAgo, SLASHED) + " " + b.time));
        }
        return okInfo(babies);
    }

    // ---- lab reports ----------------------------------------------------------------------------------------

    /** Whether a WS81 call is the handbook's (labit OBSAPP..., APP...), which {@link MenuMethods#ws81} hands on. */
    static boolean handles(Request r) {
        String labit = r.get("labit").trim().toUpperCase(Locale.ROOT);
        return labit.startsWith("OBSAPP") || labit.startsWith("APP");
    }

    /** "H" above the normal range, "L" below, "" inside it or not a number. */
    private static String mark(LabItem i) {
        try {
            double v = Double.parseDouble(i.value.trim());
            if (!i.high.isEmpty() && v > Double.parseDouble(i.high)) return "H";
            if (!i.low.isEmpty() && v < Double.parseDouble(i.low)) return "L";
        } catch (NumberFormatException e) {
            return "";
        }
        return "";
    }

    /**
     * The mother's (idNumbe) prenatal lab reports, newest first: labit "OBSAPP" every report's rows, "OBSAPP_GDM"
     * the diabetes screening's rows with ErrMk "Y" on an abnormal one and top-level isRMSMk "Y" once she is
     * registered at the high-risk clinic, "APP" + lab code that report's description (in labresuval).
     */
    static String ws81(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        String id = r.get("idNumbe", "idNumber").trim();
        if (id.isEmpty()) return fail("請輸入身分證號");
        Data.Patient p = s.findPatient(id);
        if (p == null) return fail("查無病患資料");
        String labit = r.get("labit").trim().toUpperCase(Locale.ROOT);
        List<LabReport> reports = new ArrayList<>();
        for (LabReport l : of(s).data.prenatalLabs) if (l.idNumber.equalsIgnoreCase(p.idNumber)) reports.add(l);
        reports.sort(Comparator.comparingInt(l -> l.daysAgo));

        if (labit.startsWith("APP")) {
            String code = r.get("labit").trim().substring(3);
            for (LabReport l : reports)
                if (l.labit.equalsIgnoreCase(code) && !l.description.isEmpty())
                    return ok(row("labit", l.labit, "labnmabv", l.LABNMABV, "rcvdat", day(l.daysAgo, Data.YMD),
                            "labresuval", l.description));
            return fail("查無檢驗說明: " + code);
        }
        boolean gdm = labit.equals("OBSAPP_GDM");
        if (!gdm && !labit.equals("OBSAPP")) return fail("檢驗類別錯誤: " + r.get("labit"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (LabReport l : reports) {
            if (gdm && !l.gdm) continue;
            for (LabItem i : l.items) {
                String mark = mark(i);
                Map<String, String> out = row("labit", l.labit, "LABIT", l.labit, "LABNMABV", l.LABNMABV,
                        "labshit1it", i.labshit1it, "labnmabv", i.labnmabv, "rcvdat", day(l.daysAgo, Data.YMD),
                        "labresuval", i.value, "labvalun", i.unit, "labrefcval", i.reference, "labvalabmk", mark,
                        "bactnm", "", "growsts", "");
                if (gdm) {
                    out.put("ErrMk", mark.isEmpty() ? "N" : "Y");
                    out.put("ErrMsg", mark.isEmpty() ? "" : i.labnmabv + " " + i.value + " " + i.unit + " 超出參考值 " + i.reference);
                    out.put("ODRDR", l.ODRDR);
                    out.put("ODRDPT", l.ODRDPT);
                }
                rows.add(out);
            }
        }
        if (rows.isEmpty()) return fail("查無檢驗資料");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        if (gdm) out.put("isRMSMk", of(s).registrations.containsKey(p.chartNo) ? "Y" : "N");
        out.put("resultList", rows);
        return Answer.json(out);
    }

    /**
     * Registers the mother (patNumber, birthday) at the high-risk pregnancy clinic (deptID, doctorID) on opdDate:
     * a row with isSuccess, message and greedurl (the registration's page); a second one on the same day is a row
     * with isSuccess "N".
     */
    static String ws07Abi(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r.get("patNumber"), r.get("idNumber"), r.get("birthday"));
        String date = r.get("opdDate").trim();
        try {
            LocalDate.parse(date, Data.YMD);
        } catch (DateTimeParseException e) {
            return fail("掛號日期格式錯誤: " + date);
        }
        String dept = r.get("deptID").trim();
        if (dept.isEmpty()) return fail("缺少科別代碼");
        PrenatalState ps = of(s);
        List<Map<String, String>> mine = ps.registrations.computeIfAbsent(p.chartNo, k -> new ArrayList<>());
        for (Map<String, String> reg : mine)
            if (reg.get("opdDate").equals(date))
                return ok(row("isSuccess", "N", "message", "今日已完成高危險妊娠門診登記", "greedurl", ""));
        String no = String.format("G%06d", ++ps.registrationSeq);
        String url = "https://register.hospital.example/green/?h=" + h.id + "&no=" + no;
        mine.add(row("no", no, "hospitalID", h.id, "chartNo", p.chartNo, "opdDate", date, "deptID", dept,
                "doctorID", r.get("doctorID").trim(), "greedurl", url, "time", State.now()));
        return ok(row("isSuccess", "Y", "message", "已完成高危險妊娠門診登記", "greedurl", url));
    }

    // ---- ultrasound image service (form posts; isSuccess "true", error text in Message) ---------------------

    private static Map<String, String> form(JsonEndpoints.Call c) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String part : c.body.trim().split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static Map<String, Object> refused(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "false");
        out.put("Message", message);
        return out;
    }

    /** The studies of a chart (patientId) in a date range ("yyyyMMdd-yyyyMMdd"), newest first: AccessionNo, StudyDate. */
    static Object accessionNoList(JsonEndpoints.Call c, State s) {
        Map<String, String> f = form(c);
        if (f.getOrDefault("authkey", "").isEmpty()) return refused("驗證碼錯誤");
        String chart = f.getOrDefault("patientId", "").trim();
        Data.Patient p = chart.isEmpty() ? null : s.findPatient(chart);
        if (p == null) return refused("查無病患資料");
        String[] range = f.getOrDefault("range", "").trim().split("-");
        LocalDate from, to;
        try {
            from = LocalDate.parse(range[0], Data.YMD);
            to = LocalDate.parse(range.length > 1 ? range[1] : "", Data.YMD);
        } catch (DateTimeParseException e) {
            return refused("查詢區間錯誤: " + f.get("range"));
        }
        List<Study> studies = new ArrayList<>();
        for (Study st : of(s).data.ultrasoundStudies) {
            LocalDate d = Data.today().minusDays(st.daysAgo);
            if (st.idNumber.equalsIgnoreCase(p.idNumber) && !d.isBefore(from) && !d.isAfter(to)) studies.add(st);
        }
        studies.sort(Comparator.comparingInt(st -> st.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Study st : studies) rows.add(row("AccessionNo", st.accessionNo, "StudyDate", day(st.daysAgo, Data.YMD)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "true");
        out.put("resultList", rows);
        return out;
    }

    private static Study study(State s, String accessionNo) {
        for (Study st : of(s).data.ultrasoundStudies) if (st.accessionNo.equalsIgnoreCase(accessionNo.trim())) return st;
        return null;
    }

    /** The picture links of a study (AccessionNo): "AccessionNo/n". */
    static Object thumbNailList(JsonEndpoints.Call c, State s) {
        Map<String, String> f = form(c);
        if (f.getOrDefault("authkey", "").isEmpty()) return refused("驗證碼錯誤");
        Study st = study(s, f.getOrDefault("AccessionNo", ""));
        if (st == null) return refused("查無檢查資料: " + f.get("AccessionNo"));
        List<String> links = new ArrayList<>();
        for (int i = 1; i <= st.images; i++) links.add(st.accessionNo + "/" + i);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "true");
        out.put("resultList", links);
        return out;
    }

    /** A picture (link "AccessionNo/n") as a base64 PNG: a plain grey-blue square, a shade per picture. */
    static Object thumbNail(JsonEndpoints.Call c, State s) {
        Map<String, String> f = form(c);
        if (f.getOrDefault("authkey", "").isEmpty()) return refused("驗證碼錯誤");
        String link = f.getOrDefault("link", "");
        int slash = link.lastIndexOf('/');
        Study st = slash < 0 ? null : study(s, link.substring(0, slash));
        int n;
        try {
            n = slash < 0 ? 0 : Integer.parseInt(link.substring(slash + 1));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (st == null || n < 1 || n > st.images) return refused("查無影像: " + link);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "true");
        out.put("image", Base64.getEncoder().encodeToString(png(64, 48, 40 + 30 * n, 60 + 20 * n, 90 + 25 * n)));
        return out;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int red, int green, int blue) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) red;
                raw[i++] = (byte) green;
                raw[i++] = (byte) blue;
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        z.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.writeBytes(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long v = crc.getValue();
        out.writeBytes(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

}
