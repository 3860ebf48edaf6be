// The project's stand-in for the hospital back end (not the real server): health-exam booking and hospital news.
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
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;

/**
 * Health-exam booking (root M10 screens): WH01 the exam centre's packages (rows under the key ""), WH02 its add-on
 * items (rows under RHELTPSD), WH03 a package's free days (rows under RHELWEBSTATUS), WH04 / WH05 a booking of a
 * known patient / of someone new to the hospital, WH06 a person's coming bookings. WS15 the hospital's news.
 * <p>
 * Reads its part of data.json (examCenters, examPackages, examAddOns, news). A package takes perDay
 * bookings a day on its weekdays (1 = Monday), from fromDays to toDays days after today; a day with perDay bookings
 * is full: WH03 leaves it out and WH04 / WH05 refuse it. What the app books is kept beside the {@link State}.
 */
public final class HealthExamMethods {
    private HealthExamMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WH01", HealthExamMethods::wh01)
         .add("WH02", HealthExamMethods::wh02)
         .add("WH03", HealthExamMethods::wh03)
         .add("WH04", HealthExamMethods::wh04)
         .add("WH05", HealthExamMethods::wh05)
         .add("WH06", HealthExamMethods::wh06)
         .add("WS15", HealthExamMethods::ws15);
    }

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read. */
    public static final class ExamData {
        public List<Center> examCenters = new ArrayList<>();
        public List<ExamPackage> examPackages = new ArrayList<>();
        public List<AddOn> examAddOns = new ArrayList<>();
        public List<News> news = new ArrayList<>();
    }

    /** The exam centre of a hospital: where the exam takes place. */
    public static final class Center {
        public String hospital = "", Addr = "", Place = "", Tel = "";
    }

    /** A package (SUBPKGNO) of a kind (SHF: 1 one day, 2 with a night's stay) at the listed exam centres. */
    public static final class ExamPackage {
        public List<String> hospitals = new ArrayList<>();
        public String SHF = "", SHF_DESC = "", SUBPKGNO = "", ABBRNM = "", MINAGE = "", MAXAGE = "";
        public List<Integer> weekdays = new ArrayList<>();
        public int perDay = 1, fromDays = 1, toDays = 60;
    }

    /** An item that can be added to any package at the listed exam centres. */
    public static final class AddOn {
        public List<String> hospitals = new ArrayList<>();
        public String EXMTYPE = "", CDESC = "";
    }

    /** A news item of the hospitals listed; newsType "1" hospital news, "2" clinic queue news. */
    public static final class News {
        public List<String> hospitals = new ArrayList<>();
        public String newsType = "", newsID = "", title = "";
    }

    /** A booking: one person, one package, one day. */
    public static final class Booking {
        public String hospital, SHF, SUBPKGNO, date, idNumber, idType, name, birthday, sex,
                telephone, cellphone, address, email, bedType, addOns, time;
    }

    /** What the app booked through these methods, for one {@link State}. */
    public static final class ExamState {
        public final ExamData data;
        public final List<Booking> bookings = new ArrayList<>();

        ExamState(ExamData data) {
            this.data = data;
        }

        /** The bookings of a package on a day (yyyyMMdd). */
        public int count(String hospital, ExamPackage p, String date) {
            int n = 0;
            for (Booking b : bookings)
                if (b.hospital.equalsIgnoreCase(hospital) && b.SHF.equals(p.SHF) && b.SUBPKGNO.equals(p.SUBPKGNO)
                        && b.date.equals(date)) n++;
            return n;
        }
    }

    private static final Map<State, ExamState> STATES = new WeakHashMap<>();

    /** This state's exam part (read from the data set on first use). */
    public static ExamState of(State s) {
        synchronized (STATES) {
            ExamState e = STATES.get(s);
            if (e == null) {
                e = new ExamState(load());
                STATES.put(s, e);
            }
            return e;
        }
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
                InputStream in = HealthExamMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = HealthExamMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, ExamData.class);
                    }
                }
            }
            if (d == null) d = new ExamData();
            if (d.examCenters == null) d.examCenters = new ArrayList<>();
            if (d.examPackages == null) d.examPackages = new ArrayList<>();
            if (d.examAddOns == null) d.examAddOns = new ArrayList<>();
            if (d.news == null) d.news = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    /** The exam centre of the hospital the request names; none is a refusal. */
    private static Center center(State s, Request r) {
        String id = r.get("hospitalID").trim();
        if (s.data.hospital(id) == null) throw refuse("院區代碼錯誤: " + id);
        for (Center c : of(s).data.examCenters) if (c.hospital.equalsIgnoreCase(id)) return c;
        throw refuse("本院區未提供健檢服務");
    }

    private static List<ExamPackage> packages(State s, Center c) {
        List<ExamPackage> out = new ArrayList<>();
        for (ExamPackage p : of(s).data.examPackages) if (Data.at(p.hospitals, c.hospital)) out.add(p);
        return out;
    }

    /** The package a request names by ShfID and PkgNo; none is a refusal. */
    private static ExamPackage pkg(State s, Center c, Request r) {
        String shf = r.get("ShfID").trim(), no = r.get("PkgNo").trim();
        for (ExamPackage p : packages(s, c)) if (p.SHF.equals(shf) && p.SUBPKGNO.equalsIgnoreCase(no)) return p;
        throw refuse("查無此健檢套餐: " + shf + " " + no);
    }

    /** The package's days from today on that are open and not full, in order. */
    private static List<LocalDate> freeDays(State s, Center c, ExamPackage p) {
        List<LocalDate> out = new ArrayList<>();
        LocalDate today = Data.today();
        for (int i = Math.max(0, p.fromDays); i <= p.toDays; i++) {
            LocalDate day = today.plusDays(i);
            if (open(p, day) && of(s).count(c.hospital, p, day.format(Data.YMD)) < p.perDay) out.add(day);
        }
        return out;
    }

    private static boolean open(ExamPackage p, LocalDate day) {
        long ahead = day.toEpochDay() - Data.today().toEpochDay();
        return ahead >= p.fromDays && ahead <= p.toDays && p.weekdays.contains(day.getDayOfWeek().getValue());
    }

    // ---- packages, add-ons, free days -----------------------------------------------------------------------

    /** The exam centre's packages, under the key "". */
    static String wh01(Request r, State s) {
        Center c = center(s, r);
        List<Map<String, String>> rows = new ArrayList<>();
        for (ExamPackage p : packages(s, c))
            rows.add(row("SHF", p.SHF, "SHF_DESC", p.SHF_DESC, "SUBPKGNO", p.SUBPKGNO, "ABBRNM", p.ABBRNM,
                    "MINAGE", p.MINAGE, "MAXAGE", p.MAXAGE));
        if (rows.isEmpty()) return fail("本院區目前無開放預約的健檢套餐");
        return under("", rows);
    }

    /** The items that can be added at the exam centre, under RHELTPSD. */
    static String wh02(Request r, State s) {
        Center c = center(s, r);
        List<Map<String, String>> rows = new ArrayList<>();
        for (AddOn a : of(s).data.examAddOns)
            if (Data.at(a.hospitals, c.hospital)) rows.add(row("EXMTYPE", a.EXMTYPE, "CDESC", a.CDESC));
        return under("RHELTPSD", rows);
    }

    /** The package's free days (EXMDAT yyyyMMdd), under RHELWEBSTATUS; none is a refusal. */
    static String wh03(Request r, State s) {
        Center c = center(s, r);
        ExamPackage p = pkg(s, c, r);
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate day : freeDays(s, c, p)) rows.add(row("EXMDAT", day.format(Data.YMD)));
        if (rows.isEmpty()) return fail("此健檢套餐目前已無可預約日期");
        return under("RHELWEBSTATUS", rows);
    }

    private static String under(String key, List<Map<String, String>> rows) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        out.put(key, rows);
        return Answer.json(out);
    }

    // ---- booking --------------------------------------------------------------------------------------------

    /** A booking of a patient the hospital knows (idNumber: ID or chart number); Addr, Place, Tel of the centre. */
    static String wh04(Request r, State s) {
        Center c = center(s, r);
        ExamPackage p = pkg(s, c, r);
        String id = r.get("idNumber").trim();
        if (id.isEmpty()) return fail("請輸入證號");
        Data.Patient pt = s.findPatient(id);
        if (pt == null || pt.chartNo.isEmpty()) return fail("查無病歷資料，未曾在本院就診者請選擇初診");
        return book(r, s, c, p, pt.idNumber, pt.name, pt.birthday, pt.sex);
    }

    /** A booking of someone new to the hospital, with name (Cname), Sex (M/F) and Birthday (yyyyMMdd). */
    static String wh05(Request r, State s) {
        Center c = center(s, r);
        ExamPackage p = pkg(s, c, r);
        String id = r.get("idNumber").trim().toUpperCase(Locale.ROOT);
        if (id.isEmpty()) return fail("請輸入證號");
        String name = r.get("Cname").trim();
        if (name.isEmpty()) return fail("請輸入姓名");
        String sex = r.get("Sex").trim().toUpperCase(Locale.ROOT);
        if (!sex.equals("M") && !sex.equals("F")) return fail("性別錯誤: " + r.get("Sex"));
        String birthday = r.get("Birthday").trim();
        if (date(birthday) == null) return fail("出生日期格式錯誤: " + birthday);
        return book(r, s, c, p, id, name, birthday, sex);
    }

    private static String book(Request r, State s, Center c, ExamPackage p, String id, String name, String birthday,
                               String sex) {
        LocalDate day = date(r.get("Exmdat").trim());
        if (day == null) return fail("健檢日期格式錯誤: " + r.get("Exmdat"));
        if (!open(p, day)) return fail(day.format(SLASHED) + " 未開放此健檢套餐預約");
        ExamState e = of(s);
        String ymd = day.format(Data.YMD);
        for (Booking b : e.bookings)
            if (b.idNumber.equalsIgnoreCase(id) && b.date.equals(ymd))
                return fail(name + " 已預約 " + day.format(SLASHED) + " 的健檢");
        if (e.count(c.hospital, p, ymd) >= p.perDay) return fail(day.format(SLASHED) + " 預約已額滿，請選擇其他日期");
        int age = Period.between(date(birthday), day).getYears();
        if ((!p.MINAGE.isEmpty() && age < Integer.parseInt(p.MINAGE)) || (!p.MAXAGE.isEmpty() && age > Integer.parseInt(p.MAXAGE)))
            return fail("受檢者年齡 " + age + " 歲，不符此健檢套餐的年齡限制");
        String addOns = r.get("ExmtypeStr").trim();
        if (!addOns.isEmpty())
            for (String code : addOns.split(",")) {
                boolean known = false;
                for (AddOn a : e.data.examAddOns) known |= a.EXMTYPE.equals(code.trim()) && Data.at(a.hospitals, c.hospital);
                if (!known) return fail("加選項目代碼錯誤: " + code);
            }
        Booking b = new Booking();
        b.hospital = c.hospital;
        b.SHF = p.SHF;
        b.SUBPKGNO = p.SUBPKGNO;
        b.date = ymd;
        b.idNumber = id.toUpperCase(Locale.ROOT);
        b.idType = r.get("idType").trim();
        b.name = name;
        b.birthday = birthday;
        b.sex = sex;
        b.telephone = r.get("Telephone").trim();
        b.cellphone = r.get("Cellphone").trim();
        b.address = r.get("Address").trim();
        b.email = r.get("EmailAddress").trim();
        b.bedType = p.SHF.equals("2") ? r.get("Bedtype").trim() : "";
        b.addOns = addOns;
        b.time = State.now();
        e.bookings.add(b);
        return ok("健檢預約完成", java.util.Collections.singletonList(row("Addr", c.Addr, "Place", c.Place, "Tel", c.Tel)));
    }

    /** A person's bookings from today on (Exmdat yyyy/MM/dd), by date; the birthday sent must be the booked one. */
    static String wh06(Request r, State s) {
        Center c = center(s, r);
        String id = r.get("idNumber").trim();
        if (id.isEmpty()) return fail("請輸入證號");
        Data.Patient pt = s.findPatient(id);
        if (pt != null) id = pt.idNumber;
        String birthday = r.get("birthday").trim().replace("/", "");
        String today = Data.today().format(Data.YMD);
        List<Booking> mine = new ArrayList<>();
        boolean someone = false;
        for (Booking b : of(s).bookings)
            if (b.hospital.equalsIgnoreCase(c.hospital) && b.idNumber.equalsIgnoreCase(id) && b.date.compareTo(today) >= 0) {
                someone = true;
                if (b.birthday.equals(birthday)) mine.add(b);
            }
        if (mine.isEmpty()) return fail(someone ? "出生日期與預約資料不符" : "查無健檢預約資料");
        mine.sort(Comparator.comparing((Booking b) -> b.date));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Booking b : mine) {
            ExamPackage p = null;
            for (ExamPackage x : packages(s, c)) if (x.SHF.equals(b.SHF) && x.SUBPKGNO.equals(b.SUBPKGNO)) p = x;
            rows.add(row("Exmdat", LocalDate.parse(b.date, Data.YMD).format(SLASHED),
                    "PkgNm", p == null ? b.SUBPKGNO : p.ABBRNM + " " + p.SHF_DESC, "Status", "1111",
                    "Addr", c.Addr, "Place", c.Place, "Tel", c.Tel, "ShfID", b.SHF, "PkgNo", b.SUBPKGNO, "Cnm", b.name));
        }
        return ok(rows);
    }

    private static LocalDate date(String ymd) {
        try {
            return ymd.matches("\\d{8}") ? LocalDate.parse(ymd, Data.YMD) : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- news -----------------------------------------------------------------------------------------------

    /** The hospital's news of a newsType (newsID, title); none is a refusal. */
    static String ws15(Request r, State s) {
        String h = r.get("hospitalID").trim();
        if (s.data.hospital(h) == null) return fail("院區代碼錯誤: " + h);
        String type = r.get("newsType").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (News n : of(s).data.news)
            if (Data.at(n.hospitals, h) && n.newsType.equals(type)) rows.add(row("newsID", n.newsID, "title", n.title));
        if (rows.isEmpty()) return fail("目前沒有最新消息");
        return ok(rows);
    }
}
