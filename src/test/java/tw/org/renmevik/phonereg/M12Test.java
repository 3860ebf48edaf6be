/*
 * Drives the app through Robolectric with AppDriver and helpers from MenusTest and
 * PatientLogonTest to check the surgery progress board and the surgery schedule against the server
 * from StandIn.server(). Most tests enter the board through openBoard, which goes main menu,
 * inpatient list, board row. query then types the ID, picks the birthday in the date picker and
 * enters the captcha answer read by reflection, and awaitList polls until a result list is shown.
 * One test empties the device's Family table and restores the saved rows in finally. Another
 * shifts the server clock through SurgeryReserveMethods to see a patient's status change.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import net.sqlcipher.database.SQLiteDatabase;
import android.widget.RadioButton;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.SurgeryReserveMethods;
import tw.org.renmevik.phonereg.M12.Fragment_Family;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M12.Fragment_Room;
import tw.org.renmevik.phonereg.M12.M12_I02_Surgery_List;
import tw.org.renmevik.phonereg.M12.M12_I03_Operation;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;

/**
 * The surgery progress board (M12_I03_Operation) from the inpatient menu's row, by patient and by operating room,
 * and the surgery schedule (M12_I02_Surgery_List) from the login gateway's OPQuery route, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M12Test {

    @Test
    public void boardByPatientShowsTodaysProgressAndItMovesOn() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity board = openBoard(d);

        // The month is given one-based (7 for July); typeIdAndBirthday subtracts 1 before handing
        // it to the date picker.
        query(d, board, "E123456783", 1966, 7, 8);
        // A single-element list means exactly one row, and the row shows the name masked with O
        // followed by the status.
        assertEquals(Collections.singletonList("吳O國 手術中"), resultRows(d, board));
        assertEquals(board.getString(R.string.Operation_QueryResultTitle),
                ((android.widget.TextView) board.findViewById(R.id.txt_m12_room_list_title)).getText().toString());

        // back to the query; 80 minutes later the same patient is in the recovery room
        board.findViewById(R.id.btn_activity_back).performClick();
        // The pause lets the fragment transaction that back starts finish before the frame is
        // checked.
        d.settle(300);
        assertTrue(board.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
        assertTrue("back pops the result, the screen stays", !board.isFinishing());
        // Moving the server's clock 80 minutes on makes the same query report the next stage, so
        // the status follows the time of the query.
        SurgeryReserveMethods.of(server.state()).clockOffsetMinutes = 80;
        query(d, board, "E123456783", 1966, 7, 8);
        assertEquals(Collections.singletonList("吳O國 恢復室觀察中"), resultRows(d, board));
    }

    @Test
    public void boardOpensOnTheFamilyListWithFamilyAndOnTheIdQueryWithout() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // The user database holds the Family table; its rows are copied out first because this
        // test deletes them.
        SQLiteDatabase db = DataBaseHelper.getUser(ApplicationProvider.getApplicationContext());
        List<ContentValues> kept = new ArrayList<>();
        // Each row is copied into ContentValues so it can be inserted again unchanged in the
        // finally block.
        try (Cursor c = db.rawQuery("SELECT * FROM Family", null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                kept.add(v);
            }
        }
        // Emptied so the inserted member is the only saved family entry, which makes the board
        // open on the family tab.
        db.delete("Family", null, null);
        try {
            ContentValues member = new ContentValues();
            member.put(FamilyTableColumn.NAME.getName(), "吳建國");
            member.put(FamilyTableColumn.BIRTHDAY.getName(), "19660708");
            member.put(FamilyTableColumn.ID.getName(), "E123456783");
            member.put(FamilyTableColumn.IDTYPE.getName(), "1"); // 身分證號
            db.insert("Family", null, member);

            Activity board = openBoard(d);
            assertTrue(board.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Family);
            assertTrue(((RadioButton) board.findViewById(R.id.btn_select_User)).isChecked());
            // Tapping the saved member runs the query without typing an ID or captcha and gives
            // the same row as the ID query.
            MenusTest.tapRow(board.findViewById(R.id.lst_m12_family), "吳建國");
            assertEquals(Collections.singletonList("吳O國 手術中"), resultRows(d, board));

            // no family saved: the board opens on the ID query
            db.delete("Family", null, null);
            // Two backs are needed: the first pops the result back to the family list, the second
            // leaves the board for the inpatient list.
            board.findViewById(R.id.btn_activity_back).performClick();
            d.settle(300);
            board.findViewById(R.id.btn_activity_back).performClick();
            Activity list = d.settle(3000);
            assertEquals(CStaticData.class, list.getClass());
            MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "手術進度看板");
            // Reopened with the table now empty, the board starts on Fragment_Query, so the
            // starting tab is chosen when the screen opens.
            Activity again = d.settle(5000);
            assertEquals(M12_I03_Operation.class, again.getClass());
            assertTrue(again.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
        } finally {
            // Runs even when an assertion fails; deleting first removes the test member before the
            // kept rows are put back.
            db.delete("Family", null, null);
            for (ContentValues v : kept) db.insert("Family", null, v);
        }
    }

    @Test
    public void boardByRoomListsTheRoomsThenTheChosenRoomsSurgeries() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity board = openBoard(d);

        // The room tab loads its room list from the server, and the rows are expected in the
        // server's order.
        board.findViewById(R.id.btn_select_room).performClick();
        ListView rooms = awaitList(d, board, R.id.lst_m12_room);
        assertEquals(Arrays.asList("第一手術房", "第二手術房", "第五手術房"), MenusTest.rowTexts(rooms));

        MenusTest.tapRow(rooms, "第一手術房");
        ListView list = awaitList(d, board, R.id.lst_m12_room_list);
        // Each row pairs a masked patient name with that patient's status in the chosen room.
        assertEquals(Arrays.asList("吳O國 手術中", "陳O文 等候手術"), MenusTest.rowTexts(list));
        assertEquals(board.getString(R.string.Operation_RoomListTitle),
                ((android.widget.TextView) board.findViewById(R.id.txt_m12_room_list_title)).getText().toString());

        // back returns to the rooms, not out of the screen
        board.findViewById(R.id.btn_activity_back).performClick();
        d.settle(300);
        assertTrue(board.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Room);
        assertTrue(!board.isFinishing());
    }

    @Test
    public void noSurgeryTodayAndAnEmptyRoomShowTheServersMessage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity board = openBoard(d);

        query(d, board, "H224719033", 2015, 6, 1);
        // awaitMessage waits up to 15 seconds for a dialog whose message contains the given text.
        String msg = MenusTest.awaitMessage(d, m -> m.contains("查無"), 15000);
        assertEquals("查無今日手術進度資料", msg);
        MenusTest.closeDialog();
        // The pause after closing the dialog lets the empty result screen finish showing before
        // its views are checked.
        d.settle(300);
        // the result screen still opens, empty
        assertEquals(View.VISIBLE, board.findViewById(R.id.txt_m12_room_list_empty).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.lst_m12_room_list).getVisibility());

        board.findViewById(R.id.btn_activity_back).performClick();
        d.settle(300);
        board.findViewById(R.id.btn_select_room).performClick();
        ListView rooms = awaitList(d, board, R.id.lst_m12_room);
        // A room with no surgeries today gives a message that starts with the room's name.
        MenusTest.tapRow(rooms, "第五手術房");
        msg = MenusTest.awaitMessage(d, m -> m.contains("今日無手術排程"), 15000);
        assertEquals("第五手術房 今日無手術排程", msg);
    }

    @Test
    public void wrongCaptchaIsCaughtAndNothingIsAsked() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity board = openBoard(d);
        showQuery(d, board);

        typeIdAndBirthday(d, board, "E123456783", 1966, 7, 8);
        ((EditText) board.findViewById(R.id.edt_m12_query_captcha)).setText("!!!!");
        board.findViewById(R.id.btn_m12_query_ok).performClick();
        String msg = MenusTest.awaitMessage(d, m -> m.contains("驗證碼"), 5000);
        assertEquals(board.getString(R.string.CaptchaWrong), msg);
        MenusTest.closeDialog();
        d.settle(500);
        // The query fragment is still in the frame, so the wrong captcha stopped the screen from
        // moving on to a result.
        assertTrue("still the query", board.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
    }

    @Test
    public void scheduleFromTheGatewayListsThePatientsSurgeries() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // Opens the login gateway on its OPQuery route, which leads to the surgery schedule
        // instead of the board.
        Activity gate = PatientLogonTest.openSurgeryScheduleLogon(d);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        PatientLogonTest.fillIn(d, gate, "E123456783", 1966, 7, 8);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        Activity list = PatientLogonTest.awaitScreen(d, M12_I02_Surgery_List.class, 15000);
        ListView rows = awaitList(d, list, R.id.lst_m12_surgery);
        // Expected dates come from standin.Data.today() so they follow the server's today,
        // formatted yyyy/MM/dd as the rows show them; the second surgery is 14 days later.
        String today = standin.Data.today().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        String later = standin.Data.today().plusDays(14).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(Arrays.asList(
                "手術日期 " + today + " 地點 第三院區 3樓 第一手術房 手術說明 腹腔鏡膽囊切除術",
                "手術日期 " + later + " 地點 第三院區 3樓 第二手術房 手術說明 腹腔鏡膽囊切除術術後傷口處置"),
                MenusTest.rowTexts(rows));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 住院 → 手術進度看板. */
    static Activity openBoard(AppDriver d) throws Exception {
        // Hospital "3" is chosen on the main menu, and the board's intent is then checked to carry
        // it as the hospital extra.
        Activity menu = MenusTest.mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_hospitalized).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "手術進度看板");
        Activity board = d.settle(5000);
        assertEquals(M12_I03_Operation.class, board.getClass());
        assertEquals("3", board.getIntent().getStringExtra("hospital"));
        assertEquals(board.getString(R.string.Operation_Title),
                ((android.widget.TextView) board.findViewById(R.id.title)).getText().toString());
        return board;
    }

    /** The typing tab: shown at once when no family is saved on the device, else a tap on 輸入證號. */
    static void showQuery(AppDriver d, Activity host) throws Exception {
        // The tab is tapped only when the board did not already open on the query, so callers can
        // use this in either start state.
        if (!(host.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query)) {
            host.findViewById(R.id.btn_select_IDNumber).performClick();
            d.settle(300);
        }
        assertTrue(host.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
    }

    /** Types the ID and picks the birthday in the date picker. */
    static void typeIdAndBirthday(AppDriver d, Activity host, String id, int year, int month, int day) throws Exception {
        ((EditText) host.findViewById(R.id.edt_m12_query_id_num)).setText(id);
        host.findViewById(R.id.btn_m12_query_birthday).performClick();
        // Waits up to 3 seconds for a DatePickerDialog to appear after the birthday button is
        // tapped.
        Dialog picker = MenusTest.awaitDialog(d, x -> x instanceof DatePickerDialog, 3000);
        assertTrue("a date picker opens", picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(year, month - 1, day);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's positive-button handler write the birthday into the screen before the
        // caller moves on.
        d.settle(300);
    }

    /** ID, birthday and the captcha the screen shows, then 查詢. */
    static void query(AppDriver d, Activity host, String id, int year, int month, int day) throws Exception {
        showQuery(d, host);
        typeIdAndBirthday(d, host, id, year, month, day);
        // The captcha answer is not readable from the views, so the fragment's private mCaptcha is
        // read by reflection and its answer typed in.
        Fragment f = host.getFragmentManager().findFragmentById(R.id.frame);
        Field captcha = Fragment_Query.class.getDeclaredField("mCaptcha");
        captcha.setAccessible(true);
        // Fails early if the fragment has not built its captcha yet, instead of failing later with
        // a wrong-captcha dialog.
        assertNotNull(captcha.get(f));
        ((EditText) host.findViewById(R.id.edt_m12_query_captcha)).setText(((Captcha) captcha.get(f)).answer);
        host.findViewById(R.id.btn_m12_query_ok).performClick();
    }

    /** The rows of the query result, once it shows. */
    static java.util.List<String> resultRows(AppDriver d, Activity board) throws Exception {
        return MenusTest.rowTexts(awaitList(d, board, R.id.lst_m12_room_list));
    }

    /** Runs the app until a list with this id shows on the screen. */
    static ListView awaitList(AppDriver d, Activity host, int id) throws Exception {
        // Polls for up to 15 seconds of wall-clock time; each round runs the app 150 ms and idles
        // the main looper so posted UI work takes place.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = host.findViewById(id);
            // The list must be shown and have an adapter, because the view can exist in the
            // layout, hidden or empty, before the results arrive.
            if (list != null && list.isShown() && list.getAdapter() != null) return list;
        }
        // On timeout the error names the list id and, when a dialog is showing, its message, which
        // is often what blocked the screen.
        Dialog dlg = ShadowDialog.getLatestDialog();
        throw new AssertionError("no list " + host.getResources().getResourceEntryName(id)
                + (dlg != null && dlg.isShowing() ? "; dialog: " + MenusTest.messageOf(dlg) : ""));
    }
}
