/*
 * Robolectric tests that drive the admission booking, booking query, check-in and admission QR
 * screens through AppDriver with taps and typing. They assert on what the screens show and on what
 * InpatientMethods recorded in the server state. Each test starts from StandIn.server(). The
 * helpers at the end open the menus, expand the admission menu's groups, and log a patient on
 * through the typing tab and the date picker. Results appear only after later settles, so the
 * waits in this file poll d.settle against a wall-clock deadline and then assert; a screen that
 * never fills fails instead of hanging.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;
import static tw.org.renmevik.phonereg.PatientLogonTest.openInpatientServices;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.InpatientMethods;
import standin.State;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I01_Main;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I02_RegableList;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I03_RegDetail;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I04_RegConfirm;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I05_ContractInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I11_InPatRegList;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.CM24I12_RegInfo;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Common_Logon;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I07_HospitalizedCheckIn;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * Admission booking (住院預約, from the main menu's 住院 button) and admission check-in (住院報到), used as a
 * patient would, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmissionTest {

    /**
     * Matches dates as the screens print them: a four-digit year and a two-digit month and day,
     * separated by slashes.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /**
     * Runs one booking end to end: logon, the first order, two bed wishes, confirmation and
     * contact details. The same booking is then found and reopened through the query row.
     */
    @Test
    public void bookAnAdmissionThenFindItInMyBookings() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity menu = openAdmissionMenu(d);

        // Group 0, child 0 of the admission menu is the booking logon; child 1 of the same group,
        // used later, is the booking query.
        Activity logon = tapChild(d, menu, 0, 0);
        assertEquals(CM24Common_Logon.class, logon.getClass());
        Activity list = logOn(d, logon, "A123456789", 1980, 1, 1);
        assertEquals(CM24I02_RegableList.class, list.getClass());
        // The order's first wished date is a week from today and its second is ten days from
        // today, both in SLASHED form.
        String first = LocalDate.now().plusDays(7).format(SLASHED);
        assertEquals("陳大文", text(list, R.id.lbl_m24i03_patname));
        // rowTexts is turned into text by List.toString, so the single row appears as one
        // bracketed string.
        assertEquals("[示範醫院 第三院區 一般外科 林淑芬 第一順位 " + first + " 第二順位 " + LocalDate.now().plusDays(10).format(SLASHED) + "]",
                rowTexts(list.findViewById(R.id.lv_m24i02_can_reg)).toString());

        tapRow(list.findViewById(R.id.lv_m24i02_can_reg), rowTexts(list.findViewById(R.id.lv_m24i02_can_reg)).get(0));
        Activity detail = awaitScreen(d, CM24I03_RegDetail.class, 5000);
        Spinner bed1 = detail.findViewById(R.id.sp_m24i01_bed_1);
        // The bed spinners fill only after the form opens, so the test waits for items before
        // choosing entries by their text.
        awaitItems(d, bed1);
        assertEquals("0912000001", ((EditText) detail.findViewById(R.id.edt_m24i03_tel)).getText().toString());
        bed1.setSelection(MenusTest.indexOf(bed1.getAdapter(), "單人房（差額 3,800 元／日）"));
        Spinner bed2 = detail.findViewById(R.id.sp_m24i01_bed_2);
        bed2.setSelection(MenusTest.indexOf(bed2.getAdapter(), "健保床（三人房）"));
        ((RadioButton) detail.findViewById(R.id.rb_m24i03_need_dr_n)).setChecked(true);
        ((RadioButton) detail.findViewById(R.id.rb_m24i03_insun_y)).setChecked(true);
        detail.findViewById(R.id.btn_m24i03_ok).performClick();

        Activity confirm = awaitScreen(d, CM24I04_RegConfirm.class, 5000);
        // The confirm screen numbers the wishes in slot order and joins them with a newline.
        assertEquals("1、單人房（差額 3,800 元／日）\n2、健保床（三人房）", text(confirm, R.id.txt_m24i04_bednoclsseq_name));
        confirm.findViewById(R.id.btn_m24i04_ok).performClick();
        // The completion dialog is matched by its title and closed with its neutral button, which
        // leads on to the contact screen.
        Dialog done = awaitDialog(d, dlg -> "完成".equals(titleOf(dlg)), 15000);
        assertEquals("住院預約登記完成", messageOf(done));
        press(done, DialogInterface.BUTTON_NEUTRAL);

        Activity contact = awaitScreen(d, CM24I05_ContractInfo.class, 5000);
        EditText tel = contact.findViewById(R.id.edt_m24i05_tel);
        awaitText(d, tel, "0912000001"); // read from the hospital (E63)
        ((EditText) contact.findViewById(R.id.edt_m24i05_addr)).setText("中正路 100 號");
        ((EditText) contact.findViewById(R.id.edt_m24i05_ptrcnm)).setText("陳小明");
        ((EditText) contact.findViewById(R.id.edt_m24i05_ptrtel)).setText("0922000111");
        contact.findViewById(R.id.btn_m24i05_ok).performClick();
        Dialog saved = awaitDialog(d, dlg -> "聯絡資訊更新完成".equals(messageOf(dlg)), 15000);
        press(saved, DialogInterface.BUTTON_NEUTRAL);
        Activity home = awaitScreen(d, CM24I01_Main.class, 5000);
        // A fresh admission menu instance is on top, not the one the test started from.
        assertTrue(home != menu);
        // The checked Y radio button is stored as EXTINS Y, and the contact name typed above is
        // kept as PTRCNM.
        Map<String, String> booking = InpatientMethods.of(server).bookings.get("3|A123456789|0300|D3001");
        assertEquals("CA", booking.get("BEDNOCLSSEQ"));
        assertEquals("Y", booking.get("EXTINS"));
        assertEquals("陳小明", InpatientMethods.of(server).contacts.get("3|10000001").get("PTRCNM"));

        // 住院登記查詢: the booking, with the beds wished, still open to change
        Activity logon2 = tapChild(d, home, 0, 1);
        Activity mine = logOn(d, logon2, "A123456789", 1980, 1, 1);
        assertEquals(CM24I11_InPatRegList.class, mine.getClass());
        // One booking is listed for this patient.
        assertEquals("1", text(mine, R.id.lbl_m24i11_record_no));
        tapRow(mine.findViewById(R.id.lv_m24i11_reg_datas), rowTexts(mine.findViewById(R.id.lv_m24i11_reg_datas)).get(0));
        Activity info = awaitScreen(d, CM24I12_RegInfo.class, 5000);
        awaitText(d, info.findViewById(R.id.txt_m24i04_bednoclsseq_name), "1、單人房（差額 3,800 元／日）\n2、健保床（三人房）");
        assertEquals(first, text(info, R.id.txt_m24i04_peaddatseqfst));
        // The edit button shows while the booking can still be changed.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_m24i12_edit).getVisibility());

        // changing it opens the form as booked
        info.findViewById(R.id.btn_m24i12_edit).performClick();
        Activity edit = awaitScreen(d, CM24I03_RegDetail.class, 5000);
        awaitItems(d, edit.findViewById(R.id.sp_m24i01_bed_1));
        // The edit form comes back with the first wish selected and the same radio button checked.
        assertEquals("單人房（差額 3,800 元／日）", ((Spinner) edit.findViewById(R.id.sp_m24i01_bed_1)).getSelectedItem().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_m24i03_insun_y)).isChecked());
    }

    /**
     * Both checks happen on the form itself: first no bed wish, then the same bed in slots one and
     * three. Each shows its message, the form stays on top, and no booking reaches the server
     * state.
     */
    @Test
    public void bedWishesAreCheckedBeforeAnythingIsSent() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity detail = openBookingForm(d);
        Spinner bed1 = detail.findViewById(R.id.sp_m24i01_bed_1);

        detail.findViewById(R.id.btn_m24i03_ok).performClick();
        assertEquals("請選擇至少一種床等", awaitMessage(d, m -> m.contains("至少一種床等"), 5000));
        closeDialog();

        // Position 1 in two slots gives a duplicate wish.
        bed1.setSelection(1);
        ((Spinner) detail.findViewById(R.id.sp_m24i01_bed_3)).setSelection(1);
        detail.findViewById(R.id.btn_m24i03_ok).performClick();
        assertEquals("床等不得重複", awaitMessage(d, m -> m.contains("不得重複"), 5000));
        closeDialog();
        assertEquals(CM24I03_RegDetail.class, d.top().getClass());
        assertTrue(InpatientMethods.of(server).bookings.isEmpty());
    }

    /**
     * An emptied phone field passes the form and reaches the confirm screen. The refusal message
     * arrives only after confirming, with a wait of up to 15 seconds, and it leaves the confirm
     * screen on top with nothing booked.
     */
    @Test
    public void bookingWithoutAPhoneNumberIsRefusedByTheHospital() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity detail = openBookingForm(d);
        ((Spinner) detail.findViewById(R.id.sp_m24i01_bed_1)).setSelection(1);
        ((EditText) detail.findViewById(R.id.edt_m24i03_tel)).setText("");
        ((RadioButton) detail.findViewById(R.id.rb_m24i03_need_dr_n)).setChecked(true);
        detail.findViewById(R.id.btn_m24i03_ok).performClick();
        Activity confirm = awaitScreen(d, CM24I04_RegConfirm.class, 5000);
        confirm.findViewById(R.id.btn_m24i04_ok).performClick();

        assertEquals("請輸入聯絡電話", awaitMessage(d, m -> m.contains("聯絡電話"), 15000));
        assertEquals(CM24I04_RegConfirm.class, d.top().getClass());
        assertTrue(InpatientMethods.of(server).bookings.isEmpty());
    }

    /**
     * This patient logs on and gets the list screen, but the lookup finds nothing; once the
     * message is closed, the list finishes itself.
     */
    @Test
    public void patientWithoutAnAdmissionOrderIsToldSoAndSentBack() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = openAdmissionMenu(d);
        Activity list = logOn(d, tapChild(d, menu, 0, 0), "H224719033", 2015, 6, 1);
        assertEquals(CM24I02_RegableList.class, list.getClass());
        assertEquals("查無資料", awaitMessage(d, m -> m.contains("查無"), 15000));
        closeDialog();
        assertTrue(list.isFinishing());
    }

    /**
     * Check-in goes through the newer inpatient services menu and the shared patient logon, not
     * the admission logon. The first press records one check-in. Reopening the screen with the
     * same intent then shows the server's already-checked-in error and hides the check-in button.
     */
    @Test
    public void todaysAdmissionIsCheckedInOnce() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity services = openInpatientServicesFromTheNewMenu(d);
        tapRow(services.findViewById(R.id.lst_static_data), "住院報到");
        Activity gate = d.settle(5000);
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        fillIn(d, gate, "F128460528", 1975, 11, 20);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();

        Activity checkIn = awaitScreen(d, CM26I07_HospitalizedCheckIn.class, 15000);
        awaitText(d, checkIn.findViewById(R.id.txt_m26i07_bednm), "0712-1");
        assertEquals("張志明", text(checkIn, R.id.txt_m26i07_name));
        assertEquals("心臟內科", text(checkIn, R.id.txt_m26i07_dptnm));
        assertEquals(LocalDate.now().format(SLASHED), text(checkIn, R.id.txt_m26i07_peaddatseqfst));
        checkIn.findViewById(R.id.btn_m26i07_checkin).performClick();
        awaitText(d, checkIn.findViewById(R.id.lbl_m26i07_error_msg), checkIn.getString(R.string.m26i07_checkin_finish));
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.btn_m26i07_finish).getVisibility());
        assertEquals(1, InpatientMethods.of(server).checkIns.size());

        // the same admission again: the hospital says it is done
        Activity again = d.start(new Intent(checkIn.getIntent()), 3000);
        awaitText(d, again.findViewById(R.id.lbl_m26i07_error_msg), "[H][WS026031]\n今日已完成住院報到");
        assertEquals(View.GONE, again.findViewById(R.id.btn_m26i07_checkin).getVisibility());
    }

    /**
     * The scan result is a basic ISO date followed by 3. Yesterday's date is refused with the
     * hospitalize error plus [2]; today's date opens the patient logon with theFunctionID
     * HospitalizedCheckIn.
     */
    @Test
    public void admissionQrCodeOfAnotherDayIsNotTaken() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = openAdmissionMenu(d);
        clickChild(menu, 1, 0);
        // peek reads the scanner request without consuming it, so the same request can receive
        // both results below.
        Intent scan = shadowOf(menu).peekNextStartedActivityForResult().intent;
        assertNotNull("the scanner opens", scan);
        Intent result = new Intent().putExtra("SCAN_RESULT", LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "3")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals(menu.getString(R.string.common_qr_hospitalize_error) + "[2]",
                awaitMessage(d, m -> m.contains(menu.getString(R.string.common_qr_hospitalize_error)), 5000));
        closeDialog();

        result.putExtra("SCAN_RESULT", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "3");
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, result);
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        assertEquals("HospitalizedCheckIn", gate.getIntent().getStringExtra("theFunctionID"));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 住院 → 住院預約: the admission menu. */
    static Activity openAdmissionMenu(AppDriver d) throws Exception {
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_hospitalized).performClick();
        // Each settle hands back the screen now on top, and the next tap works on that screen.
        Activity list = d.settle(5000);
        tapRow(list.findViewById(R.id.lst_static_data), "住院預約");
        Activity admission = d.settle(5000);
        assertEquals(CM24I01_Main.class, admission.getClass());
        return admission;
    }

    /** Main menu (hospital 3) → 住院服務 button: the inpatient services menu (CStaticData). */
    static Activity openInpatientServicesFromTheNewMenu(AppDriver d) throws Exception {
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_hospitalized_new).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        return list;
    }

    /** The booking form of A123456789's admission order. */
    private static Activity openBookingForm(AppDriver d) throws Exception {
        Activity menu = openAdmissionMenu(d);
        Activity list = logOn(d, tapChild(d, menu, 0, 0), "A123456789", 1980, 1, 1);
        tapRow(list.findViewById(R.id.lv_m24i02_can_reg), rowTexts(list.findViewById(R.id.lv_m24i02_can_reg)).get(0));
        Activity detail = awaitScreen(d, CM24I03_RegDetail.class, 5000);
        awaitItems(d, detail.findViewById(R.id.sp_m24i01_bed_1));
        return detail;
    }

    /** Opens a group of the admission menu and taps one of its rows. */
    static Activity tapChild(AppDriver d, Activity menu, int group, int child) throws Exception {
        clickChild(menu, group, child);
        return d.settle(5000);
    }

    /**
     * The group is expanded first because a collapsed group's children have no flat list position.
     * The child row is built from the adapter because performItemClick needs a view, and the flat
     * position is what the list's item-click listener receives.
     */
    private static void clickChild(Activity menu, int group, int child) {
        ExpandableListView list = menu.findViewById(R.id.lv_m24i01_functions);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, flat, 0);
    }

    /** The admission logon: the typing tab, ID, birthday from the date picker, 查詢; waits for the list. */
    static Activity logOn(AppDriver d, Activity logon, String id, int year, int month, int day) throws Exception {
        ((TabLayout) logon.findViewById(R.id.tabs_m24common)).getTabAt(1).select();
        // Lets the switch to tab 1, the typing tab, take effect before the ID field is typed into.
        d.settle(300);
        ((EditText) logon.findViewById(R.id.edt_m24common_id_num)).setText(id);
        logon.findViewById(R.id.edt_m24common_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) awaitDialog(d, dlg -> dlg instanceof DatePickerDialog, 5000);
        // DatePicker months are zero-based, hence month - 1.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
        // Dialogs shown so far are counted, so that only those opened by the query are checked
        // below.
        int shown = ShadowDialog.getShownDialogs().size();
        logon.findViewById(R.id.btn_m24common_send_query).performClick();
        long end = System.currentTimeMillis() + 15000;
        // Settles until a screen other than the logon is on top or the 15-second deadline passes.
        // On timeout the logon itself is returned, and the caller's class assertion fails.
        Activity top = d.settle(500);
        while (top == logon && System.currentTimeMillis() < end) top = d.settle(200);
        // the list shows once its call answered (the progress dialog it opened closes)
        while (System.currentTimeMillis() < end) {
            List<Dialog> opened = ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size());
            if (opened.stream().noneMatch(dlg -> dlg instanceof android.app.ProgressDialog && dlg.isShowing())) break;
            d.settle(150);
        }
        return top;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls every 150 ms for up to 15 seconds, then asserts, so a mismatch reports the last text
     * shown.
     */
    static void awaitText(AppDriver d, TextView view, String expected) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(view.getText().toString()) && System.currentTimeMillis() < end) d.settle(150);
        assertEquals(expected, view.getText().toString());
    }

    /**
     * Waits for a non-null adapter with at least one item, the state the bed spinners reach once
     * their list has loaded.
     */
    static void awaitItems(AppDriver d, Spinner spinner) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while ((spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) d.settle(150);
        assertTrue("the spinner has items", spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
    }
}
