/*
 * Walks the M21 screens from the hospital-3 main menu through Robolectric. Each test starts the
 * StandIn server and an AppDriver, fills forms through the helpers at the end, and submits. It
 * then reads both the dialogs shown and what ToccMethods recorded in the server's state as
 * declarations and bookings. The visitor form hands its answers to the TOCC questionnaire as a
 * serialized CTocc. The outpatient check sends a patient without a declaration to the same
 * questionnaire. The companion booking feeds the door screen, which shows a barcode or sends an
 * undeclared person to a web form. Date pickers need the device clock set near real time, so
 * pickDate sets it before every tap.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.indexOf;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.ToccMethods;
import tw.org.renmevik.phonereg.M21.CM21I01_Care;
import tw.org.renmevik.phonereg.M21.CM21I02_Tocc;
import tw.org.renmevik.phonereg.M21.CM21I03_QUICK_RESSERVE;
import tw.org.renmevik.phonereg.M21.CM21I04_QuickResQry;
import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * M21 as a user meets it from the main menu (hospital 3), against the stand-in: the visitor / companion
 * declaration (inpatient menu) with its TOCC questionnaire, the outpatient TOCC check, the companion booking
 * and the screen that shows it at the door (outpatient menu).
 */
@RunWith(RobolectricTestRunner.class)
public class M21Test {

    /**
     * Two fixed IDs: one for the visitor's declaration and one for the companion's bookings. Both
     * are also typed into door-screen queries.
     */
    private static final String VISITOR = "E125678901";
    private static final String COMPANION = "F223456789";

    // ---- visitor / companion declaration ---------------------------------------------------------------------

    @Test
    public void visitorDeclaresForTodayThroughTheToccFormAndTheDoorScreenSeesIt() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openCare(d);

        // the visiting rules of the chosen hospital in effect today
        pick((Spinner) care.findViewById(R.id.sp_m21i01_hospital), "示範醫院 第三院區", d);
        care.findViewById(R.id.btn_m21i01_visitinfo).performClick();
        // The rules dialog is recognized by its containing the rules list view.
        Dialog rules = awaitDialog(d, dlg -> dlg.findViewById(R.id.lv_m21i01_dlg_data) != null, 15000);
        List<String> rows = rowTexts(rules.findViewById(R.id.lv_m21i01_dlg_data));
        assertEquals(2, rows.size());
        // Hospital 3 has two rules. The first row starts with the ward and the date the rule takes
        // effect.
        assertTrue(rows.toString(), rows.get(0).startsWith("第三院區 一般病房探病 2024/01/01"));
        assertTrue(rows.toString(), rows.get(1).contains("加護病房探病"));
        rules.dismiss();

        fillVisitor(d, care, VISITOR);
        // With today as the visit date, the form goes on to the TOCC questionnaire. A past day is
        // sent at once instead, as the next test but one shows.
        pickToday(d, care.findViewById(R.id.edt_m21i01_date));
        care.findViewById(R.id.btn_m21i01_query).performClick();

        // a visit today goes through the TOCC questionnaire, with what the visitor typed
        Activity tocc = awaitScreen(d, CM21I02_Tocc.class, 5000);
        // The key string includes a trailing space, and the lookup uses it exactly.
        CTocc handed = (CTocc) tocc.getIntent().getSerializableExtra("TOCC ");
        assertEquals(VISITOR, handed.YID);
        // TARGET carries the visit purpose text.
        assertEquals("探病", handed.TARGET);
        String info = ((TextView) tocc.findViewById(R.id.txt_m21i02_info)).getText().toString();
        assertTrue(info, info.contains("示範醫院 第三院區") && info.contains(VISITOR));
        // The visitor's "no" to recent symptoms arrives already checked in the questionnaire.
        assertTrue("the symptom answer of the form carries over",
                ((RadioButton) tocc.findViewById(R.id.r_m21i02_symptom_n)).isChecked());
        // answerAllNo chooses 學生 as the job and "no" to every question.
        answerAllNo(d, tocc, "學生");
        tocc.findViewById(R.id.btn_m21i02_send).performClick();

        // Success is a dialog reading 預約完成; its OK button returns to the main menu.
        Dialog done = awaitDialog(d, dlg -> "預約完成".equals(messageOf(dlg)), 15000);
        press(done, DialogInterface.BUTTON_POSITIVE);
        awaitScreen(d, CM999I01_MainMenu.class, 10000);
        // Exactly one declaration is stored. VIA records the service that received it, and LOC
        // records the hospital. JOBITEM is 06 for the student job, and ISWARCTY is N because
        // travel was answered no.
        List<Map<String, String>> stored = ToccMethods.of(server.state()).declarations;
        assertEquals(1, stored.size());
        Map<String, String> rec = stored.get(0);
        assertEquals("AppToccInsertV3", rec.get("VIA"));
        assertEquals(VISITOR, rec.get("PERSON"));
        assertEquals("3", rec.get("LOC"));
        assertEquals("06", rec.get("JOBITEM"));
        assertEquals("N", rec.get("ISWARCTY"));
        assertEquals("陳訪客", rec.get("YNAME"));

        // at the door the companion screen's TOCC check finds today's declaration
        Activity door = openFromRegMenu(d, "陪同就醫登記出示", CM21I04_QuickResQry.class);
        ((Spinner) door.findViewById(R.id.spnIdType)).setSelection(1);
        ((EditText) door.findViewById(R.id.edt_m2104_idnumber)).setText(VISITOR);
        door.findViewById(R.id.btn_m21i04_next).performClick();
        Dialog status = awaitDialog(d, dlg -> titleOf(dlg).contains("TOCC"), 15000);
        assertEquals("已完成TOCC", titleOf(status));
        // The status message names today's date in yyyy/MM/dd form.
        assertEquals("您已完成 " + today("yyyy/MM/dd") + " TOCC填寫", messageOf(status));
    }

    @Test
    public void visitorFormListsWhatIsMissingAndSendsNothing() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openCare(d);

        // a lower-case letter in the visitor's ID counts as missing too
        ((EditText) care.findViewById(R.id.edt_m21i01_id)).setText(VISITOR.toLowerCase());
        ((EditText) care.findViewById(R.id.edt_m21i01_your_name)).setText("陳訪客");
        // Only the ID and the name are set, so the check lists every other field. The lower-case
        // ID is listed as wrong too.
        care.findViewById(R.id.btn_m21i01_query).performClick();
        String msg = awaitMessage(d, m -> m.startsWith("以下資料有誤"), 5000);
        // The lines follow the order in which the form checks its fields. Reordering that check
        // breaks this assert.
        assertEquals("以下資料有誤\n\n院區別\n病患姓名\n訪客身分證號\n您的電話\n此次來院目的\n與病人關係\n"
                + "最近14天內有呼吸道症狀\n您的生日\n您的性別\n陪訪日期與時間\n檢測結果或條件", msg);
        closeDialog();
        // The form stays on top, and nothing reaches the server.
        assertEquals(CM21I01_Care.class, d.settle(500).getClass());
        assertTrue(ToccMethods.of(server.state()).declarations.isEmpty());
    }

    @Test
    public void visitForAPastDayIsSentAtOnceAndTheServerRefusesIt() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity care = openCare(d);
        pick((Spinner) care.findViewById(R.id.sp_m21i01_hospital), "示範醫院 第三院區", d);
        fillVisitor(d, care, VISITOR);
        // Yesterday by the JVM clock; pickDate sets the device clock to match before the picker
        // opens.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDate(d, care.findViewById(R.id.edt_m21i01_date), yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth());
        care.findViewById(R.id.btn_m21i01_query).performClick();

        // The server refuses the past date, and its message comes back under a header line.
        String msg = awaitMessage(d, m -> m.contains("錯誤訊息"), 15000);
        assertEquals("-- 錯誤訊息 --\n 登記日期不可早於今日", msg);
        // No TOCC screen opens, and no declaration is stored.
        assertEquals(CM21I01_Care.class, d.top().getClass());
        assertTrue(ToccMethods.of(server.state()).declarations.isEmpty());
    }

    // ---- outpatient TOCC check -------------------------------------------------------------------------------

    @Test
    public void patientWithoutADeclarationFillsTheFormAndTheCheckThenShowsTheInsurersNote() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        // The outpatient TOCC check is the PatientRegistrationQueryActivity screen.
        Activity query = openFromRegMenu(d, "門診TOCC登記", PatientRegistrationQueryActivity.class);
        fillPatientQuery(d, query, "A123456789");
        query.findViewById(R.id.btnNext).performClick();

        Activity tocc = awaitScreen(d, CM21I02_Tocc.class, 15000);
        // The flag marks the caller. The record below shows that the declaration went through
        // AppPatientInsertV1 and that the screen returned to the check.
        assertTrue(tocc.getIntent().getBooleanExtra("isFromPatientRegQuery", false));
        answerAllNo(d, tocc, "無業、退休或家管");
        // travelled to Japan
        tocc.findViewById(R.id.r_m21i02_travel_y).performClick();
        // checkItem ticks the country checkbox by its label, and Japan is stored as CTYITEM T03.
        checkItem(tocc, R.id.ll_m21i02_travel_items, "日本");
        tocc.findViewById(R.id.btn_m21i02_send).performClick();
        Dialog done = awaitDialog(d, dlg -> "TOCC登記完成".equals(messageOf(dlg)), 15000);
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PatientRegistrationQueryActivity.class, awaitScreen(d, PatientRegistrationQueryActivity.class, 5000).getClass());

        Map<String, String> rec = ToccMethods.of(server.state()).declarations.get(0);
        assertEquals("AppPatientInsertV1", rec.get("VIA"));
        assertEquals("A123456789", rec.get("PERSON"));
        assertEquals("0912000001", rec.get("YTEL"));
        // Y because travel was answered yes after answerAllNo had set it to no.
        assertEquals("Y", rec.get("ISWARCTY"));
        assertEquals("T03", rec.get("CTYITEM"));
        // EXPDATE is today in ISO form, matching the date picked on the check.
        assertEquals(today("yyyy-MM-dd"), rec.get("EXPDATE"));

        // the same check again: the declaration is there, with the insurer's note
        query.findViewById(R.id.btnNext).performClick();
        // A second check finds the declaration and shows a reminder with the insurer's note
        // appended. No second record is written.
        Dialog reminder = awaitDialog(d, dlg -> "TOCC出示結果提醒".equals(titleOf(dlg)), 15000);
        assertEquals("您好，您" + today("yyyy/MM/dd") + "登記輸入職業別、旅遊史、接觸史及群聚史出示結果，將供本院醫護團隊參考，謝謝!"
                + "健保署雲端TOCC:近14日無出國紀錄", messageOf(reminder));
        assertEquals(1, ToccMethods.of(server.state()).declarations.size());
    }

    @Test
    public void checkAndQuestionnaireAskForWhatIsMissing() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity query = openFromRegMenu(d, "門診TOCC登記", PatientRegistrationQueryActivity.class);

        // With nothing filled, the check lists the hospital, the ID and the date, each between
        // dashes and one per line.
        query.findViewById(R.id.btnNext).performClick();
        assertEquals("--請選擇院區--\n--請輸入身分證號--\n--請輸入預約日期--", awaitMessage(d, m -> m.startsWith("--"), 5000));
        closeDialog();

        fillPatientQuery(d, query, "F128460528");
        query.findViewById(R.id.btnNext).performClick();
        Activity tocc = awaitScreen(d, CM21I02_Tocc.class, 15000);
        // The job 其他 requires the other-job text, which is left empty here.
        answerAllNo(d, tocc, "其他");
        // "yes" without saying where, a quarantine without its end date, another job left blank
        tocc.findViewById(R.id.r_m21i02_contact_y).performClick();
        tocc.findViewById(R.id.r_m21i02_quarantine_y).performClick();
        // Answering yes reveals the detail fields. They stay empty and are reported as errors.
        assertEquals(View.VISIBLE, tocc.findViewById(R.id.ll_m21i02_contact).getVisibility());
        assertEquals(View.VISIBLE, tocc.findViewById(R.id.edt_m21i02_quarantine_date).getVisibility());
        tocc.findViewById(R.id.btn_m21i02_send).performClick();
        // Three errors follow: the other job, contact and quarantine.
        assertEquals("以下資料有誤\n\n其他職業\n接觸史\n居家隔離或檢疫", awaitMessage(d, m -> m.startsWith("以下資料有誤"), 5000));
        closeDialog();
        assertEquals(CM21I02_Tocc.class, d.settle(500).getClass());
        assertTrue(ToccMethods.of(server.state()).declarations.isEmpty());
    }

    // ---- companion booking and the door screen ---------------------------------------------------------------

    @Test
    public void companionBooksTheNextFiveDaysAndTheDoorScreenShowsTheBarcode() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity book = openFromRegMenu(d, "陪同就醫登記", CM21I03_QUICK_RESSERVE.class);
        TextView note = book.findViewById(R.id.txt_m21i03_applynote);
        // awaitText waits up to 15 seconds for the booking note to load, recognized by containing
        // 陪同者.
        awaitText(d, note, "陪同者");

        fillCompanion(d, book, COMPANION);
        book.findViewById(R.id.btn_m21i03_reserve).performClick();
        Dialog ok = awaitDialog(d, dlg -> titleOf(dlg).startsWith("預約"), 15000);
        assertEquals("預約成功!", titleOf(ok));
        assertEquals("當日到院前請點選「陪同就醫登記出示」顯示查詢結果!", messageOf(ok));
        // With five days checked, five bookings are stored. The first spinner entry is sent as
        // idType 2.
        assertEquals(5, ToccMethods.of(server.state()).bookings.size());
        assertEquals("2", ToccMethods.of(server.state()).bookings.get(0).idType);
        // The negative button acts as OK here and finishes the booking screen.
        press(ok, DialogInterface.BUTTON_NEGATIVE);
        assertTrue("OK closes the booking", book.isFinishing());

        Activity door = openFromRegMenu(d, "陪同就醫登記出示", CM21I04_QuickResQry.class);
        ((Spinner) door.findViewById(R.id.spnIdType)).setSelection(1);
        ((EditText) door.findViewById(R.id.edt_m2104_idnumber)).setText(COMPANION);
        // btn_m21i04_qry looks up the booking, whereas btn_m21i04_next checks TOCC status.
        door.findViewById(R.id.btn_m21i04_qry).performClick();
        Activity code = awaitScreen(d, QuickResQryBarCodeActivity.class, 15000);
        assertEquals(COMPANION, ((TextView) code.findViewById(R.id.txvIdNo)).getText().toString());
        Button change = code.findViewById(R.id.btnChange);
        ImageView image = code.findViewById(R.id.imgView);
        // Waits until the image holds a BitmapDrawable, that is, until a code has been drawn.
        awaitImage(d, image);
        // a booking shows the one-dimensional code first; the button turns to the QR code
        assertEquals("轉換二維條碼", change.getText().toString());
        Bitmap barcode = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue("the barcode has bars", hasBlackAndWhite(barcode));
        change.performClick();
        assertEquals("轉換一維條碼", change.getText().toString());
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The QR code must be a different bitmap object, also containing black and white.
        assertTrue(qr != barcode && hasBlackAndWhite(qr));
    }

    @Test
    public void bookingRulesShortIdTwiceTheSameDaysAndHospitalsWithoutTheService() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity book = openFromRegMenu(d, "陪同就醫登記", CM21I03_QUICK_RESSERVE.class);
        fillCompanion(d, book, COMPANION);

        ((EditText) book.findViewById(R.id.edt_m2103_idnumber)).setText("F22345678");
        // A nine-character ID is refused with a dialog, and no booking is stored.
        book.findViewById(R.id.btn_m21i03_reserve).performClick();
        assertEquals("身份證號需為10碼", awaitMessage(d, m -> m.contains("10碼"), 5000));
        closeDialog();
        assertTrue(ToccMethods.of(server.state()).bookings.isEmpty());

        ((EditText) book.findViewById(R.id.edt_m2103_idnumber)).setText(COMPANION);
        // The first valid booking succeeds. A fresh screen then repeats it for the same five days.
        book.findViewById(R.id.btn_m21i03_reserve).performClick();
        press(awaitDialog(d, dlg -> "預約成功!".equals(titleOf(dlg)), 15000), DialogInterface.BUTTON_NEGATIVE);
        Activity again = openFromRegMenu(d, "陪同就醫登記", CM21I03_QUICK_RESSERVE.class);
        fillCompanion(d, again, COMPANION);
        again.findViewById(R.id.btn_m21i03_reserve).performClick();
        Dialog refused = awaitDialog(d, dlg -> "預約失敗!".equals(titleOf(dlg)), 15000);
        // The server refuses the repeat, and its message carries today's date.
        assertEquals(today("yyyy/MM/dd") + " 已有陪同就醫登記，請勿重複登記", messageOf(refused));
        press(refused, DialogInterface.BUTTON_NEGATIVE);
        assertFalse("a refusal leaves the form open", again.isFinishing());
        // There are still five bookings, so the repeat added none.
        assertEquals(5, ToccMethods.of(server.state()).bookings.size());

        // hospital 1 has no companion booking
        AppDriver d1 = new AppDriver();
        // A second AppDriver starts a separate run for hospital 1, which reaches the row through
        // the reg button.
        Activity menu = mainMenu(d1, "1");
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d1.settle(5000);
        tapRow(list.findViewById(R.id.lst_static_data), "陪同就醫登記");
        Activity none = awaitScreen(d1, CM21I03_QUICK_RESSERVE.class, 5000);
        // The screen opens, then reports that the service is not offered. Pressing negative closes
        // it.
        Dialog closed = awaitDialog(d1, dlg -> "無法提供".equals(titleOf(dlg)), 5000);
        assertEquals("本院區無提供此服務", messageOf(closed));
        press(closed, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(none.isFinishing());
    }

    @Test
    public void doorScreenSendsAnUndeclaredCompanionToTheWebFormAndFindsNoBooking() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity door = openFromRegMenu(d, "陪同就醫登記出示", CM21I04_QuickResQry.class);
        ((Spinner) door.findViewById(R.id.spnIdType)).setSelection(1);
        ((EditText) door.findViewById(R.id.edt_m2104_idnumber)).setText(COMPANION);
        // The birthday is set in this query and goes into the web form's address as yyyyMMdd.
        pickDate(d, door.findViewById(R.id.edt_m21i04_birthday), 1985, 5, 20);

        door.findViewById(R.id.btn_m21i04_qry).performClick();
        // With no booking, the query answers 查無資料.
        assertEquals("查無資料", awaitMessage(d, m -> m.contains("查無"), 15000));
        closeDialog();

        door.findViewById(R.id.btn_m21i04_next).performClick();
        Dialog missing = awaitDialog(d, dlg -> "未填寫TOCC".equals(titleOf(dlg)), 15000);
        press(missing, DialogInterface.BUTTON_NEGATIVE);
        // With no declaration, the dialog's negative button opens the web form in CImageViewer.
        // Its URL carries the hospital, the ID, idType 2 and the birthday.
        Activity web = awaitScreen(d, CImageViewer.class, 5000);
        assertEquals("https://webapp.hospital.example/toccacc/App/TOCCXAPP2?hospitalID=3&idNumber=" + COMPANION
                + "&idType=2&birthday=19850520", web.getIntent().getStringExtra("URL"));
    }

    // ---- what a user does ------------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 住院 → 陪病及探病登記; the declaration notice (WS143) read and closed. */
    private static Activity openCare(AppDriver d) throws Exception {
        Activity menu = mainMenu(d, "3");
        menu.findViewById(R.id.btn_m999i01_hospitalized).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        tapRow(list.findViewById(R.id.lst_static_data), "陪病及探病登記");
        Activity care = awaitScreen(d, CM21I01_Care.class, 5000);
        assertEquals("3", care.getIntent().getStringExtra("hospital"));
        // Opening the form shows a notice mentioning TOCC, which must be closed before the form
        // can be used.
        awaitMessage(d, m -> m.contains("TOCC"), 15000);
        closeDialog();
        return care;
    }

    /** Main menu (hospital 3) → 門診 → the row; the hospital's notices closed. */
    private static Activity openFromRegMenu(AppDriver d, String row, Class<? extends Activity> type) throws Exception {
        Activity menu = mainMenu(d, "3");
        // openOutpatientMenu reaches the outpatient list with the hospital's notices closed.
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        tapRow(list.findViewById(R.id.lst_static_data), row);
        return awaitScreen(d, type, 5000);
    }

    /** Everything a visitor fills in except the hospital and the visit date. */
    private static void fillVisitor(AppDriver d, Activity care, String id) throws Exception {
        // The radio choices set the visit type and its sub-option. The fields the form checks are
        // then filled.
        care.findViewById(R.id.r_m21i01_type2).performClick();
        ((EditText) care.findViewById(R.id.edt_m21i01_pat_name)).setText("王小明");
        care.findViewById(R.id.r_m21i01_type21).performClick();
        ((EditText) care.findViewById(R.id.edt_m21i01_id)).setText(id);
        ((EditText) care.findViewById(R.id.edt_m21i01_your_name)).setText("陳訪客");
        pickDate(d, care.findViewById(R.id.edt_m21i01_birthday), 1985, 5, 20);
        care.findViewById(R.id.r_m21i01_sex_m).performClick();
        ((EditText) care.findViewById(R.id.edt_m21i01_tel)).setText("0912345678");
        care.findViewById(R.id.r_m21i01_symptom_n).performClick();
        care.findViewById(R.id.r_m21i01_free).performClick();
        // The time field opens a TimePickerDialog, and pressing its OK keeps the initial time.
        care.findViewById(R.id.edt_m21i01_time).performClick();
        Dialog time = awaitDialog(d, dlg -> dlg instanceof TimePickerDialog, 5000);
        assertTrue("a time picker opens", time instanceof TimePickerDialog && time.isShowing());
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
    }

    /** Hospital 3, the ID, a phone number and today in the date picker. */
    private static void fillPatientQuery(AppDriver d, Activity query, String id) throws Exception {
        Spinner hospitals = query.findViewById(R.id.spnHospital);
        // indexOf finds the hospital entry by its text in the spinner's adapter.
        hospitals.setSelection(indexOf(hospitals.getAdapter(), "示範醫院 第三院區"));
        ((EditText) query.findViewById(R.id.edtIdNo)).setText(id);
        ((EditText) query.findViewById(R.id.edtPhoneNum)).setText("0912000001");
        pickToday(d, query.findViewById(R.id.edtTxtDate));
    }

    /** Occupation, then "no" to every question the questionnaire asks. */
    private static void answerAllNo(AppDriver d, Activity tocc, String job) throws Exception {
        pick((Spinner) tocc.findViewById(R.id.sp_m21i02_job), job, d);
        // Clicks the "no" radio button of each of the six questions. Tests that need a "yes" click
        // it afterwards.
        for (int id : new int[] {R.id.r_m21i02_travel_n, R.id.r_m21i02_contact_n, R.id.r_m21i02_group_n,
                R.id.r_m21i02_symptom_n, R.id.r_m21i02_quarantine_n, R.id.r_m21i02_healthmang_n})
            tocc.findViewById(id).performClick();
    }

    /** The companion's ID (身分證號), birthday, name and phone, and the next five days. */
    private static void fillCompanion(AppDriver d, Activity book, String id) throws Exception {
        ((Spinner) book.findViewById(R.id.spnIdType)).setSelection(0);
        ((EditText) book.findViewById(R.id.edt_m2103_idnumber)).setText(id);
        // The birthday is set through the picker, like every date field here.
        pickDate(d, book.findViewById(R.id.edt_m21i03_birthday), 1985, 5, 20);
        ((EditText) book.findViewById(R.id.edtName)).setText("林陪同");
        ((EditText) book.findViewById(R.id.edtTel)).setText("0922333444");
        CheckBox five = book.findViewById(R.id.chkBoxFiveDays);
        // A click toggles the box, so it is clicked only when unchecked.
        if (!five.isChecked()) five.performClick();
    }

    private static void pick(Spinner spinner, String text, AppDriver d) throws Exception {
        spinner.setSelection(indexOf(spinner.getAdapter(), text));
        d.settle(200);
    }

    private static void checkItem(Activity a, int itemsId, String text) {
        LinearLayout items = a.findViewById(itemsId);
        // Every child is cast to CheckBox, and the first whose text matches is clicked. No match
        // fails the test.
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckBox box = (CheckBox) items.getChildAt(i);
            if (box.getText().toString().equals(text)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the field, sets the date in the picker that opens and presses OK. */
    private static void pickDate(AppDriver d, View field, int year, int month, int day) throws Exception {
        // the device's clock reads the time of day (Robolectric's starts near 1970), as the pickers' earliest day
        // (now, less a second) needs; a few seconds ahead, as building the first picker here takes that long
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5000);
        field.performClick();
        Dialog picker = awaitDialog(d, dlg -> dlg instanceof DatePickerDialog, 5000);
        assertTrue("a date picker opens", picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(year, month - 1, day);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
    }

    private static void pickToday(AppDriver d, View field) throws Exception {
        // Today by the JVM clock, which pickDate copies into the device clock.
        LocalDate t = LocalDate.now();
        pickDate(d, field, t.getYear(), t.getMonthValue(), t.getDayOfMonth());
    }

    private static String today(String pattern) {
        return LocalDate.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    private static void awaitText(AppDriver d, TextView view, String part) throws Exception {
        // Polls every 150 ms for up to 15 seconds, then asserts; on failure the view's text is the
        // message.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !view.getText().toString().contains(part)) d.settle(150);
        assertTrue(view.getText().toString(), view.getText().toString().contains(part));
    }

    private static void awaitImage(AppDriver d, ImageView image) throws Exception {
        // Waits up to 10 seconds for a bitmap. The assert checks only that some drawable is set.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(image.getDrawable() instanceof BitmapDrawable)) d.settle(150);
        assertNotNull("the code is drawn", image.getDrawable());
    }

    private static boolean hasBlackAndWhite(Bitmap b) {
        boolean black = false, white = false;
        // Samples every second pixel in both directions, a quarter of all pixels, looking for pure
        // black and pure white. Grey pixels count as neither.
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2) {
                int c = b.getPixel(x, y);
                black |= c == Color.BLACK;
                white |= c == Color.WHITE;
            }
        return black && white;
    }
}
