/*
 * Drives the exam-room progress screens under Robolectric and checks them against registrations
 * and called numbers written straight into the state of the server from StandIn.server(). Each
 * test seeds one doctor's sessions at hospital 8 with session, register and called. openExamStatus
 * then taps the ExamStatus button on the main menu's function grid and waits until the query
 * screen's department or family list has an adapter. Picking a department or a saved member opens
 * CM30I02_ExamRoomStatus, and its room rows and session tabs are read once awaitRooms sees an
 * adapter. A server change made after the board loaded shows only after its update button is
 * pressed.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M30_ExamStatus.CM30I01_ExamStatusQuery;
import tw.org.renmevik.phonereg.M30_ExamStatus.CM30I02_ExamRoomStatus;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * Exam-room progress (診間看診進度) from the main menu's function grid: today's rooms of a department, one tab per
 * session (WSITC02, WSITC09), or the rooms of a family member's registrations today with their own number
 * (WSITC10), each with the number its room has called, from the stand-in's registrations and called numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamRoomTest {

    /**
     * The morning session gets three registrations and called number 2. The afternoon session gets
     * one registration and no stored called number, and its row shows that as 0.
     */
    @Test
    public void departmentBoardShowsEachSessionsRoomAndWhatItHasCalled() throws Exception {
        StandInServer server = StandIn.server();
        // opdTimeID "1" and "2" are the two sessions the board lists as its 上午診 and 下午診 tabs, in
        // that order.
        Data.Session morning = session(server, "1"), afternoon = session(server, "2");
        register(server, morning, "S124681905", "G221357914", "G120345678");
        register(server, afternoon, "S222468139");
        called(server, morning, 2);

        AppDriver d = new AppDriver();
        Activity query = openExamStatus(d, false);
        // openExamStatus(d, false) cleared the saved family, and with none saved the query screen
        // starts on tab position 1, the department list; the family test sees position 0.
        assertEquals(1, ((TabLayout) query.findViewById(R.id.tabs_m30i01_select_type)).getSelectedTabPosition());
        ExpandableListView depts = query.findViewById(R.id.lv_m30i01_dept);
        assertEquals(List.of("內科系", "外科系", "復健科系"), groups(depts));
        // The department is a child row, so tapDept expands the group holding it before clicking.
        tapDept(depts, "復健科");

        Activity board = awaitScreen(d, CM30I02_ExamRoomStatus.class, 5000);
        ListView rooms = awaitRooms(d, board);
        assertEquals("診間看診進度", MenusTest.textsIn(board.findViewById(R.id.inc_bar_header)).get(1));
        assertEquals(List.of("上午診", "下午診"), tabs(board));
        assertEquals(List.of("復健科 第 601 診 6 樓 601 診間 目前看診號： 2"), rowTexts(rooms));

        tab(board, 1);
        assertEquals(List.of("復健科 第 602 診 6 樓 602 診間 目前看診號： 0"), rowTexts(rooms));

        // the room calls on; 更新 asks again
        called(server, morning, 3);
        board.findViewById(R.id.btn_m30i02_update).performClick();
        // The refreshed answer arrives asynchronously, so this polls in 200 ms steps for up to 15
        // seconds; if it never comes, the assertion below fails rather than the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!rowTexts(rooms).equals(List.of("復健科 第 601 診 6 樓 601 診間 目前看診號： 3")) && System.currentTimeMillis() < end)
            d.settle(200);
        assertEquals(List.of("上午診", "下午診"), tabs(board));
        assertEquals(List.of("復健科 第 601 診 6 樓 601 診間 目前看診號： 3"), rowTexts(rooms));
    }

    /**
     * The afternoon registrations are numbered by order, so the second saved member's ID gets 2
     * while the room has called 1. The first saved member's ID is not registered here, which leads
     * to the no-data path.
     */
    @Test
    public void familyMembersBoardShowsTheirOwnNumberAndOneWithoutARegistrationTodayIsToldNoData() throws Exception {
        StandInServer server = StandIn.server();
        Data.Session afternoon = session(server, "2");
        register(server, afternoon, "G120345678", "S124681905");
        called(server, afternoon, 1);

        AppDriver d = new AppDriver().returning();
        mainMenu(d, "8");
        RegQueryTest.noFamilySaved();
        RegQueryTest.saveFamily("黃麗珠", "19600118", 1, "G221357914");
        RegQueryTest.saveFamily("王志偉", "19820405", 1, "S124681905");
        // The finally empties the saved family again, so these two members do not show up in other
        // tests' lists.
        try {
            Activity query = openExamStatus(d, true);
            assertEquals(0, ((TabLayout) query.findViewById(R.id.tabs_m30i01_select_type)).getSelectedTabPosition());
            ListView family = query.findViewById(R.id.lv_m30i01_family);
            assertEquals(List.of("黃麗珠", "王志偉"), rowTexts(family));

            // no registration today: the board says so and closes
            tapRow(family, "黃麗珠");
            Activity none = awaitScreen(d, CM30I02_ExamRoomStatus.class, 15000);
            assertEquals("USER", none.getIntent().getStringExtra("qryType"));
            String msg = awaitMessage(d, m -> m.contains("WS030003"), 15000);
            // The message is the code in brackets, a newline, then the common_no_data string.
            assertEquals("[WS030003]\n" + none.getString(R.string.common_no_data), msg);
            closeDialog();
            // Once the dialog closes the board finishes, leaving the query screen on top.
            assertSame(CM30I01_ExamStatusQuery.class, d.settle(3000).getClass());

            // the second in the afternoon session: the room, what it has called and the member's own number
            tapRow(family, "王志偉");
            Activity board = awaitScreen(d, CM30I02_ExamRoomStatus.class, 15000);
            ListView rooms = awaitRooms(d, board);
            assertEquals(List.of("下午診"), tabs(board));
            // The row adds 您的號碼 with the member's own number after the room's called number.
            assertEquals(List.of("復健科 第 602 診 6 樓 602 診間 目前看診號： 1 您的號碼： 2"), rowTexts(rooms));
        } finally {
            RegQueryTest.noFamilySaved();
        }
    }

    // ---- set-up and what a user does ----------------------------------------------------------------------

    /** Today's session (opdTimeID) of 復健科's doctor at hospital 8, who holds one every day. */
    static Data.Session session(StandInServer server, String noon) {
        // Asks for hospital 8's sessions from today to today and returns the one of doctor D6001
        // with this opdTimeID. The AssertionError makes a missing session fail during set-up
        // instead of showing up later as a wrong screen.
        for (Data.Session x : server.state().data.sessions("8", Data.today(), Data.today()))
            if (x.doctorID.equals("D6001") && x.opdTimeID.equals(noon)) return x;
        throw new AssertionError("no session " + noon + " today");
    }

    /** Registers the patients in the session, in order (numbers 1, 2, ...). */
    static void register(StandInServer server, Data.Session x, String... ids) {
        // The whole batch is added while holding the state object's monitor, so code synchronizing
        // on the same object never sees only part of it.
        synchronized (server.state()) {
            for (String id : ids) RegMethods.of(server.state()).add(x, server.state().findPatient(id), "N");
        }
    }

    /** The room of the session has called this number. */
    static void called(StandInServer server, Data.Session x, int number) {
        synchronized (server.state()) {
            // The number is stored under the session's key, built from hospital, date, time and
            // doctor. put replaces any earlier number, which is how the first test moves the
            // morning room from 2 to 3.
            RegMethods.of(server.state()).calledNumbers.put(
                    RegMethods.Registration.sessionKey(x.hospitalID, x.opdDate, x.opdTimeID, x.doctorID), number);
        }
    }

    /** Main menu of hospital 8 → the function grid's exam-room button, once its departments are in. */
    static Activity openExamStatus(AppDriver d, boolean familySaved) throws Exception {
        Activity menu = mainMenu(d, "8");
        // The family is cleared only when none is expected, because whether members are saved
        // decides which list the query screen opens on.
        if (!familySaved) RegQueryTest.noFamilySaved();
        int i = 0;
        while (!"ExamStatus".equals(CM999I01_MainMenu.aryFunctions.get(i).function_id)) i++;
        View button = menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName()));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Activity query = awaitScreen(d, CM30I01_ExamStatusQuery.class, 5000);
        ExpandableListView depts = query.findViewById(R.id.lv_m30i01_dept);
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 seconds for whichever list the opening tab fills: the family list when
        // members are saved, otherwise the department list.
        while (System.currentTimeMillis() < end && (familySaved ? ((ListView) query.findViewById(R.id.lv_m30i01_family)).getAdapter() == null
                : depts.getExpandableListAdapter() == null)) d.settle(200);
        d.settle(500);
        return query;
    }

    /**
     * Builds each group's header view from the adapter and joins its texts with spaces, so every
     * group is listed whether expanded or not; the adapter must already be set.
     */
    static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertNotNull("the departments are listed", a);
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) out.add(String.join(" ", textsIn(a.getGroupView(g, false, null, list))));
        return out;
    }

    /** Opens the department's group and taps the department. */
    static void tapDept(ExpandableListView list, String name) {
        // Each child view is built from the adapter just to read its texts, so departments inside
        // collapsed groups are found too.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                if (!textsIn(child).contains(name)) continue;
                list.expandGroup(g);
                // Flat positions count group headers and only the children of expanded groups,
                // which is why the group is expanded first; with groups 0 and 1 collapsed, child 0
                // of group 2 sits at flat position 3.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                list.performItemClick(child, flat, a.getChildId(g, c));
                return;
            }
        }
        throw new AssertionError("no department " + name);
    }

    static ListView awaitRooms(AppDriver d, Activity board) throws Exception {
        ListView rooms = board.findViewById(R.id.lv_m30i02_room_list);
        long end = System.currentTimeMillis() + 15000;
        while (rooms.getAdapter() == null && System.currentTimeMillis() < end) d.settle(200);
        assertNotNull("the rooms are listed", rooms.getAdapter());
        d.settle(300);
        return rooms;
    }

    static List<String> tabs(Activity board) {
        TabLayout t = board.findViewById(R.id.tabs_m30i02_select_noon);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) out.add(String.valueOf(t.getTabAt(i).getText()));
        return out;
    }

    static void tab(Activity board, int i) {
        ((TabLayout) board.findViewById(R.id.tabs_m30i02_select_noon)).getTabAt(i).view.performClick();
        assertTrue(((TabLayout) board.findViewById(R.id.tabs_m30i02_select_noon)).getTabAt(i).isSelected());
    }
}
