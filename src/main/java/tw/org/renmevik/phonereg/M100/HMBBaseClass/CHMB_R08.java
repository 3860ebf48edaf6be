package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r8 of the downloaded health-bank data: 影像或病理檢驗（查）報告資料, stored in table HMB_R08
 * (see CHMBRecords for the format).
 */
public class CHMB_R08 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R08";

    public String HBR8_USER_ID = "";
    public String HBR8_SEQ = "";
    public String HBR8_DATA04 = "", HBR8_DATA06 = "", HBR8_DATA10 = "";

    public static void create_HMB_R08_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R08.class);
    }

    /** Stores the user's records of section r8 in place of those of an earlier download. */
    public static void procR08Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(8, sectionJson, b11UserId, CHMB_R08.class, TABLE, null, null);
    }

    public static CHMB_R08[] get_HMB_R08(String userId) {
        return CHMBRecords.read(CHMB_R08.class, TABLE, "HBR8_USER_ID = ?", userId);
    }
}
