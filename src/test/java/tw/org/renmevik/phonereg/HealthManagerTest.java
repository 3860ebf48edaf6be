/*
 * Drives the health-manager screens under Robolectric against the server from StandIn.server(), as
 * a member would: sign-up confirmed with the number the server sends, login checks, password
 * reset, self-measurements added online and offline and listed by range, and the creatinine
 * record. Every test enters through healthLogin, which clears the login state held in
 * M11_GlobalVar and the main menu's token, can empty the phone's measurement table, and opens the
 * login screen; logIn and selfMeasurements build on it. Results on the server side are read back
 * through HealthMethods on server.state(), and rows kept on the phone through PhyMeasureDBHelper
 * on userDB().
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.PrenatalTest.await;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.HealthMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M11.CM11I12_Privacy;
import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.M11.M11_I02_Member_Register;
import tw.org.renmevik.phonereg.M11.M11_I04_02_PhyMeaSure_Record;
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeaSureDateSelect;
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeaSureList;
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeasureaAdd;
import tw.org.renmevik.phonereg.M11.M11_I11_Reset_Password_01;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;

/**
 * The health manager (健康管理) from the main menu's button, used as a member would, against the stand-in server:
 * sign-up, login, forgotten password, self-measurements and the lab-value record.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthManagerTest {

    /** The member data.json seeds (陳大文). */
    static final String ACCOUNT = "dawen.chen@example.com", PASSWORD = "Health2024", ID = "A123456789";

    /**
     * Rows the health-manager menu must show after a successful login, in this order; they are
     * compared with the list's row texts.
     */
    static final List<String> MENU = Arrays.asList("自我量測紀錄", "腎功能檢驗值(肌酸酐)", "衛教園地", "藥品查詢與衛教說明", "孕婦健康手冊", "健康資料上傳", "藥品使用小總管", "電子發票查詢");

    /**
     * Registers a new member, confirms the number the server sent, and logs in with the new
     * account to reach the menu.
     */
    @Test
    public void signUpVerifyThenLogInShowsTheHealthManagerMenu() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity login = healthLogin(d);

        login.findViewById(R.id.btn_m11i01_reg).performClick();
        Activity privacy = d.settle(5000);
        assertEquals(CM11I12_Privacy.class, privacy.getClass());
        privacy.findViewById(R.id.btn_m11i12_nextpage).performClick();
        Activity reg = d.settle(5000);
        assertEquals(M11_I02_Member_Register.class, reg.getClass());

        fillSignUp(reg, "meiling.lin@example.com", "Mei1990", "b220135795", "林美玲", "0912000002");
        ((Spinner) reg.findViewById(R.id.sp_m11i02_sex)).setSelection(1);
        reg.findViewById(R.id.btn_m11i02_birthday).performClick();
        // Months count from 0, so 2 is March and the birthday button then reads 1990/03/15.
        pickDate(1990, 2, 15);
        assertEquals("1990/03/15", text(reg, R.id.btn_m11i02_birthday));
        reg.findViewById(R.id.btn_m11i02_register).performClick();
        // Registering sends a verification number; the screen then shows its verify area and
        // disables the register button.
        MenusTest.awaitMessage(d, m -> m.equals(reg.getString(R.string.m11i02_verify_sent)), 15000);
        MenusTest.closeDialog();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lay_m11i02_verify).getVisibility());
        assertFalse(reg.findViewById(R.id.btn_m11i02_register).isEnabled());

        // The server holds the member unverified, with the birthday as yyyyMMdd and sex F for
        // spinner position 1. The ID was typed in lower case but is looked up in upper case.
        HealthMethods.Member pending = HealthMethods.member(server.state(), "B220135795");
        assertFalse(pending.verified);
        assertEquals("19900315", pending.birthday);
        assertEquals("F", pending.sex);

        // the number the server sent to the member
        String number = HealthMethods.of(server.state()).lastNumberSentTo("meiling.lin@example.com");
        // The server records the last number it sent to each mail address, so the test can type it
        // in as the member would.
        assertNotNull(number);
        ((EditText) reg.findViewById(R.id.edt_m11i02_verify)).setText(number);
        reg.findViewById(R.id.btn_m11i02_verify).performClick();
        MenusTest.awaitMessage(d, m -> m.equals(reg.getString(R.string.m11i02_register_ok)), 15000);
        MenusTest.closeDialog();
        d.settle(2000);
        // After the number is accepted the registration screen finishes, and the server marks the
        // member verified.
        assertTrue(reg.isFinishing());
        assertTrue(HealthMethods.member(server.state(), "B220135795").verified);

        // back from the notice to the login screen, then in with the new account
        privacy.findViewById(R.id.btn_m11i12_cancel).performClick();
        // The notice screen stayed open under the registration; its cancel button leads back to
        // the login screen.
        assertEquals(M11_I01_Logon.class, d.settle(3000).getClass());
        Activity menu = logIn(d, login, "meiling.lin@example.com", "Mei1990");
        assertEquals(CStaticData.class, menu.getClass());
        // The menu is a CStaticData screen opened with type healthmgr_list.
        assertEquals("healthmgr_list", menu.getIntent().getStringExtra("type"));
        assertEquals(MENU, MenusTest.rowTexts(menu.findViewById(R.id.lst_static_data)));
        // Login fills memberInfo in M11_GlobalVar from the server's member record and sets
        // isHealthLogin.
        assertEquals("B220135795", M11_GlobalVar.getInstance().memberInfo.IdentifyNumber);
        assertEquals("林美玲", M11_GlobalVar.getInstance().memberInfo.ChineseName);
        assertEquals("Y", M11_GlobalVar.getInstance().memberInfo.isCGMHPT);
        assertTrue(M11_GlobalVar.getInstance().isHealthLogin);
    }

    /**
     * Three refusals on the sign-up form: missing fields caught before sending, an ID already
     * registered, and a mail address already in use.
     */
    @Test
    public void signUpChecksTheFormAndTheServerRefusesATakenIdOrAccount() throws Exception {
        StandInServer server = StandIn.server();
        // Member count taken before the first attempt, to show later that the incomplete form sent
        // nothing.
        int members = HealthMethods.of(server.state()).members.size();
        AppDriver d = new AppDriver();
        Activity login = healthLogin(d);
        login.findViewById(R.id.btn_m11i01_reg).performClick();
        d.settle(5000).findViewById(R.id.btn_m11i12_nextpage).performClick();
        Activity reg = d.settle(5000);

        // empty fields are listed, nothing is sent
        fillSignUp(reg, "x@example.com", "pw", "", "", "0912345678");
        reg.findViewById(R.id.btn_m11i02_register).performClick();
        String msg = MenusTest.awaitMessage(d, m -> m.contains(reg.getString(R.string.m11i02_input_complete)), 5000);
        // The message lists each missing item on its own line in form order (ID, name, birthday)
        // and ends with the complete-input line. Mail, password and mobile were filled, so they do
        // not appear.
        assertEquals(reg.getString(R.string.m11i02_input_idnumber) + "\n" + reg.getString(R.string.m11i02_input_name) + "\n"
                + reg.getString(R.string.HelperPleaseSelectBirthday) + "\n" + reg.getString(R.string.m11i02_input_complete), msg);
        MenusTest.closeDialog();
        assertEquals(members, HealthMethods.of(server.state()).members.size());

        // the ID of a member who is already signed up: told to log in, the member stays as it was
        fillSignUp(reg, "someone.else@example.com", "pw", ID, "陳大文", "0912000001");
        // A birthday is picked this time (1980/01/01, month 0), so only the server's check on the
        // ID is left.
        reg.findViewById(R.id.btn_m11i02_birthday).performClick();
        pickDate(1980, 0, 1);
        reg.findViewById(R.id.btn_m11i02_register).performClick();
        MenusTest.awaitMessage(d, m -> m.equals(reg.getString(R.string.m11i02_member_exist)), 15000);
        MenusTest.closeDialog();
        // The existing member keeps its original account, not the one typed on the form.
        assertEquals(ACCOUNT, HealthMethods.member(server.state(), ID).account);
        // On this refusal the verify area stays hidden, since no number was sent.
        assertEquals(View.GONE, reg.findViewById(R.id.lay_m11i02_verify).getVisibility());

        // a new ID with an account another member uses: the server says N and its message is shown
        fillSignUp(reg, ACCOUNT, "pw", "F128460528", "張志明", "0912000003");
        reg.findViewById(R.id.btn_m11i02_register).performClick();
        MenusTest.awaitMessage(d, m -> m.contains("此 E-mail 帳號已有人使用"), 15000);
        MenusTest.closeDialog();
        // The server refused the taken account, so no member exists for the new ID.
        assertNull(HealthMethods.member(server.state(), "F128460528"));
    }

    /**
     * Two refusals before anything is sent, then one from the server; no login happens.
     */
    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity login = healthLogin(d);

        setText(login, R.id.edt_m11i01_mail, ACCOUNT);
        login.findViewById(R.id.btn_m11i01_logon).performClick();
        // With the password empty, the message is the password line followed by the HelperError2
        // line.
        assertEquals(login.getString(R.string.HelperPassword) + "\n" + login.getString(R.string.HelperError2),
                MenusTest.awaitMessage(d, m -> m.endsWith(login.getString(R.string.HelperError2)), 5000));
        MenusTest.closeDialog();

        setText(login, R.id.edt_m11i01_mail, "dawen.chen");
        setText(login, R.id.edt_m11i01_password, PASSWORD);
        login.findViewById(R.id.btn_m11i01_logon).performClick();
        // An account that is not an email address is refused with this exact message.
        assertEquals("帳號不是合法的 email", MenusTest.awaitMessage(d, m -> m.contains("email"), 5000));
        MenusTest.closeDialog();

        setText(login, R.id.edt_m11i01_mail, ACCOUNT);
        setText(login, R.id.edt_m11i01_password, "wrong-password");
        login.findViewById(R.id.btn_m11i01_logon).performClick();
        String refused = MenusTest.awaitMessage(d, m -> m.contains("帳號或密碼錯誤"), 15000);
        // The server's refusal is shown behind a bracketed source-and-code prefix.
        assertTrue(refused, refused.startsWith("[H][WS011002]"));
        MenusTest.closeDialog();
        assertEquals(M11_I01_Logon.class, d.settle(1000).getClass());
        // After the refusal the app stays on the login screen and the login flag stays false.
        assertFalse(M11_GlobalVar.getInstance().isHealthLogin);
    }

    /**
     * Asks for a reset number, tries a wrong one, then sets a new password with the right one. The
     * old password then fails and the new one logs in.
     */
    @Test
    public void forgottenPasswordSetsANewOneThatWorksOnTheNextLogin() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity login = healthLogin(d);

        login.findViewById(R.id.btnResetPassword).performClick();
        Activity reset = d.settle(5000);
        assertEquals(M11_I11_Reset_Password_01.class, reset.getClass());
        // The ID is typed in lower case; the server matches it to member ID all the same.
        setText(reset, R.id.edt_m11i11_idnumber, "a123456789");
        setText(reset, R.id.edt_m11i11_mail, ACCOUNT);
        reset.findViewById(R.id.btn_m11i11_send).performClick();
        MenusTest.awaitMessage(d, m -> m.equals(reset.getString(R.string.m11i11_reset_sent)), 15000);
        MenusTest.closeDialog();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.lay_m11i11_verify).getVisibility());
        String number = HealthMethods.of(server.state()).lastNumberSentTo(ACCOUNT);

        // a wrong number: the server says N, the password stays
        setText(reset, R.id.edt_m11i11_verify, "000000".equals(number) ? "111111" : "000000");
        setText(reset, R.id.edt_m11i11_new_password, "NewPass99");
        reset.findViewById(R.id.btn_m11i11_change).performClick();
        MenusTest.awaitMessage(d, m -> m.contains("驗證碼錯誤"), 15000);
        MenusTest.closeDialog();
        // The rejected attempt leaves the stored password unchanged.
        assertEquals(PASSWORD, HealthMethods.member(server.state(), ID).password);

        setText(reset, R.id.edt_m11i11_verify, number);
        reset.findViewById(R.id.btn_m11i11_change).performClick();
        // await polls until the reset screen finishes, up to 15 s.
        await(d, reset::isFinishing, 15000);
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // the login screen shows what the server said
        shadowOf(login).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        MenusTest.awaitMessage(d, m -> m.equals("密碼已變更，請以新密碼登入"), 5000);
        MenusTest.closeDialog();

        setText(login, R.id.edt_m11i01_mail, ACCOUNT);
        // The old password is tried first and must now be refused.
        setText(login, R.id.edt_m11i01_password, PASSWORD);
        login.findViewById(R.id.btn_m11i01_logon).performClick();
        MenusTest.awaitMessage(d, m -> m.contains("帳號或密碼錯誤"), 15000);
        MenusTest.closeDialog();
        Activity menu = logIn(d, login, ACCOUNT, "NewPass99");
        assertEquals(MENU, MenusTest.rowTexts(menu.findViewById(R.id.lst_static_data)));
    }

    /**
     * Adds a measurement online and finds it in the default week list. A second entry at the same
     * time is refused by the server and does not appear in the list.
     */
    @Test
    public void addedMeasurementIsListedInTheWeekAndTheSameTimeTwiceIsRefused() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity select = selfMeasurements(d);
        assertEquals(View.VISIBLE, select.findViewById(R.id.btn_add).getVisibility());

        select.findViewById(R.id.btn_add).performClick();
        Activity add = d.settle(5000);
        assertEquals(M11_I04_PhyMeasureaAdd.class, add.getClass());
        // The add screen is opened with internet true while a connection is present.
        assertTrue(add.getIntent().getBooleanExtra("internet", false));
        // nothing entered: the screen says so and sends nothing
        add.findViewById(R.id.btn_m11i04_add_save).performClick();
        assertEquals(add.getString(R.string.m11i04_add_empty),
                MenusTest.awaitMessage(d, m -> m.equals(add.getString(R.string.m11i04_add_empty)), 5000));
        MenusTest.closeDialog();

        add.findViewById(R.id.btn_m11i04_add_time).performClick();
        // 7:30 picked here is stored on the server under the day as yyyyMMdd, a space, and 0730.
        pickTime(7, 30);
        setText(add, R.id.edt_m11i04_add_nbps, "128");
        setText(add, R.id.edt_m11i04_add_nbpd, "82");
        setText(add, R.id.edt_m11i04_add_pulse, "72");
        setText(add, R.id.edt_m11i04_add_weight, "70");
        setText(add, R.id.edt_m11i04_add_height, "175");
        add.findViewById(R.id.btn_m11i04_add_save).performClick();
        MenusTest.awaitMessage(d, m -> m.equals(add.getString(R.string.m11i04_add_ok)), 15000);
        MenusTest.closeDialog();
        d.settle(2000);
        assertTrue(add.isFinishing());
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The server keeps each member's measurements by ID, then by that day-and-time key, then
        // by field name.
        Map<String, String> stored = HealthMethods.of(server.state()).measurements.get(ID).get(today + " 0730");
        assertEquals("128", stored.get("NBPs"));
        // Weight 70 and height 175 give 70 / 1.75² = 70 / 3.0625 ≈ 22.857, stored as 22.9 with one
        // decimal.
        assertEquals("22.9", stored.get("BMI"));

        // the same time again: refused by the server, its message shown
        select.findViewById(R.id.btn_add).performClick();
        Activity again = d.settle(5000);
        again.findViewById(R.id.btn_m11i04_add_time).performClick();
        pickTime(7, 30);
        setText(again, R.id.edt_m11i04_add_weight, "71");
        again.findViewById(R.id.btn_m11i04_add_save).performClick();
        MenusTest.awaitMessage(d, m -> m.contains("此時間已有量測紀錄"), 15000);
        MenusTest.closeDialog();
        // The refused screen stays open; its back button closes it.
        assertFalse(again.isFinishing());
        again.findViewById(R.id.btn_m11i04_add_back).performClick();
        d.settle(2000);

        // the last week (the default range)
        select.findViewById(R.id.btn_go_query).performClick();
        Activity list = d.settle(5000);
        assertEquals(M11_I04_PhyMeaSureList.class, list.getClass());
        // awaitRows waits until at least one row is listed, then the test expects exactly one.
        List<String> rows = awaitRows(d, list, 1);
        assertEquals(1, rows.size());
        String row = rows.get(0);
        // The row begins with today's date in yyyy/MM/dd and the picked time 07:30.
        assertTrue(row, row.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 07:30"));
        assertTrue(row, row.contains("血壓 128/82 mmHg") && row.contains("脈搏 72 次/分") && row.contains("BMI 22.9"));
        // The refused 71 kg entry must not appear in the row.
        assertFalse(row, row.contains("體重 71"));
    }

    /**
     * Range checks on the custom dates: longer than 30 days and end before start are both refused
     * on the select screen, while exactly 30 days opens the list, which is empty.
     */
    @Test
    public void customRangeOverThirtyDaysOrBackwardsIsRefusedAndAnEmptyRangeSaysNoData() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity select = selfMeasurements(d);
        LocalDate today = LocalDate.now();

        // Choosing custom shows the start and end date buttons.
        select.findViewById(R.id.radio_custom).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.layout_custom).getVisibility());
        select.findViewById(R.id.btn_start_date).performClick();
        // A start 31 days before today, with the end left unchanged, is refused as too many days.
        LocalDate start = today.minusDays(31);
        pickDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        select.findViewById(R.id.btn_go_query).performClick();
        assertEquals(select.getString(R.string.Phy_MsgTitle_OverDays),
                MenusTest.awaitMessage(d, m -> m.equals(select.getString(R.string.Phy_MsgTitle_OverDays)), 5000));
        MenusTest.closeDialog();
        // The refusal keeps the select screen on top.
        assertEquals(M11_I04_PhyMeaSureDateSelect.class, d.settle(1000).getClass());

        select.findViewById(R.id.btn_end_date).performClick();
        // An end one day before the start is refused as a failed date selection.
        LocalDate end = start.minusDays(1);
        pickDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        select.findViewById(R.id.btn_go_query).performClick();
        assertEquals(select.getString(R.string.Phy_MsgTitle_DateSelectFailed),
                MenusTest.awaitMessage(d, m -> m.equals(select.getString(R.string.Phy_MsgTitle_DateSelectFailed)), 5000));
        MenusTest.closeDialog();

        // exactly 30 days is allowed; nothing was measured then
        select.findViewById(R.id.btn_end_date).performClick();
        // The end 30 days after the start (one day before today) is accepted; no measurement falls
        // in that span.
        end = start.plusDays(30);
        pickDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        select.findViewById(R.id.btn_go_query).performClick();
        Activity list = d.settle(5000);
        assertEquals(M11_I04_PhyMeaSureList.class, list.getClass());
        // The list is opened with queryFlag 3 for this custom range.
        assertEquals(3, list.getIntent().getIntExtra("queryFlag", -1));
        d.settle(3000);
        // Dialogs the list shows on opening are dismissed before its views are read.
        MenusTest.dismissStartDialogs(d);
        // The range line shows both dates as yyyy/MM/dd joined by a full-width tilde with spaces.
        assertEquals(start.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " ～ " + end.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                text(list, R.id.txt_m11i04_list_range));
        assertEquals(0, ((ListView) list.findViewById(R.id.lst_m11i04_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_m11i04_list_empty).getVisibility());
        assertTrue(AppDriver.visibleTexts(list).contains("查無資料"));
    }

    /**
     * Without a connection, a measurement is kept only on the phone and listed as not uploaded.
     * After logging in again online and accepting the upload prompt, the server has it and the
     * phone's copy is gone.
     */
    @Test
    public void measurementAddedOfflineStaysOnThePhoneUntilTheMenuUploadsIt() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity select = selfMeasurements(d);

        ConnectivityManager cm = (ConnectivityManager) select.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting the active network to null makes the app see no connection; the original info is
        // kept in online so it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        select.findViewById(R.id.btn_add).performClick();
        // no connection: the app says so; its button goes on without one
        Dialog offline = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).contains("網路連線"), 5000);
        MenusTest.press(offline, DialogInterface.BUTTON_POSITIVE);
        Activity add = d.settle(5000);
        assertEquals(M11_I04_PhyMeasureaAdd.class, add.getClass());
        // The add screen is opened with internet false.
        assertFalse(add.getIntent().getBooleanExtra("internet", true));
        add.findViewById(R.id.btn_m11i04_add_time).performClick();
        pickTime(21, 5);
        setText(add, R.id.edt_m11i04_add_sugar, "105");
        add.findViewById(R.id.btn_m11i04_add_save).performClick();
        // Saving offline shows the kept-on-phone message, and the server receives nothing for this
        // member.
        MenusTest.awaitMessage(d, m -> m.equals(add.getString(R.string.m11i04_add_local)), 5000);
        MenusTest.closeDialog();
        d.settle(2000);
        assertTrue(add.isFinishing());
        assertNull(HealthMethods.of(server.state()).measurements.get(ID));

        // still offline, the list shows it as kept on the phone
        select.findViewById(R.id.btn_go_query).performClick();
        Activity list = d.settle(5000);
        List<String> rows = awaitRows(d, list, 1);
        assertEquals(1, rows.size());
        // The listed row carries the time 21:05, the not-yet-uploaded tag and the blood sugar with
        // its unit.
        assertTrue(rows.get(0), rows.get(0).contains("21:05") && rows.get(0).contains("手機中尚未上傳") && rows.get(0).contains("血糖 105 mg/dL"));

        // online again: the health manager's menu offers the upload
        shadowOf(cm).setActiveNetworkInfo(online);
        // A new driver and healthLogin with clearPhone false keep the phone's waiting row, so the
        // menu finds it after login.
        AppDriver again = new AppDriver();
        Activity login = healthLogin(again, false);
        logIn(again, login, ACCOUNT, PASSWORD);
        // After login, the app asks whether to upload what is kept on the phone.
        Dialog upload = MenusTest.awaitDialog(again, dlg -> login.getString(R.string.Phy_MsgTitle_DataUpload).equals(MenusTest.messageOf(dlg)), 15000);
        MenusTest.press(upload, DialogInterface.BUTTON_POSITIVE);
        // the server has it once WS51N is answered; the phone's copy is dropped when the app reads that answer
        long end = System.currentTimeMillis() + 15000;
        // Polls until the server holds the measurement and the phone's table is empty, or until 15
        // s pass; the asserts below then check both.
        while ((HealthMethods.of(server.state()).measurements.get(ID) == null || PhyMeasureDBHelper.getData(userDB()).size() > 0)
                && System.currentTimeMillis() < end) again.settle(200);
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("105", HealthMethods.of(server.state()).measurements.get(ID).get(today + " 2105").get("Sugar"));
        assertEquals(0, PhyMeasureDBHelper.getData(userDB()).size());
    }

    /**
     * The creatinine row opens the lab-value record screen with title, unit, reference range and
     * this member's values.
     */
    @Test
    public void creatinineRowShowsTheMembersLabValues() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = logIn(d, healthLogin(d), ACCOUNT, PASSWORD);
        MenusTest.tapRow(menu.findViewById(R.id.lst_static_data), "腎功能檢驗值(肌酸酐)");
        Activity record = null;
        long end = System.currentTimeMillis() + 15000;
        // The loop has an empty body: each settle(300) returns the top activity into record. The
        // loop stops once that is the record screen or 15 s have passed.
        while (System.currentTimeMillis() < end && !((record = d.settle(300)) instanceof M11_I04_02_PhyMeaSure_Record)) {
        }
        assertEquals(M11_I04_02_PhyMeaSure_Record.class, record.getClass());
        assertEquals("腎功能檢驗值(肌酸酐)", text(record, R.id.txt_m11i04_02_title));
        assertEquals("單位：mg/dL", text(record, R.id.txt_m11i04_02_unit));
        assertEquals("參考值：0.7-1.3", text(record, R.id.txt_m11i04_02_reference));
        List<String> rows = MenusTest.rowTexts(record.findViewById(R.id.lst_m11i04_02_record));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // Rows come newest first, dated 14, 90 and 200 days before today, each with its value and
        // unit.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(14).format(f) + " 1.0 mg/dL",
                LocalDate.now().minusDays(90).format(f) + " 1.2 mg/dL",
                LocalDate.now().minusDays(200).format(f) + " 1.1 mg/dL"), rows);
    }

    // ---- what a member does --------------------------------------------------------------------------------

    /**
     * From the launcher to the main menu of hospital 3, then its health-manager button: the login screen. Nobody is
     * logged in and no measurement waits on the phone.
     */
    static Activity healthLogin(AppDriver d) throws Exception {
        return healthLogin(d, true);
    }

    /**
     * Resets the static login state (flag false, memberInfo null, empty account and token), so
     * each test starts logged out whatever ran before it in the same process. When clearPhone is
     * true, it deletes from the phone's measurement table with no condition, after the main menu
     * is up and before the health-manager button is pressed.
     */
    static Activity healthLogin(AppDriver d, boolean clearPhone) throws Exception {
        M11_GlobalVar.getInstance().isHealthLogin = false;
        M11_GlobalVar.getInstance().memberInfo = null;
        M11_GlobalVar.getInstance().loginAccount = "";
        CM999I01_MainMenu.theHealthMgrToken = "";
        Activity main = MenusTest.mainMenu(d, "3");
        if (clearPhone) PhyMeasureDBHelper.deleteData(userDB(), PhyMeasureDBHelper.table_name_PhyMeasure, null);
        main.findViewById(R.id.btn_m999i01_health_manager).performClick();
        Activity login = d.settle(5000);
        assertEquals(M11_I01_Logon.class, login.getClass());
        return login;
    }

    /** Enters the account and password and taps login; answers the health-manager menu. */
    static Activity logIn(AppDriver d, Activity login, String account, String password) throws Exception {
        // After the tap, polls every 300 ms for the menu screen for up to 15 s and fails if it
        // never appears.
        setText(login, R.id.edt_m11i01_mail, account);
        setText(login, R.id.edt_m11i01_password, password);
        login.findViewById(R.id.btn_m11i01_logon).performClick();
        long end = System.currentTimeMillis() + 15000;
        Activity top = login;
        while (System.currentTimeMillis() < end && !(top instanceof CStaticData)) top = d.settle(300);
        assertEquals(CStaticData.class, top.getClass());
        return top;
    }

    /** Logged in as the seeded member, the menu's self-measurement row. */
    static Activity selfMeasurements(AppDriver d) throws Exception {
        // The select screen is opened with flag S for this row.
        Activity menu = logIn(d, healthLogin(d), ACCOUNT, PASSWORD);
        MenusTest.tapRow(menu.findViewById(R.id.lst_static_data), "自我量測紀錄");
        Activity select = d.settle(5000);
        assertEquals(M11_I04_PhyMeaSureDateSelect.class, select.getClass());
        assertEquals("S", select.getIntent().getStringExtra("flag"));
        return select;
    }

    /**
     * Opens the user database through MyDB, with the key from MyKey, both obtained from the
     * application context.
     */
    static SQLiteDatabase userDB() {
        Context ctx = ApplicationProvider.getApplicationContext();
        return MyDB.getInstance(MyKey.getInstance(ctx).key, ctx).userDB;
    }

    private static void fillSignUp(Activity reg, String mail, String password, String id, String name, String mobile) {
        setText(reg, R.id.edt_m11i02_mail, mail);
        setText(reg, R.id.edt_m11i02_password, password);
        setText(reg, R.id.edt_m11i02_idnumber, id);
        setText(reg, R.id.edt_m11i02_name, name);
        setText(reg, R.id.edt_m11i02_mobile, mobile);
    }

    /** The date picker that is showing: picks the date (month from 0) and taps OK. */
    private static void pickDate(int year, int month, int day) {
        // Takes the most recently shown dialog, which must be a showing DatePickerDialog. The
        // month is counted from 0, as DatePickerDialog expects.
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.updateDate(year, month, day);
        MenusTest.press(dlg, DialogInterface.BUTTON_POSITIVE);
    }

    /** The time picker that is showing: picks the time and taps OK. */
    private static void pickTime(int hour, int minute) {
        // Takes the most recently shown dialog, which must be a showing TimePickerDialog, and sets
        // hour and minute on a 24-hour scale.
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.updateTime(hour, minute);
        MenusTest.press(dlg, DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the app until the list of the measurement list screen has at least this many rows; answers their texts. */
    private static List<String> awaitRows(AppDriver d, Activity list, int atLeast) throws Exception {
        // Polls the list's adapter count every 200 ms for up to 15 s, then settles another 500 ms
        // before reading the rows. The rows are returned even when fewer than atLeast arrived;
        // callers assert the size.
        ListView lv = list.findViewById(R.id.lst_m11i04_list);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && lv.getAdapter().getCount() < atLeast) d.settle(200);
        d.settle(500);
        return MenusTest.rowTexts(lv);
    }

    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
