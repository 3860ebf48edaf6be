/*
 * Robolectric tests that start the app from the launcher with a hospital ID already saved in the
 * USERDATA preferences, then open the outpatient and settings menus and check the screens, extras,
 * dialogs and browser intents that follow. Each test calls StandIn.server() and builds an
 * AppDriver, and mainMenu then waits out the start-up dialogs. The dialog helpers poll
 * Robolectric's list of shown dialogs while the driver settles. awaitDialog stores the dialog it
 * found in the static field awaited, so closeDialog presses OK on that same dialog. The
 * user-action helpers are package-visible and PatientLogonTest reuses them.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.org.renmevik.phonereg.M00.M00_I00_About;
import tw.org.renmevik.phonereg.M00.M00_I02_MySetting;
import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * The main menu and the CStaticData menus it opens, the settings and the about screen, used as a patient would,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void registrationButtonListsRegOnlyRowsAndARowOpensItsScreen() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");

        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        // opening the outpatient menu fetches the hospital's registration notices (WS143) and shows them
        String notices = awaitMessage(d, m -> m.contains("休診"), 15000);
        // The notice is matched by 休診 above, and its full text is passed as the assertion message,
        // so a failure prints the whole notice.
        assertTrue(notices, notices.contains("起門診掛號請攜帶健保卡報到"));
        closeDialog();

        // The order is asserted exactly. rowTexts joins each row's visible labels with a space, so
        // a row with a single label compares equal to that label alone.
        assertEquals(Arrays.asList("網路掛號", "掛號查詢及取消", "看診進度查詢", "掛號紀錄", "報到", "慢箋快速預約", "檢查排程查詢", "領藥號碼查詢",
                        "掛號須知", "門診時刻表", "陪同就醫登記", "陪同就醫登記出示", "門診TOCC登記", "電子處方箋"),
                rowTexts(list.findViewById(R.id.lst_static_data)));

        // tapRow fails with the list of visible rows when no row has this text.
        tapRow(list.findViewById(R.id.lst_static_data), "網路掛號");
        Activity dept = d.settle(5000);
        assertEquals(M03_I06_Reg_Dept_List.class, dept.getClass());
        // The department screen gets the hospital ID the menu was started with, as a string extra.
        assertEquals("3", dept.getIntent().getStringExtra("hospital"));
        assertEquals("網路掛號", dept.getIntent().getStringExtra("title"));
    }

    @Test
    public void timetableRowOpensTheHospitalsScheduleFromWs116() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "5");
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        awaitMessage(d, m -> m.contains("健保卡"), 15000);
        closeDialog();

        tapRow(list.findViewById(R.id.lst_static_data), "門診時刻表");
        // The timetable row opens a browser rather than an app screen, so the test watches the
        // intents the list activity starts instead of the top screen.
        Intent browser = awaitViewIntent(list, 15000);
        assertEquals("https://www.hospital.example/opd/schedule/5.pdf", browser.getDataString());
    }

    @Test
    public void timetableOfAHospitalWithoutOneSaysNoData() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "7");
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        awaitMessage(d, m -> m.contains("健保卡"), 15000);
        closeDialog();

        tapRow(list.findViewById(R.id.lst_static_data), "門診時刻表");
        // The predicate skips any notice dialog still showing, so only a later message matches.
        // Here that message is the app's no-data string.
        String msg = awaitMessage(d, m -> !m.contains("健保卡"), 15000);
        assertEquals(list.getString(R.string.common_no_data), msg);
    }

    @Test
    public void settingChangedInMySettingIsStillSetOnTheNextStart() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        Activity setting = openSettingRow(d, menu, "個人設定");
        assertEquals(M00_I02_MySetting.class, setting.getClass());
        ToggleButton autoSave = setting.findViewById(R.id.btn_m00i02_autosave);
        assertTrue("auto-save starts off", !autoSave.isChecked());
        autoSave.performClick();
        Spinner hospitals = setting.findViewById(R.id.cmb_m0oi02_hospitalArea);
        // indexOf compares String.valueOf of each adapter item, so the spinner's items must render
        // their display name through toString.
        int first = indexOf(hospitals.getAdapter(), "示範醫院 第一院區");
        hospitals.setSelection(first);
        // The spinner reports a selection through posted callbacks, so the driver settles before
        // Save is pressed.
        d.settle(1000);
        setting.findViewById(R.id.btn_m00i02_save).performClick();
        d.settle(2000);
        assertTrue(setting.isFinishing());

        // the next start: the launcher again
        AppDriver again = new AppDriver();
        // The second start uses a new driver and does not call mainMenu, so the ID 3 written
        // earlier is not rewritten. Only what the settings screen saved can put the first branch's
        // name on the menu.
        again.start(AppDriver.launcher(), 20000);
        Activity menu2 = PatientLogonTest.awaitScreen(again, CM999I01_MainMenu.class, 20000); // after the start-up's AsyncTask
        dismissStartDialogs(again);
        assertEquals("示範醫院 第一院區", ((TextView) menu2.findViewById(R.id.txt_m999i01_hospitalname)).getText().toString());
        Activity setting2 = openSettingRow(again, menu2, "個人設定");
        assertTrue("auto-save is still on", ((ToggleButton) setting2.findViewById(R.id.btn_m00i02_autosave)).isChecked());
        // The spinner reopens at the same index that was picked before the restart.
        assertEquals(first, ((Spinner) setting2.findViewById(R.id.cmb_m0oi02_hospitalArea)).getSelectedItemPosition());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity menu = mainMenu(d, "3");
        Activity about = openSettingRow(d, menu, "關於");
        assertEquals(M00_I00_About.class, about.getClass());
        // The expected text is the versionName the package declares, not a literal.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(version, ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        // visibleTexts checks that the label is actually shown, not only that its text is set.
        assertTrue(AppDriver.visibleTexts(about).contains(version));
    }

    // ---- what a user does, shared with PatientLogonTest ------------------------------------------------------

    /** The main menu's 門診 button: the outpatient menu, once its notices are read. */
    static Activity openOutpatientMenu(AppDriver d, Activity menu) throws Exception {
        menu.findViewById(R.id.btn_m999i01_reg).performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        awaitMessage(d, m -> m.contains("健保卡"), 15000);
        closeDialog();
        return list;
    }

    /** Saves the hospital as a user's earlier choice, starts the app from the launcher and lands on the main menu. */
    static Activity mainMenu(AppDriver d, String hospitalID) throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the ID is stored before the launcher reads it. The mode
        // 0 is MODE_PRIVATE.
        ctx.getSharedPreferences("USERDATA", 0).edit().putString("hospitalID", hospitalID).commit();
        d.start(AppDriver.launcher(), 20000);
        Activity menu = PatientLogonTest.awaitScreen(d, CM999I01_MainMenu.class, 20000); // after the start-up's AsyncTask
        dismissStartDialogs(d);
        return menu;
    }

    /** Lets the start's version check finish (its progress dialog closes). */
    static void dismissStartDialogs(AppDriver d) throws Exception {
        // Polls for up to 15 seconds and returns as soon as no dialog shows. When the time runs
        // out it returns without failing, so a dialog that stays open surfaces later in the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Dialog dlg = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked. An older dialog still open beneath it is not
            // waited for.
            if (dlg == null || !dlg.isShowing()) return;
            d.settle(200);
        }
    }

    /** Taps the settings tab of the main menu, then the row with this text. */
    static Activity openSettingRow(AppDriver d, Activity menu, String row) throws Exception {
        TabLayout tabs = menu.findViewById(R.id.tab_m999i01_bottom);
        TabLayout.Tab setting = null;
        // The settings tab is found by its content description, not its position. If several tabs
        // match, the last one is used.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("setting".contentEquals(tabs.getTabAt(i).getContentDescription())) setting = tabs.getTabAt(i);
        assertNotNull(setting);
        setting.view.performClick();
        Activity list = d.settle(5000);
        assertEquals(CStaticData.class, list.getClass());
        tapRow(list.findViewById(R.id.lst_static_data), row);
        // The caller checks the class of the activity returned after the row tap.
        return d.settle(5000);
    }

    /** The texts the rows of a list show. */
    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        Adapter a = list.getAdapter();
        // Each row is built from the adapter, not taken from the ListView's children, so rows
        // scrolled out of view count as well.
        for (int i = 0; i < a.getCount(); i++) texts.add(String.join(" ", textsIn(rowView(list, i))));
        return texts;
    }

    /** The texts shown in a view and its children, in layout order. */
    static List<String> textsIn(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view drops its whole subtree, so hidden labels never match.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Text is trimmed and blank labels are skipped. For example, labels "A " and "" give
        // ["A"], which rowTexts joins to "A".
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(textsIn(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View rowView(ListView list, int i) {
        // A null convertView makes the adapter build a new row on each call. The ListView is
        // passed as the parent.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the row that shows this text. */
    static void tapRow(ListView list, String text) {
        // Rows are compared by exact joined text. With duplicates, the first matching row is
        // tapped.
        int i = rowTexts(list).indexOf(text);
        assertTrue("no row " + text + " in " + rowTexts(list), i >= 0);
        // performItemClick calls the list's item-click listener with the position and id that a
        // real tap would give.
        list.performItemClick(rowView(list, i), i, list.getAdapter().getItemId(i));
    }

    static int indexOf(Adapter a, String text) {
        // A missing item throws AssertionError instead of returning -1, so the test fails at the
        // lookup.
        for (int i = 0; i < a.getCount(); i++) if (text.equals(String.valueOf(a.getItem(i)))) return i;
        throw new AssertionError("no item " + text);
    }

    /** Runs the app until a showing dialog's message passes the test (the newest such dialog); answers that message. */
    static String awaitMessage(AppDriver d, Predicate<String> test, long millis) throws Exception {
        // The predicate sees each dialog's message. The matching dialog is remembered in awaited
        // through awaitDialog, ready for closeDialog.
        return messageOf(awaitDialog(d, dlg -> test.test(messageOf(dlg)), millis));
    }

    /** The message a dialog shows. */
    static String messageOf(Dialog dlg) {
        TextView tv = dlg.findViewById(android.R.id.message);
        // The framework's message view is read first. If it is empty or missing, a platform
        // AlertDialog falls back to the message its shadow stored, and any other dialog gives "".
        if (tv != null && tv.getText() != null && tv.getText().length() > 0) return tv.getText().toString();
        if (dlg instanceof android.app.AlertDialog) {
            CharSequence m = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dlg)).getMessage();
            return m == null ? "" : m.toString();
        }
        return "";
    }

    /** Taps OK on the dialog last awaited while it shows, else on the latest dialog. */
    static void closeDialog() {
        // awaited is used only while it still shows and is still in Robolectric's list of shown
        // dialogs; otherwise the newest dialog is used. Callers must have some dialog open.
        Dialog dlg = awaited != null && awaited.isShowing() && ShadowDialog.getShownDialogs().contains(awaited)
                ? awaited : ShadowDialog.getLatestDialog();
        // Clearing awaited keeps a later call from picking a dialog that is already closed.
        awaited = null;
        View ok = null;
        if (dlg instanceof android.app.AlertDialog)
            ok = ((android.app.AlertDialog) dlg).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        else if (dlg instanceof androidx.appcompat.app.AlertDialog)
            ok = ((androidx.appcompat.app.AlertDialog) dlg).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // A visible positive button is clicked so its listener runs. Dialogs without one are
        // dismissed directly.
        if (ok != null && ok.getVisibility() == View.VISIBLE) ok.performClick();
        else dlg.dismiss();
        // Idling the main looper runs the work the click posted, such as finishing an activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog awaitDialog or awaitMessage found last. */
    private static Dialog awaited;

    /** Runs the app until a showing dialog (the newest, if several) passes the test; answers that dialog. */
    static Dialog awaitDialog(AppDriver d, Predicate<Dialog> test, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        List<String> seen = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            d.settle(150);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // seen is cleared on each pass, so the failure lists only what was showing at the last
            // poll.
            seen.clear();
            // The list is walked from its end, so the newest matching dialog wins. Showing dialogs
            // that do not match are recorded for the failure message.
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog dlg = shown.get(i);
                if (!dlg.isShowing()) continue;
                // The assignment records the found dialog for closeDialog.
                if (test.test(dlg)) return awaited = dlg;
                seen.add(titleOf(dlg) + " / " + messageOf(dlg));
            }
        }
        throw new AssertionError("no such dialog; showing: " + seen);
    }

    /** The title a dialog shows. */
    static String titleOf(Dialog dlg) {
        // A platform AlertDialog keeps its title in its shadow. Other dialogs are read from
        // appcompat's alertTitle view, and a dialog without one gives "".
        if (dlg instanceof android.app.AlertDialog) {
            CharSequence t = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dlg)).getTitle();
            return t == null ? "" : t.toString();
        }
        TextView tv = dlg.findViewById(androidx.appcompat.R.id.alertTitle);
        return tv == null ? "" : tv.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL) of a dialog. */
    static void press(Dialog dlg, int which) {
        // Callers pass either a platform or an appcompat AlertDialog, since any other dialog type
        // is cast to the appcompat one.
        View b = dlg instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dlg).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dlg).getButton(which);
        assertNotNull("no button " + which, b);
        b.performClick();
        // Idling runs the button's posted work before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until it asks to view a web address (a browser); answers that intent. */
    static Intent awaitViewIntent(Activity from, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass idles the main looper, then peeks without removing at the head of the
            // started-intent queue. Only that head is examined.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) return next;
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(40);
        }
        throw new AssertionError("no web address was opened");
    }
}
