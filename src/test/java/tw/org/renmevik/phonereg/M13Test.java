package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Answer;
import standin.StandInServer;
import standin.SurgeryReserveMethods;
import tw.org.renmevik.phonereg.M13.Fragment_ReserveList;
import tw.org.renmevik.phonereg.M13.M13_I01_MedQuickReserve;

/**
 * Quick chronic-refill reservation (M13_I01_MedQuickReserve) from the outpatient menu's row: the network password,
 * the reserved and reservable refills, a reservation and its refusals, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class M13Test {

    /**
     * Year/month/day with zero padding, slash-separated, which is how the reservable row and the
     * success message show the pickup window.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void reserveARefillAndSeeItReserved() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity screen = openReserve(d);
        queryWithPassword(d, screen, "K220135793", 1958, 2, 14, "2468");

        // The password dialog's OK starts the list reads, and the row assertions below need the
        // list fragment's view in place first.
        awaitReserveList(d, screen);
        assertEquals(Collections.singletonList("家庭醫學科 領藥號 105"), rows(screen, R.id.lay_m13_reserved));
        LocalDate today = standin.Data.today();
        String range = today.plusDays(3).format(SLASHED) + "~" + today.plusDays(12).format(SLASHED);
        assertEquals(Collections.singletonList("心臟內科 " + range + " 預約"), rows(screen, R.id.lay_m13_can_reserve));

        // Each reservable row carries its own reserve button, so it is looked up inside the first
        // row rather than on the screen.
        View reserve = ((ViewGroup) screen.findViewById(R.id.lay_m13_can_reserve)).getChildAt(0).findViewById(R.id.btn_m13_reserve);
        reserve.performClick();
        String msg = MenusTest.awaitMessage(d, m -> m.startsWith("預約成功"), 15000);
        assertEquals("預約成功，領藥號 106，請於 " + range + " 持健保卡至第三院區門診藥局領藥。", msg);
        // A successful reservation hides that row's button, while the refused case below keeps it
        // visible.
        assertEquals(View.INVISIBLE, reserve.getVisibility());
        assertEquals("106", SurgeryReserveMethods.of(server.state()).reservations.get("3|R3000201").get("Getdgno"));

        // OK reads both lists again: the refill is now among the reserved ones
        MenusTest.closeDialog();
        // Closing the message triggers a reread, so this polls until a second reserved row appears
        // or 15 seconds pass, and the assertions then report what was there.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && rows(screen, R.id.lay_m13_reserved).size() < 2) d.settle(150);
        // The expected order puts the new 心臟內科 row before the earlier reservation.
        assertEquals(Arrays.asList("心臟內科 領藥號 106", "家庭醫學科 領藥號 105"), rows(screen, R.id.lay_m13_reserved));
        assertEquals(Collections.emptyList(), rows(screen, R.id.lay_m13_can_reserve));
        // With no reservable rows left, the empty label takes their place.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_m13_can_reserve_empty).getVisibility());
    }

    @Test
    public void aRefillReservedMeanwhileIsRefusedAndTheScreenCloses() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity screen = openReserve(d);
        queryWithPassword(d, screen, "K220135793", 1958, 2, 14, "2468");
        awaitReserveList(d, screen);

        // reserved from another phone while this list was open
        SurgeryReserveMethods.of(server.state()).reservations.put("3|R3000201",
                Answer.row("Getdgno", "120", "idNumber", "K220135793", "time", ""));
        View reserve = ((ViewGroup) screen.findViewById(R.id.lay_m13_can_reserve)).getChildAt(0).findViewById(R.id.btn_m13_reserve);
        reserve.performClick();
        Dialog refused = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).startsWith("此處方箋已預約"), 15000);
        assertEquals("此處方箋已預約，領藥號 120", MenusTest.messageOf(refused));
        // A refusal leaves the row's button visible.
        assertEquals(View.VISIBLE, reserve.getVisibility());
        MenusTest.press(refused, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the refusal finishes the activity.
        assertTrue("OK leaves the screen", screen.isFinishing());
    }

    @Test
    public void emptyPasswordIsCaughtAndAWrongOneIsRefused() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity screen = openReserve(d);

        // A password of only spaces gets the app's own prompt for the password.
        queryWithPassword(d, screen, "K220135793", 1958, 2, 14, "  ");
        String msg = MenusTest.awaitMessage(d, m -> m.contains("查詢密碼"), 5000);
        assertEquals("請輸入網路查詢密碼", msg);
        MenusTest.closeDialog();

        // the query again with a wrong password: the server says no, and no list is read
        queryWithPassword(d, screen, "K220135793", 1958, 2, 14, "1357");
        // The awaited message must carry both the server's code and its text.
        msg = MenusTest.awaitMessage(d, m -> m.contains("網路密碼"), 15000);
        assertTrue(msg, msg.contains("[WS099011]") && msg.contains("網路密碼錯誤"));
        MenusTest.closeDialog();
        d.settle(300);
        // After the refusal the frame holds no reserve list, and the screen stays open for another
        // try.
        assertTrue(!(screen.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_ReserveList));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aPatientWithoutRefillsIsToldSo() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity screen = openReserve(d);
        // This patient is queried without the password step, and the no-refills message is the
        // first thing awaited.
        query(d, screen, "H224719033", 2015, 6, 1);

        String msg = MenusTest.awaitMessage(d, m -> m.contains("慢性處方箋"), 15000);
        assertEquals("目前沒有可預約的慢性處方箋", msg);
        MenusTest.closeDialog();
        // Even with no refills the list fragment opens, with both empty labels shown.
        awaitReserveList(d, screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_m13_reserved_empty).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_m13_can_reserve_empty).getVisibility());
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 門診 → (notices) → 慢箋快速預約. */
    static Activity openReserve(AppDriver d) throws Exception {
        Activity menu = MenusTest.mainMenu(d, "3");
        Activity list = MenusTest.openOutpatientMenu(d, menu);
        MenusTest.tapRow(list.findViewById(R.id.lst_static_data), "慢箋快速預約");
        Activity screen = d.settle(5000);
        assertEquals(M13_I01_MedQuickReserve.class, screen.getClass());
        // The hospital chosen on the main menu reaches the screen as the "hospital" intent extra.
        assertEquals("3", screen.getIntent().getStringExtra("hospital"));
        assertEquals(screen.getString(R.string.MedQuick_Title),
                ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());
        return screen;
    }

    static void query(AppDriver d, Activity screen, String id, int year, int month, int day) throws Exception {
        // The ID and birthday form is shared with M12's screen, so its query helper is reused.
        M12Test.query(d, screen, id, year, month, day);
    }

    /** The query, then the network password in the dialog that asks for it. */
    static void queryWithPassword(AppDriver d, Activity screen, String id, int year, int month, int day, String password)
            throws Exception {
        query(d, screen, id, year, month, day);
        // The password dialog is recognised by its password field rather than by its message.
        Dialog ask = MenusTest.awaitDialog(d, dlg -> dlg.findViewById(R.id.edt_dialog_password) != null, 15000);
        ((EditText) ask.findViewById(R.id.edt_dialog_password)).setText(password);
        MenusTest.press(ask, DialogInterface.BUTTON_POSITIVE);
    }

    static void awaitReserveList(AppDriver d, Activity screen) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            // Both checks must pass so that rows() can find the containers, and the loop gives up
            // after 15 seconds.
            if (screen.getFragmentManager().findFragmentById(R.id.frame) instanceof Fragment_ReserveList
                    && screen.findViewById(R.id.lay_m13_reserved) != null) return;
        }
        // On a timeout, the message of a still-showing dialog goes into the failure text, which
        // surfaces a server error as the cause.
        Dialog dlg = ShadowDialog.getLatestDialog();
        throw new AssertionError("no reserve list" + (dlg != null && dlg.isShowing() ? "; dialog: " + MenusTest.messageOf(dlg) : ""));
    }

    /** The texts of each row in a row container. */
    static List<String> rows(Activity screen, int container) {
        ViewGroup g = screen.findViewById(container);
        List<String> out = new ArrayList<>();
        // For example, a row whose views hold 家庭醫學科, 領藥號 and 105 becomes "家庭醫學科 領藥號 105".
        for (int i = 0; i < g.getChildCount(); i++) out.add(String.join(" ", MenusTest.textsIn(g.getChildAt(i))));
        return out;
    }
}
