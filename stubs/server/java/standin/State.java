// The project's stand-in for the hospital back end (not the real server): what the app wrote.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory state: the patients (copied from the data set, then changed by the app), devices and
 * their push settings, network-password tokens, usage and click logs. Handlers run under this
 * object's lock (see {@link SoapRegistry#answer}). Fields are public so tests can seed and inspect.
 */
public final class State {
    public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    public final Data data;
    public final List<Data.Patient> patients = new ArrayList<>();
    /** deviceID to device. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** ValidateNumber handed out by WS261_04APP01 to the patient it was for. */
    public final Map<String, Data.Patient> validateNumbers = new HashMap<>();
    public final List<Map<String, String>> usageLog = new ArrayList<>();
    public final List<Map<String, String>> clickLog = new ArrayList<>();
    /** Version rule of WSVC01 (from data; tests may raise it to see the update dialog). */
    public int latestVersionCode, minVersionCode;

    private int deviceSeq, tokenSeq;

    public static final class Device {
        public String deviceID, hospitalID, deviceType, deviceToken, updated;
        /** notificationType to "Y"/"N". */
        public final Map<String, String> enabled = new LinkedHashMap<>();
        /** idNumbers of the patients bound by WS23. */
        public final List<String> patients = new ArrayList<>();
    }

    public State(Data data) {
        this.data = data;
        for (Data.Patient p : data.patients) patients.add(Answer.GSON.fromJson(Answer.GSON.toJson(p), Data.Patient.class));
        latestVersionCode = data.app == null ? 0 : data.app.latestVersionCode;
        minVersionCode = data.app == null ? 0 : data.app.minVersionCode;
    }

    public static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /**
     * The patient a request names, by the usual fields patNumber / idNumber / birthday
     * (see {@link #patient(String, String, String)}).
     */
    public Data.Patient patient(Request r) {
        return patient(r.get("patNumber"), r.get("idNumber"), r.get("birthday"));
    }

    /**
     * The patient with this chart number or, when that is blank, this ID number (either field may
     * carry either: the match is on chart number or ID number, ignoring case). A birthday that is
     * sent must match. Refuses (isSuccess "N") when there is no such patient.
     */
    public Data.Patient patient(String patNumber, String idNumber, String birthday) {
        String number = (patNumber == null || patNumber.trim().isEmpty() ? idNumber : patNumber);
        number = number == null ? "" : number.trim().toUpperCase(Locale.ROOT);
        if (number.isEmpty()) throw Answer.refuse("請輸入病歷號碼或身分證號");
        Data.Patient found = findPatient(number);
        if (found == null) throw Answer.refuse("查無病患資料，請確認證號與出生日期");
        String b = birthday == null ? "" : birthday.trim().replace("/", "").replace("-", "");
        if (!b.isEmpty() && !b.equals(found.birthday)) throw Answer.refuse("出生日期與病歷資料不符");
        return found;
    }

    /** By chart number or ID number; null when unknown. */
    public Data.Patient findPatient(String number) {
        for (Data.Patient p : patients)
            if (number.equalsIgnoreCase(p.idNumber) || (!p.chartNo.isEmpty() && number.equalsIgnoreCase(p.chartNo))) return p;
        return null;
    }

    /** The device with this ID; a blank or unknown ID makes a new one (an unknown given ID is kept, as after a restart). */
    public Device device(String deviceID) {
        String id = deviceID == null ? "" : deviceID.trim();
        Device d = devices.get(id);
        if (d != null) return d;
        d = new Device();
        d.deviceID = id.isEmpty() ? String.format("SD%06d", ++deviceSeq) : id;
        for (Data.PushType t : data.notificationTypes) d.enabled.put(t.type, "N");
        devices.put(d.deviceID, d);
        return d;
    }

    public String newValidateNumber(Data.Patient p) {
        String v = String.format("VN%05d%04X", ++tokenSeq, p.idNumber.hashCode() & 0xFFFF);
        validateNumbers.put(v, p);
        return v;
    }
}
