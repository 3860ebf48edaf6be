/*
 * Exercises two exam-schedule query paths and the pharmacy call board through Robolectric; each
 * test starts the StandIn server and an AppDriver. The first path reaches the schedule through the
 * outpatient menu's login gateway. The second starts M18I01Activity directly with the extras a
 * menu row gives. Both end on a list whose rows are compared with dates computed from the server's
 * today. The user database is shared by every test, so tests that add a family member remove it
 * first and again in a finally block. The pharmacy test moves the server's board clock forward
 * through an offset, refreshes, and polls until the called numbers advance.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.SurgeryReserveMethods;
import tw.org.renmevik.phonereg.M12.Fragment_Family;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.m18.CM18I01_ExamScheduleQry;
import tw.org.renmevik.phonereg.m18.M18I01Activity;
import tw.org.renmevik.phonereg.m18.M18I01List;
import tw.org.renmevik.phonereg.m18.M18I02Activity;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;

/**
 * The exam schedule (m18): CM18I01_ExamScheduleQry from the outpatient menu's row through the login gateway
 * (ExamSchedule), and the Kotlin M18I01Activity → M18I01List; the pharmacy pick-up numbers (M18I02Activity) from the
 * outpatient menu's row, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M18Test {
    /**
     * The compact date form used by the gateway screen's rows. The Kotlin list uses the slashed
     * form below, with a colon in the time.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void examScheduleFromTheGatewayListsThePatientsComingExams() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = MenusTest.mainMenu(d, "3");
        PatientLogonTest.forgetFamily("N125608479"); // the user database is shared by every test: start as installed
        Activity gate = openOutpatientRow(d, menu, "檢查排程查詢");
        // A user who is not logged on is sent through CCommonPatientLogon, which carries the
        // target function as theFunctionID.
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("ExamSchedule", gate.getIntent().getStringExtra("theFunctionID"));

        // fillIn types the ID and the birthday into the gateway before the query button is
        // pressed.
        PatientLogonTest.fillIn(d, gate, "N125608479", 1970, 3, 15);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // not yet one of the family: the gateway offers to keep the patient; no
        Dialog keep = MenusTest.awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(MenusTest.titleOf(dlg)), 15000);
        // Pressing the negative button declines adding the patient, so no family row is left
        // behind for other tests.
        MenusTest.press(keep, DialogInterface.BUTTON_NEGATIVE);

        Activity schedule = PatientLogonTest.awaitScreen(d, CM18I01_ExamScheduleQry.class, 15000);
        // The gateway hands the ID and an idType of 2 on to the schedule screen.
        assertEquals("N125608479", schedule.getIntent().getStringExtra("idNumber"));
        assertEquals("2", schedule.getIntent().getStringExtra("idType"));
        ListView list = M12Test.awaitList(d, schedule, R.id.lv_m18i01);
        // Expected dates come from standin.Data.today, the server's idea of the current day, so
        // the rows are built relative to it: two days on and seven days on.
        LocalDate today = standin.Data.today();
        // from today on at this hospital, by date: the exam of last week and the one at another hospital are not listed
        assertEquals(Arrays.asList(
                "影像診療科 第三院區 " + today.plusDays(2).format(YMD) + " 0930 心臟內科",
                "檢驗醫學科 第三院區 " + today.plusDays(7).format(YMD) + " 1030 家庭醫學科"),
                MenusTest.rowTexts(list));
    }

    @Test
    public void aPatientWithoutExamsIsToldSoAndTheScheduleCloses() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = MenusTest.mainMenu(d, "3");
        // The patient is removed first and again in finally, because this test answers yes and
        // stores the patient in the shared user database.
        PatientLogonTest.forgetFamily("R224718033");
        Activity gate = openOutpatientRow(d, menu, "檢查排程查詢");
        try {
            PatientLogonTest.fillIn(d, gate, "R224718033", 1985, 9, 20);
            gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
            Dialog keep = MenusTest.awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(MenusTest.titleOf(dlg)), 15000);
            // Positive keeps the patient as family; the finally block undoes this.
            MenusTest.press(keep, DialogInterface.BUTTON_POSITIVE);

            Activity schedule = PatientLogonTest.awaitScreen(d, CM18I01_ExamScheduleQry.class, 15000);
            String msg = MenusTest.awaitMessage(d, m -> m.contains("查無"), 15000);
            // The message is a coded prefix from the server, a newline, then the text.
            assertEquals("[H][WS180001]\n查無檢查排程資料", msg);
            MenusTest.closeDialog();
            // Closing the message finishes the schedule screen.
            assertTrue("OK goes back", schedule.isFinishing());
        } finally {
            PatientLogonTest.forgetFamily("R224718033");
        }
    }

    @Test
    public void kotlinScheduleFromATypedIdListsTheExams() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // openKotlinSchedule reaches the main menu, then starts the query screen directly rather
        // than through a menu row.
        Activity query = openKotlinSchedule(d);
        // Clears any saved member with this ID that another test may have left behind.
        PatientLogonTest.forgetFamily("N125608479");
        queryTyped(d, query, "N125608479", 1970, 3, 15);

        Activity list = PatientLogonTest.awaitScreen(d, M18I01List.class, 15000);
        assertEquals("N125608479", list.getIntent().getStringExtra("id"));
        assertEquals("2", list.getIntent().getStringExtra("idType"));
        assertEquals(list.getString(R.string.RegSchedule_Title), ((TextView) list.findViewById(R.id.title)).getText().toString());
        LocalDate today = standin.Data.today();
        // These are the same two exams as on the gateway path, but with slashed dates and HH:mm
        // times.
        assertEquals(Arrays.asList(
                "影像診療科 第三院區 " + today.plusDays(2).format(SLASHED) + " 09:30 心臟內科",
                "檢驗醫學科 第三院區 " + today.plusDays(7).format(SLASHED) + " 10:30 家庭醫學科"),
                MenusTest.rowTexts(list.findViewById(R.id.list)));
    }

    @Test
    public void kotlinScheduleOpensOnTheSavedFamilyAndAMemberTapQueriesThem() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        MenusTest.mainMenu(d, "3");
        PatientLogonTest.forgetFamily("N125608479");
        // A family member is inserted straight into the Family table, with name, birthday, ID and
        // ID type. The insert comes before the screen starts, so the screen opens on the family
        // tab.
        ContentValues member = new ContentValues();
        member.put(FamilyTableColumn.NAME.getName(), "許文彬");
        member.put(FamilyTableColumn.BIRTHDAY.getName(), "19700315");
        member.put(FamilyTableColumn.ID.getName(), "N125608479");
        member.put(FamilyTableColumn.IDTYPE.getName(), "1"); // 身分證號
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).insert("Family", null, member);
        try {
            // Starting the screen after the insert lets Fragment_Family load the member.
            Activity query = startKotlinSchedule(d);
            // With a saved member, the screen opens on Fragment_Family and its radio button is
            // checked.
            assertTrue(query.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Family);
            assertTrue(((RadioButton) query.findViewById(R.id.btn_family)).isChecked());
            MenusTest.tapRow(query.findViewById(R.id.lst_m12_family), "許文彬");

            Activity list = PatientLogonTest.awaitScreen(d, M18I01List.class, 15000);
            assertEquals("N125608479", list.getIntent().getStringExtra("id"));
            // Tapping the member queries with the member's ID, and the list shows the same two
            // exams. The idType is not asserted here.
            assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

            // back on the query, the typing tab still works
            list.findViewById(R.id.btn_activity_back).performClick();
            // The back button closes the list; d.top must then be the query screen again.
            d.settle(500);
            assertEquals(M18I01Activity.class, d.top().getClass());
            // The manual button swaps the fragment in R.id.frame for Fragment_Query.
            query.findViewById(R.id.btn_manual).performClick();
            d.settle(300);
            assertTrue(query.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
        } finally {
            // Cleanup sits in finally so that a failed assert still removes the member from the
            // shared database.
            PatientLogonTest.forgetFamily("N125608479");
        }
    }

    @Test
    public void anEmptyIdIsCaughtAndAnUnknownPatientIsToldSo() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity query = openKotlinSchedule(d);

        // An empty ID is caught on the screen with the PleaseInputID message.
        queryTyped(d, query, "", 1970, 3, 15);
        assertEquals(query.getString(R.string.PleaseInputID), MenusTest.awaitMessage(d, m -> m.contains(query.getString(R.string.PleaseInputID)), 5000));
        MenusTest.closeDialog();

        // An ID the server does not know gives a coded 查無 message. After it closes, the query
        // screen stays on top with the typing fragment.
        queryTyped(d, query, "P135792461", 1970, 3, 15);
        String msg = MenusTest.awaitMessage(d, m -> m.contains("查無"), 15000);
        assertEquals("[H][WS180001]\n查無病患資料，請確認證號與出生日期", msg);
        MenusTest.closeDialog();
        d.settle(300);
        assertEquals(M18I01Activity.class, d.top().getClass());
        assertTrue(query.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
    }

    @Test
    public void pharmacyNumbersShowTheNumberEachPharmacyCalledAndMoveOn() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        // a patient reserves a chronic refill and is given pick-up number 106
        Activity reserve = M13Test.openReserve(d);
        // queryWithPassword logs the patient on with a password, and awaitReserveList waits for
        // the prescriptions that can be reserved.
        M13Test.queryWithPassword(d, reserve, "K220135793", 1958, 2, 14, "2468");
        M13Test.awaitReserveList(d, reserve);
        reserve.findViewById(R.id.btn_m13_reserve).performClick();
        String msg = MenusTest.awaitMessage(d, m -> m.startsWith("預約成功"), 15000);
        assertTrue(msg, msg.startsWith("預約成功，領藥號 106，"));
        MenusTest.closeDialog();
        d.settle(500);
        // Finishing the reserve screen returns to the outpatient list, which is asserted as
        // CStaticData.
        reserve.finish();
        Activity list = d.settle(3000);
        assertEquals(CStaticData.class, list.getClass());

        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "領藥號碼查詢");
        Activity board = PatientLogonTest.awaitScreen(d, M18I02Activity.class, 5000);
        assertEquals(board.getString(R.string.PharmacyQuery_Title), ((TextView) board.findViewById(R.id.title)).getText().toString());
        // Each row joins a window's name with the number it is calling.
        ListView rows = M12Test.awaitList(d, board, R.id.list);
        // the chronic-refill window is at 105, the number reserved before; 106 is next
        assertEquals(Arrays.asList("門診藥局 1 號窗口 1001", "門診藥局 2 號窗口 2001", "慢性處方箋領藥窗口 105"),
                MenusTest.rowTexts(rows));
        // Only the prefix of the time label is checked, since the time itself changes.
        assertTrue(((TextView) board.findViewById(R.id.tv_query_time)).getText().toString().startsWith("查詢時間："));

        // five minutes later the refresh shows the numbers called since
        SurgeryReserveMethods.BoardState clock = SurgeryReserveMethods.of(server.state());
        // The offset is chosen so that the board clock reads five minutes past its start: offset =
        // 5 minus the whole minutes already elapsed. After 2 minutes of test run the offset is 3,
        // giving 2 + 3 = 5.
        clock.clockOffsetMinutes = 5 - (System.currentTimeMillis() - clock.started) / 60000L;
        board.findViewById(R.id.btn_refresh).performClick();
        // Polls for up to 15 seconds until the chronic window reaches 106. Over the same five
        // minutes, the first window advances by two numbers and the second by one.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !MenusTest.rowTexts(rows).contains("慢性處方箋領藥窗口 106")) d.settle(150);
        assertEquals(Arrays.asList("門診藥局 1 號窗口 1003", "門診藥局 2 號窗口 2002", "慢性處方箋領藥窗口 106"),
                MenusTest.rowTexts(rows));
    }

    @Test
    public void aHospitalWithoutThePharmacyBoardClosesItWithAMessage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // In this test, hospital 8 has no pharmacy board.
        Activity menu = MenusTest.mainMenu(d, "8");
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "領藥號碼查詢");
        // settle(1) runs the app for a moment and returns the top activity, catching the board
        // screen before it closes. The loop repeats while the top is still the menu list.
        Activity board = d.settle(1); // the screen, as it opens
        long end = System.currentTimeMillis() + 5000;
        while (board == list && System.currentTimeMillis() < end) board = d.settle(1);
        assertEquals(M18I02Activity.class, board.getClass());
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !board.isFinishing()) d.settle(150);
        assertTrue("the screen ends", board.isFinishing());
        // The board ends with RESULT_OK and puts the error text in an errMsg extra.
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        Intent result = shadowOf(board).getResultIntent();
        assertEquals(board.getString(R.string.Dialog_Error_01), result.getStringExtra("errMsg"));

        // the menu that started it shows the message
        assertEquals(list, d.settle(2000));
        // The result is handed to the menu list through its shadow, using the board's intent,
        // result code and data. The menu then shows the errMsg.
        shadowOf(list).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), result);
        assertEquals(board.getString(R.string.Dialog_Error_01), MenusTest.awaitMessage(d, m -> m.contains(list.getString(R.string.Dialog_Error_01)), 5000));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** 門診 on the main menu → (the notices) → this row. */
    static Activity openOutpatientRow(AppDriver d, Activity menu, String row) throws Exception {
        // openOutpatientMenu reaches the list once its notices are closed. settle returns whatever
        // screen the row opens, which may be the login gateway.
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), row);
        return d.settle(5000);
    }

    /** The app started (hospital 3), then M18I01Activity as a menu row (type C) starts a screen: hospital and its name. */
    static Activity openKotlinSchedule(AppDriver d) throws Exception {
        MenusTest.mainMenu(d, "3");
        return startKotlinSchedule(d);
    }

    /** M18I01Activity started as a menu row (type C) starts a screen, with hospital 3 and its name. */
    static Activity startKotlinSchedule(AppDriver d) throws Exception {
        // These extras are what a menu row passes: the hospital ID, the hospital name and the
        // title.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), M18I01Activity.class)
                .putExtra("hospital", "3").putExtra("hospitalName", "示範醫院 第三院區").putExtra("title", "檢查排程查詢");
        // d.start launches the activity and runs the app for up to 3 seconds.
        Activity query = d.start(intent, 3000);
        assertEquals(M18I01Activity.class, query.getClass());
        assertEquals(query.getString(R.string.RegSchedule_Title), ((TextView) query.findViewById(R.id.title)).getText().toString());
        return query;
    }

    /** The typing tab (輸入證號): ID, birthday, the captcha shown, then 查詢. */
    static void queryTyped(AppDriver d, Activity host, String id, int year, int month, int day) throws Exception {
        // Switches to the typing tab only when another fragment fills R.id.frame, e.g. when a
        // saved family opened the family tab.
        if (!(host.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query)) {
            host.findViewById(R.id.btn_manual).performClick();
            d.settle(300);
        }
        Fragment f = host.getFragmentManager().findFragmentById(R.id.frame);
        assertTrue(f instanceof Fragment_Query);
        M12Test.typeIdAndBirthday(d, host, id, year, month, day);
        // The captcha is read by reflection from the fragment's private mCaptcha field, and its
        // answer is typed in. This lets the check pass without reading the image.
        Field captcha = Fragment_Query.class.getDeclaredField("mCaptcha");
        captcha.setAccessible(true);
        assertNotNull(captcha.get(f));
        ((EditText) host.findViewById(R.id.edt_m12_query_captcha)).setText(((Captcha) captcha.get(f)).answer);
        host.findViewById(R.id.btn_m12_query_ok).performClick();
    }
}
