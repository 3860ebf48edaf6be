/*
 * Runs the call-number progress screens under Robolectric and checks the numbers they show against
 * registrations seeded into the StandInServer's state. Each test fixes the server's day through
 * the standin.today system property with mondayMorning, adds five registrations to one session
 * with register, sets the time of day with clock, then reaches the screens through the menus and
 * reads row views straight from the list adapters. mondayMorning must run before register, since
 * it picks the session for the day it pins. Both properties are process-wide, so every test clears
 * them in finally; otherwise later tests would run on a fixed day and time.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.RegistrationTest.awaitNoProgress;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;
import tw.org.renmevik.phonereg.M06.M06_I00_UserList;
import tw.org.renmevik.phonereg.M06.M06_I01_User_OPD;
import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;
import tw.org.renmevik.phonereg.M06.M06_I12_CallQryList;

/**
 * Call-number progress (M06) from the outpatient menu's 看診進度查詢 row: by department (M06_I09 → M06_I12) and for a
 * family member (M06_I00 → M06_I01), against the stand-in's registrations. The stand-in's day is pinned to a Monday
 * (王大明 of 家庭醫學科 holds his morning clinic in room 101) and its clock to a time of that morning.
 */
@RunWith(RobolectricTestRunner.class)
public class M06Test {
    /**
     * Registered in this order, so they hold numbers 1 to 5 of the session; the family-member test
     * relies on K223456780, fourth here, holding number 4.
     */
    private static final String[] PATIENTS = {"A123456789", "B220135795", "E224680132", "K223456780", "F128460528"};

    @Test
    public void aDepartmentsBoardShowsEachDoctorsNumberAndItAdvances() throws Exception {
        StandInServer server = StandIn.server();
        try {
            Data.Session monday = mondayMorning(server, "D1001");
            // All five go into the same session, which is where the board's 掛號 5 人 comes from.
            for (String id : PATIENTS) register(server, monday, id);
            clock("08:41"); // numbers 1-3 are due by 08:40
            // With no family member saved, the progress row opens the department list M06_I09; the
            // second test saves one and gets the user list M06_I00 instead.
            RegQueryTest.noFamilySaved();
            AppDriver d = new AppDriver();
            Activity depts = openProgress(d, M06_I09_CallDeptList.class);
            awaitNoProgress(d, 15000);
            ExpandableListView groups = depts.findViewById(R.id.lst_m06_i09_dept_list);
            assertEquals(Arrays.asList("內科系", "外科系", "兒科系", "婦產科系"), groupNames(groups));
            // Group 0 is 內科系, the first of the groups just checked.
            Activity board = tapDept(d, groups, 0, "家庭醫學科");
            assertEquals("家庭醫學科", ((TextView) board.findViewById(R.id.txtQryCallDeptTitle)).getText().toString());

            ListView rows = morning(d, board);
            assertEquals(1, rows.getAdapter().getCount());
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals("王大明", text(row, R.id.txtDoctor));
            assertEquals("1 樓 101 診間", text(row, R.id.txt_m06i12_seqitem_location));
            // At 08:41 numbers 1 to 3 are called, so the current number is 3 and two (numbers 4
            // and 5) are still waiting out of the five registered.
            assertEquals("3", text(row, R.id.txtCallSeq));
            assertEquals("2", text(row, R.id.txt_m06i12_seqitem_waitcnt));
            assertEquals("掛號 5 人", text(row, R.id.txt_m06i01_memo2));

            // ten minutes on, 更新: the room has called everyone
            clock("08:51");
            // The refresh is asynchronous, so the row is read again only after the progress
            // indicator is gone; rows is the same ListView, its adapter now holding the new
            // answer.
            board.findViewById(R.id.btnUpdateSeq).performClick();
            awaitNoProgress(d, 15000);
            row = rows.getAdapter().getView(0, null, rows);
            assertEquals("5", text(row, R.id.txtCallSeq));
            assertEquals("0", text(row, R.id.txt_m06i12_seqitem_waitcnt));
            // The server's own called count for this session agrees with the board; the key
            // combines hospital "3", the session date, time id "1" and the doctor.
            assertEquals(5, RegMethods.of(server.state()).calledNumbers.get(
                    RegMethods.Registration.sessionKey("3", monday.opdDate, "1", "D1001")).intValue());

            // the evening: no clinic of the department today, as the server says
            board.findViewById(R.id.rNoonType3).performClick();
            awaitNoProgress(d, 15000); // the evening's answer: a board opened after noon may show an earlier 無門診 still
            assertEquals("家庭醫學科今日夜間診無門診", awaitMessage(d, m -> m.contains("無門診"), 15000));
            // The evening answer empties the list, so no row survives from the morning.
            assertEquals(0, rows.getAdapter().getCount());
            // Dismisses the 無門診 message before switching back to the morning.
            MenusTest.closeDialog();

            // back in the morning, the row's 掛號 registers with this doctor
            board.findViewById(R.id.rNoonType1).performClick();
            awaitNoProgress(d, 15000);
            // A fresh row view is taken after reloading, because the earlier one belongs to the
            // evening's empty answer.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_m06i12_reg).performClick();
            Activity reg = awaitScreen(d, M03_I16_Reg_Register.class, 5000);
            assertEquals("D1001", reg.getIntent().getStringExtra("doctorID"));
            assertEquals("Y", reg.getIntent().getStringExtra("isQuick"));
        } finally {
            // Clears both properties even when an assertion fails, so other tests see the real
            // clock and day.
            clock(null);
            System.clearProperty("standin.today");
        }
    }

    @Test
    public void aFamilyMembersNumbersOfTodayShowWhereTheRoomIs() throws Exception {
        StandInServer server = StandIn.server();
        // Starts from an empty family list so that the single saved member below is the only row
        // of M06_I00.
        RegQueryTest.noFamilySaved();
        RegQueryTest.saveFamily("吳佳穎", "19920708", 1, "K223456780");
        try {
            Data.Session monday = mondayMorning(server, "D1001");
            for (String id : PATIENTS) register(server, monday, id);
            // Before any number is called, number 4 has numbers 1 to 3 ahead of it, hence 前面尚有 3 位
            // below.
            clock("07:50"); // before the clinic: nobody called yet
            AppDriver d = new AppDriver();
            Activity users = openProgress(d, M06_I00_UserList.class);
            tapRow(users.findViewById(R.id.lst_m06i00_user), "吳佳穎");
            Activity opd = awaitScreen(d, M06_I01_User_OPD.class, 15000);
            awaitTotal(d, opd);
            assertEquals("吳佳穎，您共有 1 筆本機掛號記錄於今日看診", text(opd, R.id.txt_m06i01_TotalCount));
            ListView rows = opd.findViewById(R.id.lst_m06i01_user_odp);
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals("尚未看診", text(row, R.id.txt_m06i01_opd_now));
            assertEquals("前面尚有 3 位", text(row, R.id.txt_m06i01_memo2));

            clock("08:36"); // 1 and 2 are called; 吳佳穎 is number 4
            opd.findViewById(R.id.btn_m06i01_update).performClick();
            // The update is asynchronous, so this polls in 150 ms steps, for up to 15 s, until the
            // called-number field leaves 尚未看診.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && text(rows.getAdapter().getView(0, null, rows), R.id.txt_m06i01_opd_now).equals("尚未看診"))
                d.settle(150);
            row = rows.getAdapter().getView(0, null, rows);
            assertEquals("上午", text(row, R.id.txt_m06i01_noon_type));
            assertEquals("家庭醫學科", text(row, R.id.txt_m06i01_dept_name));
            assertEquals("王大明", text(row, R.id.txt_m06i01_doctor));
            assertEquals("4", text(row, R.id.txt_m06i01_your_odp));
            // At 08:36 two are called: current number 2, three (numbers 3 to 5) not yet seen, one
            // ahead of number 4, and 3 called next.
            assertEquals("2", text(row, R.id.txt_m06i01_opd_now));
            assertEquals("3", text(row, R.id.txt_m06i01_not_view));
            assertEquals("前面尚有 1 位", text(row, R.id.txt_m06i01_memo2));
            assertEquals("3", text(row, R.id.txt_m06i01_callnextnumber));
        } finally {
            clock(null);
            System.clearProperty("standin.today");
            // Removes the saved family member so later tests don't see it in their family lists.
            PatientLogonTest.forgetFamily("K223456780");
        }
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Pins the stand-in's day to the coming Monday and answers the doctor's morning session of it at hospital 3. */
    static Data.Session mondayMorning(StandInServer server, String doctorID) {
        // nextOrSame keeps today if it is a Monday, otherwise moves forward; from a Wednesday it
        // lands five days later.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        System.setProperty("standin.today", monday.format(Data.YMD));
        // Asks for the sessions of hospital "3" from that Monday to that Monday and keeps the
        // doctor's one with opdTimeID "1", the time the board shows under rNoonType1.
        for (Data.Session x : server.state().data.sessions("3", monday, monday))
            if (x.doctorID.equals(doctorID) && x.opdTimeID.equals("1")) return x;
        // Fails the test when the server has no such session rather than registering into the
        // wrong one.
        throw new AssertionError("no Monday morning of " + doctorID);
    }

    static void register(StandInServer server, Data.Session x, String idNumber) {
        // Holds the state object's monitor during the add, so any code also synchronizing on that
        // object sees the registration whole.
        synchronized (server.state()) {
            RegMethods.of(server.state()).add(x, server.state().findPatient(idNumber), "N");
        }
    }

    /** The stand-in's time of day (null: the real one). */
    static void clock(String hhmm) {
        // Null removes the property, handing the server back its real time.
        if (hhmm == null) System.clearProperty("standin.time");
        else System.setProperty("standin.time", hhmm);
    }

    /** Main menu (hospital 3) → 門診 → 看診進度查詢: the screen of this class opens. */
    static Activity openProgress(AppDriver d, Class<? extends Activity> expected) throws Exception {
        Activity menu = mainMenu(d, "3");
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        tapRow(list.findViewById(R.id.lst_static_data), "看診進度查詢");
        return awaitScreen(d, expected, 5000);
    }

    static List<String> groupNames(ExpandableListView groups) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++)
            out.add(String.join(" ", MenusTest.textsIn(groups.getExpandableListAdapter().getGroupView(i, false, null, groups))));
        return out;
    }

    /** Opens the group, taps the department in it: the board of the department. */
    static Activity tapDept(AppDriver d, ExpandableListView groups, int group, String dept) throws Exception {
        // performItemClick takes a flat position, so the group's packed position is converted
        // first.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // A click on a group row with no view toggles the group open.
        groups.performItemClick(null, flat, 0);
        // Drains the main looper so the expansion is applied before child flat positions are
        // computed; without it they would be counted on the collapsed list.
        shadowOf(Looper.getMainLooper()).idle();
        for (int j = 0; j < groups.getExpandableListAdapter().getChildrenCount(group); j++) {
            View child = groups.getExpandableListAdapter().getChildView(group, j, false, null, groups);
            // A child matches when any of its texts equals the department name; children without
            // it are skipped.
            if (!MenusTest.textsIn(child).contains(dept)) continue;
            // Computed after the expansion, so the position counts the group's now-visible
            // children.
            int at = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, j));
            groups.performItemClick(child, at, 0);
            return awaitScreen(d, M06_I12_CallQryList.class, 5000);
        }
        throw new AssertionError("no " + dept);
    }

    /** 上午診 on the board (a tap when another part of the day is checked), once loaded. */
    static ListView morning(AppDriver d, Activity board) throws Exception {
        awaitNoProgress(d, 15000);
        // The click happens only when another part of the day is checked; otherwise the morning is
        // already loaded.
        if (!((android.widget.RadioButton) board.findViewById(R.id.rNoonType1)).isChecked()) {
            board.findViewById(R.id.rNoonType1).performClick();
            awaitNoProgress(d, 15000);
        }
        return board.findViewById(R.id.lstCurrSeq);
    }

    static void awaitTotal(AppDriver d, Activity opd) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && text(opd, R.id.txt_m06i01_TotalCount).isEmpty()) d.settle(150);
        assertTrue("the list loaded", !text(opd, R.id.txt_m06i01_TotalCount).isEmpty());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
