/*
 * Drives the app's older home screens, and the screens only they reach, under Robolectric,
 * checking what each shows, which intent a tap sends and what ends up in preferences, the app's
 * database or the server's State. Every test first calls StandIn.server() and builds an AppDriver;
 * open then runs MenusTest.mainMenu before starting the screen's explicit intent, so the app's
 * databases exist first. Taps go through helpers that act as a user would: tapItem sends touch
 * events to a RecyclerView and reads the intent the screen started, startResolved resolves an
 * implicit action through the package manager, and tapCell clicks a nine-cell home's icon. The
 * waiting helpers (dialogTitled, awaitSwitches, awaitToast, awaitDevice) poll with d.settle until
 * a condition holds or a deadline passes, then assert. The push tests share state through the
 * SharedPreferences files App, PushTip and userPushInfo, which pushNotYetAsked or the test itself
 * resets before a home is started.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * The older home screens (Main2018, NineMenu, Hospital_Main, Main_Menu, M01_I03_Hospital_Main) and what only they
 * use (M00_I04 menu order, M00_I05 push account, M09_I11 symptom query). The current start reaches none of them:
 * as on a device that still has them, the app is started from the launcher first (it installs its databases), then
 * each screen is opened by an explicit intent with the extras its callers give, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomesTest {

    /**
     * Package name used both for explicit intents built with setClassName and for the app's
     * implicit actions, e.g. PKG + ".ACTION_STATIC".
     */
    private static final String PKG = "tw.org.renmevik.phonereg";

    // ---- Main2018 ----------------------------------------------------------------------------------------------

    @Test
    public void main2018ShowsItsMenusAndRegistrationReachesTheOutpatientListByItsImplicitAction() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // Opening at hospital 3 is what makes the header show the third branch's name, as checked
        // below.
        Activity main = open(d, "3", new Intent().setClassName(PKG, Main2018.class.getName()));
        assertEquals(Main2018.class, main.getClass());
        assertEquals("示範醫院 第三院區", ((TextView) main.findViewById(R.id.txtHospital)).getText().toString());
        // main_mid and main_bottom are RecyclerViews; itemTexts joins the texts of each laid-out
        // child, so only items actually on screen are counted.
        assertEquals(Arrays.asList("門診掛號", "住院服務", "健康管理", "健康檢查"), itemTexts(main.findViewById(R.id.main_mid)));
        assertEquals(Arrays.asList("就醫資訊", "自訂功能", "設定"), itemTexts(main.findViewById(R.id.main_bottom)));

        // tapItem hands back the intent the screen asked to start without launching it, so its
        // action and extras can be checked before startResolved starts it.
        Intent sent = tapItem(main, R.id.main_mid, "門診掛號");
        assertEquals(PKG + ".ACTION_STATIC", sent.getAction());
        assertEquals("reg_only", sent.getStringExtra("type"));
        assertEquals("3", sent.getStringExtra("hospitalID"));
        // CStaticData is expected because its intent filter is the one that matches ACTION_STATIC;
        // if no filter matched, the assertNotNull in startResolved would fail.
        Activity list = startResolved(d, main, sent);
        assertEquals(CStaticData.class, list.getClass());
        assertEquals("門診掛號", ((TextView) list.findViewById(R.id.txt_m03i16_title)).getText().toString());
        // The list screen raises a message containing 健保卡; waiting up to 15 s for it and closing
        // it leaves the list free for rowTexts.
        MenusTest.awaitMessage(d, m -> m.contains("健保卡"), 15000);
        MenusTest.closeDialog();
        assertTrue(MenusTest.rowTexts(list.findViewById(R.id.lst_static_data)).contains("網路掛號"));
    }

    @Test
    public void main2018HealthManagerBeforeSigningInGoesToTheMemberLogin() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        M11_GlobalVar.getInstance().isHealthLogin = false; // signed out (an earlier test in this JVM may have signed in)
        Activity main = open(d, "1", new Intent().setClassName(PKG, Main2018.class.getName()));

        // With isHealthLogin false, the 健康管理 item sends the health-login action instead of opening
        // the health manager.
        Intent sent = tapItem(main, R.id.main_mid, "健康管理");
        assertEquals(PKG + ".ACTION_HEALTH_LOGIN", sent.getAction());
        Activity login = startResolved(d, main, sent);
        assertEquals(M11_I01_Logon.class, login.getClass());
        // The hospital the app was opened at (1) travels as the hospitalID extra through the
        // implicit intent to the login screen.
        assertEquals("1", login.getIntent().getStringExtra("hospitalID"));
    }

    @Test
    public void main2018HospitalPickerSavesTheHospitalPicked() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity main = open(d, "1", new Intent().setClassName(PKG, Main2018.class.getName()));

        // The burger button opens the hospital picker; the settle lets the dialog be shown before
        // it is looked for.
        main.findViewById(R.id.main_burger).performClick();
        d.settle(500);
        // Only an AlertDialog with a list view counts, so any other dialog shown meanwhile is
        // skipped.
        android.app.AlertDialog picker = (android.app.AlertDialog) MenusTest.awaitDialog(d,
                dlg -> dlg instanceof android.app.AlertDialog && ((android.app.AlertDialog) dlg).getListView() != null, 5000);
        ListView rows = picker.getListView();
        List<String> names = new ArrayList<>();
        String checked = null;
        // Each row is built afresh by the adapter with a null convertView, so its text and checked
        // state are read without depending on which rows are laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CheckedTextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.title_hospital);
            names.add(row.getText().toString());
            if (row.isChecked()) checked = row.getText().toString();
        }
        // Opened at hospital 1, the picker marks 第一 as the current choice.
        assertEquals("第一", checked);
        int third = names.indexOf("第三");
        // The 第三 row is found by name rather than by a fixed position, so the picker's order can
        // change without breaking the test.
        rows.performItemClick(rows.getAdapter().getView(third, null, rows), third, third);
        d.settle(500);

        // The pick is written to hospitalID in USERDATA, and the header is refreshed without
        // restarting the screen.
        assertEquals("3", main.getSharedPreferences("USERDATA", 0).getString("hospitalID", ""));
        assertEquals("示範醫院 第三院區", ((TextView) main.findViewById(R.id.txtHospital)).getText().toString());
    }

    @Test
    public void main2018PushConsentRegistersTheDeviceAndOpensThePushAccount() throws Exception {
        // The returned server is kept so that its State can be read after the app registers the
        // device.
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        MenusTest.mainMenu(d, "3");
        pushNotYetAsked("token-main2018");
        // Started with d.start rather than open, because pushNotYetAsked has to run between the
        // two steps that open would run back to back.
        Activity main = d.start(new Intent().setClassName(PKG, Main2018.class.getName()), 3000);

        // Accepting the 推播通知 dialog leads to the push account, which appears only after the server
        // has answered; hence the 10 s wait.
        MenusTest.press(dialogTitled(d, "推播通知"), DialogInterface.BUTTON_POSITIVE);
        Activity account = PatientLogonTest.awaitScreen(d, M00_I05_PushAccount.class, 10000); // once WS23N has answered
        assertEquals(M00_I05_PushAccount.class, account.getClass());
        assertEquals("3", account.getIntent().getStringExtra("hospital"));

        // onlyDevice fails unless exactly one device is on the server, so a second registration
        // would be caught here.
        State.Device device = onlyDevice(server);
        assertEquals("token-main2018", device.deviceToken);
        Context ctx = ApplicationProvider.getApplicationContext();
        // The device ID the server assigned is the one the app stores in userPushInfo, next to the
        // group-notification flag set to Flag_GroupNotification_Set.
        assertEquals(device.deviceID, ctx.getSharedPreferences("userPushInfo", 0).getString("deviceID", ""));
        assertEquals(SharedPreferencesHelper.Flag_GroupNotification_Set, ctx.getSharedPreferences("userPushInfo", 0).getInt("GroupNotification", -1));
        // the push account lists the device's types as the server keeps them: all switched on by WS23N
        Map<String, Boolean> shown = awaitSwitches(d, account, 5);
        // Five values, one per push type in list order; the LinkedHashMap built by awaitSwitches
        // keeps that order.
        assertEquals(Arrays.asList(true, true, true, true, true), new ArrayList<>(shown.values()));
        // Answering the dialog also records that the question was answered, by setting PushTip to
        // true.
        assertTrue(main.getSharedPreferences("PushTip", 0).getBoolean("PushTip", false));
    }

    @Test
    public void pushDeclinedOnMain2018IsNotRegisteredByTheNineCellHomeLater() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        MenusTest.mainMenu(d, "3");
        pushNotYetAsked("token-declined");
        d.start(new Intent().setClassName(PKG, Main2018.class.getName()), 3000);
        MenusTest.press(dialogTitled(d, "推播通知"), DialogInterface.BUTTON_NEGATIVE);
        // The settle lets the negative button's handler write its preferences before they are
        // read.
        d.settle(1000);
        Context ctx = ApplicationProvider.getApplicationContext();
        assertEquals(SharedPreferencesHelper.Flag_GroupNotification_Disable, ctx.getSharedPreferences("userPushInfo", 0).getInt("GroupNotification", -1));

        // NineMenu registers a device for group push at its start, unless the user declined
        Activity nine = d.start(new Intent().setClassName(PKG, NineMenu.class.getName()), 3000);
        assertEquals(NineMenu.class, nine.getClass());
        // Two seconds give any registration call time to reach the server, so an empty device map
        // shows that none was sent.
        d.settle(2000);
        assertTrue("no device registered: " + server.state().devices.keySet(), server.state().devices.isEmpty());
        assertEquals(SharedPreferencesHelper.Flag_GroupNotification_Disable, ctx.getSharedPreferences("userPushInfo", 0).getInt("GroupNotification", -1));
    }

    // ---- NineMenu, Hospital_Main, Main_Menu -------------------------------------------------------------------

    @Test
    public void nineMenuRegistersTheDeviceForGroupPushAndItsRegistrationCellOpensTheMenu() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        MenusTest.mainMenu(d, "5");
        Context ctx = ApplicationProvider.getApplicationContext();
        // A token, the push question already answered and an empty userPushInfo: the state in
        // which NineMenu registers the device at its start.
        ctx.getSharedPreferences("App", 0).edit().putString("Device_Token", "token-nine").commit();
        ctx.getSharedPreferences("PushTip", 0).edit().putBoolean("PushTip", true).commit();
        ctx.getSharedPreferences("userPushInfo", 0).edit().clear().commit();

        Activity nine = d.start(new Intent().setClassName(PKG, NineMenu.class.getName()), 3000);
        // cellTexts reads the nine fixed cells of the single row of listView_Menu, in layout
        // order.
        assertEquals(Arrays.asList("認識醫院", "掛號", "我的小秘書", "醫院介紹", "基本設定", "交通資訊", "健康檢查", "行動支付", "健康管理"),
                cellTexts(nine));
        // awaitDevice polls until the server holds a device, then requires exactly one.
        State.Device device = awaitDevice(d, server);
        assertEquals("token-nine", device.deviceToken);
        // the server keeps the device before it answers; the app keeps its ID (and the flag) once the answer is in
        PrenatalTest.await(d, () -> !ctx.getSharedPreferences("userPushInfo", 0).getString("deviceID", "").isEmpty(), 10000);
        assertEquals(device.deviceID, ctx.getSharedPreferences("userPushInfo", 0).getString("deviceID", ""));
        assertEquals(SharedPreferencesHelper.Flag_GroupNotification_Set, ctx.getSharedPreferences("userPushInfo", 0).getInt("GroupNotification", -1));

        // tapCell clicks the cell's menu_icon; the settle then returns the top activity once the
        // list has started.
        tapCell(nine, "掛號");
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        // This home sends type reg, unlike Main2018's reg_only.
        assertEquals("reg", list.getIntent().getStringExtra("type"));
        assertEquals("5", list.getIntent().getStringExtra("hospitalID"));
        assertEquals("掛號", ((TextView) list.findViewById(R.id.txt_m03i16_title)).getText().toString());
    }

    @Test
    public void nineMenuHealthManagerAtAHospitalWithoutItSaysSo() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity nine = open(d, "2", new Intent().setClassName(PKG, NineMenu.class.getName()));
        tapCell(nine, "健康管理");
        // Hospital 2 has no health management: the tap shows housekeeper_msg and the home stays on
        // top.
        String msg = MenusTest.awaitMessage(d, m -> m.contains("健康管理"), 5000);
        assertEquals(nine.getString(R.string.housekeeper_msg), msg);
        assertEquals(NineMenu.class, d.settle(500).getClass());
    }

    @Test
    public void hospitalMainHealthExamCellOpensTheExamMenuOfItsHospital() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = open(d, "3", new Intent().setClassName(PKG, Hospital_Main.class.getName()));
        assertEquals(Hospital_Main.class, home.getClass());
        // Hospital_Main uses the same nine-cell layout, so cellTexts works on it as well.
        assertEquals(9, cellTexts(home).size());

        tapCell(home, "健康檢查");
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        // The exam menu gets its hospital through hospitalExamID instead of hospitalID.
        assertEquals("hexam", list.getIntent().getStringExtra("type"));
        assertEquals("3", list.getIntent().getStringExtra("hospitalExamID"));
        assertEquals("健康檢查", ((TextView) list.findViewById(R.id.txt_m03i16_title)).getText().toString());
    }

    @Test
    public void mainMenuShowsItsNineButtonsWithTheirIcons() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = open(d, "3", new Intent().setClassName(PKG, Main_Menu.class.getName()));
        assertEquals(Main_Menu.class, menu.getClass());
        // The nine buttons in layout order; their labels are checked against the same nine labels
        // as NineMenu's cells.
        int[] ids = {R.id.btn_menu_know_h, R.id.btn_menu_reg, R.id.btn_menu_secretary, R.id.btn_menu_info_h, R.id.btn_menu_setting,
                R.id.btn_menu_traffic, R.id.btn_menu_health, R.id.btn_menu_pay, R.id.btn_menu_helper};
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            Button b = menu.findViewById(id);
            labels.add(b.getText().toString());
            // getCompoundDrawables()[1] is the top drawable, so each button must have an icon
            // drawn above its label.
            assertNotNull("an icon over " + b.getText(), b.getCompoundDrawables()[1]);
        }
        assertEquals(Arrays.asList("認識醫院", "掛號", "我的小秘書", "醫院介紹", "基本設定", "交通資訊", "健康檢查", "行動支付", "健康管理"), labels);
    }

    // ---- M01_I03_Hospital_Main ---------------------------------------------------------------------------------

    @Test
    public void oldestHomeListsItsRowsAndAWebRowOpensThePageWhileTheStoreCannotBeReached() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = open(d, "3", new Intent().setClassName(PKG, M01_I03_Hospital_Main.class.getName()));
        assertEquals(M01_I03_Hospital_Main.class, home.getClass());
        ListView rows = home.findViewById(R.id.lst_main_data);
        assertEquals(Arrays.asList("就醫資訊", "醫院網站", "個人資料保護聲明"), MenusTest.rowTexts(rows));
        // the version check is an AsyncTask on the serial executor: once a task queued after it has run, its answer is posted
        CountDownLatch checked = new CountDownLatch(1);
        // Queuing a countdown on SERIAL_EXECUTOR and waiting for it means every task queued before
        // it, the version check included, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        PrenatalTest.await(d, () -> checked.getCount() == 0, 15000);
        d.settle(500);
        // the version check reads the store's page: the name does not resolve here, so no update is offered
        for (Dialog dlg : ShadowDialog.getShownDialogs()) assertFalse(MenusTest.titleOf(dlg).contains("新版本"));

        MenusTest.tapRow(rows, "醫院網站");
        Activity page = d.settle(3000);
        // The web row opens CImageViewer in URL mode (isURL Y), with the hospital's site as the
        // URL extra.
        assertEquals(CImageViewer.class, page.getClass());
        assertEquals("Y", page.getIntent().getStringExtra("isURL"));
        assertEquals("https://www.hospital.example/", page.getIntent().getStringExtra("URL"));
    }

    // ---- M00_I04_Menu_Setting ----------------------------------------------------------------------------------

    @Test
    public void menuOrderNumbersTheTappedItemsOnlyLastFirstWhenClearingAndSavesTheRestAfterThem() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity order = open(d, "3", new Intent().setClassName(PKG, M00_I04_Menu_Setting.class.getName()));
        ListView items = order.findViewById(R.id.lst_m00i04_menu_setting);

        // Tapping an unnumbered item gives it the next number: 掛號 1, 關於 2, 交通資訊 3.
        MenusTest.tapRow(items, "掛號");
        MenusTest.tapRow(items, "關於");
        MenusTest.tapRow(items, "交通資訊");
        assertEquals("掛號 1", rowWith(items, "掛號"));
        // only the item with the highest number can be cleared: tapping 關於 (2) changes nothing
        MenusTest.tapRow(items, "關於 2");
        assertEquals("關於 2", rowWith(items, "關於"));
        // 交通資訊 holds the highest number, 3, so tapping it clears it and leaves 掛號 1 and 關於 2.
        MenusTest.tapRow(items, "交通資訊 3");
        assertEquals("交通資訊", rowWith(items, "交通資訊"));

        // Saving shows SaveFinish, finishes the screen and writes every menu item to the Menu
        // table of the user database.
        order.findViewById(R.id.btn_m00i04_save).performClick();
        assertEquals(order.getString(R.string.SaveFinish), ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        Map<String, Integer> saved = new LinkedHashMap<>();
        Context ctx = ApplicationProvider.getApplicationContext();
        // The database is opened with the key from MyKey; ORDER BY seq gives the saved order, and
        // the LinkedHashMap keeps it.
        try (Cursor c = MyDB.getInstance(MyKey.getInstance(ctx).key, ctx).userDB.rawQuery("SELECT MenuID, seq FROM Menu ORDER BY seq", null)) {
            while (c.moveToNext()) saved.put(c.getString(0), c.getInt(1));
        }
        assertEquals(15, saved.size());
        // the picked ones first, then the others in their default order
        assertEquals(Arrays.asList("reg", "about", "info", "reg_query", "reg_record"), new ArrayList<>(saved.keySet()).subList(0, 5));
        assertEquals(Integer.valueOf(15), saved.get("system"));
    }

    // ---- M00_I05_PushAccount -----------------------------------------------------------------------------------

    @Test
    public void pushAccountSavesTheSwitchesForThePatientAndShowsThemAgainNextTime() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity account = open(d, "1", pushAccount("1"));
        Map<String, Boolean> shown = awaitSwitches(d, account, 5);
        assertEquals(Arrays.asList("掛號提醒", "看診進度通知", "檢查報告通知", "領藥通知", "醫院公告"), new ArrayList<>(shown.keySet()));
        // A first push account shows all five types switched off.
        assertFalse(shown.containsValue(true));

        // Only 看診進度通知 is turned on, and the server records it as A02 = Y.
        switchOf(account, "看診進度通知").performClick();
        ((EditText) account.findViewById(R.id.edt_m00i05_id_num)).setText("A123456789");
        // pickBirthday takes a 1-based month, so the button then reads 1980/01/01.
        pickBirthday(d, account, 1980, 1, 1);
        assertEquals("1980/01/01", ((Button) account.findViewById(R.id.btn_m00i05_DateSelector)).getText().toString());
        account.findViewById(R.id.btn_m00i05_Save).performClick();
        // awaitToast polls for up to 10 s, since the toast appears only once the save has been
        // answered.
        awaitToast(d, account.getString(R.string.push_save_finish));

        State.Device device = onlyDevice(server);
        assertEquals(Arrays.asList("A123456789"), device.patients);
        assertEquals("Y", device.enabled.get("A02"));
        assertEquals("N", device.enabled.get("A01"));
        Context ctx = ApplicationProvider.getApplicationContext();
        assertEquals(device.deviceID, ctx.getSharedPreferences("userPushInfo", 0).getString("deviceID", ""));

        // the next time: the device's switches come back from the server
        Activity again = d.start(pushAccount("1"), 3000);
        Map<String, Boolean> next = awaitSwitches(d, again, 5);
        assertEquals(Arrays.asList(false, true, false, false, false), new ArrayList<>(next.values()));
    }

    @Test
    public void pushAccountAsksForTheIdFirstAndShowsTheServersRefusalOfAnUnknownPatient() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity account = open(d, "1", pushAccount("1"));
        awaitSwitches(d, account, 5);

        // Saving with no ID is stopped in the app with PleaseInputID, and nothing reaches the
        // server.
        account.findViewById(R.id.btn_m00i05_Save).performClick();
        String msg = MenusTest.awaitMessage(d, m -> m.startsWith("請輸入"), 3000);
        assertEquals(account.getString(R.string.PleaseInputID), msg);
        MenusTest.closeDialog();
        assertTrue(server.state().devices.isEmpty());

        ((EditText) account.findViewById(R.id.edt_m00i05_id_num)).setText("Z199999999");
        pickBirthday(d, account, 1980, 1, 1);
        account.findViewById(R.id.btn_m00i05_Save).performClick();
        // Z199999999 is a patient the server's data does not hold; its refusal with 查無病患資料 is
        // shown, and neither the server nor userPushInfo gets a device.
        String refused = MenusTest.awaitMessage(d, m -> m.contains("查無"), 10000);
        assertTrue(refused, refused.contains("查無病患資料"));
        assertTrue(server.state().devices.isEmpty());
        assertEquals("", account.getSharedPreferences("userPushInfo", 0).getString("deviceID", ""));
    }

    // ---- M09_I11_Symption_Query --------------------------------------------------------------------------------

    @Test
    public void symptomListsItsDepartmentsAndADepartmentOpensItsDoctorList() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // The symptom screen takes the hospital and its name as extras.
        Intent query = new Intent().setClassName(PKG, M09_I11_Symption_Query.class.getName())
                .putExtra("hospital", "1").putExtra("hospitalName", "示範醫院 第一院區");
        Activity symptoms = open(d, "1", query);
        ListView master = symptoms.findViewById(R.id.lst_m09i11_stmptiom);
        ListView detail = symptoms.findViewById(R.id.lst_m09i11_stmptiom_detail);
        // every symptom once; the first is chosen at once and its departments are shown
        List<String> names = MenusTest.rowTexts(master);
        // Seven names are checked by size too, because containsAll on its own would not catch a
        // duplicate.
        assertEquals(7, names.size());
        assertTrue(names.containsAll(Arrays.asList("發燒", "咳嗽", "胸悶", "心悸", "腹痛", "兒童發燒", "月經不順")));
        assertFalse(MenusTest.rowTexts(detail).isEmpty());

        // Choosing 腹痛 replaces the detail list with that symptom's two departments.
        MenusTest.tapRow(master, "腹痛");
        assertEquals(Arrays.asList("家庭醫學科", "一般外科"), MenusTest.rowTexts(detail));
        MenusTest.tapRow(detail, "一般外科");
        // Tapping a department starts the doctor list, with the hospital, the division ID and the
        // division name as extras.
        Activity doctors = d.settle(3000);
        assertEquals(M03_I13_Reg_Doctor_List.class, doctors.getClass());
        assertEquals("1", doctors.getIntent().getStringExtra("hospital"));
        assertEquals("0300", doctors.getIntent().getStringExtra("divID"));
        assertEquals("一般外科", doctors.getIntent().getStringExtra("divCName"));
    }

    // ---- what a user does ----------------------------------------------------------------------------------------

    /** Starts the app at this hospital (it installs its databases and lands on the main menu), then opens the screen. */
    private static Activity open(AppDriver d, String hospitalID, Intent screen) throws Exception {
        MenusTest.mainMenu(d, hospitalID);
        return d.start(screen, 3000);
    }

    /** The intent the push-consent answer of the older homes starts the push account with. */
    private static Intent pushAccount(String hospitalID) {
        return new Intent().setClassName(PKG, M00_I05_PushAccount.class.getName())
                .putExtra("hospital", hospitalID).putExtra("hospitalName", "示範醫院");
    }

    /** A device with a push token whose user was never asked about push. */
    private static void pushNotYetAsked(String token) {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Device_Token in App is the token the homes send when they register; clearing PushTip and
        // userPushInfo drops the earlier answer, the device ID and the group-notification flag.
        ctx.getSharedPreferences("App", 0).edit().putString("Device_Token", token).commit();
        ctx.getSharedPreferences("PushTip", 0).edit().clear().commit();
        ctx.getSharedPreferences("userPushInfo", 0).edit().clear().commit();
    }

    /** The shown dialog with this title. */
    private static Dialog dialogTitled(AppDriver d, String title) throws Exception {
        // Looks through every shown dialog for up to 5 s; isShowing skips dismissed ones, so an
        // earlier closed dialog with the same title cannot match.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Dialog dlg : ShadowDialog.getShownDialogs())
                if (dlg.isShowing() && title.equals(MenusTest.titleOf(dlg))) return dlg;
            d.settle(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The texts of the items a RecyclerView shows, in order. */
    private static List<String> itemTexts(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so an item scrolled off screen is missing both here and
        // from tapItem's lookup.
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(String.join(" ", MenusTest.textsIn(rv.getChildAt(i))));
        return texts;
    }

    /** Taps (a finger down and up) the item of the menu with this label; answers the intent the screen sent. */
    private static Intent tapItem(Activity screen, int menu, String label) {
        RecyclerView rv = screen.findViewById(menu);
        // indexOf gives -1 for an unknown label, and getChildAt(-1) returns null, which the
        // assertNotNull below reports.
        View item = rv.getChildAt(itemTexts(rv).indexOf(label));
        assertNotNull("no item " + label + " in " + itemTexts(rv), item);
        // The touch lands at the item's centre in the RecyclerView's coordinates, because getLeft
        // and getTop are relative to the parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The tap is sent as real touch events to the RecyclerView, a down and then an up 50 ms
        // later at the same point, rather than through performClick.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs whatever the up event posted, so the started intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the recorded intent off Robolectric's queue; the activity
        // itself is not launched.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("tapping " + label + " starts nothing", sent);
        return sent;
    }

    /** As Android does with an implicit intent: the app's screen whose intent filter takes it is started. */
    private static Activity startResolved(AppDriver d, Activity from, Intent sent) throws Exception {
        // MATCH_DEFAULT_ONLY admits only filters with the DEFAULT category, which startActivity
        // needs in order to take an implicit intent.
        ResolveInfo ri = from.getPackageManager().resolveActivity(sent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes " + sent.getAction(), ri);
        // The copy keeps the action and the extras; only the component is set, from the resolved
        // activity.
        return d.start(new Intent(sent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name), 5000);
    }

    /** The labels of the nine cells of a nine-cell home, in order. */
    private static List<String> cellTexts(Activity home) throws Exception {
        List<String> texts = new ArrayList<>();
        for (View cell : cells(home)) texts.add(((TextView) cell.findViewById(R.id.text_function_name)).getText().toString());
        return texts;
    }

    private static List<View> cells(Activity home) {
        ListView menu = home.findViewById(R.id.listView_Menu);
        // The nine cells sit in one row of the list; any other number of rows fails here.
        assertEquals(1, menu.getChildCount());
        View row = menu.getChildAt(0);
        int[] ids = {R.id.item_01, R.id.item_02, R.id.item_03, R.id.item_04, R.id.item_05, R.id.item_06, R.id.item_07, R.id.item_08, R.id.item_09};
        List<View> cells = new ArrayList<>();
        for (int id : ids) cells.add(row.findViewById(id));
        return cells;
    }

    /** Taps the icon of the cell with this label. */
    private static void tapCell(Activity home, String label) throws Exception {
        // Finding the cell by its label works because cellTexts and cells read the same nine ids
        // in the same order, so their indexes line up.
        int i = cellTexts(home).indexOf(label);
        assertTrue("no cell " + label, i >= 0);
        cells(home).get(i).findViewById(R.id.menu_icon).performClick();
    }

    /** The row of a list that starts with this text. */
    private static String rowWith(ListView list, String name) {
        // A numbered row reads as the name, a space and its number, so 關於 matches 關於 2 but not
        // another name that merely starts with 關於.
        for (String row : MenusTest.rowTexts(list)) if (row.equals(name) || row.startsWith(name + " ")) return row;
        throw new AssertionError("no row " + name);
    }

    /** Runs the app until the push types are listed; answers each type's name and whether its switch is on. */
    private static Map<String, Boolean> awaitSwitches(AppDriver d, Activity account, int count) throws Exception {
        ListView list = account.findViewById(R.id.push_list);
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < count) && System.currentTimeMillis() < end) d.settle(100);
        assertNotNull("no push types listed", list.getAdapter());
        Map<String, Boolean> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with a null convertView, so the titles and switch states are read
            // without relying on laid-out children.
            View row = list.getAdapter().getView(i, null, list);
            shown.put(((TextView) row.findViewById(R.id.push_type_title)).getText().toString(),
                    ((ToggleButton) row.findViewById(R.id.btn_push_switch)).isChecked());
        }
        return shown;
    }

    /** The switch of the push type with this name, as the list shows it. */
    private static ToggleButton switchOf(Activity account, String type) {
        ListView list = account.findViewById(R.id.push_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The switch returned comes from a row newly built by the adapter, not from a laid-out
            // child.
            View row = list.getAdapter().getView(i, null, list);
            if (type.equals(((TextView) row.findViewById(R.id.push_type_title)).getText().toString()))
                return row.findViewById(R.id.btn_push_switch);
        }
        throw new AssertionError("no push type " + type);
    }

    /** Taps the birthday button, picks the date in the date picker that opens and taps OK. */
    private static void pickBirthday(AppDriver d, Activity account, int year, int month, int day) throws Exception {
        account.findViewById(R.id.btn_m00i05_DateSelector).performClick();
        // The picker is whichever dialog's window holds a DatePicker, found depth first by find.
        Dialog picker = MenusTest.awaitDialog(d, dlg -> find(dlg.getWindow().getDecorView(), DatePicker.class) != null, 3000);
        // Null when no dialog came up or it has already closed, so the assertNotNull below reports
        // that no picker opened.
        DatePicker date = picker == null || !picker.isShowing() ? null : find(picker.getWindow().getDecorView(), DatePicker.class);
        assertNotNull("a date picker opens", date);
        // updateDate takes a 0-based month, hence month - 1: a month of 1 sets January.
        date.updateDate(year, month - 1, day);
        MenusTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        d.settle(300);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth first: the view itself, then each child's subtree in order, returning the first
        // match.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void awaitToast(AppDriver d, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) d.settle(100);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static State.Device onlyDevice(StandInServer server) {
        // The message lists the server's device keys, so a failure shows what was registered.
        assertEquals("devices on the server: " + server.state().devices.keySet(), 1, server.state().devices.size());
        return server.state().devices.values().iterator().next();
    }

    private static State.Device awaitDevice(AppDriver d, StandInServer server) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (server.state().devices.isEmpty() && System.currentTimeMillis() < end) d.settle(100);
        return onlyDevice(server);
    }
}
