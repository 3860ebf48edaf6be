// The project's stand-in for the hospital back end (not the real server): outpatient registration, its query and cancel.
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
 * Outpatient registration: department list WS02 / WS02_2_videoshow, booking periods WS03,
 * sessions WS04_2 / WS04_2_videoonly, registration WS05_4 / WS05_2_video6 (returning patient) and WS06_6 (first
 * visit), query WS07e1_videotel / WS07e1_videotel3 / WS07e1_videotel2_videoonly, cancel WS08, and the lookups
 * around them: WS98 department messages, WS102 navigation code, WS141 / WS142 / WS144 notes, WS241_2 video meeting,
 * WS242 video session, WS244 video check, WS246_1 video contact, WS247_2_2 video conditions, WS253 questionnaire,
 * and the JSON endpoint /api/routingmaps/Getmap (WSOPI, indoor navigation).
 * <p>
 * Sessions come from the doctors' weekly clinics in data.json ({@link Data#sessions}); this class's own part of
 * data.json is the key {@code registration} ({@link RegData}). What the app writes lives in {@link RegState}, one
 * per {@link State}, so a reset of the server drops it too.
 * <p>
 * <b>Reading the registrations (for other areas):</b> {@code RegMethods.of(state).registrations} is the list of
 * every registration kept, in the order made; each {@link Registration} has hospitalID, deptID / deptName,
 * doctorID / doctorName, opdDate (yyyyMMdd), opdTimeID ("1" morning, "2" afternoon, "3" evening), roomID,
 * roomLocation, number (the registration number in its session), estiTime (HH:mm), the patient's idNumber,
 * chartNo, idType, name and birthday, video ("Y" / "N"), status ({@link Registration#REGISTERED}, or
 * {@link Registration#CHECKED_IN} once an area marks it so; checkedInAt is then what WS07e1 shows as CkeckingDate)
 * and registeredAt. A cancel removes the registration from the list, which frees its number. (WS07e1's videouse
 * is "N" for a session without video, "Y" while a meeting can be booked, "E" once booked.) {@link RegState#session} lists one session's registrations by number;
 * {@link RegState#calledNumbers} (session key to the number called, none = 0) is what WS07e1 shows as
 * calledNumber; {@link RegState#add} registers without the app (for tests and other areas' set-ups). The server's
 * handlers run under the State's lock: code outside a handler that changes these lists while the app may be
 * calling should hold it too ({@code synchronized (state) {...}}).
 */
public final class RegMethods {
    private RegMethods() {}

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WS02", RegMethods::ws02)
         .add("WS02_2_videoshow", RegMethods::ws02)
         .add("WS03", RegMethods::ws03)
         .add("WS04_2", RegMethods::ws04)
         .add("WS04_2_videoonly", RegMethods::ws04)
         .add("WS05_4", RegMethods::ws05)
         .add("WS05_2_video6", RegMethods::ws05)
         .add("WS06_6", RegMethods::ws06)
         .add("WS07e1_videotel", RegMethods::ws07)
         .add("WS07e1_videotel3", RegMethods::ws07)
         .add("WS07e1_videotel2_videoonly", RegMethods::ws07)
         .add("WS08", RegMethods::ws08)
         .add("WS98", RegMethods::ws98)
         .add("WS102", RegMethods::ws102)
         .add("WS141", RegMethods::ws141)
         .add("WS142", RegMethods::ws142)
         .add("WS144", RegMethods::ws144)
         .add("WS241_2", RegMethods::ws241)
         .add("WS242", RegMethods::ws242)
         .add("WS244", RegMethods::ws244)
         .add("WS246_1", RegMethods::ws246)
         .add("WS247_2_2", RegMethods::ws247)
         .add("WS253", RegMethods::ws253);
        j.add("/api/routingmaps/Getmap", RegMethods::getmap);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The key {@code registration} of data.json. */
    public static final class RegData {
        /** opdTimeID to the time the session's number 1 is seen (HH:mm). */
        public Map<String, String> sessionStart = new LinkedHashMap<>();
        /** Minutes between two numbers of a session (for estiTime). */
        public int minutesPerNumber = 5;
        /** Length of one booking period (WS03) in days; the window is Data.scheduleWeeks long. */
        public int periodDays = 14;
        /** Weekly sessions that are also held by video. */
        public List<VideoSession> videoSessions = new ArrayList<>();
        /** idNumbers of patients allowed video visits although they have not been to the hospital. */
        public List<String> videoAllowed = new ArrayList<>();
        /** WS141 notes shown before registering; WS142 after; WS144 a doctor's session note; WS98 department messages. */
        public List<Note> registerNotes = new ArrayList<>(), finishedNotes = new ArrayList<>(),
                doctorNotes = new ArrayList<>(), deptMessages = new ArrayList<>();
        /** WS253: the questionnaire of a department (text = its address). */
        public List<Note> questionnaires = new ArrayList<>();
        /** Hospitals whose departments have indoor navigation (Getmap). */
        public List<String> navigationHospitals = new ArrayList<>();
        /** A registration's video meeting address; {id} stands for the registration's regID. */
        public String meetingUrl = "";
        /** The chart number the first first-visit registration gets; later ones count up from the largest given. */
        public long firstChartNo = 20000001L;
    }

    public static final class VideoSession {
        public List<String> hospitals = new ArrayList<>();
        public String doctorID = "", opdTimeID = "";
        public int weekday;
    }

    /** A text for a hospital / department / doctor; deptID or doctorID "" = any. */
    public static final class Note {
        public List<String> hospitals = new ArrayList<>();
        public String deptID = "", doctorID = "", text = "";
    }

    /** One registration. */
    public static final class Registration {
        public static final String REGISTERED = "registered", CHECKED_IN = "checkedIn";

        public String regID, hospitalID, deptID, deptName, doctorID, doctorName, opdDate, opdTimeID, roomID, roomLocation;
        public int number;
        public String estiTime;
        public String idNumber, chartNo, idType, name, birthday;
        public String video = "N", phone = "", site = "";
        /** "A" national health insurance, "*" self-pay. */
        public String feeType = "A";
        public String showName = "Y";
        public boolean firstVisit;
        public String status = REGISTERED;
        public String registeredAt, checkedInAt = "";

        /** hospitalID|opdDate|opdTimeID|doctorID: the session this registration is in. */
        public String sessionKey() {
            return sessionKey(hospitalID, opdDate, opdTimeID, doctorID);
        }

        public static String sessionKey(String hospitalID, String opdDate, String opdTimeID, String doctorID) {
            return hospitalID + "|" + opdDate + "|" + opdTimeID + "|" + doctorID;
        }
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class RegState {
        public final RegData data;
        /** Every registration kept, in the order made; a cancel removes it. */
        public final List<Registration> registrations = new ArrayList<>();
        /** Session key ({@link Registration#sessionKey}) to the number the room has called (none = 0). */
        public final Map<String, Integer> calledNumbers = new LinkedHashMap<>();
        private int seq;

        RegState(RegData data) {
            this.data = data;
        }

        /** The registrations of one session, by number. */
        public List<Registration> session(String hospitalID, String opdDate, String opdTimeID, String doctorID) {
            String key = Registration.sessionKey(hospitalID, opdDate, opdTimeID, doctorID);
            List<Registration> out = new ArrayList<>();
            for (Registration g : registrations) if (g.sessionKey().equals(key)) out.add(g);
            out.sort(Comparator.comparingInt(g -> g.number));
            return out;
        }

        /** The patient's registration in this session, or null. */
        public Registration find(Data.Patient p, String hospitalID, String opdDate, String opdTimeID, String doctorID) {
            for (Registration g : session(hospitalID, opdDate, opdTimeID, doctorID))
                if (g.idNumber.equalsIgnoreCase(p.idNumber)) return g;
            return null;
        }

        /**
         * Registers the patient in the session with the smallest free number (the rules of WS05_4: refuses a
         * second registration of the same patient in the session, and a full session).
         */
        public Registration add(Data.Session session, Data.Patient p, String video) {
            Registration same = find(p, session.hospitalID, session.opdDate, session.opdTimeID, session.doctorID);
            if (same != null) throw refuse("您已掛號本診次（" + fmtDate(session.opdDate) + " " + noon(session.opdTimeID)
                    + " " + session.doctorName + "醫師），掛號號碼 " + same.number + " 號，請勿重複掛號");
            List<Registration> taken = session(session.hospitalID, session.opdDate, session.opdTimeID, session.doctorID);
            if (taken.size() >= session.capacity) throw refuse("本診次已額滿，請改掛其他時段");
            int number = 1;
            for (Registration g : taken) if (g.number == number) number++;
            Registration g = new Registration();
            g.regID = String.format("R%06d", ++seq);
            g.hospitalID = session.hospitalID;
            g.deptID = session.deptID;
            g.deptName = session.deptName;
            g.doctorID = session.doctorID;
            g.doctorName = session.doctorName;
            g.opdDate = session.opdDate;
            g.opdTimeID = session.opdTimeID;
            g.roomID = session.roomID;
            g.roomLocation = roomLocation(session.roomID);
            g.number = number;
            g.estiTime = estiTime(session.opdTimeID, number);
            g.idNumber = p.idNumber;
            g.chartNo = p.chartNo;
            g.idType = p.idType;
            g.name = p.name;
            g.birthday = p.birthday;
            g.video = "Y".equals(video) ? "Y" : "N";
            g.registeredAt = State.now();
            registrations.add(g);
            return g;
        }

        /** The time number n of a session is expected in (HH:mm). */
        public String estiTime(String opdTimeID, int number) {
            String start = data.sessionStart.getOrDefault(opdTimeID, "08:30");
            return LocalTime.parse(start).plusMinutes((long) (number - 1) * data.minutesPerNumber)
                    .format(DateTimeFormatter.ofPattern("HH:mm"));
        }

        public int calledNumber(Registration g) {
            return calledNumbers.getOrDefault(g.sessionKey(), 0);
        }

        /** The room calls the next patient of a session: the smallest registered number above the one called (0: none left). */
        public int callNext(String sessionKey) {
            int called = calledNumbers.getOrDefault(sessionKey, 0), next = 0;
            for (Registration g : registrations)
                if (g.sessionKey().equals(sessionKey) && g.number > called && (next == 0 || g.number < next)) next = g.number;
            if (next > 0) calledNumbers.put(sessionKey, next);
            return next;
        }
    }

    private static final Map<State, RegState> STATES = new WeakHashMap<>();

    /** This state's registration part (read from the data set on first use). */
    public static RegState of(State s) {
        synchronized (STATES) {
            RegState m = STATES.get(s);
            if (m == null) {
                m = new RegState(load());
                STATES.put(s, m);
            }
            return m;
        }
    }

    private static final class File {
        RegData registration;
    }

    /** The same file {@link Data#load()} reads. */
    static RegData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            File f = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    f = Answer.GSON.fromJson(r, File.class);
                }
            } else {
                InputStream in = RegMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = RegMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        f = Answer.GSON.fromJson(r, File.class);
                    }
                }
            }
            return f == null || f.registration == null ? new RegData() : f.registration;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    static String fmtDate(String ymd) {
        try {
            return LocalDate.parse(ymd, Data.YMD).format(SLASHED);
        } catch (RuntimeException e) {
            return ymd;
        }
    }

    static String noon(String opdTimeID) {
        switch (opdTimeID) {
            case "1": return "上午診";
            case "2": return "下午診";
            case "3": return "夜間診";
            default: return "第" + opdTimeID + "診";
        }
    }

    static String roomLocation(String roomID) {
        return roomID.isEmpty() ? "" : roomID.charAt(0) + " 樓 " + roomID + " 診間";
    }

    private static LocalDate date(String ymd, LocalDate otherwise) {
        if (ymd == null || ymd.trim().isEmpty()) return otherwise;
        try {
            return LocalDate.parse(ymd.trim(), Data.YMD);
        } catch (RuntimeException e) {
            throw refuse("日期格式錯誤: " + ymd);
        }
    }

    /** The booking window: today for Data.scheduleWeeks weeks. */
    private static LocalDate windowEnd(State s) {
        return Data.today().plusDays(s.data.scheduleWeeks * 7L - 1);
    }

    static boolean isVideo(RegData d, Data.Session x) {
        int weekday = LocalDate.parse(x.opdDate, Data.YMD).getDayOfWeek().getValue();
        for (VideoSession v : d.videoSessions)
            if (Data.at(v.hospitals, x.hospitalID) && v.doctorID.equals(x.doctorID) && v.opdTimeID.equals(x.opdTimeID)
                    && v.weekday == weekday) return true;
        return false;
    }

    /** The session a request names (hospital, date, session, doctor; department when sent); refuses when none is held. */
    private static Data.Session session(State s, String hospitalID, String opdDate, String opdTimeID, String doctorID, String deptID) {
        hospital(s, hospitalID);
        LocalDate d = date(opdDate, null);
        if (d == null) throw refuse("請選擇看診日期");
        if (d.isBefore(Data.today())) throw refuse("看診日期已過，無法掛號");
        for (Data.Session x : s.data.sessions(hospitalID, d, d)) {
            if (!x.opdTimeID.equals(opdTimeID) || !x.doctorID.equalsIgnoreCase(doctorID)) continue;
            if (!deptID.isEmpty() && !x.deptID.equals(deptID)) continue;
            return x;
        }
        throw refuse("查無此門診時段（" + fmtDate(opdDate) + " " + noon(opdTimeID) + "）");
    }

    private static String text(List<Note> notes, String hospitalID, String deptID, String doctorID, List<Map<String, String>> rows) {
        for (Note n : notes) {
            if (!Data.at(n.hospitals, hospitalID)) continue;
            if (!n.deptID.isEmpty() && !n.deptID.equals(deptID)) continue;
            if (!n.doctorID.isEmpty() && !n.doctorID.equalsIgnoreCase(doctorID)) continue;
            rows.add(row("SEQ", String.valueOf(rows.size() + 1), "NM", n.text));
        }
        return ok(rows);
    }

    private static String meetingUrl(RegData d, Registration g) {
        return d.meetingUrl.replace("{id}", g.regID);
    }

    // ---- reference data -----------------------------------------------------------------------------------

    /** Departments of the hospital (WS02_2_videoshow: those holding a video session in the booking window). */
    static String ws02(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        boolean video = r.method.contains("video");
        RegData d = of(s).data;
        List<Map<String, String>> rows = new ArrayList<>();
        List<Data.Session> sessions = video ? s.data.sessions(h) : null;
        for (Data.Department dept : s.data.departments(h)) {
            if (video) {
                boolean has = false;
                for (Data.Session x : sessions) has |= x.deptID.equals(dept.deptID) && isVideo(d, x);
                if (!has) continue;
            }
            rows.add(row("deptID", dept.deptID, "deptName", dept.deptName,
                    "deptGroupName", dept.groupName, "deptGroupID", dept.groupID));
        }
        return ok(rows);
    }

    /** The booking periods: the window from today cut into periodDays-long pieces. */
    static String ws03(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        int days = Math.max(1, of(s).data.periodDays);
        LocalDate end = windowEnd(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate from = Data.today(); !from.isAfter(end); from = from.plusDays(days)) {
            LocalDate to = from.plusDays(days - 1L);
            if (to.isAfter(end)) to = end;
            rows.add(row("startDate", from.format(Data.YMD), "endDate", to.format(Data.YMD)));
        }
        return ok(rows);
    }

    /**
     * The sessions of a department and/or doctor between two dates (blank = the booking window), with how many
     * are taken: isFull "Y" and canReg "N" once a session holds its capacity. WS04_2_videoonly: video sessions only.
     */
    static String ws04(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        String deptID = r.get("deptID").trim(), doctorID = r.get("doctorID").trim();
        boolean videoOnly = r.method.endsWith("videoonly");
        RegState m = of(s);
        LocalDate from = date(r.get("opdBeginDate"), Data.today()), to = date(r.get("opdEndDate"), windowEnd(s));
        if (from.isBefore(Data.today())) from = Data.today();
        if (to.isAfter(windowEnd(s))) to = windowEnd(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Session x : s.data.sessions(h, from, to)) {
            if (!deptID.isEmpty() && !x.deptID.equals(deptID)) continue;
            if (!doctorID.isEmpty() && !x.doctorID.equalsIgnoreCase(doctorID)) continue;
            boolean video = isVideo(m.data, x);
            if (videoOnly && !video) continue;
            boolean full = m.session(h, x.opdDate, x.opdTimeID, x.doctorID).size() >= x.capacity;
            rows.add(row("opdDate", x.opdDate, "opdTimeID", x.opdTimeID, "deptID", x.deptID, "deptName", x.deptName,
                    "doctorID", x.doctorID, "doctorName", x.doctorName, "subDoctorID", "", "subDoctorName", "",
                    "roomID", x.roomID, "memo", video ? "視訊診" : "", "canReg", full ? "N" : "Y",
                    "pointID", "P" + x.roomID, "isFull", full ? "Y" : "N", "spointID", "", "strsiteurl", ""));
        }
        return ok(rows);
    }

    // ---- registration -------------------------------------------------------------------------------------

    /**
     * Registers a returning patient (one with a chart number) in a session: the next free number. Refuses an
     * unknown patient or wrong birthday, a first-visit patient (WS06_6 is theirs), a session that is not held,
     * a second registration in the same session, a full session and (WS05_2_video6) a session without video.
     */
    static String ws05(Request r, State s) {
        boolean video = r.method.contains("video");
        Data.Patient p = s.patient(r);
        if (p.chartNo.isEmpty()) throw refuse("您在本院尚無病歷，請使用初診掛號");
        Data.Session x = session(s, r.get("hospitalID"), r.get("opdDate"), r.get("opdTimeID"), r.get("doctorID"), r.get("deptID"));
        RegState m = of(s);
        if (video && !isVideo(m.data, x)) throw refuse("本診次未開放視訊看診");
        Registration g = m.add(x, p, video ? "Y" : "N");
        g.showName = r.get("isShowName").isEmpty() ? "Y" : r.get("isShowName");
        if (video) {
            g.phone = r.get("phone");
            g.site = r.get("site");
            g.feeType = "*";
        } else if (!r.get("insuuid").isEmpty()) {
            g.feeType = r.get("insuuid");
        }
        if (!p.visited.isEmpty() && !p.visited.contains(g.hospitalID)) p.visited.add(g.hospitalID);
        return ok(result(g, "pointID"));
    }

    /**
     * First-visit registration: the patient is known to the hospital but has no chart yet; gives them a chart
     * number (kept on the patient, so later calls see a returning patient) and registers as WS05_4 does.
     * Refuses a patient who already has a chart, and a request without any telephone.
     */
    static String ws06(Request r, State s) {
        Data.Patient p = s.patient(r.get("patNumber"), r.get("idNumber"), r.get("birthday"));
        if (!p.chartNo.isEmpty()) throw refuse("您已有本院病歷（病歷號 " + p.chartNo + "），請使用一般掛號");
        if (r.get("telephone").trim().isEmpty() && r.get("cellphone").trim().isEmpty())
            throw refuse("初診掛號請填寫聯絡電話或行動電話");
        Data.Session x = session(s, r.get("hospitalID"), r.get("opdDate"), r.get("opdTimeID"), r.get("doctorID"), r.get("deptID"));
        RegState m = of(s);
        long next = m.data.firstChartNo;
        for (Data.Patient q : s.patients) {
            try {
                if (!q.chartNo.isEmpty()) next = Math.max(next, Long.parseLong(q.chartNo) + 1);
            } catch (NumberFormatException ignored) {
                // a chart number that is not a number does not count
            }
        }
        Registration g = m.add(x, p, "N");
        p.chartNo = String.valueOf(next);
        if (!r.get("cellphone").trim().isEmpty()) p.phone = r.get("cellphone").trim();
        else p.phone = r.get("telephone").trim();
        p.visited.clear();
        p.visited.add(x.hospitalID);
        g.chartNo = p.chartNo;
        g.firstVisit = true;
        g.showName = r.get("isShowName").isEmpty() ? "Y" : r.get("isShowName");
        if (!r.get("insuuid").isEmpty()) g.feeType = r.get("insuuid");
        g.site = r.get("address");
        return ok(result(g, "pointId"));
    }

    private static Map<String, String> result(Registration g, String pointKey) {
        Map<String, String> row = row("regNumber", String.valueOf(g.number), "estiTime", g.estiTime, "name", g.name,
                "deptID", g.deptID, "deptName", g.deptName, "patNumber", g.chartNo, "roomLocation", g.roomLocation,
                "memo", (g.firstVisit ? "初診請於 " : "請於 ") + g.estiTime + " 前持健保卡至 " + g.roomLocation + " 報到",
                pointKey, "P" + g.roomID, "spointID", "", "idNumber", g.idNumber,
                "insuuid", g.feeType, "insuuidNM", "*".equals(g.feeType) ? "自費" : "健保");
        return row;
    }

    // ---- query and cancel ---------------------------------------------------------------------------------

    /**
     * The patient's registrations at the hospital from today on, by date and session (videoonly: video ones);
     * "N" with a message when there are none.
     */
    static String ws07(Request r, State s) {
        String h = r.get("hospitalID");
        Data.Hospital hosp = hospital(s, h);
        Data.Patient p = s.patient(r);
        boolean videoOnly = r.method.endsWith("videoonly");
        RegState m = of(s);
        String today = Data.today().format(Data.YMD);
        List<Registration> mine = new ArrayList<>();
        for (Registration g : m.registrations)
            if (g.hospitalID.equals(h) && g.idNumber.equalsIgnoreCase(p.idNumber) && g.opdDate.compareTo(today) >= 0
                    && (!videoOnly || "Y".equals(g.video))) mine.add(g);
        mine.sort(Comparator.comparing((Registration g) -> g.opdDate).thenComparing(g -> g.opdTimeID));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Registration g : mine) {
            Data.Session x = new Data.Session();
            x.hospitalID = g.hospitalID;
            x.opdDate = g.opdDate;
            x.opdTimeID = g.opdTimeID;
            x.doctorID = g.doctorID;
            boolean videoDept = isVideo(m.data, x);
            String videoAt = "Y".equals(g.video) ? g.opdDate + g.estiTime.replace(":", "") + "00" : "";
            Map<String, String> row = row("opdDate", g.opdDate, "opdTimeID", g.opdTimeID, "roomID", g.roomID,
                    "deptName", g.deptName, "deptID", g.deptID, "regNumber", String.valueOf(g.number),
                    "doctorName", g.doctorName, "doctorID", g.doctorID, "subDoctorName", "", "estiTime", g.estiTime,
                    "roomLocation", g.roomLocation, "calledNumber", String.valueOf(m.calledNumber(g)), "name", g.name,
                    "hospitalID", g.hospitalID, "hospitalName", hosp.name, "idNumber", g.idNumber,
                    "videodpt", videoDept ? "Y" : "N", "videouse", !videoDept ? "N" : "Y".equals(g.video) ? "E" : "Y",
                    "videourl", "Y".equals(g.video) ? meetingUrl(m.data, g) : "", "videoestiTime", videoAt,
                    "WebdeptID", "", "pointID", "P" + g.roomID,
                    "insuuid", g.feeType, "insuuidNM", "*".equals(g.feeType) ? "自費" : "健保",
                    "CkeckingDate", g.checkedInAt);
            rows.add(row);
        }
        if (rows.isEmpty()) return fail("查無" + (videoOnly ? "視訊" : "") + "掛號資料");
        return ok(rows);
    }

    /** Cancels the patient's registration in a session: it is removed and its number is free again. */
    static String ws08(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        Data.Patient p = s.patient(r);
        RegState m = of(s);
        Registration g = m.find(p, h, r.get("opdDate"), r.get("opdTimeID"), r.get("doctorID"));
        if (g == null || (!r.get("deptID").isEmpty() && !g.deptID.equals(r.get("deptID"))))
            throw refuse("查無此筆掛號資料，可能已取消");
        if (g.opdDate.compareTo(Data.today().format(Data.YMD)) < 0) throw refuse("看診日期已過，無法取消掛號");
        if (Registration.CHECKED_IN.equals(g.status)) throw refuse("您已完成報到，請至掛號櫃檯辦理取消");
        m.registrations.remove(g);
        return ok(row("memo", "已取消 " + fmtDate(g.opdDate) + " " + noon(g.opdTimeID) + " " + g.deptName + " "
                + g.doctorName + "醫師 " + g.number + " 號之掛號"));
    }

    // ---- notes and lookups --------------------------------------------------------------------------------

    static String ws98(Request r, State s) {
        hospital(s, r.get("locID"));
        return text(of(s).data.deptMessages, r.get("locID"), r.get("dptID"), "", new ArrayList<>());
    }

    /** The navigation code (RGSDPTTC) of a department, by its name. */
    static String ws102(Request r, State s) {
        String h = r.get("locID");
        hospital(s, h);
        String name = r.get("dptnm").trim();
        for (Data.Department d : s.data.departments(h))
            if (d.deptName.equals(name) || d.deptID.equals(name)) return ok(row("RGSDPTTC", d.deptID));
        return fail("查無科別「" + name + "」的導航資料");
    }

    /** WS141 / WS142: the two {@code dpt} elements are the department and the doctor. */
    static String ws141(Request r, State s) {
        return notes(r, s, of(s).data.registerNotes);
    }

    static String ws142(Request r, State s) {
        return notes(r, s, of(s).data.finishedNotes);
    }

    private static String notes(Request r, State s, List<Note> notes) {
        String h = r.get("hospitalID");
        hospital(s, h);
        List<String> dpt = r.getAll("dpt");
        return text(notes, h, dpt.isEmpty() ? "" : dpt.get(0), dpt.size() < 2 ? "" : dpt.get(1), new ArrayList<>());
    }

    static String ws144(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        return text(of(s).data.doctorNotes, h, r.get("rgsdpt"), r.get("drno"), new ArrayList<>());
    }

    /** Whether a session is also held by video (isvideodpt). */
    static String ws242(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        Data.Session x = new Data.Session();
        x.hospitalID = h;
        x.opdDate = date(r.get("opdvsdat"), Data.today()).format(Data.YMD);
        x.opdTimeID = r.get("shf");
        x.doctorID = r.get("drno");
        return ok(row("isvideodpt", isVideo(of(s).data, x) ? "Y" : "N"));
    }

    /**
     * Video-visit conditions of a patient for a session: KD01 has a chart, KD02 has been to this hospital,
     * KD03 the session is held by video, KD04 the patient has a telephone on record, KD05 all of KD01..KD03,
     * KD06 the patient is on the data's videoAllowed list.
     */
    static String ws247(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        Data.Patient p = s.patient(r.get("patNumber"), r.get("idNumber"), "");
        Data.Session x = new Data.Session();
        x.hospitalID = h;
        x.opdDate = date(r.get("opdvsdat"), Data.today()).format(Data.YMD);
        x.opdTimeID = r.get("shf");
        x.doctorID = r.get("drno");
        RegData d = of(s).data;
        boolean chart = !p.chartNo.isEmpty(), been = chart && (p.visited.isEmpty() || p.visited.contains(h)),
                video = isVideo(d, x);
        return ok(row("KD01", yn(chart), "KD02", yn(been), "KD03", yn(video), "KD04", yn(!p.phone.isEmpty()),
                "KD05", yn(chart && been && video), "KD06", yn(video && d.videoAllowed.contains(p.idNumber))));
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    /** The patient's registration a video call names (patNumber / idNumber, opdvsdat, shf, drno); refuses when none. */
    private static Registration videoRegistration(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        Data.Patient p = s.patient(r.get("patNumber"), r.get("idNumber"), "");
        Registration g = of(s).find(p, h, r.get("opdvsdat"), r.get("shf"), r.get("drno"));
        if (g == null) throw refuse("查無此筆掛號資料");
        return g;
    }

    /** Books the video meeting of a registration (keeps phone and site): its meeting address. */
    static String ws241(Request r, State s) {
        Registration g = videoRegistration(r, s);
        RegState m = of(s);
        Data.Session x = new Data.Session();
        x.hospitalID = g.hospitalID;
        x.opdDate = g.opdDate;
        x.opdTimeID = g.opdTimeID;
        x.doctorID = g.doctorID;
        if (!isVideo(m.data, x))
            return ok(row("isSuccess", "N", "message", "本診次未開放視訊看診", "meetingUrl", "", "meetingTitle", ""));
        g.video = "Y";
        if (!r.get("phone").isEmpty()) g.phone = r.get("phone");
        if (!r.get("site").isEmpty()) g.site = r.get("site");
        return ok(row("isSuccess", "Y", "message", "視訊看診已預約，請於 " + g.estiTime + " 前開啟連結候診",
                "meetingUrl", meetingUrl(m.data, g),
                "meetingTitle", fmtDate(g.opdDate) + " " + noon(g.opdTimeID) + " " + g.deptName + " " + g.doctorName + "醫師 視訊門診"));
    }

    /** The check before a video visit starts: "N" with a message while the registration is not a video one. */
    static String ws244(Request r, State s) {
        Registration g = videoRegistration(r, s);
        return ok("Y".equals(g.video) ? row("isSuccess", "Y", "message", "")
                : row("isSuccess", "N", "message", "本筆掛號非視訊看診"));
    }

    /** Updates the video contact (phone, site) of a registration. */
    static String ws246(Request r, State s) {
        Registration g = videoRegistration(r, s);
        if (!r.get("phone").isEmpty()) g.phone = r.get("phone");
        if (!r.get("site").isEmpty()) g.site = r.get("site");
        return ok(row("isSuccess", "Y", "message", "視訊看診聯絡資料已更新"));
    }

    /** The questionnaire of the department a patient registered in. */
    static String ws253(Request r, State s) {
        String h = r.get("hospitalID");
        hospital(s, h);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Note n : of(s).data.questionnaires) {
            if (!Data.at(n.hospitals, h) || (!n.deptID.isEmpty() && !n.deptID.equals(r.get("deptID")))) continue;
            rows.add(row("Preiqy_sid", h + r.get("deptID") + r.get("opdDate"), "Preiqy_URL", n.text));
        }
        return ok(rows);
    }

    /** Indoor navigation (Getmap?hospitalId=&depId=): navigate "Y" where the hospital has it and the department exists. */
    static Object getmap(JsonEndpoints.Call c, State s) {
        String h = c.q("hospitalId"), dep = c.q("depId");
        if (s.data.hospital(h) == null) return fail("院區代碼錯誤: " + h);
        boolean known = s.data.department(h, dep) != null;
        return ok(row("navigate", of(s).data.navigationHospitals.contains(h) && known ? "Y" : "N"));
    }
}
