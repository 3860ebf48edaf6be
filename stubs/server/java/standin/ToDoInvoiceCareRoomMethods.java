// The project's stand-in for the hospital back end (not the real server): to-do list, invoices, home-care video, exam-room progress.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;

/**
 * To-do list (M27): WS254_1 a patient's coming to-dos at one hospital, by kind: REG the registrations
 * {@link RegMethods} keeps, EXAM the exams of {@link ExamPharmacyMethods}' schedule, OPR the surgeries of
 * {@link SurgeryReserveMethods}' data, ADM the admissions booked through {@link InpatientMethods}, SDM the shared
 * decision pages of data.json's {@code sdmLinks}. (The to-do screen finds the patient's consent jobs itself, on
 * the consent host {@link ConsentMethods} serves.)
 * <p>
 * Invoices (M28): WS120 a patient's invoices at a hospital in a date range, WS121 one invoice's detail, from
 * data.json's {@code invoices}. Home-care video (M29): WSERHOMECARE_MESSAGE the hospital's notice (with the
 * patient's booked visit), WSERHOMECARE_VIDEOSEL the meeting address of today's visit, from data.json's
 * {@code homeCare}. Exam-room progress (M30): WSITC02 the hospital's departments by group, WSITC09 a department's
 * rooms today, WSITC10 the rooms of a patient's registrations today; each room's called number is the one
 * {@link RegMethods.RegState#calledNumbers} holds for the session (none called: 0), its registrations are
 * RegMethods' registrations of that session.
 */
public final class ToDoInvoiceCareRoomMethods {
    private ToDoInvoiceCareRoomMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS254_1", ToDoInvoiceCareRoomMethods::ws254)
         .add("WS120", ToDoInvoiceCareRoomMethods::ws120)
         .add("WS121", ToDoInvoiceCareRoomMethods::ws121)
         .add("WSERHOMECARE_MESSAGE", ToDoInvoiceCareRoomMethods::homeCareMessage)
         .add("WSERHOMECARE_VIDEOSEL", ToDoInvoiceCareRoomMethods::homeCareVideo)
         .add("WSITC02", ToDoInvoiceCareRoomMethods::itc02)
         .add("WSITC09", ToDoInvoiceCareRoomMethods::itc09)
         .add("WSITC10", ToDoInvoiceCareRoomMethods::itc10);
    }

    // ---- data -----------------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class PatientDeskData {
        public List<Invoice> invoices = new ArrayList<>();
        public HomeCare homeCare = new HomeCare();
        public List<SdmLink> sdmLinks = new ArrayList<>();
    }

    /** An invoice (receipt rcpno of visit opdno) of a patient at a hospital, daysAgo days before today. */
    public static final class Invoice {
        public String hospital = "", idNumber = "", opdno = "", rcpno = "", clinicType = "", deptID = "";
        public int daysAgo;
        public List<Item> items = new ArrayList<>();
    }

    /** One charge of an invoice, in whole dollars. */
    public static final class Item {
        public String name = "";
        public int amount;
    }

    /** The home-care video service: where it is offered (and its notice), the booked visits, the meeting address. */
    public static final class HomeCare {
        public List<CareService> services = new ArrayList<>();
        public List<CareVisit> visits = new ArrayList<>();
        /** {id} stands for the visit's meetingId. */
        public String meetingUrl = "";
    }

    public static final class CareService {
        public List<String> hospitals = new ArrayList<>();
        public String notice = "";
    }

    /** A patient's video visit daysFromToday days from today at time (HH:mm) with a nurse. */
    public static final class CareVisit {
        public String hospital = "", idNumber = "", time = "", nurse = "", meetingId = "";
        public int daysFromToday;
    }

    /** A shared-decision page for a patient at the hospitals listed. */
    public static final class SdmLink {
        public List<String> hospitals = new ArrayList<>();
        public String idNumber = "", surl = "";
    }

    private static volatile PatientDeskData data;

    static PatientDeskData data() {
        if (data == null) data = InpatientMethods.read(PatientDeskData.class);
        return data;
    }

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static String today() {
        return Data.today().format(Data.YMD);
    }

    private static String dept(State s, String hospitalID, String deptID) {
        Data.Department d = s.data.department(hospitalID, deptID);
        return d == null ? deptID : d.deptName;
    }

    // ---- to-do list -----------------------------------------------------------------------------------------

    /**
     * The patient's (idNumber, a chart number or an ID number; birthday) to-dos at the hospital from today on:
     * {"isSuccess","message","ptcnm","resultList":[{"type","list":[items]}]}, one group per kind that has items.
     * No to-dos: isSuccess "Y" with no groups. Unknown hospital or patient, wrong birthday: "N".
     */
    static String ws254(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        String today = today();
        List<Map<String, Object>> groups = new ArrayList<>();

        List<RegMethods.Registration> regs = new ArrayList<>();
        for (RegMethods.Registration g : RegMethods.of(s).registrations)
            if (g.hospitalID.equals(h.id) && g.idNumber.equalsIgnoreCase(p.idNumber) && g.opdDate.compareTo(today) >= 0)
                regs.add(g);
        regs.sort(Comparator.comparing((RegMethods.Registration g) -> g.opdDate).thenComparing(g -> g.opdTimeID));
        List<Map<String, String>> items = new ArrayList<>();
        for (RegMethods.Registration g : regs)
            items.add(row("eventDate", g.opdDate, "hospital", h.name, "deptName", g.deptName, "doctorName", g.doctorName,
                    "regNumber", String.valueOf(g.number), "opdvstm", RegMethods.noon(g.opdTimeID) + " " + g.estiTime));
        group(groups, "REG", items);

        items = new ArrayList<>();
        List<ExamPharmacyMethods.Exam> exams = new ArrayList<>();
        for (ExamPharmacyMethods.Exam e : ExamPharmacyMethods.data().examSchedules)
            if (e.daysFromToday >= 0 && e.hospital.equalsIgnoreCase(h.id) && e.idNumber.equalsIgnoreCase(p.idNumber)) exams.add(e);
        exams.sort(Comparator.comparingInt((ExamPharmacyMethods.Exam e) -> e.daysFromToday).thenComparing(e -> e.time));
        for (ExamPharmacyMethods.Exam e : exams)
            items.add(row("eventDate", Data.today().plusDays(e.daysFromToday).format(Data.YMD), "hospital", h.name,
                    "deptName", dept(s, h.id, e.deptID) + " " + e.ExamineItemName, "estiTime", e.time));
        group(groups, "EXAM", items);

        items = new ArrayList<>();
        List<SurgeryReserveMethods.Surgery> surgeries = new ArrayList<>();
        for (SurgeryReserveMethods.Surgery x : SurgeryReserveMethods.of(s).data.surgeries)
            if (x.daysFromToday >= 0 && x.hospital.equalsIgnoreCase(h.id) && x.idNumber.equalsIgnoreCase(p.idNumber)) surgeries.add(x);
        surgeries.sort(Comparator.comparingInt((SurgeryReserveMethods.Surgery x) -> x.daysFromToday).thenComparing(x -> x.time));
        for (SurgeryReserveMethods.Surgery x : surgeries) {
            String location = x.opRoomId;
            for (SurgeryReserveMethods.Room room : SurgeryReserveMethods.of(s).data.operatingRooms)
                if (room.opRoomId.equals(x.opRoomId) && Data.at(room.hospitals, h.id)) location = room.floor + " " + room.opRoomNm;
            items.add(row("eventDate", Data.today().plusDays(x.daysFromToday).format(Data.YMD), "hospital", h.name,
                    "estitime", x.time.replace(":", ""), "location", location, "doctorname", ""));
        }
        group(groups, "OPR", items);

        items = new ArrayList<>();
        InpatientMethods.InpatientState inpatient = InpatientMethods.of(s);
        for (InpatientMethods.Order o : inpatient.data.admissionOrders) {
            if (!Data.at(o.hospitals, h.id) || !o.idNumber.equalsIgnoreCase(p.idNumber)) continue;
            Map<String, String> booking = inpatient.bookings.get(InpatientMethods.orderKey(h, o));
            if (booking == null || booking.get("PEADDAT").compareTo(today) < 0) continue;
            items.add(row("eventDate", booking.get("PEADDAT"), "hospital", h.name, "deptName", dept(s, h.id, o.dpt)));
        }
        items.sort(Comparator.comparing(m -> m.get("eventDate")));
        group(groups, "ADM", items);

        items = new ArrayList<>();
        for (SdmLink l : data().sdmLinks)
            if (Data.at(l.hospitals, h.id) && l.idNumber.equalsIgnoreCase(p.idNumber))
                items.add(row("hospital", h.name, "surl", l.surl));
        group(groups, "SDM", items);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        out.put("ptcnm", p.name);
        out.put("resultList", groups);
        return Answer.json(out);
    }

    private static void group(List<Map<String, Object>> groups, String type, List<Map<String, String>> items) {
        if (items.isEmpty()) return;
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("type", type);
        g.put("list", items);
        groups.add(g);
    }

    // ---- invoices -------------------------------------------------------------------------------------------

    private static LocalDate ymd(String value, String name) {
        try {
            return LocalDate.parse(value.trim(), Data.YMD);
        } catch (RuntimeException e) {
            throw refuse(name + "日期格式錯誤: " + value);
        }
    }

    private static int total(Invoice v) {
        int sum = 0;
        for (Item i : v.items) sum += i.amount;
        return sum;
    }

    /**
     * The patient's (idNumber) invoices at the hospital dated BgnDat..EndDat (yyyyMMdd), newest first, as rows V1
     * visit number, V2 date, V3 clinic type, V4 amount, V5 receipt number, V6 hospital. None, an unknown patient,
     * dates that are no dates or a start after the end: "N" with the message to show.
     */
    static String ws120(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        if (r.get("idNumber").trim().isEmpty()) return fail("請先登入會員");
        Data.Patient p = s.patient("", r.get("idNumber"), "");
        LocalDate from = ymd(r.get("BgnDat"), "開始"), to = ymd(r.get("EndDat"), "結束");
        if (from.isAfter(to)) return fail("開始日期不可晚於結束日期");
        List<Invoice> mine = new ArrayList<>();
        for (Invoice v : data().invoices) {
            if (!v.hospital.equalsIgnoreCase(h.id) || !v.idNumber.equalsIgnoreCase(p.idNumber)) continue;
            LocalDate day = Data.today().minusDays(v.daysAgo);
            if (!day.isBefore(from) && !day.isAfter(to)) mine.add(v);
        }
        if (mine.isEmpty())
            return fail(h.abbr + " " + from.format(SLASHED) + "～" + to.format(SLASHED) + " 查無發票資料");
        mine.sort(Comparator.comparingInt(v -> v.daysAgo));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Invoice v : mine)
            rows.add(row("V1", v.opdno, "V2", Data.today().minusDays(v.daysAgo).format(SLASHED), "V3", v.clinicType,
                    "V4", String.valueOf(total(v)), "V5", v.rcpno, "V6", h.id));
        return ok(rows);
    }

    /**
     * One invoice (hospital, opdno visit, rcpno receipt): one row whose EXPORT lists its parts separated by ";"
     * and its charges by ",". Unknown invoice: "N".
     */
    static String ws121(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        for (Invoice v : data().invoices) {
            if (!v.hospital.equalsIgnoreCase(h.id) || !v.opdno.equals(r.get("opdno").trim()) || !v.rcpno.equals(r.get("rcpno").trim()))
                continue;
            StringBuilder charges = new StringBuilder();
            for (Item i : v.items) charges.append(charges.length() == 0 ? "" : ",").append(i.name).append(" ").append(i.amount).append(" 元");
            String export = "院區 " + h.name + ";收據號碼 " + v.rcpno + ";就診日期 "
                    + Data.today().minusDays(v.daysAgo).format(SLASHED) + ";" + v.clinicType + " " + dept(s, h.id, v.deptID)
                    + ";" + charges + ";合計 " + total(v) + " 元";
            return ok(row("EXPORT", export));
        }
        return fail("查無此發票明細");
    }

    // ---- home-care video ------------------------------------------------------------------------------------

    private static CareService careService(Data.Hospital h) {
        for (CareService c : data().homeCare.services) if (Data.at(c.hospitals, h.id)) return c;
        throw refuse(h.abbr + "未提供居家照護視訊服務");
    }

    /** The patient's visits from today on at the hospital, soonest first. */
    private static List<CareVisit> visits(Data.Hospital h, Data.Patient p) {
        List<CareVisit> out = new ArrayList<>();
        for (CareVisit v : data().homeCare.visits)
            if (v.daysFromToday >= 0 && v.hospital.equalsIgnoreCase(h.id) && v.idNumber.equalsIgnoreCase(p.idNumber)) out.add(v);
        out.sort(Comparator.comparingInt((CareVisit v) -> v.daysFromToday).thenComparing(v -> v.time));
        return out;
    }

    private static String when(CareVisit v) {
        return Data.today().plusDays(v.daysFromToday).format(SLASHED) + " " + v.time;
    }

    /**
     * The hospital's home-care video notice for the patient (patNumber or idNumber, birthday), with the patient's
     * next booked visit when there is one: one row hintMessage. A hospital without the service, an unknown patient
     * or a wrong birthday: "N".
     */
    static String homeCareMessage(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        CareService c = careService(h);
        Data.Patient p = s.patient(r);
        List<CareVisit> mine = visits(h, p);
        String hint = c.notice;
        if (!mine.isEmpty()) hint += "\n\n" + p.name + " 您預約的居家照護視訊：" + when(mine.get(0)) + "（" + mine.get(0).nurse + "）";
        return ok(row("hintMessage", hint));
    }

    /**
     * The meeting address of the patient's visit today: one row meetingUrl. No visit today: "N", telling when
     * the next booked one is, if any.
     */
    static String homeCareVideo(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        careService(h);
        Data.Patient p = s.patient(r);
        List<CareVisit> mine = visits(h, p);
        if (mine.isEmpty()) return fail("查無您的居家照護視訊預約");
        CareVisit v = mine.get(0);
        if (v.daysFromToday > 0) return fail("您預約的居家照護視訊為 " + when(v) + "，請於當日再進入視訊");
        return ok(row("meetingUrl", data().homeCare.meetingUrl.replace("{id}", v.meetingId)));
    }

    // ---- exam-room progress ---------------------------------------------------------------------------------

    /** The hospital's departments with their groups (deptGroupID, deptGroupName, deptID, deptName). */
    static String itc02(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Department d : s.data.departments(h.id))
            rows.add(row("deptGroupID", d.groupID, "deptGroupName", d.groupName, "deptID", d.deptID, "deptName", d.deptName));
        return ok(rows);
    }

    /** One room row: a session today, what its room has called, how many are registered and still waiting. */
    private static Map<String, String> room(State s, Data.Session x) {
        RegMethods.RegState m = RegMethods.of(s);
        int called = m.calledNumbers.getOrDefault(RegMethods.Registration.sessionKey(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID), 0);
        List<RegMethods.Registration> regs = m.session(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID);
        int waiting = 0;
        for (RegMethods.Registration g : regs) if (g.number > called) waiting++;
        return row("deptID", x.deptID, "deptName", x.deptName, "opdTimeID", x.opdTimeID, "roomID", x.roomID,
                "roomName", "第 " + x.roomID + " 診", "roomLocation", RegMethods.roomLocation(x.roomID),
                "doctorID", x.doctorID, "doctorName", x.doctorName, "subDoctorName", "",
                "calledNumber", String.valueOf(called), "waitCount", String.valueOf(waiting),
                "regCount", String.valueOf(regs.size()), "memo", "");
    }

    /** The rooms of a department's sessions today (opdTimeID "" = every session). Unknown department: "N". */
    static String itc09(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        String deptID = r.get("deptID").trim();
        if (s.data.department(h.id, deptID) == null) return fail("查無科別: " + deptID);
        String noon = r.get("opdTimeID").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Session x : s.data.sessions(h.id, Data.today(), Data.today()))
            if (x.deptID.equals(deptID) && (noon.isEmpty() || noon.equals(x.opdTimeID))) rows.add(room(s, x));
        return ok(rows);
    }

    /**
     * The rooms of the patient's (patNumber or idNumber, birthday) registrations today at the hospital, with the
     * patient's own number (regNumber). Unknown patient or wrong birthday: "N".
     */
    static String itc10(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        String noon = r.get("opdTimeID").trim();
        String today = today();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Session x : s.data.sessions(h.id, Data.today(), Data.today())) {
            if (!noon.isEmpty() && !noon.equals(x.opdTimeID)) continue;
            RegMethods.Registration g = RegMethods.of(s).find(p, h.id, today, x.opdTimeID, x.doctorID);
            if (g == null) continue;
            Map<String, String> row = room(s, x);
            row.put("regNumber", String.valueOf(g.number));
            rows.add(row);
        }
        return ok(rows);
    }
}
