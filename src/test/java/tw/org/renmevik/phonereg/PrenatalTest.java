/*
 * Each test drives the prenatal handbook screens under Robolectric. It calls StandIn.server(),
 * builds an AppDriver and signs a member in through the health-manager login (memberMenu), then
 * taps the handbook row (prenatalHome). After each click the test runs the main looper with
 * d.settle, or polls with await, until the asynchronous server calls have filled an adapter,
 * filled a field or closed a loading dialog. Where the test keeps the server, it then reads what
 * was stored through PrenatalMethods.of(server.state()). Expected dates are built from
 * LocalDate.now() and fixed day offsets, so they match data that the server places relative to
 * today.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitDialog;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.awaitViewIntent;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.messageOf;
import static tw.org.renmevik.phonereg.MenusTest.press;
import static tw.org.renmevik.phonereg.MenusTest.rowTexts;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;
import static tw.org.renmevik.phonereg.MenusTest.textsIn;
import static tw.org.renmevik.phonereg.MenusTest.titleOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PrenatalMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M22.CM22I01_Prenatal_Main;
import tw.org.renmevik.phonereg.M22.CM22I02_PrnatalVisitCard;
import tw.org.renmevik.phonereg.M22.CM22I03_PrenatalVisitSingle;
import tw.org.renmevik.phonereg.M22.CM22I04_SelfMeasure_Main;
import tw.org.renmevik.phonereg.M22.CM22I05_SelfMeasure_Single;
import tw.org.renmevik.phonereg.M22.CM22I06_MeasureS32_Main;
import tw.org.renmevik.phonereg.M22.CM22I07_Measure_S32_Record;
import tw.org.renmevik.phonereg.M22.CM22I08_BabyCard;
import tw.org.renmevik.phonereg.M22.CM22I09_HealthEdu;
import tw.org.renmevik.phonereg.M22.CM22I10_BabyMain;
import tw.org.renmevik.phonereg.M22.CM22I11_Picture_Lists;
import tw.org.renmevik.phonereg.M22.CM22I13_LabData;
import tw.org.renmevik.phonereg.M22.CM22I14_LabData_Detail;
import tw.org.renmevik.phonereg.M22.baseclass.CVaccine;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * The prenatal care handbook (M22) as a signed-in health-manager member opens it from the member menu
 * (CStaticData healthmgr_list), against the stand-in server: the pregnancy, the visit card, self-measurements,
 * fetal-movement counts, the baby card, lab reports, ultrasound pictures, health education, and the home's
 * checks (hospital without the handbook, member without a chart or a pregnancy, abnormal diabetes screening).
 */
@RunWith(RobolectricTestRunner.class)
public class PrenatalTest {

    /** In the data set: pregnant (week 28), normal screening, an earlier baby, three lab reports, ultrasound. */
    static final String MOTHER = "K223456780";
    /**
     * The chart number the home shows for MOTHER. It is also the key under which the server keeps
     * her measurements.
     */
    static final String MOTHER_CHART = "10000011";
    /** In the data set: pregnant, diabetes screening above the normal range. */
    static final String GDM_MOTHER = "E224680132";

    /**
     * The day format the screens print. Every expected date is formatted with it so that it
     * compares equal to the rendered text.
     */
    static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void prenatalHomeShowsThePregnancyAndTheVisitCardItsHistory() throws Exception {
        // The returned server is not kept, because this test checks only what the screens show.
        StandIn.server();
        AppDriver d = new AppDriver();
        // Hospital "1" opens the handbook. Hospital "2" answers that the function is not open, as
        // the test further down shows.
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");

        assertEquals("吳佳穎", text(home, R.id.txt_m22i01_parturient));
        assertEquals(MOTHER_CHART, text(home, R.id.txt_m22i01_patno));
        assertEquals("示範醫院 第一院區", text(home, R.id.txt_m22i01_ADT));
        // The due date is the last period plus 280 days. She is 196 days (28 weeks × 7) along, so
        // the expected value is today − 196 + 280, which is 84 days from today.
        assertEquals(LocalDate.now().minusDays(196).plusDays(280).format(SLASHED), text(home, R.id.txt_m22i01_EDC));
        assertEquals("自然產", text(home, R.id.txt_m22i01_bornt));
        assertEquals("28", text(home, R.id.txt_m22i01_no_week));
        // Without this wait, the check below would also pass while the screening answer is still
        // on its way.
        awaitScreening(d, home);
        Dialog last = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null if this test has shown no dialog at all, so both cases count
        // as no warning.
        assertTrue("a normal screening gives no warning", last == null || !last.isShowing());

        home.findViewById(R.id.btn_m22i02_prnatal_visit_card).performClick();
        // The click starts a new screen; settle runs the looper and returns the screen now on top.
        Activity card = d.settle(3000);
        assertEquals(CM22I02_PrnatalVisitCard.class, card.getClass());
        ViewPager pager = card.findViewById(R.id.vp_m22i02_datas);
        // The pager gets its adapter only after the visit data has arrived, and its pages exist
        // only once they are added as children.
        await(d, () -> pager.getAdapter() != null && pager.getChildCount() > 0, 15000);
        // The weight history below lists four visits, so the last index, 3, is the latest visit.
        assertEquals("the card opens on the latest visit", 3, pager.getCurrentItem());
        // The page is found by its date text, not by index, because a ViewPager holds only the
        // pages near the current one as children, in no fixed order.
        View latest = page(pager, LocalDate.now().minusDays(14).format(SLASHED));
        assertEquals("26週", text(latest, R.id.txt_m22i02_pernatal_data_1));
        assertEquals("60.2kg", text(latest, R.id.txt_m22i02_pernatal_data_2));
        assertEquals("118mmHg", text(latest, R.id.txt_m22i02_pernatal_data_3));
        assertEquals("頭位", text(latest, R.id.txt_m22i02_pernatal_data_9));

        // The second data panel is the weight. Tapping it opens the one-item history for that
        // value.
        latest.findViewById(R.id.ll_m22i02_pernatal_visit_2).performClick();
        Activity weight = d.settle(3000);
        assertEquals(CM22I03_PrenatalVisitSingle.class, weight.getClass());
        assertEquals("體重", text(weight, R.id.txt_m22i03_title));
        // Rows are newest first, one per visit, 42 days apart: 14, 56, 98 and 140 days ago.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(14).format(SLASHED) + " 60.2kg",
                        LocalDate.now().minusDays(56).format(SLASHED) + " 57.8kg",
                        LocalDate.now().minusDays(98).format(SLASHED) + " 54.6kg",
                        LocalDate.now().minusDays(140).format(SLASHED) + " 52.0kg"),
                rowTexts(weight.findViewById(R.id.lst_m22i03_data)));
        // A child in the chart layout means the chart view was added after the data came back.
        assertEquals("the weight chart is drawn", 1, ((ViewGroup) weight.findViewById(R.id.lo_m022i03_chart)).getChildCount());
    }

    @Test
    public void selfMeasurementAddedReadsBackInItsList() throws Exception {
        // The server is kept so that the stored measurement can be read back at the end.
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");

        home.findViewById(R.id.btn_m22i01_self_measure).performClick();
        Activity main = d.settle(3000);
        assertEquals(CM22I04_SelfMeasure_Main.class, main.getClass());
        ExpandableListView groups = main.findViewById(R.id.eplv_m22i04_datas);
        // The adapter is set once the measurement groups have come back from the server.
        await(d, () -> groups.getExpandableListAdapter() != null, 15000);
        ExpandableListAdapter a = groups.getExpandableListAdapter();
        // child() reads every text of one child row. Group 0 is the newest day (yesterday) and
        // group 1 is three days earlier. Child 0 of each group is the systolic pressure.
        assertEquals(Arrays.asList("血壓-收縮壓", LocalDate.now().minusDays(1).format(SLASHED), "116", "mmHg"), child(groups, 0, 0));
        assertEquals(Arrays.asList("血壓-收縮壓", LocalDate.now().minusDays(3).format(SLASHED), "112", "mmHg"), child(groups, 1, 0));
        // A child with no reading shows only its title and "-", with no date or unit.
        assertEquals(Arrays.asList("血糖-飯前血糖", "-"), child(groups, 0, 2));

        // tapChild goes through the list's item-click path, as a tap by the user would.
        tapChild(groups, 0, 2);
        Activity single = d.settle(3000);
        assertEquals(CM22I05_SelfMeasure_Single.class, single.getClass());
        assertEquals("血糖-飯前血糖", text(single, R.id.txt_m22i05_title));
        ListView list = single.findViewById(R.id.lv_m22i05_datas);
        await(d, () -> list.getAdapter() != null, 15000);
        // The mother has no stored fasting glucose readings yet, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        Dialog add = openAddDialog(d, single);
        ((EditText) add.findViewById(R.id.edt_m22i05_inputvalue_value)).setText("92");
        add.findViewById(R.id.btn_m22i05_dlg_save).performClick();
        // Waiting for a count of 1 covers the save request and the reload of the list that follows
        // it.
        await(d, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15000);
        // The new reading is dated today.
        assertEquals(Arrays.asList(LocalDate.now().format(SLASHED) + " 92"), rowTexts(list));

        // measures maps a chart number to its stored entries. Each entry is a map of field names
        // to string values.
        List<Map<String, String>> stored = PrenatalMethods.of(server.state()).measures.get(MOTHER_CHART);
        assertEquals(1, stored.size());
        // The item id that was stored with the fasting glucose value.
        assertEquals("S17", stored.get(0).get("ITID"));
        assertEquals("92", stored.get(0).get("VAL"));
    }

    @Test
    public void selfMeasurementNeedsAValueAndTheServerRefusesZero() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_self_measure).performClick();
        Activity main = d.settle(3000);
        ExpandableListView groups = main.findViewById(R.id.eplv_m22i04_datas);
        await(d, () -> groups.getExpandableListAdapter() != null, 15000);
        // Group 0, child 0 is the systolic pressure, which has two earlier readings.
        tapChild(groups, 0, 0);
        Activity single = d.settle(3000);
        assertEquals("血壓-收縮壓", text(single, R.id.txt_m22i05_title));
        ListView list = single.findViewById(R.id.lv_m22i05_datas);
        await(d, () -> list.getAdapter() != null, 15000);
        // These are the readings of yesterday (116) and of three days ago (112) seen in the
        // groups.
        assertEquals(2, list.getAdapter().getCount());

        // left empty: the code's own check, nothing is sent
        Dialog add = openAddDialog(d, single);
        ((EditText) add.findViewById(R.id.edt_m22i05_inputvalue_value)).setText("  ");
        // Spaces alone count as no input, so the app's own check stops the save before any
        // request.
        add.findViewById(R.id.btn_m22i05_dlg_save).performClick();
        String msg = awaitMessage(d, m -> m.contains("未輸入資料"), 5000);
        // The message is the app's empty-input text followed by the item title on a second line.
        assertEquals("-- 未輸入資料 --\n血壓-收縮壓", msg);
        // The message dialog is closed first, then the add dialog. The add dialog stays open after
        // a failed check, and dismissing it keeps the next awaitDialog from finding this old one.
        closeDialog();
        add.dismiss();

        // 0 is sent; the server answers "N" and the code shows its message
        add = openAddDialog(d, single);
        ((EditText) add.findViewById(R.id.edt_m22i05_inputvalue_value)).setText("0");
        // "0" passes the app's empty check, so it is sent and the server decides.
        add.findViewById(R.id.btn_m22i05_dlg_save).performClick();
        // Server refusals come back prefixed with "[H]".
        msg = awaitMessage(d, m -> m.startsWith("[H]"), 15000);
        assertEquals("[H]量測值須大於 0: 0", msg);
        // Nothing was stored: the chart has no entry at all in measures, so get returns null.
        assertEquals(null, PrenatalMethods.of(server.state()).measures.get(MOTHER_CHART));
        // The list still holds only the two earlier readings.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tenFetalMovementsAreTimedSavedAndListed() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_self_measure_s32).performClick();
        Activity records = d.settle(3000);
        assertEquals(CM22I06_MeasureS32_Main.class, records.getClass());
        ListView list = records.findViewById(R.id.lst_m22i06_datas);
        await(d, () -> list.getAdapter() != null, 15000);
        // One earlier count from yesterday, lasting 21 minutes.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(1).format(SLASHED) + " 21分00秒"), rowTexts(list));

        records.findViewById(R.id.btn_m22i06_new).performClick();
        Activity count = d.settle(3000);
        assertEquals(CM22I07_Measure_S32_Record.class, count.getClass());
        View save = count.findViewById(R.id.btn_m22i07_save);
        // Save stays hidden until ten movements have been counted.
        assertEquals(View.INVISIBLE, save.getVisibility());
        View timer = count.findViewById(R.id.cm_m22i07_chronometer);
        // Each tap counts one movement. Thirty seconds pass between taps, so there are nine gaps,
        // 9 × 30 = 270 s. No time passes after the tenth tap, so the count ends at 270 s.
        for (int i = 1; i <= 10; i++) {
            timer.performClick();
            if (i < 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertEquals("10 次", text(count, R.id.txt_m22i07_count));
        // Save appears once the count reaches ten.
        assertEquals(View.VISIBLE, save.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the time until Save doesn't count
        save.performClick();
        // Save closes the counting screen. backTo then resumes the records screen, which reloads
        // its list.
        backTo(d, records);
        await(d, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000);

        // The new count is listed first: 270 s shows as 04分30秒.
        assertEquals(LocalDate.now().format(SLASHED) + " 04分30秒", rowTexts(list).get(0));
        List<Map<String, String>> stored = PrenatalMethods.of(server.state()).measures.get(MOTHER_CHART);
        assertEquals("S32", stored.get(0).get("ITID"));
        // VAL is the duration in seconds.
        assertEquals("270", stored.get(0).get("VAL"));
    }

    @Test
    public void noTenMovementsInTwoHoursWarnsSavesAndMarksTheRow() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_self_measure_s32).performClick();
        Activity records = d.settle(3000);
        ListView list = records.findViewById(R.id.lst_m22i06_datas);
        await(d, () -> list.getAdapter() != null, 15000);
        records.findViewById(R.id.btn_m22i06_new).performClick();
        Activity count = d.settle(3000);

        View timer = count.findViewById(R.id.cm_m22i07_chronometer);
        // Two movements only, far below ten.
        timer.performClick();
        timer.performClick();
        // Moves the clock two hours forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120));
        // Robolectric never shows a window (its visibility stays GONE), so a Chronometer does not tick by itself:
        // deliver the tick Android would once two hours have passed
        Chronometer chronometer = (Chronometer) timer;
        // The tick handler now sees two hours gone with fewer than ten movements and raises the
        // warning.
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        Dialog warning = awaitDialog(d, dlg -> "異常提示".equals(titleOf(dlg)), 5000);
        assertTrue(messageOf(warning), messageOf(warning).startsWith("120分鐘內胎動次數小於(或等於)10次"));
        // Answering the warning saves the count and closes the counting screen, which is why the
        // records list grows to two.
        press(warning, DialogInterface.BUTTON_NEUTRAL);
        backTo(d, records);
        await(d, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000);

        // 120 minutes × 60 = 7200: the full two hours is stored, not the time of the second tap.
        assertEquals("7200", PrenatalMethods.of(server.state()).measures.get(MOTHER_CHART).get(0).get("VAL"));
        // getView with a null convertView builds a fresh row for inspection.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList(LocalDate.now().format(SLASHED), "120分00秒"), textsIn(row));
        // Only the two-hour count gets a background on its panel. The 21-minute row below has
        // none.
        assertNotNull("a count of two hours is marked", row.findViewById(R.id.lv_m22i06_row_panel).getBackground());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(null, older.findViewById(R.id.lv_m22i06_row_panel).getBackground());
    }

    @Test
    public void babyCardListsVaccinesKeepsATickAndBooksTheWellBabyClinic() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        // Clears vaccine ticks kept in the app's own SQLite database for this baby, so the Y/N
        // checks further down see only this test's tick.
        CM22I01_Prenatal_Main.mSQLite.execSQL("DELETE FROM Vaccine WHERE NBRNCHTNO = ?", new Object[] {"20000011"});

        home.findViewById(R.id.btn_m22i01_baby_card).performClick();
        Activity baby = d.settle(3000);
        assertEquals(CM22I10_BabyMain.class, baby.getClass());
        baby.findViewById(R.id.btn_m22i10_baby_card).performClick();
        Activity card = d.settle(3000);
        assertEquals(CM22I08_BabyCard.class, card.getClass());
        ViewPager pager = card.findViewById(R.id.vp_m22i08_datas);
        ListView vaccines = card.findViewById(R.id.lv_m22i08_datas);
        await(d, () -> pager.getAdapter() != null && pager.getChildCount() > 0, 15000);

        // In the data the baby was born 760 days ago. The birth line and every due date are
        // derived from that day.
        LocalDate born = LocalDate.now().minusDays(760);
        View page = pager.getChildAt(0);
        assertEquals("20000011", text(page, R.id.txt_m22i08_page_nbrnchtno));
        assertEquals(born.format(SLASHED) + " 08:30", text(page, R.id.txt_m22i08_page_nbbirth));
        // The schedule has twelve vaccine rows.
        assertEquals(12, vaccines.getAdapter().getCount());
        View second = vaccines.getAdapter().getView(1, null, vaccines);
        // Row 1 is due one month after birth, so its date is born.plusMonths(1).
        assertEquals(Arrays.asList("出生滿 1 個月", "B型肝炎遺傳工程疫苗第二劑", born.plusMonths(1).format(SLASHED)), textsIn(second));

        // Ticking row 1 writes column Vaccine1. The next column, Vaccine2, is expected to stay
        // "N".
        second.findViewById(R.id.img_m22i08_row_vaccine_check).performClick();
        // Runs work posted to the main looper before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = CVaccine.get_DBVaccine("20000011", CM22I01_Prenatal_Main.mSQLite);
        assertTrue(c.moveToFirst());
        assertEquals("Y", c.getString(c.getColumnIndexOrThrow("Vaccine1")));
        assertEquals("N", c.getString(c.getColumnIndexOrThrow("Vaccine2")));
        // The cursor is closed so that it does not hold the shared database.
        c.close();

        // Booking opens the doctor list of the well-baby clinic division at this hospital. The
        // extras carry the division and the hospital.
        card.findViewById(R.id.btn_m22i08_reg).performClick();
        Activity doctors = d.settle(3000);
        assertEquals(M03_I13_Reg_Doctor_List.class, doctors.getClass());
        assertEquals("1AC20A", doctors.getIntent().getStringExtra("divID"));
        assertEquals("健兒門診", doctors.getIntent().getStringExtra("divCName"));
        assertEquals("1", doctors.getIntent().getStringExtra("hospital"));
    }

    @Test
    public void labReportsListAndAReportWithItsDescription() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_labdata).performClick();
        Activity labs = d.settle(3000);
        assertEquals(CM22I13_LabData.class, labs.getClass());
        ListView list = labs.findViewById(R.id.lv_m22i13_datas);
        await(d, () -> list.getAdapter() != null, 15000);
        // Newest first: 20, 100 and 110 days ago.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(20).format(SLASHED) + " 妊娠糖尿病篩檢(75公克口服葡萄糖耐受試驗)",
                LocalDate.now().minusDays(100).format(SLASHED) + " 全血球計數",
                LocalDate.now().minusDays(110).format(SLASHED) + " 非侵入性胎兒染色體檢測"), rowTexts(list));

        // tapRow finds the row by its joined texts.
        tapRow(list, LocalDate.now().minusDays(110).format(SLASHED) + " 非侵入性胎兒染色體檢測");
        Activity report = d.settle(3000);
        assertEquals(CM22I14_LabData_Detail.class, report.getClass());
        assertEquals(LocalDate.now().minusDays(110).format(SLASHED), text(report, R.id.txt_m22i14_title));
        ListView rows = report.findViewById(R.id.lv_m22i14_data);
        // The first row is the column header; each chromosome follows as item, result and
        // reference.
        assertEquals(Arrays.asList("檢驗項目 結果 參考值", "第21對染色體 低風險 低風險", "第18對染色體 低風險 低風險",
                "第13對染色體 低風險 低風險"), rowTexts(rows));
        EditText desc = report.findViewById(R.id.txt_m22i14_lab_desc);
        // The description arrives after the rows and is shown only then, so the test waits for it
        // to become visible.
        await(d, () -> desc.getVisibility() == View.VISIBLE, 15000);
        assertTrue(desc.getText().toString(), desc.getText().toString().startsWith("本檢測由孕婦血液中的胎兒游離DNA篩檢"));
    }

    @Test
    public void ultrasoundPicturesOfThisPregnancyOnly() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_pictures).performClick();
        Activity pictures = d.settle(3000);
        assertEquals(CM22I11_Picture_Lists.class, pictures.getClass());
        ListView list = pictures.findViewById(R.id.lv_m22i11_datas);
        await(d, () -> list.getAdapter() != null, 15000);

        // The list shows two studies; the one from the earlier pregnancy is not among them.
        assertEquals("the study of the earlier pregnancy is left out", 2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(LocalDate.now().minusDays(60).format(SLASHED), text(newest, R.id.txt_m22i11_row_date));
        LinearLayout images = newest.findViewById(R.id.ll_m22i11_row_images);
        // The newest study has three images and the older one has two.
        assertEquals(3, images.getChildCount());
        // The first image has a drawable set, so its picture was loaded into the view.
        assertNotNull(((android.widget.ImageView) images.getChildAt(0)).getDrawable());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(LocalDate.now().minusDays(150).format(SLASHED), text(older, R.id.txt_m22i11_row_date));
        assertEquals(2, ((LinearLayout) older.findViewById(R.id.ll_m22i11_row_images)).getChildCount());
    }

    @Test
    public void healthEducationOpensThePageOfThisWeek() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity home = prenatalHome(d, "1", MOTHER, "吳佳穎");
        home.findViewById(R.id.btn_m22i01_health_edu).performClick();
        Activity edu = d.settle(3000);
        assertEquals(CM22I09_HealthEdu.class, edu.getClass());
        // A full-width space separates the hospital name from the week text.
        assertEquals("示範醫院 第一院區　懷孕第 28 週", text(edu, R.id.txt_m22i09_week));
        WebView web = edu.findViewById(R.id.wv_m22i09_content);
        // The loaded address carries the hospital id and the week shown on the screen, 28.
        assertEquals("https://www.hospital.example/healthedu/prenatal/?h=1&week=28", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void abnormalDiabetesScreeningWarnsAndBooksTheHighRiskClinicOnce() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        // Hospital "3" with the member whose screening is above range.
        Activity home = prenatalHome(d, "3", GDM_MOTHER, "周怡君");
        // The warning appears once the screening answer arrives.
        Dialog warning = awaitDialog(d, dlg -> messageOf(dlg).contains("妊娠糖尿病"), 15000);
        // The message is the member's name followed by a string resource.
        assertEquals("周怡君" + home.getString(R.string.m22_errmrk_msg), messageOf(warning));

        // The negative button books the clinic and opens the browser with the booking.
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        // The view intent's data is the registration page of hospital 3 with the new booking's
        // number.
        Intent browser = awaitViewIntent(home, 15000);
        assertEquals("https://register.hospital.example/green/?h=3&no=G000001", browser.getDataString());
        // Bookings are keyed by chart number. Exactly one entry shows that the booking was made
        // once.
        List<Map<String, String>> booked = PrenatalMethods.of(server.state()).registrations.get("10000012");
        assertEquals(1, booked.size());
        assertEquals("47100", booked.get(0).get("deptID"));
        assertEquals("D5001", booked.get(0).get("doctorID"));
        // opdDate is today in yyyyMMdd form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), booked.get(0).get("opdDate"));

        // opened again: she is registered, no warning
        home.findViewById(R.id.btn_m22i01_back).performClick();
        // Back closes the home and returns to the member list.
        Activity list = d.settle(3000);
        assertEquals(CStaticData.class, list.getClass());
        tapRow(list.findViewById(R.id.lst_static_data), "孕婦健康手冊");
        Activity again = d.settle(3000);
        // The home is opened again and the test waits for both its load and its screening answer
        // before checking for dialogs.
        awaitLoaded(d, again);
        awaitScreening(d, again);
        Dialog last = ShadowDialog.getLatestDialog();
        // Any dialog shown now must not be the diabetes warning, because she is already booked.
        assertFalse("no second warning", last != null && last.isShowing() && messageOf(last).contains("妊娠糖尿病"));
    }

    @Test
    public void hospitalWithoutTheHandbookSaysItIsNotOpen() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        // Hospital "2" does not offer the handbook.
        Activity list = memberMenu(d, "2", MOTHER, "吳佳穎");
        tapRow(list.findViewById(R.id.lst_static_data), "孕婦健康手冊");
        Activity home = d.settle(3000);
        assertEquals(CM22I01_Prenatal_Main.class, home.getClass());
        Dialog notOpen = awaitDialog(d, dlg -> "未開放功能".equals(titleOf(dlg)), 5000);
        assertEquals("抱歉\n本院區尚未開放此功能", messageOf(notOpen));
        // Confirming the notice closes the home.
        press(notOpen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void lapsedLoginNoChartOrNoPregnancyGetTheServersAnswerAndClose() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();

        // the member login has lapsed: WSH13A refuses
        Activity list = memberMenu(d, "1", MOTHER, "吳佳穎");
        // Clearing the token after login makes the first handbook call (WSH13A) refuse.
        CM999I01_MainMenu.theHealthMgrToken = "";
        String msg = openHomeAndAwaitError(d, list);
        // The message is the prefix, the service error code, a line break and the reason.
        assertEquals("[H][WS011003]\n授權碼錯誤或已失效，請重新登入", msg);

        // a member with no chart at the hospital: WSPatientBasic refuses
        list = memberMenu(d, "1", "Q120935179", "黃新來");
        // This member signs in but has no chart at this hospital.
        msg = openHomeAndAwaitError(d, list);
        assertEquals("[2][H][WS022008]\n示範醫院 第一院區查無病歷資料", msg);

        // a patient with no current pregnancy: the record comes back empty with the reason
        list = memberMenu(d, "1", "K220135793", "周淑惠");
        // This patient has a chart but no pregnancy on record.
        msg = openHomeAndAwaitError(d, list);
        assertEquals("[H][WS022002]\n查無示範醫院 第一院區本次懷孕之產檢資料", msg);
    }

    // ---- what a member does ---------------------------------------------------------------------------------

    /** Each member's account (stubs/server/data.json members); all have the password {@link HealthManagerTest#PASSWORD}. */
    static String account(String idNumber) {
        // Any number not listed, in practice K220135793, falls to the default account.
        switch (idNumber) {
            case MOTHER: return "jiaying.wu@example.com";
            case GDM_MOTHER: return "yijun.chou@example.com";
            case "Q120935179": return "hsinlai.huang@example.com";
            default: return "shuhui.chou@example.com";
        }
    }

    /** Starts the app at this hospital and signs the member in through the health-manager login; answers the member menu. */
    static Activity memberMenu(AppDriver d, String hospitalID, String idNumber, String name) throws Exception {
        // These singletons and statics outlive one screen. Clearing them makes each login start
        // signed out, whatever an earlier test left behind.
        M11_GlobalVar.getInstance().isHealthLogin = false;
        M11_GlobalVar.getInstance().memberInfo = null;
        CM999I01_MainMenu.theHealthMgrToken = "";
        Activity main = mainMenu(d, hospitalID);
        // Confirms that the main menu switched to the requested hospital before the login starts.
        assertEquals(hospitalID, CM999I01_MainMenu.theHospitalNow.hospital_id);
        main.findViewById(R.id.btn_m999i01_health_manager).performClick();
        // logIn answers the member list shown after a successful sign-in.
        Activity list = HealthManagerTest.logIn(d, d.settle(5000), account(idNumber), HealthManagerTest.PASSWORD);
        // Confirms that the account belongs to the expected member.
        assertEquals(name, M11_GlobalVar.getInstance().memberInfo.ChineseName);
        return list;
    }

    /** The member menu's prenatal row, then the home once its chain of calls has filled it. */
    static Activity prenatalHome(AppDriver d, String hospitalID, String idNumber, String name) throws Exception {
        Activity list = memberMenu(d, hospitalID, idNumber, name);
        tapRow(list.findViewById(R.id.lst_static_data), "孕婦健康手冊");
        Activity home = d.settle(3000);
        assertEquals(CM22I01_Prenatal_Main.class, home.getClass());
        awaitLoaded(d, home);
        return home;
    }

    /**
     * The week is the field the tests wait on as the sign that the home's calls have filled it.
     */
    static void awaitLoaded(AppDriver d, Activity home) throws Exception {
        await(d, () -> text(home, R.id.txt_m22i01_no_week).length() > 0, 20000);
    }

    /** Once the home is loaded: until the screening check (WS81) has its answer, that is its loading dialog has closed. */
    static void awaitScreening(AppDriver d, Activity home) throws Exception {
        // The loading text of the screening call. A dialog that is still showing with this text
        // means the answer has not come back.
        String loading = home.getString(R.string.m22_load_exam_data);
        // Looks for any shown dialog that is still open with that loading text, and waits until
        // there is none.
        await(d, () -> ShadowDialog.getShownDialogs().stream().noneMatch(x -> x.isShowing()
                && x.findViewById(R.id.loadingMessage) instanceof TextView
                && loading.equals(((TextView) x.findViewById(R.id.loadingMessage)).getText().toString())), 15000);
    }

    /** Taps the prenatal row, waits for the home's error message, answers it and checks the home closes. */
    static String openHomeAndAwaitError(AppDriver d, Activity list) throws Exception {
        tapRow(list.findViewById(R.id.lst_static_data), "孕婦健康手冊");
        Activity home = d.settle(3000);
        assertEquals(CM22I01_Prenatal_Main.class, home.getClass());
        // Error messages start with "[". Loading messages also may, so those containing the
        // loading word are left out.
        Dialog dlg = awaitDialog(d, x -> messageOf(x).startsWith("[") && !messageOf(x).contains("讀取中"), 20000);
        String msg = messageOf(dlg);
        // button1 is the positive button. Some error dialogs have only the neutral one, button3,
        // so that one is pressed instead.
        View ok = dlg.findViewById(android.R.id.button1);
        if (ok == null || ok.getVisibility() != View.VISIBLE) ok = dlg.findViewById(android.R.id.button3);
        ok.performClick();
        // Runs the click's work so that the home has finished before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the home closes", home.isFinishing());
        // The member list is on top again.
        assertEquals(list, d.settle(2000));
        return msg;
    }

    /** Waits until the screen on top has closed and this one is on top again, then resumes it as Android would. */
    static void backTo(AppDriver d, Activity below) throws Exception {
        // Polls until the top screen is the one below.
        await(d, () -> d.top() == below, 15000);
        // AppDriver does not run the lifecycle of the screens below the top one
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
    }

    static Dialog openAddDialog(AppDriver d, Activity single) throws Exception {
        // The add dialog has the value input, so its presence tells this dialog apart from any
        // other.
        single.findViewById(R.id.btn_m22i05_new).performClick();
        return awaitDialog(d, dlg -> dlg.findViewById(R.id.edt_m22i05_inputvalue_value) != null, 5000);
    }

    static List<String> child(ExpandableListView list, int group, int child) {
        // getChildView with a null convertView builds a fresh row whose texts can be read.
        return textsIn(list.getExpandableListAdapter().getChildView(group, child, false, null, list));
    }

    static void tapChild(ExpandableListView list, int group, int child) {
        // performItemClick needs the flat position in the expanded list. The packed group/child
        // position is turned into that position here.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The id is passed as 0.
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
    }

    /** The pager's page that shows this visit date. */
    static View page(ViewPager pager, String date) {
        // Checks each page now attached to the pager for the visit date. It fails if the page for
        // that date is not attached.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (date.equals(text(pager.getChildAt(i), R.id.txt_m22i02_dodat))) return pager.getChildAt(i);
        throw new AssertionError("no page of " + date);
    }

    static String text(Activity a, int id) {
        // Assumes the id names a TextView in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        // Assumes the id names a TextView inside the view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void await(AppDriver d, BooleanSupplier done, long millis) throws Exception {
        // The limit is wall-clock time. Each loop also runs the app for 150 ms through settle.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) return;
            d.settle(150);
        }
        // A last check after time runs out, so a condition that became true during the final
        // settle still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
