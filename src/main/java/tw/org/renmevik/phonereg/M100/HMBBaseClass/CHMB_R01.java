package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r1 of the downloaded health-bank data: 西醫門診資料, stored in table HMB_R01
 * (see CHMBRecords for the format). Its detail rows are CHMB_R01D.
 */
public class CHMB_R01 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R01";

    public String HBR1_USER_ID = "";
    public String HBR1_SEQ = "";
    public String HBR1_DATA_04 = "", HBR1_DATA_05 = "", HBR1_DATA_09 = "";

    public static void create_HMB_R01_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R01.class);
    }

    /** Stores the user's records of section r1 in place of those of an earlier download. */
    public static void procR01Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(1, sectionJson, b11UserId, CHMB_R01.class, TABLE, CHMB_R01D.class, CHMB_R01D.TABLE);
    }

    public static CHMB_R01[] get_HMB_R01(String userId) {
        return CHMBRecords.read(CHMB_R01.class, TABLE, "HBR1_USER_ID = ?", userId);
    }
}
