// The project's stand-in for the hospital back end (not the real server): check-in, the photo upload tool and doctor info.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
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

/**
 * Check-in (M15): WSIT01 outpatient check-in and WSIT02 exam / treatment check-in with the code of the QR a patient
 * scans at the hospital (hiddenCode). The photo upload tool (M16): WSEP01 staff sign-in (on the auth service's path),
 * WS75 a photo of a patient. Doctor info (M17): WSG01 the departments of a hospital, WSG02 the doctors of a
 * department, WS48_2 the doctors of a hospital, WSG03 a doctor's profile.
 * <p>
 * Reads its part of data.json (checkInPoints, uploadAccounts, doctorProfiles). A check-in marks the patient's
 * registrations of today at the QR's hospital {@link RegMethods.Registration#CHECKED_IN} (the registrations are
 * {@link RegMethods}'); the photos uploaded live beside the {@link State} ({@link #of}), so a reset drops them.
 * WSIT01/02, WSEP01 and WS75 answer errors under "Message" (capital M), as their callers read them.
 */
public final class CheckInUploadDoctorMethods {
    private CheckInUploadDoctorMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WSIT01", CheckInUploadDoctorMethods::wsit)
         .add("WSIT02", CheckInUploadDoctorMethods::wsit)
         .add("WSEP01", CheckInUploadDoctorMethods::wsep01)
         .add("WS75", CheckInUploadDoctorMethods::ws75)
         .add("WSG01", CheckInUploadDoctorMethods::wsg01)
         .add("WSG02", CheckInUploadDoctorMethods::wsg02)
         .add("WS48_2", CheckInUploadDoctorMethods::ws48)
         .add("WSG03", CheckInUploadDoctorMethods::wsg03);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class CidData {
        public List<CheckInPoint> checkInPoints = new ArrayList<>();
        public List<UploadAccount> uploadAccounts = new ArrayList<>();
        public List<DoctorProfile> doctorProfiles = new ArrayList<>();
    }

    /** A check-in QR at a hospital: its code and where it hangs. */
    public static final class CheckInPoint {
        public String hiddenCode = "", hospitalID = "", place = "";
    }

    /** A staff account of the upload tool, allowed at these hospitals. */
    public static final class UploadAccount {
        public String account = "", password = "", useridno = "", name = "";
        public List<String> hospitals = new ArrayList<>();
    }

    /** What WSG03 tells of a doctor (the doctor himself is in data.json doctors). */
    public static final class DoctorProfile {
        public String doctorID = "", teachingTitle = "", specialty = "", language = "", photoUrl = "";
        public List<String> jobTitles = new ArrayList<>(), education = new ArrayList<>(), experience = new ArrayList<>(),
                certification = new ArrayList<>();
        public List<Research> research = new ArrayList<>();
    }

    public static final class Research {
        public String research = "", comefrom = "", author = "";
    }

    /** One photo received by WS75. */
    public static final class Upload {
        public String hospitalID, useridno, chartNo, patientName, format, receivedAt;
        public byte[] picture;
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class CidState {
        public final CidData data;
        /** Every photo received, in order. */
        public final List<Upload> uploads = new ArrayList<>();

        CidState(CidData data) {
            this.data = data;
        }

        /** How many photos of this patient (chart number) were received. */
        public int count(String chartNo) {
            int n = 0;
            for (Upload u : uploads) if (u.chartNo.equalsIgnoreCase(chartNo)) n++;
            return n;
        }
    }

    private static final Map<State, CidState> STATES = new WeakHashMap<>();

    /** This state's part (read from the data set on first use). */
    public static CidState of(State s) {
        synchronized (STATES) {
            CidState m = STATES.get(s);
            if (m == null) {
                m = new CidState(load());
                STATES.put(s, m);
            }
            return m;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static CidData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            CidData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, CidData.class);
                }
            } else {
                InputStream in = CheckInUploadDoctorMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = CheckInUploadDoctorMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, CidData.class);
                    }
                }
            }
            if (d == null) d = new CidData();
            if (d.checkInPoints == null) d.checkInPoints = new ArrayList<>();
            if (d.uploadAccounts == null) d.uploadAccounts = new ArrayList<>();
            if (d.doctorProfiles == null) d.doctorProfiles = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** The envelope of WSIT01/02, WSEP01 and WS75: {"isSuccess", "Message", "resultList"}. */
    private static String envelope(String flag, String message, List<? extends Map<String, ?>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", flag);
        m.put("Message", message);
        m.put("resultList", rows);
        return Answer.json(m);
    }

    private interface Handler {
        String answer(Request r, State s);
    }

    /** Runs a handler whose refusals are answered with "Message" (capital M). */
    private static String withMessage(Request r, State s, Handler h) {
        try {
            return h.answer(r, s);
        } catch (Answer.Refusal refusal) {
            return envelope("N", refusal.getMessage(), new ArrayList<Map<String, String>>());
        }
    }

    /** A name shown to others: the first character, then O, then the rest after the second (陳大文 → 陳O文). */
    static String masked(String name) {
        if (name == null || name.length() < 2) return name == null ? "" : name;
        return name.charAt(0) + "O" + name.substring(2);
    }

    // ---- M15 check-in ---------------------------------------------------------------------------------------

    /**
     * Check-in with the code of a check-in QR: the patient (idNumber, or chart number when idType is "1", and
     * birthday) must be known and the code must be one of a hospital's check-in points ("N" with Message
     * otherwise). result "Y" when the patient has registrations today at that hospital: they are marked checked in
     * (a second check-in answers that it is done) and listed in Info; result "N" with Msg when there are none.
     * WSIT02 is the exam / treatment check-in, worded so.
     */
    static String wsit(Request req, State st) {
        return withMessage(req, st, (r, s) -> {
            boolean exam = r.method.equals("WSIT02");
            String code = r.get("hiddenCode").trim();
            if (code.isEmpty()) throw refuse("報到條碼錯誤，請掃描院內報到用 QR Code");
            CheckInPoint point = null;
            for (CheckInPoint pt : of(s).data.checkInPoints) if (pt.hiddenCode.equalsIgnoreCase(code)) point = pt;
            if (point == null) throw refuse("無效的報到條碼（" + code + "），請掃描院內報到用 QR Code");
            Data.Hospital h = hospital(s, point.hospitalID);
            Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));

            String today = Data.today().format(Data.YMD);
            RegMethods.RegState reg = RegMethods.of(s);
            List<RegMethods.Registration> mine = new ArrayList<>();
            for (RegMethods.Registration g : reg.registrations)
                if (g.hospitalID.equals(h.id) && g.opdDate.equals(today) && g.idNumber.equalsIgnoreCase(p.idNumber)) mine.add(g);
            mine.sort((a, b) -> a.opdTimeID.equals(b.opdTimeID) ? a.number - b.number : a.opdTimeID.compareTo(b.opdTimeID));
            String what = exam ? "檢查治療" : "門診";
            LocalDateTime now = LocalDateTime.now();
            if (mine.isEmpty()) {
                return envelope("Y", "", single(row("result", "N",
                        "Msg", masked(p.name) + " 您好，您今日於" + h.name + "沒有" + what + "掛號，無法報到，請洽服務台。",
                        "Checktime", now.format(STAMP), "InfoTitle", "", "ShowInfo", "N"), new ArrayList<>()));
            }
            boolean already = true;
            for (RegMethods.Registration g : mine) {
                if (RegMethods.Registration.CHECKED_IN.equals(g.status)) continue;
                already = false;
                g.status = RegMethods.Registration.CHECKED_IN;
                g.checkedInAt = State.now();
            }
            List<Map<String, String>> info = new ArrayList<>();
            for (RegMethods.Registration g : mine) {
                int order = 0;
                for (RegMethods.Registration o : reg.session(g.hospitalID, g.opdDate, g.opdTimeID, g.doctorID))
                    if (RegMethods.Registration.CHECKED_IN.equals(o.status) && o.checkedInAt.compareTo(g.checkedInAt) <= 0) order++;
                info.add(row("SHF", RegMethods.noon(g.opdTimeID), "RGSDPTCNM", g.deptName, "DRCNM", g.doctorName,
                        "OPDVSSQNO", String.valueOf(g.number), "VSSITE", g.roomLocation, "VSNO", String.valueOf(order)));
            }
            RegMethods.Registration first = mine.get(0);
            String msg = already
                    ? first.number + "號病人" + masked(p.name) + "，您今日" + what + "已完成報到，請於診間外候診，謝謝。"
                    : first.number + "號病人" + masked(p.name) + "，" + what + "報到成功（" + point.place + "），請於診間外候診，謝謝。";
            return envelope("Y", "", single(row("result", "Y", "Msg", msg, "Checktime", now.format(STAMP),
                    "InfoTitle", "您今日有預約之" + what + "資料如下：", "ShowInfo", "Y"), info));
        });
    }

    /** One resultList row holding the given pairs and the Info array. */
    private static List<Map<String, Object>> single(Map<String, String> pairs, List<Map<String, String>> info) {
        Map<String, Object> m = new LinkedHashMap<>(pairs);
        m.put("Info", info);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(m);
        return rows;
    }

    // ---- M16 upload tool ------------------------------------------------------------------------------------

    /** Staff sign-in: the account's useridno when account and password match and the account may upload at the hospital. */
    static String wsep01(Request req, State st) {
        return withMessage(req, st, (r, s) -> {
            Data.Hospital h = hospital(s, r.get("hospitalID"));
            String account = r.get("account").trim();
            if (account.isEmpty() || r.get("password").isEmpty()) throw refuse("請輸入帳號及密碼");
            for (UploadAccount a : of(s).data.uploadAccounts) {
                if (!a.account.equalsIgnoreCase(account)) continue;
                if (!a.password.equals(r.get("password"))) break;
                if (!Data.at(a.hospitals, h.id)) throw refuse("此帳號無" + h.name + "的上傳權限");
                return envelope("Y", "登入成功", java.util.Collections.singletonList(row("useridno", a.useridno, "name", a.name)));
            }
            throw refuse("帳號或密碼錯誤");
        });
    }

    /**
     * A photo of a patient (ptchtno: chart number) sent by a staff member (useridno) at a hospital: pictcom must be
     * a Base64 JPEG or PNG. It is kept; the answer says how many photos of the patient are there now.
     */
    static String ws75(Request req, State st) {
        return withMessage(req, st, (r, s) -> {
            Data.Hospital h = hospital(s, r.get("hospitalID"));
            String useridno = r.get("useridno").trim();
            UploadAccount staff = null;
            for (UploadAccount a : of(s).data.uploadAccounts) if (a.useridno.equalsIgnoreCase(useridno)) staff = a;
            if (staff == null || !Data.at(staff.hospitals, h.id)) throw refuse("上傳人員未授權，請重新登入");
            String chart = r.get("ptchtno").trim().toUpperCase(Locale.ROOT);
            Data.Patient p = chart.isEmpty() ? null : s.findPatient(chart);
            if (p == null || !p.chartNo.equalsIgnoreCase(chart)) throw refuse("查無病歷號 " + chart + " 的病人");
            byte[] picture;
            try {
                picture = Base64.getMimeDecoder().decode(r.get("pictcom"));
            } catch (IllegalArgumentException e) {
                throw refuse("相片資料錯誤");
            }
            String format = format(picture);
            if (format == null) throw refuse("相片格式錯誤（僅接受 JPEG 或 PNG）");
            Upload u = new Upload();
            u.hospitalID = h.id;
            u.useridno = staff.useridno;
            u.chartNo = p.chartNo;
            u.patientName = p.name;
            u.format = format;
            u.picture = picture;
            u.receivedAt = State.now();
            CidState m = of(s);
            m.uploads.add(u);
            return envelope("Y", "上傳成功", java.util.Collections.singletonList(
                    row("ptchtno", p.chartNo, "count", String.valueOf(m.count(p.chartNo)))));
        });
    }

    private static String format(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF) return "JPEG";
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "PNG";
        return null;
    }

    // ---- M17 doctor info ------------------------------------------------------------------------------------

    /** The departments of a hospital that have doctors there. */
    static String wsg01(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Department d : s.data.departments(h.id)) {
            boolean staffed = false;
            for (Data.Doctor doc : s.data.doctors(h.id)) staffed |= doc.deptID.equals(d.deptID);
            if (staffed) rows.add(row("deptId", d.deptID, "deptName", d.deptName, "groupId", d.groupID, "groupName", d.groupName));
        }
        if (rows.isEmpty()) return fail(h.name + "查無科別資料");
        return ok(rows);
    }

    /** The doctors of a department (deptId: its code, or the code's first characters as the app sends them). */
    static String wsg02(Request r, State s) {
        String dept = r.get("deptId").trim();
        if (dept.isEmpty()) throw refuse("請選擇科別");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Doctor doc : s.data.doctors) {
            if (!doc.deptID.toUpperCase(Locale.ROOT).startsWith(dept.toUpperCase(Locale.ROOT))) continue;
            String deptName = "";
            for (Data.Department d : s.data.departments) if (d.deptID.equals(doc.deptID)) deptName = d.deptName;
            DoctorProfile pr = profile(s, doc.doctorID);
            rows.add(row("doctorId", doc.doctorID, "doctorName", doc.doctorName, "deptId", doc.deptID, "deptName", deptName,
                    "specialty", pr == null ? "" : pr.specialty));
        }
        if (rows.isEmpty()) return fail("查無此科別的醫師資料");
        return ok(rows);
    }

    /** The doctors of a hospital, by department; drName (optional) keeps those whose name holds it. */
    static String ws48(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        String name = r.get("drName").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Department d : s.data.departments(h.id))
            for (Data.Doctor doc : s.data.doctors(h.id)) {
                if (!doc.deptID.equals(d.deptID) || (!name.isEmpty() && !doc.doctorName.contains(name))) continue;
                DoctorProfile pr = profile(s, doc.doctorID);
                rows.add(row("DRNO", doc.doctorID, "DRNM", doc.doctorName, "DPTNO", d.deptID, "DPTNM", d.deptName,
                        "SPECIALTY", pr == null ? "" : pr.specialty));
            }
        if (rows.isEmpty()) return fail(name.isEmpty() ? h.name + "查無醫師資料" : "查無「" + name + "」醫師");
        return ok(rows);
    }

    /** A doctor's profile (drno): name, titles, specialty, languages, education, experience, licences, research. */
    static String wsg03(Request r, State s) {
        String drno = r.get("drno").trim();
        Data.Doctor doc = null;
        for (Data.Doctor d : s.data.doctors) if (d.doctorID.equalsIgnoreCase(drno)) doc = d;
        if (doc == null) return fail("查無醫師代號 " + drno + " 的資料");
        DoctorProfile pr = profile(s, doc.doctorID);
        if (pr == null) pr = new DoctorProfile();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DoctorId", doc.doctorID);
        m.put("DoctorName", doc.doctorName);
        m.put("JobTitle", list("JobTitle", pr.jobTitles));
        m.put("TechingTitle", pr.teachingTitle);
        m.put("Specialty", pr.specialty);
        m.put("Language", pr.language);
        m.put("Education", list("Education", pr.education));
        m.put("Experience", list("Experience", pr.experience));
        m.put("Certification", list("Certification", pr.certification));
        List<Map<String, String>> research = new ArrayList<>();
        for (Research x : pr.research) research.add(row("Research", x.research, "Comefrom", x.comefrom, "Author", x.author));
        m.put("Research", research);
        m.put("photoUrl", pr.photoUrl);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(m);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        out.put("resultList", rows);
        return Answer.json(out);
    }

    private static List<Map<String, String>> list(String key, List<String> values) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String v : values) out.add(row(key, v));
        return out;
    }

    private static DoctorProfile profile(State s, String doctorID) {
        for (DoctorProfile p : of(s).data.doctorProfiles) if (p.doctorID.equalsIgnoreCase(doctorID)) return p;
        return null;
    }
}
