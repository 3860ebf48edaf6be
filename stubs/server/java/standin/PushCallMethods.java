// The project's stand-in for the hospital back end (not the real server): the push inbox and the call-number progress.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;

/**
 * The push inbox of a device: WS24 / WS24_2 list the messages the hospital sent to a device,
 * WS25 marks one read (action "1") or deletes one or all (action "2"). And the call-number progress:
 * WS43 the departments, WS09 today's sessions of a department with the number called and how many wait, WS10 a
 * patient's registrations today with the same.
 * <p>
 * Messages are kept per device and hospital in {@link PushState}; a device is one the app registered (WS23N / WS23,
 * {@link State#devices}). The hospital sends one with {@link PushState#send}; the announcements of data.json's key
 * {@code pushNotices} reach every device the first time it asks.
 * <p>
 * Progress reads the registrations of {@link RegMethods} (nothing is copied): a session's called number is
 * {@link RegMethods.RegState#calledNumbers}. The rooms keep to time: before answering, every registered number of
 * today's session whose estiTime has come is called ({@link RegMethods.RegState#callNext}); the clock is the system
 * property {@code standin.time} (HH:mm) or the local time. waitCount = registered numbers not yet called; calledNumber
 * "" = the session has not called anyone yet.
 */
public final class PushCallMethods {
    private PushCallMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS24", PushCallMethods::ws24)
         .add("WS24_2", PushCallMethods::ws24)
         .add("WS25", PushCallMethods::ws25)
         .add("WS43", PushCallMethods::ws43)
         .add("WS09", PushCallMethods::ws09)
         .add("WS10", PushCallMethods::ws10);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** An announcement of data.json's key pushNotices: sent to every device at these hospitals, daysAgo days back. */
    public static final class Announcement {
        public List<String> hospitals = new ArrayList<>();
        public String title = "", contentType = "txt", content = "";
        public int daysAgo;
    }

    /** One message sent to a device. */
    public static final class Message {
        public String notificationID, hospitalID, deviceID, title, autor, pushDateTime, contentType, content;
        public String isRead = "N";
        public String readAt = "";
    }

    /** What the hospital sent and the app changed, for one {@link State}. */
    public static final class PushState {
        public final List<Announcement> announcements;
        /** Every message not deleted, in the order sent. */
        public final List<Message> messages = new ArrayList<>();
        private final List<String> announced = new ArrayList<>();
        private int seq;

        PushState(List<Announcement> announcements) {
            this.announcements = announcements;
        }

        /** The hospital pushes a message to a device (contentType "txt", or "url" / "pdf" with the address as content). */
        public Message send(String hospitalID, String deviceID, String title, String contentType, String content, String autor) {
            Message m = new Message();
            m.notificationID = String.format("PN%06d", ++seq);
            m.hospitalID = hospitalID;
            m.deviceID = deviceID;
            m.title = title;
            m.contentType = contentType;
            m.content = content;
            m.autor = autor;
            m.pushDateTime = LocalDateTime.now().format(STAMP);
            messages.add(m);
            return m;
        }

        /** The device's messages at the hospital (after its first look, the announcements too). */
        List<Message> of(State s, String hospitalID, String deviceID) {
            String key = hospitalID + "|" + deviceID;
            if (!announced.contains(key)) {
                announced.add(key);
                Data.Hospital h = s.data.hospital(hospitalID);
                for (Announcement a : announcements) {
                    if (!Data.at(a.hospitals, hospitalID)) continue;
                    Message m = send(hospitalID, deviceID, a.title, a.contentType, a.content, h == null ? "" : h.name);
                    m.pushDateTime = LocalDateTime.of(Data.today().minusDays(a.daysAgo), LocalTime.of(9, 0)).format(STAMP);
                }
            }
            List<Message> out = new ArrayList<>();
            for (Message m : messages) if (m.hospitalID.equals(hospitalID) && m.deviceID.equals(deviceID)) out.add(m);
            return out;
        }
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static final Map<State, PushState> STATES = new WeakHashMap<>();

    /** This state's push part (read from the data set on first use). */
    public static PushState of(State s) {
        synchronized (STATES) {
            PushState m = STATES.get(s);
            if (m == null) {
                m = new PushState(load());
                STATES.put(s, m);
            }
            return m;
        }
    }

    private static final class File {
        List<Announcement> pushNotices;
    }

    /** The same file {@link Data#load()} reads. */
    static List<Announcement> load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            File f = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    f = Answer.GSON.fromJson(r, File.class);
                }
            } else {
                InputStream in = PushCallMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = PushCallMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        f = Answer.GSON.fromJson(r, File.class);
                    }
                }
            }
            return f == null || f.pushNotices == null ? new ArrayList<>() : f.pushNotices;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- push inbox ---------------------------------------------------------------------------------------

    /** The device a call names; refuses a blank or unknown one. */
    private static State.Device device(State s, String deviceID) {
        State.Device d = s.devices.get(deviceID.trim());
        if (d == null) throw refuse("此裝置尚未註冊推播服務，請於設定中開啟推播通知");
        return d;
    }

    /** The device's messages at the hospital, or only the one notificationID names; WS24_2 adds PUSHURL. */
    static String ws24(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        State.Device d = device(s, r.get("deviceID"));
        String id = r.get("notificationID").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Message m : of(s).of(s, h, d.deviceID)) {
            if (!id.isEmpty() && !m.notificationID.equals(id)) continue;
            Map<String, String> row = row("notificationID", m.notificationID, "title", m.title, "autor", m.autor,
                    "pushDateTime", m.pushDateTime, "contentType", m.contentType, "content", m.content, "isRead", m.isRead);
            if (r.method.equals("WS24_2")) row.put("PUSHURL", "txt".equalsIgnoreCase(m.contentType) ? "" : m.content);
            rows.add(row);
        }
        if (!id.isEmpty() && rows.isEmpty()) return fail("查無此則訊息，可能已刪除");
        return ok(rows);
    }

    /** action "1": the message is read; "2": it is deleted (notificationID "" = every message of the device there). */
    static String ws25(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        State.Device d = device(s, r.get("deviceID"));
        String id = r.get("notificationID").trim(), action = r.get("action").trim();
        PushState p = of(s);
        List<Message> mine = p.of(s, h, d.deviceID);
        List<Message> named = new ArrayList<>();
        for (Message m : mine) if (id.isEmpty() || m.notificationID.equals(id)) named.add(m);
        if (!id.isEmpty() && named.isEmpty()) return fail("查無此則訊息，可能已刪除");
        String now = State.now();
        switch (action) {
            case "1":
                if (id.isEmpty()) return fail("請指定訊息");
                for (Message m : named) {
                    m.isRead = "Y";
                    m.readAt = now;
                }
                return ok(row("processTime", now, "memo", "已讀"));
            case "2":
                p.messages.removeAll(named);
                return ok(row("processTime", now, "memo", "已刪除 " + named.size() + " 則訊息"));
            default:
                return fail("動作代碼錯誤: " + action);
        }
    }

    // ---- call-number progress -----------------------------------------------------------------------------

    /** The departments of the hospital (deptGrouptID given: that group's). */
    static String ws43(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        String group = r.get("deptGrouptID").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Department d : s.data.departments(h)) {
            if (!group.isEmpty() && !group.equals(d.groupID)) continue;
            rows.add(row("deptID", d.deptID, "deptName", d.deptName, "deptGroupName", d.groupName, "deptGroupID", d.groupID));
        }
        return ok(rows);
    }

    /** The stand-in's clock: system property standin.time (HH:mm), else now. */
    static LocalTime clock() {
        String t = System.getProperty("standin.time");
        return t != null && !t.isEmpty() ? LocalTime.parse(t) : LocalTime.now();
    }

    /** Today's session of a registration's or a schedule's kind; the rooms call every number whose time has come. */
    private static List<RegMethods.Registration> keepTime(RegMethods.RegState m, Data.Session x) {
        String key = RegMethods.Registration.sessionKey(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID);
        List<RegMethods.Registration> regs = m.session(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID);
        LocalTime now = clock();
        for (RegMethods.Registration g : regs) {
            if (g.number <= m.calledNumber(g)) continue;
            if (LocalTime.parse(g.estiTime).isAfter(now)) break;
            m.callNext(key);
        }
        return regs;
    }

    /** calledNumber, waitCount, callNextNumber and the registered count of a session. */
    private static Map<String, String> progress(RegMethods.RegState m, Data.Session x) {
        List<RegMethods.Registration> regs = keepTime(m, x);
        int called = m.calledNumbers.getOrDefault(
                RegMethods.Registration.sessionKey(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID), 0);
        int waiting = 0, next = 0;
        for (RegMethods.Registration g : regs) {
            if (g.number <= called) continue;
            waiting++;
            if (next == 0) next = g.number;
        }
        return row("opdTimeID", x.opdTimeID, "roomLocation", RegMethods.roomLocation(x.roomID), "deptName", x.deptName,
                "doctorName", x.doctorName, "doctorID", x.doctorID, "calledNumber", called == 0 ? "" : String.valueOf(called),
                "waitCount", String.valueOf(waiting), "callNextNumber", next == 0 ? "" : String.valueOf(next),
                "subDoctorName", "", "regCount", String.valueOf(regs.size()));
    }

    /** Today's sessions of a department in one part of the day (opdTimeID), by doctor; "N" when none is held. */
    static String ws09(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        String dept = r.get("deptID").isEmpty() ? r.get("strDept") : r.get("deptID");
        String time = r.get("opdTimeID").trim();
        Data.Department d = s.data.department(h, dept);
        if (d == null) throw refuse("查無此科別: " + dept);
        RegMethods.RegState m = RegMethods.of(s);
        LocalDate today = Data.today();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Session x : s.data.sessions(h, today, today)) {
            if (!x.deptID.equals(d.deptID) || !x.opdTimeID.equals(time)) continue;
            Map<String, String> row = progress(m, x);
            row.put("memo", "掛號 " + row.remove("regCount") + " 人");
            rows.add(row);
        }
        if (rows.isEmpty()) return fail(d.deptName + "今日" + RegMethods.noon(time) + "無門診");
        return ok(rows);
    }

    /** The patient's registrations at the hospital today, by part of the day, each with its session's progress. */
    static String ws10(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        Data.Patient p = s.patient(r);
        RegMethods.RegState m = RegMethods.of(s);
        String today = Data.today().format(Data.YMD);
        List<RegMethods.Registration> mine = new ArrayList<>();
        for (RegMethods.Registration g : m.registrations)
            if (g.hospitalID.equals(h) && g.opdDate.equals(today) && g.idNumber.equalsIgnoreCase(p.idNumber)) mine.add(g);
        mine.sort(Comparator.comparing((RegMethods.Registration g) -> g.opdTimeID).thenComparingInt(g -> g.number));
        List<Map<String, String>> rows = new ArrayList<>();
        for (RegMethods.Registration g : mine) {
            Data.Session x = new Data.Session();
            x.hospitalID = g.hospitalID;
            x.opdDate = g.opdDate;
            x.opdTimeID = g.opdTimeID;
            x.deptName = g.deptName;
            x.doctorID = g.doctorID;
            x.doctorName = g.doctorName;
            x.roomID = g.roomID;
            Map<String, String> row = progress(m, x);
            row.remove("regCount");
            int called = m.calledNumber(g), ahead = 0;
            for (RegMethods.Registration o : m.session(g.hospitalID, g.opdDate, g.opdTimeID, g.doctorID))
                if (o.number > called && o.number < g.number) ahead++;
            row.put("regNumber", String.valueOf(g.number));
            row.put("memo", g.number <= called ? "已叫號，請儘速至診間報到" : "前面尚有 " + ahead + " 位");
            rows.add(row);
        }
        return ok(rows);
    }
}
