/*
 * Drives the doctor-information screens through Robolectric as a user would. Each test starts the
 * StandIn server, builds an AppDriver and opens the doctor-info page through openDoctorInfo, then
 * taps rows and buttons and waits for the next screen with PatientLogonTest.awaitScreen. Answers
 * arrive asynchronously, so the helpers at the end poll with AppDriver.settle in short steps until
 * a list has rows or a text view is filled, giving up after a fixed time. One test edits the
 * server's shared state directly, holding a lock on it, to empty the doctor list and later restore
 * it.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M17.M17_I03_01;
import tw.org.renmevik.phonereg.M17.M17_I03_02;
import tw.org.renmevik.phonereg.M17.M17_I03_Activity;

/**
 * Doctor info (M17) as a patient uses it: the main menu's 院區資訊 tab → 醫師介紹 → a department's doctors or the
 * search over all doctors → a doctor's profile → his schedule in the registration screen, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M17DoctorInfoTest {

    @Test
    public void aDepartmentsDoctorHasAProfileAndItLeadsToHisSchedule() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // openDoctorInfo also asserts that the hospital ID reached the page's intent. The
        // departments awaited next therefore belong to hospital 3.
        Activity info = openDoctorInfo(d, "3");
        ListView depts = awaitList(d, info, R.id.list);
        assertEquals(Arrays.asList("家庭醫學科", "心臟內科", "一般外科", "小兒科", "婦產科"), MenusTest.rowTexts(depts));

        MenusTest.tapRow(depts, "心臟內科");
        // awaitScreen waits up to 15 seconds for the department's doctor list to become the top
        // screen. The title is expected to repeat the department that was tapped.
        Activity doctors = PatientLogonTest.awaitScreen(d, M17_I03_01.class, 15000);
        assertEquals("心臟內科", ((TextView) doctors.findViewById(R.id.title)).getText().toString());
        ListView list = doctors.findViewById(R.id.lst_m17_i03_01);
        // Each row joins the doctor's name and specialty with a space. A one-element list means
        // this department has exactly one doctor.
        assertEquals(Arrays.asList("陳志強 心導管治療、心律不整、心臟衰竭"), MenusTest.rowTexts(list));

        MenusTest.tapRow(list, "陳志強 心導管治療、心律不整、心臟衰竭");
        Activity profile = PatientLogonTest.awaitScreen(d, M17_I03_02.class, 15000);
        // The profile fields fill in after the screen opens, so the test waits for the specialty
        // before reading any field. awaitText returns silently on timeout, and the asserts below
        // then fail instead.
        awaitText(d, profile, R.id.content_specialty);
        assertEquals("陳志強醫師", ((TextView) profile.findViewById(R.id.title)).getText().toString());
        assertEquals("心導管治療、心律不整、心臟衰竭", text(profile, R.id.content_specialty));
        // Multi-entry fields come joined with newlines, one entry per line.
        assertEquals("心臟內科主治醫師\n心導管室主任", text(profile, R.id.content_jobTitle));
        assertEquals("副教授", text(profile, R.id.content_techingTitle));
        assertEquals("國立大學醫學系 醫學士\n臨床醫學研究所 博士", text(profile, R.id.content_education));
        // Each research entry takes three lines: the title, the venue with its year, then the
        // authors.
        assertEquals("心房顫動病人的抗凝血治療\n心臟學會年會 2021\n陳志強\n心臟衰竭再住院的危險因子\n內科學誌 2022\n陳志強、林淑芬",
                text(profile, R.id.content_research));

        // 掛號: the doctor's sessions in the registration screen
        Button reg = profile.findViewById(R.id.right);
        // The title bar's right-hand button serves as the registration button here. It must be
        // visible and carry the reg string before it is clicked.
        assertEquals(View.VISIBLE, reg.getVisibility());
        assertEquals(profile.getString(R.string.reg), reg.getText().toString());
        reg.performClick();
        Activity schedule = PatientLogonTest.awaitScreen(d, M03_I13_Reg_Doctor_List.class, 15000);
        // Waits for the progress indicator to clear, so the schedule list holds the server's
        // sessions before it is read.
        RegistrationTest.awaitNoProgress(d, 15000);
        // The registration screen is keyed by the doctor number, a fromType naming M17 as the
        // caller, and the hospital carried over from the doctor-info page.
        assertEquals("D2001", schedule.getIntent().getStringExtra("DRNO"));
        assertEquals("From_M17", schedule.getIntent().getStringExtra("fromType"));
        assertEquals("3", schedule.getIntent().getStringExtra("hospital"));
        List<String> sessions = sessionTexts(schedule);
        // Only the presence of at least one visible session button is checked, not which sessions
        // they are.
        assertTrue("the doctor's sessions show: " + sessions, !sessions.isEmpty());
        assertEquals("陳志強", ((TextView) schedule.findViewById(R.id.txtM03I13Title)).getText().toString());
    }

    @Test
    public void theDoctorsPageFindsADoctorByWhatIsTyped() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity info = openDoctorInfo(d, "3");
        awaitList(d, info, R.id.list); // the departments' answer (WSG01) is in before the page is switched
        // The doctor button switches the same page from departments to all doctors and reuses the
        // list id R.id.list. That is why awaitList is called again on the same id after settling.
        info.findViewById(R.id.btn_m17_i03_doctor).performClick();
        d.settle(300);
        ListView doctors = awaitList(d, info, R.id.list);
        // On this page a row pairs a doctor's name with the department, not the specialty.
        assertEquals(Arrays.asList("王大明 家庭醫學科", "李美華 家庭醫學科", "陳志強 心臟內科", "林淑芬 一般外科", "張家豪 小兒科",
                "黃怡君 婦產科"), MenusTest.rowTexts(doctors));

        SearchView search = info.findViewById(R.id.searchView);
        // With submit false, the query filters as the text changes, and 500 ms of settling lets
        // the filter apply. The term appears in none of the row texts, yet one row remains, so the
        // filter matches more than the displayed text. The profile checked below shows the term in
        // that doctor's specialty.
        search.setQuery("戒菸", false);
        d.settle(500);
        assertEquals(Arrays.asList("李美華 家庭醫學科"), MenusTest.rowTexts(doctors));

        MenusTest.tapRow(doctors, "李美華 家庭醫學科");
        Activity profile = PatientLogonTest.awaitScreen(d, M17_I03_02.class, 15000);
        awaitText(d, profile, R.id.content_specialty);
        assertEquals("李美華醫師", ((TextView) profile.findViewById(R.id.title)).getText().toString());
        assertEquals("家庭醫學、預防保健、戒菸門診", text(profile, R.id.content_specialty));
        assertEquals("國語、英語", text(profile, R.id.content_language));
        // This doctor's research field is expected to be empty.
        assertEquals("", text(profile, R.id.content_research));
    }

    @Test
    public void aDepartmentCodeLongerThanFiveCharactersStillFindsItsDoctors() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // Hospital 1 holds the department whose code is longer than five characters.
        Activity info = openDoctorInfo(d, "1");
        ListView depts = awaitList(d, info, R.id.list);
        // 健兒門診 is department 1AC20A; the page asks for its first five characters
        MenusTest.tapRow(depts, "健兒門診");
        Activity doctors = PatientLogonTest.awaitScreen(d, M17_I03_01.class, 15000);
        ListView list = doctors.findViewById(R.id.lst_m17_i03_01);
        // One row that starts with the doctor's name shows that the shortened code still reached
        // this department's doctors.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(MenusTest.rowTexts(list).get(0).startsWith("吳明哲"));
    }

    @Test
    public void whenTheServerHasNoDoctorsItSaysSoAndRetryLoadsThemOnceItHas() throws Exception {
        standin.StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity info = openDoctorInfo(d, "3");
        awaitList(d, info, R.id.list);
        // A copy is taken before clearing, because clear empties the very list the server answers
        // from, and the copy is needed to restore it.
        List<standin.Data.Doctor> doctors = new ArrayList<>(server.state().data.doctors);
        // The edit is made while holding the state object's monitor, so it cannot interleave with
        // other code that synchronizes on the same object.
        synchronized (server.state()) {
            server.state().data.doctors.clear();
        }
        info.findViewById(R.id.btn_m17_i03_doctor).performClick();
        // With no doctors, the page shows a dialog whose message names the hospital and contains
        // 查無. The test finds that dialog by its message.
        android.app.Dialog dlg = MenusTest.awaitDialog(d, x -> MenusTest.messageOf(x).contains("查無"), 15000);
        assertEquals("示範醫院 第三院區查無醫師資料", MenusTest.messageOf(dlg));

        synchronized (server.state()) {
            server.state().data.doctors.addAll(doctors);
        }
        // The dialog's positive button is the retry button. Restoring the doctors before pressing
        // it makes the reload succeed.
        Button retry = ((android.app.AlertDialog) dlg).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(info.getString(R.string.m17_retry), retry.getText().toString());
        retry.performClick();
        ListView list = awaitList(d, info, R.id.list);
        // Six matches the full doctor list of hospital 3 seen in the search test.
        assertEquals(6, list.getAdapter().getCount());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu → the 院區資訊 tab → 醫師介紹: doctor info of the hospital, on its departments page. */
    static Activity openDoctorInfo(AppDriver d, String hospitalID) throws Exception {
        // The 院區資訊 tab is found by its content description "info", not by its index. A missing tab
        // fails the assertNotNull below.
        Activity menu = MenusTest.mainMenu(d, hospitalID);
        TabLayout tabs = menu.findViewById(R.id.tab_m999i01_bottom);
        TabLayout.Tab info = null;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("info".contentEquals(tabs.getTabAt(i).getContentDescription())) info = tabs.getTabAt(i);
        assertNotNull(info);
        info.view.performClick();
        // settle runs the app for up to 5 seconds and returns the top activity, which must be the
        // static-data menu list.
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "醫師介紹");
        Activity doctorInfo = PatientLogonTest.awaitScreen(d, M17_I03_Activity.class, 5000);
        assertEquals(doctorInfo.getString(R.string.m17_title), ((TextView) doctorInfo.findViewById(R.id.title)).getText().toString());
        assertEquals(hospitalID, doctorInfo.getIntent().getStringExtra("hospital"));
        return doctorInfo;
    }

    /** Runs the app until a list with this id shows rows. */
    static ListView awaitList(AppDriver d, Activity host, int id) throws Exception {
        // Polls every 150 ms for up to 15 seconds. A list counts only when it is shown and its
        // adapter has at least one row, so a hidden list or an empty adapter is skipped.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            ListView list = host.findViewById(id);
            if (list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0) return list;
        }
        // The failure names the resource entry, e.g. "no list list" for R.id.list.
        throw new AssertionError("no list " + host.getResources().getResourceEntryName(id));
    }

    static void awaitText(AppDriver d, Activity screen, int id) throws Exception {
        // Waits up to 10 seconds in 100 ms steps while the view's text is empty. It neither fails
        // nor reports anything on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && text(screen, id).isEmpty()) d.settle(100);
    }

    /**
     * Casts to TextView, so an id that is missing or names another view type throws here.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The session buttons the registration screen shows (each names the doctor). */
    static List<String> sessionTexts(Activity schedule) {
        // Row views are built straight from the adapter with no recycled view, so rows off screen
        // count too. Each row holds four noon buttons, and only the visible ones with text are
        // collected.
        ListView rows = schedule.findViewById(R.id.lst_m03_i13_doctor_list);
        int[] noons = {R.id.btn_m03i14_item_noon_0, R.id.btn_m03i14_item_noon_1, R.id.btn_m03i14_item_noon_2, R.id.btn_m03i14_item_noon_3};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            for (int id : noons) {
                Button b = row.findViewById(id);
                if (b.getVisibility() == View.VISIBLE && b.getText().length() > 0) out.add(b.getText().toString());
            }
        }
        return out;
    }
}
