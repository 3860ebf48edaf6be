package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.PatientLogonTest.awaitScreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Data;
import tw.org.renmevik.phonereg.M28_Invoice.InvoiceActivity;
import tw.org.renmevik.phonereg.M28_Invoice.InvoiceQueryActivity;
import tw.org.renmevik.phonereg.M28_Invoice.InvoiceQueryDetailActivity;

/**
 * E-invoices (電子發票查詢) from the health-manager menu, logged in as the data set's member 陳大文: hospitals and a
 * date range, the invoices of each hospital (WS120) and one invoice's detail (WS121).
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /** The grid's hospitals, in the screen's order; 林口 is the data set's hospital 3, 基隆 hospital 2. */
    static final int LINKOU = 5, KEELUNG = 0;

    @Test
    public void lastMonthsInvoicesThenADateRangeAndOnesDetail() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver().returning();
        Activity search = openInvoices(d);
        tapHospital(search, LINKOU);
        search.findViewById(R.id.btnSearch).performClick();

        Activity query = awaitScreen(d, InvoiceQueryActivity.class, 5000);
        ListView list = awaitInvoices(d, query);
        assertEquals("姓名: 陳大文 A1234*****", text(query, R.id.txvNameAndId));
        assertEquals(List.of(daysAgo(5) + " 門診 320 明細"), rowTexts(list));
        assertEquals("合計 320", text(query, R.id.txvTotalPrice));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = awaitScreen(d, InvoiceQueryDetailActivity.class, 5000);
        long end = System.currentTimeMillis() + 15000;
        while (text(detail, R.id.txvInvoiceId).isEmpty() && System.currentTimeMillis() < end) d.settle(200);
        assertEquals("院區 示範醫院 第三院區\n收據號碼 R3240001\n就診日期 " + daysAgo(5) + "\n門診 家庭醫學科\n掛號費 150 元\n"
                + "部分負擔 50 元\n藥費 120 元\n合計 320 元\n", text(detail, R.id.txvInvoiceId));
        detail.findViewById(R.id.btnBack).performClick();
        query.onBackPressed();
        assertEquals(InvoiceActivity.class, d.settle(3000).getClass());

        // the last 60 days: the visit of 40 days ago comes in too, newest first, and the total grows
        search.findViewById(R.id.radBtnCustom).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.constraintChooseDate).getVisibility());
        pickDate(d, search, R.id.txvStartDate, Data.today().minusDays(60));
        pickDate(d, search, R.id.txvEndDate, Data.today());
        search.findViewById(R.id.btnSearch).performClick();
        Activity query2 = awaitScreen(d, InvoiceQueryActivity.class, 5000);
        ListView list2 = awaitInvoices(d, query2);
        assertEquals(List.of(daysAgo(5) + " 門診 320 明細", daysAgo(40) + " 門診 1470 明細"), rowTexts(list2));
        assertEquals("合計 1790", text(query2, R.id.txvTotalPrice));
    }

    @Test
    public void searchWantsAHospitalAndAStartBeforeTheEndAndAHospitalWithoutInvoicesSaysSo() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver().returning();
        Activity search = openInvoices(d);

        // no hospital picked: nothing is asked
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("請選擇院區", awaitMessage(d, m -> m.contains("選擇院區"), 3000));
        closeDialog();
        assertEquals(InvoiceActivity.class, d.settle(500).getClass());

        // a start after the end
        tapHospital(search, LINKOU);
        search.findViewById(R.id.radBtnCustom).performClick();
        pickDate(d, search, R.id.txvStartDate, Data.today().minusDays(1));
        pickDate(d, search, R.id.txvEndDate, Data.today().minusDays(10));
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("請確認開始與結束時間是否正確", awaitMessage(d, m -> m.contains("開始與結束時間"), 3000));
        closeDialog();
        assertEquals(InvoiceActivity.class, d.settle(500).getClass());

        // 基隆 alone, the last month: the server has none and says so (isSuccess "N"); the list stays hidden
        tapHospital(search, LINKOU);
        tapHospital(search, KEELUNG);
        search.findViewById(R.id.radBtnMonth).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        Activity query = awaitScreen(d, InvoiceQueryActivity.class, 5000);
        String msg = awaitMessage(d, m -> m.contains("查無"), 15000);
        assertEquals("第二院區 " + Data.today().minusMonths(1).format(SLASHED) + "～" + Data.today().format(SLASHED)
                + " 查無發票資料", msg);
        assertEquals(View.GONE, query.findViewById(R.id.listView).getVisibility());
        assertEquals("", text(query, R.id.txvTotalPrice));
    }

    private static Instrumentation.ActivityMonitor copying;

    @After
    public void sendAsIs() {
        if (copying != null) InstrumentationRegistry.getInstrumentation().removeMonitor(copying);
        copying = null;
    }

    // ---- what a member does -------------------------------------------------------------------------------

    /** Logged in as the data set's member, the health-manager menu's 電子發票查詢 row. */
    static Activity openInvoices(AppDriver d) throws Exception {
        extrasCopiedWhenSent();
        Activity menu = HealthManagerTest.logIn(d, HealthManagerTest.healthLogin(d), HealthManagerTest.ACCOUNT,
                HealthManagerTest.PASSWORD);
        MenusTest.tapRow(menu.findViewById(R.id.lst_static_data), "電子發票查詢");
        return awaitScreen(d, InvoiceActivity.class, 5000);
    }

    /**
     * As Android does when a screen starts another: the new screen gets the extras as they were when sent (a
     * parcelled copy), not the lists the sender goes on changing (the search screen empties its lists of picked
     * hospitals right after sending them).
     */
    static void extrasCopiedWhenSent() {
        InstrumentationRegistry.getInstrumentation().addMonitor(copying = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Parcel p = Parcel.obtain();
                    try {
                        extras.writeToParcel(p, 0);
                        p.setDataPosition(0);
                        intent.replaceExtras(Bundle.CREATOR.createFromParcel(p));
                    } finally {
                        p.recycle();
                    }
                }
                return null;
            }
        });
    }

    /** Taps a hospital of the grid (picks it, or drops it when picked). */
    static void tapHospital(Activity search, int position) {
        GridView grid = search.findViewById(R.id.gridView);
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(item, position, grid.getAdapter().getItemId(position));
    }

    /** Taps a date field, picks the date in the picker and taps OK. */
    static void pickDate(AppDriver d, Activity search, int field, LocalDate date) throws Exception {
        search.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) awaitDialog(d, dlg -> dlg instanceof DatePickerDialog, 5000);
        assertTrue(picker.isShowing());
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        MenusTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(date.format(SLASHED), text(search, field));
    }

    static ListView awaitInvoices(AppDriver d, Activity query) throws Exception {
        ListView list = query.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 15000;
        while ((list.getAdapter() == null || list.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) d.settle(200);
        assertTrue("the invoices are listed", list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    static String daysAgo(int days) {
        return Data.today().minusDays(days).format(SLASHED);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
