/*
 * Calls the health manager's record-list and member-profile clients directly against the server
 * that StandIn.server() starts, and checks both the parsed fields and the strErrorID and strErrMsg
 * each client keeps after a call. The first test reads every record list for one ID. The second
 * feeds an unknown person, an unknown data class and an empty ID to see each client's error code.
 * The third passes one token through get-token, login, profile read, save, modify and logout in
 * that order, because the profile read succeeds only between login and logout.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HealthMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.StandIn;

/**
 * The health manager's clients that no screen in the build calls (the record lists WS58-WS63 and the member
 * profile WSH13A / WSH16N / WSH17, which the prenatal and Health Connect screens read) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthClientsTest {

    /**
     * ID is the member whose records and profile the server holds. ACCOUNT and PASSWORD are the
     * login pair for the profile test, and PASSWORD must equal the stored password for WSH16 to
     * accept a save.
     */
    private static final String ID = "A123456789", ACCOUNT = "dawen.chen@example.com", PASSWORD = "Health2024";

    /**
     * Counts back daysAgo days from LocalDate.now() and formats the date as eight digits,
     * yyyyMMdd, so the expected dates are relative to the day the test runs.
     */
    private static String ymd(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void eachRecordListReadsTheMembersRecords() throws Exception {
        // Started before any client is built so every call below has a server to reach; the return
        // value is only kept where a test inspects server state.
        StandIn.server();

        CWS58_MedAllergy ws58 = new CWS58_MedAllergy();
        CMedAllergy[] allergies = ws58.getWS58(ID);
        // An empty strErrorID means the call succeeded; the client keeps it as instance state
        // after getWS58 returns.
        assertEquals("", ws58.strErrorID);
        assertEquals("Penicillin G", allergies[0].DrugNm);
        assertEquals("全身紅疹", allergies[0].Memo);
        assertEquals(ymd(800), allergies[0].IpDate);

        CWS59_MedHistory ws59 = new CWS59_MedHistory();
        CMedSearchList[] all = ws59.getWS59(ID);
        assertEquals(3, all.length);
        // all[0] is dated 12 days ago, the most recent of the three records getWS59 returns.
        assertEquals(ymd(12), all[0].IpDate);
        CWS59G_MedSearch ws59g = new CWS59G_MedSearch();
        // Only 2 of the 3 records come back when the start date given is 30 days back.
        assertEquals(2, ws59g.getWS59G(ID, ymd(30)).length);
        CWS59L_MedRecord ws59l = new CWS59L_MedRecord();
        CMedSearchList[] amlodipine = ws59l.getWS59L(ID, "AMLO05");
        assertEquals(2, amlodipine.length);
        assertEquals("28", amlodipine[1].Days);
        CWS59N_MedRecordInsurance ws59n = new CWS59N_MedRecordInsurance();
        // "2" is a data class the server accepts; "9" in the next test is rejected.
        CMedSearchList[] insurance = ws59n.getWS59N(ID, "2");
        assertEquals(1, insurance.length);
        assertEquals("Acetaminophen 500mg", insurance[0].DrugNm);

        CWS60_MedEduDesc ws60 = new CWS60_MedEduDesc();
        // all[0].DgNo is the newest record's drug code, and the returned link ends in AMLO05, the
        // same code getWS59L was queried with above.
        assertEquals("https://www.hospital.example/drug/edu/AMLO05", ws60.getWS60(all[0].DgNo));

        CWS61_CancerScreening ws61 = new CWS61_CancerScreening();
        CCancerScreening[] screening = ws61.getWS61(ID);
        assertEquals("糞便潛血檢查", screening[0].ExamNm);
        assertEquals("0690101", screening[0].BrnDat);

        CWS62_HealthPassport ws62 = new CWS62_HealthPassport();
        // This client's method is WS62 rather than getWS62, and its row fields carry the str
        // prefix.
        CPersonalRegRecord[] passport = ws62.WS62(ID);
        assertEquals("", ws62.strErrorID);
        assertEquals(2, passport.length);
        assertEquals("門診", passport[0].strType);
        assertEquals("本態性高血壓", passport[0].strDiagnosis);
        assertEquals("牙科", passport[1].strType);

        CWS63_CT ws63 = new CWS63_CT();
        CCTInfo[] ct = ws63.getWS63(ID);
        assertEquals("7 mSv", ct[0].RdDose);
    }

    @Test
    public void emptyListsAndBadRequestsGiveTheClientsErrorCodes() throws Exception {
        StandIn.server();
        // no records for this person: each client's own empty-list code
        CWS58_MedAllergy ws58 = new CWS58_MedAllergy();
        // A person with no allergy records gets null rather than an empty array, with Err01 left
        // in strErrorID.
        assertNull(ws58.getWS58("F128460528"));
        assertEquals("Err01", ws58.strErrorID);
        CWS59N_MedRecordInsurance ws59n = new CWS59N_MedRecordInsurance();
        // An unknown data class gives ErrUser, and the message text is passed to assertTrue so a
        // failure shows it.
        assertNull(ws59n.getWS59N(ID, "9"));
        assertEquals("ErrUser", ws59n.strErrorID);
        assertTrue(ws59n.strErrMsg, ws59n.strErrMsg.startsWith("[H]資料類別錯誤"));
        // A new client instance is used so the ErrUser left on ws59n cannot be mistaken for this
        // call's result.
        CWS59N_MedRecordInsurance none = new CWS59N_MedRecordInsurance();
        assertNull(none.getWS59N("F128460528", "1"));
        assertEquals("Err07", none.strErrorID);
        CWS63_CT ws63 = new CWS63_CT();
        // An empty ID is refused with ErrUser and a null result.
        assertNull(ws63.getWS63(""));
        assertEquals("ErrUser", ws63.strErrorID);
    }

    @Test
    public void memberProfileNeedsTheLoginsTokenAndReadsBackWhatWasSaved() throws Exception {
        StandInServer server = StandIn.server();
        // CWSH18A_GetToken is called statically, and its strErrorID is read from the class rather
        // than an instance.
        String token = CWSH18A_GetToken.doWSH18A_GetToken("PHR", ACCOUNT);
        assertEquals("", CWSH18A_GetToken.strErrorID);

        // before the login the token does not open the profile
        CWSH13_MemberData wsh13 = new CWSH13_MemberData();
        // Before the login the same token is refused: null comes back, with a message that starts
        // [H][WS011003].
        assertNull(wsh13.getWSH13("PHR", "zh-TW", ID, "", token));
        assertTrue(wsh13.strErrMsg, wsh13.strErrMsg.startsWith("[H][WS011003]"));

        CWSH09_MemberLogin login = new CWSH09_MemberLogin();
        // Logging in with the token ties it to the member, and the returned record carries the
        // member's ID.
        assertEquals(ID, login.WSH09("PHR", "zh-TW", ACCOUNT, PASSWORD, token).IdentifyNumber);
        CMemberRegister profile = wsh13.getWSH13("PHR", "zh-TW", ID, "", token);
        assertEquals("19800101", profile.Birthday);
        assertEquals("Y", profile.ISEXIT);

        CWSH16_SaveMemberData wsh16 = new CWSH16_SaveMemberData();
        // A wrong password makes WSH16 return false with 密碼錯誤, and nothing is saved.
        assertEquals(false, wsh16.WSH16("PHR", "zh-TW", ID, "陳大文", "CHEN DA-WEN", "wrong", "", "", "", "", "", "Y"));
        assertEquals("密碼錯誤", wsh16.strErrMsg);
        assertEquals(true, wsh16.WSH16("PHR", "zh-TW", ID, "陳大文", "CHEN DA-WEN", PASSWORD, "", "02-22223333", "", "", "", "Y"));
        CWSH17_MemberModify wsh17 = new CWSH17_MemberModify();
        assertEquals(true, wsh17.doWSH17("PHR", "zh-TW", ID, "", "dawen@example.net", "", "0933111222"));
        // Re-reading through the same client shows the English name and phone from WSH16 together
        // with the email and mobile from WSH17, so the later modify kept the earlier save.
        profile = wsh13.getWSH13("PHR", "zh-TW", ID, "", token);
        assertEquals("CHEN DA-WEN", profile.EnglishName);
        assertEquals("02-22223333", profile.Telphone);
        assertEquals("0933111222", profile.MobilePhone);
        assertEquals("dawen@example.net", profile.Email);
        // Reads the server's own member record to show that saving the profile left the password
        // as it was.
        assertEquals(PASSWORD, HealthMethods.member(server.state(), ID).password);

        // after the logout the token is gone
        assertTrue(CWSH19A_MemberLogout.doWSH19A_Logout("PHR", ACCOUNT, token));
        assertNull(wsh13.getWSH13("PHR", "zh-TW", ID, "", token));
        assertEquals("ErrUser", wsh13.strErrorID);
    }
}
