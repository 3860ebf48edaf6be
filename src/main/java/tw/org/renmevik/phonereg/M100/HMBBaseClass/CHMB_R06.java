package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r6 of the downloaded health-bank data: 預防接種資料, stored in table HMB_R06
 * (see CHMBRecords for the format).
 */
public class CHMB_R06 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R06";

    public String HBR6_USER_ID = "";
    public String HBR6_SEQ = "";
    public String HBR6_DATA01 = "", HBR6_DATA02 = "", HBR6_DATA03 = "";

    public static void create_HMB_R06_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R06.class);
    }

    /** Stores the user's records of section r6 in place of those of an earlier download. */
    public static void procR06Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(6, sectionJson, b11UserId, CHMB_R06.class, TABLE, null, null);
    }

    public static CHMB_R06[] get_HMB_R06(String userId) {
        return CHMBRecords.read(CHMB_R06.class, TABLE, "HBR6_USER_ID = ?", userId);
    }
}
