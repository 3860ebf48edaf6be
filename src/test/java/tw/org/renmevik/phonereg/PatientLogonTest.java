/*
 * Robolectric tests that reach the patient login screen (CCommonPatientLogon) from the inpatient
 * menus and fill it in as a user would. They check which screen, extras or server message follows
 * for known, unknown, password-protected, incomplete and wrong-captcha entries. fillIn switches to
 * the typing tab when needed, sets the ID, picks the birthday in the DatePickerDialog and copies
 * the captcha answer. That answer is read by reflection from the screen's mCaptcha field once the
 * screen's drawing threads have ended. The bed-upgrade test saves a family member in the app's
 * user database, a file every test shares, so forgetFamily clears that member before and after.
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
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.time.Duration;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.org.renmevik.phonereg.M12.M12_I02_Surgery_List;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I01_FunctionList;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I05_BedUpgrade;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I06_Status;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.dataclass.EncryptDB;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;

/**
 * The patient login gateway (CCommonPatientLogon) as the inpatient menu opens it: ID, birthday from the date
 * picker, the captcha read off the screen, then the network-password check and the function asked.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientLogonTest {

    @Test
    public void knownPatientGoesOnToTheFunctionAsked() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openSurgeryScheduleLogon(d);

        fillIn(d, gate, "A123456789", 1980, 1, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // The birthday reaches the next screen as yyyyMMdd; for example, 1980, 1, 1 becomes
        // 19800101.
        Activity next = awaitScreen(d, M12_I02_Surgery_List.class, 15000);

        assertEquals("3", next.getIntent().getStringExtra("hospital"));
        assertEquals("A123456789", next.getIntent().getStringExtra("idNumber"));
        assertEquals("2", next.getIntent().getStringExtra("IDType"));
        assertEquals("19800101", next.getIntent().getStringExtra("Birthday"));
    }

    @Test
    public void unknownPatientGetsTheServersMessageAndTheGatewayCloses() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openSurgeryScheduleLogon(d);

        fillIn(d, gate, "Z987654321", 1980, 1, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // Server errors are matched by the code in brackets. The gateway stays on top while the
        // error shows.
        String msg = awaitMessage(d, m -> m.contains("[WS099014]"), 15000);
        assertTrue(msg, msg.contains("查無病患資料"));
        assertEquals(CCommonPatientLogon.class, d.top().getClass());

        closeDialog();
        // Pressing OK on this error finishes the gateway itself.
        assertTrue("OK closes the gateway", gate.isFinishing());
    }

    @Test
    public void emptyIdAsksForItAndSendsNothing() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openSurgeryScheduleLogon(d);

        fillIn(d, gate, "", 1980, 1, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // An empty ID is caught on the screen, before any call. The message names the missing
        // field on its own line between dashes.
        String msg = awaitMessage(d, m -> m.contains(gate.getString(R.string.please_input_info)), 5000);
        assertEquals(gate.getString(R.string.please_input_info) + "\n-- " + gate.getString(R.string.id_number) + " --", msg);
        assertEquals(CCommonPatientLogon.class, d.top().getClass());
        assertTrue(!gate.isFinishing());
    }

    @Test
    public void wrongCaptchaIsRefusedBeforeAnyCall() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openSurgeryScheduleLogon(d);

        fillIn(d, gate, "A123456789", 1980, 1, 1);
        EditText captcha = gate.findViewById(R.id.edt_common_captcha);
        String answer = captcha.getText().toString();
        // Only the first character is changed: to 9, or to 0 if it already was 9. So "1234"
        // becomes "9234" and "9234" becomes "0234", which always differs from the answer shown.
        captcha.setText(answer.charAt(0) == '9' ? "0" + answer.substring(1) : "9" + answer.substring(1));
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        String msg = awaitMessage(d, m -> m.contains(gate.getString(R.string.CaptchaWrong)), 5000);
        assertEquals(gate.getString(R.string.CaptchaWrong), msg);
        assertEquals(CCommonPatientLogon.class, d.top().getClass());
    }

    @Test
    public void patientWithANetworkPasswordMustGiveTheRightOne() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity gate = openSurgeryScheduleLogon(d);

        fillIn(d, gate, "B220135795", 1990, 3, 15);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // The password prompt is recognised by its password field, not by its title or text.
        Dialog ask = awaitDialog(d, dlg -> dlg.findViewById(R.id.edt_dialog_password) != null, 15000);
        ((EditText) ask.findViewById(R.id.edt_dialog_password)).setText("0000");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        String msg = awaitMessage(d, m -> m.contains("[WS099011]"), 15000);
        assertTrue(msg, msg.contains("網路密碼錯誤"));
        assertEquals(CCommonPatientLogon.class, d.top().getClass());
        MenusTest.closeDialog();

        // A wrong password leaves the gateway open, so the same entries are sent again without
        // refilling, and the prompt appears again.
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        ask = awaitDialog(d, dlg -> dlg.findViewById(R.id.edt_dialog_password) != null, 15000);
        ((EditText) ask.findViewById(R.id.edt_dialog_password)).setText("1234");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        Activity next = awaitScreen(d, M12_I02_Surgery_List.class, 15000);
        assertEquals("B220135795", next.getIntent().getStringExtra("idNumber"));
        assertEquals("19900315", next.getIntent().getStringExtra("Birthday"));
    }

    @Test
    public void bedUpgradeRequestIsAcceptedAndTheStatusQueryFromTheFamilyTabShowsIt() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity services = openInpatientServices(d);
        forgetFamily("A123456789"); // the app's database lives outside the test's sandbox: start as installed
        // finally removes the saved member even when an assertion fails, so later tests see no
        // family list on the login screen.
        try {
            bedUpgradeThenStatus(d, services);
        } finally {
            forgetFamily("A123456789");
        }
    }

    private void bedUpgradeThenStatus(AppDriver d, Activity services) throws Exception {
        tapRow(services.findViewById(R.id.lv_m26i01_function_list), "病房升等登記");
        Activity bed = d.settle(5000);
        assertEquals(CM26I05_BedUpgrade.class, bed.getClass());
        ((RadioButton) bed.findViewById(R.id.r_m26i05_room_1)).setChecked(true);
        ((RadioButton) bed.findViewById(R.id.r_m26i05_room_2_2)).setChecked(true);
        // Sending the room choice opens the login gateway with BedUpgrade as the function; the
        // request is sent after login.
        bed.findViewById(R.id.btn_m26i05_send).performClick();
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("BedUpgrade", gate.getIntent().getStringExtra("theFunctionID"));
        fillIn(d, gate, "A123456789", 1980, 1, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();

        // The success dialog is found by its title. Its message lists both chosen rooms in the
        // order they were picked.
        Dialog done = awaitDialog(d, dlg -> "完成".equals(titleOf(dlg)), 15000);
        assertEquals("儲存成功\n登記第一順位 " + gate.getString(R.string.m26_bed_room1) + "\n第二順位 "
                + gate.getString(R.string.m26_bed_room2), messageOf(done));
        press(done, DialogInterface.BUTTON_NEUTRAL);
        // not yet one of the family: the gateway offers to keep the patient; yes
        Dialog keep = awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(titleOf(dlg)), 5000);
        press(keep, DialogInterface.BUTTON_POSITIVE);
        // After the patient is kept, the app returns to the function list rather than to a result
        // screen.
        Activity list = awaitScreen(d, CM26I01_FunctionList.class, 5000);

        tapRow(list.findViewById(R.id.lv_m26i01_function_list), "病房升等進度查詢");
        Activity gate2 = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate2.getClass());
        assertEquals("StatusQuery", gate2.getIntent().getStringExtra("theFunctionID"));
        // Because a family member is now saved, the gateway shows the family list, with each ID
        // masked except its first and last characters: A123456789 appears as A********9.
        ListView family = gate2.findViewById(R.id.lv_common_patient_logon_family);
        assertEquals(View.VISIBLE, family.getVisibility());
        tapRow(family, "A********9");
        Activity status = awaitScreen(d, CM26I06_Status.class, 15000);
        // The status screen gets the first status text, and only the first arrow head is visible.
        assertEquals(gate.getString(R.string.m26_status_01), status.getIntent().getStringExtra("Txt"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.img_m26i06_arrow_head_01).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.img_m26i06_arrow_head_02).getVisibility());
    }

    @Test
    public void statusQueryWithoutARequestShowsTheServersMessage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity services = openInpatientServices(d);

        tapRow(services.findViewById(R.id.lv_m26i01_function_list), "病房升等進度查詢");
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        fillIn(d, gate, "F128460528", 1975, 11, 20);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // This patient has no bed-upgrade request, so the server's no-data message is expected and
        // the gateway stays on top.
        String msg = awaitMessage(d, m -> m.contains("查無"), 15000);
        assertTrue(msg, msg.contains("查無病房升等申請資料"));
        assertEquals(CCommonPatientLogon.class, d.top().getClass());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Removes a family member saved on this device (the user database is a file shared by every test). */
    static void forgetFamily(String idNumber) {
        if (!userDatabaseMade()) return; // the app not started yet: none saved
        // The delete matches the ID column case-insensitively, so a stored lowercase ID is removed
        // as well.
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext())
                .delete("Family", FamilyTableColumn.ID.getName() + "=? COLLATE NOCASE", new String[] {idNumber});
    }

    /** Whether the app has made its user database yet (opening it earlier breaks MyDB for the whole JVM). */
    static boolean userDatabaseMade() {
        // Only the existence of the file is checked; the database is not opened here.
        return new java.io.File(EncryptDB.DB_PATH + EncryptDB.DB_USER_NAME).exists();
    }

    /** Main menu (hospital 3) → 住院服務 button → 住院服務 row: the inpatient services list. */
    static Activity openInpatientServices(AppDriver d) throws Exception {
        Activity list = AdmissionTest.openInpatientServicesFromTheNewMenu(d);
        tapRow(list.findViewById(R.id.lst_static_data), "住院服務");
        Activity services = d.settle(5000);
        assertEquals(CM26I01_FunctionList.class, services.getClass());
        return services;
    }

    /** Main menu (hospital 3) → 住院 → 手術排程查詢: the gateway for OPQuery, with the extras the menu gives it. */
    static Activity openSurgeryScheduleLogon(AppDriver d) throws Exception {
        // Hospital 3 is saved before the start, so the gateway receives 3 as its hospital extra.
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_hospitalized).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        tapRow(list.findViewById(R.id.lst_static_data), "手術排程查詢");
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("OPQuery", gate.getIntent().getStringExtra("theFunctionID"));
        return gate;
    }

    /** Types the ID, picks the birthday in the date picker and types the captcha shown. */
    static void fillIn(AppDriver d, Activity gate, String id, int year, int month, int day) throws Exception {
        if (gate.findViewById(R.id.sv_common_patient_logon_pat_input).getVisibility() != View.VISIBLE) {
            // family members are saved on this device: the typing tab is the second one
            ((TabLayout) gate.findViewById(R.id.tabs_common_patient_logon)).getTabAt(1).view.performClick();
            // The short settle lets the tab change show the input fields before they are filled.
            d.settle(300);
        }
        ((EditText) gate.findViewById(R.id.edt_common_id_num)).setText(id);

        // The birthday field is not typed into. Tapping it opens a DatePickerDialog, which the
        // awaitDialog predicate below selects by type.
        gate.findViewById(R.id.edt_common_birthday).performClick();
        Dialog picker = awaitDialog(d, dlg -> dlg instanceof DatePickerDialog, 5000);
        // updateDate takes zero-based months, hence month - 1. For example, 1990, 3, 15 passes
        // index 2, which is March.
        assertTrue("a date picker opens", picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(year, month - 1, day);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
        assertTrue("the birthday shows", ((EditText) gate.findViewById(R.id.edt_common_birthday)).getText().length() > 0);

        ((EditText) gate.findViewById(R.id.edt_common_captcha)).setText(captchaShown(d, gate));
    }

    /** The captcha the screen shows (what a user reads off the picture), once the picture is drawn. */
    static String captchaShown(AppDriver d, Activity screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so mCaptcha must be declared
        // there and not on a superclass.
        Field f = screen.getClass().getDeclaredField("mCaptcha");
        f.setAccessible(true);
        // the picture is drawn to the size of a laid-out label: let the screen's frames run until every
        // captcha the screen started is drawn and on screen (showing one empties the typed captcha)
        long end = System.currentTimeMillis() + 10000;
        boolean drawing = true;
        // The loop runs while a drawing thread is alive or no captcha is set yet, for up to 10
        // seconds. A thread that ends during a pass still gets that pass's frames, so its posted
        // picture is shown before the loop exits.
        while ((drawing || f.get(screen) == null) && System.currentTimeMillis() < end) {
            drawing = drawingCaptcha(screen); // a drawing that has ended has posted its picture: the frames below show it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            d.settle(50);
        }
        assertNotNull("a captcha is shown", f.get(screen));
        // answer is the text the drawn picture shows.
        return ((Captcha) f.get(screen)).answer;
    }

    /** Whether the screen is still drawing a captcha: a thread its reloadCaptcha started still runs. */
    static boolean drawingCaptcha(Activity screen) throws IllegalAccessException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Class<?> type = t.getClass();
            // A thread counts only if its class is local or anonymous, declared inside a method
            // named reloadCaptcha, and has a binary name that starts with the screen's class name
            // followed by $.
            if (!type.getName().startsWith(screen.getClass().getName() + "$") || type.getEnclosingMethod() == null
                    || !type.getEnclosingMethod().getName().equals("reloadCaptcha")) continue;
            // A captured field that holds this very screen ties the thread to this instance.
            // Threads of another screen of the same class are ignored, since fields are compared
            // by identity.
            for (Field x : type.getDeclaredFields()) {
                x.setAccessible(true);
                if (x.get(t) == screen) return true;
            }
        }
        return false;
    }

    /** Runs the app until the screen of this class is on top. */
    static Activity awaitScreen(AppDriver d, Class<? extends Activity> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Activity top = d.settle(200);
            // The top activity must be exactly of this class; a subclass does not match.
            if (top != null && top.getClass() == type) return top;
        }
        // On timeout, the failure names the top screen and, if one is showing, the latest dialog's
        // message.
        Dialog dlg = ShadowDialog.getLatestDialog();
        throw new AssertionError("no " + type.getSimpleName() + "; top " + d.top().getClass().getSimpleName()
                + (dlg != null && dlg.isShowing() ? ", dialog: " + MenusTest.messageOf(dlg) : ""));
    }
}
