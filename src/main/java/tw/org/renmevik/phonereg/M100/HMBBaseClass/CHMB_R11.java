package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r11 of the downloaded health-bank data: 癌症篩檢結果資料, stored in table HMB_R11
 * (see CHMBRecords for the format). Its detail rows are CHMB_R11D.
 */
public class CHMB_R11 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R11";

    public String HBR11_USER_ID = "";
    public String HBR11_SEQ = "";
    public String HBR11_DATA01 = "", HBR11_DATA02 = "";

    public static void create_HMB_R11_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R11.class);
    }

    /** Stores the user's records of section r11 in place of those of an earlier download. */
    public static void procR11Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(11, sectionJson, b11UserId, CHMB_R11.class, TABLE, CHMB_R11D.class, CHMB_R11D.TABLE);
    }

    public static CHMB_R11[] get_HMB_R11(String userId) {
        return CHMBRecords.read(CHMB_R11.class, TABLE, "HBR11_USER_ID = ?", userId);
    }
}
