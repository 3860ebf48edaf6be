// The project's stand-in for the hospital back end (not the real server): mobile payment and wheelchair rental.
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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Answer.hospital;
import static standin.Answer.ok;
import static standin.Answer.row;

/**
 * What the family members' screens ask beyond the common methods (their push registration is WS23 in
 * {@link CommonMethods}):
 * <ul>
 * <li>WS35: whether a hospital offers mobile payment (payFunction) and whether a member has bills to pay there
 * (payableData); GET /appws/payqry.aspx?req=Base64(xml): the member's payment records as an HTML page.</li>
 * <li>WA01: is the counter (site) a wheelchair counter of the hospital; WA02: rent (KD "A") or return (KD "B") a
 * wheelchair (ASTNO "A-001") at a counter. A rented chair can't be rented again until it is returned. Both answer
 * resultList as an object {status, msg}.</li>
 * </ul>
 * Reads its part of data.json (mobilePay, wheelchairRental) itself; the rentals live beside the {@link State} they
 * were written to, so a reset of the server drops them too.
 */
public final class FamilyMethods {
    private FamilyMethods() {}

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WS35", FamilyMethods::ws35)
         .add("WA01", FamilyMethods::wa01)
         .add("WA02", FamilyMethods::wa02);
        j.add("/appws/payqry.aspx", FamilyMethods::payqry);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The keys of data.json these methods read (the rest of the file is {@link Data}'s). */
    public static final class FamilyData {
        public MobilePay mobilePay = new MobilePay();
        public WheelchairRental wheelchairRental = new WheelchairRental();
    }

    public static final class MobilePay {
        /** Hospitals that offer mobile payment (["*"] = every hospital). */
        public List<String> hospitals = new ArrayList<>();
        public List<Bill> bills = new ArrayList<>();
    }

    /** A bill of a patient at a hospital, issued daysAgo days before today; paidDaysAgo -1 = still to pay. */
    public static final class Bill {
        public String hospitalID = "", idNumber = "", billNo = "", item = "", amount = "";
        public int daysAgo, paidDaysAgo = -1;
    }

    public static final class WheelchairRental {
        public List<Counter> counters = new ArrayList<>();
        public List<Chair> chairs = new ArrayList<>();
    }

    public static final class Counter {
        public String hospitalID = "", site = "", name = "";
    }

    public static final class Chair {
        public String hospitalID = "", ASTNO = "";
    }

    /** A rental: who has the chair since when, and (once returned) when and where it came back. */
    public static final class Rental {
        public String hospitalID, ASTNO, idType, idNumber, phone, rentedAt, rentSite, returnedAt = "", returnSite = "";
    }

    /** What the app wrote through these methods, for one {@link State}. */
    public static final class FamilyState {
        public final FamilyData data;
        /** "hospitalID|ASTNO" to the chair's open rental (none = at a counter). */
        public final Map<String, Rental> rented = new LinkedHashMap<>();
        /** Every rental, returned ones included, in order. */
        public final List<Rental> history = new ArrayList<>();

        FamilyState(FamilyData data) {
            this.data = data;
        }
    }

    private static final Map<State, FamilyState> STATES = new WeakHashMap<>();

    /** This state's part (read from the data set on first use). */
    public static FamilyState of(State s) {
        synchronized (STATES) {
            FamilyState f = STATES.get(s);
            if (f == null) {
                f = new FamilyState(load());
                STATES.put(s, f);
            }
            return f;
        }
    }

    /** The same file {@link Data#load()} reads. */
    static FamilyData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            FamilyData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, FamilyData.class);
                }
            } else {
                InputStream in = FamilyMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = FamilyMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, FamilyData.class);
                    }
                }
            }
            if (d == null) d = new FamilyData();
            if (d.mobilePay == null) d.mobilePay = new MobilePay();
            if (d.wheelchairRental == null) d.wheelchairRental = new WheelchairRental();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    // ---- mobile payment -------------------------------------------------------------------------------------

    /** WS35: payFunction "Y" when the hospital offers mobile payment; payableData "Y" when the member has a bill to pay there. */
    static String ws35(Request r, State s) {
        Data.Hospital h = hospital(s, r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        MobilePay pay = of(s).data.mobilePay;
        boolean offered = Data.at(pay.hospitals, h.id) && !pay.hospitals.isEmpty();
        boolean toPay = false;
        for (Bill b : pay.bills)
            toPay |= b.paidDaysAgo < 0 && b.hospitalID.equalsIgnoreCase(h.id) && b.idNumber.equalsIgnoreCase(p.idNumber);
        return ok(row("payFunction", offered ? "Y" : "N", "payableData", offered && toPay ? "Y" : "N"));
    }

    private static String xmlValue(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /** The payment records page: req = Base64 of {@code <req_data>} with idNumber, birthday, hospitalID. */
    static Object payqry(JsonEndpoints.Call c, State s) {
        String xml;
        try {
            xml = new String(Base64.getMimeDecoder().decode(c.q("req")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return page(400, "繳費紀錄", "<p>查詢參數錯誤</p>");
        }
        Data.Hospital h = s.data.hospital(xmlValue(xml, "hospitalID"));
        if (h == null) return page(400, "繳費紀錄", "<p>院區代碼錯誤</p>");
        Data.Patient p;
        try {
            p = s.patient("", xmlValue(xml, "idNumber"), xmlValue(xml, "birthday"));
        } catch (Answer.Refusal refusal) {
            return page(200, "繳費紀錄", "<p>" + refusal.getMessage() + "</p>");
        }
        StringBuilder rows = new StringBuilder();
        for (Bill b : of(s).data.mobilePay.bills)
            if (b.paidDaysAgo >= 0 && b.hospitalID.equalsIgnoreCase(h.id) && b.idNumber.equalsIgnoreCase(p.idNumber))
                rows.append("<tr><td>").append(Data.today().minusDays(b.paidDaysAgo).format(Data.YMD)).append("</td><td>")
                    .append(b.billNo).append("</td><td>").append(b.item).append("</td><td>").append(b.amount).append("</td></tr>");
        String body = "<p>" + h.name + "　" + p.name + "</p>" + (rows.length() == 0 ? "<p>查無繳費紀錄</p>"
                : "<table><tr><th>繳費日期</th><th>單號</th><th>項目</th><th>金額</th></tr>" + rows + "</table>");
        return page(200, "繳費紀錄", body);
    }

    private static JsonEndpoints.Reply page(int status, String title, String body) {
        return new JsonEndpoints.Reply(status, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + body + "</body></html>");
    }

    // ---- wheelchair rental ----------------------------------------------------------------------------------

    /** The answer WA01/WA02 give: resultList is one object {status, msg}. */
    private static String status(boolean yes, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isSuccess", "Y");
        out.put("message", "");
        out.put("resultList", row("status", yes ? "Y" : "N", "msg", msg));
        return Answer.json(out);
    }

    private static Counter counter(State s, String hospitalID, String site) {
        for (Counter c : of(s).data.wheelchairRental.counters)
            if (c.hospitalID.equalsIgnoreCase(hospitalID) && c.site.equalsIgnoreCase(site.trim())) return c;
        return null;
    }

    /** WA01: status "Y" when site is a wheelchair counter of the hospital. */
    static String wa01(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID"));
        if (h == null) return status(false, "院區代碼錯誤: " + r.get("hospitalID"));
        String site = r.get("site").trim();
        if (site.isEmpty()) return status(false, "請掃描或輸入櫃台編號");
        Counter c = counter(s, h.id, site);
        if (c == null) return status(false, "查無此櫃台: " + site);
        return status(true, c.name);
    }

    /** WA02: KD "A" rents the chair ASTNO to the person (idType, MRPHOST, BTELA); KD "B" returns it. */
    static String wa02(Request r, State s) {
        Data.Hospital h = s.data.hospital(r.get("hospitalID"));
        if (h == null) return status(false, "院區代碼錯誤: " + r.get("hospitalID"));
        String astno = r.get("ASTNO").trim().toUpperCase(Locale.ROOT);
        String kd = r.get("KD").trim();
        String time = r.get("YYYYMMDDHH24MISS").trim();
        Counter c = counter(s, h.id, r.get("SITE"));
        if (c == null) return status(false, "查無此櫃台: " + r.get("SITE"));
        if (!time.matches("\\d{14}")) return status(false, "時間格式錯誤: " + time);
        boolean known = false;
        for (Chair ch : of(s).data.wheelchairRental.chairs)
            known |= ch.hospitalID.equalsIgnoreCase(h.id) && ch.ASTNO.equalsIgnoreCase(astno);
        if (!known) return status(false, "查無此輪椅編號: " + astno);
        FamilyState f = of(s);
        String key = h.id + "|" + astno;
        Rental open = f.rented.get(key);
        if ("A".equals(kd)) {
            if (open != null) return status(false, "輪椅 " + astno + " 已出借中，請先歸還後再租借");
            String idType = r.get("idType").trim(), id = r.get("MRPHOST").trim().toUpperCase(Locale.ROOT), tel = r.get("BTELA").trim();
            if (idType.isEmpty() || id.isEmpty()) return status(false, "請輸入證件號碼");
            if (tel.isEmpty()) return status(false, "請輸入聯絡電話");
            Rental rent = new Rental();
            rent.hospitalID = h.id;
            rent.ASTNO = astno;
            rent.idType = idType;
            rent.idNumber = id;
            rent.phone = tel;
            rent.rentedAt = time;
            rent.rentSite = c.site;
            f.rented.put(key, rent);
            f.history.add(rent);
            return status(true, "輪椅 " + astno + " 租借成功（" + c.name + "），使用後請歸還至服務台");
        }
        if ("B".equals(kd)) {
            if (open == null) return status(false, "輪椅 " + astno + " 未出借，無法歸還");
            open.returnedAt = time;
            open.returnSite = c.site;
            f.rented.remove(key);
            return status(true, "輪椅 " + astno + " 已歸還（" + c.name + "），謝謝");
        }
        return status(false, "作業類別錯誤: " + kd);
    }
}
