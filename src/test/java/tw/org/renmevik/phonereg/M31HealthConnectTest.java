/*
 * Tests the Health Connect upload in two parts. The first test drives the UI from the main menu
 * for hospital "3" to the health-manager list, taps the upload row, and builds the recorded screen
 * by hand. It then checks that the screen opens the Play Store, asks for no permissions and
 * finishes itself. The other two tests log a member in through HealthManagerTest's steps and call
 * the profile, consent and upload clients one after another. They then read what the server state
 * holds under the member's key.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.renmevik.phonereg.MenusTest.mainMenu;
import static tw.org.renmevik.phonereg.MenusTest.tapRow;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HealthRxErMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH13_MemberData;
import tw.org.renmevik.phonereg.M31_HealthConnect.CM31I01_HeathDataList;
import tw.org.renmevik.phonereg.M31_HealthConnect.DataClass.CWSPHR001_Keylist;
import tw.org.renmevik.phonereg.M31_HealthConnect.WebServices.CWS959_CheckConsent;
import tw.org.renmevik.phonereg.M31_HealthConnect.WebServices.CWSPHR01;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;

/**
 * The Health Connect upload: the health-manager menu's row opens the screen, which finds Health Connect missing
 * here (Robolectric has no provider) and sends the user to its store page. What the screen does after reading
 * the records (member profile WSH13A, consent WS959, upload WSPHR001) is run with its own clients, in its order.
 */
@RunWith(RobolectricTestRunner.class)
public class M31HealthConnectTest {

    @Test
    public void healthManagerRowOpensTheScreenWhichSendsTheUserToHealthConnectsStorePage() throws Exception {
        // Called before the driver is built, so the app's requests reach this server; this test
        // does not need the returned server.
        StandIn.server();
        AppDriver d = new AppDriver();
        // Opens the main menu with "3", the same value as the hospitalID extra that
        // healthManagerList() puts on the list intent.
        mainMenu(d, "3");
        // The extras from healthManagerList() stand in for the logon, so the list must come up as
        // CStaticData.
        Activity list = d.start(healthManagerList(), 5000);
        assertEquals(CStaticData.class, list.getClass());

        tapRow(list.findViewById(R.id.lst_static_data), "健康資料上傳");
        // Under Robolectric the tap only records the intent, so the screen is then built from that
        // same intent and gets exactly the extras the list gave it.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CM31I01_HeathDataList.class.getName(), open.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, so every intent it starts
        // during those steps is queued before the loop below reads them.
        Activity hc = Robolectric.buildActivity(CM31I01_HeathDataList.class, open).setup().get();

        Intent store = null;
        boolean permissionsAsked = false;
        // Drains the queued intents in order. A VIEW intent is kept as the store link, and if
        // several arrive the last one wins. Any other intent is checked for an action ending in
        // REQUEST_PERMISSIONS, and String.valueOf turns a null action into "null" so that check
        // cannot throw.
        for (Intent i = shadowOf(hc).getNextStartedActivity(); i != null; i = shadowOf(hc).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) store = i;
            else permissionsAsked |= String.valueOf(i.getAction()).endsWith("REQUEST_PERMISSIONS");
        }
        assertNotNull("the store page opens", store);
        assertFalse("no permission request after finish()", permissionsAsked);
        assertEquals("com.android.vending", store.getPackage());
        // The data string must match character for character, including the percent-encoded
        // onboarding parameter.
        assertEquals("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding",
                store.getDataString());
        // isFinishing() is true once finish() has been called, so the screen closed itself after
        // sending the user to the store.
        assertTrue("the screen closes", hc.isFinishing());
    }

    @Test
    public void memberWhoAgreedHasTheReadingsUploadedAndKept() throws Exception {
        StandInServer server = StandIn.server();
        // The UI login fills M11_GlobalVar's memberInfo, and its IdentifyNumber is the key the
        // profile request below is made with.
        loggedInMember("shuhui@example.com");

        CWSH13_MemberData wsh13 = new CWSH13_MemberData();
        // An empty strErrMsg after the call is how success is read here; the token is taken from
        // CM999I01_MainMenu's static field, which the login above fills.
        CMemberRegister member = wsh13.getWSH13("PHR", "zh-TW", M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, "",
                CM999I01_MainMenu.theHealthMgrToken);
        assertEquals("", wsh13.strErrMsg);
        assertEquals("19680930", member.Birthday);

        // Uses the birthday and identify number from the profile just fetched; the consent check
        // must return true with an empty message before the upload is tried.
        assertTrue(CWS959_CheckConsent.doCheckConsent("3", member.IdentifyNumber, "2", member.Birthday, "MR20-309"));
        assertEquals("", CWS959_CheckConsent.strErrMsg);

        // Four readings with distinct uuids: the blood pressure pair shares a date and time but
        // not a uuid, and the walking distance has a six-digit tm.
        ArrayList<CWSPHR001_Keylist> keylist = new ArrayList<>(Arrays.asList(
                reading("WEIGHT", "68.5", "20240301", "0730", "w-1"),
                reading("SBP", "128.0", "20240301", "0735", "bp-1"),
                reading("DBP", "82.0", "20240301", "0735", "bp-1-d"),
                reading("WALKDIST", "1520.4", "20240301", "173000", "d-1")));
        // Gson serializes the list as one JSON array of objects with the five fields set by
        // reading().
        assertTrue(CWSPHR01.uploadData("3", member.IdentifyNumber, new Gson().toJson(keylist), "Android"));
        assertEquals("", CWSPHR01.strErrMsg);

        // Uploads are kept per member key and then per uuid, each entry mapping field names to
        // values; a size of 4 shows that no reading overwrote another.
        Map<String, Map<String, String>> kept = HealthRxErMethods.of(server.state()).uploads.get("P220890121");
        assertEquals(4, kept.size());
        assertEquals("68.5", kept.get("w-1").get("value"));
        assertEquals("WALKDIST", kept.get("d-1").get("key"));
    }

    @Test
    public void memberWhoHasNotAgreedGetsTheServersMessageAndNothingIsUploaded() throws Exception {
        StandInServer server = StandIn.server();
        loggedInMember("chenghan@example.com");

        CWSH13_MemberData wsh13 = new CWSH13_MemberData();
        CMemberRegister member = wsh13.getWSH13("PHR", "zh-TW", M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, "",
                CM999I01_MainMenu.theHealthMgrToken);
        assertEquals("", wsh13.strErrMsg);

        // false comes back with the server's message in strErrMsg: a bracketed code line, then the
        // text.
        assertFalse(CWS959_CheckConsent.doCheckConsent("3", member.IdentifyNumber, "2", member.Birthday, "MR20-309"));
        assertEquals("[H][WS031002]\n尚未簽署個人健康資料上傳同意書(MR20-309)，請至本院簽署後再上傳", CWS959_CheckConsent.strErrMsg);
        // uploadData is never called in this test, so the null check shows the server holds no
        // uploads at all for this member.
        assertNull(HealthRxErMethods.of(server.state()).uploads.get("R120901236"));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** The health-manager menu as the member login (M11_I01_Logon) opens it. */
    private static Intent healthManagerList() {
        // The type "healthmgr_list" is what makes CStaticData show the health-manager menu in
        // which the first test finds the upload row.
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), CStaticData.class);
        i.putExtra("hospitalID", "3");
        i.putExtra("hospitalName", "示範醫院 第三院區");
        i.putExtra("helperIDNumber", "T00000028A");
        i.putExtra("helperPatNumber", "123");
        i.putExtra("type", "healthmgr_list");
        i.putExtra("iLevel", 1);
        i.putExtra("showRightBtn", true);
        i.putExtra("title", "健康管理");
        return i;
    }

    /** The member signs in through the health-manager login (M11_I01_Logon) of the main menu. */
    private static void loggedInMember(String account) throws Exception {
        AppDriver d = new AppDriver();
        // Reuses HealthManagerTest's login steps and its shared PASSWORD, so the account must
        // exist in the server's member data.
        HealthManagerTest.logIn(d, HealthManagerTest.healthLogin(d), account, HealthManagerTest.PASSWORD);
    }

    /** One reading as the screen collects it (buildData has filled dat/tm of interval readings by then). */
    private static CWSPHR001_Keylist reading(String key, String value, String dat, String tm, String uuid) {
        // Copies the arguments into the fields without checking them; callers pass tm as either
        // four or six digits.
        CWSPHR001_Keylist k = new CWSPHR001_Keylist();
        k.key = key;
        k.value = value;
        k.dat = dat;
        k.tm = tm;
        k.uuid = uuid;
        return k;
    }
}
