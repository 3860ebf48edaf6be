/*
 * Exercises the inpatient-service screens under Robolectric against the server started by
 * StandIn.server(). The tests cover meal ordering (new order, today's orders with cancel,
 * history), the meal time limit, refusal of a patient without a bed, intake/output recording and
 * listing, and the attendant request. Most tests navigate as a user would: openInpatientServices,
 * tap a row, log on at CCommonPatientLogon, then let passFamilyQuestion decline the keep-as-family
 * question until the target screen is on top. Results are checked both on screen and in the
 * server's State through InpatientMethods.of and MenuMethods.of. The meal tests pin the server
 * clock with the standin.now system property, which clock() clears after every test.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.AdmissionTest.awaitItems;
import static tw.org.renmevik.phonereg.AdmissionTest.awaitText;
import static tw.org.renmevik.phonereg.AdmissionTest.text;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PatientLogonTest.fillIn;
import static tw.org.renmevik.phonereg.PatientLogonTest.openInpatientServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.InpatientMethods;
import standin.MenuMethods;
import standin.State;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I01_FunctionList;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I04_IngestDischarge;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I08_TakeCareApply;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I09_IngestDischargeList;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I10_FoodOrderV2;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I11_FoodMenu;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I12_FoodMenuDetail;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I13_FoodOrdersToday;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I14_FoodOrdersHistory;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS04_FoodMenu;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CHSFunctions;
import tw.org.renmevik.phonereg.common.CCommonFunctionList;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;

/**
 * Inpatient services (住院服務 list): meal orders, the intake/output records, the attendant request, as an
 * inpatient (李小華, in bed 0521-2 at hospital 3) uses them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InpatientServicesTest {

    /**
     * Today's date as yyyyMMdd, computed once when the class loads; appending HHmm, as in TODAY +
     * "0700", gives the yyyyMMddHHmm value used for standin.now.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    /**
     * Runs after every test so a clock pinned by one meal test does not carry into later tests,
     * which read the real time.
     */
    @After
    public void clock() {
        System.clearProperty("standin.now");
    }

    @Test
    public void mealsOrderedAreListedTodayOneIsCancelledAndTheOtherStaysInTheHistory() throws Exception {
        // 07:00 falls after breakfast's 06:00 cutoff and before lunch's 10:00 cutoff, so only
        // breakfast carries the 今日已截止 mark in the expected limits text.
        System.setProperty("standin.now", TODAY + "0700");
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity meals = openMealMenu(d);

        Activity orders = logOnFrom(d, meals, "線上訂餐", CM26I10_FoodOrderV2.class);
        awaitText(d, orders.findViewById(R.id.txt_m26i10_msg_time_limit),
                "早餐請於 06:00 前訂購（今日已截止）\n午餐請於 10:00 前訂購\n晚餐請於 15:00 前訂購");
        // No orders exist yet, so the list adapter starts with zero rows.
        assertEquals(0, ((ListView) orders.findViewById(R.id.lv_m26i10_orders)).getAdapter().getCount());

        orders.findViewById(R.id.btn_m26i01_new).performClick();
        // 新增 first shows the ordering notices, titled with m26i12_order_confirm; only its positive
        // button leads on to the food menu.
        Dialog notices = awaitDialog(d, dlg -> orders.getString(R.string.m26i12_order_confirm).equals(titleOf(dlg)), 5000);
        press(notices, DialogInterface.BUTTON_POSITIVE);
        Activity menu = awaitScreen(d, CM26I11_FoodMenu.class, 5000);
        ListView items = menu.findViewById(R.id.lv_m26i11_foodmenu);
        awaitRows(d, items, 3);
        assertEquals(Arrays.asList("普通餐 主食、三菜一湯 選擇", "素食餐 蛋奶素，主食、三菜一湯 選擇", "糖尿病餐 營養師設計之控醣餐點（不供應早餐） 選擇"),
                rowTexts(items));
        // Row 0 is 普通餐; the test builds that row through the adapter and clicks its 選擇 button,
        // which opens the detail screen awaited next.
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_m26i11_row_select).performClick();

        Activity detail = awaitScreen(d, CM26I12_FoodMenuDetail.class, 5000);
        // The lunch price of the chosen meal is shown as 100元; the confirmation text below shows
        // that box b stands for 午餐 and box c for 晚餐.
        assertEquals("100元", text(detail, R.id.txt_m26i12_amt_b));
        ((CheckBox) detail.findViewById(R.id.chk_m26i12_abc_b)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.chk_m26i12_abc_c)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.chk_m26i12_nonbeef)).setChecked(true);
        // The confirmation appears immediately after the click, so it is read with getLatestDialog
        // without settling first.
        detail.findViewById(R.id.btn_m26i12_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("餐別：午餐,晚餐\n飲食需求：\n不吃牛肉\n確定送出訂單？", messageOf(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog done = awaitDialog(d, dlg -> "訂單完成".equals(titleOf(dlg)), 15000);
        press(done, DialogInterface.BUTTON_POSITIVE);

        Activity orders2 = awaitScreen(d, CM26I10_FoodOrderV2.class, 5000);
        ListView now = orders2.findViewById(R.id.lv_m26i10_orders);
        awaitRows(d, now, 2);
        // One row is listed per checked meal, here lunch and dinner, each with quantity 1 and
        // price 100 and the 不吃牛肉 requirement carried over.
        assertEquals(Arrays.asList("午 普通餐 不吃牛肉 1 100", "晚 普通餐 不吃牛肉 1 100"), rowTexts(now));

        // 今日訂單查詢及取消: cancel lunch
        Activity today = logOnFrom(d, meals, "今日訂單查詢及取消", CM26I13_FoodOrdersToday.class);
        ListView list = today.findViewById(R.id.lv_m26i13_foodorders);
        awaitRows(d, list, 2);
        // Cancels row 0 (lunch), and the confirmation message names both the meal and the meal
        // time.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_m26i13_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("確定取消 普通餐（午餐）？", messageOf(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Polls until row 0 shows 已取消; the cancelled lunch then loses its price and button text,
        // while dinner keeps 100 and its 取消訂單 action.
        long end = System.currentTimeMillis() + 15000;
        while (!rowTexts(list).get(0).contains("已取消") && System.currentTimeMillis() < end) d.settle(150);
        assertEquals(Arrays.asList("午餐 普通餐 不吃牛肉 已取消", "晚餐 普通餐 不吃牛肉 100 取消訂單"), rowTexts(list));

        today.findViewById(R.id.btn_m26i13_order_history).performClick();
        Activity history = awaitScreen(d, CM26I14_FoodOrdersHistory.class, 5000);
        ListView past = history.findViewById(R.id.lv_m26i14_foodorderhistory);
        awaitRows(d, past, 1);
        // The history lists only the dinner order, dated today, so the cancelled lunch is left out
        // of it.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 晚 普通餐 不吃牛肉 1 100", rowTexts(past).get(0));
        // The server still holds two meal records after the cancel, so cancelling changes a
        // record's state without deleting it.
        assertEquals(2, InpatientMethods.of(server).meals.size());
    }

    @Test
    public void aMealIsPickedBeforeSendingAndAnOrderPastItsTimeLimitIsRefused() throws Exception {
        // At 11:00 lunch's 10:00 limit has passed, so a lunch order must be refused by the server.
        System.setProperty("standin.now", TODAY + "1100");
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        // Starts the detail screen directly with the intent from mealDetail, skipping the menus
        // and the logon.
        Activity detail = d.start(mealDetail("H224719033", "20150601"), 3000);

        // Sending with no meal time checked only prompts with m26i12_select_abc, and nothing is
        // sent.
        detail.findViewById(R.id.btn_m26i12_send).performClick();
        assertEquals(detail.getString(R.string.m26i12_select_abc), messageOf(ShadowDialog.getLatestDialog()));
        closeDialog();

        ((CheckBox) detail.findViewById(R.id.chk_m26i12_abc_b)).setChecked(true);
        detail.findViewById(R.id.btn_m26i12_send).performClick();
        // Accepts the send confirmation; the server then refuses with WS026068, and its meal list
        // stays empty.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        String msg = awaitMessage(d, m -> m.contains("WS026068"), 15000);
        assertEquals("[H][WS026068]\n已超過午餐訂餐時間（10:00），無法訂購", msg);
        assertTrue(InpatientMethods.of(server).meals.isEmpty());
    }

    @Test
    public void aPatientNotInABedCannotOrderMeals() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // The screen is opened directly with an empty patNumber and the ID of a patient without a
        // bed; the server answers WS026066, and the screen finishes once the dialog is closed.
        Activity orders = d.start(new Intent(ApplicationProvider.getApplicationContext(), CM26I10_FoodOrderV2.class)
                .putExtra("hospitalID", "3").putExtra("hospitalName", "示範醫院 第三院區").putExtra("patNumber", "")
                .putExtra("idNumber", "A123456789").putExtra("idType", "2").putExtra("birthday", "19800101"), 3000);
        String msg = awaitMessage(d, m -> m.contains("WS026066"), 15000);
        assertEquals("[H][WS026066]\n查無住院資料，本服務限住院病患使用", msg);
        closeDialog();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void intakeAndOutputRecordedAreListed() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity services = openInpatientServices(d);
        // Here the form comes before the logon: the amounts are entered first, and sending leads
        // to the gateway.
        tapRow(services.findViewById(R.id.lv_m26i01_function_list), "輸入輸出量登錄");
        Activity record = awaitScreen(d, CM26I04_IngestDischarge.class, 5000);
        ((EditText) record.findViewById(R.id.edt_m26i04_in_water)).setText("300");
        ((EditText) record.findViewById(R.id.edt_m26i04_out_urine)).setText("250");
        record.findViewById(R.id.btn_m26i04_send).performClick();
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        fillIn(d, gate, "H224719033", 2015, 6, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        // The send passes through two dialogs: a confirmation titled 輸入輸出量登錄, accepted with the
        // positive button, then 送出成功, closed with the neutral one.
        press(awaitDialog(d, dlg -> "輸入輸出量登錄".equals(titleOf(dlg)), 15000), DialogInterface.BUTTON_POSITIVE);
        press(awaitDialog(d, dlg -> "送出成功".equals(messageOf(dlg)), 15000), DialogInterface.BUTTON_NEUTRAL);
        Activity list = passFamilyQuestion(d, CM26I01_FunctionList.class);
        // ioRecords is keyed by hospital and ID joined with a bar, here 3|H224719033; each inner
        // map holds one record's fields by name.
        Map<String, Map<String, String>> stored = MenuMethods.of(server).ioRecords.get("3|H224719033");
        assertEquals(1, stored.size());

        tapRow(list.findViewById(R.id.lv_m26i01_function_list), "輸入輸出量紀錄查詢");
        Activity gate2 = awaitScreen(d, CCommonPatientLogon.class, 5000);
        fillIn(d, gate2, "H224719033", 2015, 6, 1);
        gate2.findViewById(R.id.btn_common_patient_logon_query).performClick();
        Activity records = awaitScreen(d, CM26I09_IngestDischargeList.class, 15000);
        ListView rows = records.findViewById(R.id.lv_m26i09);
        awaitRows(d, rows, 1);
        Map<String, String> rec = stored.values().iterator().next();
        assertEquals("300", rec.get("in_water"));
        // The stored dat (yyyyMMdd) and tm (HHmm) are rebuilt as yyyy/MM/dd HH:mm to match the
        // list row; for example, tm 1430 becomes 14:30.
        String at = rec.get("dat").substring(0, 4) + "/" + rec.get("dat").substring(4, 6) + "/" + rec.get("dat").substring(6) + " "
                + rec.get("tm").substring(0, 2) + ":" + rec.get("tm").substring(2);
        // A row reads as the record time followed by the 修改 action.
        assertEquals(at + " 修改", String.join(" ", textsIn(rows.getAdapter().getView(0, null, rows))));
    }

    @Test
    public void attendantRequestIsSentForTheInpatient() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        Activity apply = openAttendantRequest(d, "H224719033", 2015, 6, 1);
        // After logon the form shows the inpatient's patient number.
        assertEquals("10000004", text(apply, R.id.lbl_m26i08_patnumber));
        assertEquals("看護申請", text(apply, R.id.txt_header_title));
        Spinner shift = apply.findViewById(R.id.sp_m26i08_sft);
        // Waiting for the department items ensures the form's data has loaded before the default
        // shift is read.
        awaitItems(d, apply.findViewById(R.id.sp_m26i08_dept));
        assertEquals("全日（24 小時）", shift.getSelectedItem().toString());

        // the phone number is asked for before anything is sent
        apply.findViewById(R.id.btn_m26i08_send).performClick();
        // Sending without a phone number gives 請輸入 followed by the phone label, and no request is
        // stored at this point.
        assertEquals("請輸入" + apply.getString(R.string.m26i08_ApplyTel),
                awaitMessage(d, m -> m.contains(apply.getString(R.string.m26i08_ApplyTel)), 5000));
        closeDialog();

        // Shift index 2 is what the server stores as SFT N12, as checked below.
        shift.setSelection(2);
        ((EditText) apply.findViewById(R.id.edt_m26i08_input_attendant_name)).setText("吳秀英");
        ((EditText) apply.findViewById(R.id.edt_m26i08_apply_tel)).setText("0933123456");
        apply.findViewById(R.id.btn_m26i08_send).performClick();
        Dialog done = awaitDialog(d, dlg -> "完成".equals(titleOf(dlg)), 15000);
        assertEquals("看護申請已送出（申請編號 NA00001），服務人員將以電話 0933123456 與您聯繫。", messageOf(done));
        // The attendant number field, left empty by the test, holds K220000001 after sending, and
        // the same value is stored as ShortID.
        assertEquals("K220000001", ((EditText) apply.findViewById(R.id.edt_m26i08_input_attendant_no)).getText().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        awaitScreen(d, CM26I01_FunctionList.class, 5000);
        Map<String, String> req = InpatientMethods.of(server).attendantRequests.get(0);
        assertEquals("N12", req.get("SFT"));
        assertEquals("K220000001", req.get("ShortID"));
        // The bed number stored with the request is the inpatient's bed, 0521-2.
        assertEquals("0521-2", req.get("BEDNO"));
    }

    @Test
    public void attendantRequestNeedsABedAndAKnownAttendant() throws Exception {
        State server = StandIn.server().state();
        AppDriver d = new AppDriver();
        // A patient without a bed passes the logon but gets WS026041; closing the message returns
        // to the gateway.
        openAttendantRequest(d, "A123456789", 1980, 1, 1);
        String msg = awaitMessage(d, m -> m.contains("WS026041"), 15000);
        assertEquals("[H][WS026041]\n查無住院資料，本服務限住院病患使用", msg);
        closeDialog();

        // back at the gateway: the inpatient this time
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        // Logs on again at the same gateway, this time as the inpatient, without going back
        // through the menu.
        fillIn(d, gate, "H224719033", 2015, 6, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        Activity apply = passFamilyQuestion(d, CM26I08_TakeCareApply.class);
        awaitItems(d, apply.findViewById(R.id.sp_m26i08_dept));
        ((EditText) apply.findViewById(R.id.edt_m26i08_input_attendant_no)).setText("K999999999");
        ((EditText) apply.findViewById(R.id.edt_m26i08_apply_tel)).setText("0933123456");
        // The attendant number K999999999 is unknown to the server, which answers WS026043 and
        // stores no request.
        apply.findViewById(R.id.btn_m26i08_send).performClick();
        assertEquals("[H][WS026043]\n查無此看護人員，請確認身分證號及姓名", awaitMessage(d, m -> m.contains("WS026043"), 15000));
        assertTrue(InpatientMethods.of(server).attendantRequests.isEmpty());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** 住院服務 → 住院訂餐: the meal menu (CCommonFunctionList). */
    private static Activity openMealMenu(AppDriver d) throws Exception {
        Activity services = openInpatientServices(d);
        tapRow(services.findViewById(R.id.lv_m26i01_function_list), "住院訂餐");
        // d.settle returns the activity on top; it must be CCommonFunctionList, the generic list
        // that holds the meal functions.
        Activity meals = d.settle(5000);
        assertEquals(CCommonFunctionList.class, meals.getClass());
        return meals;
    }

    /** Taps a row of the meal menu, logs on as the inpatient and answers the keep-as-family question with no. */
    private static Activity logOnFrom(AppDriver d, Activity meals, String row, Class<? extends Activity> next) throws Exception {
        ExpandableListView groups = meals.findViewById(R.id.lv_common_functions);
        // Scans the group views by their joined texts until one equals the wanted label, since
        // groups are found by visible text rather than by position.
        int i = 0;
        while (!row.equals(String.join("", textsIn(groups.getExpandableListAdapter().getGroupView(i, false, null, groups))))) i++;
        // The click goes to a group view freshly built by the adapter for index i, which opens
        // that function's logon.
        groups.getExpandableListAdapter().getGroupView(i, false, null, groups).performClick();
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        fillIn(d, gate, "H224719033", 2015, 6, 1);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        return passFamilyQuestion(d, next);
    }

    /** 住院服務 → 看護申請 → the gateway, logged on as this patient: the request form. */
    private static Activity openAttendantRequest(AppDriver d, String id, int year, int month, int day) throws Exception {
        Activity services = openInpatientServices(d);
        tapRow(services.findViewById(R.id.lv_m26i01_function_list), "看護申請");
        Activity gate = awaitScreen(d, CCommonPatientLogon.class, 5000);
        assertEquals("TakeCareApply", gate.getIntent().getStringExtra("theFunctionID"));
        fillIn(d, gate, id, year, month, day);
        gate.findViewById(R.id.btn_common_patient_logon_query).performClick();
        return passFamilyQuestion(d, CM26I08_TakeCareApply.class);
    }

    /** Runs until the screen shows; a keep-as-family question on the way is answered with no. */
    private static Activity passFamilyQuestion(AppDriver d, Class<? extends Activity> next) throws Exception {
        // The question is recognised by the ask_add_family_common title it shows.
        String question = ApplicationProvider.getApplicationContext().getString(R.string.ask_add_family_common);
        // Loops for up to 20 s: each 200 ms step returns the target if it is on top, or otherwise
        // answers a showing family question with no, since that question can block the way to the
        // screen.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Activity top = d.settle(200);
            if (top != null && top.getClass() == next) return top;
            ShadowDialog.getShownDialogs().stream().filter(dlg -> dlg.isShowing() && question.equals(titleOf(dlg))).findFirst()
                    .ifPresent(dlg -> press(dlg, DialogInterface.BUTTON_NEGATIVE));
        }
        // Once the deadline passes, a last awaitScreen with 1 s either still finds the screen or
        // fails the test.
        return awaitScreen(d, next, 1000);
    }

    /** The meal detail screen as the menu (CM26I11) opens it for 普通餐, after 住院訂餐 was picked in the list. */
    private static Intent mealDetail(String idNumber, String birthday) {
        // Sets CM26I01_FunctionList.theFunctionSelected to the FoodOrder function, the same state
        // that picking 住院訂餐 in the list would leave.
        CM26I01_FunctionList.theFunctionSelected = CHSFunctions.getSelectedFunction(ApplicationProvider.getApplicationContext(), "FoodOrder");
        CFDS04_FoodMenu item = new CFDS04_FoodMenu();
        item.ProductId = "P001";
        item.ProductName = "普通餐";
        item.DietId = "G01";
        item.Fablic = "1";
        item.Amt_A = "60";
        item.Amt_B = "100";
        // The lunch and dinner prices are both 100, which the detail test expects for box b.
        item.Amt_C = "100";
        return new Intent(ApplicationProvider.getApplicationContext(), CM26I12_FoodMenuDetail.class)
                .putExtra("hospitalID", "3").putExtra("hospitalName", "示範醫院 第三院區").putExtra("idType", "2")
                .putExtra("idNumber", idNumber).putExtra("patNumber", "").putExtra("birthday", birthday).putExtra("theFoodMenu", item);
    }

    /**
     * Polls in 150 ms steps until the adapter exists and has at least the wanted rows, for up to
     * 15 s; the final assertEquals also fails when there are more rows than expected.
     */
    private static void awaitRows(AppDriver d, ListView list, int rows) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < rows) && System.currentTimeMillis() < end) d.settle(150);
        assertEquals(rows, list.getAdapter().getCount());
    }
}
