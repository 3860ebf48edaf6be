/*
 * Drives the patient's outpatient-registration flow end to end under Robolectric, tapping through
 * the app's screens and checking both the result screen and the registrations the server state
 * records. Each test opens the department list or schedule through the static helpers at the
 * bottom, reaches M03_I16_Reg_Register with tapFirstSession or tapSession, fills the form with
 * fillIn and then waits for M03_I18_Reg_Finished or a message. The helpers call one another in a
 * fixed order: openDeptList, tapDept, openSchedule, a session tap, fillIn, with awaitNoProgress
 * after each screen that loads data. The server object and the user database are shared state that
 * tests seed before acting and, where they change local tables or preferences, clean up
 * afterwards.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.captchaShown;
import static tw.org.renmevik.phonereg.PrenatalTest.await;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;
import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;
import tw.org.renmevik.phonereg.M03_Reg.M03_I17_Reg_First;
import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;

/**
 * Outpatient registration as a patient does it: main menu → 網路掛號 → department → a doctor's session →
 * confirmation (ID, birthday, captcha) → result, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The happy path for a patient the server knows. The family entry is removed before the run so
     * the later "add to family" prompt is asked and its positive answer can be checked by counting
     * exactly one Family row; it is removed again at the end so other tests start without it. The
     * expected number "1" and the single registration both rely on the session holding no earlier
     * registrations.
     */
    @Test
    public void knownPatientRegistersAndTheResultShowsTheSessionsNumber() throws Exception {
        StandInServer server = StandIn.server();
        PatientLogonTest.forgetFamily("A123456789");
        AppDriver d = new AppDriver();
        Activity schedule = openSchedule(d, "3", "家庭醫學科");
        Activity reg = tapFirstSession(d, schedule);
        // The session's date and time ID are read from the extras the schedule passed, so the test
        // can compare them with what the server stored without knowing which session was first.
        String date = reg.getIntent().getStringExtra("OPDDate"), noon = reg.getIntent().getStringExtra("OPDTimeID");

        fillIn(d, reg, "A123456789", 1980, 1, 1);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        Activity done = awaitScreen(d, M03_I18_Reg_Finished.class, 20000);

        List<RegMethods.Registration> regs = RegMethods.of(server.state()).registrations;
        assertEquals(1, regs.size());
        RegMethods.Registration g = regs.get(0);
        assertEquals("A123456789", g.idNumber);
        assertEquals(date, g.opdDate);
        assertEquals(noon, g.opdTimeID);
        assertEquals("1", ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
        assertEquals(g.estiTime, ((TextView) done.findViewById(R.id.txt_m03i18_consult_time)).getText().toString());
        assertEquals(g.roomLocation, ((TextView) done.findViewById(R.id.txt_m03i18_consult_room_location)).getText().toString());
        assertTrue(AppDriver.visibleTexts(done).contains("陳大文 " + done.getString(R.string.YourRegInfo)));

        // OK sets the reminder, then offers to add the patient to the family list
        done.findViewById(R.id.btn_m03i18_ok).performClick();
        // The reminder is set from the click handler's posted work, so the main looper must run
        // before the alarm manager shadow is queried.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) done.getSystemService(Context.ALARM_SERVICE));
        assertNotNull("a reminder is set", alarms.getNextScheduledAlarm());
        Dialog ask = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).equals(done.getString(R.string.ask_add_family)), 15000);
        MenusTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        // Checks the effect of the positive answer directly in the local database: one Family row
        // for this ID.
        Cursor family = DataBaseHelper.getUser(done).rawQuery("SELECT Name FROM Family WHERE Id=?", new String[] {"A123456789"});
        assertEquals(1, family.getCount());
        family.close();
        PatientLogonTest.forgetFamily("A123456789");
    }

    /**
     * A patient the server has no chart for is sent through the first-visit form, and the server
     * assigns chart number 30000001, which must appear both on the registration and on the patient
     * record the server now holds.
     */
    @Test
    public void newPatientGoesThroughTheFirstVisitFormAndGetsAChartNumber() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));

        fillIn(d, reg, "Q120935179", 1995, 5, 5);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        Dialog want = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).equals(reg.getString(R.string.WantRegFirst)), 15000);
        MenusTest.press(want, DialogInterface.BUTTON_POSITIVE);
        // The notice is matched by its title, and its negative button is the one that means "read"
        // (as the trailing comment notes), so pressing it continues to the first-visit form.
        Dialog notice = MenusTest.awaitDialog(d, dlg -> "個人資料蒐集告知說明".equals(MenusTest.titleOf(dlg)), 5000);
        MenusTest.press(notice, DialogInterface.BUTTON_NEGATIVE); // 我已閱讀
        Activity first = awaitScreen(d, M03_I17_Reg_First.class, 5000);

        ((EditText) first.findViewById(R.id.edt_m03i17_tel2)).setText("0912345678");
        ((EditText) first.findViewById(R.id.edt_m03i17_address)).setText("桃園市龜山區復興街 5 號");
        ((EditText) first.findViewById(R.id.btn_m03i16_InputCaptcha)).setText(captchaShown(d, first));
        first.findViewById(R.id.btn_m03i17_reg_ok).performClick();
        Activity done = awaitScreen(d, M03_I18_Reg_Finished.class, 20000);

        RegMethods.Registration g = RegMethods.of(server.state()).registrations.get(0);
        assertTrue(g.firstVisit);
        assertEquals("30000001", g.chartNo);
        assertEquals("30000001", server.state().findPatient("Q120935179").chartNo);
        assertEquals("1", ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
        // After the result screen, a separate message about the first-visit procedure follows; the
        // test waits for it and checks it asks the patient to come 30 minutes early.
        String reminder = awaitMessage(d, m -> m.contains("初診手續"), 5000);
        assertTrue(reminder, reminder.contains("提前30分鐘"));
    }

    /**
     * Books a video visit: picks the Wednesday afternoon session in column noon_2, switches the
     * meeting tab to the video option, and confirms the self-paid dialog before the result.
     */
    @Test
    public void aReturningPatientBooksAVideoVisitAtAVideoSession() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity schedule = openSchedule(d, "3", "家庭醫學科");
        // 王大明 sees patients by video too on Wednesday afternoons
        java.time.LocalDate wed = Data.today();
        while (wed.getDayOfWeek() != java.time.DayOfWeek.WEDNESDAY) wed = wed.plusDays(1);
        // The loop above stops on today if today is a Wednesday, otherwise on the next one, so the
        // date always lies within the next seven days; tapSession then finds that day in the
        // schedule's date strip.
        Activity reg = tapSession(d, schedule, wed, R.id.btn_m03i14_item_noon_2, "王大明");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_m03i16_video_option).getVisibility());

        TabLayout how = reg.findViewById(R.id.tab_m03i16_method_meeting);
        // Tab index 1 is the second tab; the looper is idled so the tab listener has shown the
        // cellphone row before it is checked.
        how.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_m03i16_video_cellphone).getVisibility());
        ((EditText) reg.findViewById(R.id.edt_m03i16_vedio_cellphone)).setText("0911222333");
        fillIn(d, reg, "F128460528", 1975, 11, 20);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        // a video visit is paid by the patient: the screen asks once more
        Dialog self = MenusTest.awaitDialog(d, dlg -> reg.getString(R.string.m03_fee_self).equals(MenusTest.titleOf(dlg)), 15000);
        MenusTest.press(self, DialogInterface.BUTTON_POSITIVE);
        Activity done = awaitScreen(d, M03_I18_Reg_Finished.class, 20000);

        RegMethods.Registration g = RegMethods.of(server.state()).registrations.get(0);
        assertEquals("Y", g.video);
        assertEquals("0911222333", g.phone);
        assertEquals(wed.format(Data.YMD), g.opdDate);
        // The expected number is taken from the server's record, not fixed, because the Wednesday
        // session may already hold other registrations.
        assertEquals(String.valueOf(g.number), ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
    }

    /**
     * With auto-save switched on, a successful registration is written to REG_RECORD; the test
     * then rebuilds the intent the saved-record list uses and registers the same doctor again on a
     * later session. The try/finally removes the preference and the saved rows even when an
     * assertion fails, so other tests don't see them.
     */
    @Test
    public void theSavedRecordReRegistersAnotherDateTheWayM05StartsIt() throws Exception {
        StandInServer server = StandIn.server();
        Context ctx = ApplicationProvider.getApplicationContext();
        SQLiteDatabase user = DataBaseHelper.getUser(ctx);
        // Starts from no saved record for this ID, so moveToFirst below can only succeed because
        // of this test's registration.
        user.delete("REG_RECORD", "IDNAMBER=?", new String[] {"A123456789"});
        // the patient had set 成功掛號後自動儲存 in the settings
        ctx.getSharedPreferences("USERDATA", 0).edit().putString("regAutoSave", "Y").commit();
        try {
            AppDriver d = new AppDriver();
            Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));
            fillIn(d, reg, "A123456789", 1980, 1, 1);
            reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
            awaitScreen(d, M03_I18_Reg_Finished.class, 20000);
            RegMethods.Registration first = RegMethods.of(server.state()).registrations.get(0);

            // the record M05's list shows, and the extras its 掛號 button gives the registration screen
            Cursor c = user.rawQuery("SELECT * FROM REG_RECORD WHERE IDNAMBER=?", new String[] {"A123456789"});
            // The saved row's columns map onto the extras: PATNUMBER goes into IDNAMBER, DEPTCODE
            // into divID, and so on; the session extras are empty and isQuick is "Y", so the
            // screen must look up the sessions itself.
            assertTrue("the registration is saved", c.moveToFirst());
            Intent again = new Intent(ctx, M03_I16_Reg_Register.class)
                    .putExtra("hospitalID", c.getString(c.getColumnIndexOrThrow("HOSPITAL")))
                    .putExtra("hospitalName", "示範醫院 第三院區")
                    .putExtra("divID", c.getString(c.getColumnIndexOrThrow("DEPTCODE")))
                    .putExtra("divID_qry", c.getString(c.getColumnIndexOrThrow("DEPTCODE_QRY")))
                    .putExtra("IDType", c.getString(c.getColumnIndexOrThrow("IDTYPE")))
                    .putExtra("divCName", c.getString(c.getColumnIndexOrThrow("DEPTNAME")))
                    .putExtra("doctorCName", c.getString(c.getColumnIndexOrThrow("DOCTOR")))
                    .putExtra("doctorID", c.getString(c.getColumnIndexOrThrow("DOCTORID")))
                    .putExtra("IDNAMBER", c.getString(c.getColumnIndexOrThrow("PATNUMBER")))
                    .putExtra("PASSWORD", c.getString(c.getColumnIndexOrThrow("PASSWORD")))
                    .putExtra("BIRTHDAY", c.getString(c.getColumnIndexOrThrow("BIRTHDAY")))
                    .putExtra("USERNAME", c.getString(c.getColumnIndexOrThrow("USERNAME")))
                    .putExtra("isFirst", c.getString(c.getColumnIndexOrThrow("ISFIRST")))
                    .putExtra("OPDDate", "").putExtra("OPDTimeID", "").putExtra("roomCName", "").putExtra("roomID", "")
                    .putExtra("memo", "").putExtra("subDoctorID", "").putExtra("isQuick", "Y");
            c.close();
            // The saved PATNUMBER is the chart number the server gave this patient, not the ID
            // typed in the form.
            assertEquals("10000001", again.getStringExtra("IDNAMBER"));

            AppDriver d2 = new AppDriver();
            // A second driver starts the registration screen straight from the intent, bypassing
            // the menus.
            Activity quick = d2.start(again, 5000);
            awaitNoProgress(d2, 15000);
            // In quick mode the ID and birthday entry block is hidden, since the saved record
            // supplies them.
            assertEquals(View.GONE, quick.findViewById(R.id.ll_m03i16_reg_data_keyin).getVisibility());
            // the sessions offered come with the doctor's schedule (WS04), which then shows the first of them
            await(d2, () -> ((TextView) quick.findViewById(R.id.txt_m03i16_consult_date)).length() > 0, 15000);
            // the first session offered is the one registered already: the patient picks the next one
            quick.findViewById(R.id.btn_m03i26_otherdate).performClick();
            android.app.AlertDialog dates = (android.app.AlertDialog) MenusTest.awaitDialog(d2, dlg -> "選擇日期".equals(MenusTest.titleOf(dlg)), 5000);
            // Position 1 is the second date in the dialog's list; position 0 would be the session
            // already registered, which the server would refuse as a duplicate.
            dates.getListView().performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            quick.findViewById(R.id.btn_m03i16_reg_ok).performClick();
            Activity done = awaitScreen(d2, M03_I18_Reg_Finished.class, 20000);

            List<RegMethods.Registration> regs = RegMethods.of(server.state()).registrations;
            assertEquals(2, regs.size());
            RegMethods.Registration second = regs.get(1);
            assertEquals(first.doctorID, second.doctorID);
            // Date and time ID are joined into one string and compared as strings, so the second
            // registration must sort after the first; the message shows both values when it fails.
            assertTrue(second.opdDate + second.opdTimeID + " after " + first.opdDate + first.opdTimeID,
                    (second.opdDate + second.opdTimeID).compareTo(first.opdDate + first.opdTimeID) > 0);
            assertEquals(String.valueOf(second.number), ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
        } finally {
            ctx.getSharedPreferences("USERDATA", 0).edit().remove("regAutoSave").commit();
            user.delete("REG_RECORD", "IDNAMBER=?", new String[] {"A123456789"});
        }
    }

    /**
     * Checks departments whose handling the server decides: one shows a message and then continues
     * to the schedule, another only shows a message and leaves the app on the department list. It
     * also switches hospitals through the right-hand drawer and checks which departments each list
     * shows.
     */
    @Test
    public void specialDepartmentsAreRoutedByTheServerAndTheDrawerSwitchesHospital() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity dept = openDeptList(d, "3");
        // 婦產科: a message first, then the schedule
        tapDept(dept, "婦產科");
        String msg = awaitMessage(d, m -> m.contains("孕婦健康手冊"), 15000);
        closeDialog();
        Activity schedule = awaitScreen(d, M03_I13_Reg_Doctor_List.class, 15000);
        awaitNoProgress(d, 15000);
        assertTrue(AppDriver.visibleTexts(schedule).contains("婦產科"));
        // The schedule is closed and the driver settles so the department list is on top again
        // before the drawer is used.
        schedule.finish();
        d.settle(500);

        // the drawer: 第二院區 has no 小兒科, 第一院區 has one but takes no online registrations for it
        ListView hospitals = dept.findViewById(R.id.drawer_list_right);
        // The drawer row is built with getView and passed to performItemClick, so the list's
        // item-click listener receives a real row view at position 1 (the second hospital).
        hospitals.performItemClick(hospitals.getAdapter().getView(1, null, hospitals), 1, 1);
        awaitNoProgress(d, 15000);
        assertTrue(deptNames(dept).toString(), !deptNames(dept).contains("小兒科") && deptNames(dept).contains("家庭醫學科"));
        hospitals.performItemClick(hospitals.getAdapter().getView(0, null, hospitals), 0, 0);
        awaitNoProgress(d, 15000);
        tapDept(dept, "小兒科");
        msg = awaitMessage(d, m -> m.contains("電話預約"), 15000);
        closeDialog();
        d.settle(1000);
        // After the message is closed the department list must still be on top: no schedule screen
        // was opened for this department.
        assertEquals(M03_I06_Reg_Dept_List.class, d.top().getClass());
    }

    /**
     * A registration for the same patient and session is added on the server before the form is
     * sent, so the app's request must come back with the server's refusal, prefixed "[H]", quoting
     * the earlier registration's number.
     */
    @Test
    public void theSameRegistrationTwiceShowsTheServersRefusal() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));
        // someone registered this patient in the session already (e.g. at the counter)
        RegMethods.Registration earlier = RegMethods.of(server.state()).add(session(server, reg),
                server.state().findPatient("B220135795"), "N");

        fillIn(d, reg, "B220135795", 1990, 3, 15);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        // this patient has a network password: it is asked before registering
        Dialog ask = MenusTest.awaitDialog(d, dlg -> dlg.findViewById(R.id.edt_dialog_password) != null, 15000);
        ((EditText) ask.findViewById(R.id.edt_dialog_password)).setText("1234");
        MenusTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        String msg = awaitMessage(d, m -> m.startsWith("[H]"), 20000);
        assertTrue(msg, msg.contains("請勿重複掛號") && msg.contains("掛號號碼 " + earlier.number + " 號"));
        // A refusal keeps the app on the registration screen and leaves the server's count at the
        // one earlier registration.
        assertEquals(M03_I16_Reg_Register.class, d.top().getClass());
        assertEquals(1, RegMethods.of(server.state()).registrations.size());
    }

    /**
     * Fills every remaining number of the session on the server while the form is open, then
     * expects a "[H]" message about the session being full and no extra registration.
     */
    @Test
    public void aSessionThatFillsUpMeanwhileIsRefused() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));
        // the others take every number left while the patient fills in the form
        Data.Session x = session(server, reg);
        RegMethods.RegState rs = RegMethods.of(server.state());
        // Each filler patient gets a distinct ID and chart number from the index: i = 0 gives
        // X100000000 and 30000000, i = 1 gives X100000001 and 30000001, and so on up to capacity -
        // 1.
        for (int i = 0; i < x.capacity; i++) {
            Data.Patient other = new Data.Patient();
            other.idNumber = "X" + (100000000 + i);
            other.chartNo = String.valueOf(30000000 + i);
            other.name = "病人" + i;
            rs.add(x, other, "N");
        }

        fillIn(d, reg, "A123456789", 1980, 1, 1);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        String msg = awaitMessage(d, m -> m.startsWith("[H]"), 20000);
        assertTrue(msg, msg.contains("額滿"));
        // The session still holds exactly capacity registrations, so the refused request added
        // none.
        assertEquals(x.capacity, rs.session(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID).size());
    }

    /**
     * Client-side checks: an empty ID and birthday, then a wrong captcha, must each be reported
     * without the server recording a registration.
     */
    @Test
    public void theFormChecksIdBirthdayAndCaptchaBeforeAnyCall() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));
        EditText captcha = reg.findViewById(R.id.btn_m03i16_InputCaptcha);

        // nothing typed but the captcha: ID and birthday are asked for
        captcha.setText(captchaShown(d, reg));
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        String msg = awaitMessage(d, m -> m.startsWith("請輸入"), 5000);
        // Both missing fields are reported in one message, the ID line first, then the birthday
        // line, joined by a newline.
        assertEquals(reg.getString(R.string.PleaseInputID) + "\n" + reg.getString(R.string.PleaseInputBirthday), msg);
        closeDialog();

        // everything typed, the captcha wrong
        fillIn(d, reg, "A123456789", 1980, 1, 1);
        String answer = captcha.getText().toString();
        // Changes only the first character so the answer is certainly wrong: "1234" becomes
        // "9234", and "9234" becomes "0234"; an empty answer would make charAt throw.
        captcha.setText(answer.charAt(0) == '9' ? "0" + answer.substring(1) : "9" + answer.substring(1));
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        msg = awaitMessage(d, m -> m.contains("驗證碼"), 5000);
        assertEquals(reg.getString(R.string.CaptchaWrong), msg);
        assertEquals(M03_I16_Reg_Register.class, d.top().getClass());
        assertTrue(RegMethods.of(server.state()).registrations.isEmpty());
    }

    @Test
    public void aWrongBirthdayGetsTheServersAnswer() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity reg = tapFirstSession(d, openSchedule(d, "3", "家庭醫學科"));

        fillIn(d, reg, "A123456789", 1980, 2, 1);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        // Waits for the first non-empty message that is not the loading text, which is the
        // server's answer.
        String msg = awaitMessage(d, m -> m.length() > 0 && !m.equals(reg.getString(R.string.loading)), 20000);
        assertTrue(msg, msg.contains("出生日期與病歷資料不符"));
        assertTrue(RegMethods.of(server.state()).registrations.isEmpty());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu → 門診 → 網路掛號: the department list of the hospital. */
    static Activity openDeptList(AppDriver d, String hospitalID) throws Exception {
        // Builds on MenusTest's helpers: main menu of the given hospital, then the outpatient
        // menu, then the row whose text is "網路掛號".
        Activity menu = mainMenu(d, hospitalID);
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        tapRow(list.findViewById(R.id.lst_static_data), "網路掛號");
        Activity dept = awaitScreen(d, M03_I06_Reg_Dept_List.class, 5000);
        // The department list loads from the server; returning before the progress dialog closes
        // would leave tapDept with an empty or absent adapter.
        awaitNoProgress(d, 15000);
        return dept;
    }

    /** The department list, then a tap on the department with this name: the doctors' schedule once loaded. */
    static Activity openSchedule(AppDriver d, String hospitalID, String deptName) throws Exception {
        // Fails inside tapDept with the list of names if the department is missing, before any
        // wait on the schedule.
        tapDept(openDeptList(d, hospitalID), deptName);
        Activity schedule = awaitScreen(d, M03_I13_Reg_Doctor_List.class, 15000);
        awaitNoProgress(d, 15000);
        return schedule;
    }

    /** Taps the department with this name in the department list. */
    static void tapDept(Activity dept, String deptName) {
        // Scans every group and child of the expandable list; the first child whose texts include
        // the name is clicked, so a name shown in two groups picks the earlier group.
        ExpandableListView list = dept.findViewById(R.id.lst_m03_i06_depr_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertNotNull("the department list is shown", a);
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // A fresh child view is built from the adapter only to read its texts, since
                // collapsed groups have no child views in the list.
                View child = a.getChildView(g, c, false, null, list);
                if (!MenusTest.textsIn(child).contains(deptName)) continue;
                // The group must be expanded, and the layout idled, before its child has a flat
                // list position; collapsed children have none.
                list.expandGroup(g);
                shadowOf(Looper.getMainLooper()).idle();
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                // The click goes through the list so the activity's child-click handling runs with
                // the real flat position and child ID.
                list.performItemClick(child, flat, a.getChildId(g, c));
                return;
            }
        }
        // Reaching here means no child matched; the message lists every name seen to show what was
        // loaded.
        throw new AssertionError("no department " + deptName + " in " + deptNames(dept));
    }

    /** The department names the list shows. */
    static List<String> deptNames(Activity dept) {
        // Collects the texts of all children, whether or not their group is expanded; a child with
        // several text views adds several entries.
        ExpandableListView list = dept.findViewById(R.id.lst_m03_i06_depr_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> names = new java.util.ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                names.addAll(MenusTest.textsIn(a.getChildView(g, c, false, null, list)));
        return names;
    }

    /** Taps the first session of the schedule that can be registered: the confirmation screen. */
    static Activity tapFirstSession(AppDriver d, Activity schedule) throws Exception {
        // Rows are scanned in adapter order and within a row in the column order listed below, so
        // the first row's earliest column with a session wins.
        ListView rows = schedule.findViewById(R.id.lst_m03_i13_doctor_list);
        int[] noons = {R.id.btn_m03i14_item_noon_0, R.id.btn_m03i14_item_noon_1, R.id.btn_m03i14_item_noon_2, R.id.btn_m03i14_item_noon_3};
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            for (int id : noons) {
                Button b = row.findViewById(id);
                // A session is taken to exist when its button is visible and shows some text;
                // empty or hidden buttons are slots with no session.
                if (b.getVisibility() == View.VISIBLE && b.getText().length() > 0) {
                    b.performClick();
                    Activity reg = awaitScreen(d, M03_I16_Reg_Register.class, 15000);
                    // The registration screen loads data on start, so the progress dialog must
                    // close before the form is used.
                    awaitNoProgress(d, 15000);
                    return reg;
                }
            }
        }
        throw new AssertionError("no session to register in");
    }

    /** Checks the date in the schedule's date strip, then taps the session in that column showing the doctor. */
    static Activity tapSession(AppDriver d, Activity schedule, java.time.LocalDate date, int column, String doctor) throws Exception {
        android.widget.RadioGroup dates = schedule.findViewById(R.id.rg_m03i13_dates);
        // Labels in the strip start with the two-digit month, a slash and the two-digit day, for
        // example "03/06".
        String label = date.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"));
        android.widget.RadioButton found = null;
        for (int i = 0; i < dates.getChildCount(); i++) {
            android.widget.RadioButton b = (android.widget.RadioButton) dates.getChildAt(i);
            // The loop does not break, so if several visible buttons start with the label the last
            // one is chosen.
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().startsWith(label)) found = b;
        }
        assertNotNull("no date " + label + " in the strip", found);
        found.performClick();
        // Picking a date refreshes the rows, so the driver settles before the list is read.
        d.settle(300);
        ListView rows = schedule.findViewById(R.id.lst_m03_i13_doctor_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Only the given column is checked, and a match is any button whose text contains the
            // doctor's name; the first such row wins.
            Button b = rows.getAdapter().getView(i, null, rows).findViewById(column);
            if (b.getText().toString().contains(doctor)) {
                b.performClick();
                Activity reg = awaitScreen(d, M03_I16_Reg_Register.class, 15000);
                awaitNoProgress(d, 15000);
                return reg;
            }
        }
        throw new AssertionError("no session of " + doctor + " on " + label);
    }

    /** Types the ID (the birthday picker opens at the tenth character), picks the birthday and types the captcha. */
    static void fillIn(AppDriver d, Activity reg, String id, int year, int month, int day) throws Exception {
        ((EditText) reg.findViewById(R.id.edt_m03i16_id_num)).setText(id);
        // Typing ten characters makes the screen open the birthday picker; settling lets that
        // dialog appear before it is looked up.
        d.settle(300);
        // The latest dialog must be the date picker; any other dialog shown in between would fail
        // the check below.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("a date picker opens", picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(year, month - 1, day);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's positive button writes the date into the form; settling lets that finish
        // before the captcha is read.
        d.settle(300);
        ((EditText) reg.findViewById(R.id.btn_m03i16_InputCaptcha)).setText(captchaShown(d, reg));
    }

    /** The stand-in's session the confirmation screen is for. */
    static Data.Session session(StandInServer server, Activity reg) {
        // The session is found from the screen's own intent extras, so it matches whatever
        // tapFirstSession chose.
        String date = reg.getIntent().getStringExtra("OPDDate"), noon = reg.getIntent().getStringExtra("OPDTimeID");
        String doctor = reg.getIntent().getStringExtra("doctorID"), hospital = reg.getIntent().getStringExtra("hospitalID");
        // The date extra is parsed with the same format the server data uses, and sessions are
        // fetched for that single day (from and to are both that date).
        java.time.LocalDate day = java.time.LocalDate.parse(date, Data.YMD);
        for (Data.Session x : server.state().data.sessions(hospital, day, day))
            if (x.opdTimeID.equals(noon) && x.doctorID.equals(doctor)) return x;
        throw new AssertionError("no session " + date + " " + noon + " " + doctor);
    }

    /** Runs the app until no progress dialog shows. */
    static void awaitNoProgress(AppDriver d, long millis) throws Exception {
        // The deadline is wall-clock time, so slow settling shortens the number of checks rather
        // than extending the wait.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            Dialog dlg = ShadowDialog.getLatestDialog();
            // Only the most recent dialog is looked at: the wait ends as soon as it is not a
            // progress dialog or is no longer showing, even if an earlier progress dialog is still
            // open.
            if (!(dlg instanceof android.app.ProgressDialog) || !dlg.isShowing()) return;
        }
        // Reached only after the deadline passes with a progress dialog still showing on every
        // check.
        throw new AssertionError("still loading");
    }
}
