// The project's stand-in for the hospital back end (not the real server): the consent forms' calls and the consent host.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Answer.fail;
import static standin.Answer.ok;
import static standin.Answer.row;
import static standin.Data.str;

/**
 * E-consent (the M25 screens; M27's to-do list reads the same host): SOAP WS370202 (patient to chart number) and
 * WS958 (does a document need an added signature block), and the consent host's JSON API under
 * {@code /api/public/}: {@code Z_cgmh/create_patient_ap_token} (GET corpno, chartno, birth: a patient token),
 * {@code Job/query_job} (POST, Bearer: the token's patient's jobs in a date range), {@code Job/get_signdoc_url}
 * (GET jobid, Bearer: the signing page) and {@code Job/create_job_from_old} (GET jobid, reason, Bearer: a new job
 * to sign again, from a completed one).
 * <p>
 * <b>Reading consent jobs</b> (for other areas and tests): {@code ConsentMethods.of(state).jobs} is the list of
 * every {@link Job}, seeded from data.json's {@code consentJobs} and grown by create_job_from_old; each job is one
 * patient's (corpno = the hospital's consent ID, chartNo) and carries the query_job fields under their own names
 * (JOB_ID, TEMP_ID, TEMP_NAME, JOB_DOC_ID, JOB_DESC, JOB_STATUS "ONGOING"/"COMPLETE", CREATE_TIME
 * "yyyy/MM/dd HH:mm", JOB_ATTR7 = a sign status of res/raw/consent_sign_status) and its {@link Signer}s
 * (jobsignhists). {@link #jobsOf(State, String, String)} gives one patient's jobs, {@link #jobJson(Job)} a job in
 * query_job's shape, {@link #patientOf(State, String)} the patient a Bearer token was issued for
 * ({@code of(state).tokens}). Signing pages handed out are kept in {@code of(state).signPages}.
 */
public final class ConsentMethods {
    private ConsentMethods() {}

    public static final String API = "/api/public/";

    public static void register(SoapRegistry r, JsonEndpoints j) {
        r.add("WS370202", ConsentMethods::ws370202)
         .add("WS958", ConsentMethods::ws958);
        j.add(API + "Z_cgmh/create_patient_ap_token", ConsentMethods::token)
         .add(API + "Job/query_job", ConsentMethods::queryJob)
         .add(API + "Job/get_signdoc_url", ConsentMethods::signDocUrl)
         .add(API + "Job/create_job_from_old", ConsentMethods::createJobFromOld);
    }

    // ---- data and state -------------------------------------------------------------------------------------

    /** The key of data.json these methods read. */
    public static final class ConsentData {
        public List<JobSeed> consentJobs = new ArrayList<>();
    }

    /** A consent job of the data set: the patient's (idNumber) at corpno, created daysAgo days before today at time. */
    public static final class JobSeed {
        public String corpno = "", idNumber = "", jobId = "", docId = "", tempId = "", tempName = "", desc = "";
        public String status = "ONGOING", attr7 = "UNSIGNED", addSignBlock = "N", time = "09:00";
        public int daysAgo;
        public List<Signer> signers = new ArrayList<>();
    }

    /** One signer of a job (a jobsignhists row). */
    public static final class Signer {
        public String SIGN_SEQ = "", SIGNER_ID = "", SIGNER_NAME = "", SIGNBLOCK_ID = "", SIGN_OPTION = "",
                SIGN_STATUS = "UNSIGNED", UPDATE_TIME = "";

        Signer copy() {
            return Answer.GSON.fromJson(Answer.GSON.toJson(this), Signer.class);
        }
    }

    /** A consent job: whose it is (corpno, chartNo), its jobinfo fields, its signers and whether WS958 says "Y". */
    public static final class Job {
        public String corpno = "", chartNo = "";
        public String JOB_ID = "", TEMP_ID = "", TEMP_NAME = "", JOB_DOC_ID = "", JOB_DESC = "", JOB_STATUS = "",
                CREATE_TIME = "", JOB_ATTR7 = "";
        public String addSignBlock = "N";
        /** The job this one was made from by create_job_from_old ("" for the data set's). */
        public String fromJobId = "";
        public final List<Signer> signers = new ArrayList<>();
    }

    /** A token handed out by create_patient_ap_token. */
    public static final class Token {
        public String access = "", corpno = "", chartNo = "", expires = "";
    }

    /** What the consent calls keep for one {@link State}. */
    public static final class ConsentState {
        public final List<Job> jobs = new ArrayList<>();
        /** Access to the token. */
        public final Map<String, Token> tokens = new LinkedHashMap<>();
        /** Signing page URL to the job ID it signs. */
        public final Map<String, String> signPages = new LinkedHashMap<>();
        int seq;
    }

    private static final Map<State, ConsentState> STATES = new WeakHashMap<>();

    /** This state's consent part (the data set's jobs on first use). */
    public static ConsentState of(State s) {
        synchronized (STATES) {
            ConsentState c = STATES.get(s);
            if (c == null) {
                c = new ConsentState();
                for (JobSeed seed : InpatientMethods.read(ConsentData.class).consentJobs) {
                    Data.Patient p = s.findPatient(seed.idNumber);
                    if (p == null || p.chartNo.isEmpty()) continue;
                    Job job = new Job();
                    job.corpno = seed.corpno;
                    job.chartNo = p.chartNo;
                    job.JOB_ID = seed.jobId;
                    job.JOB_DOC_ID = seed.docId;
                    job.TEMP_ID = seed.tempId;
                    job.TEMP_NAME = seed.tempName;
                    job.JOB_DESC = seed.desc;
                    job.JOB_STATUS = seed.status;
                    job.JOB_ATTR7 = seed.attr7;
                    job.addSignBlock = seed.addSignBlock;
                    job.CREATE_TIME = Data.today().minusDays(seed.daysAgo).format(DAY) + " " + seed.time;
                    for (Signer g : seed.signers) {
                        Signer copy = g.copy();
                        if (!"UNSIGNED".equals(copy.SIGN_STATUS)) copy.UPDATE_TIME = job.CREATE_TIME;
                        job.signers.add(copy);
                    }
                    c.jobs.add(job);
                }
                STATES.put(s, c);
            }
            return c;
        }
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter EXPIRES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The jobs of one patient (corpno, chart number), in creation order. */
    public static List<Job> jobsOf(State s, String corpno, String chartNo) {
        List<Job> out = new ArrayList<>();
        for (Job j : of(s).jobs) if (j.corpno.equalsIgnoreCase(corpno) && j.chartNo.equalsIgnoreCase(chartNo)) out.add(j);
        return out;
    }

    /** A job in query_job's shape: {"jobinfo":{...},"jobsignhists":[...]}. */
    public static Map<String, Object> jobJson(Job j) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("jobinfo", row("JOB_ID", j.JOB_ID, "TEMP_ID", j.TEMP_ID, "TEMP_NAME", j.TEMP_NAME, "JOB_DOC_ID", j.JOB_DOC_ID,
                "JOB_DESC", j.JOB_DESC, "JOB_STATUS", j.JOB_STATUS, "CREATE_TIME", j.CREATE_TIME, "JOB_ATTR7", j.JOB_ATTR7));
        out.put("jobsignhists", j.signers);
        return out;
    }

    /** The token a call's "Authorization: Bearer ..." names, or null. */
    public static Token tokenOf(JsonEndpoints.Call c, State s) {
        String auth = c.header("Authorization").trim();
        if (!auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return of(s).tokens.get(auth.substring(7).trim());
    }

    /** The patient a Bearer token was issued for, or null when the token is unknown. */
    public static Data.Patient patientOf(State s, String access) {
        Token t = of(s).tokens.get(access);
        return t == null ? null : s.findPatient(t.chartNo);
    }

    private static Map<String, Object> refused(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", false);
        out.put("message", message);
        return out;
    }

    private static JsonEndpoints.Reply unauthorized() {
        return new JsonEndpoints.Reply(401, "application/json; charset=utf-8", Answer.json(refused("未授權或授權已逾期，請重新查詢")));
    }

    private static Job ownJob(State s, Token t, String jobId) {
        for (Job j : of(s).jobs)
            if (j.JOB_ID.equals(jobId) && j.corpno.equalsIgnoreCase(t.corpno) && j.chartNo.equalsIgnoreCase(t.chartNo)) return j;
        return null;
    }

    // ---- SOAP -----------------------------------------------------------------------------------------------

    /** The patient's (idNumber = ID or chart number, birthday) chart number; a patient without a chart gets chtno "". */
    static String ws370202(Request r, State s) {
        if (s.data.hospital(r.get("hospitalID")) == null) return fail("院區代碼錯誤: " + r.get("hospitalID"));
        Data.Patient p = s.patient("", r.get("idNumber"), r.get("birthday"));
        return ok(row("chtno", p.chartNo, "name", p.name));
    }

    /** Result "Y" when the patient's (CHTNO) document DOCID needs a signature block added before signing. */
    static String ws958(Request r, State s) {
        String chart = r.get("CHTNO").trim(), doc = r.get("DOCID").trim();
        for (Job j : of(s).jobs)
            if (j.JOB_DOC_ID.equals(doc) && j.chartNo.equalsIgnoreCase(chart))
                return ok(row("Result", "Y".equalsIgnoreCase(j.addSignBlock) ? "Y" : "N"));
        return fail("查無同意書文件: " + doc);
    }

    // ---- the consent host -----------------------------------------------------------------------------------

    /** A token for the patient with this chart number and birthday at corpno (a hospital's consent ID). */
    static Object token(JsonEndpoints.Call c, State s) {
        String corpno = c.q("corpno").trim(), chart = c.q("chartno").trim(), birth = c.q("birth").trim();
        if (s.data.hospital(corpno) == null) return refused("院所代碼錯誤: " + corpno);
        if (chart.isEmpty()) return refused("缺少病歷號碼");
        Data.Patient p = s.findPatient(chart);
        if (p == null || !p.chartNo.equalsIgnoreCase(chart)) return refused("查無病歷資料: " + chart);
        if (!p.birthday.equals(birth)) return refused("出生日期與病歷資料不符");
        ConsentState cs = of(s);
        Token t = new Token();
        t.access = String.format("CT%06d%08X", ++cs.seq, (corpno + chart + cs.seq).hashCode());
        t.corpno = corpno;
        t.chartNo = p.chartNo;
        t.expires = LocalDateTime.now().plusHours(1).format(EXPIRES);
        cs.tokens.put(t.access, t);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", true);
        out.put("message", "");
        out.put("token", row("Access", t.access, "AccessExpires", t.expires));
        return out;
    }

    /**
     * The token's patient's jobs created from datefrom up to (not including) dateto whose JOB_STATUS is one of
     * jobstatus (split by delimiter); signstatus is taken as given.
     */
    static Object queryJob(JsonEndpoints.Call c, State s) {
        Token t = tokenOf(c, s);
        if (t == null) return unauthorized();
        JsonElement e = c.json();
        if (!e.isJsonObject()) return refused("查詢條件格式錯誤");
        JsonObject in = e.getAsJsonObject();
        String delimiter = str(in, "delimiter").isEmpty() ? "," : str(in, "delimiter");
        LocalDate from, to;
        try {
            from = LocalDate.parse(str(in, "datefrom"), ISO_DAY);
            to = LocalDate.parse(str(in, "dateto"), ISO_DAY);
        } catch (DateTimeParseException ex) {
            return refused("日期格式錯誤: " + str(in, "datefrom") + " ~ " + str(in, "dateto"));
        }
        if (to.isBefore(from)) return refused("查詢期間錯誤");
        List<String> statuses = new ArrayList<>();
        for (String st : str(in, "jobstatus").split(java.util.regex.Pattern.quote(delimiter)))
            if (!st.trim().isEmpty()) statuses.add(st.trim().toUpperCase(Locale.ROOT));
        List<Job> all = jobsOf(s, t.corpno, t.chartNo);
        List<Map<String, Object>> jobs = new ArrayList<>();
        for (Job j : all) {
            LocalDate created = LocalDate.parse(j.CREATE_TIME.substring(0, 10), DAY);
            if (created.isBefore(from) || !created.isBefore(to)) continue;
            if (!statuses.isEmpty() && !statuses.contains(j.JOB_STATUS)) continue;
            jobs.add(jobJson(j));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", true);
        out.put("message", "");
        out.put("desc", "");
        out.put("code", "0");
        out.put("return_count", jobs.size());
        out.put("no_limit_count", all.size());
        out.put("jobs", jobs);
        return out;
    }

    /** The signing page of one of the token's patient's jobs (addsignblock "Y" asks for an added signature block). */
    static Object signDocUrl(JsonEndpoints.Call c, State s) {
        Token t = tokenOf(c, s);
        if (t == null) return unauthorized();
        Job j = ownJob(s, t, c.q("jobid").trim());
        if (j == null) return refused("查無同意書作業: " + c.q("jobid"));
        int expire;
        try {
            expire = Integer.parseInt(c.q("expire").trim());
        } catch (NumberFormatException ex) {
            return refused("有效時間格式錯誤: " + c.q("expire"));
        }
        ConsentState cs = of(s);
        String url = "https://consent.hospital.example/sign/?jobid=" + j.JOB_ID + "&session=S" + (++cs.seq)
                + "&expire=" + expire + ("Y".equalsIgnoreCase(c.q("addsignblock")) ? "&addsignblock=Y" : "");
        cs.signPages.put(url, j.JOB_ID);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", true);
        out.put("message", "");
        out.put("desc", j.TEMP_NAME);
        out.put("code", 0);
        out.put("url", url);
        return out;
    }

    /** A new job (ONGOING, unsigned) from one of the token's patient's COMPLETE jobs, to sign again for reason. */
    static Object createJobFromOld(JsonEndpoints.Call c, State s) {
        Token t = tokenOf(c, s);
        if (t == null) return unauthorized();
        Job old = ownJob(s, t, c.q("jobid").trim());
        if (old == null) return refused("查無同意書作業: " + c.q("jobid"));
        if (!"COMPLETE".equals(old.JOB_STATUS)) return refused("僅已完成的同意書可以重新簽署");
        String reason = c.q("reason").trim();
        if (reason.isEmpty()) return refused("請輸入重新簽署原因");
        ConsentState cs = of(s);
        Job j = new Job();
        j.corpno = old.corpno;
        j.chartNo = old.chartNo;
        j.TEMP_ID = old.TEMP_ID;
        j.TEMP_NAME = old.TEMP_NAME;
        j.JOB_ID = String.format("J%06d", 900000 + (++cs.seq));
        j.JOB_DOC_ID = String.format("D%06d", 900000 + cs.seq);
        j.JOB_DESC = "重新簽署：" + reason;
        j.JOB_STATUS = "ONGOING";
        j.JOB_ATTR7 = "UNSIGNED";
        j.CREATE_TIME = LocalDateTime.of(Data.today(), java.time.LocalTime.now()).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
        j.fromJobId = old.JOB_ID;
        for (Signer g : old.signers) {
            Signer n = g.copy();
            n.SIGN_STATUS = "UNSIGNED";
            n.UPDATE_TIME = "";
            j.signers.add(n);
        }
        cs.jobs.add(j);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", true);
        out.put("message", "");
        out.put("desc", "");
        out.put("code", "0");
        out.put("jobid", j.JOB_ID);
        out.put("docid", j.JOB_DOC_ID);
        return out;
    }
}
