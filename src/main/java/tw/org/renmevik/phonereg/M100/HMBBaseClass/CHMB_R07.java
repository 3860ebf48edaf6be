package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r7 of the downloaded health-bank data: 檢驗（查）結果資料, stored in table HMB_R07
 * (see CHMBRecords for the format).
 */
public class CHMB_R07 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R07";

    public String HBR7_USER_ID = "";
    public String HBR7_SEQ = "";
    public String HBR7_DATA04 = "", HBR7_DATA06 = "", HBR7_DATA10 = "", HBR7_DATA11 = "";
    public String HBR7_DATA12 = "";

    public static void create_HMB_R07_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R07.class);
    }

    /** Stores the user's records of section r7 in place of those of an earlier download. */
    public static void procR07Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(7, sectionJson, b11UserId, CHMB_R07.class, TABLE, null, null);
    }

    public static CHMB_R07[] get_HMB_R07(String userId) {
        return CHMBRecords.read(CHMB_R07.class, TABLE, "HBR7_USER_ID = ?", userId);
    }
}
