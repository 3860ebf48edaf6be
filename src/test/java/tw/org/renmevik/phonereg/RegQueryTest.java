/*
 * These tests drive the registration query under Robolectric. They seed the server's registrations
 * through RegMethods and the device's Family table through DataBaseHelper, which decides whether
 * the menu row opens the ID form (M04_i07) or the saved-member list (M04_I08). After each action
 * they wait with awaitScreen, awaitNoProgress or awaitMessage, then check the list rows, the
 * detail fields, the dialogs and what remains in RegMethods registrations. fillIn needs its steps
 * in order: the ID first, because typing it opens the birthday picker, then the date, then the
 * captcha.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.captchaShown;
import static tw.org.renmevik.phonereg.RegistrationTest.awaitNoProgress;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_i24_Reg_Query_List;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/**
 * The registration query and cancel as a patient does them: main menu → 門診 → 掛號查詢及取消 → ID, birthday and
 * captcha (or a saved family member) → the list → a registration's detail → cancel, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegQueryTest {

    @Test
    public void queryListsTheRegistrationAndCancelRemovesIt() throws Exception {
        StandInServer server = StandIn.server();
        // Books the patient into the first session of doctor D1002 at hospital 3. g.number is the
        // number the list and the detail must show.
        RegMethods.Registration g = registerAtTheCounter(server, "A123456789", "D1002");
        // With no saved member, the menu row opens the ID form.
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity query = openQuery(d, M04_i07_Reg_Query.class);

        fillIn(d, query, "A123456789", 1980, 1, 1);
        query.findViewById(R.id.btn_m04i07_query).performClick();
        Activity list = awaitScreen(d, M04_i24_Reg_Query_List.class, 15000);
        awaitNoProgress(d, 15000);
        ListView rows = list.findViewById(R.id.lst_m04i24_register);
        // Exactly the one seeded registration is listed.
        assertEquals(1, rows.getAdapter().getCount());
        List<String> row = textsIn(rows.getAdapter().getView(0, null, rows));
        // The row must hold the patient's name, the number and the department.
        assertTrue(row.toString(), row.contains("李美華") && row.contains(String.valueOf(g.number)) && row.contains("家庭醫學科"));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = awaitScreen(d, M04_i25_Reg_Query_Detail.class, 5000);
        assertEquals(String.valueOf(g.number), ((TextView) detail.findViewById(R.id.txt_m04i25_seq)).getText().toString());
        assertEquals("A123456789", ((TextView) detail.findViewById(R.id.txt_m04i25_idnumber)).getText().toString());

        detail.findViewById(R.id.btn_m04i2_cancel_register).performClick();
        // Cancel first asks for confirmation with a string resource.
        Dialog sure = awaitDialog(d, dlg -> messageOf(dlg).equals(detail.getString(R.string.WantCancalRegister)), 5000);
        press(sure, DialogInterface.BUTTON_POSITIVE);
        awaitMessage(d, m -> m.equals(detail.getString(R.string.CancalRegisterFinished)), 15000);
        // The registration is gone from the server after the cancel.
        assertTrue(RegMethods.of(server.state()).registrations.isEmpty());
        closeDialog();
        // The detail screen closes after the cancel.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSavedFamilyMemberIsQueriedWithoutTyping() throws Exception {
        StandInServer server = StandIn.server();
        RegMethods.Registration g = registerAtTheCounter(server, "F128460528", "D2001");
        // Birthday as yyyyMMdd; idType 1 is the national ID.
        saveFamily("張志明", "19751120", 1, "F128460528");
        // The finally clause removes the saved member, so that later tests expect the ID form
        // again.
        try {
            AppDriver d = new AppDriver();
            Activity users = openQuery(d, M04_I08_Reg_Query_User.class);
            ListView people = users.findViewById(R.id.lst_m04i08_user);
            // Picks the row whose text includes the saved name. If none matches, the name alone is
            // used and tapRow then has to find it.
            tapRow(people, MenusTest.rowTexts(people).stream().filter(t -> t.contains("張志明")).findFirst().orElse("張志明"));
            Activity list = awaitScreen(d, M04_i24_Reg_Query_List.class, 15000);
            awaitNoProgress(d, 15000);
            ListView rows = list.findViewById(R.id.lst_m04i24_register);
            assertEquals(1, rows.getAdapter().getCount());
            List<String> row = textsIn(rows.getAdapter().getView(0, null, rows));
            // The row shows the name the server holds for that ID, not the name saved on the
            // device.
            assertTrue(row.toString(), row.contains("陳志強") && row.contains(String.valueOf(g.number)));
        } finally {
            PatientLogonTest.forgetFamily("F128460528");
        }
    }

    @Test
    public void theMainMenusRegQueryFunctionListsThemThroughTheLoginGateway() throws Exception {
        StandInServer server = StandIn.server();
        RegMethods.Registration g = registerAtTheCounter(server, "A123456789", "D1001");
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        // Finds the index of the RegQuery function in the main menu's list. It throws if the
        // function is missing.
        int i = 0;
        while (!CM999I01_MainMenu.aryFunctions.get(i).function_id.equals("RegQuery")) i++;
        // The function buttons have ids generated from their index, so the id is looked up by name
        // at run time.
        menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName())).performClick();
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        // The login gateway receives the function id, which tells it where to go once the patient
        // is identified.
        assertEquals("RegQuery", gate.getIntent().getStringExtra("theFunctionID"));

        PatientLogonTest.fillIn(d, gate, "A123456789", 1980, 1, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        Activity list = awaitScreen(d, M04_i24_Reg_Query_List.class, 15000);
        // Waits until the list's progress indicator is gone, so that the adapter holds the
        // server's answer.
        awaitNoProgress(d, 15000);
        ListView rows = list.findViewById(R.id.lst_m04i24_register);
        assertEquals(1, rows.getAdapter().getCount());
        List<String> row = textsIn(rows.getAdapter().getView(0, null, rows));
        // The row shows the server's name for this ID and the number of the seeded registration.
        assertTrue(row.toString(), row.contains("王大明") && row.contains(String.valueOf(g.number)));
    }

    @Test
    public void theDetailOpensTheIndoorMapAndSetsAReminder() throws Exception {
        StandInServer server = StandIn.server();
        registerAtTheCounter(server, "A123456789", "D1002");
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity query = openQuery(d, M04_i07_Reg_Query.class);
        fillIn(d, query, "A123456789", 1980, 1, 1);
        query.findViewById(R.id.btn_m04i07_query).performClick();
        Activity list = awaitScreen(d, M04_i24_Reg_Query_List.class, 15000);
        awaitNoProgress(d, 15000);
        ListView rows = list.findViewById(R.id.lst_m04i24_register);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = awaitScreen(d, M04_i25_Reg_Query_Detail.class, 5000);

        // 第三院區 has indoor navigation: the map icon opens it for the department
        detail.findViewById(R.id.map_icon).performClick();
        Activity map = awaitScreen(d, CImageViewer.class, 15000);
        // The expected address is built with the same getNavigationUrl call, for hospital 3 and
        // department 0100.
        assertEquals(CImageViewer.getNavigationUrl("3", null, "0100"), map.getIntent().getStringExtra("URL"));
        map.finish();
        // Settling lets the detail come back on top.
        d.settle(500);

        ToggleButton remind = detail.findViewById(R.id.tb_m04i25_notifity);
        if (remind.isChecked()) remind.performClick(); // off first: a reminder may be set already
        remind.performClick();
        // Runs the toggle's work, including scheduling the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remind.isChecked());
        // The reminder's date and time row appears once the toggle is on.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tbr_m04i25_alarm_datetime).getVisibility());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the earliest alarm without removing it, or null if none is
        // set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("a reminder is set", alarm);
        // The alarm's pending intent carries the app's reminder action.
        assertEquals(CgmhActivity.BC_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void aCancelTheServerNoLongerKnowsShowsItsAnswer() throws Exception {
        StandInServer server = StandIn.server();
        // g is kept so that the same registration can be removed from the server afterwards.
        RegMethods.Registration g = registerAtTheCounter(server, "A123456789", "D1002");
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity query = openQuery(d, M04_i07_Reg_Query.class);
        fillIn(d, query, "A123456789", 1980, 1, 1);
        query.findViewById(R.id.btn_m04i07_query).performClick();
        Activity list = awaitScreen(d, M04_i24_Reg_Query_List.class, 15000);
        awaitNoProgress(d, 15000);
        ListView rows = list.findViewById(R.id.lst_m04i24_register);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = awaitScreen(d, M04_i25_Reg_Query_Detail.class, 5000);
        // meanwhile the registration was cancelled at the counter
        RegMethods.of(server.state()).registrations.remove(g);

        detail.findViewById(R.id.btn_m04i2_cancel_register).performClick();
        press(awaitDialog(d, dlg -> messageOf(dlg).equals(detail.getString(R.string.WantCancalRegister)), 5000),
                DialogInterface.BUTTON_POSITIVE);
        // The server answers that the registration is not found, and the app shows that text.
        String msg = awaitMessage(d, m -> m.contains("查無"), 15000);
        assertTrue(msg, msg.contains("查無此筆掛號資料"));
        // Because the cancel failed, the detail screen stays open.
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void aPatientWithoutRegistrationsIsToldSoOnTheForm() throws Exception {
        StandIn.server();
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity query = openQuery(d, M04_i07_Reg_Query.class);
        fillIn(d, query, "A123456789", 1980, 1, 1);
        query.findViewById(R.id.btn_m04i07_query).performClick();
        // the list screen closes and hands the server's answer back to the form
        String msg = awaitMessage(d, m -> m.contains("查無"), 15000);
        // The answer is shown on the query form, not on the list.
        assertEquals("查無掛號資料", msg);
        // The form is still the top screen.
        assertEquals(M04_i07_Reg_Query.class, d.top().getClass());
    }

    @Test
    public void theQueryFormChecksCaptchaAndIdBeforeAnyCall() throws Exception {
        StandIn.server();
        noFamilySaved();
        AppDriver d = new AppDriver();
        Activity query = openQuery(d, M04_i07_Reg_Query.class);
        EditText captcha = query.findViewById(R.id.btn_m04i07_InputCaptcha);
        // captchaShown answers the code now on the form.
        String answer = captchaShown(d, query);

        // Any four-letter value other than the answer makes the code wrong.
        captcha.setText(answer.equals("AAAA") ? "BBBB" : "AAAA");
        query.findViewById(R.id.btn_m04i07_query).performClick();
        // The captcha is checked first, while the ID is still empty.
        assertEquals(query.getString(R.string.CaptchaWrong), awaitMessage(d, m -> m.contains("驗證碼"), 5000));
        closeDialog();

        captcha.setText(answer);
        query.findViewById(R.id.btn_m04i07_query).performClick();
        // With the captcha right, the empty ID is reported next.
        assertEquals(query.getString(R.string.PleaseInputID), awaitMessage(d, m -> m.startsWith("請輸入"), 5000));
        // Neither check leaves the form.
        assertEquals(M04_i07_Reg_Query.class, d.top().getClass());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** A registration made at the counter: the patient in the first session of the doctor at hospital 3. */
    static RegMethods.Registration registerAtTheCounter(StandInServer server, String idNumber, String doctorID) {
        // The first session of this doctor in hospital 3's list is used.
        for (Data.Session x : server.state().data.sessions("3"))
            if (x.doctorID.equals(doctorID))
                return RegMethods.of(server.state()).add(x, server.state().findPatient(idNumber), "N");
        // Fails if the doctor has no session at hospital 3.
        throw new AssertionError("no session of " + doctorID);
    }

    /** A phone with no family member saved (the menu row then opens the ID form). */
    static void noFamilySaved() {
        if (!PatientLogonTest.userDatabaseMade()) return; // the app not started yet: none saved
        // Deletes every row of the Family table.
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).delete("Family", null, null);
    }

    /** Saves a family member on this device (idType: position in the ID type list, 1 = national ID). */
    static void saveFamily(String name, String birthday, int idType, String id) {
        ContentValues v = new ContentValues();
        v.put(FamilyTableColumn.NAME.getName(), name);
        v.put(FamilyTableColumn.BIRTHDAY.getName(), birthday);
        v.put(FamilyTableColumn.IDTYPE.getName(), idType);
        v.put(FamilyTableColumn.ID.getName(), id);
        // Writes directly into the app's user database, as a saved member would be stored.
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).insert("Family", null, v);
    }

    /** Main menu (hospital 3) → 門診 → 掛號查詢及取消: the screen of this class opens. */
    static Activity openQuery(AppDriver d, Class<? extends Activity> expected) throws Exception {
        Activity menu = mainMenu(d, "3");
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        tapRow(list.findViewById(R.id.lst_static_data), "掛號查詢及取消");
        // Fails if a screen of another class opens.
        return awaitScreen(d, expected, 5000);
    }

    /** Types the ID (the birthday picker opens at the tenth character), picks the birthday, types the captcha. */
    static void fillIn(AppDriver d, Activity query, String id, int year, int month, int day) throws Exception {
        ((EditText) query.findViewById(R.id.edt_m04i07_id_num)).setText(id);
        // Settling lets the picker, which opens after the tenth character, appear.
        d.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("a date picker opens", picker != null && picker.isShowing());
        android.widget.DatePicker p = find(picker.getWindow().getDecorView(), android.widget.DatePicker.class);
        assertNotNull("the dialog holds a date picker", p);
        // DatePicker months count from zero, so January is 0.
        p.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        d.settle(300);
        // The chosen birthday is written into the selector's text.
        assertTrue("the birthday shows", ((TextView) query.findViewById(R.id.btn_m04i07_DateSelector)).getText().length() > 0);
        ((EditText) query.findViewById(R.id.btn_m04i07_InputCaptcha)).setText(captchaShown(d, query));
        // Runs any work the captcha entry posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // A depth-first search that answers the first view of the type, the given view itself
        // included.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        // Null when no view in the tree has the type.
        return null;
    }
}
