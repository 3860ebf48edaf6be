/*
 * Drives the family-member screens and mobile payment under Robolectric and checks what they show,
 * what they keep in the user database's Family table and what the server from StandIn.server()
 * records. Members are either entered on ActivityUserInfo by addMember and saved with its
 * right-hand button, or inserted straight into the table by addMemberRow; familyValue reads a
 * column back by ID. The table outlives each test, so forgetMembers runs after every test and most
 * tests also call it once their main menu is open. noFamilyYetOffersToAddOne takes every row out
 * and puts them back in finally. The payment tests start ActivityMobilePay with payIntent and read
 * the app's dialogs for the server's answers.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.openSettingRow;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;
import static tw.org.renmevik.phonereg.PrenatalTest.await;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.myfamily.view.ActivityEditingAccount;
import tw.org.renmevik.phonereg.myfamily.view.ActivityFamilyList;
import tw.org.renmevik.phonereg.myfamily.view.ActivityMobilePay;
import tw.org.renmevik.phonereg.myfamily.view.ActivityMobilePayRec;
import tw.org.renmevik.phonereg.myfamily.view.ActivitySearchingBank;
import tw.org.renmevik.phonereg.myfamily.view.ActivityUserInfo;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/**
 * My family (the function grid's 我的家人 row, the settings' 家人管理 row): add, edit (bank account) and delete a
 * member, with the push registration (WS23) and network-password check (WS261_04APP01) the save runs; and mobile
 * payment (ActivityMobilePay, as CMenu opens it): the payable check (WS35) per member and the payment records page.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /** This class's members (the family, mobile-pay and wheelchair patients of data.json). */
    private static final String WU = "K123987457", CHOU = "E225566775";

    /** Drops this class's members (the user database is a file shared by every test). */
    @After
    public void forgetMembers() {
        // Both IDs are removed whether or not the test added them, so a failed test does not leave
        // its member to the next one.
        PatientLogonTest.forgetFamily(WU);
        PatientLogonTest.forgetFamily(CHOU);
    }

    @Test
    public void memberAddedFromTheFunctionGridIsListedRegisteredForPushAndInTheGatewaysFamilyTab() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        // Cleared after the menu is open and before the add, so the list starts without this
        // member.
        forgetMembers();
        Activity list = tapFunction(d, menu, "MyFamily");
        assertEquals(ActivityFamilyList.class, list.getClass());

        // addMember passes month 7 and the picker receives 6, since its months count from 0; the
        // save then keeps the birthday as eight digits, yyyyMMdd.
        Activity info = addMember(d, list, "吳家豪", WU, 1985, 7, 7);
        info.findViewById(R.id.right).performClick(); // 儲存
        // Saving runs its server calls before the screen closes, so the family list is awaited for
        // up to 15 seconds and the editing screen must be finishing.
        Activity back = awaitScreen(d, ActivityFamilyList.class, 15000);
        assertTrue(info.isFinishing());
        ListView rows = back.findViewById(R.id.list);
        // The row of a member with push on carries 推播 after the name.
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).contains("吳家豪 推播"));
        assertEquals("Y", familyValue(WU, FamilyTableColumn.PUSH));
        assertEquals("19850707", familyValue(WU, FamilyTableColumn.BIRTHDAY));

        // the push registration bound the member to this device, every type on
        State.Device device = null;
        // Every device the server knows is scanned. A device whose patients include WU shows that
        // the push registration reached the server, and that device's A01 type must be enabled.
        for (State.Device dev : server.state().devices.values()) if (dev.patients.contains(WU)) device = dev;
        assertNotNull("WS23 bound " + WU, device);
        assertEquals("Y", device.enabled.get("A01"));

        // the login gateway now offers the member on its family tab
        back.finish();
        d.settle(2000);
        Activity gate = tapFunction(d, menu, "RegQuery");
        assertEquals(CCommonPatientLogon.class, gate.getClass());
        ListView family = gate.findViewById(R.id.lv_common_patient_logon_family);
        assertEquals(View.VISIBLE, family.getVisibility());
        assertTrue(rowTexts(family).toString(), rowTexts(family).contains("吳家豪"));
    }

    @Test
    public void bankAccountIsPickedThroughTheBankSearchAndKeptWithTheMember() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        // The member is inserted directly with push N, so tapping the row opens an existing
        // member, not a new one.
        addMemberRow("周怡君", CHOU, "19920218", "N");
        Activity list = openSettingRow(d, menu, "家人管理");
        assertEquals(ActivityFamilyList.class, list.getClass());
        tapRow(list.findViewById(R.id.list), "周怡君");
        Activity info = d.settle(3000);
        assertEquals(ActivityUserInfo.class, info.getClass());
        // A saved member opens read-only; the same right button then reads 編輯 and enables the
        // fields, bank included.
        assertFalse("shown, not editable", info.findViewById(R.id.user_name).isEnabled());
        info.findViewById(R.id.right).performClick(); // 編輯
        assertTrue(info.findViewById(R.id.edit_bank).isEnabled());

        info.findViewById(R.id.edit_bank).performClick();
        Activity account = d.settle(3000);
        assertEquals(ActivityEditingAccount.class, account.getClass());
        assertEquals(CHOU, ((TextView) account.findViewById(R.id.user_id)).getText().toString());
        account.findViewById(R.id.bank_id).performClick();
        Activity banks = d.settle(3000);
        assertEquals(ActivitySearchingBank.class, banks.getClass());
        ListView bankList = banks.findViewById(R.id.list_view);
        int allBanks = bankList.getAdapter().getCount();
        ((EditText) banks.findViewById(R.id.search)).setText("006");
        // the adapter's filter runs on its own thread and then replaces the rows
        await(d, () -> bankList.getAdapter().getCount() != allBanks, 5000);
        assertEquals(1, bankList.getAdapter().getCount());
        tapRow(bankList, "006合作金庫商業銀行");
        d.settle(2000);
        // The account screen shows the bank as code plus name, while the member screen then shows
        // only the name.
        assertEquals("006合作金庫商業銀行", ((TextView) account.findViewById(R.id.bank_id)).getText().toString());
        ((EditText) account.findViewById(R.id.account)).setText("1234567890123");
        account.findViewById(R.id.ok).performClick();
        d.settle(2000);
        assertEquals("合作金庫商業銀行", ((TextView) info.findViewById(R.id.edit_bank)).getText().toString());

        info.findViewById(R.id.right).performClick(); // 儲存
        awaitScreen(d, ActivityFamilyList.class, 15000);
        // The saved ACCOUNT joins the bank code and the typed number: "006" + "1234567890123"
        // gives "0061234567890123", while BANK_NAME keeps the name alone.
        assertEquals("0061234567890123", familyValue(CHOU, FamilyTableColumn.ACCOUNT));
        assertEquals("合作金庫商業銀行", familyValue(CHOU, FamilyTableColumn.BANK_NAME));
    }

    @Test
    public void deletingAMemberTakesItOffTheList() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        addMemberRow("周怡君", CHOU, "19920218", "N");
        Activity list = openSettingRow(d, menu, "家人管理");
        tapRow(list.findViewById(R.id.list), "周怡君");
        Activity info = d.settle(3000);
        info.findViewById(R.id.right).performClick(); // 編輯
        View delete = info.findViewById(R.id.delete_user);
        // After 編輯 the delete button must be visible.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Activity back = awaitScreen(d, ActivityFamilyList.class, 5000);
        // The rows are joined with "|" so that a row only containing the name, such as one with 推播
        // after it, still counts as listed.
        assertFalse(rowTexts(back.findViewById(R.id.list)).toString(), String.join("|", rowTexts(back.findViewById(R.id.list))).contains("周怡君"));
        // familyValue gives null when no row has this ID, so the row is gone from the table too.
        assertNull(familyValue(CHOU, FamilyTableColumn.NAME));
    }

    @Test
    public void memberWithoutANameIsRefusedBeforeAnyCall() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        Activity list = tapFunction(d, menu, "MyFamily");
        Activity info = addMember(d, list, "", WU, 1985, 7, 7);
        // Saving with an empty name must stop at a toast before anything is sent.
        info.findViewById(R.id.right).performClick();
        d.settle(1000);
        assertEquals(info.getString(R.string.PleaseInputName), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityUserInfo.class, d.top().getClass());
        assertNull(familyValue(WU, FamilyTableColumn.NAME));
        // The latest dialog is the date picker, already dismissed, unless a progress dialog opened
        // after it; null or not showing means no call began.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue("no call was started", dlg == null || !dlg.isShowing());
    }

    @Test
    public void someoneWhoIsNotAPatientIsNotAdded() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        Activity list = tapFunction(d, menu, "MyFamily");
        Activity info = addMember(d, list, "王小明", "Z199999994", 1980, 1, 1);
        info.findViewById(R.id.right).performClick();
        // The server answers this ID with WS099014, and the message text must include 查無病患資料.
        String msg = awaitMessage(d, m -> m.contains("[WS099014]"), 15000);
        assertTrue(msg, msg.contains("查無病患資料"));
        // Nothing is kept, and the editing screen stays open.
        assertNull(familyValue("Z199999994", FamilyTableColumn.NAME));
        assertEquals(ActivityUserInfo.class, d.top().getClass());
    }

    @Test
    public void refusedPushRegistrationStillKeepsTheMemberWithoutPush() throws Exception {
        StandInServer server = StandIn.server();
        server.state().data.notificationTypes.clear(); // the hospital knows none of the push types the app sends
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        Activity list = tapFunction(d, menu, "MyFamily");
        Activity info = addMember(d, list, "吳家豪", WU, 1985, 7, 7);
        info.findViewById(R.id.right).performClick();
        // A refused push registration does not drop the member: the row is kept with PUSH N, and
        // the list returns once the dialog is closed.
        String msg = awaitMessage(d, m -> m.contains("無法設定推播資訊"), 15000);
        assertTrue(msg, msg.startsWith("[H]推播種類錯誤: A01"));
        assertEquals("N", familyValue(WU, FamilyTableColumn.PUSH));
        closeDialog();
        Activity back = awaitScreen(d, ActivityFamilyList.class, 5000);
        assertTrue(rowTexts(back.findViewById(R.id.list)).contains("吳家豪"));
    }

    // ---- mobile payment -----------------------------------------------------------------------------------

    @Test
    public void memberWithBillsIsSentToTheBankAppOrItsDownload() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        addMemberRow("吳家豪", WU, "19850707", "N");
        // The member is inserted directly, and payIntent opens the payment screen for hospital 3
        // without going through the menu.
        Activity pay = d.start(payIntent("3"), 5000);
        assertEquals(ActivityMobilePay.class, pay.getClass());
        tapRow(pay.findViewById(R.id.listview), "吳家豪");
        // no bank app on this device: the app offers its download
        Dialog ask = awaitDialog(d, dlg -> pay.getString(R.string.to_google_play).equals(MenusTest.titleOf(dlg)), 15000);
        press(ask, DialogInterface.BUTTON_NEGATIVE); // 是
        // The store is not opened under Robolectric; the intent the app started is read from the
        // activity's shadow instead.
        Intent store = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mitake.android.bk.tcb", store.getDataString());
    }

    @Test
    public void payableCheckAnswersNoBillsNoServiceAndTheServersRefusal() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        addMemberRow("周怡君", CHOU, "19920218", "N");
        // hospital 3: only paid bills
        Activity pay = d.start(payIntent("3"), 5000);
        tapRow(pay.findViewById(R.id.listview), "周怡君");
        // answered skips the progress dialog's loading text, so awaitMessage returns the first
        // real answer.
        assertEquals(pay.getString(R.string.no_pay_list), awaitMessage(d, FamilyTest::answered, 15000));
        closeDialog();
        // hospital 5 offers no mobile payment
        Activity pay5 = d.start(payIntent("5"), 5000);
        tapRow(pay5.findViewById(R.id.listview), "周怡君");
        assertEquals(pay5.getString(R.string.no_pay_service), awaitMessage(d, FamilyTest::answered, 15000));
        closeDialog();
        // a birthday kept wrongly on the device: the server's message
        PatientLogonTest.forgetFamily(CHOU);
        // This birthday differs by one day from the one used before, and the server's own text is
        // what the app shows.
        addMemberRow("周怡君", CHOU, "19920219", "N");
        Activity payAgain = d.start(payIntent("3"), 5000);
        tapRow(payAgain.findViewById(R.id.listview), "周怡君");
        assertEquals("出生日期與病歷資料不符", awaitMessage(d, FamilyTest::answered, 15000));
    }

    @Test
    public void noFamilyYetOffersToAddOne() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // The table must be empty for the to_add_family tip, so every row is taken out first.
        List<ContentValues> kept = takeAllFamily();
        try {
            Activity pay = d.start(payIntent("3"), 5000);
            Dialog tip = awaitDialog(d, dlg -> messageOf(dlg).startsWith(pay.getString(R.string.to_add_family)), 5000);
            // The positive button opens ActivityUserInfo for a new member, with its name field
            // editable.
            press(tip, DialogInterface.BUTTON_POSITIVE);
            Activity info = d.settle(3000);
            assertEquals(ActivityUserInfo.class, info.getClass());
            assertTrue("a new member is being added", info.findViewById(R.id.user_name).isEnabled());
        } finally {
            // Each row is inserted again from the values copied before the delete, even when an
            // assertion failed.
            for (ContentValues v : kept) DataBaseHelper.getUser(context()).insert("Family", null, v);
        }
    }

    @Test
    public void paymentRecordsTabShowsTheMembersRecordsPage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        forgetMembers();
        addMemberRow("吳家豪", WU, "19850707", "N");
        Activity pay = d.start(payIntent("3"), 5000);
        // btn_toPayRec switches to the records list, whose title is PayRec.
        pay.findViewById(R.id.btn_toPayRec).performClick();
        Activity rec = d.settle(3000);
        assertEquals(ActivityMobilePayRec.class, rec.getClass());
        assertEquals(rec.getString(R.string.PayRec), ((TextView) rec.findViewById(R.id.title)).getText().toString());
        tapRow(rec.findViewById(R.id.listview), "吳家豪");
        Activity viewer = d.settle(3000);
        assertEquals(CImageViewer.class, viewer.getClass());
        String url = viewer.getIntent().getStringExtra("URL");
        assertTrue(url, url.startsWith("https://app.hospital.example/appws/payqry.aspx?req="));
        // The viewer gets the page address in its URL extra, and the req parameter decodes from
        // Base64 to an XML request naming the member's ID, birthday and hospital.
        String xml = new String(Base64.decode(Uri.parse(url).getQueryParameter("req"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<idNumber>" + WU + "</idNumber><birthday>19850707</birthday><hospitalID>3</hospitalID>"));
        // The viewer's WebView is found by searching the decor view, and its shadow reports that
        // it loaded exactly this address.
        WebView web = findWebView(viewer.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // what that page shows: the member's paid bill, not the one still to pay
        String page = fetch(url);
        assertTrue(page, page.contains("OPD3-0000") && page.contains("吳家豪"));
        assertFalse(page, page.contains("OPD3-0001"));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** A message that is not the progress dialog's. */
    private static boolean answered(String message) {
        // Empty messages and the loading text both count as not yet answered.
        return message.length() > 0 && !message.equals(context().getString(R.string.loading));
    }

    /** Taps the main menu's function grid button of this function. */
    static Activity tapFunction(AppDriver d, Activity menu, String functionId) throws Exception {
        // The button's index is the position of functionId in aryFunctions; an unknown ID runs off
        // the end of the list and throws IndexOutOfBoundsException.
        int i = 0;
        while (!CM999I01_MainMenu.aryFunctions.get(i).function_id.equals(functionId)) i++;
        View button = menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName()));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The caller checks whatever activity is on top once d.settle(5000) returns.
        return d.settle(5000);
    }

    /** 新增 on the family list, then the name, 身分證號 with the ID, the birthday from the date picker and push on. */
    private static Activity addMember(AppDriver d, Activity list, String name, String id, int y, int m, int day) throws Exception {
        // The right button must be labelled add_user before it is pressed as 新增.
        assertEquals(list.getString(R.string.add_user), ((TextView) list.findViewById(R.id.right)).getText().toString());
        list.findViewById(R.id.right).performClick();
        Activity info = d.settle(3000);
        assertEquals(ActivityUserInfo.class, info.getClass());
        ((EditText) info.findViewById(R.id.user_name)).setText(name);
        ((Spinner) info.findViewById(R.id.sp_idType)).setSelection(1);
        ((EditText) info.findViewById(R.id.user_id)).setText(id);
        info.findViewById(R.id.birthday).performClick();
        d.settle(300);
        // The birthday field opens a DatePickerDialog, taken as Robolectric's latest dialog after
        // a short settle.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence m - 1: month 7 is passed as 6.
        picker.updateDate(y, m - 1, day);
        // The positive button is what hands the picked date to the dialog's listener; updateDate
        // alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
        ((CheckBox) info.findViewById(R.id.cbx_push_note)).setChecked(true);
        return info;
    }

    /** The mobile payment screen as CMenu's 行動繳費 opens it. */
    private static Intent payIntent(String hospitalID) {
        return new Intent(context(), ActivityMobilePay.class).putExtra("hospital", hospitalID).putExtra("hospitalName", "示範醫院");
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** A member kept on the device as ActivityUserInfo keeps one (ID type 身分證號 = spinner position 1). */
    private static void addMemberRow(String name, String id, String birthday, String push) {
        // The row holds only name, birthday, ID type 1, ID, an empty patient number and the push
        // flag; any other column gets its default or NULL.
        ContentValues v = new ContentValues();
        v.put(FamilyTableColumn.NAME.getName(), name);
        v.put(FamilyTableColumn.BIRTHDAY.getName(), birthday);
        v.put(FamilyTableColumn.IDTYPE.getName(), 1);
        v.put(FamilyTableColumn.ID.getName(), id);
        v.put(FamilyTableColumn.PATIENT_NUMBER.getName(), "");
        v.put(FamilyTableColumn.PUSH.getName(), push);
        DataBaseHelper.getUser(context()).insert("Family", null, v);
    }

    /** A column of the member kept with this ID, or null when there is none. */
    private static String familyValue(String id, FamilyTableColumn column) {
        // The ID is bound as a query parameter; when several rows share one ID, only the first row
        // returned is read.
        Cursor c = DataBaseHelper.getUser(context()).rawQuery(
                "SELECT * FROM Family WHERE " + FamilyTableColumn.ID.getName() + "=?", new String[] {id});
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column.getName())) : null;
        } finally {
            // The cursor is closed even when reading throws.
            c.close();
        }
    }

    /** Removes every member kept on the device (what other tests left), answering them for putting back. */
    private static List<ContentValues> takeAllFamily() {
        List<ContentValues> rows = new ArrayList<>();
        // Rows are copied out and the cursor closed before delete with a null where clause, which
        // removes every row.
        Cursor c = DataBaseHelper.getMyFamilyAllData(context());
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            rows.add(v);
        }
        c.close();
        DataBaseHelper.getUser(context()).delete("Family", null, null);
        return rows;
    }

    private static WebView findWebView(View v) {
        // Depth-first search in child order, checking the view itself first, returns the first
        // WebView found, or null when the tree has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // A plain GET whose whole body is read as UTF-8. The stream closes through
        // try-with-resources, and an error status makes getInputStream throw.
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
