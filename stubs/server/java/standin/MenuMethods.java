// The project's stand-in for the hospital back end (not the real server): the menus' and the login gateway's methods.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * What the menus (CStaticData), the department list and the patient login gateway (CCommonPatientLogon) ask:
 * WS116 clinic timetable, WS64 / WS65 satisfaction rating, WS81 lab results, WS92 department routing, and the
 * gateway's own calls before the screen it opens: WS35_3164101 / WS35_3164102 bed upgrade request and status,
 * WSFDS01 meal preferences, WSCNSIOREC intake/output record.
 * <p>
 * Reads its part of data.json (regSchedules, deptRouting, labResults) itself; what the app writes (ratings, bed
 * upgrade requests, meal preferences, intake/output records) lives beside the {@link State} it was written to, so
 * a reset of the server drops it too.
 */
public final class MenuMethods {
    private MenuMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS116", MenuMethods::ws116)
         .add("WS64", MenuMethods::ws64)
         .add("WS65", MenuMethods::ws65)
         .add("WS81", MenuMethods::ws81)
         .add("WS92", MenuMethods::ws92)
         .add("WS35_3164101", MenuMethods::ws35_3164101)
         .add("WS35_3164102", MenuMethods::ws35_3164102)
         .add("WSFDS01", MenuMethods::wsfds01)
         .add("WSCNSIOREC", MenuMethods::wscnsiorec);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read (the rest of the file is {@link Data}'s). */
    public static final class MenuData {
        public List<Schedule> regSchedules = new ArrayList<>();
        public List<Routing> deptRouting = new ArrayList<>();
        public List<Lab> labResults = new ArrayList<>();
    }

    /** A clinic timetable file; {loc} in filename stands for the hospital ID. */
    public static final class Schedule {
        public List<String> hospitals = new ArrayList<>();
        public String filename = "";
    }

    /** How a department is entered: KD "" straight on, "MSG" message then on, "URL" a web page, "MSGEND" message only. */
    public static final class Routing {
        public List<String> hospitals = new ArrayList<>();
        public String deptID = "", KD = "", MSG = "";
    }

    /** A patient's results of one lab test (dptKd); each result daysAgo days before today. */
    public static final class Lab {
        public String idNumber = "", labID = "", labit = "", labshit1it = "", labnmabv = "", unit = "", reference = "";
        public List<LabValue> values = new ArrayList<>();
    }

    public static final class LabValue {
        public int daysAgo;
        public String value = "";
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class MenuState {
        public final MenuData data;
        /** "Kd|ID:IdNo" or "Kd|DEV:DeviceId" to the rating (Score, time). */
        public final Map<String, Map<String, String>> ratings = new LinkedHashMap<>();
        /** "hospitalID|idNumber" to the bed upgrade request. */
        public final Map<String, Map<String, String>> bedRequests = new LinkedHashMap<>();
        /** "hospitalID|idNumber" to the meal preferences (key to "Y"/"N"). */
        public final Map<String, Map<String, String>> mealPreferences = new LinkedHashMap<>();
        /** "hospitalID|idNumber" to the intake/output records, by "dat tm". */
        public final Map<String, Map<String, Map<String, String>>> ioRecords = new LinkedHashMap<>();

        MenuState(MenuData data) {
            this.data = data;
        }
    }

    private static final Map<State, MenuState> STATES = new WeakHashMap<>();

    /** This state's menu part (read from the data set on first use). */
    public static MenuState of(State s) {
        synchronized (STATES) {
            MenuState m = STATES.get(s);
            if (m == null) {
                m = new MenuState(load());
                STATES.put(s, m);
            }
            return m;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static MenuData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            MenuData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, MenuData.class);
                }
            } else {
                InputStream in = MenuMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = MenuMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, MenuData.class);
                    }
                }
            }
            if (d == null) d = new MenuData();
            if (d.regSchedules == null) d.regSchedules = new ArrayList<>();
            if (d.deptRouting == null) d.deptRouting = new ArrayList<>();
            if (d.labResults == null) d.labResults = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    static String key(String hospitalID, Data.Patient p) {
        return hospitalID.trim().toUpperCase(Locale.ROOT) + "|" + p.idNumber;
    }

    // ---- menus ----------------------------------------------------------------------------------------------

    /** Clinic timetable of a hospital (loc): resultList[0].filename, "" when the hospital has none. */
    static String ws116(Request r, State s) {
        String loc = r.get("loc").trim();
        Data.Hospital h = hospital(s, loc);
        String file = "";
        for (Schedule sc : of(s).data.regSchedules)
            if (Data.at(sc.hospitals, h.id)) {
                file = sc.filename.replace("{loc}", h.id);
                break;
            }
        return ok(row("loc", h.id, "filename", file));
    }

    /** Stores a satisfaction rating (Score 1..5) of kind Kd by a member (IdNo) or, without one, a device. */
    static String ws64(Request r, State s) {
        String idNo = r.get("IdNo").trim().toUpperCase(Locale.ROOT);
        String device = r.get("DeviceId").trim();
        String kd = r.get("Kd").trim();
        if (idNo.isEmpty() && device.isEmpty()) return fail("缺少會員或裝置代碼");
        if (kd.isEmpty()) return fail("缺少評分種類");
        int score;
        try {
            score = Integer.parseInt(r.get("Score").trim());
        } catch (NumberFormatException e) {
            return fail("評分格式錯誤: " + r.get("Score"));
        }
        if (score < 1 || score > 5) return fail("評分須為 1 至 5: " + score);
        MenuState m = of(s);
        Map<String, String> rec = row("IdNo", idNo, "DeviceId", device, "Kd", kd,
                "Score", String.valueOf(score), "time", State.now());
        m.ratings.put(kd + "|" + (idNo.isEmpty() ? "DEV:" + device : "ID:" + idNo), rec);
        return ok(rec);
    }

    /** Whether a rating of kind Kd was stored for this member or this device: top-level IsSuccess and HaveDt. */
    static String ws65(Request r, State s) {
        String idNo = r.get("IdNo").trim().toUpperCase(Locale.ROOT);
        String device = r.get("DeviceId").trim();
        String kd = r.get("Kd").trim();
        Map<String, Object> out = new LinkedHashMap<>();
        if (kd.isEmpty() || (idNo.isEmpty() && device.isEmpty())) {
            out.put("IsSuccess", "N");
            out.put("message", kd.isEmpty() ? "缺少評分種類" : "缺少會員或裝置代碼");
            out.put("HaveDt", "");
            out.put("resultList", new ArrayList<>());
            return Answer.json(out);
        }
        Map<String, Map<String, String>> ratings = of(s).ratings;
        boolean have = (!idNo.isEmpty() && ratings.containsKey(kd + "|ID:" + idNo))
                || (!device.isEmpty() && ratings.containsKey(kd + "|DEV:" + device));
        out.put("IsSuccess", "Y");
        out.put("message", "");
        out.put("HaveDt", have ? "Y" : "N");
        out.put("resultList", new ArrayList<>());
        return Answer.json(out);
    }

    /** A patient's (idNumbe, sic) results of one lab test (dptKd), newest first; none is a refusal. */
    static String ws81(Request r, State s) {
        if (PrenatalMethods.handles(r)) return PrenatalMethods.ws81(r, s);
        hospital(s, r.get("hospitalID"));
        String id = r.get("idNumbe", "idNumber").trim();
        if (id.isEmpty()) return fail("請輸入身分證號");
        Data.Patient p = s.findPatient(id);
        if (p == null) return fail("查無病患資料");
        String lab = r.get("dptKd").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        List<LabValue> values = new ArrayList<>();
        Lab found = null;
        for (Lab l : of(s).data.labResults)
            if (l.idNumber.equalsIgnoreCase(p.idNumber) && l.labID.equalsIgnoreCase(lab)) {
                found = l;
                values.addAll(l.values);
            }
        if (found == null || values.isEmpty()) return fail("查無檢驗資料");
        values.sort(Comparator.comparingInt(v -> v.daysAgo));
        for (LabValue v : values)
            rows.add(row("labit", found.labit, "labshit1it", found.labshit1it, "labnmabv", found.labnmabv,
                    "rcvdat", Data.today().minusDays(v.daysAgo).format(Data.YMD), "labresuval", v.value,
                    "labvalun", found.unit, "labrefcval", found.reference));
        return ok(rows);
    }

    /** How a department of a hospital is entered (LOC, DPT, KD, MSG); an unknown department is a refusal. */
    static String ws92(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        String dept = r.get("deptID").trim();
        if (s.data.department(h.id, dept) == null) return fail("查無此科別: " + dept);
        String kd = "", msg = "";
        for (Routing ro : of(s).data.deptRouting)
            if (ro.deptID.equals(dept) && Data.at(ro.hospitals, h.id)) {
                kd = ro.KD;
                msg = ro.MSG;
                break;
            }
        return ok(row("LOC", h.id, "DPT", dept, "KD", kd, "MSG", msg));
    }

    // ---- the gateway's calls --------------------------------------------------------------------------------

    /** Records a bed upgrade request: bednoclsseq = first choice and optional second choice, each 1..3. */
    static String ws35_3164101(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        String seq = r.get("bednoclsseq").trim();
        if (seq.isEmpty()) return fail("請選擇病房等級");
        if (seq.length() > 2 || (seq.length() == 2 && seq.charAt(0) == seq.charAt(1))) return fail("病房等級選擇錯誤: " + seq);
        for (char c : seq.toCharArray()) if (c < '1' || c > '3') return fail("病房等級選擇錯誤: " + seq);
        Map<String, String> rec = row("hospitalID", h.id, "idNumber", p.idNumber, "bednoclsseq", seq,
                "time", State.now(), "TXT", ACCEPTED);
        of(s).bedRequests.put(key(h.id, p), rec);
        return ok(rec);
    }

    /** The stage the status screen knows for a request just made (the bed office moves it on, not the app). */
    static final String ACCEPTED = "申請已受理";

    /** The status of the patient's bed upgrade request at this hospital (TXT); none is a refusal. */
    static String ws35_3164102(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        Map<String, String> rec = of(s).bedRequests.get(key(h.id, p));
        if (rec == null) return fail("查無病房升等申請資料");
        return ok(row("TXT", rec.get("TXT"), "bednoclsseq", rec.get("bednoclsseq"), "time", rec.get("time")));
    }

    private static final String[][] MEALS = {
            {"norestrict", "不限制"}, {"amvege", "早餐素食"}, {"alldyvege", "全日素食"}, {"nonbeef", "不吃牛肉"},
            {"nonpork", "不吃豬肉"}, {"nonseaf", "不吃海鮮"}, {"nonmilk", "不喝牛奶"}, {"pregnant", "孕婦餐"}};

    /** Meal preferences (KD "B", inputList = {"nonbeef_A":"Y",...}): stored; message = title, hintmsg = what was chosen. */
    static String wsfds01(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        if (!"B".equalsIgnoreCase(r.get("KD").trim())) return fail("登記種類錯誤: " + r.get("KD"));
        JsonObject in;
        try {
            JsonElement e = JsonParser.parseString(r.get("inputList"));
            if (!e.isJsonObject()) return fail("飲食喜好格式錯誤");
            in = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("飲食喜好格式錯誤");
        }
        Map<String, String> prefs = new LinkedHashMap<>();
        List<String> chosen = new ArrayList<>();
        for (String[] meal : MEALS)
            for (String side : new String[] {"A", "B"}) {
                JsonElement v = in.get(meal[0] + "_" + side);
                String yn = v != null && !v.isJsonNull() && "Y".equalsIgnoreCase(v.getAsString().trim()) ? "Y" : "N";
                prefs.put(meal[0] + "_" + side, yn);
                if (yn.equals("Y")) chosen.add(meal[1] + "(" + side + ")");
            }
        if (chosen.isEmpty()) return fail("請至少選擇一項資訊");
        of(s).mealPreferences.put(key(h.id, p), prefs);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "飲食喜好登記完成");
        out.put("hintmsg", p.name + " 已登記：" + String.join("、", chosen));
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(prefs);
        out.put("resultList", rows);
        return Answer.json(out);
    }

    private static final String[] IO_FIELDS = {"in_milk", "in_food", "in_water", "in_drugwater", "out_urine", "out_stool",
            "out_uristool", "out_vomit", "out_other", "out_urineLoss", "out_stoolLoss"};

    /** An intake/output record (iorec JSON with dat yyyyMMdd, tm HHmm and amounts): added, or replaced when dat+tm exist. */
    static String wscnsiorec(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        JsonObject in;
        try {
            JsonElement e = JsonParser.parseString(r.get("iorec"));
            if (!e.isJsonObject()) return fail("輸入輸出量格式錯誤");
            in = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("輸入輸出量格式錯誤");
        }
        String dat = str(in, "dat"), tm = str(in, "tm");
        if (!dat.matches("\\d{8}") || !tm.matches("\\d{4}")) return fail("紀錄日期時間錯誤: " + dat + " " + tm);
        Map<String, String> rec = row("dat", dat, "tm", tm);
        boolean any = false;
        for (String f : IO_FIELDS) {
            String v = str(in, f);
            if (!v.isEmpty()) {
                try {
                    if (Double.parseDouble(v) < 0) return fail("數值不可為負: " + f);
                } catch (NumberFormatException e) {
                    return fail("數值格式錯誤: " + f + "=" + v);
                }
                any = true;
            }
            rec.put(f, v);
        }
        if (!any) return fail("請輸入至少一項輸入或輸出量");
        Map<String, Map<String, String>> records = of(s).ioRecords.computeIfAbsent(key(h.id, p), k -> new LinkedHashMap<>());
        boolean replaced = records.put(dat + " " + tm, rec) != null;
        Map<String, String> out = new LinkedHashMap<>(rec);
        out.put("action", replaced ? "modify" : "add");
        return ok(out);
    }
}
