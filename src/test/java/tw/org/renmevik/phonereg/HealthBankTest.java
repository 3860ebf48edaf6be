/*
 * Drives the app through its health-bank screens under Robolectric, starting from hospital 3's
 * main menu. Each test starts the server from StandIn.server() and an AppDriver, opens the
 * health-bank main screen, and then either signs in through the SDK screens or puts a waiting file
 * ticket in place with fileAskedFor. Waiting downloads are kept as SharedPreferences keys that
 * begin with File_Ticket_; fileAskedFor writes them, hasTicket reads them, and the last two tests
 * write them directly. Stored records are read back through the CHMB_* lookups, keyed by user ID.
 * The helpers at the end find views by their visible text or hint, so the tests can tap SDK
 * screens without knowing their view IDs.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvazo.mhbsdk.DataDownloadStatementActivity;
import com.calvazo.mhbsdk.DataProductionActivity;
import com.calvazo.mhbsdk.LoginActivity;
import com.calvazo.mhbsdk.PlanSelectActivity;
import com.calvazo.mhbsdk.ServiceDescriptionActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HealthBankMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M100.CM100I01_Main;
import tw.org.renmevik.phonereg.M100.CM100I02_Users;
import tw.org.renmevik.phonereg.M100.CM100I03_Functions;
import tw.org.renmevik.phonereg.M100.CM100I04_DataList;
import tw.org.renmevik.phonereg.M100.CM100I05_Details;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R04;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R06;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R07;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R10;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * Health-bank records (健康存摺, M100) from the main menu's function grid: the SDK's sign-in and download screens
 * (stand-ins), the download of the file asked for, the records kept on the device and read back, against the
 * stand-in health-bank service.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthBankTest {
    /**
     * Key that fileAskedFor hands to the server when a test wants a file the app is expected to
     * open; the zip test passes a different key so that it gets a file the app cannot open.
     */
    private static final String APP_KEY = "placeholder-health-bank-key";

    /**
     * The whole path: sign in, ask for all data, agree to the statement and log out back to the
     * app. The test then waits for the downloaded file to be unpacked into the local tables,
     * expects the ticket key to be gone and expects the users list to show the one signed-in ID.
     */
    @Test
    public void signingInAndAskingForAllDataStoresTheUsersRecords() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver().returning();
        Activity main = openHealthBank(d);

        Activity plan = signIn(d, main, "A123456789", "hb6789");
        plan.findViewById(R.id.nhisdk_plan_all_item_btn).performClick();
        // settle runs the app for up to the given time and returns the activity then on top; here
        // that is the statement screen the all-data button opens.
        Activity statement = d.settle(3000);
        assertSame(DataDownloadStatementActivity.class, statement.getClass());
        tap(statement, "同意");
        // Waits up to 15 s for the dialog whose message says the request was sent; its positive
        // button logs out and returns to the app's main screen.
        android.app.Dialog asked = awaitDialog(d, dlg -> messageOf(dlg).contains("資料產製申請已送出"), 15000);
        press(asked, DialogInterface.BUTTON_POSITIVE); // 登出並回到App
        d.settle(3000);
        assertSame(main, d.top());

        // back in the app, the file is downloaded, unpacked and stored
        until(d, () -> CHMB_R01.get_HMB_R01("A123456789").length == 2, 20000);
        assertEquals(Arrays.asList("A123456789"), userIds());
        CHMB_R01[] visits = CHMB_R01.get_HMB_R01("A123456789");
        assertEquals("急性上呼吸道感染", visits[0].HBR1_DATA_09);
        assertEquals("示範診所", visits[1].HBR1_DATA_04);
        // Detail rows are looked up from a visit record: the first visit has two, and the second
        // visit's first row carries the drug name.
        assertEquals(2, CHMB_R01D.get_CHMB_R01D(visits[0]).length);
        assertEquals("Amlodipine 5mg", CHMB_R01D.get_CHMB_R01D(visits[1])[0].HBR1D_DATA_02);
        assertEquals("23.7", CHMB_R10.get_HMB_R10("A123456789")[0].HBR10_DATA08);
        // Once the file has been fetched and stored, no key beginning with File_Ticket_ may remain
        // in the preferences.
        assertFalse("the ticket is used up", hasTicket());

        // The data button lists the users read from the same tables checked above.
        main.findViewById(R.id.btn_m100i01_data).performClick();
        Activity users = d.settle(3000);
        assertSame(CM100I02_Users.class, users.getClass());
        assertEquals(Arrays.asList("A123456789"), rowTexts(users.findViewById(R.id.lv_m100i02_users)));
    }

    /**
     * Puts a waiting file for B220135795 in place before the screen opens, so the data arrives
     * without any sign-in and the test only polls for the stored user.
     */
    @Test
    public void theFunctionsListOpensARecordTypeItsListAndADetail() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver().returning();
        fileAskedFor(server, "B220135795", APP_KEY);
        Activity main = openHealthBank(d);
        until(d, () -> userIds().contains("B220135795"), 20000);

        main.findViewById(R.id.btn_m100i01_data).performClick();
        Activity users = d.settle(3000);
        tapRow(users.findViewById(R.id.lv_m100i02_users), "B220135795");
        Activity functions = d.settle(3000);
        assertSame(CM100I03_Functions.class, functions.getClass());
        assertEquals("B220135795", title(functions));
        List<String> types = rowTexts(functions.findViewById(R.id.lv_m100i03_functions));
        // Eleven record types are listed; index 10 is the last one.
        assertEquals(11, types.size());
        assertEquals("癌症篩檢結果資料", types.get(10));

        tapRow(functions.findViewById(R.id.lv_m100i03_functions), "西醫門診資料");
        Activity list = d.settle(3000);
        assertSame(CM100I04_DataList.class, list.getClass());
        assertEquals("西醫門診資料", title(list));
        ListView records = list.findViewById(R.id.lv_m100i101_r01);
        // Each row joins its label/value pairs with single spaces; this user has exactly one
        // outpatient visit.
        assertEquals(Arrays.asList("醫事機構名稱 示範醫院 第二院區 就醫日期 2025/01/08 疾病分類名稱 過敏性鼻炎"), rowTexts(records));

        tapRow(records, "醫事機構名稱 示範醫院 第二院區 就醫日期 2025/01/08 疾病分類名稱 過敏性鼻炎");
        Activity detail = d.settle(3000);
        assertSame(CM100I05_Details.class, detail.getClass());
        assertEquals(Arrays.asList("醫事機構名稱", "示範醫院 第二院區", "就醫日期", "2025/01/08", "疾病分類名稱", "過敏性鼻炎"),
                textsIn(detail.findViewById(R.id.ll_m100i05_master)));
        // The detail list shows one row per order, each with name, total amount and days in that
        // order.
        assertEquals(Arrays.asList("醫囑名稱 Fexofenadine 60mg 醫囑總量 14 給藥日數 7", "醫囑名稱 Mometasone 鼻噴劑 醫囑總量 1 給藥日數 30"),
                rowTexts(detail.findViewById(R.id.lv_m100i105_details)));
        // scrolling: the list hands the first row's view back for the second row
        ListView details = detail.findViewById(R.id.lv_m100i105_details);
        // With convertView null the adapter builds a fresh row view. Handing that view back for
        // position 1 checks that a reused view is rebound to the second row's texts and does not
        // keep the first row's texts.
        View recycled = details.getAdapter().getView(0, null, details);
        assertEquals("醫囑名稱 Mometasone 鼻噴劑 醫囑總量 1 給藥日數 30",
                String.join(" ", textsIn(details.getAdapter().getView(1, recycled, details))));
    }

    /**
     * A vaccination row has no detail screen, so tapping it leaves the list on top. The inpatient
     * type has no records for this user and opens an empty list.
     */
    @Test
    public void recordTypesWithoutDetailsOpenNothingAndATypeWithNoRecordsIsEmpty() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver().returning();
        fileAskedFor(server, "B220135795", APP_KEY);
        Activity main = openHealthBank(d);
        until(d, () -> userIds().contains("B220135795"), 20000);
        main.findViewById(R.id.btn_m100i01_data).performClick();
        tapRow(d.settle(3000).findViewById(R.id.lv_m100i02_users), "B220135795");
        Activity functions = d.settle(3000);

        tapRow(functions.findViewById(R.id.lv_m100i03_functions), "預防接種資料");
        Activity list = d.settle(3000);
        ListView records = list.findViewById(R.id.lv_m100i101_r01);
        assertEquals(Arrays.asList("接種日期 2024/10/28 疫苗中文名稱 流感疫苗 醫事機構名稱 示範醫院 第二院區"), rowTexts(records));
        tapRow(records, rowTexts(records).get(0));
        assertSame("a vaccination has no detail screen", list, d.settle(2000));
        // Finishing the list brings the functions screen back on top so that another of its rows
        // can be tapped.
        list.finish();
        d.settle(2000);

        tapRow(functions.findViewById(R.id.lv_m100i03_functions), "住院資料");
        Activity stays = d.settle(3000);
        assertSame(CM100I04_DataList.class, stays.getClass());
        assertEquals(0, ((ListView) stays.findViewById(R.id.lv_m100i101_r01)).getAdapter().getCount());
    }

    /**
     * Checks only two categories on the SDK picker and expects only those tables to receive rows.
     */
    @Test
    public void pickingCategoriesStoresOnlyThose() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver().returning();
        Activity main = openHealthBank(d);
        Activity plan = signIn(d, main, "F128460528", "hb0528");
        plan.findViewById(R.id.nhisdk_plan_pick_item_btn).performClick();
        Activity picker = d.settle(3000);
        assertSame(DataProductionActivity.class, picker.getClass());
        tap(picker, "下一步");
        // Pressing next with nothing checked keeps the picker on screen and shows the at-least-one
        // message.
        assertTrue("nothing picked", textsOf(picker).contains("請至少選擇一項資料類別"));
        check(picker, "過敏資料");
        check(picker, "檢驗（查）結果資料");
        tap(picker, "下一步");
        tap(d.settle(3000), "同意");
        // One 20 s limit covers both conditions: the app is back on main and this user has been
        // stored.
        until(d, () -> d.top() == main && userIds().contains("F128460528"), 20000);

        assertEquals("Aspirin", CHMB_R04.get_HMB_R04("F128460528")[0].HBR4_DATA02);
        assertEquals("6.1", CHMB_R07.get_HMB_R07("F128460528")[0].HBR7_DATA11);
        // Allergies and lab results were checked, but vaccinations were not, so that table stays
        // empty for this user.
        assertEquals("vaccinations were not asked for", 0, CHMB_R06.get_HMB_R06("F128460528").length);
    }

    /**
     * The file is made with a key other than APP_KEY. The test expects the JSON-error dialog, no
     * stored user, and an empty users screen.
     */
    @Test
    public void aZipThatTheAppsPasswordDoesNotOpenGivesTheCodesMessage() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver().returning();
        fileAskedFor(server, "A123456789", "another-app-health-bank-key");
        Activity main = openHealthBank(d); // the file waiting is downloaded at once
        android.app.Dialog dlg = awaitDialog(d, x -> "處理JSON錯誤".equals(titleOf(x)), 20000);
        press(dlg, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, CHMB_Users.get_CHMB_Users().length);
        main.findViewById(R.id.btn_m100i01_data).performClick();
        Activity users = d.settle(3000);
        assertSame(CM100I02_Users.class, users.getClass());
        assertEquals(0, ((ListView) users.findViewById(R.id.lv_m100i02_users)).getAdapter().getCount());
    }

    /**
     * A ticket the server never issued: the data button makes the app fetch it and show the
     * server's message, and main stays on top.
     */
    @Test
    public void aTicketTheServiceDoesNotKnowShowsItsMessage() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver().returning();
        // Key and value follow the same layout fileAskedFor writes: File_Ticket_ plus the ticket
        // as key, a file name as value.
        prefs().edit().putString("File_Ticket_HB999999", "myhealthbank_HB999999.json").commit();
        Activity main = openHealthBank(d);
        main.findViewById(R.id.btn_m100i01_data).performClick();
        String msg = awaitMessage(d, m -> m.contains("File_Ticket"), 20000);
        assertEquals("取檔時File_Ticket不存在", msg);
        assertSame(main, d.top());
    }

    @Test
    public void askingForMoreFilesThanTheDeviceMayHoldIsRefused() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver().returning();
        // three files asked for earlier that the service no longer has: they stay waiting
        for (int i = 1; i <= 3; i++) prefs().edit().putString("File_Ticket_HB90000" + i, "x.json").commit();
        Activity main = openHealthBank(d);
        Activity plan = signIn(d, main, "B220135795", "hb5795");
        plan.findViewById(R.id.nhisdk_plan_all_item_btn).performClick();
        String msg = awaitMessage(d, m -> m.contains("上限"), 5000);
        assertEquals(plan.getString(R.string.nhisdk_over_produce_number), msg);
        assertSame(plan, d.top());
    }

    // ---- what a user does ---------------------------------------------------------------------------------------

    /** Main menu (hospital 3) → the 健康存摺 button of the function grid. */
    private static Activity openHealthBank(AppDriver d) throws Exception {
        // The grid buttons are named btn_m999i01_functions_<index>, so the index of the HealthBank
        // entry in aryFunctions picks the button. The loop has no bound, so that entry must exist.
        Activity menu = mainMenu(d, "3");
        int i = 0;
        while (!"HealthBank".equals(CM999I01_MainMenu.aryFunctions.get(i).function_id)) i++;
        // getIdentifier looks the view ID up by its name at run time, because the index is known
        // only after the loop above.
        View button = menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName()));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Activity main = d.settle(5000);
        assertSame(CM100I01_Main.class, main.getClass());
        assertEquals("健康存摺", title(main));
        return main;
    }

    /** 開啟健康存摺 → the service description (its notice) → 繼續 → signs in; answers the plan screen. */
    private static Activity signIn(AppDriver d, Activity main, String id, String password) throws Exception {
        // The SDK shows its service description first; its notice must begin with the exact first
        // line checked below before continue is pressed.
        main.findViewById(R.id.btn_m100i01_open_hmb).performClick();
        until(d, () -> d.top() instanceof ServiceDescriptionActivity, 15000);
        Activity about = d.top();
        String notice = ((TextView) about.findViewById(R.id.nhisdk_service_desc_txt_content02)).getText().toString();
        assertTrue(notice, notice.startsWith("健康存摺資料由健保署提供，完整內容請以健保快易通App查詢。\n"));
        about.findViewById(R.id.nhisdk_about_continue_btn).performClick();
        Activity login = d.settle(3000);
        assertSame(LoginActivity.class, login.getClass());
        // The login fields are found by their hint text, because they have no visible text to
        // match.
        edit(login, "身分證號").setText(id);
        edit(login, "密碼").setText(password);
        tap(login, "登入");
        // Sign-in goes through the server, so the test polls for the plan screen instead of
        // settling once.
        until(d, () -> d.top() instanceof PlanSelectActivity, 15000);
        return d.top();
    }

    /**
     * Checks done before each pause and calls settle(150) between checks. It returns at once if
     * done is already true and fails, naming the top activity, once the wall-clock limit has
     * passed.
     */
    private static void until(AppDriver d, BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; on " + d.top(), System.currentTimeMillis() < end);
            d.settle(150);
        }
    }

    /**
     * Creates a file on the server for this ID made with apiKey, then stores its ticket under
     * File_Ticket_<ticket>, with the server's file name as value, so that the app finds a waiting
     * download when it opens.
     */
    private static void fileAskedFor(StandInServer server, String id, String apiKey) {
        HealthBankMethods.HealthBankState bank = HealthBankMethods.of(server.state());
        String ticket = bank.newFile(id, apiKey, null);
        prefs().edit().putString("File_Ticket_" + ticket, bank.fileName(ticket)).commit();
    }

    /**
     * The preferences file named after the package and opened in private mode; every ticket key is
     * written to it and read from it.
     */
    private static SharedPreferences prefs() {
        Context ctx = ApplicationProvider.getApplicationContext();
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * True when any key begins with File_Ticket_, whatever its value.
     */
    private static boolean hasTicket() {
        for (String k : prefs().getAll().keySet()) if (k.startsWith("File_Ticket_")) return true;
        return false;
    }

    /**
     * Returns an empty list without querying while CM100I01_Main.mSQLite is still null; otherwise
     * returns the user ID of every stored user row.
     */
    private static List<String> userIds() {
        List<String> ids = new java.util.ArrayList<>();
        if (CM100I01_Main.mSQLite != null) for (CHMB_Users u : CHMB_Users.get_CHMB_Users()) ids.add(u.HBUR_USER_ID);
        return ids;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_hmb_title)).getText().toString();
    }

    private static List<String> textsOf(Activity a) {
        return AppDriver.visibleTexts(a);
    }

    /**
     * Fails with the activity named when no view on it shows exactly this text.
     */
    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text, false);
        assertNotNull("no " + text + " on " + a, v);
        v.performClick();
    }

    /**
     * The view matched by text must be a CheckBox; it is checked without a click.
     */
    private static void check(Activity a, String text) {
        ((CheckBox) find(a.getWindow().getDecorView(), text, false)).setChecked(true);
    }

    private static EditText edit(Activity a, String hint) {
        return (EditText) find(a.getWindow().getDecorView(), hint, true);
    }

    /**
     * Depth-first search from the given view. It returns the first TextView, or subclass such as
     * Button, EditText or CheckBox, whose text (or hint when hint is true) equals text exactly,
     * and null when none does. Children are searched in index order, so the earliest match in tree
     * order wins.
     */
    private static View find(View v, String text, boolean hint) {
        if (v instanceof TextView) {
            CharSequence t = hint ? ((TextView) v).getHint() : ((TextView) v).getText();
            if (t != null && text.equals(t.toString())) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
