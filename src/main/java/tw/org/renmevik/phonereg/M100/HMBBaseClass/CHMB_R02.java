package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r2 of the downloaded health-bank data: 住院資料, stored in table HMB_R02
 * (see CHMBRecords for the format). Its detail rows are CHMB_R02D.
 */
public class CHMB_R02 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R02";

    public String HBR2_USER_ID = "";
    public String HBR2_SEQ = "";
    public String HBR2_DATA04 = "", HBR2_DATA05 = "", HBR2_DATA06 = "", HBR2_DATA11 = "";

    public static void create_HMB_R02_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R02.class);
    }

    /** Stores the user's records of section r2 in place of those of an earlier download. */
    public static void procR02Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(2, sectionJson, b11UserId, CHMB_R02.class, TABLE, CHMB_R02D.class, CHMB_R02D.TABLE);
    }

    public static CHMB_R02[] get_HMB_R02(String userId) {
        return CHMBRecords.read(CHMB_R02.class, TABLE, "HBR2_USER_ID = ?", userId);
    }
}
