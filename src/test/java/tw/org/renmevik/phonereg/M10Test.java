/*
 * Drives the health-exam screens end to end under Robolectric, each test starting the
 * StandInServer, opening the exam menu with examMenu and then tapping, filling and reading views
 * as a user would. Bookings are read back from, or seeded into, the booking list HealthExamMethods
 * keeps in the server state; reminders and family members are checked in the app's encrypted user
 * database via userDB and reminders, and alarms through ShadowAlarmManager. The local waits poll
 * AppDriver.settle in 150 ms steps for up to 15 s and, on failure, report the message of the
 * latest dialog still showing. clearLeftovers runs both before each exam menu opens and after each
 * test, so one test's reminders or family rows never show up in another.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HealthExamMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

/**
 * Health-exam booking and query (root M10 screens) from the health-exam menu (CStaticData "hexam", as the hospital
 * homes open it): package list (WH01) → free days (WH03) → booking form (WH02, WH04 / WH05) → result with its
 * reminder; query (WH06) → list → detail. Against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M10Test {

    /**
     * Compact year-month-day form, as the server keeps booking dates and as reminder codes begin.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * The form the query list and the detail show dates in.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /** Leaves no exam reminder or test family member behind for later tests. */
    @After
    public void cleanUp() {
        // Uses the application context, since no activity may be left when this runs.
        clearLeftovers(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void bookAPackageOnAFreeDayAndFindItInTheQuery() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = examMenu(d, "3");
        // The menu rows in their order, as CStaticData builds them for type "hexam".
        assertEquals(Arrays.asList("健檢預約", "健檢預約查詢", "健診服務說明"), MenusTest.rowTexts(menu.findViewById(R.id.lst_static_data)));

        Activity days = choosePackage(d, menu, "精緻健康檢查 一日健檢");
        // The first Monday-to-Friday day at least three days after the server's today; if today is
        // a Thursday, today + 3 is a Sunday, so the Monday after it is chosen.
        LocalDate first = firstOpenDay(3, 1, 2, 3, 4, 5);
        assertEquals("精緻健康檢查", ((TextView) days.findViewById(R.id.txtM10I03Title)).getText().toString());
        List<String> shown = dayButtons(d, days); // WH03's answer fills the month buttons with the days
        // The checked month button reads year, a line break, then month with 月.
        assertEquals(first.getYear() + "\n" + first.getMonthValue() + "月", checkedMonth(days));
        // Each day button reads month/day, a line break and the weekday in parentheses; the first
        // button is the first open day.
        assertEquals(first.getMonthValue() + "/" + first.getDayOfMonth() + "\n( " + weekday(first) + " )", shown.get(0));

        Activity form = tapDay(d, days, 0);
        assertEquals("示範醫院 第三院區", ((TextView) form.findViewById(R.id.txt_m10i04_hospital_area)).getText().toString());
        assertEquals(first.getYear() + "年" + first.getMonthValue() + "月" + first.getDayOfMonth() + "日",
                ((TextView) form.findViewById(R.id.txt_m10i04_ExamDate)).getText().toString());
        // The trailing space is part of the text the form shows.
        assertEquals("20歲(含)以上 ", ((TextView) form.findViewById(R.id.txt_m10i04_age_range)).getText().toString());
        // This package shows no room-type row.
        assertEquals(View.GONE, form.findViewById(R.id.ll_m10i04_roomtype).getVisibility());
        // The ultrasound add-on is what the server later keeps as addOns "US01".
        addItem(d, form, "腹部超音波");
        fill(d, form, "S124681352", 1970, 3, 15, "王健康", "03-3281200", "0912001001", "桃園市示範區中山路 1 號");
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();

        Activity done = awaitScreen(d, M10_I06_Reg_Finished.class);
        // The result screen pads month and day to two digits, unlike the form's date above.
        assertEquals(Arrays.asList("王健康", "示範醫院 第三院區", first.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), "精緻健康檢查",
                        "桃園市示範區健康路 5 號", "健診大樓 2 樓健診中心報到櫃台", "03-3196200"),
                texts(done, R.id.txt_m10i06_UserName, R.id.txt_m10i06_HospitalArea, R.id.txt_m10i06_Exam_Date,
                        R.id.txt_m10i06_PackName, R.id.txt_m10i06_HospitalAddr, R.id.txt_m10i06_FloorPos, R.id.txt_m10i06_ServiceTel));
        // The server's booking list is expected to start empty, so get(0) is the booking just
        // made.
        HealthExamMethods.Booking kept = HealthExamMethods.of(server.state()).bookings.get(0);
        // The lower-case-free ID, the day, the package codes SHF "1" and SUBPKGNO "A01", the
        // add-on and the cellphone as the form sent them.
        assertEquals(Arrays.asList("S124681352", first.format(YMD), "1", "A01", "US01", "0912001001"),
                Arrays.asList(kept.idNumber, kept.date, kept.SHF, kept.SUBPKGNO, kept.addOns, kept.cellphone));

        // the reminder is on by default, for 08:00 of the exam day
        assertTrue(((ToggleButton) done.findViewById(R.id.tb_m10i06_notifity)).isChecked());
        // OK on the result screen is what schedules the reminder.
        done.findViewById(R.id.btn_m10i06_ok).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) done.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Compared in whole minutes by dividing by 60000, so seconds and milliseconds of the
        // trigger do not matter.
        assertEquals(first.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000, alarm.getTriggerAtMs() / 60000);
        // The intent held by the alarm's PendingIntent is the broadcast the reminder will send.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("tw.org.renmevik.phonereg.action.BC_ACTION", fired.getAction());
        // The message alone is passed as the failure text, so a mismatch shows what it actually
        // said.
        assertTrue(fired.getStringExtra("msg"), fired.getStringExtra("msg").startsWith("院區 : 示範醫院 第三院區(王健康)\n健檢日期 : " + first.format(YMD)));
        // The stored row pairs regCode (day, SHF and SUBPKGNO run together) with the reminder time
        // as day followed by 080000.
        assertEquals(Collections.singletonList(first.format(YMD) + "1A01|" + first.format(YMD) + "080000"), reminders(done));

        // not added to the family; then on to the hospital's home screen
        Dialog ask = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).equals("是否將此身分加入家人名單？"), 5000);
        // Declining keeps this ID out of the family list, which the next query relies on not being
        // needed.
        MenusTest.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(done.getPackageName() + ".M01_I03_Hospital_Main", shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        Activity list = query(d, menu, "S124681352", 1970, 3, 15);
        ListView rows = awaitRows(d, list);
        assertEquals("王健康共有 1 筆掛號資料：", ((TextView) list.findViewById(R.id.txt_m10i08_username)).getText().toString());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(Arrays.asList(first.format(SLASHED), "精緻健康檢查 一日健檢", "健診大樓 2 樓健診中心報到櫃台"), MenusTest.textsIn(row));
        // The list marks a booking whose reminder row exists on the phone.
        assertEquals("the reminder shows", View.VISIBLE, row.findViewById(R.id.img_m10i08_notices).getVisibility());
    }

    @Test
    public void aDayFilledMeanwhileIsRefusedAndNoLongerOffered() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = examMenu(d, "3");
        Activity days = choosePackage(d, menu, "精緻健康檢查 一日健檢");
        LocalDate first = firstOpenDay(3, 1, 2, 3, 4, 5);
        Activity form = tapDay(d, days, 0);
        // The form is filled only after WH02's answer arrives, which could otherwise overwrite
        // what was typed.
        awaitAddItems(d, form);
        fill(d, form, "S224681354", 1985, 6, 20, "林安康", "03-3281201", "0912001002", "桃園市示範區中正路 2 號");

        // three people book the same day from elsewhere while the form is open: the day takes three
        for (String id : new String[] {"A123456789", "B220135795", "F128460528"}) {
            // Three bookings for the same day and package, added straight into the server's list
            // while the form stays open.
            HealthExamMethods.Booking b = new HealthExamMethods.Booking();
            b.hospital = "3";
            b.SHF = "1";
            b.SUBPKGNO = "A01";
            b.date = first.format(YMD);
            b.idNumber = id;
            HealthExamMethods.of(server.state()).bookings.add(b);
        }
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();
        // Waits for the refusal, which arrives asynchronously as a dialog message.
        String msg = MenusTest.awaitMessage(d, m -> m.contains("額滿"), 15000);
        assertEquals(first.format(SLASHED) + " 預約已額滿，請選擇其他日期", msg);
        // Only the three seeded bookings exist, so the refused submission added none.
        assertEquals("nothing more was booked", 3, HealthExamMethods.of(server.state()).bookings.size());
        MenusTest.closeDialog();
        // The form stays open after the refusal, so the user can pick another day.
        assertFalse(form.isFinishing());

        // the package's days again: the full day is gone, the next open day comes first
        Activity again = choosePackage(d, menu, "精緻健康檢查 一日健檢");
        // The next Monday-to-Friday day after the full one; from a Friday this skips the weekend
        // and lands on Monday.
        LocalDate next = first.plusDays(1);
        while (next.getDayOfWeek() == DayOfWeek.SATURDAY || next.getDayOfWeek() == DayOfWeek.SUNDAY) next = next.plusDays(1);
        assertEquals(next.getMonthValue() + "/" + next.getDayOfMonth() + "\n( " + weekday(next) + " )", dayButtons(d, again).get(0));
    }

    @Test
    public void formsCheckTheirFieldsBeforeAsking() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = examMenu(d, "3");
        Activity form = tapDay(d, choosePackage(d, menu, "精緻健康檢查 一日健檢"), 0);
        awaitAddItems(d, form);

        // Submitting an empty form lists every missing field, one per line, in the form's order.
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();
        Dialog dlg = MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).startsWith("請輸入"), 5000);
        assertEquals("尚有必填欄位未填寫", MenusTest.titleOf(dlg));
        assertEquals("請輸入身分證號或病歷號碼\n請輸入出生日期\n請輸入姓名\n請輸入聯絡電話\n請輸入手機號碼\n請輸入地址", MenusTest.messageOf(dlg));
        MenusTest.closeDialog();

        // everything but the name
        fill(d, form, "S124681352", 1970, 3, 15, "  ", "03-3281200", "0912001001", "桃園市示範區中山路 1 號");
        // A name of spaces counts as missing, so the check trims before testing for empty.
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();
        assertEquals("請輸入姓名", MenusTest.messageOf(MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).startsWith("請輸入"), 5000)));
        MenusTest.closeDialog();

        // the query form without ID and birthday
        Activity query = openQuery(d, menu);
        query.findViewById(R.id.btn_m10i07_query).performClick();
        Dialog q = MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).startsWith("請輸入"), 5000);
        // The query form needs only ID and birthday.
        assertEquals("請輸入身分證號或病歷號碼\n請輸入出生日期", MenusTest.messageOf(q));
        MenusTest.closeDialog();
        // The query screen stays on top, so no request was made.
        assertTrue(d.top() == query);
    }

    @Test
    public void aFirstVisitBookingAddsTheFamilyMemberWhoQueriesFromTheFamilyList() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = examMenu(d, "3");
        Activity form = tapDay(d, choosePackage(d, menu, "精緻健康檢查 一日健檢"), 0);
        LocalDate first = firstOpenDay(3, 1, 2, 3, 4, 5);
        awaitAddItems(d, form);
        ((Spinner) form.findViewById(R.id.cmb_m10i04_RegType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.cmb_m10i04_gender)).setSelection(1);
        // The ID is typed in lower case; the booking below keeps it upper-cased.
        fill(d, form, "g220405064", 1990, 4, 5, "陳美華", "02-27001234", "0933123456", "台北市示範區信義路 3 號");
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();

        Activity done = awaitScreen(d, M10_I06_Reg_Finished.class);
        assertEquals("陳美華", ((TextView) done.findViewById(R.id.txt_m10i06_UserName)).getText().toString());
        HealthExamMethods.Booking kept = HealthExamMethods.of(server.state()).bookings.get(0);
        // Gender position 1 is kept as "F", the birthday from the picker as a compact date, and no
        // add-on as an empty string.
        assertEquals(Arrays.asList("G220405064", "陳美華", "F", "19900405", first.format(YMD), ""),
                Arrays.asList(kept.idNumber, kept.name, kept.sex, kept.birthday, kept.date, kept.addOns));

        // no reminder this time; added to the family
        ((ToggleButton) done.findViewById(R.id.tb_m10i06_notifity)).performClick();
        // Turning the reminder off hides the row with its date and time.
        assertEquals(View.GONE, done.findViewById(R.id.tbr_m10i06_alarm_datetime).getVisibility());
        done.findViewById(R.id.btn_m10i06_ok).performClick();
        // Accepting adds the member; the confirmation dialog follows and must be closed too.
        MenusTest.press(MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).equals("是否將此身分加入家人名單？"), 5000),
                DialogInterface.BUTTON_POSITIVE);
        MenusTest.press(MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).equals("已加入家人名單"), 5000),
                DialogInterface.BUTTON_POSITIVE);
        assertEquals(done.getPackageName() + ".M01_I03_Hospital_Main", shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // With the toggle off, OK schedules no alarm and stores no reminder row.
        assertTrue(shadowOf((AlarmManager) done.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(Collections.emptyList(), reminders(done));
        // kept as the family list keeps an ID card number: id type at its position in the list (身分證號 = 1)
        try (Cursor c = userDB(done).rawQuery("SELECT Name, Birthday, IdType FROM Family WHERE Id='G220405064'", null)) {
            assertTrue(c.moveToFirst());
            // The family row keeps the name, compact birthday and IdType "1".
            assertEquals(Arrays.asList("陳美華", "19900405", "1"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
        }

        // the query takes her from the family list
        Activity q = openQuery(d, menu);
        // Picking from the family list fills ID and birthday without typing them.
        q.findViewById(R.id.btn_m10i07_selectuser).performClick();
        Dialog pick = MenusTest.awaitDialog(d, x -> "選擇家人".equals(MenusTest.titleOf(x)), 5000);
        ListView people = ((android.app.AlertDialog) pick).getListView();
        int index = -1;
        // Keeps the last row with this name; -1 means she is missing.
        for (int i = 0; i < people.getAdapter().getCount(); i++) if ("陳美華".equals(String.valueOf(people.getAdapter().getItem(i)))) index = i;
        assertTrue(index >= 0);
        ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(pick)).clickOnItem(index);
        // Lets the pick's callbacks fill the form before its hints are read.
        d.settle(300);
        // The form shows only masked hints of the filled ID and birthday rather than the values.
        assertEquals("已自動帶入 (G22040○○○○)", ((EditText) q.findViewById(R.id.edt_m10i07_id_num)).getHint().toString());
        assertEquals("已自動帶入 (1990/○○/○○)", ((Button) q.findViewById(R.id.btn_m10i07_DateSelector)).getHint().toString());
        // The ID type spinner is set to position 1 from the family row's IdType "1".
        assertEquals(1, ((Spinner) q.findViewById(R.id.cmb_m10i07_idtype)).getSelectedItemPosition());
        q.findViewById(R.id.btn_m10i07_query).performClick();
        Activity list = awaitScreen(d, M10_I08_Exam_Query_List.class);
        // The list screen is started with IDType "2" while the spinner sits at position 1.
        assertEquals("2", list.getIntent().getStringExtra("IDType"));
        ListView rows = awaitRows(d, list);
        assertEquals("陳美華共有 1 筆掛號資料：", ((TextView) list.findViewById(R.id.txt_m10i08_username)).getText().toString());
        assertEquals(first.format(SLASHED), MenusTest.textsIn(rows.getAdapter().getView(0, null, rows)).get(0));
    }

    @Test
    public void theDetailSetsAReminderAndTakesItAway() throws Exception {
        StandInServer server = StandIn.server();
        // The first Monday or Wednesday at least seven days ahead; if today + 7 is a Tuesday, the
        // Wednesday after is chosen.
        LocalDate day = firstOpenDay(7, 1, 3);
        // Seeded straight into the server, so the query finds a booking this test never made
        // through the form.
        HealthExamMethods.Booking b = new HealthExamMethods.Booking();
        b.hospital = "3";
        b.SHF = "2";
        b.SUBPKGNO = "B01";
        b.date = day.format(YMD);
        b.idNumber = "S224681354";
        b.name = "林安康";
        b.birthday = "19850620";
        HealthExamMethods.of(server.state()).bookings.add(b);
        AppDriver d = new AppDriver().returning();
        Activity menu = examMenu(d, "3");
        Activity list = query(d, menu, "S224681354", 1985, 6, 20);
        ListView rows = awaitRows(d, list);
        // No reminder row exists yet, so the list row has no mark.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_m10i08_notices).getVisibility());

        Activity detail = openDetail(d, rows);
        assertEquals(Arrays.asList("林安康", "示範醫院 第三院區", day.format(SLASHED), "尊榮健康檢查 二日健檢（含住宿）",
                        "桃園市示範區健康路 5 號", "健診大樓 2 樓健診中心報到櫃台", "03-3196200"),
                texts(detail, R.id.txt_m10i09_UserName, R.id.txt_m10i09_HospitalArea, R.id.txt_m10i09_Exam_Date,
                        R.id.txt_m10i09_PackName, R.id.txt_m10i09_HospitalAddr, R.id.txt_m10i09_FloorPos, R.id.txt_m10i09_ServiceTel));
        ToggleButton notify = detail.findViewById(R.id.tb_m10i09_notifity);
        // The detail starts with the reminder off when the phone has no reminder row for this
        // booking.
        assertFalse(notify.isChecked());
        assertEquals(View.GONE, detail.findViewById(R.id.tbr_m10i09_alarm_datetime).getVisibility());

        // on, for 19:30 the evening before
        notify.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tbr_m10i09_alarm_datetime).getVisibility());
        LocalDate before = day.minusDays(1);
        detail.findViewById(R.id.btn_m10i09_date).performClick();
        d.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence the minus 1.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        android.widget.TimePicker time = find(picker.getWindow().getDecorView(), android.widget.TimePicker.class);
        time.setHour(19);
        time.setMinute(30);
        MenusTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        // The date button shows the chosen time at its end.
        assertTrue(((Button) detail.findViewById(R.id.btn_m10i09_date)).getText().toString().endsWith(" 19:30"));
        detail.findViewById(R.id.btn_m10i09_ok).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(before.atTime(19, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000,
                alarms.getScheduledAlarms().get(0).getTriggerAtMs() / 60000);
        // Here the reminder time is stored as the evening before followed by 1930, next to regCode
        // made of day, "2" and "B01".
        assertEquals(Collections.singletonList(day.format(YMD) + "2B01|" + before.format(YMD) + "1930"), reminders(detail));
        // OK closes the detail, returning to the list.
        assertTrue(detail.isFinishing());

        // the list, shown again, marks it; the detail again shows it on, and turns it off
        d.settle(1000);
        rows = awaitRows(d, list);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_m10i08_notices).getVisibility());
        detail = openDetail(d, rows);
        notify = detail.findViewById(R.id.tb_m10i09_notifity);
        // Reopened, the detail reads the stored reminder and shows it on with its time.
        assertTrue(notify.isChecked());
        assertTrue(((Button) detail.findViewById(R.id.btn_m10i09_date)).getText().toString().endsWith(" 19:30"));
        // Turning it off and confirming cancels the alarm and deletes the stored row.
        notify.performClick();
        detail.findViewById(R.id.btn_m10i09_ok).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(Collections.emptyList(), reminders(detail));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();

        // a hospital without an exam centre
        Activity noCentre = examMenu(d, "5");
        MenusTest.tapRow(noCentre.findViewById(R.id.lst_static_data), "健檢預約");
        assertEquals("本院區未提供健檢服務", MenusTest.awaitMessage(d, m -> m.contains("健檢"), 15000));
        MenusTest.closeDialog();

        // a return visit for someone who has no chart here
        Activity menu = examMenu(d, "3");
        Activity form = tapDay(d, choosePackage(d, menu, "精緻健康檢查 一日健檢"), 0);
        awaitAddItems(d, form);
        fill(d, form, "Q120935179", 1995, 5, 5, "黃新來", "03-3281202", "0912000006", "桃園市示範區民生路 6 號");
        form.findViewById(R.id.btn_m10i04_reg_ok).performClick();
        // The registration type spinner was left at its default, and the server refuses this ID
        // for it.
        assertEquals("查無病歷資料，未曾在本院就診者請選擇初診", MenusTest.awaitMessage(d, m -> m.contains("病歷"), 15000));
        MenusTest.closeDialog();
        // The form stays on top after the refusal.
        assertEquals(form, d.top());

        // a query of someone with no booking
        Activity list = query(d, menu, "Q120935179", 1995, 5, 5);
        assertEquals("查無健檢預約資料", MenusTest.awaitMessage(d, m -> m.contains("預約"), 15000));
        // With no bookings, the list view stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.lst_m10i08_register).getVisibility());
    }

    @Test
    public void newsListsShowWhatTheHospitalPosted() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // Each entry holds newsType, the title expected, and a text the posted news must contain.
        for (String[] kind : new String[][] {{"1", "最新消息", "健診中心週六上午加開預約名額"}, {"2", "看診最新消息", "門診叫號改以簡訊通知"}}) {
            // newsType "1" opens M10_I01_newslist, anything else M10_I02_new2List.
            Intent i = new Intent(ApplicationProvider.getApplicationContext(),
                    kind[0].equals("1") ? M10_I01_newslist.class : M10_I02_new2List.class);
            i.putExtra("hospital", "3").putExtra("hospitalName", "示範醫院 第三院區").putExtra("newsType", kind[0]);
            Activity news = d.start(i, 3000);
            assertEquals(kind[1], ((TextView) news.findViewById(R.id.txt_m10i01_title)).getText().toString());
            // The posted news shows up as a dialog message.
            assertTrue(MenusTest.awaitMessage(d, m -> m.contains(kind[2]), 15000).contains(kind[2]));
            MenusTest.closeDialog();
        }
    }

    @Test
    public void examMessageLinkOpensTheExamCentrePage() throws Exception {
        // No StandInServer is started; this screen only opens a link.
        AppDriver d = new AppDriver();
        Activity msg = d.start(new Intent(ApplicationProvider.getApplicationContext(), M10_I10_Exam_Msg.class), 2000);
        TextView link = msg.findViewById(R.id.link);
        assertEquals("https://www.hospital.example/hexam/", link.getText().toString());
        link.performClick();
        Intent viewer = shadowOf(msg).getNextStartedActivity();
        // The link opens in CImageViewer with isURL "Y", the address and a title.
        assertEquals(CImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("Y", "https://www.hospital.example/hexam/", "健康檢查"),
                Arrays.asList(viewer.getStringExtra("isURL"), viewer.getStringExtra("URL"), viewer.getStringExtra("title")));
        msg.findViewById(R.id.btn_activity_back).performClick();
        assertTrue(msg.isFinishing());
    }

    /** Taps the first booking of the list; answers the detail screen. */
    static Activity openDetail(AppDriver d, ListView rows) throws Exception {
        // The row view is built by the adapter and passed along with position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return awaitScreen(d, M10_I09_Exam_Detail.class);
    }

    /**
     * Texts of these views in the order of the ids given.
     */
    private static List<String> texts(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) a.findViewById(id)).getText().toString());
        return out;
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /**
     * The app from the launcher (hospital saved as the user's choice), then the health-exam menu as the hospital
     * homes open it (Hospital_Main / NineMenu / Main2018Presenter: the hospital is its own exam centre), with no exam
     * reminder or test family member left in the app's database.
     */
    static Activity examMenu(AppDriver d, String hospital) throws Exception {
        Activity main = MenusTest.mainMenu(d, hospital);
        // Clears database leftovers before the menu opens, so no earlier run's reminders or family
        // rows show.
        clearLeftovers(main);
        // "3" gives 第三院區, "1" 第一院區, and any other ID 第五院區.
        String name = "示範醫院 第" + ("3".equals(hospital) ? "三" : "1".equals(hospital) ? "一" : "五") + "院區";
        Bundle b = new Bundle();
        b.putString("hospitalID", hospital);
        b.putString("hospitalName", name);
        // The hospital is passed as its own exam centre.
        b.putString("hospitalExamID", hospital);
        b.putString("hospitalExamName", name);
        b.putString("title", main.getString(R.string.nine_menu_health));
        b.putString("type", "hexam");
        b.putInt("iLevel", 1);
        // Opens CStaticData with the extras directly rather than by tapping through the hospital
        // home screen.
        main.startActivity(new Intent(main, CStaticData.class).putExtras(b));
        // settle runs the app for up to 5 s and returns the activity then on top.
        Activity menu = d.settle(5000);
        assertEquals(CStaticData.class, menu.getClass());
        return menu;
    }

    static void clearLeftovers(Context c) {
        SQLiteDatabase db = userDB(c);
        // Removes only health-exam reminders, leaving other notification types alone.
        db.execSQL("DELETE FROM Notification WHERE NOTI_TYPE='HEXAM'");
        // Only the three IDs these tests add to the family list.
        db.execSQL("DELETE FROM Family WHERE Id IN ('S124681352','S224681354','G220405064')");
    }

    static SQLiteDatabase userDB(Context c) {
        // The user database is reached through the MyDB instance opened with the key from MyKey.
        return MyDB.getInstance(MyKey.getInstance(c).key, c).userDB;
    }

    /** 健檢預約, then the package with this text in the list WH01 gives; answers the day selection. */
    static Activity choosePackage(AppDriver d, Activity menu, String pkg) throws Exception {
        MenusTest.tapRow(menu.findViewById(R.id.lst_static_data), "健檢預約");
        // Waits for a list dialog, which is how WH01's packages are offered.
        Dialog dlg = MenusTest.awaitDialog(d, x -> x instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) x).getListView() != null, 15000);
        android.widget.ListAdapter items = ((android.app.AlertDialog) dlg).getListView().getAdapter();
        int index = -1;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // Every name is collected so a failure lists what was offered; the last matching row
            // wins.
            names.add(String.valueOf(items.getItem(i)));
            if (pkg.equals(String.valueOf(items.getItem(i)))) index = i;
        }
        assertTrue("no package " + pkg + " in " + names, index >= 0);
        ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dlg)).clickOnItem(index);
        // Picking a package opens the day selection.
        return awaitScreen(d, M10_I03_DaySelection.class);
    }

    /** The texts of the day buttons of the checked month, once WH03 answered. */
    static List<String> dayButtons(AppDriver d, Activity days) throws Exception {
        GridView grid = days.findViewById(R.id.gridView1);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && grid.getAdapter() == null) d.settle(150);
        assertNotNull("no days; dialog: " + lastMessage(), grid.getAdapter());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((Button) grid.getAdapter().getView(i, null, grid)).getText().toString());
        return out;
    }

    static String checkedMonth(Activity days) {
        RadioGroup g = days.findViewById(R.id.rg_m10i03_months);
        // The checked radio button's text, as in year, line break, month.
        return ((RadioButton) days.findViewById(g.getCheckedRadioButtonId())).getText().toString();
    }

    /** Taps the day button at this position; answers the booking form. */
    static Activity tapDay(AppDriver d, Activity days, int position) throws Exception {
        // Waits for the days before tapping; the returned texts are not needed here.
        dayButtons(d, days);
        GridView grid = days.findViewById(R.id.gridView1);
        // Clicks the view the adapter makes for this position.
        grid.getAdapter().getView(position, null, grid).performClick();
        return awaitScreen(d, M10_I04_Registeration.class);
    }

    /** Waits until WH02 filled the add-on button. */
    static void awaitAddItems(AppDriver d, Activity form) throws Exception {
        TextView add = form.findViewById(R.id.btn_m10i04_AddItem);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !add.getText().toString().contains("共有3項")) d.settle(150);
        assertEquals("0項,(共有3項)", add.getText().toString());
    }

    /** Ticks one add-on item in the 加選項目 dialog and confirms. */
    static void addItem(AppDriver d, Activity form, String item) throws Exception {
        awaitAddItems(d, form);
        form.findViewById(R.id.btn_m10i04_AddItem).performClick();
        Dialog dlg = MenusTest.awaitDialog(d, x -> "加選項目".equals(MenusTest.titleOf(x)), 5000);
        ListView lv = ((android.app.AlertDialog) dlg).getListView();
        int index = -1;
        // The last row equal to the item is ticked; a missing item fails below.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (item.equals(String.valueOf(lv.getAdapter().getItem(i)))) index = i;
        assertTrue(index >= 0);
        ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dlg)).clickOnItem(index);
        // Confirms the dialog, after which the button counts one chosen item.
        MenusTest.press(dlg, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1項,(共有3項)", ((TextView) form.findViewById(R.id.btn_m10i04_AddItem)).getText().toString());
    }

    /** The booking form's ID, birthday (picker), name, phones and address. */
    static void fill(AppDriver d, Activity form, String id, int year, int month, int day, String name, String tel,
                     String cell, String address) throws Exception {
        ((EditText) form.findViewById(R.id.edt_m10i04_id_num)).setText(id);
        // The birthday is set through the picker dialog, not typed.
        pickDate(d, form.findViewById(R.id.btn_m10i04_DateSelector), year, month, day);
        ((EditText) form.findViewById(R.id.edt_m10i04_cname)).setText(name);
        ((EditText) form.findViewById(R.id.edt_m10i04_tel1)).setText(tel);
        ((EditText) form.findViewById(R.id.edt_m10i04_tel2)).setText(cell);
        ((EditText) form.findViewById(R.id.edt_m10i04_address)).setText(address);
    }

    /** Taps the date button, picks the date (month from 1) in the picker and confirms. */
    static void pickDate(AppDriver d, View button, int year, int month, int day) throws Exception {
        button.performClick();
        d.settle(300);
        // The picker is taken as the latest dialog, so it must be the one just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("a date picker opens", picker != null && picker.isShowing());
        DatePicker dp = find(picker.getWindow().getDecorView(), DatePicker.class);
        assertNotNull(dp);
        // Month passed from 1 and shifted, since DatePicker counts from 0.
        dp.updateDate(year, month - 1, day);
        MenusTest.press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** 健檢預約查詢 on the menu; answers the query form. */
    static Activity openQuery(AppDriver d, Activity menu) throws Exception {
        MenusTest.tapRow(menu.findViewById(R.id.lst_static_data), "健檢預約查詢");
        return awaitScreen(d, M10_I07_Exam_Query.class);
    }

    /** 健檢預約查詢 on the health-exam menu, ID and birthday, 查詢; answers the list screen. */
    static Activity query(AppDriver d, Activity menu, String id, int year, int month, int day) throws Exception {
        Activity q = openQuery(d, menu);
        ((EditText) q.findViewById(R.id.edt_m10i07_id_num)).setText(id);
        pickDate(d, q.findViewById(R.id.btn_m10i07_DateSelector), year, month, day);
        q.findViewById(R.id.btn_m10i07_query).performClick();
        // Waits for the list screen; WH06's answer may still be on its way.
        return awaitScreen(d, M10_I08_Exam_Query_List.class);
    }

    /** The list of bookings once WH06 answered. */
    static ListView awaitRows(AppDriver d, Activity list) throws Exception {
        ListView lv = list.findViewById(R.id.lst_m10i08_register);
        long end = System.currentTimeMillis() + 15000;
        // Ready only when the list is shown, has an adapter and holds at least one row.
        while (System.currentTimeMillis() < end && !(lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() > 0))
            d.settle(150);
        assertTrue("no bookings listed; dialog: " + lastMessage(), lv.isShown() && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Runs the app until this screen is on top. */
    static Activity awaitScreen(AppDriver d, Class<? extends Activity> screen) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs the app for 150 ms and looks at the top activity.
            Activity top = d.settle(150);
            if (top != null && top.getClass() == screen) return top;
        }
        // The failure names the screen on top and any dialog message.
        throw new AssertionError("no " + screen.getSimpleName() + " (top " + d.top() + "); dialog: " + lastMessage());
    }

    static String lastMessage() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed.
        return dlg != null && dlg.isShowing() ? MenusTest.messageOf(dlg) : null;
    }

    /** The exam reminders kept on the phone: regCode|date_notification. */
    static List<String> reminders(Context c) {
        List<String> out = new ArrayList<>();
        // Ordered by alarmsn, so rows come back in the order they were stored.
        try (Cursor cs = userDB(c).rawQuery("SELECT regCode, date_notification FROM Notification WHERE NOTI_TYPE='HEXAM' ORDER BY alarmsn", null)) {
            while (cs.moveToNext()) out.add(cs.getString(0) + "|" + cs.getString(1));
        }
        return out;
    }

    static LocalDate firstOpenDay(int fromDays, int... weekdays) {
        // Counts from the server's day given by standin.Data.today(), not the device's.
        LocalDate day = standin.Data.today().plusDays(fromDays);
        while (true) {
            // Weekdays use DayOfWeek values, Monday 1 to Sunday 7.
            for (int w : weekdays) if (day.getDayOfWeek().getValue() == w) return day;
            day = day.plusDays(1);
        }
    }

    static String weekday(LocalDate day) {
        // value % 7 maps Sunday (7) to index 0 and Monday to 1, so the array is read with Sunday
        // first.
        return ApplicationProvider.getApplicationContext().getResources().getStringArray(R.array.weekday_type1)[day.getDayOfWeek().getValue() % 7];
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first over the view tree, returning the first match in child order.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        // Null when no view of the type is found below v.
        return null;
    }
}
