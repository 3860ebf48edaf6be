package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitViewIntent;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;
import static tw.org.renmevik.phonereg.PrenatalTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;
import tw.org.renmevik.phonereg.M27_ToDoList.CM27I02_ToDoList;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * The to-do list (待辦事項) from the main menu's to-do tab: the login gateway (ToDo), then the patient's coming
 * to-dos by date from WS254_1, with the consent shortcut when the consent host has jobs for the patient.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {

    @Test
    public void registrationMadeEarlierIsOnTheToDoListWithTheConsentShortcut() throws Exception {
        StandInServer server = StandIn.server();
        // the patient registers for the first session of 家庭醫學科 at hospital 3
        AppDriver reg = new AppDriver();
        Activity confirm = RegistrationTest.tapFirstSession(reg, RegistrationTest.openSchedule(reg, "3", "家庭醫學科"));
        RegistrationTest.fillIn(reg, confirm, "A123456789", 1980, 1, 1);
        confirm.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        awaitScreen(reg, M03_I18_Reg_Finished.class, 20000);
        RegMethods.Registration g = RegMethods.of(server.state()).registrations.get(0);

        AppDriver d = new AppDriver();
        Activity todo = openToDoList(d, "A123456789", 1980, 1, 1);
        ExpandableListView list = awaitList(d, todo);
        assertEquals("陳大文 先生/小姐", text(todo, R.id.txt_m27i02_pat_name));

        // the registration's day is one group; its row shows the session
        List<String> row = childTexts(list, header(todo, g.opdDate), "門診掛號");
        assertEquals(List.of("院區", "示範醫院 第三院區", "類別", "門診掛號", "科別", "家庭醫學科", "醫師", g.doctorName,
                "號碼", "1", "看診時段", (g.opdTimeID.equals("1") ? "上午診 " : g.opdTimeID.equals("2") ? "下午診 " : "夜間診 ") + g.estiTime), row);
        // today's surgery (data set) is a to-do too
        List<String> surgery = childTexts(list, header(todo, Data.today().format(Data.YMD)), "手術");
        assertTrue(surgery.toString(), surgery.containsAll(List.of("預估時間", "11:30", "地點", "3樓 第一手術房")));

        // the patient has a consent form to sign at this hospital: the shortcut shows and opens the consent login
        View consent = awaitVisible(d, todo, R.id.ll_m27i02_consent_sign);
        assertEquals(View.GONE, todo.findViewById(R.id.ll_m27i02_sdm).getVisibility());
        consent.performClick();
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("Consent", gate.getIntent().getStringExtra("theFunctionID"));
        assertEquals("3", gate.getIntent().getStringExtra("hospital"));
    }

    @Test
    public void allHospitalsAddsTheOtherHospitalsToDosAndTheSdmRowOpensItsPage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity todo = openToDoList(d, "S124681905", 1982, 4, 5);
        ExpandableListView list = awaitList(d, todo);
        String in3 = Data.today().plusDays(3).format(Data.YMD), in5 = Data.today().plusDays(5).format(Data.YMD);
        assertEquals(List.of(header(todo, in3)), groups(list));
        assertTrue(childTexts(list, header(todo, in3), "檢查").containsAll(List.of("示範醫院 第三院區", "心臟內科 心臟超音波", "09:00")));

        // no consent job for this patient: the shortcut stays hidden once the chain is through (its last call, [4] the
        // consent jobs, has answered)
        await(d, () -> ShadowDialog.getShownDialogs().stream().anyMatch(dlg -> messageOf(dlg).startsWith("[4]") && !dlg.isShowing()), 20000);
        assertEquals(View.GONE, todo.findViewById(R.id.ll_m27i02_consent_sign).getVisibility());
        // a shared-decision page is waiting: its row opens the page the server named
        View sdm = todo.findViewById(R.id.ll_m27i02_sdm);
        assertEquals(View.VISIBLE, sdm.getVisibility());
        sdm.performClick();
        Intent page = awaitViewIntent(todo, 5000);
        assertEquals("https://webapp.hospital.example/sdm/PDAS_WRT/Patients/SDMListVisitInside?topic=cardiac-echo", page.getDataString());

        // every hospital in turn: hospital 1's exam joins, by date
        todo.findViewById(R.id.btn_m27i02_HosAll).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (groups(list).size() < 2 && System.currentTimeMillis() < end) d.settle(300);
        assertEquals(List.of(header(todo, in3), header(todo, in5)), groups(list));
        assertTrue(childTexts(list, header(todo, in5), "檢查").containsAll(List.of("示範醫院 第一院區", "家庭醫學科 飯前血糖", "10:30")));
    }

    @Test
    public void patientWithNothingComingIsToldSoAndNoListIsShown() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity todo = openToDoList(d, "G221357914", 1960, 1, 18);
        Dialog none = awaitDialog(d, dlg -> "查無資料".equals(titleOf(dlg)), 20000);
        assertNotNull(none);
        assertEquals(null, ((ExpandableListView) todo.findViewById(R.id.lv_m27i02_todolist)).getExpandableListAdapter());
        assertEquals("", text(todo, R.id.txt_m27i02_pat_name));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → the to-do tab → the gateway, logged in as this patient: the to-do list. */
    static Activity openToDoList(AppDriver d, String id, int year, int month, int day) throws Exception {
        Activity menu = mainMenu(d, "3");
        TabLayout tabs = menu.findViewById(R.id.tab_m999i01_bottom);
        TabLayout.Tab todo = null;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("todolist".contentEquals(tabs.getTabAt(i).getContentDescription())) todo = tabs.getTabAt(i);
        assertNotNull(todo);
        todo.view.performClick();
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("ToDo", gate.getIntent().getStringExtra("theFunctionID"));
        fillIn(d, gate, id, year, month, day);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        return awaitScreen(d, CM27I02_ToDoList.class, 15000);
    }

    /** The list once the to-dos are in it. */
    static ExpandableListView awaitList(AppDriver d, Activity todo) throws Exception {
        ExpandableListView list = todo.findViewById(R.id.lv_m27i02_todolist);
        long end = System.currentTimeMillis() + 20000;
        while (list.getExpandableListAdapter() == null && System.currentTimeMillis() < end) d.settle(200);
        assertNotNull("the to-dos are listed", list.getExpandableListAdapter());
        return list;
    }

    static View awaitVisible(AppDriver d, Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        long end = System.currentTimeMillis() + 20000;
        while (v.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) d.settle(200);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    /** A day's group header as the list shows it (yyyy/MM/dd and the weekday). */
    static String header(Activity a, String yyyyMMdd) {
        LocalDate day = LocalDate.parse(yyyyMMdd, Data.YMD);
        String[] week = a.getResources().getStringArray(R.array.weekday_type5);
        return day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " " + week[day.getDayOfWeek().getValue() % 7];
    }

    static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) out.add(String.join(" ", textsIn(a.getGroupView(i, true, null, list))));
        return out;
    }

    /** The texts of the row of this kind under the day's group. */
    static List<String> childTexts(ExpandableListView list, String header, String kind) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        int g = groups(list).indexOf(header);
        assertTrue("no group " + header + " in " + groups(list), g >= 0);
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            List<String> texts = textsIn(a.getChildView(g, c, false, null, list));
            if (texts.contains(kind)) return texts;
        }
        throw new AssertionError("no " + kind + " on " + header);
    }

    static String text(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
