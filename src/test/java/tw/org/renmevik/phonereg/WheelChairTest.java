/*
 * Drives the wheelchair screen the way a user would, starting from hospital 3's main menu, and
 * checks both what the app shows and what the server recorded. Each test gets its server from
 * StandIn.server() and a new AppDriver, then opens the screen with openWheelChair. It fills or
 * scans the form, presses btnSend, and waits with awaitMessage for the dialog text, closing the
 * dialog before the next step. Server-side results are read through
 * FamilyMethods.of(server.state()), whose rented map and history list hold what was accepted.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.awaitMessage;
import static tw.org.renmevik.phonereg.MenusTest.closeDialog;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.FamilyMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.dataclass.EncryptDB;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/**
 * Wheelchair rental (the function grid's 輪椅租借 row): rent (A) and return (B) a chair at a counter, WA01 checking
 * the counter before WA02 does the operation.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelChairTest {

    /**
     * Renter ID numbers: WU rents the chair first and CHOU is the second renter. CHOU is also the
     * ID of the family row that scannedCodesAndAPickedFamilyMemberFillTheForm inserts.
     */
    private static final String WU = "K123987457", CHOU = "E225566775";

    @After
    public void forgetMember() {
        // The clean-up runs only when the user database file exists at EncryptDB.DB_PATH plus
        // DB_USER_NAME, so tests that never created it skip the forgetFamily call.
        if (new java.io.File(EncryptDB.DB_PATH + EncryptDB.DB_USER_NAME).exists()) PatientLogonTest.forgetFamily(CHOU);
    }

    @Test
    public void rentedChairIsRefusedToTheNextRenterUntilItIsReturned() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity wheel = openWheelChair(d);
        // The form must start in rent mode, with the ID and phone area shown.
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.conLytInputArea).getVisibility());

        // Chair and counter are typed without a dash, but the reply and the server's key both show
        // the chair as A-001.
        fill(wheel, "A001", "S301", WU, "0912000022");
        wheel.findViewById(R.id.btnSend).performClick();
        // The reply is picked by the word 輪椅, and 15000 ms are allowed for the round trip to the
        // server.
        String msg = awaitMessage(d, m -> m.contains("輪椅"), 15000);
        assertEquals("輪椅 A-001 租借成功（第三院區 一樓服務台），使用後請歸還至服務台", msg);
        closeDialog();
        // Rentals are keyed by hospital and dashed chair ID, so hospital 3 with chair A001 gives
        // 3|A-001.
        FamilyMethods.Rental rent = FamilyMethods.of(server.state()).rented.get("3|A-001");
        assertEquals(WU, rent.idNumber);
        assertEquals("2", rent.idType); // 身分證號, the spinner's default
        assertEquals("0912000022", rent.phone);
        // Only the form of rentedAt is checked (fourteen digits), because its value depends on the
        // clock; the value itself is the failure message.
        assertTrue(rent.rentedAt, rent.rentedAt.matches("\\d{14}"));

        // someone else tries the same chair
        fill(wheel, "A001", "S301", CHOU, "0912000023");
        wheel.findViewById(R.id.btnSend).performClick();
        assertEquals("輪椅 A-001 已出借中，請先歸還後再租借", awaitMessage(d, m -> m.contains("輪椅"), 15000));
        closeDialog();
        // The refusal must leave WU's rental in the map unchanged.
        assertEquals(WU, FamilyMethods.of(server.state()).rented.get("3|A-001").idNumber);

        // returned at the ER counter: no ID or phone asked
        wheel.findViewById(R.id.btnReturn).performClick();
        // Return mode hides the ID and phone area, which is why empty strings are filled in for
        // those two fields.
        assertEquals(View.GONE, wheel.findViewById(R.id.conLytInputArea).getVisibility());
        fill(wheel, "A001", "S302", "", "");
        wheel.findViewById(R.id.btnSend).performClick();
        assertEquals("輪椅 A-001 已歸還（第三院區 急診服務台），謝謝", awaitMessage(d, m -> m.contains("輪椅"), 15000));
        closeDialog();
        assertTrue(FamilyMethods.of(server.state()).rented.isEmpty());
        // rent was read before the return. The server sets the return counter on that same Rental
        // object and then drops it from rented.
        assertEquals("S302", rent.returnSite);

        // and now it can be rented again
        wheel.findViewById(R.id.btnRent).performClick();
        fill(wheel, "A001", "S301", CHOU, "0912000023");
        wheel.findViewById(R.id.btnSend).performClick();
        // Only the success phrase is checked here; the full text was already checked on the first
        // rental.
        assertTrue(awaitMessage(d, m -> m.contains("輪椅"), 15000).contains("租借成功"));
        assertEquals(CHOU, FamilyMethods.of(server.state()).rented.get("3|A-001").idNumber);
    }

    @Test
    public void missingFieldsAreListedAndNothingIsSent() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity wheel = openWheelChair(d);
        wheel.findViewById(R.id.btnSend).performClick();
        // All four missing fields come in one message, one per line in form order, each line
        // ending in a newline. The wait is only 5000 ms, as no server call is expected.
        assertEquals("請掃描或輸入輪椅編號\n請掃描或輸入櫃台編號\n請輸入證件號碼\n請輸入聯絡電話\n",
                awaitMessage(d, m -> m.startsWith("請"), 5000));
        closeDialog();
        // a return asks only for the chair and the counter
        wheel.findViewById(R.id.btnReturn).performClick();
        ((EditText) wheel.findViewById(R.id.edtWheelChairId)).setText("A001");
        wheel.findViewById(R.id.btnSend).performClick();
        // Only the counter is reported now, because in return mode the ID number and phone are not
        // required.
        assertEquals("請掃描或輸入櫃台編號\n", awaitMessage(d, m -> m.startsWith("請"), 5000));
        // The server's history stays empty after both refused sends.
        assertTrue(FamilyMethods.of(server.state()).history.isEmpty());
    }

    @Test
    public void unknownCounterAndAChairThatIsNotOutAreRefusedByTheServer() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        Activity wheel = openWheelChair(d);
        // WA01: not a counter of this hospital (S101 is hospital 1's): nothing is rented
        fill(wheel, "A002", "S101", WU, "0912000022");
        wheel.findViewById(R.id.btnSend).performClick();
        // This reply names the counter rather than the chair, so the wait matches on S101.
        assertEquals("查無此櫃台: S101", awaitMessage(d, m -> m.contains("S101"), 15000));
        closeDialog();
        // A refused counter check must leave no trace in the history.
        assertTrue(FamilyMethods.of(server.state()).history.isEmpty());
        // WA02: returning a chair that is at the counter
        wheel.findViewById(R.id.btnReturn).performClick();
        fill(wheel, "A002", "S301", "", "");
        wheel.findViewById(R.id.btnSend).performClick();
        // A-002 was never rented in this test, so the server refuses to take it back.
        assertEquals("輪椅 A-002 未出借，無法歸還", awaitMessage(d, m -> m.contains("輪椅"), 15000));
    }

    @Test
    public void scannedCodesAndAPickedFamilyMemberFillTheForm() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        Activity wheel = openWheelChair(d);
        // Puts a family member with CHOU's ID and IDTYPE 1 straight into the Family table of the
        // user database, so the picker has a row to show.
        ContentValues v = new ContentValues();
        v.put(FamilyTableColumn.NAME.getName(), "周怡君");
        v.put(FamilyTableColumn.BIRTHDAY.getName(), "19920218");
        v.put(FamilyTableColumn.IDTYPE.getName(), 1);
        v.put(FamilyTableColumn.ID.getName(), CHOU);
        v.put(FamilyTableColumn.PATIENT_NUMBER.getName(), "");
        DataBaseHelper.getUser(ApplicationProvider.getApplicationContext()).insert("Family", null, v);

        // the chair's QR code, then the counter's
        scan(wheel, R.id.imgBtnWheelScan, "B101");
        // The scan result is expected to land in the field that belongs to the button that was
        // tapped.
        assertEquals("B101", ((EditText) wheel.findViewById(R.id.edtWheelChairId)).getText().toString());
        scan(wheel, R.id.imgBtnCounterScan, "S302");
        assertEquals("S302", ((EditText) wheel.findViewById(R.id.edtCounterId)).getText().toString());

        // the renter from the family list
        ((Spinner) wheel.findViewById(R.id.spnIdType)).setSelection(0);
        wheel.findViewById(R.id.btnFamily).performClick();
        Activity pick = d.settle(3000);
        assertEquals(M04_I08_Reg_Query_User.class, pick.getClass());
        // The picker must be launched with Flag_Query 5.
        assertEquals(5, pick.getIntent().getIntExtra("Flag_Query", 0));
        // The row is found by its displayed text through rowOf and then tapped.
        tapRow(pick.findViewById(R.id.lst_m04i08_user), rowOf(pick.findViewById(R.id.lst_m04i08_user), "周怡君"));
        d.settle(2000);
        // After the pick, the wheelchair screen is back on top, holding the member's ID and the ID
        // type taken from the row.
        assertEquals(wheel, d.top());
        assertEquals(CHOU, ((EditText) wheel.findViewById(R.id.edtIdNo)).getText().toString());
        assertEquals(1, ((Spinner) wheel.findViewById(R.id.spnIdType)).getSelectedItemPosition()); // 身分證號
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → the function grid's wheelchair button. */
    private static Activity openWheelChair(AppDriver d) throws Exception {
        // The menu is opened for hospital 3, and the wheelchair screen must receive the same value
        // in its hospital extra.
        Activity menu = mainMenu(d, "3");
        Activity wheel = FamilyTest.tapFunction(d, menu, "WheelChair");
        assertEquals(WheelChairActivity.class, wheel.getClass());
        assertEquals("3", wheel.getIntent().getStringExtra("hospital"));
        return wheel;
    }

    /**
     * Sets all four fields, overwriting whatever an earlier step left; an empty string clears a
     * field.
     */
    private static void fill(Activity wheel, String chair, String counter, String id, String tel) {
        ((EditText) wheel.findViewById(R.id.edtWheelChairId)).setText(chair);
        ((EditText) wheel.findViewById(R.id.edtCounterId)).setText(counter);
        ((EditText) wheel.findViewById(R.id.edtIdNo)).setText(id);
        ((EditText) wheel.findViewById(R.id.edtTel)).setText(tel);
    }

    /** Taps a scan button; the scanner (zxing's CaptureActivity) reads this QR code. */
    private static void scan(Activity wheel, int button, String code) {
        wheel.findViewById(button).performClick();
        // The button must start the scanner for a result; that recorded request is checked and
        // then answered.
        ShadowActivity.IntentForResult asked = shadowOf(wheel).getNextStartedActivityForResult();
        // Also pops the plain started-activity record of the same launch, so it does not linger
        // for a later read of that queue.
        shadowOf(wheel).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", asked.intent.getComponent().getClassName());
        // The reply carries the code under Intents.Scan.RESULT and the format QR_CODE, the extras
        // the scanner library returns.
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // Delivers RESULT_OK with that reply to the activity, as if the scanner had finished.
        shadowOf(wheel).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** The text of the list row that shows this name. */
    private static String rowOf(ListView list, String name) {
        // Returns the first row whose text contains the name; when no row does, the failure
        // message lists every row.
        for (String row : MenusTest.rowTexts(list)) if (row.contains(name)) return row;
        throw new AssertionError("no " + name + " in " + MenusTest.rowTexts(list));
    }
}
