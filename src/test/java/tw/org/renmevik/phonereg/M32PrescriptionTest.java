/*
 * Tests the e-prescription screens with AppDriver and the MenusTest and PatientLogonTest helpers.
 * The first test takes the full path: the registration button, the notices dialog, the
 * e-prescription row, the patient gateway and the add-family prompt. It then checks the
 * prescription list and the refill codes of its first row. The second test starts
 * CM32I01_PrescriptionList directly with the gateway's extras and taps a row whose refills have
 * lapsed. Expected dates are built from LocalDate.now(), so the server's prescriptions must be
 * dated relative to today as well.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.M32_Prescription.CM32I01_PrescriptionList;
import tw.org.renmevik.phonereg.M32_Prescription.CM32I02_PrescriptionQR;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * The e-prescription screens: the outpatient menu's row, the patient login gateway, the list of the patient's
 * refill prescriptions (WSeRx01) and the codes of one of them (WSeRx02).
 */
@RunWith(RobolectricTestRunner.class)
public class M32PrescriptionTest {

    /**
     * Both screens show dates as yyyy/MM/dd, and every expected row text is built with this
     * pattern.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void outpatientMenuListsThePatientsPrescriptionsAndTheCodesOfTheRefillsStillDue() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        // The registration list first shows the hospital's notices in a message dialog, and it is
        // closed before the row is tapped.
        awaitMessage(d, m -> m.contains("健保卡"), 15000); // the hospital's notices
        closeDialog();
        tapRow(list.findViewById(R.id.lst_static_data), "電子處方箋");
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        assertEquals("ePrescription", gate.getIntent().getStringExtra("theFunctionID"));
        // The birth date 1955-02-18 matches the "19550218" birthday extra the second test passes
        // for the same patient.
        fillIn(d, gate, "P120789014", 1955, 2, 18);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // The gateway asks whether to add the patient to the family list; the negative button
        // declines, and the list screen comes up next.
        press(awaitDialog(d, dlg -> gate.getString(R.string.ask_add_family_common).equals(titleOf(dlg)), 15000),
                DialogInterface.BUTTON_NEGATIVE);

        Activity rx = awaitList(d);
        LocalDate today = LocalDate.now();
        // Rows are expected newest visit first, one visit 20 days ago and one 120 days ago, each
        // as its views' texts joined by rowTexts.
        assertEquals(Arrays.asList(
                "示範醫院 第三院區 (鄭國榮) 心臟內科 " + today.minusDays(20).format(SLASHED) + " 陳志強醫師 處方箋條碼",
                "示範醫院 第三院區 (鄭國榮) 家庭醫學科 " + today.minusDays(120).format(SLASHED) + " 王大明醫師 處方箋條碼"),
                rowTexts(rx.findViewById(R.id.lv_m32i01)));

        tapButtonOfRow(rx, 0);
        Activity qr = awaitCodes(d);
        assertEquals("(鄭國榮)", MenusTest.textsIn(qr.findViewById(R.id.txt_m32i02_name)).get(0));
        ListView refills = qr.findViewById(R.id.lv_m32i02);
        // visited 20 days ago, 28 days a dispensing: the first was filled at the visit, the 2nd and 3rd are still due
        LocalDate visit = today.minusDays(20);
        assertEquals(Arrays.asList(
                "第 2 次調劑　可領藥期間 " + visit.plusDays(18).format(SLASHED) + " ~ " + visit.plusDays(28).format(SLASHED)
                        + " 3O0520017-2 第二張 QR Code",
                "第 3 次調劑　可領藥期間 " + visit.plusDays(46).format(SLASHED) + " ~ " + visit.plusDays(56).format(SLASHED)
                        + " 3O0520017-3 第二張 QR Code"),
                rowTexts(refills));
        // four drugs do not fit one code: every refill shows the barcode and two QR codes
        View row = refills.getAdapter().getView(0, null, refills);
        // Checks each of the three images on the first refill row: it must be visible and must
        // have a drawable set.
        for (int img : new int[] {R.id.img_m32i02_cgmh_barcode, R.id.img_m32i02_prescriotion_qr1, R.id.img_m32i02_prescriotion_qr2}) {
            assertEquals(View.VISIBLE, row.findViewById(img).getVisibility());
            assertNotNull(((ImageView) row.findViewById(img)).getDrawable());
        }
    }

    @Test
    public void prescriptionWhoseRefillsHaveRunOutGetsTheServersMessageAndGoesBackToTheList() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // Extras of the kind the gateway hands the list: patient number, an empty idNumber, idType
        // "1" and the birthday as yyyyMMdd.
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), CM32I01_PrescriptionList.class);
        i.putExtra("hospitalID", "3");
        i.putExtra("hospitalName", "示範醫院 第三院區");
        i.putExtra("patNumber", "20000005");
        i.putExtra("idNumber", "");
        i.putExtra("idType", "1");
        i.putExtra("birthday", "19550218");
        i.putExtra("theFunctoinID", "ePrescription");
        i.putExtra("title", "電子處方箋");
        d.start(i, 5000);
        Activity rx = awaitList(d);

        tapButtonOfRow(rx, 1);
        String msg = awaitMessage(d, m -> m.contains("[WS032002]"), 15000);
        // The message is a bracketed code line, then the server's text on the next line.
        assertEquals("[H][WS032002]\n此處方箋已逾可調劑期限，請重新掛號就診", msg);
        closeDialog();
        // settle() returns the activity on top, so after the message is closed the list is still
        // in front.
        assertEquals(CM32I01_PrescriptionList.class, d.settle(2000).getClass());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Runs the app until the prescription list shows its rows. */
    private static Activity awaitList(AppDriver d) throws Exception {
        Activity rx = awaitScreen(d, CM32I01_PrescriptionList.class, 15000);
        // Polls in 100 ms steps until the list has an adapter or 15 seconds pass; the assertion
        // after the loop then fails with a plain message if the rows never came.
        long end = System.currentTimeMillis() + 15000;
        while (((ListView) rx.findViewById(R.id.lv_m32i01)).getAdapter() == null && System.currentTimeMillis() < end) d.settle(100);
        assertNotNull("the list is filled", ((ListView) rx.findViewById(R.id.lv_m32i01)).getAdapter());
        return rx;
    }

    /**
     * Does the same as awaitList for the codes screen: waits for it, then polls up to 15 seconds
     * for its refill list's adapter.
     */
    private static Activity awaitCodes(AppDriver d) throws Exception {
        Activity qr = awaitScreen(d, CM32I02_PrescriptionQR.class, 15000);
        long end = System.currentTimeMillis() + 15000;
        while (((ListView) qr.findViewById(R.id.lv_m32i02)).getAdapter() == null && System.currentTimeMillis() < end) d.settle(100);
        assertNotNull("the codes are filled", ((ListView) qr.findViewById(R.id.lv_m32i02)).getAdapter());
        return qr;
    }

    /** Taps the button of a row of the prescription list. */
    private static void tapButtonOfRow(Activity rx, int position) {
        ListView list = rx.findViewById(R.id.lv_m32i01);
        List<String> rows = rowTexts(list);
        // Turns a missing row into an assertion failure rather than an index error from getView.
        assertTrue(rows.size() > position);
        // getView builds a new row view instead of using the one on screen, so the click reaches
        // the screen only through the listener the adapter sets on the new view's button.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_m32i01_prescription).performClick();
    }
}
