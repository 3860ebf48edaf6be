// The project's stand-in for the hospital back end (not the real server): the drug alert's method.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Answer.ok;
import static standin.Answer.refuse;
import static standin.Answer.row;

/**
 * What the drug alert (M23) asks (its usage log WSAPIUsage is {@link CommonMethods}'): WS180, the drugs of the
 * drug bag whose number (opdno) the app read from the bag's QR code, for the patient it was dispensed to.
 * <p>
 * Reads its part of data.json (drugBags) itself. A bag was dispensed daysAgo days before {@link Data#today()}; each
 * drug starts that day and ends after its dys days. The app keeps what it fetched on the phone; nothing is written
 * here.
 */
public final class DrugAlertMethods {
    private DrugAlertMethods() {}

    public static void register(SoapRegistry r) {
        r.add("WS180", DrugAlertMethods::ws180);
    }

    /** The keys of data.json this method reads. */
    public static final class DrugAlertData {
        public List<DrugBag> drugBags = new ArrayList<>();
    }

    public static final class DrugBag {
        public String hospitalID = "", idNumber = "", opdno = "";
        public int daysAgo;
        public List<Drug> drugs = new ArrayList<>();
    }

    /**
     * A line of the prescription: frq the frequency code, time the meals (B breakfast, L lunch, D dinner, S sleep),
     * pemlafmlid A before / P after the meal, frqDay every how many days, dys for how many days.
     */
    public static final class Drug {
        public String frq = "", pemlafmlid = "", frqDay = "1", frqDsgunName = "", time = "", dgno = "", dgnm = "",
                dsg = "", dsgun = "", rxnorut = "", tqty = "";
        public int dys;
    }

    private static DrugAlertData data;

    static synchronized DrugAlertData data() {
        if (data == null) data = load();
        return data;
    }

    /** The same file {@link Data#load()} reads. */
    static DrugAlertData load() {
        String prop = System.getProperty("standin.data");
        Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.json");
        try {
            DrugAlertData d = null;
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    d = Answer.GSON.fromJson(r, DrugAlertData.class);
                }
            } else {
                InputStream in = DrugAlertMethods.class.getResourceAsStream("/data.json");
                if (in == null) in = DrugAlertMethods.class.getResourceAsStream("data.json");
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        d = Answer.GSON.fromJson(r, DrugAlertData.class);
                    }
                }
            }
            if (d == null) d = new DrugAlertData();
            if (d.drugBags == null) d.drugBags = new ArrayList<>();
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read data set: " + e.getMessage(), e);
        }
    }

    /** The bag's drugs, when the bag (opdno) was dispensed to this patient (idNumber); a refusal otherwise. */
    static String ws180(Request r, State s) {
        if (s.data.hospital(r.get("hospitalID")) == null) throw refuse("院區代碼錯誤: " + r.get("hospitalID"));
        String opdno = r.get("opdno").trim();
        String id = r.get("idNumber").trim().toUpperCase(Locale.ROOT);
        DrugBag bag = null;
        for (DrugBag b : data().drugBags)
            if (b.opdno.equalsIgnoreCase(opdno) && b.idNumber.equalsIgnoreCase(id)) bag = b;
        if (bag == null) throw refuse("查無此藥袋之處方資料: " + opdno);
        LocalDate start = Data.today().minusDays(bag.daysAgo);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Drug g : bag.drugs) {
            rows.add(row("frq", g.frq, "pemlafmlid", g.pemlafmlid, "frqDay", g.frqDay, "frqDsgunName", g.frqDsgunName,
                    "time", g.time, "dgno", g.dgno, "dgnm", g.dgnm, "dsg", g.dsg, "dsgun", g.dsgun,
                    "rxnorut", g.rxnorut, "dys", String.valueOf(g.dys), "tqty", g.tqty,
                    "startdate", start.format(Data.YMD), "enddate", start.plusDays(Math.max(g.dys, 1) - 1).format(Data.YMD),
                    "url", "https://www.hospital.example/drug/?h=" + bag.hospitalID + "&dgno=" + g.dgno));
        }
        return ok(rows);
    }
}
