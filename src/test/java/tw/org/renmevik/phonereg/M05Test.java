/*
 * Drives the app under Robolectric through three patient features: saved registration records
 * opened behind the login gateway, the push inbox fed by a simulated incoming message, and locally
 * stored reminders whose alarm time is changed and then fired. Each test gets the server from
 * StandIn.server(), builds an AppDriver and seeds data directly: rows in the user database's
 * REG_RECORD and Notification tables, and messages and devices in the server state. It then clicks
 * through screens, waiting for dialogs, screens and progress with helpers imported from the other
 * test classes. The static helpers at the end hold the shared steps, and openRecords and openInbox
 * expect a main menu already opened for hospital 3. Tests that write rows remove them in finally
 * blocks, so later tests start from the same database.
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
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PrenatalTest.await;
import static tw.org.renmevik.phonereg.RegistrationTest.awaitNoProgress;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;
import standin.PushCallMethods;
import standin.RegMethods;
import standin.State;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;
import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;
import tw.org.renmevik.phonereg.M05.M05_I00_RegRec;
import tw.org.renmevik.phonereg.M05.M05_I27_PushNotificationList;
import tw.org.renmevik.phonereg.M05.M05_i26_Notices_List;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.dataclass.ShowPopUp;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * Saved records (M05_I00 through the login gateway), the push inbox (MyFirebaseMessagingService → M05_I27 → M05_I28)
 * and the reminders (M05_i26, the alarm receiver, ShowPopUp), as a patient uses them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M05Test {

    // ---- saved records ------------------------------------------------------------------------------------

    @Test
    public void aSavedRecordReRegistersFromTheOutpatientMenu() throws Exception {
        // The server handle is used twice: firstSession picks a session from its data, and the
        // registrations it holds are read after booking.
        StandInServer server = StandIn.server();
        // Clears any family entry for this ID before and after the test (see finally), so the test
        // neither depends on one nor leaves one behind.
        PatientLogonTest.forgetFamily("K223456780");
        try {
            AppDriver d = new AppDriver();
            // saved after the start: records saved before it make the start offer to keep their people as family
            Activity menu = mainMenu(d, "3");
            // firstSession skips today's sessions, so this record is not a same-day visit and no
            // check-in button is expected.
            saveRecord(firstSession(server, "D1002"), "K223456780", "10000011", "19920708", "吳佳穎");
            // The birthday given at the gateway matches the BIRTHDAY saved with the record
            // ("19920708").
            Activity records = openRecords(d, menu, "K223456780", 1992, 7, 8);
            ListView list = records.findViewById(R.id.lst_m05i00_reg_rec);
            assertEquals(1, list.getAdapter().getCount());
            List<String> row = textsIn(list.getAdapter().getView(0, null, list));
            // A row shows the hospital name with the patient's name in parentheses, plus the
            // department and doctor; the row list is the failure message.
            assertTrue(row.toString(), row.contains("示範醫院 第三院區(吳佳穎)") && row.contains("家庭醫學科") && row.contains("李美華"));

            // 再次掛號: the same doctor, the patient already known
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_m05i00_reg).performClick();
            Activity reg = awaitScreen(d, M03_I16_Reg_Register.class, 5000);
            assertEquals("D1002", reg.getIntent().getStringExtra("doctorID"));
            // The "IDNAMBER" extra carries the chart number saved as PATNUMBER, not the ID number
            // stored in the REG_RECORD column of the same name.
            assertEquals("10000011", reg.getIntent().getStringExtra("IDNAMBER"));
            // the quick path books the doctor's first open session once its own answer (WS04) is in, beside WS141's chain
            await(d, () -> ((TextView) reg.findViewById(R.id.txt_m03i16_consult_date)).getText().length() > 0, 15000);
            awaitNoProgress(d, 15000);
            // A known patient needs no manual data entry, so that section stays hidden.
            assertEquals(View.GONE, reg.findViewById(R.id.ll_m03i16_reg_data_keyin).getVisibility());
            reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
            Activity done = awaitScreen(d, M03_I18_Reg_Finished.class, 20000);

            // Exactly one registration on the server shows that the single OK click booked once.
            List<RegMethods.Registration> regs = RegMethods.of(server.state()).registrations;
            assertEquals(1, regs.size());
            assertEquals("K223456780", regs.get(0).idNumber);
            assertEquals("D1002", regs.get(0).doctorID);
            // The sequence number on the finished screen must equal the number the server
            // assigned.
            assertEquals(String.valueOf(regs.get(0).number), ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
        } finally {
            forgetRecords("K223456780");
            PatientLogonTest.forgetFamily("K223456780");
        }
    }

    @Test
    public void deletionsWaitForSaveAndTodaysRecordOffersCheckIn() throws Exception {
        StandInServer server = StandIn.server();
        // Builds a session dated today in local time, which firstSession never returns, so this
        // record is the only one that can offer check-in.
        Data.Session today = new Data.Session();
        today.hospitalID = "3";
        // Locale.US keeps the digits ASCII, so the value matches the yyyyMMdd form the sessions
        // use.
        today.opdDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());
        today.opdTimeID = "1";
        today.deptID = "0200";
        today.deptName = "心臟內科";
        today.doctorID = "D2001";
        today.doctorName = "陳志強";
        PatientLogonTest.forgetFamily("E224680132");
        try {
            AppDriver d = new AppDriver();
            Activity menu = mainMenu(d, "3");
            saveRecord(today, "E224680132", "10000012", "19880214", "周怡君");
            saveRecord(firstSession(server, "D3001"), "E224680132", "10000012", "19880214", "周怡君");
            Activity records = openRecords(d, menu, "E224680132", 1988, 2, 14);
            ListView list = records.findViewById(R.id.lst_m05i00_reg_rec);
            assertEquals(2, list.getAdapter().getCount());
            // the visit of today can be checked in: 報到 asks for the QR code on the counter
            int todayRow = rowTexts(list).get(0).contains("心臟內科") ? 0 : 1;
            View row = list.getAdapter().getView(todayRow, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_m05i00_check_in).getVisibility());
            // The other record is not for today, so its check-in button is hidden.
            assertEquals(View.GONE, list.getAdapter().getView(1 - todayRow, null, list).findViewById(R.id.btn_m05i00_check_in).getVisibility());
            row.findViewById(R.id.btn_m05i00_check_in).performClick();
            // Runs the work posted to the main looper before reading which activity the click
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            // Check-in starts the barcode scanner for a result; only its component class name is
            // compared.
            Intent scan = shadowOf(records).getNextStartedActivityForResult().intent;
            assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());

            // 編輯: a row deleted is gone from the list, but kept until 儲存
            records.findViewById(R.id.btn_m05i00_edit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.getAdapter().getView(todayRow, null, list).findViewById(R.id.btn_m05i00_delete).performClick();
            // The confirm dialog is matched by its message string, and the positive button
            // confirms the deletion.
            press(awaitDialog(d, dlg -> messageOf(dlg).equals(records.getString(R.string.RegRecDeleteMessage)), 5000),
                    DialogInterface.BUTTON_POSITIVE);
            // After the deletion the list shows one row while the database still holds both; the
            // row is only removed from storage on save.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(2, records("E224680132"));
            records.findViewById(R.id.btn_m05i00_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only after 儲存 does the database drop to one row for this ID.
            assertEquals(1, records("E224680132"));
            assertEquals(1, list.getAdapter().getCount());
            // The row left is the record from firstSession, not today's.
            assertTrue(rowTexts(list).get(0).contains("一般外科"));

            // 全部刪除, then 儲存
            records.findViewById(R.id.btn_m05i00_edit).performClick();
            // Delete-all works from edit mode without touching single rows.
            records.findViewById(R.id.btn_m05i00_delete_all).performClick();
            press(awaitDialog(d, dlg -> messageOf(dlg).equals(records.getString(R.string.RegRecAllDeleteMessage)), 5000),
                    DialogInterface.BUTTON_POSITIVE);
            records.findViewById(R.id.btn_m05i00_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Both the database and the list are empty after saving the delete-all.
            assertEquals(0, records("E224680132"));
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            forgetRecords("E224680132");
            PatientLogonTest.forgetFamily("E224680132");
        }
    }

    @Test
    public void aPatientWhoseRecordsAreLimitedSeesNone() throws Exception {
        StandInServer server = StandIn.server();
        // 李小華: the hospital limits access to her records (WS11_03 LIMITACESS "Y")
        PatientLogonTest.forgetFamily("H224719033");
        try {
            AppDriver d = new AppDriver();
            Activity menu = mainMenu(d, "3");
            saveRecord(firstSession(server, "D4001"), "H224719033", "10000004", "20150601", "李小華");
            Activity records = openRecords(d, menu, "H224719033", 2015, 6, 1);
            ListView list = records.findViewById(R.id.lst_m05i00_reg_rec);
            // With access limited the adapter is never set, so the list stays unpopulated instead
            // of showing an empty adapter.
            assertNull(list.getAdapter());
            // nor through edit mode, which would load them
            assertEquals(View.INVISIBLE, records.findViewById(R.id.btn_m05i00_edit).getVisibility());
            // The record is hidden, not deleted: it is still in the database.
            assertEquals(1, records("H224719033"));
        } finally {
            forgetRecords("H224719033");
            PatientLogonTest.forgetFamily("H224719033");
        }
    }

    // ---- push inbox ---------------------------------------------------------------------------------------

    @Test
    public void aPushedMessageOpensFromTheNotificationAndIsMarkedRead() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // Links one server device to this phone's stored push info and returns its device ID for
        // sending.
        String device = registeredDevice(server);
        PushCallMethods.Message sent;
        // The server state is changed under its own lock, since the server's threads read it too.
        synchronized (server.state()) {
            sent = PushCallMethods.of(server.state()).send("3", device, "檢查報告已完成",
                    "txt", "您於本院的血液檢查報告已完成，請於回診時由醫師說明。", "示範醫院 第三院區");
        }

        // the hospital's push arrives: the app shows a notification
        Bundle data = new Bundle();
        data.putString("contentTitle", sent.title);
        data.putString("message", "您有一則新訊息：" + sent.title);
        data.putString("notificationId", sent.notificationID);
        // Creates the service and calls onMessageReceived directly, as the messaging library would
        // on delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the service posted with id 0.
        Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull("a notification is shown", shown);
        assertEquals("您有一則新訊息：檢查報告已完成", shadowOf(shown).getContentText().toString());

        // a tap opens the inbox on the message, which opens by itself and is marked read
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        Intent inbox = stack[stack.length - 1];
        assertEquals(M05_I27_PushNotificationList.class.getName(), inbox.getComponent().getClassName());
        d.start(inbox, 2000);
        // Opening the inbox from this intent goes on to the detail screen for the message without
        // a tap on a row.
        Activity detail = awaitScreen(d, M05_I28_PushNotificaiton_Detail.class, 15000);
        assertEquals("檢查報告已完成", ((TextView) detail.findViewById(R.id.txt_m05i28_title)).getText().toString());
        assertEquals(sent.content, ((TextView) detail.findViewById(R.id.txt_m05_i28_push_list_content)).getText().toString());
        awaitNoProgress(d, 15000);
        // Once loading ends, the server's copy of the message is marked read.
        assertEquals("Y", sent.isRead);

        // back: the inbox reads the list again, the message now read
        d.returning();
        detail.findViewById(R.id.btn_m05i28_back).performClick();
        // Waits for a new inbox instance rather than the one the notification started, so the list
        // is read from the server again.
        Activity list = awaitFreshInbox(d, detail);
        ListView rows = list.findViewById(R.id.lst_m05_i27_push_list);
        int i = indexOfTitle(rows, "檢查報告已完成");
        // The row's first text ends with the "read" label; the row texts are the failure message.
        assertTrue(String.join(",", textsIn(rows.getAdapter().getView(i, null, rows))),
                textsIn(rows.getAdapter().getView(i, null, rows)).get(0).endsWith(list.getString(R.string.push_read)));
    }

    @Test
    public void theInboxOpensWebMessagesAndDeletesWhatTheServerStillHas() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        // Only the link between device and phone is needed here; the device ID itself is not used.
        registeredDevice(server);
        Activity inbox = openInbox(d, menu);
        ListView rows = inbox.findViewById(R.id.lst_m05_i27_push_list);
        // the hospital's announcements (data.json pushNotices), newest first
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("門診異動公告", textsIn(rows.getAdapter().getView(0, null, rows)).get(1));
        assertEquals("流感疫苗接種說明", textsIn(rows.getAdapter().getView(1, null, rows)).get(1));

        // a web message opens in the viewer
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // A web message opens in CImageViewer, and the address it shows arrives as the "URL"
        // extra.
        Activity web = awaitScreen(d, CImageViewer.class, 5000);
        assertEquals("https://www.hospital.example/news/flu-vaccine", web.getIntent().getStringExtra("URL"));
        // Closes the viewer and lets the inbox come back to the top before editing.
        web.finish();
        d.settle(500);

        // 編輯 → delete the first: gone here and on the server
        inbox.findViewById(R.id.btn_m05i27_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row delete button is clicked once edit mode is on.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_m05i27_notices_list_item_message_delete).performClick();
        press(awaitDialog(d, dlg -> messageOf(dlg).equals(inbox.getString(R.string.WantDeleteNotices)), 5000),
                DialogInterface.BUTTON_POSITIVE);
        awaitNoProgress(d, 15000);
        // After confirmation the row is gone from the list and one message is left on the server.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, PushCallMethods.of(server.state()).messages.size());

        // the hospital withdrew the other meanwhile: the server's answer shows and the list stays
        synchronized (server.state()) {
            // Empties the server's messages under its lock, so the next delete finds nothing to
            // remove.
            PushCallMethods.of(server.state()).messages.clear();
        }
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_m05i27_notices_list_item_message_delete).performClick();
        press(awaitDialog(d, dlg -> messageOf(dlg).equals(inbox.getString(R.string.WantDeleteNotices)), 5000),
                DialogInterface.BUTTON_POSITIVE);
        // The app shows the server's not-found text as the message, and the row stays in the list.
        assertEquals("查無此則訊息，可能已刪除", awaitMessage(d, m -> m.contains("查無"), 15000));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void agreeingToPushOnTheMainMenuRegistersThePhoneAndKeepsItsDeviceID() throws Exception {
        StandInServer server = StandIn.server();
        Context ctx = ApplicationProvider.getApplicationContext();
        // Seeds the preferences before launch: hospital 3, PushTip false, a device token and empty
        // push info, the state in which the main menu asks the push question here.
        ctx.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", "3").commit();
        ctx.getSharedPreferences("App", 0).edit().putBoolean("PushTip", false).commit();
        SharedPreferencesHelper.getInstance(ctx, "App").setDeviceToken("token-of-this-phone");
        SharedPreferencesHelper.getInstance(ctx, "userPushInfo").setUserPushInfo("", "", "", "");
        AppDriver d = new AppDriver();
        // Starts from the launcher so the real start-up path runs, splash included.
        Activity menu = d.start(AppDriver.launcher(), 20000);
        // the question comes first (once the splash has handed over); the start's version check shows its progress over it
        Dialog question = awaitDialog(d, dlg -> MenusTest.titleOf(dlg).equals(menu.getString(R.string.push_agree)), 20000);
        assertNotNull(question);
        press(question, DialogInterface.BUTTON_POSITIVE);
        // Polls for up to 15 seconds, settling 200 ms at a time, until a device ID has been stored
        // in userPushInfo.
        long end = System.currentTimeMillis() + 15000;
        String deviceID = "";
        while (deviceID.isEmpty() && System.currentTimeMillis() < end) {
            d.settle(200);
            deviceID = ctx.getSharedPreferences("userPushInfo", 0).getString("deviceID", "");
        }
        synchronized (server.state()) {
            // The server's device under the stored ID must hold the token seeded for this phone.
            assertEquals("token-of-this-phone", server.state().devices.get(deviceID).deviceToken);
        }
        // Registration also stores the flag that group notifications are set.
        assertEquals(SharedPreferencesHelper.Flag_GroupNotification_Set,
                SharedPreferencesHelper.getInstance(ctx, "userPushInfo").getGroupNotification());
    }

    @Test
    public void aPhoneNotRegisteredForPushIsToldByTheServer() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        // Clears the stored push info, device ID included, before opening the inbox, so the server
        // has no device to answer for.
        SharedPreferencesHelper.getInstance(menu, "userPushInfo").setUserPushInfo("", "", "", "");
        Activity inbox = openInbox(d, menu);
        String msg = awaitMessage(d, m -> m.contains("推播"), 15000);
        assertEquals("此裝置尚未註冊推播服務，請於設定中開啟推播通知", msg);
        // The server's answer leaves the list with an adapter but no rows.
        assertEquals(0, ((ListView) inbox.findViewById(R.id.lst_m05_i27_push_list)).getAdapter().getCount());
    }

    // ---- reminders ----------------------------------------------------------------------------------------

    @Test
    public void aReminderMovedInTheListFiresAndShowsItsPopup() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        // The reminder row goes straight into the user database, which the reminder screens read.
        SQLiteDatabase user = DataBaseHelper.getUser(menu);
        // The reminder is due tomorrow at 08:00; the minute-precision yyyyMMddHHmm form matches
        // the date_notification column.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 0);
        String when = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(at.getTime());
        // a reminder the registration screens saved (M03_I18 / M04_i25)
        ContentValues v = new ContentValues();
        v.put("alarmsn", 9101);
        v.put("hospitalID", "3");
        v.put("regCode", "M05TEST-1");
        v.put("date_notification", when);
        v.put("msg", "明日上午 家庭醫學科 王大明醫師 第 7 號");
        // Deletes any leftover row with this regCode first, so an earlier failed run cannot leave
        // a duplicate.
        user.delete("Notification", "regCode=?", new String[] {"M05TEST-1"});
        user.insert("Notification", null, v);
        try {
            Activity inbox = openInbox(d, menu);
            // The Notices button in the inbox opens the reminder list.
            inbox.findViewById(R.id.btn_m05i27_Notices).performClick();
            Activity reminders = awaitScreen(d, M05_i26_Notices_List.class, 5000);
            ListView list = reminders.findViewById(R.id.lst_m05i26_notices);
            // A row reads as the date in yyyy/MM/dd, the time as HH:mm, then the message, all on
            // one line.
            int i = rowTexts(list).indexOf(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(at.getTime())
                    + " 08:00 明日上午 家庭醫學科 王大明醫師 第 7 號");
            assertTrue(rowTexts(list).toString(), i >= 0);

            // 編輯 → 修改時間: picks 09:30 the same day; a cancelled picker changes nothing
            reminders.findViewById(R.id.btn_m05i26_edit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.getAdapter().getView(i, null, list).findViewById(R.id.btn_m05i26_changetime).performClick();
            // The time picker dialog is found by searching its window for a TimePicker view.
            Dialog picker = awaitDialog(d, dlg -> RegQueryTest.find(dlg.getWindow().getDecorView(), android.widget.TimePicker.class) != null, 5000);
            // Cancelling the picker must schedule no alarm.
            press(picker, DialogInterface.BUTTON_NEGATIVE);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE));
            assertNull(alarms.peekNextScheduledAlarm());
            list.getAdapter().getView(i, null, list).findViewById(R.id.btn_m05i26_changetime).performClick();
            picker = awaitDialog(d, dlg -> RegQueryTest.find(dlg.getWindow().getDecorView(), android.widget.TimePicker.class) != null, 5000);
            android.widget.TimePicker time = RegQueryTest.find(picker.getWindow().getDecorView(), android.widget.TimePicker.class);
            time.setHour(9);
            time.setMinute(30);
            press(picker, DialogInterface.BUTTON_POSITIVE);
            // Confirming 09:30 schedules a new alarm, the next one the shadow AlarmManager holds.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull("the reminder is set again", alarm);
            at.set(Calendar.HOUR_OF_DAY, 9);
            at.set(Calendar.MINUTE, 30);
            // at keeps the milliseconds of getInstance, so seconds are cleared and both sides are
            // compared in whole minutes; 09:30:00.450 and 09:30:00.000 give the same value.
            at.set(Calendar.SECOND, 0);
            assertEquals(at.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
            // The stored time moves to tomorrow 09:30 in the same yyyyMMddHHmm form.
            assertEquals(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(at.getTime()), reminderTime(user, "M05TEST-1"));

            // the time comes: the reminder pops up over whatever shows
            alarm.operation.send();
            Activity popup = awaitScreen(d, ShowPopUp.class, 5000);
            assertEquals("明日上午 家庭醫學科 王大明醫師 第 7 號", ((TextView) popup.findViewById(R.id.popup_content)).getText().toString());
            popup.findViewById(R.id.popOkB).performClick();
            d.settle(500);
            // Pressing OK on the popup resets the stored notify count to 0.
            assertEquals(0, SharedPreferencesHelper.getInstance(popup, "Notify").getNotifyCount("NotifyCount"));

            // 刪除 waits for 儲存, which also cancels the alarm
            Activity top = d.top();
            assertEquals(M05_i26_Notices_List.class, top.getClass());
            // Finds the row again by its text, since the list may have reloaded after the change.
            i = rowWith(list, "王大明醫師 第 7 號");
            list.getAdapter().getView(i, null, list).findViewById(R.id.btn_m05i26_notices_list_item_message_delete).performClick();
            press(awaitDialog(d, dlg -> messageOf(dlg).equals(reminders.getString(R.string.WantDeleteNotices)), 5000),
                    DialogInterface.BUTTON_POSITIVE);
            // After confirming, the row is still in the database; deletion waits for save.
            assertNotNull(reminderTime(user, "M05TEST-1"));
            reminders.findViewById(R.id.btn_m05i26_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Saving removes the row and cancels its alarm, so none is left scheduled.
            assertNull(reminderTime(user, "M05TEST-1"));
            assertNull(alarms.peekNextScheduledAlarm());
            assertFalse(rowTexts(list).toString().contains("王大明醫師 第 7 號"));
        } finally {
            // Removes the seeded reminder whatever the outcome, by the same regCode used to insert
            // it.
            user.delete("Notification", "regCode=?", new String[] {"M05TEST-1"});
        }
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 門診 → 掛號紀錄 → the login gateway: ID, birthday, captcha; not kept as family. */
    static Activity openRecords(AppDriver d, Activity menu, String id, int year, int month, int day) throws Exception {
        // From the main menu the outpatient list opens, and its 掛號紀錄 row leads to the login
        // gateway.
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        tapRow(list.findViewById(R.id.lst_static_data), "掛號紀錄");
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        // The gateway is told which feature it guards by the "theFunctionID" extra.
        assertEquals("RegRec", gate.getIntent().getStringExtra("theFunctionID"));
        PatientLogonTest.fillIn(d, gate, id, year, month, day);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        Dialog keep = awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(MenusTest.titleOf(dlg)), 15000);
        // Declines adding the person as family, so the test leaves no family entry.
        press(keep, DialogInterface.BUTTON_NEGATIVE);
        Activity records = awaitScreen(d, M05_I00_RegRec.class, 15000);
        assertEquals(id, records.getIntent().getStringExtra("idNumber"));
        // the records show once the server said whether they may
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            d.settle(150);
        d.settle(300);
        return records;
    }

    /** The first session of the doctor at hospital 3 in the booking window after today (a record of today offers check-in). */
    static Data.Session firstSession(StandInServer server, String doctorID) {
        // Today is taken from Data in its YMD form, so it compares with the sessions' opdDate
        // strings.
        String today = Data.today().format(Data.YMD);
        // Returns the first match in the order the server data lists hospital 3's sessions.
        for (Data.Session x : server.state().data.sessions("3")) if (x.doctorID.equals(doctorID) && !x.opdDate.equals(today)) return x;
        // Fails the test if the doctor has no session other than today.
        throw new AssertionError("no session of " + doctorID);
    }

    /** A registration record as the finished screen saves it (成功掛號後自動儲存). */
    static void saveRecord(Data.Session x, String id, String chartNo, String birthday, String name) {
        // The keys are the REG_RECORD column names; "IDNAMBER" holds the ID number, and the chart
        // number goes into PATNUMBER.
        ContentValues v = new ContentValues();
        v.put("HOSPITAL", x.hospitalID);
        v.put("DEPTCODE", x.deptID);
        v.put("DEPTNAME", x.deptName);
        v.put("DATE", x.opdDate);
        v.put("DOCTOR", x.doctorName);
        v.put("DOCTORID", x.doctorID);
        v.put("IDNAMBER", id);
        v.put("BIRTHDAY", birthday);
        v.put("PASSWORD", "");
        v.put("OPDTIMEID", x.opdTimeID);
        v.put("USERNAME", name);
        v.put("IDTYPE", "0");
        v.put("DEPTCODE_QRY", x.deptID);
        v.put("PATNUMBER", chartNo);
        v.put("ISFIRST", "N");
        // REC_DATETIME is the current local time to the second.
        v.put("REC_DATETIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date()));
        v.put("SHIS", "");
        v.put("EHIS", x.deptID);
        // Writes straight into the user database, skipping the screens that normally save records.
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).insert("REG_RECORD", null, v);
    }

    /**
     * Counts the saved records for one ID number; count(*) always returns one row, so moveToFirst
     * needs no check.
     */
    static int records(String id) {
        Cursor c = DataBaseHelper.getUser(ApplicationProvider.getApplicationContext())
                .rawQuery("SELECT count(*) FROM REG_RECORD WHERE IDNAMBER=?", new String[] {id});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Deletes every saved record for the ID, used in finally blocks so each test leaves the table
     * as it found it.
     */
    static void forgetRecords(String id) {
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).delete("REG_RECORD", "IDNAMBER=?", new String[] {id});
    }

    /** A device the hospital knows (registered by WS23 when push was turned on), as the phone keeps it. */
    static String registeredDevice(StandInServer server) {
        State.Device dev;
        // Fetches the server's device record under the state lock and ties it to hospital 3.
        synchronized (server.state()) {
            dev = server.state().device("");
            dev.hospitalID = "3";
        }
        // The device ID goes in the last field of the stored push info; the other three are left
        // empty.
        SharedPreferencesHelper.getInstance(ApplicationProvider.getApplicationContext(), "userPushInfo")
                .setUserPushInfo("", "", "", dev.deviceID);
        return dev.deviceID;
    }

    /** The main menu's 訊息中心 tab: the inbox, loaded. */
    static Activity openInbox(AppDriver d, Activity menu) throws Exception {
        // The inbox tab is found by its content description, not by position, and clicking the
        // tab's view opens it.
        TabLayout tabs = menu.findViewById(R.id.tab_m999i01_bottom);
        TabLayout.Tab notices = null;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("noticescenter".contentEquals(tabs.getTabAt(i).getContentDescription())) notices = tabs.getTabAt(i);
        assertNotNull(notices);
        notices.view.performClick();
        Activity inbox = awaitScreen(d, M05_I27_PushNotificationList.class, 5000);
        // Returns only after loading ends, so the list is filled when read.
        awaitNoProgress(d, 15000);
        return inbox;
    }

    /** The inbox the detail's back started anew, once loaded. */
    static Activity awaitFreshInbox(AppDriver d, Activity detail) throws Exception {
        // Polls the top activity every 200 ms for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Activity top = d.settle(200);
            // A null "notificationID" extra tells the inbox started by the back button apart from
            // the one the notification opened.
            if (top instanceof M05_I27_PushNotificationList && top.getIntent().getStringExtra("notificationID") == null) {
                awaitNoProgress(d, 15000);
                return top;
            }
        }
        // The failure names the activity that was on top instead.
        throw new AssertionError("the inbox did not open again; top " + d.top());
    }

    /**
     * Returns the first row whose texts contain the title exactly, and fails the test if none
     * does.
     */
    static int indexOfTitle(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (textsIn(rows.getAdapter().getView(i, null, rows)).contains(title)) return i;
        throw new AssertionError("no message " + title);
    }

    /**
     * Matches a row by substring, returns the first match and lists all rows in the failure
     * message.
     */
    static int rowWith(ListView list, String text) {
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /**
     * Returns the stored reminder time for a regCode, or null when no row exists; the tests use
     * null to show deletion.
     */
    static String reminderTime(SQLiteDatabase user, String regCode) {
        Cursor c = user.rawQuery("SELECT date_notification FROM Notification WHERE regCode=?", new String[] {regCode});
        String t = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return t;
    }
}
