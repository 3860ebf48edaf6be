// The project's stand-in for the hospital back end (not the real server): the fixed data set.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data set read from data.json: hospitals, departments, doctors with weekly clinic sessions
 * (turned into dated sessions relative to today), patients, notices, push types, app version.
 * Read-only; what the app writes lives in {@link State}.
 */
public final class Data {
    public static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    public App app;
    public int scheduleWeeks = 4;
    public List<Hospital> hospitals = new ArrayList<>();
    public List<Department> departments = new ArrayList<>();
    public List<Doctor> doctors = new ArrayList<>();
    public List<Patient> patients = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<PushType> notificationTypes = new ArrayList<>();

    public static final class App {
        public int latestVersionCode;
        public int minVersionCode;
        public String latestVersionName = "";
        public String url = "";
    }

    public static final class Hospital {
        public String id, name, abbr;
    }

    /** hospitals: IDs, or ["*"] for every hospital. */
    public static final class Department {
        public List<String> hospitals = new ArrayList<>();
        public String deptID, deptName, groupID, groupName;
    }

    public static final class Doctor {
        public List<String> hospitals = new ArrayList<>();
        public String doctorID, doctorName, deptID;
        public List<Weekly> sessions = new ArrayList<>();
    }

    /** A weekly clinic: weekday 1 = Monday .. 7 = Sunday; opdTimeID "1" morning, "2" afternoon, "3" evening. */
    public static final class Weekly {
        public int weekday;
        public String opdTimeID, roomID;
        public int capacity = 30;
    }

    /** A clinic session on a date (computed). */
    public static final class Session {
        public String hospitalID, opdDate, opdTimeID, deptID, deptName, doctorID, doctorName, roomID;
        public int capacity;
    }

    /**
     * A patient. chartNo "" = a person the hospital knows who has no chart yet (a first visit);
     * visited = hospital IDs already visited (empty = all); netPassword "" = none set.
     */
    public static final class Patient {
        public String idNumber, idType, chartNo, name, birthday, sex, phone;
        public List<String> visited = new ArrayList<>();
        public String netPassword = "";
        public String limitAccess = "N";
    }

    /** num "1" registration notices, "2" TOCC/care notices, "4" companion booking notices. In text, {date+N} stands for today + N days (yyyy/MM/dd). */
    public static final class Notice {
        public List<String> hospitals = new ArrayList<>();
        public String num, text;
    }

    public static final class PushType {
        public String type, description;
    }

    /** Reads the data set: system property standin.data, else stubs/server/data.json, else data.json on the class path. */
    public static Data load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    return Answer.GSON.fromJson(r, Data.class);
                }
            }
            if (prop != null && !prop.isEmpty()) throw new IOException("no data file " + p.toAbsolutePath());
            InputStream in = Data.class.getResourceAsStream("/data.json");
            if (in == null) in = Data.class.getResourceAsStream("data.json");
            if (in == null) throw new IOException("no data file " + p.toAbsolutePath() + " and none on the class path");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Answer.GSON.fromJson(r, Data.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    /** Today for every date rule: system property standin.today (yyyyMMdd) or the local date. */
    public static LocalDate today() {
        String t = System.getProperty("standin.today");
        return t != null && !t.isEmpty() ? LocalDate.parse(t, YMD) : LocalDate.now();
    }

    /** A member of a JSON object (a request body or a data.json record) as trimmed text, "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    public Hospital hospital(String id) {
        for (Hospital h : hospitals) if (h.id.equalsIgnoreCase(id == null ? "" : id.trim())) return h;
        return null;
    }

    static boolean at(List<String> hospitalIDs, String hospitalID) {
        return hospitalIDs.isEmpty() || hospitalIDs.contains("*") || hospitalIDs.contains(hospitalID);
    }

    public List<Department> departments(String hospitalID) {
        List<Department> out = new ArrayList<>();
        for (Department d : departments) if (at(d.hospitals, hospitalID)) out.add(d);
        return out;
    }

    public Department department(String hospitalID, String deptID) {
        for (Department d : departments(hospitalID)) if (d.deptID.equals(deptID)) return d;
        return null;
    }

    public List<Doctor> doctors(String hospitalID) {
        List<Doctor> out = new ArrayList<>();
        for (Doctor d : doctors) if (at(d.hospitals, hospitalID)) out.add(d);
        return out;
    }

    /** The sessions of a hospital from today for scheduleWeeks weeks, by date, time, department, doctor. */
    public List<Session> sessions(String hospitalID) {
        LocalDate from = today();
        return sessions(hospitalID, from, from.plusDays(scheduleWeeks * 7L - 1));
    }

    public List<Session> sessions(String hospitalID, LocalDate from, LocalDate to) {
        List<Session> out = new ArrayList<>();
        if (hospital(hospitalID) == null) return out;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (String time : new String[] {"1", "2", "3"}) {
                for (Department dept : departments(hospitalID)) {
                    for (Doctor doc : doctors(hospitalID)) {
                        if (!doc.deptID.equals(dept.deptID)) continue;
                        for (Weekly w : doc.sessions) {
                            if (w.weekday != d.getDayOfWeek().getValue() || !w.opdTimeID.equals(time)) continue;
                            Session s = new Session();
                            s.hospitalID = hospitalID;
                            s.opdDate = d.format(YMD);
                            s.opdTimeID = w.opdTimeID;
                            s.deptID = dept.deptID;
                            s.deptName = dept.deptName;
                            s.doctorID = doc.doctorID;
                            s.doctorName = doc.doctorName;
                            s.roomID = w.roomID;
                            s.capacity = w.capacity;
                            out.add(s);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** The texts of the notices of a hospital and kind (num "" = every kind), dates filled in. */
    public List<String> notices(String hospitalID, String num) {
        LocalDate today = today();
        List<String> out = new ArrayList<>();
        for (Notice n : notices) {
            if (!at(n.hospitals, hospitalID)) continue;
            if (num != null && !num.isEmpty() && !num.equals(n.num)) continue;
            Matcher m = DATE_REF.matcher(n.text);
            StringBuilder b = new StringBuilder();
            while (m.find())
                m.appendReplacement(b, today.plusDays(Long.parseLong(m.group(1))).format(SLASHED));
            m.appendTail(b);
            out.add(b.toString());
        }
        return out;
    }

    private static final Pattern DATE_REF = Pattern.compile("\\{date([+-]\\d+)}");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
}
