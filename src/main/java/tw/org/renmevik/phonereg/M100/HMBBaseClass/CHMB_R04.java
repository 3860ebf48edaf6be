package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r4 of the downloaded health-bank data: 過敏資料, stored in table HMB_R04
 * (see CHMBRecords for the format).
 */
public class CHMB_R04 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R04";

    public String HBR4_USER_ID = "";
    public String HBR4_SEQ = "";
    public String HBR4_DATA01 = "", HBR4_DATA02 = "", HBR4_DATA05 = "", HBR4_DATA06 = "";
    public String HBR4_DATA07 = "", HBR4_DATA08 = "";

    public static void create_HMB_R04_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R04.class);
    }

    /** Stores the user's records of section r4 in place of those of an earlier download. */
    public static void procR04Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(4, sectionJson, b11UserId, CHMB_R04.class, TABLE, null, null);
    }

    public static CHMB_R04[] get_HMB_R04(String userId) {
        return CHMBRecords.read(CHMB_R04.class, TABLE, "HBR4_USER_ID = ?", userId);
    }
}
