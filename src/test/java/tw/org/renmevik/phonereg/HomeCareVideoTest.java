/*
 * Drives the home-care video feature end to end under Robolectric, with each test starting the
 * server through StandIn.server() and a fresh AppDriver. openHomeCare opens a hospital's main menu
 * and finds the function-grid button for the VideoCareInHouse entry. It then logs the patient on
 * at CCommonPatientLogon and waits for CM29I01_HomeCareVedio. From there the tests follow three
 * cases: a patient with a visit today, a patient without one, and a hospital that answers WS029001
 * before any notice. Every wait polls d.settle against a wall-clock deadline and ends with an
 * assertion, so a timeout fails the test instead of passing stale state.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.awaitViewIntent;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Data;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.CM29I01_HomeCareVedio;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * Home-care video (居家照護視訊) from the main menu's function grid: the login gateway (VideoCareInHouse), the
 * hospital's notice for the patient (WSERHOMECARE_MESSAGE), then 同意 opens the meeting of today's visit
 * (WSERHOMECARE_VIDEOSEL) in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCareVideoTest {

    /**
     * The notice body the server sends; the screen shows it alone when there is no visit, and with
     * a blank line and the visit line appended when there is one, as the first two tests compare.
     */
    static final String NOTICE = "居家照護視訊注意事項：\n1. 請於預約時間前 10 分鐘開啟視訊並保持網路連線。\n"
            + "2. 請準備健保卡及近期用藥，並由家屬或照顧者陪同。\n3. 視訊過程將依規定記錄於病歷。\n同意上述事項後，請按「同意」進入視訊。";

    @Test
    public void patientWithAVisitTodayReadsTheNoticeAgreesAndTheMeetingOpens() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openHomeCare(d, "3", "S222468139", 1945, 3, 10);
        // The visit date is built from Data.today() in yyyy/MM/dd so the expected line matches
        // whatever day the test runs on.
        String today = Data.today().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(NOTICE + "\n\n林秀英 您預約的居家照護視訊：" + today + " 14:00（居家護理師 王怡如）", awaitNotice(d, care));
        assertEquals("居家照護視訊", ((TextView) care.findViewById(R.id.txt_header_title)).getText().toString());

        // Pressing 同意 starts the meeting lookup; awaitViewIntent waits up to 15 s for the view
        // intent the screen fires, and its data string is the meeting address.
        care.findViewById(R.id.btn_m29i01_yes).performClick();
        Intent meeting = awaitViewIntent(care, 15000);
        assertEquals("https://meet.hospital.example/homecare/HC3-0001", meeting.getDataString());
    }

    @Test
    public void withoutAVisitTheNoticeShowsButAgreeingGetsTheServersNoAndTheScreenCloses() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openHomeCare(d, "3", "G221357914", 1960, 1, 18);
        assertEquals(NOTICE, awaitNotice(d, care));

        care.findViewById(R.id.btn_m29i01_yes).performClick();
        // Without a visit, agreeing still reaches the server, which answers WS029002; dismissing
        // that dialog finishes the screen.
        String msg = awaitMessage(d, m -> m.contains("WS029002"), 15000);
        assertEquals("[H][WS029002]\n查無您的居家照護視訊預約", msg);
        closeDialog();
        assertTrue(care.isFinishing());
    }

    @Test
    public void hospitalWithoutTheServiceSaysSoBeforeAnyNotice() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openHomeCare(d, "1", "S222468139", 1945, 3, 10);
        String msg = awaitMessage(d, m -> m.contains("WS029001"), 15000);
        assertEquals("[H][WS029001]\n第一院區未提供居家照護視訊服務", msg);
        // The notice box is still GONE, which shows that the hospital check runs and fails before
        // any notice is displayed.
        assertEquals(View.GONE, care.findViewById(R.id.ll_m29i01_Message).getVisibility());
        closeDialog();
        assertTrue(care.isFinishing());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu of the hospital → the function grid's 居家照護視訊 button → the gateway, logged in as this patient. */
    static Activity openHomeCare(AppDriver d, String hospital, String id, int year, int month, int day) throws Exception {
        Activity menu = mainMenu(d, hospital);
        // i becomes the index of the VideoCareInHouse entry in CM999I01_MainMenu.aryFunctions;
        // grid buttons are named btn_m999i01_functions_<index>, so the index is what locates the
        // right button.
        int i = 0;
        while (!"VideoCareInHouse".equals(CM999I01_MainMenu.aryFunctions.get(i).function_id)) i++;
        // The id is resolved by name at run time because the index is only known after the scan;
        // for example, index 4 gives btn_m999i01_functions_4.
        View button = menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName()));
        button.performClick();
        Activity gate = d.settle(5000);
        assertSame(CCommonPatientLogon.class, gate.getClass());
        // The gateway receives the target function through the theFunctionID extra, which decides
        // where it goes after logon.
        assertEquals("VideoCareInHouse", gate.getIntent().getStringExtra("theFunctionID"));
        fillIn(d, gate, id, year, month, day);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        return awaitScreen(d, CM29I01_HomeCareVedio.class, 15000);
    }

    /** The notice, once it shows. */
    static String awaitNotice(AppDriver d, Activity care) throws Exception {
        View box = care.findViewById(R.id.ll_m29i01_Message);
        // Polls in 200 ms settle steps until the box turns VISIBLE or 15 s pass; the assertion
        // after the loop turns a timeout into a failure.
        long end = System.currentTimeMillis() + 15000;
        while (box.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) d.settle(200);
        assertEquals(View.VISIBLE, box.getVisibility());
        return ((TextView) care.findViewById(R.id.txt_m29i01_message)).getText().toString();
    }
}
