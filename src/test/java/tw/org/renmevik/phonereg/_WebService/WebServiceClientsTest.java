/*
 * Calls the app's SOAP client classes directly, with no UI, against the server that startServer
 * brings up before each test. Each test checks the returned object together with the error fields
 * the client class leaves behind. strErrorID is empty on success and ErrUser on a server-side
 * error, and strErrMsg then starts with [H]. CWS261_04APP01 and CPat keep these fields as static
 * members, so each check reads them right after the call it concerns.
 */
package tw.org.renmevik.phonereg._WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.StandIn;
import tw.org.renmevik.phonereg._WebService.Common.CWSVC01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_04APP01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;

/** The app's own SOAP clients against the stand-in hospital server (HTTPS, hosts file, trust store). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientsTest {

    @Before
    public void startServer() throws Exception {
        StandIn.server();
    }

    @Test
    public void versionCheckOfTheCurrentVersionAsksForNoUpdate() {
        CWSVC01 call = new CWSVC01();
        // Version 1 counts as current: no error, and both UpdMk and CtlMk come back as N.
        CWSVC01 version = call.doWSVC01_VersionCheck("1");
        assertEquals("", call.strErrorID);
        assertEquals("N", version.UpdMk);
        assertEquals("N", version.CtlMk);
    }

    @Test
    public void versionCheckErrorKeepsTheServersMessage() {
        CWSVC01 call = new CWSVC01();
        // A non-numeric version makes the server fail. The error is read from the calling
        // instance, while the returned object keeps UpdMk null.
        CWSVC01 version = call.doWSVC01_VersionCheck("not-a-number");
        assertEquals("ErrUser", call.strErrorID);
        assertTrue(call.strErrMsg, call.strErrMsg.startsWith("[H]"));
        assertNull(version.UpdMk);
    }

    @Test
    public void patientWithoutNetworkPasswordGetsStateN() {
        CWS261_04APP01_Result result = CWS261_04APP01.doWS261_04APP01(input("A123456789", "19800101"));
        assertEquals("", CWS261_04APP01.strErrorID);
        assertEquals("Y", result.isSuccess);
        assertEquals("N", result.resultList.get(0).state);
    }

    @Test
    public void networkPasswordErrorHandsOnTheServersMessageWithTheClientsCode() {
        // Birthday 19991231 produces an error, and the message keeps the server's bracketed code
        // right after [H].
        CWS261_04APP01.doWS261_04APP01(input("A123456789", "19991231"));
        assertEquals("ErrUser", CWS261_04APP01.strErrorID);
        assertTrue(CWS261_04APP01.strErrMsg, CWS261_04APP01.strErrMsg.startsWith("[H][WS099014]"));
    }

    @Test
    public void patientLookupFindsAKnownPatientAndRefusesAnUnknownOne() {
        // The ID is passed in lower case with idType 2 and still matches. idType 1 looks the
        // patient up by chart number instead and returns the upper-case ID.
        CPat known = CPat.WS11_GETPATIENT("3", "a123456789", "2", "19800101");
        assertEquals("", CPat.strsErrorID);
        assertEquals("10000001", known.patNumber);
        assertTrue(known.name.length() > 0);

        CPat byChart = CPat.WS11_GETPATIENT("3", "10000001", "1", "19800101");
        assertEquals("A123456789", byChart.idNumber);

        CPat unknown = CPat.WS11_GETPATIENT("3", "Z999999999", "2", "19800101");
        assertEquals("ErrUser", CPat.strsErrorID);
        assertTrue(CPat.strsErrMsg.startsWith("[H]"));
        // An unknown patient yields an empty patNumber, not null.
        assertEquals("", unknown.patNumber);
    }

    /**
     * Every request is for hospital 3 with idType 2; only the ID number and birthday change.
     */
    private static CWS261_04APP01_Input input(String idNumber, String birthday) {
        CWS261_04APP01_Input input = new CWS261_04APP01_Input();
        input.hospitalID = "3";
        input.idType = "2";
        input.idNumber = idNumber;
        input.birthday = birthday;
        return input;
    }
}
