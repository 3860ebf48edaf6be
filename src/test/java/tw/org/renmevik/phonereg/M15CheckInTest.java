package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.journeyapps.barcodescanner.CaptureActivity;

import standin.Data;
import standin.RegMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M15.F_M15;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * QR check-in (M15) as a patient does it: the main menu's 掃描報到 or the outpatient menu's 報到 row → the scanner
 * → the check-in screen → ID, birthday and captcha → the server's answer, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class M15CheckInTest {

    /**
     * The check-in code is appended to this prefix, and the second test adds "&type=1" after it,
     * which yields the exam check-in title.
     */
    static final String QR = "https://app.hospital.example/qrcode/checkapp.html?hiddenCode=";

    @Test
    public void aPatientRegisteredTodayChecksInAndSeesTodaysVisits() throws Exception {
        StandInServer server = StandIn.server();
        // The registration exists before the app starts, and its number and room location are
        // matched against the app's texts later.
        RegMethods.Registration g = registerToday(server, "L122334452", "D2001", "2");
        AppDriver d = new AppDriver();
        Activity menu = MenusTest.mainMenu(d, "3");
        RegQueryTest.noFamilySaved();
        int i = 0;
        while (!CM999I01_MainMenu.aryFunctions.get(i).function_id.equals("QRCode")) i++;
        menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName())).performClick();
        // scan answers the request that the click has just made.
        scan(menu, QR + "CK3OPD0001");
        Activity checkIn = PatientLogonTest.awaitScreen(d, M15_I01_Activity.class, 5000);
        assertEquals(checkIn.getString(R.string.CheckIn_Title), ((TextView) checkIn.findViewById(R.id.title)).getText().toString());

        M12Test.query(d, checkIn, "L122334452", 1978, 5, 6);
        // a first check-in of this person offers to save them as family: not now
        Dialog family = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).equals(checkIn.getString(R.string.ask_add_family2)), 15000);
        // Pressing the positive button is how the test declines the offer, and the check-in result
        // follows.
        MenusTest.press(family, DialogInterface.BUTTON_POSITIVE);
        Dialog result = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).contains("報到成功"), 5000);
        assertEquals(g.number + "號病人陳O宇，門診報到成功（第三院區 門診大樓 1 樓報到機），請於診間外候診，謝謝。", MenusTest.messageOf(result));
        assertEquals(RegMethods.Registration.CHECKED_IN, g.status);

        // 詳細資料: today's visits, from the answer of this check-in
        MenusTest.press(result, DialogInterface.BUTTON_NEGATIVE);
        d.settle(500);
        Fragment detail = checkIn.getFragmentManager().findFragmentById(R.id.frame);
        assertTrue(detail instanceof F_M15);
        ListView list = detail.getView().findViewById(R.id.list);
        List<String> rows = MenusTest.textsIn(list);
        // The list must hold the header, the department, the doctor, the visit number and the room
        // location.
        assertTrue(rows.toString(), rows.contains("您今日有預約之門診資料如下：") && rows.contains("心臟內科")
                && rows.contains("陳志強") && rows.contains(String.valueOf(g.number)) && rows.contains(g.roomLocation));
        // back returns to the form
        checkIn.findViewById(R.id.btn_activity_back).performClick();
        d.settle(300);
        // The back button swaps the detail out for the query form in the same frame.
        assertTrue(checkIn.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_Query);
    }

    @Test
    public void anExamCheckInWithoutARegistrationTodayIsRefusedWithTheServersMessage() throws Exception {
        StandInServer server = StandIn.server();
        // a registration on another day does not count
        registerOn(server, "L223445563", "D1001", "1", Data.today().plusDays(1).format(Data.YMD));
        AppDriver d = new AppDriver();
        Activity list = openOutpatientMenu(d);
        RegQueryTest.noFamilySaved();
        // Without the camera permission, the outpatient menu's row is not expected to open the
        // scanner.
        shadowOf(list.getApplication()).grantPermissions(android.Manifest.permission.CAMERA); // the user allows the camera
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "報到");
        scan(list, QR + "CK3EXM0001&type=1");
        Activity checkIn = PatientLogonTest.awaitScreen(d, M15_I01_Activity.class, 5000);
        // The "&type=1" code gives the exam check-in title instead of the outpatient one.
        assertEquals(checkIn.getString(R.string.CheckInCure_Title), ((TextView) checkIn.findViewById(R.id.title)).getText().toString());

        M12Test.query(d, checkIn, "L223445563", 1986, 9, 12);
        String msg = MenusTest.awaitMessage(d, m -> m.contains("無法報到"), 15000);
        assertEquals("林O琪 您好，您今日於示範醫院 第三院區沒有檢查治療掛號，無法報到，請洽服務台。", msg);
        for (RegMethods.Registration g : RegMethods.of(server.state()).registrations)
            assertEquals(RegMethods.Registration.REGISTERED, g.status);
    }

    @Test
    public void aQrThatIsNoCheckInCodeIsCaughtByTheAppOrRefusedByTheServer() throws Exception {
        StandInServer server = StandIn.server();
        RegMethods.Registration g = registerToday(server, "L122334452", "D1002", "1");
        AppDriver d = new AppDriver();
        Activity menu = MenusTest.mainMenu(d, "3");
        RegQueryTest.noFamilySaved();
        int i = 0;
        while (!CM999I01_MainMenu.aryFunctions.get(i).function_id.equals("QRCode")) i++;
        // The button is kept so it can be clicked twice, once for each bad QR.
        android.view.View qr = menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName()));

        // a QR without a check-in code: the app says so and opens nothing
        qr.performClick();
        // A URL without the hiddenCode parameter is caught by the app itself.
        scan(menu, "https://www.hospital.example/intro/");
        String msg = MenusTest.awaitMessage(d, m -> m.contains(menu.getString(R.string.CheckIn_ScanError)), 5000);
        assertTrue(msg, msg.contains(menu.getString(R.string.CheckIn_ScanError)));
        MenusTest.closeDialog();
        // No screen opened, so the main menu is still on top.
        assertEquals(CM999I01_MainMenu.class, d.settle(500).getClass());

        // a code the hospital does not know: the server refuses with its message
        qr.performClick();
        scan(menu, QR + "CK9XXX0000");
        Activity checkIn = PatientLogonTest.awaitScreen(d, M15_I01_Activity.class, 5000);
        M12Test.query(d, checkIn, "L122334452", 1978, 5, 6);
        msg = MenusTest.awaitMessage(d, m -> m.contains("無效"), 15000);
        assertTrue(msg, msg.contains("無效的報到條碼（CK9XXX0000）"));
        assertEquals(RegMethods.Registration.REGISTERED, g.status);
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** The scanner the app opened reads this QR: its answer goes back to the screen that asked. */
    static void scan(Activity from, String contents) {
        // The scanner must have been started for a result, since its answer comes back through
        // receiveResult with the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("the scanner opens", asked);
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity(); // the scanner is the host's part here: it does not run
        // The app reads the scanned text and format from these two extras.
        Intent data = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Main menu (hospital 3) → 門診: the outpatient menu, its notices closed. */
    static Activity openOutpatientMenu(AppDriver d) throws Exception {
        return MenusTest.openOutpatientMenu(d, MenusTest.mainMenu(d, "3"));
    }

    /** A registration made at the counter for today at hospital 3 (whatever weekday today is). */
    static RegMethods.Registration registerToday(StandInServer server, String idNumber, String doctorID, String opdTimeID) {
        return registerOn(server, idNumber, doctorID, opdTimeID, Data.today().format(Data.YMD));
    }

    static RegMethods.Registration registerOn(StandInServer server, String idNumber, String doctorID, String opdTimeID, String opdDate) {
        Data.Session x = new Data.Session();
        x.hospitalID = "3";
        x.opdDate = opdDate;
        x.opdTimeID = opdTimeID;
        x.doctorID = doctorID;
        // If several doctors match, the last one wins, and an unknown doctorID leaves the name,
        // department and room unset.
        for (Data.Doctor doc : server.state().data.doctors)
            if (doc.doctorID.equals(doctorID)) {
                x.doctorName = doc.doctorName;
                x.deptID = doc.deptID;
                // The room comes from the doctor's first session, whatever the weekday.
                x.roomID = doc.sessions.get(0).roomID;
            }
        for (Data.Department dept : server.state().data.departments) if (dept.deptID.equals(x.deptID)) x.deptName = dept.deptName;
        // The capacity is set by hand here instead of being read from the doctor's sessions.
        x.capacity = 30;
        // Locking the state object keeps the add from interleaving with other code that
        // synchronizes on the same object.
        synchronized (server.state()) {
            return RegMethods.of(server.state()).add(x, server.state().findPatient(idNumber), "N");
        }
    }
}
