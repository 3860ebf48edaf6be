/*
 * Collects a TOCC questionnaire and submits it. onCreate reads the CTocc record from the extras,
 * finishing at once when there is none. loadItems fills the answer lists from paired code and text
 * arrays, and initUI turns each list into check boxes that carry their item as a tag. goSend
 * validates every question, writes the answers into that same record and submits it on a worker
 * thread. afterSend, posted back to the main thread, shows the error or ends the screen according
 * to the caller.
 */
package tw.org.renmevik.phonereg.M21;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.org.renmevik.phonereg.M21.DataClass.CTOCC_Contact;
import tw.org.renmevik.phonereg.M21.DataClass.CTOCC_Job;
import tw.org.renmevik.phonereg.M21.DataClass.CTOCC_Symptom;
import tw.org.renmevik.phonereg.M21.DataClass.CTOCC_TRAVEL;
import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.AppPatientInsertV1;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

/**
 * TOCC questionnaire: occupation, travel, contact and cluster history, symptoms and quarantine,
 * added to the CTocc its caller hands over under "TOCC " (with the trailing space).
 * <ul>
 * <li>from the visitor declaration (CM21I01_Care): posted with the visitor's data (CTocc.WSNewTocc);</li>
 * <li>"isFromPatientRegQuery" (PatientRegistrationQueryActivity): a patient's own record
 * (AppPatientInsertV1), then back to the query;</li>
 * <li>"QUICK" = "Y" (CM21I04_QuickResQry): posted like a visitor's, and the result "IsPass" ("Y" when
 * every answer is no) goes back to the caller.</li>
 * </ul>
 */
public class CM21I02_Tocc extends AppCompatActivityParent {
    /**
     * Callers must put the record under exactly this constant; a key without the trailing space is
     * not found.
     */
    public static final String EXTRA_TOCC = "TOCC ";

    /**
     * The caller's record, filled in place by goSend. It is the object the web-service call reads.
     */
    private CTocc myTocc;
    private boolean isQuick;
    private boolean isFromPatientRegQuery;
    private ProgressDialog myDialog;

    /**
     * Built once in loadItems and used both for the widgets and, through the check boxes' tags,
     * for the answers.
     */
    private final List<CTOCC_Job> myJobs = new ArrayList<>();
    private final List<CTOCC_TRAVEL> myTravels = new ArrayList<>();
    private final List<CTOCC_Contact> myContacts = new ArrayList<>();
    private final List<CTOCC_Contact> myGroups = new ArrayList<>();
    private final List<CTOCC_Symptom> mySymptoms = new ArrayList<>();
    /**
     * Starts at today and keeps the last picked date so the picker reopens on it. What gets sent
     * is the field's text, not this value.
     */
    private final Calendar myQuarantineDate = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m21i02_tocc);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or record ends the screen before any view is wired, so the rest of the
        // class can assume myTocc is non-null.
        myTocc = bundle == null ? null : (CTocc) bundle.getSerializable(EXTRA_TOCC);
        if (myTocc == null) {
            finish();
            return;
        }
        // Anything but "Y", including a missing extra, means the screen is not in quick mode.
        isQuick = "Y".equals(bundle.getString("QUICK"));
        isFromPatientRegQuery = bundle.getBoolean("isFromPatientRegQuery", false);

        // The lists must exist before initUI, which builds one check box per item.
        loadItems();
        initUI();
    }

    /** The answer lists, from the arrays of codes and texts. */
    private void loadItems() {
        String[] codes = getResources().getStringArray(R.array.m21i02_job_code);
        String[] texts = getResources().getStringArray(R.array.m21i02_job_text);
        // Each code array pairs with its text array by index. The text array must be at least as
        // long as the code array, or this throws.
        for (int i = 0; i < codes.length; i++) {
            CTOCC_Job job = new CTOCC_Job();
            job.CODE = codes[i];
            job.TEXT = texts[i];
            myJobs.add(job);
        }
        codes = getResources().getStringArray(R.array.m21i02_travel_code);
        texts = getResources().getStringArray(R.array.m21i02_travel_text);
        for (int i = 0; i < codes.length; i++) {
            CTOCC_TRAVEL travel = new CTOCC_TRAVEL();
            travel.CODE = codes[i];
            travel.TEXT = texts[i];
            myTravels.add(travel);
        }
        // Contact and cluster items share CTOCC_Contact and differ only by TYPE and TYPENAME.
        myContacts.addAll(contacts(R.array.m21i02_contact_code, R.array.m21i02_contact_text, "C", "接觸史"));
        myGroups.addAll(contacts(R.array.m21i02_group_code, R.array.m21i02_group_text, "G", "群聚史"));
        // Symptoms are built from their texts alone, with no code array.
        for (String text : getResources().getStringArray(R.array.m21i02_symptom_text)) {
            CTOCC_Symptom symptom = new CTOCC_Symptom();
            symptom.TEXT = text;
            mySymptoms.add(symptom);
        }
    }

    private List<CTOCC_Contact> contacts(int codeArray, int textArray, String type, String typeName) {
        String[] codes = getResources().getStringArray(codeArray);
        String[] texts = getResources().getStringArray(textArray);
        List<CTOCC_Contact> out = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            CTOCC_Contact c = new CTOCC_Contact();
            c.CODE = codes[i];
            c.TEXT = texts[i];
            c.TYPE = type;
            c.TYPENAME = typeName;
            out.add(c);
        }
        return out;
    }

    private void initUI() {
        findViewById(R.id.btn_common_user_list_back).setOnClickListener(v -> finish());

        String hospitalName = myTocc.LOC;
        String[] ids = getResources().getStringArray(R.array.hospital_id);
        String[] names = getResources().getStringArray(R.array.hospital_name);
        // Looks up LOC in the paired hospital id and name arrays. With no match the raw LOC is
        // shown; with duplicate ids the last match wins.
        for (int i = 0; i < ids.length && i < names.length; i++) {
            if (ids[i].equals(myTocc.LOC)) hospitalName = names[i];
        }
        // A non-blank YID is preferred over PID.
        String person = notEmpty(myTocc.YID) ? myTocc.YID : myTocc.PID;
        ((TextView) findViewById(R.id.txt_m21i02_info)).setText("院區：" + hospitalName
                + "\n身分證號：" + (person == null ? "" : person)
                + "\n日期：" + (myTocc.EXPDATE == null ? "" : myTocc.EXPDATE));

        Spinner spJob = findViewById(R.id.sp_m21i02_job);
        // The spinner lists the job objects themselves, and goSend reads the selected one back.
        ArrayAdapter<CTOCC_Job> jobAdapter = new ArrayAdapter<>(this, R.layout.spinner_style, myJobs);
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spJob.setAdapter(jobAdapter);

        initQuestion(R.id.rg_m21i02_travel, R.id.r_m21i02_travel_y, R.id.ll_m21i02_travel, R.id.ll_m21i02_travel_items, myTravels);
        initQuestion(R.id.rg_m21i02_contact, R.id.r_m21i02_contact_y, R.id.ll_m21i02_contact, R.id.ll_m21i02_contact_items, myContacts);
        initQuestion(R.id.rg_m21i02_group, R.id.r_m21i02_group_y, R.id.ll_m21i02_group, R.id.ll_m21i02_group_items, myGroups);
        initQuestion(R.id.rg_m21i02_symptom, R.id.r_m21i02_symptom_y, R.id.ll_m21i02_symptom, R.id.ll_m21i02_symptom_items, mySymptoms);
        // the visitor form already asked about symptoms
        if ("N".equals(myTocc.ISSYMPTOM)) ((RadioGroup) findViewById(R.id.rg_m21i02_symptom)).check(R.id.r_m21i02_symptom_n);
        // Checking a button fires the group's listener, so a "Y" here also reveals the symptom
        // item panel. Any other value leaves the question unanswered.
        if ("Y".equals(myTocc.ISSYMPTOM)) ((RadioGroup) findViewById(R.id.rg_m21i02_symptom)).check(R.id.r_m21i02_symptom_y);

        // Shown only while the quarantine answer is yes. Tapping it opens a date picker.
        EditText edtQuarantineDate = findViewById(R.id.edt_m21i02_quarantine_date);
        ((RadioGroup) findViewById(R.id.rg_m21i02_quarantine)).setOnCheckedChangeListener((group, checkedId) ->
                edtQuarantineDate.setVisibility(checkedId == R.id.r_m21i02_quarantine_y ? View.VISIBLE : View.GONE));
        edtQuarantineDate.setOnClickListener(v -> new DatePickerDialog(CM21I02_Tocc.this, AlertDialog.THEME_HOLO_LIGHT,
                (view, year, month, day) -> {
                    myQuarantineDate.set(year, month, day);
                    // DatePicker months count from zero, hence month + 1: the first month shows as
                    // 01, zero-padded in a yyyy-MM-dd form.
                    edtQuarantineDate.setText(String.format(Locale.TAIWAN, "%04d-%02d-%02d", year, month + 1, day));
                }, myQuarantineDate.get(Calendar.YEAR), myQuarantineDate.get(Calendar.MONTH),
                myQuarantineDate.get(Calendar.DAY_OF_MONTH)).show());

        findViewById(R.id.btn_m21i02_send).setOnClickListener(v -> goSend());
    }

    /** A 無/有 question: 有 shows one check box per item and the free-text field. */
    private void initQuestion(int groupId, int yesId, int panelId, int itemsId, List<?> items) {
        // Boxes are added on every call. initUI calls this once per question, each with its own
        // container, so no duplicates arise.
        LinearLayout itemsView = findViewById(itemsId);
        for (Object item : items) {
            CheckBox box = new CheckBox(this);
            box.setText(item.toString());
            // The tag carries the item back to checkedItems, which reads its value from it.
            box.setTag(item);
            itemsView.addView(box);
        }
        View panel = findViewById(panelId);
        ((RadioGroup) findViewById(groupId)).setOnCheckedChangeListener((group, checkedId) ->
                panel.setVisibility(checkedId == yesId ? View.VISIBLE : View.GONE));
    }

    /** "Y", "N", or "" when neither is checked. */
    private String answer(int groupId, int yesId) {
        int checked = ((RadioGroup) findViewById(groupId)).getCheckedRadioButtonId();
        // getCheckedRadioButtonId gives -1 when nothing is checked, which maps to "".
        return checked < 0 ? "" : (checked == yesId ? "Y" : "N");
    }

    /** The checked items of a question: their codes (texts for symptoms), comma separated. */
    private String checkedItems(int itemsId) {
        LinearLayout itemsView = findViewById(itemsId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            CheckBox box = (CheckBox) itemsView.getChildAt(i);
            if (!box.isChecked()) continue;
            Object item = box.getTag();
            // Travel, contact and cluster items give their CODE; any other tag, such as a symptom,
            // gives its toString. If the checked items have codes A and C, the result is "A,C".
            String value = item instanceof CTOCC_TRAVEL ? ((CTOCC_TRAVEL) item).CODE
                    : item instanceof CTOCC_Contact ? ((CTOCC_Contact) item).CODE : item.toString();
            if (out.length() > 0) out.append(',');
            out.append(value);
        }
        return out.toString();
    }

    private String text(int editId) {
        // Trimmed, so whitespace-only input counts as empty in the checks below.
        return ((EditText) findViewById(editId)).getText().toString().trim();
    }

    private static boolean notEmpty(String s) {
        // Whitespace-only counts as empty.
        return s != null && !s.trim().isEmpty();
    }

    private void goSend() {
        // Every failing question is collected, so one dialog lists them all.
        List<String> errors = new ArrayList<>();

        CTOCC_Job job = (CTOCC_Job) ((Spinner) findViewById(R.id.sp_m21i02_job)).getSelectedItem();
        // An empty code fails. Code "99" also requires the other-job text.
        if (job == null || job.CODE.isEmpty()) errors.add("職業別");
        else if (job.CODE.equals("99") && text(R.id.edt_m21i02_job_other).isEmpty()) errors.add("其他職業");

        String travel = answer(R.id.rg_m21i02_travel, R.id.r_m21i02_travel_y);
        String travelItems = checkedItems(R.id.ll_m21i02_travel_items);
        // A yes needs at least one checked item or some free text; no answer at all also fails.
        // The next three questions follow the same rule.
        if (travel.isEmpty() || (travel.equals("Y") && travelItems.isEmpty() && text(R.id.edt_m21i02_travel_other).isEmpty()))
            errors.add("旅遊史");
        String contact = answer(R.id.rg_m21i02_contact, R.id.r_m21i02_contact_y);
        String contactItems = checkedItems(R.id.ll_m21i02_contact_items);
        if (contact.isEmpty() || (contact.equals("Y") && contactItems.isEmpty() && text(R.id.edt_m21i02_contact_other).isEmpty()))
            errors.add("接觸史");
        String group = answer(R.id.rg_m21i02_group, R.id.r_m21i02_group_y);
        String groupItems = checkedItems(R.id.ll_m21i02_group_items);
        if (group.isEmpty() || (group.equals("Y") && groupItems.isEmpty() && text(R.id.edt_m21i02_group_other).isEmpty()))
            errors.add("群聚史");
        String symptom = answer(R.id.rg_m21i02_symptom, R.id.r_m21i02_symptom_y);
        String symptomItems = checkedItems(R.id.ll_m21i02_symptom_items);
        if (symptom.isEmpty() || (symptom.equals("Y") && symptomItems.isEmpty() && text(R.id.edt_m21i02_symptom_other).isEmpty()))
            errors.add("身體症狀");
        String quarantine = answer(R.id.rg_m21i02_quarantine, R.id.r_m21i02_quarantine_y);
        // A yes here requires a date picked into the field.
        if (quarantine.isEmpty() || (quarantine.equals("Y") && text(R.id.edt_m21i02_quarantine_date).isEmpty()))
            errors.add("居家隔離或檢疫");
        String healthMang = answer(R.id.rg_m21i02_healthmang, R.id.r_m21i02_healthmang_y);
        if (healthMang.isEmpty()) errors.add("自主健康管理");

        if (!errors.isEmpty()) {
            // Returns before any write, so the record is left untouched when validation fails.
            CCommonAPI.showMessageDlg(this, getString(R.string.error), "以下資料有誤\n\n" + String.join("\n", errors));
            return;
        }

        myTocc.JOBITEM = job.CODE;
        // Detail fields are set to "" when the answer is no, so details entered under an earlier
        // yes are not sent.
        myTocc.JOBXREM = job.CODE.equals("99") ? text(R.id.edt_m21i02_job_other) : "";
        myTocc.ISWARCTY = travel;
        myTocc.CTYITEM = travel.equals("Y") ? travelItems : "";
        myTocc.CTYXREM = travel.equals("Y") ? text(R.id.edt_m21i02_travel_other) : "";
        myTocc.ISCONTACT = contact;
        myTocc.CONTACTITEM = contact.equals("Y") ? contactItems : "";
        myTocc.CONTACTXREM = contact.equals("Y") ? text(R.id.edt_m21i02_contact_other) : "";
        myTocc.ISGROUP = group;
        myTocc.GROUPITEM = group.equals("Y") ? groupItems : "";
        myTocc.GROUPXREM = group.equals("Y") ? text(R.id.edt_m21i02_group_other) : "";
        myTocc.ISSYMPTOM = symptom;
        myTocc.SYMPTOMITEM = symptom.equals("Y") ? symptomItems : "";
        myTocc.SYMPTOMXREM = symptom.equals("Y") ? text(R.id.edt_m21i02_symptom_other) : "";
        myTocc.QUARANTINE = quarantine;
        myTocc.QUARANTDATE = quarantine.equals("Y") ? text(R.id.edt_m21i02_quarantine_date) : "";
        myTocc.HEALTHMANG = healthMang;
        // Passes only when no answer is yes. Six "N"s join to "NNNNNN" and give "Y"; any "Y" gives
        // "N". It is computed from the validated answers before the thread starts.
        final String isPass = (travel + contact + group + symptom + quarantine + healthMang).contains("Y") ? "N" : "Y";

        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        // A handler on the main looper brings the outcome back to the UI thread, where afterSend
        // can touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The web-service call runs off the main thread and reads the record that was just filled.
        new Thread(() -> {
            final String errTitle;
            final String errMsg;
            // A patient's own record goes through AppPatientInsertV1; every other caller goes
            // through CTocc.
            if (isFromPatientRegQuery) {
                AppPatientInsertV1 ws = new AppPatientInsertV1();
                ws.WSNewTocc(myTocc);
                errTitle = ws.strWSErrTitle;
                errMsg = ws.strWSErrMsg;
            } else {
                CTocc ws = new CTocc();
                ws.WSNewTocc(myTocc);
                errTitle = ws.strWSErrTitle;
                errMsg = ws.strWSErrMsg;
            }
            // The error fields are copied into finals first so the posted lambda can capture them.
            handler.post(() -> afterSend(errTitle, errMsg, isPass));
        }).start();
    }

    private void afterSend(String errTitle, String errMsg, String isPass) {
        // Dismissed before any outcome is shown.
        myDialog.dismiss();
        // Only a non-blank message counts as failure. The screen stays open, so the answers can be
        // sent again.
        if (notEmpty(errMsg)) {
            CCommonAPI.showMessageDlg(this, errTitle == null ? getString(R.string.error) : errTitle, errMsg);
            return;
        }
        // A quick check returns isPass to its caller with RESULT_OK and shows no confirmation.
        if (isQuick) {
            Intent result = new Intent();
            result.putExtra("IsPass", isPass);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isFromPatientRegQuery ? "TOCC登記完成" : "預約完成");
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            if (!isFromPatientRegQuery) {
                // the visitor's declaration is done: back to the start screen, as a declaration for another day is
                Intent intent = new Intent(CM21I02_Tocc.this, CCommon.getStartActivity(CM21I02_Tocc.this));
                intent.putExtra("SHOW_CONNECTION_ALERT", !CCommon.haveInternet(CM21I02_Tocc.this));
                // CLEAR_TOP closes the activities stacked above the start screen when it is
                // already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        });
        // Not cancelable, so the only way out is the button, which always finishes this screen.
        builder.setCancelable(false);
        builder.create().show();
    }
}
