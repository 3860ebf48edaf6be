package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;
import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M03_Reg.M03_I16_Reg_Register;
import tw.org.renmevik.phonereg.M03_Reg.M03_I18_Reg_Finished;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;

/**
 * Outpatient registration as a patient does it: main menu → 網路掛號 → department → a doctor's session →
 * confirmation (ID, birthday, captcha) → result, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void knownPatientRegistersAndTheResultShowsTheSessionsNumber() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity schedule = openSchedule(d, "3", "家庭醫學科");
        Activity reg = tapFirstSession(d, schedule);

        fillIn(d, reg, "A123456789", 1980, 1, 1);
        reg.findViewById(R.id.btn_m03i16_reg_ok).performClick();
        Activity done = awaitScreen(d, M03_I18_Reg_Finished.class, 20000);

        List<RegMethods.Registration> regs = RegMethods.of(server.state()).registrations;
        assertEquals(1, regs.size());
        assertEquals("A123456789", regs.get(0).idNumber);
        assertEquals("1", ((TextView) done.findViewById(R.id.txt_m03i18_seq)).getText().toString());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu → 門診 → 網路掛號: the department list of the hospital. */
    static Activity openDeptList(AppDriver d, String hospitalID) throws Exception {
        Activity menu = mainMenu(d, hospitalID);
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        awaitMessage(d, m -> m.contains("健保卡"), 15000);
        closeDialog();
        tapRow(list.findViewById(R.id.lst_static_data), "網路掛號");
        Activity dept = awaitScreen(d, M03_I06_Reg_Dept_List.class, 5000);
        awaitNoProgress(d, 15000);
        return dept;
    }

    /** The department list, then a tap on the department with this name: the doctors' schedule once loaded. */
    static Activity openSchedule(AppDriver d, String hospitalID, String deptName) throws Exception {
        Activity dept = openDeptList(d, hospitalID);
        ExpandableListView list = dept.findViewById(R.id.lst_m03_i06_depr_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertNotNull("the department list is shown", a);
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                if (!MenusTest.textsIn(child).contains(deptName)) continue;
                list.expandGroup(g);
                shadowOf(Looper.getMainLooper()).idle();
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                list.performItemClick(child, flat, a.getChildId(g, c));
                Activity schedule = awaitScreen(d, M03_I13_Reg_Doctor_List.class, 15000);
                awaitNoProgress(d, 15000);
                return schedule;
            }
        }
        throw new AssertionError("no department " + deptName);
    }

    /** Taps the first session of the schedule that can be registered: the confirmation screen. */
    static Activity tapFirstSession(AppDriver d, Activity schedule) throws Exception {
        ListView rows = schedule.findViewById(R.id.lst_m03_i13_doctor_list);
        int[] noons = {R.id.btn_m03i14_item_noon_0, R.id.btn_m03i14_item_noon_1, R.id.btn_m03i14_item_noon_2, R.id.btn_m03i14_item_noon_3};
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            for (int id : noons) {
                Button b = row.findViewById(id);
                if (b.getVisibility() == View.VISIBLE && b.getText().length() > 0) {
                    b.performClick();
                    Activity reg = awaitScreen(d, M03_I16_Reg_Register.class, 15000);
                    awaitNoProgress(d, 15000);
                    return reg;
                }
            }
        }
        throw new AssertionError("no session to register in");
    }

    /** Types the ID (the birthday picker opens at the tenth character), picks the birthday and types the captcha. */
    static void fillIn(AppDriver d, Activity reg, String id, int year, int month, int day) throws Exception {
        ((EditText) reg.findViewById(R.id.edt_m03i16_id_num)).setText(id);
        d.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("a date picker opens", picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(year, month - 1, day);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
        ((EditText) reg.findViewById(R.id.btn_m03i16_InputCaptcha)).setText(captchaShown(d, reg));
    }

    /** The captcha the screen shows (what a user reads off the picture), once drawn. */
    static String captchaShown(AppDriver d, Activity screen) throws Exception {
        Field f = screen.getClass().getDeclaredField("mCaptcha");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (f.get(screen) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            d.settle(50);
        }
        assertNotNull("a captcha is shown", f.get(screen));
        d.settle(800);
        return ((Captcha) f.get(screen)).answer;
    }

    /** Runs the app until no progress dialog shows. */
    static void awaitNoProgress(AppDriver d, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            Dialog dlg = ShadowDialog.getLatestDialog();
            if (!(dlg instanceof android.app.ProgressDialog) || !dlg.isShowing()) return;
        }
        throw new AssertionError("still loading");
    }
}
