/*
 * Drives the app's drug-alert screens under Robolectric, from a signed-in member's menu against
 * the server that StandIn.server() starts, and checks what ends up on the phone: rows in the
 * encrypted drug-alert database, alarms held by the shadow AlarmManager, and notifications. Each
 * test starts the server, builds an AppDriver, signs a member in and clears that member's
 * drug-alert rows, so the licence dialog appears as on first use. The static helpers below the
 * tests do the member's taps. They also read back the stored settings, the database and the
 * scheduled alarms whose intent carries the extra msg = "drug_alert".
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PrenatalTest.await;
import static tw.org.renmevik.phonereg.PrenatalTest.child;
import static tw.org.renmevik.phonereg.PrenatalTest.tapChild;
import static tw.org.renmevik.phonereg.PrenatalTest.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I01_Main;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I02_Setting;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I03_DrugNew;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I04_DrugAlertList;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I05_DrugAlertDrugs;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CDrugAlertDatabase;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23AlertDialog;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23DrugAlert;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.dataclass.MyDB;

/**
 * The drug alert (M23) as a signed-in health-manager member opens it from the member menu (CStaticData
 * healthmgr_list, row 藥品使用小總管), against the stand-in server: the licence on first use, scanning a drug bag
 * (the scanner's result handed back as journeyapps returns it) whose drugs are stored and listed by reminder time,
 * the daily times that move the alarms, a fired drug alarm handed on as the reminder receiver does, and the bags the
 * screen refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class M23DrugAlertTest {

    /** In the data set: 陳大文, three drug bags at hospital 1 (stubs/server/data.json drugBags). */
    static final String DAWEN = "A123456789", DAWEN_ACCOUNT = "dawen.chen@example.com";
    /** In the data set: 周淑惠, no drug bag. */
    static final String SHUHUI = "K220135793", SHUHUI_ACCOUNT = "shuhui.chou@example.com";
    /** Bag of 陳大文 dispensed yesterday for 28 days: two drugs after breakfast, one before breakfast and dinner, ... */
    static final String BAG = "1O0520101";

    /**
     * The first opening declines the licence and the second accepts it. Accepting is checked
     * through the stored DT_VIEWLINCENCE, the home screen's two function rows and the back
     * buttons. A third opening must show no licence dialog.
     */
    @Test
    public void drugAlertHomeAsksForTheLicenceUntilItIsAccepted() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity members = memberMenu(d, DAWEN_ACCOUNT);
        // The rows are cleared after sign-in and before the screen opens, because the licence
        // dialog only appears while no acceptance is stored for this ID number.
        forget(DAWEN);
        Activity home = open(d, members);
        Dialog licence = awaitDialog(d, x -> "用藥提醒使用聲明".equals(titleOf(x)), 5000);
        press(licence, DialogInterface.BUTTON_NEGATIVE);
        assertTrue("declining closes the drug alert", home.isFinishing());
        // Declining must leave the acceptance field null, so the next opening asks again.
        assertNull(setting(DAWEN).DT_VIEWLINCENCE);
        assertEquals(members, d.settle(2000));

        home = open(d, members);
        licence = awaitDialog(d, x -> "用藥提醒使用聲明".equals(titleOf(x)), 5000);
        press(licence, DialogInterface.BUTTON_POSITIVE);
        assertFalse(home.isFinishing());
        assertNotNull("the acceptance is kept", setting(DAWEN).DT_VIEWLINCENCE);
        assertEquals("藥品使用小總管", text(home, R.id.txt_m23i01_title));
        assertEquals(Arrays.asList("新增用藥清單", "用藥提醒清單"), rowTexts(home.findViewById(R.id.lv_m23i01_functions)));

        // the menu's rows open their screens
        tapRow(home.findViewById(R.id.lv_m23i01_functions), "新增用藥清單");
        assertEquals(CM23I03_DrugNew.class, d.settle(3000).getClass());
        d.top().findViewById(R.id.btn_m23i03_back).performClick();
        assertEquals(home, d.settle(2000));
        home.findViewById(R.id.btn_m23i01_back).performClick();
        assertEquals(members, d.settle(2000));

        open(d, members);
        d.settle(1000);
        // ShadowDialog only reports the latest dialog, so the check passes if there is none, if it
        // is closed, or if it is some other dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue("no licence once accepted", last == null || !last.isShowing() || !"用藥提醒使用聲明".equals(titleOf(last)));
    }

    /**
     * Scans the member's bag and checks the stored bag, its four drugs and the seven daily alarms.
     * It then walks both list screens and the browser page a drug opens.
     */
    @Test
    public void scannedBagsDrugsAreStoredAndListedByReminderTime() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = accepted(d, DAWEN_ACCOUNT, DAWEN);
        scanBag(d, home, BAG);

        assertEquals(Arrays.asList(BAG), CM23Drugs.getDB_Bags(DAWEN, db()));
        assertEquals(4, CM23Drugs.getDB_BagsDrugs(DAWEN, BAG, db()).size());
        // The count is 7 because breakfast, lunch and dinner each get a before and an after alarm,
        // and sleep gets one; the expected keys BA to SA in the daily-times test are the same
        // seven.
        assertEquals("a daily alarm for each meal before / after and bedtime", 7, drugAlarms().size());

        tapRow(home.findViewById(R.id.lv_m23i01_functions), "用藥提醒清單");
        Activity bags = d.settle(3000);
        assertEquals(CM23I04_DrugAlertList.class, bags.getClass());
        assertEquals(Arrays.asList(BAG), rowTexts(bags.findViewById(R.id.lst_m23i04_bags)));
        // The usage log reaches the server asynchronously, so the test waits up to 10 s for its
        // newest entry to carry this screen's ACTKD3 label.
        await(d, () -> !server.state().usageLog.isEmpty()
                && "用藥提醒_清單查詢".equals(server.state().usageLog.get(server.state().usageLog.size() - 1).get("ACTKD3")), 10000);

        tapRow(bags.findViewById(R.id.lst_m23i04_bags), BAG);
        Activity drugs = d.settle(3000);
        assertEquals(CM23I05_DrugAlertDrugs.class, drugs.getClass());
        ExpandableListView list = drugs.findViewById(R.id.lst_m23i05);
        // default times: breakfast 07:30, dinner 18:00, sleep 22:00; before a meal 1 h earlier, after 1 h later
        Map<String, List<String>> groups = new LinkedHashMap<>();
        // Builds a map from each group header's first text, the reminder time, to the first text
        // of each of its children, the drug names.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) names.add(child(list, g, c).get(0));
            groups.put(textsIn(list.getExpandableListAdapter().getGroupView(g, true, null, list)).get(0), names);
        }
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // With the defaults, 06:30 is breakfast 07:30 less one hour and 21:30 is sleep 22:00 less
        // half an hour. The 21:30 figure comes from the data and is not in the comment above.
        expected.put("06:30", Arrays.asList("Famotidine 20mg (蓋舒錠)"));
        expected.put("08:30", Arrays.asList("Amlodipine 5mg (脈優錠)", "Metformin 500mg (庫魯化錠)"));
        expected.put("17:00", Arrays.asList("Famotidine 20mg (蓋舒錠)"));
        expected.put("19:00", Arrays.asList("Metformin 500mg (庫魯化錠)"));
        expected.put("21:30", Arrays.asList("Estazolam 2mg (悠樂丁錠)"));
        // Map equality ignores the order of the keys, so this compares which drugs fall under
        // which time, plus the order of the drugs within each time.
        assertEquals(expected, groups);
        assertEquals(Arrays.asList("Amlodipine 5mg (脈優錠)", "每日一次 早餐飯後 每次1顆"), child(list, 1, 0));

        // a drug opens its page in the browser
        tapChild(list, 1, 0);
        // The tap only starts an activity, and the shadow keeps its intent, so the page's address
        // is read from that intent without any browser.
        Intent page = shadowOf(drugs).getNextStartedActivity();
        assertEquals("https://www.hospital.example/drug/?h=1&dgno=AMLO05", page.getDataString());
    }

    /**
     * Checks the 4-hour rule on the settings screen, then saves new times. It then checks that the
     * stored HHmm strings and every drug alarm follow them, even for a member with no drugs.
     */
    @Test
    public void dailyTimesAreCheckedSavedAndMoveTheAlarms() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = accepted(d, SHUHUI_ACCOUNT, SHUHUI);
        home.findViewById(R.id.btn_m23i01_setting).performClick();
        Activity times = d.settle(3000);
        assertEquals(CM23I02_Setting.class, times.getClass());
        assertEquals(Arrays.asList("07:30", "12:00", "18:00", "22:00"), shownTimes(times));

        // lunch only 3 hours after breakfast: the screen's own check, nothing is saved
        pickTime(d, times, R.id.edt_m23i01_lunch, 10, 30);
        times.findViewById(R.id.btn_m23i01_update).performClick();
        // 07:30 to 10:30 is 3 hours, under the 4 hours the message requires, so the update is
        // refused and the field's saved value stays 1200.
        assertEquals("午餐時間與早餐時間需間隔大於4小時", awaitMessage(d, m -> m.contains("間隔"), 5000));
        closeDialog();
        assertFalse(times.isFinishing());
        assertEquals("1200", setting(SHUHUI).TIME_LUNCH);
        // Nothing was saved and this member has no bag, so no drug alarm exists yet.
        assertEquals(0, drugAlarms().size());

        pickTime(d, times, R.id.edt_m23i01_breakfast, 8, 0);
        pickTime(d, times, R.id.edt_m23i01_lunch, 12, 30);
        pickTime(d, times, R.id.edt_m23i01_sleep, 22, 30);
        assertEquals(Arrays.asList("08:00", "12:30", "18:00", "22:30"), shownTimes(times));
        times.findViewById(R.id.btn_m23i01_update).performClick();
        // A valid update first asks for confirmation; the screen only finishes once the positive
        // button is pressed.
        Dialog confirm = awaitDialog(d, x -> MenusTest.messageOf(x).startsWith("作息調整後"), 5000);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(times.isFinishing());

        CPatSetting saved = setting(SHUHUI);
        assertEquals(Arrays.asList("0800", "1230", "1800", "2230"),
                Arrays.asList(saved.TIME_BREAKFASE, saved.TIME_LUNCH, saved.TIME_DINNER, saved.TIME_SLEEP));
        Map<String, String> at = new LinkedHashMap<>();
        // Keys each alarm by its TIME extra plus its PEMLAFMLID extra, with the wall-clock hour
        // and minute it first fires at.
        for (ShadowAlarmManager.ScheduledAlarm a : drugAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            assertEquals(SHUHUI, fired.getStringExtra("idNumber"));
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
            // Each alarm repeats daily and its trigger lies ahead of now, so a time already passed
            // today must be scheduled for tomorrow.
            assertTrue("the next one", a.triggerAtTime > System.currentTimeMillis());
            LocalDateTime when = LocalDateTime.ofInstant(Instant.ofEpochMilli(a.triggerAtTime), ZoneId.systemDefault());
            at.put(fired.getStringExtra("TIME") + fired.getStringExtra("PEMLAFMLID"), String.format("%02d:%02d", when.getHour(), when.getMinute()));
        }
        Map<String, String> expected = new LinkedHashMap<>();
        // Worked from the new times: breakfast 08:00 gives BA 07:00 (one hour before) and BP 09:00
        // (one hour after). Lunch 12:30 gives 11:30 and 13:30.
        expected.put("BA", "07:00");
        expected.put("BP", "09:00");
        expected.put("LA", "11:30");
        expected.put("LP", "13:30");
        expected.put("DA", "17:00");
        expected.put("DP", "19:00");
        // Sleep 22:30 gives the single SA alarm half an hour earlier, at 22:00.
        expected.put("SA", "22:00");
        assertEquals(expected, at);
    }

    /**
     * Replays scheduled alarm intents through a broadcast. It then opens the alert each
     * notification leads to and follows the "later" button through one repeat, which must be the
     * last.
     */
    @Test
    public void firedDrugAlarmShowsTheAlertWhichRemindsOnceMore() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = accepted(d, DAWEN_ACCOUNT, DAWEN);
        scanBag(d, home, BAG);
        Context ctx = ApplicationProvider.getApplicationContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // alarmIntent takes the first-reminder intent (ALTERTIMES "1") scheduled for the
        // after-breakfast alarm.
        Intent fired = alarmIntent("B", "P");
        assertEquals("tw.org.renmevik.phonereg.action.BC_ACTION", fired.getAction());
        assertEquals("drug_alert", fired.getStringExtra("msg"));
        assertEquals("1", fired.getStringExtra("ALTERTIMES"));

        // nothing is due before lunch: the alarm shows nothing
        handOn(ctx, alarmIntent("L", "A"));
        // The bag has no drug due before lunch, so that alarm must post no notification at all.
        assertEquals(0, shadowOf(nm).size());

        handOn(ctx, fired);
        // Only the breakfast alarm has posted so far, so the first notification is the one just
        // fired.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("用藥提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("早餐後服藥時間到了，請記得服藥。"));

        Activity alert = d.start(shadowOf(n.contentIntent).getSavedIntent(), 3000);
        assertEquals(CM23AlertDialog.class, alert.getClass());
        assertTrue(text(alert, R.id.txt_m23_dialog_message).endsWith("\n早餐後服藥時間到了，請記得服藥。"));
        // The count is 2 because the 08:30 group of the previous test, after breakfast, holds two
        // drugs.
        assertEquals("本次應服用藥品：2 種", text(alert, R.id.txt_m23_dialog_drug_count));
        assertEquals("稍後提醒", text(alert, R.id.btn_m23_dialog_no));
        alert.findViewById(R.id.btn_m23_dialog_no).performClick();
        assertTrue(alert.isFinishing());

        // one more alarm a few seconds later, for the same meal
        List<ShadowAlarmManager.ScheduledAlarm> again = new ArrayList<>();
        // The repeat is found by ALTERTIMES "2" among all drug alarms, and exactly one must exist.
        for (ShadowAlarmManager.ScheduledAlarm a : drugAlarms())
            if ("2".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ALTERTIMES"))) again.add(a);
        assertEquals(1, again.size());
        // The repeat is due within 5 seconds of now; it must also keep the same ID and meal extras
        // as the first alarm.
        assertTrue(again.get(0).triggerAtTime - System.currentTimeMillis() <= 5000);
        Intent second = shadowOf(again.get(0).operation).getSavedIntent();
        assertEquals(Arrays.asList(DAWEN, "B", "P"), Arrays.asList(second.getStringExtra("idNumber"),
                second.getStringExtra("TIME"), second.getStringExtra("PEMLAFMLID")));

        // Both notifications may still be present, so the repeat is picked by the text it adds.
        handOn(ctx, second);
        Notification n2 = null;
        for (Notification x : shadowOf(nm).getAllNotifications())
            if (x.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("再次提醒")) n2 = x;
        assertNotNull(n2);
        alert = d.start(shadowOf(n2.contentIntent).getSavedIntent(), 3000);
        assertTrue(text(alert, R.id.txt_m23_dialog_message).endsWith("再次提醒：早餐後服藥時間到了，請記得服藥。"));
        assertEquals(Arrays.asList("已服藥", "馬上服藥"),
                Arrays.asList(text(alert, R.id.btn_m23_dialog_yes), text(alert, R.id.btn_m23_dialog_no)));
        int before = drugAlarms().size();
        alert.findViewById(R.id.btn_m23_dialog_no).performClick();
        assertTrue(alert.isFinishing());
        // Pressing the same button on the second reminder schedules nothing, so the alarm count
        // stays as it was.
        assertEquals("the second reminder is the last", before, drugAlarms().size());
    }

    /**
     * Hands the scan screen five codes. The three the server rejects must each show their message,
     * and the two that are not bag codes must show no dialog. Nothing may be stored or scheduled,
     * and the screen stays open.
     */
    @Test
    public void unknownExpiredAndAsNeededBagsAreNotStored() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = accepted(d, DAWEN_ACCOUNT, DAWEN);
        tapRow(home.findViewById(R.id.lv_m23i01_functions), "新增用藥清單");
        Activity scan = d.settle(3000);

        // the server answers "N": its message is shown
        handBack(scan, "https://www.hospital.example/tw/Services/DrugSearch?h=1|1O9999999|A123456789");
        // The scanned text carries hospital, bag number and ID number separated by "|". Only the
        // bag number differs between these three cases.
        assertEquals("查無此藥袋之處方資料: 1O9999999", awaitMessage(d, m -> m.contains("1O9999999"), 15000));
        closeDialog();

        handBack(scan, "https://www.hospital.example/tw/Services/DrugSearch?h=1|1O0301102|A123456789");
        assertEquals("此藥袋已過期", awaitMessage(d, m -> m.contains("過期"), 15000));
        closeDialog();

        handBack(scan, "https://www.hospital.example/tw/Services/DrugSearch?h=1|1O0518103|A123456789");
        assertEquals("抱歉你的處方內容不適用用藥提醒系統，我們在努力改善中", awaitMessage(d, m -> m.contains("不適用"), 15000));
        closeDialog();

        // a code that is not a drug bag's is passed over, and so is the drug search page with no bag number
        handBack(scan, "https://www.hospital.example/tw/Services/DrugSearch");
        handBack(scan, "202501013");
        d.settle(1000);
        Dialog last = ShadowDialog.getLatestDialog();
        // The two codes without a bag number must pass without any dialog, so no dialog may be
        // showing after the driver settles.
        assertTrue(last == null || !last.isShowing());

        assertFalse(scan.isFinishing());
        // Each of the five scans is refused, so this patient has no drug row and no drug alarm.
        assertEquals(0, CM23Drugs.getDB_UserDrugs(DAWEN, db()).size());
        assertEquals(0, drugAlarms().size());
    }

    // ---- what a member does ---------------------------------------------------------------------------------

    /** Starts the app at hospital 1 and signs the member in through the health-manager login; answers the member menu. */
    static Activity memberMenu(AppDriver d, String account) throws Exception {
        // Clears the global login fields and the token before signing in, so each sign-in starts
        // from the signed-out state.
        M11_GlobalVar.getInstance().isHealthLogin = false;
        M11_GlobalVar.getInstance().memberInfo = null;
        CM999I01_MainMenu.theHealthMgrToken = "";
        Activity main = mainMenu(d, "1");
        main.findViewById(R.id.btn_m999i01_health_manager).performClick();
        // Pressing the health-manager button opens the login screen; HealthManagerTest.logIn fills
        // it and returns the member menu.
        return HealthManagerTest.logIn(d, d.settle(5000), account, HealthManagerTest.PASSWORD);
    }

    /** The member menu's drug-alert row. */
    static Activity open(AppDriver d, Activity members) throws Exception {
        // Fails at once if the row opens anything other than the drug-alert home, so callers can
        // trust the returned activity.
        tapRow(members.findViewById(R.id.lst_static_data), "藥品使用小總管");
        Activity home = d.settle(3000);
        assertEquals(CM23I01_Main.class, home.getClass());
        return home;
    }

    /** Signed in, the drug-alert home used for the first time on this phone, with its licence accepted. */
    static Activity accepted(AppDriver d, String account, String idNumber) throws Exception {
        Activity members = memberMenu(d, account);
        forget(idNumber);
        Activity home = open(d, members);
        // forget must run before open, or the licence dialog awaited here would not appear.
        press(awaitDialog(d, x -> "用藥提醒使用聲明".equals(titleOf(x)), 5000), DialogInterface.BUTTON_POSITIVE);
        return home;
    }

    /** 新增用藥清單, then the bag's QR code scanned; waits until its drugs are stored and the screen closes. */
    static void scanBag(AppDriver d, Activity home, String opdno) throws Exception {
        tapRow(home.findViewById(R.id.lv_m23i01_functions), "新增用藥清單");
        Activity scan = d.settle(3000);
        // Hospital 1 and the first member's ID number are fixed in the scanned text; opdno is the
        // only part that varies.
        handBack(scan, "https://www.hospital.example/tw/Services/DrugSearch?h=1|" + opdno + "|A123456789");
        // The scan screen finishes only after the bag's drugs are stored, so waiting on
        // isFinishing also waits for the server round trip.
        await(d, scan::isFinishing, 15000);
        assertEquals(home, d.settle(2000));
    }

    /** Taps the scan button and hands back what the scanner read, as journeyapps' CaptureActivity returns it. */
    static void handBack(Activity scan, String contents) {
        scan.findViewById(R.id.btn_m23i03_sacn).performClick();
        // startActivityForResult is recorded in both shadow queues. The plain queue is drained as
        // well, so a later getNextStartedActivity sees only newer starts.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", asked.intent.getComponent().getClassName());
        // The result carries the two extras a journeyapps capture returns, the text read and its
        // format.
        Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** Opens a time field's picker, sets the time and confirms it. */
    static void pickTime(AppDriver d, Activity times, int field, int hour, int minute) throws Exception {
        times.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) awaitDialog(d, x -> x instanceof TimePickerDialog, 3000);
        // Sets the picker directly and confirms with its positive button, as a user would after
        // turning the dials.
        picker.updateTime(hour, minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the four fields in the order breakfast, lunch, dinner, sleep, the order the assertions
     * above expect.
     */
    static List<String> shownTimes(Activity times) {
        return Arrays.asList(text(times, R.id.edt_m23i01_breakfast), text(times, R.id.edt_m23i01_lunch),
                text(times, R.id.edt_m23i01_dinner), text(times, R.id.edt_m23i01_sleep));
    }

    /** The alarm goes off: its broadcast reaches the app's reminder receiver, which hands it on to the drug alert. */
    static void handOn(Context ctx, Intent fired) {
        // The broadcast is delivered on the main looper, so idling it lets the receiver and the
        // drug alert post their notification before the caller checks.
        ctx.sendBroadcast(fired);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- what is on the phone -------------------------------------------------------------------------------

    static SQLiteDatabase db() {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Opens the drug-alert database with the password the app derives for this context.
        return MyDB.getInstanceM23(CDrugAlertDatabase.getSQLPass(ctx), ctx).m23DB;
    }

    /** Drops what the drug alert keeps for this patient, as on a phone where it was never used (the app's start has made its database folder). */
    static void forget(String idNumber) {
        SQLiteDatabase db = db();
        // The three tables are created first so the deletes also work on a database where the drug
        // alert never ran. Each table's rows are then deleted for this ID number only.
        CPatSetting.create_DRUGALERT_PAT_SETTING_Table(db);
        CM23Drugs.create_DRUGALERT_DRUGS_Table(db);
        CM23DrugAlert.create_DRUGALERT_NOTIFICATIONS_Table(db);
        for (String table : new String[]{"DRUGALERT_PAT_SETTING", "DRUGALERT_DRUGS", "DRUGALERT_NOTIFICATIONS"})
            db.execSQL("DELETE FROM " + table + " WHERE IDNUMBER = ?", new Object[]{idNumber});
    }

    static CPatSetting setting(String idNumber) {
        // Reads the settings row through the app's own lookup, so a missing row shows as whatever
        // getPtSetting returns for it.
        return CPatSetting.getPtSetting(idNumber);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> drugAlarms() {
        AlarmManager am = (AlarmManager) ApplicationProvider.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        // Alarms set with a listener have no PendingIntent, so they are skipped. Of the rest, only
        // those with msg "drug_alert" are kept.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (a.operation != null && "drug_alert".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("msg"))) out.add(a);
        return out;
    }

    /**
     * Returns the first-reminder intent for a meal letter and a before/after letter, and fails the
     * test if no such alarm is scheduled.
     */
    static Intent alarmIntent(String meal, String when) {
        for (ShadowAlarmManager.ScheduledAlarm a : drugAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (meal.equals(i.getStringExtra("TIME")) && when.equals(i.getStringExtra("PEMLAFMLID"))
                    && "1".equals(i.getStringExtra("ALTERTIMES"))) return i;
        }
        throw new AssertionError("no alarm for " + meal + when);
    }
}
