/*
 * Opens the shortcut screen with the resolved intent the main menu would fire, toggles rows in its
 * editor fragment and checks which rows the list shows. The helpers work on the
 * CustomFunctionFragment in R.id.frame. rowTitles forces a measure and layout of its RecyclerView,
 * so the rows exist without a real window. tapRow reuses that pass to click a row by its title,
 * then idles the looper so the click's effects run. Results the app asks for are answered by hand
 * with receiveResult, and permission answers go through onRequestPermissionsResult.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.client.android.Intents;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.customFunction.CustomFunction;
import tw.org.renmevik.phonereg.customFunction.CustomFunctionFragment;

/**
 * The user's shortcuts (CustomFunction), opened by the action Main2018 fires (ACTION_CUSTOM_FUNCTION with
 * EXTRA_FUNCTION -1): choose shortcuts in the editor, see them listed, and use them (a screen, the QR check-in,
 * the payment app).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFunctionTest {

    @Test
    public void chosenShortcutsAreListedAndOpenTheirFunctions() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        // d.start follows any screens the intent starts and returns whichever activity ends up on
        // top.
        Activity shortcuts = d.start(customFunctionIntent(), 5000);
        assertEquals(CustomFunction.class, shortcuts.getClass());
        assertEquals(shortcuts.getString(R.string.CustomFunction_Title), text(shortcuts, R.id.title));
        // Before any shortcut is chosen, the list is empty.
        assertEquals(List.of(), rowTitles(shortcuts)); // nothing chosen yet
        View editor = shortcuts.findViewById(R.id.right);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(shortcuts.getString(R.string.CustomFunction_Reg_Editor), ((TextView) editor).getText().toString());

        // The editor button switches the list to every offered shortcut and hides itself while
        // editing.
        editor.performClick();
        d.settle(1000);
        assertEquals(View.INVISIBLE, shortcuts.findViewById(R.id.right).getVisibility());
        assertEquals(List.of("網路掛號", "掛號查詢及取消", "看診進度查詢", "掛號紀錄", "掃描報到", "行動支付", "手術進度查詢"),
                rowTitles(shortcuts));
        // Each tap toggles one row, so 看診進度查詢, tapped twice, ends unchecked and three shortcuts
        // stay chosen.
        for (String choice : new String[] {"行動支付", "看診進度查詢", "網路掛號", "掃描報到", "看診進度查詢"}) tapRow(d, shortcuts, choice);
        PreferenceScreen screen = fragment(shortcuts).getPreferenceScreen();
        // By position in the editor's list, row 0 (網路掛號) is checked and row 2 (看診進度查詢) is not,
        // which matches the toggles above.
        assertTrue(((CheckBoxPreference) screen.getPreference(0)).isChecked());
        assertTrue(!((CheckBoxPreference) screen.getPreference(2)).isChecked());

        shortcuts.findViewById(R.id.btn_activity_back).performClick(); // back to the list
        d.settle(1000);
        assertEquals(CustomFunction.class, d.top().getClass());
        assertEquals(View.VISIBLE, shortcuts.findViewById(R.id.right).getVisibility());
        // Although 行動支付 was tapped first, the list orders chosen shortcuts by their keys, not by
        // when they were tapped.
        assertEquals(List.of("網路掛號", "掃描報到", "行動支付"), rowTitles(shortcuts)); // in the order of their keys

        // a screen: with the hospital
        tapRow(d, shortcuts, "網路掛號");
        // settle follows the screen that the row starts.
        Activity reg = d.settle(5000);
        assertEquals(M03_I06_Reg_Dept_List.class, reg.getClass());
        assertEquals("3", reg.getIntent().getStringExtra("hospital"));
        // finish plus settle pops the screen off AppDriver's stack, so the shortcut screen is back
        // on top.
        reg.finish();
        d.settle(2000);
        assertEquals(shortcuts, d.top());

        // the QR check-in: the camera is allowed, the scanner reads a check-in code
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        tapRow(d, shortcuts, "掃描報到");
        // The scanner is started for a result; taking both records here means settle has nothing
        // left to launch itself.
        ShadowActivity.IntentForResult asked = shadowOf(shortcuts).getNextStartedActivityForResult();
        shadowOf(shortcuts).getNextStartedActivity();
        assertNotNull("the scanner starts", asked);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", asked.intent.getComponent().getClassName());
        // Plays the scanner's answer: a QR code whose URL carries hiddenCode, which reaches the
        // check-in screen as an extra.
        shadowOf(shortcuts).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "https://app.hospital.example/checkin?hiddenCode=HC3001&type=1")
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        Activity checkIn = d.settle(5000);
        assertEquals(M15_I01_Activity.class, checkIn.getClass());
        assertEquals("HC3001", checkIn.getIntent().getStringExtra("hiddenCode"));
        checkIn.finish();
        d.settle(2000);

        // the payment app: not installed here, so its download is offered
        tapRow(d, shortcuts, "行動支付");
        // No payment app is installed in the sandbox, so the app shows its payment message, which
        // is matched by substring.
        assertEquals(shortcuts.getString(R.string.payment_disable_msg), awaitMessage(d, m -> m.contains("行動支付"), 5000));
    }

    @Test
    public void checkInWithoutTheCameraAllowedExplainsWhatIsNeeded() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        mainMenu(d, "3");
        Activity shortcuts = d.start(customFunctionIntent(), 5000);
        // The editor chooses the check-in shortcut; the camera permission is never granted in this
        // test, because AppDriver grants only network and overlay permissions.
        shortcuts.findViewById(R.id.right).performClick();
        d.settle(1000);
        tapRow(d, shortcuts, "掃描報到");
        shortcuts.findViewById(R.id.btn_activity_back).performClick();
        d.settle(1000);

        tapRow(d, shortcuts, "掃描報到");
        // Without the camera permission, tapping the row asks for it instead of starting the
        // scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(shortcuts).getLastRequestedPermission().requestedPermissions[0]);
        // the user says no (and not to ask again): the app tells which permission the function needs
        shortcuts.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        String msg = awaitMessage(d, m -> m.contains("權限"), 5000);
        assertEquals(shortcuts.getString(R.string.PERMISSION_MESSAGE, shortcuts.getString(R.string.PERMISSION_CAMERA)), msg);
        // The shortcut screen stays on top, since nothing was started after the refusal.
        assertEquals(shortcuts, d.top());
        closeDialog();
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** The intent Main2018 fires for its custom-function item, resolved by the package manager as Android does. */
    private static Intent customFunctionIntent() {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Only the action and the package are set; the component comes from resolveActivity, so
        // the test fails if no activity declares the action.
        Intent intent = new Intent("tw.org.renmevik.phonereg.ACTION_CUSTOM_FUNCTION").setPackage(ctx.getPackageName())
                .putExtra("hospital", "3").putExtra("hospitalID", "3").putExtra("hospitalName", "示範醫院 第三院區")
                .putExtra("EXTRA_FUNCTION", -1).putExtra("KEY_FUNCTION_EDIT", false);
        ResolveInfo target = ctx.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("an activity takes the action", target);
        // An explicit class name is needed because AppDriver.launch loads the class named by the
        // intent's component.
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    private static CustomFunctionFragment fragment(Activity a) {
        return (CustomFunctionFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The titles the shown preference list's rows show, top to bottom. */
    private static List<String> rowTitles(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment(a).getListView();
        // Sets a fixed size of 720 by 2000 pixels; only rows that fit become children, so any row
        // below that height would not be seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // Children without a title view are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Taps the row with this title. */
    private static void tapRow(AppDriver d, Activity a, String title) throws Exception {
        // rowTitles is called for its layout pass, so the rows exist as children before the
        // search.
        rowTitles(a);
        RecyclerView list = fragment(a).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(android.R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error lists the titles that were present, to show what the list offered instead.
        throw new AssertionError("no row " + title + " in " + rowTitles(a));
    }
}
