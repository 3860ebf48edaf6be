// The project's stand-in for the hospital back end (not the real server): surgery progress, chronic-refill reservation, appointment change.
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
import java.time.format.DateTimeFormatter;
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

/**
 * Surgery progress (M12): WS47 operating rooms, WS45 a patient's surgeries of today with their progress, WS45R a
 * room's surgeries of today, WS46 a patient's surgery schedule, WS83 the medicine-query notice. Chronic-refill quick
 * reservation (M13): WS70 reserved refills, WS71 refills that can be reserved, WS72 reserves one. Appointment change
 * (M14): WS30 registrations with a proposed new slot, WS32 moves one, WS31 keeps the old one.
 * <p>
 * Reads its part of data.json (operatingRooms, surgeryFlow, surgeries, medQueryInfo, chronicRefills, apptChanges).
 * A surgery's progress moves on with the clock: it is minutesIn minutes into surgeryFlow when the server (re)starts
 * and goes on from there ({@link BoardState#clockOffsetMinutes} moves the clock on by hand). Reservations, moves and
 * kept slots live beside the {@link State}, so a reset of the server drops them.
 */
public final class SurgeryReserveMethods {
    private SurgeryReserveMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS47", SurgeryReserveMethods::ws47)
         .add("WS45", SurgeryReserveMethods::ws45)
         .add("WS45R", SurgeryReserveMethods::ws45r)
         .add("WS46", SurgeryReserveMethods::ws46)
         .add("WS83", SurgeryReserveMethods::ws83)
         .add("WS70", SurgeryReserveMethods::ws70)
         .add("WS71", SurgeryReserveMethods::ws71)
         .add("WS72", SurgeryReserveMethods::ws72)
         .add("WS30", SurgeryReserveMethods::ws30)
         .add("WS31", SurgeryReserveMethods::ws31)
         .add("WS32", SurgeryReserveMethods::ws32);
    }

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class BoardData {
        public List<Room> operatingRooms = new ArrayList<>();
        public List<Step> surgeryFlow = new ArrayList<>();
        public List<Surgery> surgeries = new ArrayList<>();
        public List<Notice> medQueryInfo = new ArrayList<>();
        public List<Refill> chronicRefills = new ArrayList<>();
        public List<Change> apptChanges = new ArrayList<>();
    }

    public static final class Room {
        public List<String> hospitals = new ArrayList<>();
        public String opRoomId = "", opRoomNm = "", floor = "";
    }

    /** One step of a surgery's progress and how long it lasts (0 on the last: it stays there). */
    public static final class Step {
        public String status = "";
        public int minutes;
    }

    /** A surgery daysFromToday days from today at time, in a room; minutesIn = how far into the flow at start. */
    public static final class Surgery {
        public String hospital = "", idNumber = "", opRoomId = "", time = "", Xdesc = "";
        public int daysFromToday;
        public int minutesIn;
    }

    public static final class Notice {
        public List<String> hospitals = new ArrayList<>();
        public String msg = "";
    }

    /**
     * A chronic prescription's next refill: pick-up from today + startInDays for windowDays days. reservedGetdgno
     * non-empty = reserved already (with that pick-up number).
     */
    public static final class Refill {
        public String hospital = "", idNumber = "", Patopdno = "", deptID = "";
        public int startInDays, windowDays = 10;
        public String reservedGetdgno = "";
    }

    /** A registration (days from today, session, department, doctor) the hospital proposes to move. */
    public static final class Change {
        public String hospital = "", idNumber = "", shf = "", deptID = "", doctorID = "";
        public int days;
        public String shf2 = "", deptID2 = "", doctorID2 = "", note = "";
        public int days2;
    }

    /** What the app did through these methods, for one {@link State}. */
    public static final class BoardState {
        public final BoardData data;
        public final long started = System.currentTimeMillis();
        /** Minutes the surgery clock is moved on beyond the real time since start. */
        public long clockOffsetMinutes;
        /** "hospital|Patopdno" to the reservation (Getdgno, idNumber, time). */
        public final Map<String, Map<String, String>> reservations = new LinkedHashMap<>();
        /** "hospital|" + CHRGUID to what was done: "moved" (with SQNO ...) or "kept". */
        public final Map<String, Map<String, String>> changesDone = new LinkedHashMap<>();
        private final Map<String, Integer> pickupSeq = new LinkedHashMap<>();

        BoardState(BoardData data) {
            this.data = data;
            for (Refill f : data.chronicRefills)
                if (!f.reservedGetdgno.isEmpty())
                    reservations.put(key(f.hospital, f.Patopdno), row("Getdgno", f.reservedGetdgno,
                            "idNumber", f.idNumber, "time", ""));
        }

        int minutesSinceStart() {
            return (int) ((System.currentTimeMillis() - started) / 60000L + clockOffsetMinutes);
        }

        /** The next pick-up number of a hospital: one past the highest handed out. */
        String nextPickup(String hospital) {
            int max = pickupSeq.getOrDefault(hospital, 100);
            for (Map.Entry<String, Map<String, String>> e : reservations.entrySet())
                if (e.getKey().startsWith(hospital + "|")) {
                    try {
                        max = Math.max(max, Integer.parseInt(e.getValue().get("Getdgno")));
                    } catch (NumberFormatException ignored) {
                        // a pick-up number that is no number does not count
                    }
                }
            pickupSeq.put(hospital, max + 1);
            return String.valueOf(max + 1);
        }
    }

    private static final Map<State, BoardState> STATES = new WeakHashMap<>();

    /** This state's part (read from the data set on first use). */
    public static BoardState of(State s) {
        synchronized (STATES) {
            BoardState b = STATES.get(s);
            if (b == null) {
                b = new BoardState(load());
                STATES.put(s, b);
            }
            return b;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static BoardData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            BoardData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, BoardData.class);
                }
            } else {
                InputStream in = SurgeryReserveMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = SurgeryReserveMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, BoardData.class);
                    }
                }
            }
            if (d == null) d = new BoardData();
            if (d.operatingRooms == null) d.operatingRooms = new ArrayList<>();
            if (d.surgeryFlow == null) d.surgeryFlow = new ArrayList<>();
            if (d.surgeries == null) d.surgeries = new ArrayList<>();
            if (d.medQueryInfo == null) d.medQueryInfo = new ArrayList<>();
            if (d.chronicRefills == null) d.chronicRefills = new ArrayList<>();
            if (d.apptChanges == null) d.apptChanges = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    private static String key(String hospital, String id) {
        return hospital.trim().toUpperCase(Locale.ROOT) + "|" + id.trim();
    }

    private static boolean same(String a, String b) {
        return a.trim().equalsIgnoreCase(b.trim());
    }

    // ---- surgery progress (M12) ----------------------------------------------------------------------------

    /** The operating rooms of a hospital. */
    static String ws47(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Room room : of(s).data.operatingRooms)
            if (Data.at(room.hospitals, h.id)) rows.add(row("opRoomId", room.opRoomId, "opRoomNm", room.opRoomNm));
        if (rows.isEmpty()) return fail("本院區未提供手術房現況");
        return ok(rows);
    }

    /** A name as a room board shows it: the middle characters hidden (陳大文 → 陳O文, MARIA SANTOS → MOOOOOOOOOOS). */
    static String masked(String name) {
        if (name == null || name.length() < 2) return name == null ? "" : name;
        if (name.length() == 2) return name.charAt(0) + "O";
        StringBuilder b = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < name.length() - 1; i++) b.append(name.charAt(i) == ' ' ? ' ' : 'O');
        return b.append(name.charAt(name.length() - 1)).toString();
    }

    /** Where a surgery is in the flow now: minutesIn plus the minutes the clock has run since start. */
    static String progress(BoardState b, Surgery op) {
        List<Step> flow = b.data.surgeryFlow;
        if (flow.isEmpty()) return "";
        int at = op.minutesIn + b.minutesSinceStart();
        for (Step step : flow) {
            if (step.minutes <= 0 || at < step.minutes) return step.status;
            at -= step.minutes;
        }
        return flow.get(flow.size() - 1).status;
    }

    private static List<Surgery> today(BoardState b, String hospital) {
        List<Surgery> out = new ArrayList<>();
        for (Surgery op : b.data.surgeries)
            if (op.daysFromToday == 0 && same(op.hospital, hospital)) out.add(op);
        out.sort(Comparator.comparing(op -> op.time));
        return out;
    }

    private static Map<String, String> boardRow(State s, BoardState b, Surgery op) {
        Data.Patient p = s.findPatient(op.idNumber);
        return row("Cnm", masked(p == null ? op.idNumber : p.name), "Ptflow", progress(b, op));
    }

    /** The patient's surgeries of today at this hospital with their progress; none: isSuccess "N". */
    static String ws45(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        BoardState b = of(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Surgery op : today(b, h.id))
            if (same(op.idNumber, p.idNumber)) rows.add(boardRow(s, b, op));
        if (rows.isEmpty()) return fail("查無今日手術進度資料");
        return ok(rows);
    }

    /** The surgeries of today in one operating room, by time. */
    static String ws45r(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        String roomID = r.get("opRoomId").trim();
        BoardState b = of(s);
        Room room = null;
        for (Room x : b.data.operatingRooms)
            if (Data.at(x.hospitals, h.id) && x.opRoomId.equalsIgnoreCase(roomID)) room = x;
        if (room == null) return fail("查無手術房: " + roomID);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Surgery op : today(b, h.id))
            if (op.opRoomId.equalsIgnoreCase(room.opRoomId)) rows.add(boardRow(s, b, op));
        if (rows.isEmpty()) return fail(room.opRoomNm + " 今日無手術排程");
        return ok(rows);
    }

    /** The patient's surgeries from today on at this hospital: date, place, what. None: isSuccess "N". */
    static String ws46(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        BoardState b = of(s);
        LocalDate today = Data.today();
        List<Surgery> mine = new ArrayList<>();
        for (Surgery op : b.data.surgeries)
            if (op.daysFromToday >= 0 && same(op.hospital, h.id) && same(op.idNumber, p.idNumber)) mine.add(op);
        mine.sort(Comparator.comparing((Surgery op) -> op.daysFromToday).thenComparing(op -> op.time));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Surgery op : mine) {
            String place = h.abbr;
            for (Room room : b.data.operatingRooms)
                if (Data.at(room.hospitals, h.id) && room.opRoomId.equalsIgnoreCase(op.opRoomId))
                    place = h.abbr + " " + room.floor + " " + room.opRoomNm;
            rows.add(row("Loc", place, "Operdat", today.plusDays(op.daysFromToday).format(SLASHED), "Xdesc", op.Xdesc));
        }
        if (rows.isEmpty()) return fail("查無手術排程資料");
        return ok(rows);
    }

    /** The hospital's notice for medicine queries: one row with msg (none: no rows). */
    static String ws83(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Notice n : of(s).data.medQueryInfo)
            if (Data.at(n.hospitals, h.id)) {
                rows.add(row("msg", n.msg));
                break;
            }
        return ok(rows);
    }

    // ---- chronic-refill reservation (M13) ------------------------------------------------------------------

    private static List<Refill> refills(State s, BoardState b, Data.Hospital h, Data.Patient p) {
        List<Refill> out = new ArrayList<>();
        for (Refill f : b.data.chronicRefills)
            if (same(f.hospital, h.id) && same(f.idNumber, p.idNumber)) out.add(f);
        return out;
    }

    private static String deptName(State s, String hospital, String deptID) {
        Data.Department d = s.data.department(hospital, deptID);
        return d == null ? deptID : d.deptName;
    }

    private static String range(Refill f) {
        LocalDate today = Data.today();
        return today.plusDays(f.startInDays).format(SLASHED) + "~"
                + today.plusDays(f.startInDays + f.windowDays - 1L).format(SLASHED);
    }

    private static boolean over(Refill f) {
        return f.startInDays + f.windowDays - 1 < 0;
    }

    /** The patient's reserved refills at this hospital: department, pick-up number, prescription. */
    static String ws70(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        BoardState b = of(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Refill f : refills(s, b, h, p)) {
            Map<String, String> res = b.reservations.get(key(h.id, f.Patopdno));
            if (res != null && !over(f))
                rows.add(row("Dptcnm", deptName(s, h.id, f.deptID), "Getdgno", res.get("Getdgno"), "Patopdno", f.Patopdno));
        }
        return ok(rows.isEmpty() ? "目前沒有已預約的慢性處方箋" : "", rows);
    }

    /** The patient's refills at this hospital not yet reserved whose pick-up window is not over. */
    static String ws71(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        BoardState b = of(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Refill f : refills(s, b, h, p))
            if (!b.reservations.containsKey(key(h.id, f.Patopdno)) && !over(f))
                rows.add(row("DatRange", range(f), "Dptcnm", deptName(s, h.id, f.deptID), "Patopdno", f.Patopdno));
        return ok(rows.isEmpty() ? "目前沒有可預約的慢性處方箋" : "", rows);
    }

    /** Reserves the refill opdno for the patient: a pick-up number; one reserved already or not theirs: "N". */
    static String ws72(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        String opdno = r.get("opdno").trim();
        if (opdno.isEmpty()) return fail("缺少處方箋門診號");
        BoardState b = of(s);
        Refill f = null;
        for (Refill x : refills(s, b, h, p)) if (x.Patopdno.equalsIgnoreCase(opdno)) f = x;
        if (f == null || over(f)) return fail("查無可預約的處方箋: " + opdno);
        Map<String, String> taken = b.reservations.get(key(h.id, f.Patopdno));
        if (taken != null) return fail("此處方箋已預約，領藥號 " + taken.get("Getdgno"));
        String no = b.nextPickup(h.id.toUpperCase(Locale.ROOT));
        b.reservations.put(key(h.id, f.Patopdno), row("Getdgno", no, "idNumber", p.idNumber, "time", State.now()));
        return ok(row("Getdgno", no, "resv_info", "預約成功，領藥號 " + no + "，請於 " + range(f) + " 持健保卡至"
                + h.abbr + "門診藥局領藥。"));
    }

    // ---- appointment change (M14) --------------------------------------------------------------------------

    private static String guid(Change c) {
        return String.format("CHG-%s-%s-%d-%s", c.hospital, c.idNumber, c.days, c.doctorID).toUpperCase(Locale.ROOT);
    }

    private static String doctorName(State s, String hospital, String doctorID) {
        for (Data.Doctor d : s.data.doctors(hospital)) if (d.doctorID.equals(doctorID)) return d.doctorName;
        return doctorID;
    }

    /** The patient's registrations at this hospital the hospital asks to move, old and proposed slot; none: "N". */
    static String ws30(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        BoardState b = of(s);
        LocalDate today = Data.today();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Change c : b.data.apptChanges) {
            if (!same(c.hospital, h.id) || !same(c.idNumber, p.idNumber)) continue;
            if (b.changesDone.containsKey(key(h.id, guid(c)))) continue;
            Map<String, String> m = row("LOC", h.id, "PTCNM", p.name,
                    "OPDVSDAT", today.plusDays(c.days).format(Data.YMD), "SHF", c.shf,
                    "RGSDPT", c.deptID, "RGSDPTCNM", deptName(s, h.id, c.deptID),
                    "DRNO", c.doctorID, "DRCNM", doctorName(s, h.id, c.doctorID),
                    "OPDVSDAT2", today.plusDays(c.days2).format(Data.YMD), "SHF2", c.shf2,
                    "rgsdpt2", c.deptID2, "RGSDPTCNM2", deptName(s, h.id, c.deptID2),
                    "DRNO2", c.doctorID2, "DRCNM2", doctorName(s, h.id, c.doctorID2),
                    "OPDODRMK", c.note, "CHRGUID", guid(c));
            rows.add(m);
        }
        if (rows.isEmpty()) return fail("目前沒有需要異動的掛號");
        return ok(rows);
    }

    /** The change a request names by its old slot (date, session, department, doctor), still open. */
    private static Change openChange(State s, BoardState b, Data.Hospital h, Data.Patient p,
                                     String dat, String shf, String dept, String doctor) {
        LocalDate today = Data.today();
        for (Change c : b.data.apptChanges)
            if (same(c.hospital, h.id) && same(c.idNumber, p.idNumber) && today.plusDays(c.days).format(Data.YMD).equals(dat.trim())
                    && c.shf.equals(shf.trim()) && c.deptID.equals(dept.trim()) && c.doctorID.equals(doctor.trim())
                    && !b.changesDone.containsKey(key(h.id, guid(c)))) return c;
        return null;
    }

    /** Keeps the old slot (declines the move); the change no longer lists. */
    static String ws31(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r.get("patNumber"), "", "");
        BoardState b = of(s);
        Change c = openChange(s, b, h, p, r.get("olddat"), r.get("oldshf"), r.get("oldpt"), r.get("olddrid"));
        if (c == null) return fail("查無此掛號異動資料");
        b.changesDone.put(key(h.id, guid(c)), row("done", "kept", "time", State.now()));
        return ok(row("CHRGUID", guid(c), "result", "kept"));
    }

    /** Moves the registration to the proposed slot: the new sequence number, time and room. */
    static String ws32(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        BoardState b = of(s);
        Change c = openChange(s, b, h, p, r.get("opdvsdat"), r.get("shf"), r.get("rgsdpt"), r.get("drno"));
        if (c == null) return fail("查無此掛號異動資料");
        LocalDate today = Data.today();
        if (!today.plusDays(c.days2).format(Data.YMD).equals(r.get("opdvsdat2").trim()) || !c.shf2.equals(r.get("shf2").trim())
                || !c.deptID2.equals(r.get("rgsdpt2").trim()) || !c.doctorID2.equals(r.get("drno2").trim()))
            return fail("新時段與院方建議不符");
        int moved = 0;
        for (Map<String, String> done : b.changesDone.values()) if ("moved".equals(done.get("done"))) moved++;
        String room = c.doctorID2;
        for (Data.Doctor d : s.data.doctors(h.id))
            if (d.doctorID.equals(c.doctorID2))
                for (Data.Weekly w : d.sessions)
                    if (w.opdTimeID.equals(c.shf2)) room = w.roomID;
        String tm = "1".equals(c.shf2) ? "08:30" : "2".equals(c.shf2) ? "13:30" : "18:00";
        Map<String, String> out = row("patNumber", p.chartNo, "PtCName", p.name, "SQNO", String.valueOf(moved + 1),
                "TM", tm, "SITE", h.abbr + " " + room + " 診");
        Map<String, String> rec = new LinkedHashMap<>(out);
        rec.put("done", "moved");
        b.changesDone.put(key(h.id, guid(c)), rec);
        return ok(out);
    }
}
