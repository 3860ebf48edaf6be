// The project's stand-in for the hospital back end (not the real server): common SOAP methods.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Answer.fail;
import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * Version check, usage/click logs, network password, patient lookup, device push settings,
 * hospital notices: WSVC01, WSAPIUsage, WS66, WS261_01/02/04APP01, WS11/WS11_2/WS11_03,
 * WS23/WS23N/WS29, WS143.
 */
public final class CommonMethods {
    private CommonMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WSVC01", CommonMethods::wsvc01)
         .add("WSAPIUsage", CommonMethods::apiUsage)
         .add("WS66", CommonMethods::ws66)
         .add("WS261_04APP01", CommonMethods::ws261_04)
         .add("WS261_01", CommonMethods::ws261_01)
         .add("WS261_02", CommonMethods::ws261_02)
         .add("WS11", CommonMethods::ws11)
         .add("WS11_2", CommonMethods::ws11)
         .add("WS11_03", CommonMethods::ws11_03)
         .add("WS23N", CommonMethods::ws23n)
         .add("WS23", CommonMethods::ws23)
         .add("WS29", CommonMethods::ws29)
         .add("WS143", CommonMethods::ws143);
    }

    /** Version check: UpdMk "Y" only when the sent versionCode is below the latest; CtlMk "Y" below the minimum. */
    static String wsvc01(Request r, State s) {
        int version;
        try {
            version = Integer.parseInt(r.get("version").trim());
        } catch (NumberFormatException e) {
            return fail("版本號格式錯誤: " + r.get("version"));
        }
        Data.App app = s.data.app;
        String verNo = app != null && !app.latestVersionName.isEmpty() && s.latestVersionCode == app.latestVersionCode
                ? app.latestVersionName : String.valueOf(s.latestVersionCode);
        return ok(row("VerNo", verNo,
                "UpdMk", version < s.latestVersionCode ? "Y" : "N",
                "CtlMk", version < s.minVersionCode ? "Y" : "N",
                "URL", app == null ? "" : app.url));
    }

    /** Usage log (append only); answers the stored record. */
    static String apiUsage(Request r, State s) {
        LocalDateTime now = LocalDateTime.now();
        Map<String, String> rec = row("SEQ", String.valueOf(s.usageLog.size() + 1),
                "KD", r.get("KD"), "APPID", r.get("APPID"), "OSTYPE", r.get("OSTYPE"),
                "ACTKD1", r.get("ACTKD1"), "ACTKD2", r.get("ACTKD2"), "ACTKD3", r.get("ACTKD3"),
                "EXEDAT", r.get("EXEDAT").isEmpty() ? now.format(Data.YMD) : r.get("EXEDAT"),
                "EXETM", r.get("EXETM").isEmpty() ? now.format(DateTimeFormatter.ofPattern("HHmmss")) : r.get("EXETM"),
                "LOC", r.get("LOC"), "CHTNO", r.get("CHTNO"), "IDNO", r.get("IDNO"));
        s.usageLog.add(rec);
        return ok(rec);
    }

    /** Click log (append only); answers the click and how often it was logged. */
    static String ws66(Request r, State s) {
        Map<String, String> rec = row("hospitalID", r.get("hospitalID"), "ostype", r.get("ostype"),
                "exctime", r.get("exctime"), "actKd1", r.get("actKd1"), "actKd2", r.get("actKd2"), "actKd3", r.get("actKd3"));
        s.clickLog.add(rec);
        int count = 0;
        for (Map<String, String> c : s.clickLog)
            if (c.get("actKd1").equals(rec.get("actKd1")) && c.get("actKd2").equals(rec.get("actKd2"))
                    && c.get("actKd3").equals(rec.get("actKd3"))) count++;
        Map<String, String> out = new LinkedHashMap<>(rec);
        out.put("count", String.valueOf(count));
        return ok(out);
    }

    /** Whether the patient has a network password: state "Y" + ValidateNumber (the app then asks for it), else "N". */
    static String ws261_04(Request r, State s) {
        Data.Patient p = s.patient(r);
        if (p.netPassword.isEmpty()) return ok(row("state", "N", "Msg", "", "ValidateNumber", ""));
        return ok(row("state", "Y", "Msg", "請輸入網路密碼", "ValidateNumber", s.newValidateNumber(p)));
    }

    /** The patient of a WS261_01/02 call: by its ValidateNumber, else by the patient fields. */
    private static Data.Patient passwordPatient(Request r, State s) {
        Data.Patient p = s.validateNumbers.get(r.get("ValidateNumber"));
        return p != null ? p : s.patient(r);
    }

    /** Checks the network password (state "Y" = right); a patient without one gets the sent password set. */
    static String ws261_01(Request r, State s) {
        Data.Patient p = passwordPatient(r, s);
        String given = r.get("passwords");
        if (given.trim().isEmpty()) return ok(row("state", "N", "Msg", "請輸入網路密碼", "ValidateNumber", r.get("ValidateNumber")));
        if (p.netPassword.isEmpty()) {
            p.netPassword = given;
            return ok(row("state", "Y", "Msg", "網路密碼已設定", "ValidateNumber", r.get("ValidateNumber")));
        }
        if (!p.netPassword.equals(given)) return ok(row("state", "N", "Msg", "網路密碼錯誤", "ValidateNumber", r.get("ValidateNumber")));
        return ok(row("state", "Y", "Msg", "", "ValidateNumber", r.get("ValidateNumber")));
    }

    /** Forgotten network password: the URL of the page where it is reset. */
    static String ws261_02(Request r, State s) {
        Data.Patient p = passwordPatient(r, s);
        if (p.netPassword.isEmpty()) return ok(row("state", "N", "Msg", "尚未設定網路密碼", "URL", ""));
        String h = r.get("hospitalID");
        return ok(row("state", "Y", "Msg", "",
                "URL", "https://www.hospital.example/netpassword/reset?hospitalID=" + h + "&v=" + s.newValidateNumber(p)));
    }

    /**
     * WS11 / WS11_2: the patient's row. isFirst "Y" = no chart yet (first visit); isLocFirst "Y" =
     * has a chart but has not visited this hospital. Unknown patient / wrong birthday: isSuccess "N".
     */
    static String ws11(Request r, State s) {
        String h = r.get("hospitalID");
        if (s.data.hospital(h) == null) return fail("院區代碼錯誤: " + h);
        Data.Patient p = s.patient(r);
        boolean first = p.chartNo.isEmpty();
        boolean locFirst = first || !(p.visited.isEmpty() || p.visited.contains(h));
        return ok(row("isFirst", first ? "Y" : "N", "name", p.name, "patNumber", p.chartNo,
                "idNumber", p.idNumber, "idType", r.get("idType"),
                "memo", first ? "初診病患請攜帶健保卡及身分證件" : "",
                "isLocFirst", locFirst ? "Y" : "N", "isDptFirst", first ? "Y" : "N"));
    }

    /** Access limit of the patient's registration records: one row with LIMITACESS. */
    static String ws11_03(Request r, State s) {
        Data.Patient p = s.patient(r);
        return ok(row("LIMITACESS", "Y".equalsIgnoreCase(p.limitAccess) ? "Y" : "N"));
    }

    /** WS23N: registers / refreshes a device (no patient) and answers its deviceID. */
    static String ws23n(Request r, State s) {
        State.Device d = updateDevice(r, s);
        return ok(row("deviceID", d.deviceID, "processTime", d.updated, "memo", ""));
    }

    /** WS23: as WS23N, and binds the patient (when a number is sent, it must be a known patient). */
    static String ws23(Request r, State s) {
        Data.Patient p = null;
        if (!(r.get("patNumber").trim().isEmpty() && r.get("idNumber").trim().isEmpty())) p = s.patient(r);
        State.Device d = updateDevice(r, s);
        if (p != null && !d.patients.contains(p.idNumber)) d.patients.add(p.idNumber);
        return ok(row("deviceID", d.deviceID, "processTime", d.updated, "memo", ""));
    }

    /** Reads notificationStatus (a JSON array of {notificationType, isEnable}; type "" = every type) before changing anything. */
    private static State.Device updateDevice(Request r, State s) {
        Map<String, String> changes = new LinkedHashMap<>();
        String status = r.get("notificationStatus").trim();
        if (!status.isEmpty()) {
            JsonArray arr;
            try {
                JsonElement e = JsonParser.parseString(status);
                arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
                if (e.isJsonObject()) arr.add(e);
            } catch (RuntimeException e) {
                throw refuse("notificationStatus 格式錯誤");
            }
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) throw refuse("notificationStatus 格式錯誤");
                JsonObject o = e.getAsJsonObject();
                String type = str(o, "notificationType");
                String on = "Y".equalsIgnoreCase(str(o, "isEnable")) ? "Y" : "N";
                if (type.isEmpty()) {
                    for (Data.PushType t : s.data.notificationTypes) changes.put(t.type, on);
                } else {
                    boolean known = false;
                    for (Data.PushType t : s.data.notificationTypes) known |= t.type.equals(type);
                    if (!known) throw refuse("推播種類錯誤: " + type);
                    changes.put(type, on);
                }
            }
        }
        State.Device d = s.device(r.get("deviceID"));
        d.hospitalID = r.get("hospitalID");
        d.deviceType = r.get("deviceType");
        d.deviceToken = r.get("deviceToken");
        d.enabled.putAll(changes);
        d.updated = State.now();
        return d;
    }

    /** The push types with the device's settings ("N" for a device never set). */
    static String ws29(Request r, State s) {
        State.Device d = s.devices.get(r.get("deviceID").trim());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.PushType t : s.data.notificationTypes)
            rows.add(row("notificationType", t.type, "Description", t.description,
                    "isEnable", d == null ? "N" : d.enabled.getOrDefault(t.type, "N")));
        return ok(rows);
    }

    /** The hospital's notices of kind num ("1" registration, "2" TOCC, "4" companion booking); may be none. */
    static String ws143(Request r, State s) {
        String h = r.get("hospitalID");
        if (s.data.hospital(h) == null) return fail("院區代碼錯誤: " + h);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String text : s.data.notices(h, r.get("num").trim())) rows.add(row("NM", text));
        return ok(rows);
    }
}
