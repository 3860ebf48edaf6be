// The project's stand-in for the hospital back end (not the real server): exam schedules and pharmacy pick-up numbers.
package standin;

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
import java.util.List;
import java.util.Map;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;

/**
 * Exam schedule (m18): WS73A a patient's coming exams at a hospital. Pharmacy pick-up numbers (m18): WS80 each
 * pharmacy of a hospital and the highest pick-up number it has called.
 * <p>
 * Reads its part of data.json (examSchedules, pharmacies). A pharmacy calls one number every perMinutes minutes of
 * the stand-in's clock (the one {@link SurgeryReserveMethods.BoardState} keeps, with its clockOffsetMinutes). The
 * pharmacy marked refills calls the chronic-refill pick-up numbers {@link SurgeryReserveMethods} hands out (WS72,
 * data.json chronicRefills), in order, up to the highest handed out; none handed out yet: "0".
 */
public final class ExamPharmacyMethods {
    private ExamPharmacyMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS73A", ExamPharmacyMethods::ws73a)
         .add("WS80", ExamPharmacyMethods::ws80);
    }

    // ---- data ----------------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class ExamData {
        public List<Exam> examSchedules = new ArrayList<>();
        public List<Pharmacy> pharmacies = new ArrayList<>();
    }

    /** An exam of a patient daysFromToday days from today at time (HHmm), ordered by a department. */
    public static final class Exam {
        public String hospital = "", idNumber = "", time = "", deptID = "";
        public int daysFromToday;
        public String SourceID = "", SourceName = "", ExamineItemNo = "", ExamineItemName = "";
    }

    /** A pharmacy: it called firstNo when the stand-in started and one more every perMinutes minutes. */
    public static final class Pharmacy {
        public List<String> hospitals = new ArrayList<>();
        public String dspsidCnm = "";
        public int firstNo = 1, perMinutes = 5;
        /** Calls the chronic-refill pick-up numbers instead of its own. */
        public boolean refills;
    }

    private static volatile ExamData data;

    static ExamData data() {
        if (data == null) data = load();
        return data;
    }

    /** The same file {@link Data#load()} reads. */
    static ExamData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            ExamData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, ExamData.class);
                }
            } else {
                InputStream in = ExamPharmacyMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = ExamPharmacyMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, ExamData.class);
                    }
                }
            }
            if (d == null) d = new ExamData();
            if (d.examSchedules == null) d.examSchedules = new ArrayList<>();
            if (d.pharmacies == null) d.pharmacies = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- exam schedule -------------------------------------------------------------------------------------

    /**
     * The patient's exams from today on at this hospital, by date and time. idTypeNo is the number of the id type
     * idType (a chart number or an ID number). Unknown patient or no exams: isSuccess "N".
     */
    static String ws73a(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r.get("idTypeNo"), "", "");
        List<Exam> mine = new ArrayList<>();
        for (Exam e : data().examSchedules)
            if (e.daysFromToday >= 0 && e.hospital.equalsIgnoreCase(h.id) && e.idNumber.equalsIgnoreCase(p.idNumber))
                mine.add(e);
        if (mine.isEmpty()) return fail("查無檢查排程資料");
        mine.sort(Comparator.comparingInt((Exam e) -> e.daysFromToday).thenComparing(e -> e.time));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Exam e : mine) {
            Data.Department d = s.data.department(h.id, e.deptID);
            rows.add(row("SourceID", e.SourceID, "SourceName", e.SourceName, "SimpleMedicalInstitutionsName", h.abbr,
                    "ExamineDate", Data.today().plusDays(e.daysFromToday).format(Data.YMD), "ExamineTime", e.time,
                    "DepartmentName", d == null ? e.deptID : d.deptName,
                    "ExamineItemNo", e.ExamineItemNo, "ExamineItemName", e.ExamineItemName));
        }
        return ok(rows);
    }

    // ---- pharmacy pick-up numbers --------------------------------------------------------------------------

    /** Each pharmacy of the hospital and the highest number it has called by now; none: isSuccess "N". */
    static String ws80(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        SurgeryReserveMethods.BoardState b = SurgeryReserveMethods.of(s);
        int minutes = Math.max(0, b.minutesSinceStart());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Pharmacy ph : data().pharmacies) {
            if (!Data.at(ph.hospitals, h.id)) continue;
            int step = Math.max(1, ph.perMinutes);
            String called;
            if (ph.refills) {
                List<Integer> handedOut = refillNumbers(b, h.id);
                called = handedOut.isEmpty() ? "0"
                        : String.valueOf(handedOut.get(Math.min(handedOut.size() - 1, minutes / step)));
            } else {
                called = String.valueOf(ph.firstNo + minutes / step);
            }
            rows.add(row("dspsidCnm", ph.dspsidCnm, "maxgetdgno", called));
        }
        if (rows.isEmpty()) return fail("本院區未提供領藥號碼查詢");
        return ok(rows);
    }

    /** The chronic-refill pick-up numbers handed out at this hospital, smallest first. */
    private static List<Integer> refillNumbers(SurgeryReserveMethods.BoardState b, String hospital) {
        List<Integer> out = new ArrayList<>();
        String prefix = hospital.trim().toUpperCase(java.util.Locale.ROOT) + "|";
        for (Map.Entry<String, Map<String, String>> e : b.reservations.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            try {
                out.add(Integer.parseInt(e.getValue().get("Getdgno")));
            } catch (NumberFormatException ignored) {
                // a pick-up number that is no number is not called
            }
        }
        out.sort(Comparator.naturalOrder());
        return out;
    }
}
