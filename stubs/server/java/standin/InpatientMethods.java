// The project's stand-in for the hospital back end (not the real server): admission booking and inpatient services.
package standin;

import com.google.gson.JsonArray;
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
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * Admission booking (M24): WS35_3157E21 the patient's admission orders open for booking, E61 bed classes, E23
 * book (or change) an admission, E22 the patient's bookings, E63 / E62 read / write the contact details; inpatient
 * check-in (M26): E31 today's admission, E32 check in; inpatient services (M26): WSFDS03 meal order time limits,
 * WSFDS04 menu, WSFDS08 order, WSFDS06 today's orders, WSFDS09 cancel, WSFDS07 order history, WSNA01 in a bed?,
 * WSNA02 attendant options, WSNA03 attendant lookup, WSNA04 attendant request, WSCNSIORECQRY the intake/output
 * records {@link MenuMethods} keeps for WSCNSIOREC. {@link #register} also registers {@link ConsentMethods}.
 * <p>
 * Reads its part of data.json (admissionOrders, bedClasses, inpatients, mealMenu, mealTimes, attendantOptions,
 * attendants); what the app writes (bookings, contacts, check-ins, meal orders, attendant requests) lives beside
 * the {@link State} it was written to. Meal orders are for today's meals; one is refused past its meal's time
 * limit (mealTimes cutoff) by the clock {@link #now()}: system property standin.now (yyyyMMddHHmm) when set.
 */
public final class InpatientMethods {
    private InpatientMethods() {}

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WS35_3157E21", InpatientMethods::e21)
         .add("WS35_3157E22", InpatientMethods::e22)
         .add("WS35_3157E23", InpatientMethods::e23)
         .add("WS35_3157E61", InpatientMethods::e61)
         .add("WS35_3157E62", InpatientMethods::e62)
         .add("WS35_3157E63", InpatientMethods::e63)
         .add("WS35_3157E31", InpatientMethods::e31)
         .add("WS35_3157E32", InpatientMethods::e32)
         .add("WSFDS03", InpatientMethods::fds03)
         .add("WSFDS04", InpatientMethods::fds04)
         .add("WSFDS06", InpatientMethods::fds06)
         .add("WSFDS07", InpatientMethods::fds07)
         .add("WSFDS08", InpatientMethods::fds08)
         .add("WSFDS09", InpatientMethods::fds09)
         .add("WSNA01", InpatientMethods::na01)
         .add("WSNA02", InpatientMethods::na02)
         .add("WSNA03", InpatientMethods::na03)
         .add("WSNA04", InpatientMethods::na04)
         .add("WSCNSIORECQRY", InpatientMethods::ioQuery);
        ConsentMethods.register(r, j);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class InpatientData {
        public List<Order> admissionOrders = new ArrayList<>();
        public List<BedClass> bedClasses = new ArrayList<>();
        public List<Inpatient> inpatients = new ArrayList<>();
        public List<Product> mealMenu = new ArrayList<>();
        public List<MealTime> mealTimes = new ArrayList<>();
        public Map<String, List<Option>> attendantOptions = new LinkedHashMap<>();
        public List<Attendant> attendants = new ArrayList<>();
    }

    /**
     * A doctor's admission order for a patient: admission on today + firstDays (second choice secondDays, -1 =
     * none), surgery on today + operDays (-1 = none); bedNo / bedFee / admDx are known once a bed is set.
     */
    public static final class Order {
        public List<String> hospitals = new ArrayList<>();
        public String idNumber = "", insuid = "", insunm = "", dpt = "", drid = "", operMsg = "", bedNo = "", bedFee = "", admDx = "";
        public int firstDays, secondDays = -1, operDays = -1;
    }

    /** A bed class of the hospitals for the insurances listed (empty = every insurance). */
    public static final class BedClass {
        public List<String> hospitals = new ArrayList<>();
        public List<String> insuids = new ArrayList<>();
        public String ID = "", DESC = "";
    }

    /** A patient in a bed now. */
    public static final class Inpatient {
        public List<String> hospitals = new ArrayList<>();
        public String idNumber = "", bedNo = "";
    }

    /** A menu item; Amt_X "" = not served at meal X (A breakfast, B lunch, C dinner). */
    public static final class Product {
        public List<String> hospitals = new ArrayList<>();
        public String ProductId = "", ProductName = "", DietId = "", Fablic = "", Rcfno = "", Amt_A = "", Amt_B = "",
                Amt_C = "", Xrem = "", Img = "";
    }

    /** A meal of the day (ABC) and the time (HH:mm) until which it can be ordered or cancelled. */
    public static final class MealTime {
        public String ABC = "", name = "", cutoff = "";
    }

    public static final class Option {
        public String Text = "", Value = "";
    }

    public static final class Attendant {
        public List<String> hospitals = new ArrayList<>();
        public String ShortID = "", Name = "";
    }

    /** A meal order. */
    public static final class Meal {
        public String id = "", hospitalID = "", idNumber = "", dat = "", abc = "", productId = "", productName = "",
                detail = "", qty = "1", amt = "", cancel = "", ordered = "";
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class InpatientState {
        public final InpatientData data;
        /** Order key (see {@link #orderKey}) to the booking (E23's fields, upper-case names as E22 answers them). */
        public final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
        /** "hospitalID|chartNo" to the contact details (TEL, CITY, ADR, PTRCNM, PTRLT, PTRTEL). */
        public final Map<String, Map<String, String>> contacts = new LinkedHashMap<>();
        /** Order key to the check-in time. */
        public final Map<String, String> checkIns = new LinkedHashMap<>();
        public final List<Meal> meals = new ArrayList<>();
        public final List<Map<String, String>> attendantRequests = new ArrayList<>();
        int seq;

        InpatientState(InpatientData data) {
            this.data = data;
        }
    }

    private static final Map<State, InpatientState> STATES = new WeakHashMap<>();

    /** This state's part (read from the data set on first use). */
    public static InpatientState of(State s) {
        synchronized (STATES) {
            InpatientState m = STATES.get(s);
            if (m == null) {
                m = new InpatientState(read(InpatientData.class));
                STATES.put(s, m);
            }
            return m;
        }
    }

    /** This area's keys of the file {@link Data#load()} reads. */
    static <T> T read(Class<T> type) {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            T d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, type);
                }
            } else {
                InputStream in = InpatientMethods.class.getResourceAsStream("/data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, type);
                    }
                }
            }
            return d != null ? d : type.getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    /** The clock of the meal time limits: standin.now (yyyyMMddHHmm) when set, else today at the current time. */
    public static LocalDateTime now() {
        String n = System.getProperty("standin.now");
        return n != null && !n.isEmpty() ? LocalDateTime.parse(n, CLOCK) : LocalDateTime.of(Data.today(), LocalTime.now());
    }

    /** The patient with this chart number (not an ID number). */
    private static Data.Patient byChart(State s, String chart) {
        Data.Patient p = s.findPatient(chart.trim());
        if (p == null || p.chartNo.isEmpty() || !p.chartNo.equalsIgnoreCase(chart.trim())) throw refuse("查無病歷號碼: " + chart);
        return p;
    }

    // ---- admission booking ----------------------------------------------------------------------------------

    static String orderKey(Data.Hospital h, Order o) {
        return h.id + "|" + o.idNumber + "|" + o.dpt + "|" + o.drid;
    }

    private static List<Order> orders(State s, Data.Hospital h, Data.Patient p) {
        List<Order> out = new ArrayList<>();
        for (Order o : of(s).data.admissionOrders)
            if (Data.at(o.hospitals, h.id) && o.idNumber.equalsIgnoreCase(p.idNumber)) out.add(o);
        return out;
    }

    private static String day(int daysFromToday) {
        return daysFromToday < 0 ? "" : Data.today().plusDays(daysFromToday).format(SLASHED);
    }

    private static Map<String, String> contact(State s, Data.Hospital h, Data.Patient p) {
        Map<String, String> c = of(s).contacts.get(h.id + "|" + p.chartNo);
        return c != null ? c : row("TEL", p.phone, "CITY", "", "ADR", "", "PTRCNM", "", "PTRLT", "", "PTRTEL", "");
    }

    /** An order as E21 / E22 answer it (E22 adds the booking's fields). */
    private static Map<String, String> orderRow(State s, Data.Hospital h, Data.Patient p, Order o) {
        Data.Department d = s.data.department(h.id, o.dpt);
        String doctor = "";
        for (Data.Doctor dr : s.data.doctors(h.id)) if (dr.doctorID.equals(o.drid)) doctor = dr.doctorName;
        Map<String, String> c = contact(s, h, p);
        return row("LOC", h.id, "LOCNM", h.name, "CHTNO", p.chartNo, "NAME", p.name, "INSUID", o.insuid, "INSUNM", o.insunm,
                "DPT", o.dpt, "DPTNM", d == null ? "" : d.deptName, "DRID", o.drid, "DRCNM", doctor,
                "PEADDATSEQFST", day(o.firstDays), "PEADDATSEQSED", day(o.secondDays), "OPERDAT", day(o.operDays),
                "OPERMSG", o.operMsg, "ADR", c.get("ADR"), "TEL", c.get("TEL"), "STS", "");
    }

    /** The patient's (pid, brndat) admission orders at this hospital not yet booked. */
    static String e21(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("pid"), r.get("brndat"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Order o : orders(s, h, p)) if (!of(s).bookings.containsKey(orderKey(h, o))) rows.add(orderRow(s, h, p, o));
        return ok(rows);
    }

    /** The patient's bookings at this hospital; STS "Y" (may still be changed) until the admission day. */
    static String e22(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("pid"), r.get("brndat"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Order o : orders(s, h, p)) {
            Map<String, String> b = of(s).bookings.get(orderKey(h, o));
            if (b == null) continue;
            Map<String, String> out = orderRow(s, h, p, o);
            out.putAll(b);
            LocalDate admit = LocalDate.parse(b.get("PEADDAT"), Data.YMD);
            out.put("PEADDATSEQFST", admit.format(SLASHED));
            out.put("STS", admit.isAfter(Data.today()) ? "Y" : "N");
            out.remove("PEADDAT");
            rows.add(out);
        }
        return ok(rows);
    }

    private static List<BedClass> bedClasses(State s, String hospitalID, String insuid) {
        List<BedClass> out = new ArrayList<>();
        for (BedClass b : of(s).data.bedClasses)
            if (Data.at(b.hospitals, hospitalID) && (b.insuids.isEmpty() || b.insuids.contains(insuid))) out.add(b);
        return out;
    }

    /** The bed classes at bfloc for insurance bfinsuid. */
    static String e61(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Hospital loc = hospital(s, r.get("bfloc"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (BedClass b : bedClasses(s, loc.id, r.get("bfinsuid").trim())) rows.add(row("ID", b.ID, "DESC", b.DESC));
        return ok(rows);
    }

    /**
     * Books (or changes the booking of) the admission order of patient chtno at loc for dpt / drid, on peaddat
     * (its first or second date), with the bed classes wished in order (bednoclsseq, one ID each, no repeats).
     */
    static String e23(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Hospital h = hospital(s, r.get("loc"));
        Data.Patient p = byChart(s, r.get("chtno"));
        Order order = null;
        for (Order o : orders(s, h, p))
            if (o.dpt.equals(r.get("dpt").trim()) && o.drid.equals(r.get("drid").trim())) order = o;
        if (order == null) return fail("查無此住院許可單");
        String pead = r.get("peaddat").trim();
        String first = Data.today().plusDays(order.firstDays).format(Data.YMD);
        String second = order.secondDays < 0 ? "" : Data.today().plusDays(order.secondDays).format(Data.YMD);
        if (!pead.equals(first) && !pead.equals(second)) return fail("住院日期錯誤: " + pead);
        if (LocalDate.parse(pead, Data.YMD).isBefore(Data.today())) return fail("住院日期已過，無法登記");
        String tel = r.get("tel").trim();
        if (tel.isEmpty()) return fail("請輸入聯絡電話");
        if (!tel.matches("[0-9#\\-+]{6,20}")) return fail("聯絡電話格式錯誤: " + tel);
        String seq = r.get("bednoclsseq").trim();
        if (seq.isEmpty()) return fail("請選擇床等");
        List<String> known = new ArrayList<>();
        for (BedClass b : bedClasses(s, h.id, order.insuid)) known.add(b.ID);
        for (int i = 0; i < seq.length(); i++) {
            String id = seq.substring(i, i + 1);
            if (!known.contains(id)) return fail("床等錯誤: " + id);
            if (seq.indexOf(id) != i) return fail("床等不得重複: " + seq);
        }
        for (String yn : new String[] {"dtksecmk", "unsex", "extins"})
            if (!r.get(yn).trim().matches("[YN]?")) return fail("欄位格式錯誤: " + yn + "=" + r.get(yn));
        Map<String, String> booking = row("PEADDAT", pead, "TEL", tel, "BEDNOCLSSEQ", seq,
                "DTKSECMK", r.get("dtksecmk").trim(), "UNSEX", r.get("unsex").trim(), "LTDPT", r.get("ltdpt").trim(),
                "LTDRID", r.get("ltdrid").trim(), "EXTINS", r.get("extins").trim(), "time", State.now());
        of(s).bookings.put(orderKey(h, order), booking);
        return ok(booking);
    }

    /** Stores the contact details of patient chtno at loc (ptrnm is read back as PTRCNM). */
    static String e62(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Hospital h = hospital(s, r.get("loc"));
        Data.Patient p = byChart(s, r.get("chtno"));
        String[][] needed = {{"tel", "行動電話"}, {"adr", "聯絡地址"}, {"ptrnm", "親友姓名"}, {"ptrtel", "親友電話"}};
        for (String[] n : needed) if (r.get(n[0]).trim().isEmpty()) return fail("請輸入" + n[1]);
        Map<String, String> c = row("TEL", r.get("tel").trim(), "CITY", r.get("city").trim(), "ADR", r.get("adr").trim(),
                "PTRCNM", r.get("ptrnm").trim(), "PTRLT", r.get("ptrlt").trim(), "PTRTEL", r.get("ptrtel").trim());
        of(s).contacts.put(h.id + "|" + p.chartNo, c);
        return ok(c);
    }

    /** The contact details of patient chtno at loc (before any are stored: the phone number the hospital has). */
    static String e63(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Hospital h = hospital(s, r.get("loc"));
        Data.Patient p = byChart(s, r.get("chtno"));
        return ok(contact(s, h, p));
    }

    // ---- admission check-in ---------------------------------------------------------------------------------

    /** The day an order's patient is admitted: the booked day, else the order's first date. */
    private static LocalDate admissionDay(State s, Data.Hospital h, Order o) {
        Map<String, String> b = of(s).bookings.get(orderKey(h, o));
        return b != null ? LocalDate.parse(b.get("PEADDAT"), Data.YMD) : Data.today().plusDays(o.firstDays);
    }

    /** The patient's (pid, brndat) admission today at this hospital, ready for check-in; none is an empty list. */
    static String e31(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("pid"), r.get("brndat"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Order o : orders(s, h, p)) {
            if (!admissionDay(s, h, o).equals(Data.today())) continue;
            if (of(s).checkIns.containsKey(orderKey(h, o))) return fail("今日已完成住院報到");
            Map<String, String> base = orderRow(s, h, p, o);
            String today = Data.today().format(Data.YMD);
            rows.add(row("VHNO", "V" + p.chartNo + today, "LOC", h.id, "LOCNM", h.name, "CHTNO", p.chartNo,
                    "BRNDAT", p.birthday, "BIRTHDAY", LocalDate.parse(p.birthday, Data.YMD).format(SLASHED), "NAME", p.name,
                    "INSUID", o.insuid, "INSUNM", o.insunm, "DPT", o.dpt, "DPTNM", base.get("DPTNM"), "DRID", o.drid,
                    "DRCNM", base.get("DRCNM"), "ADMDXID", o.admDx, "PEADDAT", today,
                    "PEADDATSEQFST", Data.today().format(SLASHED), "BEDNO", o.bedNo, "BEDFEE", o.bedFee));
        }
        return ok(rows);
    }

    /** Checks in today's admission (loc, chtno, dpt, drid, peaddat today, bedno as E31 gave it). */
    static String e32(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        Data.Hospital h = hospital(s, r.get("loc"));
        Data.Patient p = byChart(s, r.get("chtno"));
        if (!r.get("peaddat").trim().equals(Data.today().format(Data.YMD))) return fail("非今日住院，無法報到");
        for (Order o : orders(s, h, p)) {
            if (!o.dpt.equals(r.get("dpt").trim()) || !o.drid.equals(r.get("drid").trim())) continue;
            if (!admissionDay(s, h, o).equals(Data.today())) continue;
            if (o.bedNo.isEmpty() || !o.bedNo.equals(r.get("bedno").trim())) return fail("床位資料不符，請洽住院櫃檯");
            String key = orderKey(h, o);
            if (of(s).checkIns.containsKey(key)) return fail("今日已完成住院報到");
            of(s).checkIns.put(key, State.now());
            return ok(new ArrayList<Map<String, String>>());
        }
        return fail("查無今日住院資料");
    }

    // ---- patients in a bed ----------------------------------------------------------------------------------

    /** The bed of the patient at this hospital now ("" when not in one): the data set's inpatients and check-ins. */
    public static String bedOf(State s, Data.Hospital h, Data.Patient p) {
        for (Inpatient i : of(s).data.inpatients)
            if (Data.at(i.hospitals, h.id) && i.idNumber.equalsIgnoreCase(p.idNumber)) return i.bedNo;
        for (Order o : orders(s, h, p)) if (of(s).checkIns.containsKey(orderKey(h, o))) return o.bedNo;
        return "";
    }

    private static Data.Patient inpatient(State s, Data.Hospital h, Data.Patient p) {
        if (bedOf(s, h, p).isEmpty()) throw refuse("查無住院資料，本服務限住院病患使用");
        return p;
    }

    // ---- meals ----------------------------------------------------------------------------------------------

    /** The patient of a meal call: idNumber holds the chart number when idType is "1". */
    private static Data.Patient mealPatient(Request r, State s, Data.Hospital h) {
        return inpatient(s, h, s.patient("", r.get("idNumber"), r.get("birthday")));
    }

    private static MealTime mealTime(State s, String abc) {
        for (MealTime t : of(s).data.mealTimes) if (t.ABC.equals(abc)) return t;
        return null;
    }

    private static boolean past(MealTime t) {
        return now().toLocalTime().isAfter(LocalTime.parse(t.cutoff));
    }

    /** The meal order time limits: one row per meal (It, ABC, Time, Msg). */
    static String fds03(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        mealPatient(r, s, h);
        List<Map<String, String>> rows = new ArrayList<>();
        int i = 0;
        for (MealTime t : of(s).data.mealTimes)
            rows.add(row("It", String.valueOf(++i), "ABC", t.ABC, "Time", t.cutoff,
                    "Msg", t.name + "請於 " + t.cutoff + " 前訂購" + (past(t) ? "（今日已截止）" : "")));
        return ok(rows);
    }

    /** The hospital's menu. */
    static String fds04(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        mealPatient(r, s, h);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Product m : of(s).data.mealMenu)
            if (Data.at(m.hospitals, h.id))
                rows.add(row("ProductName", m.ProductName, "ProductId", m.ProductId, "DietId", m.DietId, "Fablic", m.Fablic,
                        "Rcfno", m.Rcfno, "Amt_A", m.Amt_A, "Amt_B", m.Amt_B, "Amt_C", m.Amt_C, "Xrem", m.Xrem, "Img", m.Img));
        return ok(rows);
    }

    private static List<Meal> meals(State s, Data.Hospital h, Data.Patient p) {
        List<Meal> out = new ArrayList<>();
        for (Meal m : of(s).meals) if (m.hospitalID.equals(h.id) && m.idNumber.equals(p.idNumber)) out.add(m);
        return out;
    }

    /** Today's orders, cancelled ones too (Cancel says so). */
    static String fds06(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = mealPatient(r, s, h);
        String today = now().toLocalDate().format(Data.YMD);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Meal m : meals(s, h, p))
            if (m.dat.equals(today))
                rows.add(row("Id", m.id, "ProductName", m.productName, "Detail", m.detail, "ABC", m.abc, "Qty", m.qty,
                        "Amt", m.amt, "Cancel", m.cancel));
        return ok(rows);
    }

    /** Every order not cancelled, newest first (Dat yyyyMMdd). */
    static String fds07(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = mealPatient(r, s, h);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Meal m : meals(s, h, p))
            if (m.cancel.isEmpty())
                rows.add(0, row("Dat", m.dat, "ProductName", m.productName, "Detail", m.detail, "ABC", m.abc, "Qty", m.qty,
                        "Amt", m.amt));
        return ok(rows);
    }

    private static final String[][] DIET_FLAGS = {{"nonpork", "不吃豬肉"}, {"nonbeef", "不吃牛肉"}, {"nonmutton", "不吃羊肉"},
            {"nonseaf", "不吃海鮮"}, {"nonmilk", "不喝牛奶"}, {"addrice", "加飯"}};

    /**
     * Orders today's meals: orderJson is an array of {ABC, idnum (ProductId), dietid, fablic, rcfno, diet flags};
     * all or none are taken. Refused past a meal's time limit, for a meal the item is not served at, or when the
     * meal is already ordered today.
     */
    static String fds08(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = mealPatient(r, s, h);
        JsonArray items;
        try {
            JsonElement e = JsonParser.parseString(r.get("orderJson"));
            if (!e.isJsonArray() || e.getAsJsonArray().isEmpty()) return fail("訂單內容錯誤");
            items = e.getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("訂單內容錯誤");
        }
        InpatientState st = of(s);
        String today = now().toLocalDate().format(Data.YMD);
        List<Meal> made = new ArrayList<>();
        List<String> said = new ArrayList<>();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) return fail("訂單內容錯誤");
            JsonObject o = e.getAsJsonObject();
            String abc = str(o, "ABC");
            MealTime t = mealTime(s, abc);
            if (t == null) return fail("餐別錯誤: " + abc);
            if (past(t)) return fail("已超過" + t.name + "訂餐時間（" + t.cutoff + "），無法訂購");
            Product item = null;
            for (Product m : st.data.mealMenu)
                if (Data.at(m.hospitals, h.id) && m.ProductId.equals(str(o, "idnum")) && m.DietId.equals(str(o, "dietid"))) item = m;
            if (item == null) return fail("查無此餐點: " + str(o, "idnum"));
            String amt = abc.equals("A") ? item.Amt_A : abc.equals("B") ? item.Amt_B : item.Amt_C;
            if (amt.isEmpty()) return fail(item.ProductName + "不供應" + t.name);
            for (Meal m : meals(s, h, p))
                if (m.dat.equals(today) && m.abc.equals(abc) && m.cancel.isEmpty()) return fail("今日" + t.name + "已訂購，如需更換請先取消");
            for (Meal m : made) if (m.abc.equals(abc)) return fail("同一餐別只能訂購一份: " + t.name);
            List<String> diet = new ArrayList<>();
            for (String[] f : DIET_FLAGS) if ("Y".equalsIgnoreCase(str(o, f[0]))) diet.add(f[1]);
            Meal m = new Meal();
            m.hospitalID = h.id;
            m.idNumber = p.idNumber;
            m.dat = today;
            m.abc = abc;
            m.productId = item.ProductId;
            m.productName = item.ProductName;
            m.detail = String.join("、", diet);
            m.amt = amt;
            m.ordered = State.now();
            made.add(m);
            said.add(t.name + " " + item.ProductName);
        }
        for (Meal m : made) {
            m.id = String.format("F%06d", ++st.seq);
            st.meals.add(m);
        }
        return ok("訂餐完成：" + String.join("、", said), new ArrayList<Map<String, String>>());
    }

    /** Cancels one of today's orders (dietJson {Id, ABC}) until its meal's time limit. */
    static String fds09(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = mealPatient(r, s, h);
        JsonObject in;
        try {
            JsonElement e = JsonParser.parseString(r.get("dietJson"));
            if (!e.isJsonObject()) return fail("取消內容錯誤");
            in = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("取消內容錯誤");
        }
        String today = now().toLocalDate().format(Data.YMD);
        for (Meal m : meals(s, h, p)) {
            if (!m.id.equals(str(in, "Id")) || !m.abc.equals(str(in, "ABC"))) continue;
            if (!m.dat.equals(today)) return fail("僅能取消今日訂單");
            if (!m.cancel.isEmpty()) return fail("此訂單已取消");
            MealTime t = mealTime(s, m.abc);
            if (t != null && past(t)) return fail("已超過" + t.name + "取消時間（" + t.cutoff + "），無法取消");
            m.cancel = "已取消";
            return ok("已取消 " + m.productName, new ArrayList<Map<String, String>>());
        }
        return fail("查無此訂單: " + str(in, "Id"));
    }

    // ---- attendant ------------------------------------------------------------------------------------------

    /** Whether the patient (patNumber = chart number, Birth) is in a bed at this hospital. */
    static String na01(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r.get("patNumber"), "", r.get("Birth"));
        return ok(row("BEDNO", bedOf(s, h, inpatient(s, h, p))));
    }

    /** The options of one kind (ItemID SEX, SFT, LNG2): Text, Value. */
    static String na02(Request r, State s) {
        hospital(s, r.get("hospitalID"));
        List<Option> options = of(s).data.attendantOptions.get(r.get("ItemID").trim());
        if (options == null) return fail("項目別錯誤: " + r.get("ItemID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Option o : options) rows.add(row("Text", o.Text, "Value", o.Value));
        return ok(rows);
    }

    /** The attendant with this ID number and / or name; resultList is that one object. */
    static String na03(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        String id = r.get("ShortID").trim(), name = r.get("Name").trim();
        if (id.isEmpty() && name.isEmpty()) return fail("請輸入看護身分證號或姓名");
        for (Attendant a : of(s).data.attendants)
            if (Data.at(a.hospitals, h.id) && (id.isEmpty() || a.ShortID.equalsIgnoreCase(id)) && (name.isEmpty() || a.Name.equals(name))) {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("isSuccess", "Y");
                out.put("message", "");
                out.put("resultList", row("ShortID", a.ShortID, "Name", a.Name));
                return Answer.json(out);
            }
        return fail("查無此看護人員，請確認身分證號及姓名");
    }

    private static boolean offered(State s, String kind, String value) {
        List<Option> options = of(s).data.attendantOptions.get(kind);
        if (options != null) for (Option o : options) if (o.Value.equals(value)) return true;
        return false;
    }

    /** An attendant request for the patient in a bed (patNumber) from Dat Time on; kept in attendantRequests. */
    static String na04(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = inpatient(s, h, s.patient(r.get("patNumber"), "", ""));
        LocalDateTime from;
        try {
            from = LocalDateTime.parse(r.get("Dat").trim() + r.get("Time").trim(), CLOCK);
        } catch (DateTimeParseException e) {
            return fail("開始日期時間格式錯誤: " + r.get("Dat") + " " + r.get("Time"));
        }
        if (from.toLocalDate().isBefore(now().toLocalDate())) return fail("開始日期不可早於今日");
        if (!offered(s, "SFT", r.get("SFT").trim())) return fail("請選擇陪病別");
        if (!offered(s, "SEX", r.get("Sex").trim())) return fail("請選擇看護性別");
        if (!offered(s, "LNG2", r.get("LNG").trim())) return fail("請選擇看護國籍");
        if (r.get("Dpt").trim().isEmpty()) return fail("請選擇住院科別");
        String tel = r.get("Tel").trim();
        if (!tel.matches("[0-9#\\-+]{6,20}")) return fail("聯絡電話格式錯誤: " + tel);
        String att = r.get("ShortID").trim();
        if (!att.isEmpty()) {
            boolean known = false;
            for (Attendant a : of(s).data.attendants) known |= Data.at(a.hospitals, h.id) && a.ShortID.equalsIgnoreCase(att);
            if (!known) return fail("查無此看護人員: " + att);
        }
        InpatientState st = of(s);
        String no = String.format("NA%05d", ++st.seq);
        Map<String, String> req = row("No", no, "hospitalID", h.id, "idNumber", p.idNumber, "chartNo", p.chartNo,
                "BEDNO", bedOf(s, h, p), "Dat", r.get("Dat").trim(), "Time", r.get("Time").trim(), "SFT", r.get("SFT").trim(),
                "Sex", r.get("Sex").trim(), "LNG", r.get("LNG").trim(), "Dpt", r.get("Dpt").trim(), "ShortID", att,
                "Tel", tel, "Note", r.get("Note").trim(), "time", State.now());
        st.attendantRequests.add(req);
        return ok("看護申請已送出（申請編號 " + no + "），服務人員將以電話 " + tel + " 與您聯繫。", List.of(req));
    }

    // ---- intake / output ------------------------------------------------------------------------------------

    /** The patient's intake/output records at this hospital (those WSCNSIOREC stored), newest first. */
    static String ioQuery(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient(r);
        Map<String, Map<String, String>> records = MenuMethods.of(s).ioRecords.get(MenuMethods.key(h.id, p));
        List<Map<String, String>> rows = new ArrayList<>();
        if (records != null) {
            List<String> keys = new ArrayList<>(records.keySet());
            keys.sort(java.util.Comparator.reverseOrder());
            for (String k : keys) rows.add(new LinkedHashMap<>(records.get(k)));
        }
        return ok(rows);
    }
}
