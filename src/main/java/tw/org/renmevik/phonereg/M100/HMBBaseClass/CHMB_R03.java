package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r3 of the downloaded health-bank data: 牙醫門診資料, stored in table HMB_R03
 * (see CHMBRecords for the format). Its detail rows are CHMB_R03D.
 */
public class CHMB_R03 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R03";

    public String HBR3_USER_ID = "";
    public String HBR3_SEQ = "";
    public String HBR3_DATA04 = "", HBR3_DATA05 = "", HBR3_DATA08 = "";

    public static void create_HMB_R03_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R03.class);
    }

    /** Stores the user's records of section r3 in place of those of an earlier download. */
    public static void procR03Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(3, sectionJson, b11UserId, CHMB_R03.class, TABLE, CHMB_R03D.class, CHMB_R03D.TABLE);
    }

    public static CHMB_R03[] get_HMB_R03(String userId) {
        return CHMBRecords.read(CHMB_R03.class, TABLE, "HBR3_USER_ID = ?", userId);
    }
}
