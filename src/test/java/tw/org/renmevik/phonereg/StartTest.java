/*
 * Launches the app in Robolectric through AppDriver and checks where each start lands: the
 * first-run wizard when USERDATA has no hospitalID, the main menu when one was committed
 * beforehand, and the login gateway for the consent deep link. Each test first resets the server
 * and clears CgmhActivity.schemeFunction, so nothing carries over from an earlier test. Hospital
 * rows are found by hospital_id through indexOf, not by fixed position, and expected header names
 * come from the full hospital list. Tests that seed a hospital commit() it before starting, so the
 * write is on disk before the app reads it.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.test.core.app.ApplicationProvider;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.org.renmevik.phonereg.M00.M00_I01_FirstTimeRun;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I02_FunctionSequence;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;

/** The program's start: splash and databases, first-run wizard, main menu, hospital picker, function order. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application context the app itself runs in, so the USERDATA preferences read and written
     * here are the app's own.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each one talks to a running server with earlier writes
        // dropped.
        StandIn.server();
        CgmhActivity.schemeFunction = ""; // a new process: the deep link of an earlier test is gone
    }

    @Test
    public void firstStartGoesThroughTheWizardToTheMainMenuOfTheChosenHospital() throws Exception {
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        Activity wizard = awaitScreen(app, M00_I01_FirstTimeRun.class, 20000); // once the splash has installed the databases
        assertEquals(M00_I01_FirstTimeRun.class, wizard.getClass());

        ((CheckBox) wizard.findViewById(R.id.chk_m00i01_i_agree)).setChecked(true);
        // With the agreement box checked, the two next-page buttons are clicked in this order to
        // reach the hospital list page.
        wizard.findViewById(R.id.btn_m00i01_nextpage_v4).performClick();
        wizard.findViewById(R.id.btn_m00i01_nextpage).performClick();
        ListView hospitals = wizard.findViewById(R.id.lst_m00i01_hospitalSetting);
        // The row index comes from the same list the wizard's adapter shows, so the clicked row is
        // the hospital with id "5" wherever it sits.
        int row = indexOf(CHospitals.getHospitalsArrayListFromJsonFile(context), "5");
        // performItemClick needs a row view; getView with a null convertView builds a fresh one
        // for that position.
        hospitals.performItemClick(hospitals.getAdapter().getView(row, null, hospitals), row, row);
        wizard.findViewById(R.id.btn_m00i01_finish).performClick();

        // settle waits up to 10 s and returns the activity in front, which must be the main menu
        // once the wizard finishes.
        Activity menu = app.settle(10000);
        assertEquals(CM999I01_MainMenu.class, menu.getClass());
        assertEquals("5", context.getSharedPreferences("USERDATA", 0).getString("hospitalID", ""));
        // The expected name is looked up in the full list, so it matches the header's text for the
        // chosen id.
        assertEquals(hospitalName("5"), ((TextView) menu.findViewById(R.id.txt_m999i01_hospitalname)).getText().toString());
    }

    @Test
    public void finishingTheWizardWithoutAHospitalStaysOnIt() throws Exception {
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        Activity wizard = awaitScreen(app, M00_I01_FirstTimeRun.class, 20000);
        ((CheckBox) wizard.findViewById(R.id.chk_m00i01_i_agree)).setChecked(true);
        wizard.findViewById(R.id.btn_m00i01_nextpage_v4).performClick();
        wizard.findViewById(R.id.btn_m00i01_nextpage).performClick();
        wizard.findViewById(R.id.btn_m00i01_finish).performClick();
        // Finishing with no hospital selected must show an alert, the latest one Robolectric
        // recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(M00_I01_FirstTimeRun.class, app.settle(2000).getClass());
        // The empty default proves no hospitalID was written.
        assertEquals("", context.getSharedPreferences("USERDATA", 0).getString("hospitalID", ""));
    }

    @Test
    public void decliningThePrivacyNoticeEndsTheApp() throws Exception {
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        Activity wizard = awaitScreen(app, M00_I01_FirstTimeRun.class, 20000);
        wizard.findViewById(R.id.btn_m00i01_cancel).performClick();
        // Cancel on the first page finishes the wizard rather than moving on.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aSecondStartGoesStraightToTheMainMenu() throws Exception {
        // A saved hospitalID is what makes the app skip the wizard.
        context.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", "3").commit();
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        Activity menu = awaitScreen(app, CM999I01_MainMenu.class, 20000);
        assertEquals(CM999I01_MainMenu.class, menu.getClass());
        assertEquals(hospitalName("3"), ((TextView) menu.findViewById(R.id.txt_m999i01_hospitalname)).getText().toString());
    }

    @Test
    public void theConsentDeepLinkOpensTheLoginGatewayForConsentForms() throws Exception {
        context.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", "3").commit();
        // The launcher intent turned into a VIEW of the app's own scheme with host "consent", as a
        // link from outside would arrive.
        Intent link = AppDriver.launcher().setAction(Intent.ACTION_VIEW)
                .setData(android.net.Uri.parse("tw.org.renmevik.phonereg://consent"));
        AppDriver app = new AppDriver();
        app.start(link, 20000);
        Activity gateway = awaitScreen(app, CCommonPatientLogon.class, 20000);
        assertEquals(CCommonPatientLogon.class, gateway.getClass());
        // The gateway is told which function it logs in for, and which hospital, taken from the
        // saved "3".
        assertEquals("Consent", gateway.getIntent().getStringExtra("theFunctionID"));
        assertEquals("3", gateway.getIntent().getStringExtra("hospital"));
    }

    @Test
    public void theHospitalPickerChangesTheHeaderAndIsSaved() throws Exception {
        context.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", "3").commit();
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        Activity menu = awaitScreen(app, CM999I01_MainMenu.class, 20000);
        menu.findViewById(R.id.btn_m999i01_hospital_select).performClick();
        // The picker is recognised by its list view, not by title.
        Dialog picker = awaitDialog(app, dlg -> dlg.findViewById(R.id.lst_dialog_hospital_select) != null, 2000);
        ListView list = picker.findViewById(R.id.lst_dialog_hospital_select);
        // The picker lists theHospitalsAll, so the row index is taken from that list.
        int row = indexOf(CM999I01_MainMenu.theHospitalsAll, "1");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        app.settle(2000);
        // The header is checked on the same menu activity, which the pick must update in place.
        assertEquals(hospitalName("1"), ((TextView) menu.findViewById(R.id.txt_m999i01_hospitalname)).getText().toString());
        assertEquals("1", context.getSharedPreferences("USERDATA", 0).getString("hospitalID", ""));
    }

    @Test
    public void theFunctionOrderSavedInFunctionSequenceIsTheGridsOrder() throws Exception {
        context.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", "3").commit();
        AppDriver app = new AppDriver();
        app.start(AppDriver.launcher(), 20000);
        awaitScreen(app, CM999I01_MainMenu.class, 20000); // the grid's order is read when the menu opens
        // aryFunctions is static and filled when the menu opens, so it is read only after
        // awaitScreen returns.
        String first = CM999I01_MainMenu.aryFunctions.get(0).function_id;
        String third = CM999I01_MainMenu.aryFunctions.get(2).function_id;

        Activity order = app.start(new Intent(context, CM999I02_FunctionSequence.class), 3000);
        DragListView list = order.findViewById(R.id.dlv_m999i02_function_list);
        ((DragItemAdapter<?, ?>) list.getAdapter()).changeItemPosition(2, 0); // the user drags the third row to the top
        ((Button) order.findViewById(R.id.btn_m999i02_save)).performClick();
        // Lets the save finish before a second start reads the order.
        app.settle(2000);

        AppDriver again = new AppDriver();
        again.start(AppDriver.launcher(), 20000);
        Activity menu = awaitScreen(again, CM999I01_MainMenu.class, 20000);
        assertEquals(CM999I01_MainMenu.class, menu.getClass());
        // Dragging row 2 to 0 turns an order A, B, C into C, A, B: the old third is now first and
        // the old first second.
        assertEquals(third, CM999I01_MainMenu.aryFunctions.get(0).function_id);
        assertEquals(first, CM999I01_MainMenu.aryFunctions.get(1).function_id);
        // Without distinct ids the two order checks above would pass even if nothing moved.
        assertNotEquals(first, third);
    }

    /**
     * Uses the full list, so hospitals not offered in the wizard still resolve.
     */
    private String hospitalName(String id) {
        List<CHospitals> all = CHospitals.getHospitalsArrayListFromJsonFileAll(context);
        return all.get(indexOf(all, id)).hospital_name;
    }

    /**
     * Linear search by hospital_id; an unknown id fails the test with its id instead of returning
     * -1 and failing later on an index.
     */
    private static int indexOf(List<CHospitals> hospitals, String id) {
        for (int i = 0; i < hospitals.size(); i++) {
            if (hospitals.get(i).hospital_id.equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no hospital " + id);
    }
}
