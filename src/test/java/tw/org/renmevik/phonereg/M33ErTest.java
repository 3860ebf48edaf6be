/*
 * Tests the ER menu and the ER patient information screen. Every test gets the server from
 * StandIn.server() and opens the main menu with "3". The first test walks the real path through
 * the ER button, CM33I01_Main's expandable menu, the gateway and the add-family prompt. Most of
 * the others start CM33I04_PatientInfo directly with gatewayIntent, as if the gateway had found
 * the patient. Each kind of visit in the server's data, from waiting for a bed to discharged,
 * waiting to be seen or no visit at all, shows a different set of sections, and the tests check
 * those sections' visibility. The last test reads the intents the menu records instead of running
 * the screens they name.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Common_Logon;
import tw.org.renmevik.phonereg.M33_ER.CM33I01_Main;
import tw.org.renmevik.phonereg.M33_ER.CM33I04_PatientInfo;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * The ER screens: the main menu's ER button, the ER menu, the patient login gateway and the ER patient
 * information (WSER04) for each kind of visit, against the stand-in's ER visits.
 */
@RunWith(RobolectricTestRunner.class)
public class M33ErTest {

    @Test
    public void patientWaitingForABedSeesStatusCareProgressAndHowManyWaitBefore() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_er).performClick();
        Activity er = d.settle(5000);
        assertEquals(CM33I01_Main.class, er.getClass());
        // The group labels are read in adapter order from freshly built group views; exactly four
        // groups are expected.
        assertEquals(Arrays.asList("急診病人資訊", "同意書簽署", "住院服務", "行動支付"), groupTexts(er));

        tapGroup(er, "急診病人資訊");
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("M33I04_PatientInfo", gate.getIntent().getStringExtra("theFunctionID"));
        fillIn(d, gate, "E120345676", 1962, 3, 4);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // not one of the family on this device: the gateway offers to keep the patient; no
        press(awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(titleOf(dlg)), 15000),
                DialogInterface.BUTTON_NEGATIVE);

        Activity info = awaitInfo(d);
        // The gateway turned the ID number and birth date into a patient number and passed it on
        // in the extras.
        assertEquals("20000001", info.getIntent().getStringExtra("patNumber"));
        assertEquals("等候住院", text(info, R.id.txt_m33i4_sts));
        assertEquals(Collections.singletonList("區域 內科診療區 A7 醫師 王大明 護理師 林佳蓉"),
                rowTexts(info.findViewById(R.id.lst_m33i04_baseinfo)));
        assertEquals("等候檢查報告期間請勿飲水", text(info, R.id.txt_m33i04_caution));
        // caution "NY": food allowed, no water
        assertEquals(R.drawable.img_m33i04_eat_ok, shadowOf(((ImageView) info.findViewById(R.id.img_m33i04_food)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_m33i04_no_watar, shadowOf(((ImageView) info.findViewById(R.id.img_m33i04_water)).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("抽血 已完成", "心電圖 進行中"), rowTexts(info.findViewById(R.id.lst_m33i04_treatment_progress_list)));
        // one patient came in earlier and waits for the same ward
        assertEquals(Collections.singletonList("心臟內科病房 等候人數 1"), rowTexts(info.findViewById(R.id.lst_m33i04_wait)));
        // A patient still waiting for a bed has the discharge, opat and appointment sections
        // hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ll_m33i04_discharge).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_m33i04_opat_list).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_m33i04_appointment_list).getVisibility());
    }

    @Test
    public void dischargedPatientGetsThePaymentBarcodeAndTheMedicineNumberUntilPaid() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // Starts the information screen directly, skipping the gateway, for a patient whose visit
        // has ended.
        Activity info = openInfo(d, "20000003", "K120567891", "19851023");
        assertEquals("離院", text(info, R.id.txt_m33i4_sts));
        assertEquals(Collections.singletonList("傷口縫合 已完成"), rowTexts(info.findViewById(R.id.lst_m33i04_treatment_progress_list)));
        assertEquals(View.GONE, info.findViewById(R.id.ll_m33i04_caution).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_m33i04_waitadm).getVisibility());
        assertEquals("0517", text(info, R.id.txt_m33i04_drug_no));
        DateTimeFormatter slashed = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate today = LocalDate.now();
        // Dates are relative to today: the follow-up visit is 7 days ahead, and the two opat rows
        // are 1 and 2 days ahead.
        assertEquals(Collections.singletonList(today.plusDays(7).format(slashed) + " 一般外科 林淑芬醫師 回診拆線"),
                rowTexts(info.findViewById(R.id.lst_m33i04_appointment_list)));
        assertEquals(Arrays.asList(today.plusDays(1).format(slashed) + " 抗生素注射", today.plusDays(2).format(slashed) + " 抗生素注射"),
                rowTexts(info.findViewById(R.id.lst_m33i04_opat_list)));

        View pay = info.findViewById(R.id.btn_m33i04_payment);
        assertTrue(pay.isEnabled());
        pay.performClick();
        d.settle(500);
        // After a short settle, the barcode dialog is found by its fragment tag "dlgBarcode"; it
        // must be showing and must hold a barcode image.
        DialogFragment barcode = (DialogFragment) ((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("dlgBarcode");
        assertNotNull("the bill's barcode opens", barcode);
        assertTrue(barcode.getDialog().isShowing());
        assertNotNull(((ImageView) barcode.getDialog().findViewById(R.id.img_barcode)).getDrawable());
        barcode.dismiss();

        // later the bill is paid at the counter: looking again, paying is done, the medicine still waits
        info.findViewById(R.id.btn_header_back).performClick();
        d.settle(1000);
        // Same patient and extras as before, yet the payment button is now expected disabled. The
        // server must therefore answer differently on this second request, while the medicine
        // button stays enabled.
        Activity again = openInfo(d, "20000003", "K120567891", "19851023");
        assertFalse(again.findViewById(R.id.btn_m33i04_payment).isEnabled());
        assertTrue(again.findViewById(R.id.btn_m33i04_drug).isEnabled());
    }

    @Test
    public void patientWaitingToBeSeenSeesOnlyTheStatusAndWhereToWait() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        Activity info = openInfo(d, "20000004", "K220678908", "19930707");
        assertEquals("等候看診", text(info, R.id.txt_m33i4_sts));
        assertEquals(Collections.singletonList("科別 急診外科 區域 檢傷區"), rowTexts(info.findViewById(R.id.lst_m33i04_baseinfo)));
        // Only the status and base info remain, and each of these six sections is checked to be
        // GONE.
        for (int section : new int[] {R.id.ll_m33i04_caution, R.id.ll_m33i04_treatment_progress_list, R.id.ll_m33i04_waitadm,
                R.id.ll_m33i04_discharge, R.id.ll_m33i04_opat_list, R.id.ll_m33i04_appointment_list})
            assertEquals(View.GONE, info.findViewById(section).getVisibility());
    }

    @Test
    public void patientWithNoErVisitGetsTheServersMessageAndTheScreenCloses() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // This patient has no ER visit in the server's data, so the screen gets an error message
        // instead of a status.
        d.start(gatewayIntent("10000001", "A123456789", "19800101"), 5000);
        String msg = awaitMessage(d, m -> m.contains("[WS033004]"), 15000);
        assertEquals("[H][WS033004]\n查無目前急診就診資料", msg);
        // The top screen is taken while the message is still open, so after the message is closed
        // the same screen can be checked for finishing.
        Activity info = d.top();
        assertEquals(CM33I04_PatientInfo.class, info.getClass());
        closeDialog();
        assertTrue(info.isFinishing());
    }

    @Test
    public void erMenuSendsConsentToTheGatewayAdmissionToItsLogonAndPayToTheInstallPrompt() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_er).performClick();
        Activity er = d.settle(5000);
        assertEquals(CM33I01_Main.class, er.getClass());

        tapGroup(er, "同意書簽署");
        // Tapping a group starts the next screen at once; Robolectric records the intent, so the
        // target and its extras are checked without running the gateway.
        Intent consent = shadowOf(er).getNextStartedActivity();
        assertEquals(CCommonPatientLogon.class.getName(), consent.getComponent().getClassName());
        assertEquals("Consent", consent.getStringExtra("theFunctionID"));
        assertEquals("3", consent.getStringExtra("hospital"));

        ExpandableListView list = er.findViewById(R.id.lv_m33i01_functions);
        // The admission group is found by its label; its first child is the registration entry,
        // and clicking it starts CM24Common_Logon.
        int admission = groupTexts(er).indexOf("住院服務");
        list.expandGroup(admission);
        // getChildView builds the child's view from scratch, and its click reaches the menu only
        // through a listener set on that view.
        View child = list.getExpandableListAdapter().getChildView(admission, 0, true, null, list);
        assertEquals("住院登記", ((TextView) child.findViewById(R.id.childto)).getText().toString());
        child.performClick();
        Intent logon = shadowOf(er).getNextStartedActivity();
        assertEquals(CM24Common_Logon.class.getName(), logon.getComponent().getClassName());
        assertEquals("doReg", logon.getStringExtra("theNext"));
        assertEquals("3", logon.getStringExtra("hospitalID"));

        // the payment app is not installed: the menu offers to get it
        tapGroup(er, "行動支付");
        // The payment group checks for the payment app, and since none is installed here the menu
        // shows the payment_disable_msg string.
        String msg = awaitMessage(d, m -> m.contains(er.getString(R.string.payment_disable_msg)), 5000);
        assertEquals(er.getString(R.string.payment_disable_msg), msg);
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** The intent the login gateway starts the ER patient information with, for a patient it found. */
    private static Intent gatewayIntent(String patNumber, String idNumber, String birthday) {
        // Builds the extras the gateway would send for a found patient in hospital "3", with
        // idType "1".
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), CM33I04_PatientInfo.class);
        i.putExtra("hospitalID", "3");
        i.putExtra("hospitalName", "示範醫院 第三院區");
        i.putExtra("patNumber", patNumber);
        i.putExtra("idNumber", "");
        i.putExtra("idType", "1");
        i.putExtra("birthday", birthday);
        i.putExtra("theFunctoinID", "M33I04_PatientInfo");
        i.putExtra("title", "急診病人資訊");
        return i;
    }

    /**
     * Starts the information screen directly for a patient and waits until it shows a status.
     */
    private static Activity openInfo(AppDriver d, String patNumber, String idNumber, String birthday) throws Exception {
        d.start(gatewayIntent(patNumber, idNumber, birthday), 5000);
        return awaitInfo(d);
    }

    /** Runs the app until the ER patient information shows a status. */
    private static Activity awaitInfo(AppDriver d) throws Exception {
        Activity info = awaitScreen(d, CM33I04_PatientInfo.class, 15000);
        // Polls in 100 ms steps until the status text is non-empty or 15 seconds pass, and returns
        // the screen either way, so a status assertion then shows what was missing.
        long end = System.currentTimeMillis() + 15000;
        while (text(info, R.id.txt_m33i4_sts).isEmpty() && System.currentTimeMillis() < end) d.settle(100);
        return info;
    }

    /**
     * Reads the view's current text as a String; the id must belong to a TextView, or the cast
     * fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds each group's view fresh from the adapter and joins its texts with spaces, so a group
     * with a single label gives just that label.
     */
    private static java.util.List<String> groupTexts(Activity er) {
        ExpandableListView list = er.findViewById(R.id.lv_m33i01_functions);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) texts.add(String.join(" ", MenusTest.textsIn(a.getGroupView(i, false, null, list))));
        return texts;
    }

    /** Taps the ER menu's group with this text (each group's view carries its own click listener). */
    private static void tapGroup(Activity er, String text) {
        // indexOf finds the first group whose joined text equals the argument; -1 fails the
        // assertion, which names the missing text.
        ExpandableListView list = er.findViewById(R.id.lv_m33i01_functions);
        int i = groupTexts(er).indexOf(text);
        assertTrue("no group " + text, i >= 0);
        // Clicks a new view from getGroupView, not the one on screen, so the tap works only
        // because that view has its own click listener.
        list.getExpandableListAdapter().getGroupView(i, false, null, list).performClick();
    }
}
