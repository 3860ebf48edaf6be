package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r9 of the downloaded health-bank data: 中醫門診資料, stored in table HMB_R09
 * (see CHMBRecords for the format). Its detail rows are CHMB_R09D.
 */
public class CHMB_R09 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R09";

    public String HBR9_USER_ID = "";
    public String HBR9_SEQ = "";
    public String HBR9_DATA04 = "", HBR9_DATA05 = "", HBR9_DATA08 = "", HBR9_DATA10 = "";

    public static void create_HMB_R09_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R09.class);
    }

    /** Stores the user's records of section r9 in place of those of an earlier download. */
    public static void procR09Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(9, sectionJson, b11UserId, CHMB_R09.class, TABLE, CHMB_R09D.class, CHMB_R09D.TABLE);
    }

    public static CHMB_R09[] get_HMB_R09(String userId) {
        return CHMBRecords.read(CHMB_R09.class, TABLE, "HBR9_USER_ID = ?", userId);
    }
}
