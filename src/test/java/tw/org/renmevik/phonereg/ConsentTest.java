package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.awaitViewIntent;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ConsentMethods;
import standin.State;
import tw.org.renmevik.phonereg.M25_Consent.CM25I01_ConsentQuery;
import tw.org.renmevik.phonereg.M25_Consent.CM25I02_ConsentJobList;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * Consent forms (同意書簽署): the main menu's consent tab → the login gateway → the job list; opening a document,
 * signing a completed one again, against the stand-in's consent host.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void consentJobsOfTheLastThreeMonthsAreListedAndASignPageOpens() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity list = openJobList(d, "A123456789", 1980, 1, 1);

        // two jobs of the last three months, newest first as the host lists them; the older one is left out
        assertEquals(2, awaitJobs(d, list).getAdapter().getCount());
        // Only the prefix is compared, because the row text goes on with signers and statuses,
        // which the endsWith on the next line checks.
        assertEquals("手術同意書 示範醫院 第三院區", rowText(list, 0).substring(0, "手術同意書 示範醫院 第三院區".length()));
        assertTrue(rowText(list, 0), rowText(list, 0).endsWith("未簽名 陳大文 未簽名"));
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("麻醉同意書"));
        assertTrue(rowText(list, 1), rowText(list, 1).endsWith("已簽名 陳大文 已簽名 林淑芬 已簽名"));

        ListView jobs = list.findViewById(R.id.lv_m25i02_jobs);
        // A row view built by getView stands in for a tap; the listener gets position 0 and id 0,
        // so the newest job is opened.
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        // The row opens its sign page as a view intent, and the test waits for that intent instead
        // of following it.
        Intent browser = awaitViewIntent(list, 15000);
        Uri page = browser.getData();
        assertEquals("consent.hospital.example", page.getHost());
        assertEquals("J000101", page.getQueryParameter("jobid"));
        assertEquals("Y", page.getQueryParameter("addsignblock")); // WS958 said the document needs one
        assertEquals("J000101", ConsentMethods.of(server).signPages.get(browser.getDataString()));
    }

    @Test
    public void aCompletedFormIsSignedAgainWithAReason() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity list = openJobList(d, "A123456789", 1980, 1, 1);
        ListView jobs = awaitJobs(d, list);

        // a long press on the completed form shows its 重簽 button
        jobs.getOnItemLongClickListener().onItemLongClick(jobs, jobs.getAdapter().getView(1, null, jobs), 1, 1);
        // A new row view is built after the long press, so its button visibility reflects the
        // adapter's state after the press.
        View row = jobs.getAdapter().getView(1, null, jobs);
        View resign = row.findViewById(R.id.btn_m25i02_row_job_resign);
        assertEquals(View.VISIBLE, resign.getVisibility());
        // Row 0 is the unsigned job, so its resign button stays hidden; only the long-pressed
        // completed row shows one.
        assertEquals(View.GONE, jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.btn_m25i02_row_job_resign).getVisibility());
        resign.performClick();
        // Idling lets the click's dialog be posted before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.m25_resign_noti_title), titleOf(notice));
        // Confirming the notice leads on to the reason dialog.
        press(notice, DialogInterface.BUTTON_POSITIVE);

        // no reason: asked for one, nothing is sent
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.m25_resign_reason), titleOf(ask));
        // Confirms while the reason field is still empty.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.m25_input_resign_reason), messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(4, ConsentMethods.of(server).jobs.size());

        // Repeats the flow from the resign button, this time using a preset reason.
        jobs.getAdapter().getView(1, null, jobs).findViewById(R.id.btn_m25i02_row_job_resign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ask = ShadowDialog.getLatestDialog();
        // The preset button copies its text into the reason field, which the next line checks.
        ask.findViewById(R.id.btn_m25i02_dialog_reason_02).performClick();
        assertEquals("簽名不清楚", ((EditText) ask.findViewById(R.id.edt_m25i02_reason)).getText().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);

        Intent browser = awaitViewIntent(list, 15000);
        // A fifth job appears: resigning creates a new job on the host instead of changing the
        // completed one, and fromJobId links it back.
        assertEquals(5, ConsentMethods.of(server).jobs.size());
        ConsentMethods.Job again = ConsentMethods.of(server).jobs.get(4);
        assertEquals("J000102", again.fromJobId);
        assertEquals("ONGOING", again.JOB_STATUS);
        assertEquals("重新簽署：簽名不清楚", again.JOB_DESC);
        assertEquals(again.JOB_ID, browser.getData().getQueryParameter("jobid"));
        // Unlike the first test's page, the new job's page carries no addsignblock parameter.
        assertEquals(null, browser.getData().getQueryParameter("addsignblock"));
    }

    @Test
    public void patientWithoutAChartHasNoFormsAndTheListCloses() throws Exception {
        // No State is kept, since only the message and the screen left on top are checked.
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openConsentLogon(d);
        fillIn(d, gate, "Q120935179", 1995, 5, 5);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // the job list asks for the chart number first (WS025002), says there is none and closes
        String msg = awaitMessage(d, m -> m.contains("WS025002"), 15000);
        // The message is the code in brackets, then a newline, then the host's text.
        assertEquals("[WS025002]\n查無資料", msg);
        // settle lets the job list close, which leaves the login gateway on top of AppDriver's
        // stack.
        assertEquals(CCommonPatientLogon.class, d.settle(3000).getClass());
    }

    @Test
    public void theOlderConsentLoginFindsThePatientAndOpensTheJobList() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // The main menu runs first, as in the other flows; then the older query screen is started
        // directly with hospital 3.
        mainMenu(d, "3");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CM25I01_ConsentQuery.class).putExtra("hospital", "3");
        Activity query = d.start(intent, 3000);
        assertEquals(CM25I01_ConsentQuery.class, query.getClass());
        // Started this way, the query screen hides its tab bar.
        assertEquals(View.GONE, query.findViewById(R.id.tabs_m25i01).getVisibility());

        ((EditText) query.findViewById(R.id.edt_common_id_num)).setText("A123456789");
        query.findViewById(R.id.edt_common_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) awaitDialog(d, dlg -> dlg instanceof DatePickerDialog, 5000);
        // DatePicker months are zero-based, so 0 here is January.
        picker.updateDate(1980, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) query.findViewById(R.id.edt_common_captcha)).setText(captchaOf(d, query));
        query.findViewById(R.id.btn_m25i01_query).performClick();

        // The query finds the patient and starts the job list with the chart number as the
        // patNumber extra.
        Activity list = awaitScreen(d, CM25I02_ConsentJobList.class, 20000);
        assertEquals("10000001", list.getIntent().getStringExtra("patNumber"));
        assertEquals(2, awaitJobs(d, list).getAdapter().getCount());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → the consent tab: the login gateway for Consent. */
    static Activity openConsentLogon(AppDriver d) throws Exception {
        // The menu is opened for hospital 3 before its bottom tabs are searched.
        Activity menu = mainMenu(d, "3");
        TabLayout tabs = menu.findViewById(R.id.tab_m999i01_bottom);
        TabLayout.Tab consent = null;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("consent".contentEquals(tabs.getTabAt(i).getContentDescription())) consent = tabs.getTabAt(i);
        assertNotNull(consent);
        // The tab's own view is clicked, the way a user taps it, instead of selecting the tab
        // programmatically.
        consent.view.performClick();
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        // The gateway is told which function it logs in for through the theFunctionID extra.
        assertEquals("Consent", gate.getIntent().getStringExtra("theFunctionID"));
        return gate;
    }

    /** The consent tab, logged in as this patient: the job list. */
    static Activity openJobList(AppDriver d, String id, int year, int month, int day) throws Exception {
        Activity gate = openConsentLogon(d);
        fillIn(d, gate, id, year, month, day);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        return awaitScreen(d, CM25I02_ConsentJobList.class, 15000);
    }

    /** The job list once the host's jobs are in it (without following the browser the rows open). */
    static ListView awaitJobs(AppDriver d, Activity list) throws Exception {
        ListView jobs = list.findViewById(R.id.lv_m25i02_jobs);
        // Waits up to 20 seconds and stops as soon as an adapter is set; the assertion below fails
        // if none arrived.
        long end = System.currentTimeMillis() + 20000;
        while (jobs.getAdapter() == null && System.currentTimeMillis() < end) {
            // Each round idles the main looper, so results posted by the background loading can
            // reach the list.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        assertNotNull("the jobs are listed", jobs.getAdapter());
        return jobs;
    }

    static String rowText(Activity list, int i) {
        ListView jobs = list.findViewById(R.id.lv_m25i02_jobs);
        List<String> texts = new ArrayList<>(textsIn(jobs.getAdapter().getView(i, null, jobs)));
        texts.remove(2); // the creation time
        return String.join(" ", texts);
    }

    /** The captcha the older login shows: drawn before the screen was laid out it is blank, so tap it for a new one. */
    private static String captchaOf(AppDriver d, Activity query) throws Exception {
        // Reflection reaches the screen's private mCaptcha field.
        Field f = CM25I01_ConsentQuery.class.getDeclaredField("mCaptcha");
        f.setAccessible(true);
        // settle first, so the screen is laid out before a new captcha is drawn.
        d.settle(300);
        f.set(query, null);
        query.findViewById(R.id.image_common_captcha).performClick();
        // captchaShown reads the code the redrawn captcha now shows.
        return PatientLogonTest.captchaShown(d, query);
    }
}
