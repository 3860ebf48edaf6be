package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r10 of the downloaded health-bank data: 成人預防保健結果資料, stored in table HMB_R10
 * (see CHMBRecords for the format).
 */
public class CHMB_R10 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R10";

    public String HBR10_USER_ID = "";
    public String HBR10_SEQ = "";
    public String HBR10_DATA02 = "", HBR10_DATA03 = "", HBR10_DATA04 = "", HBR10_DATA05 = "";
    public String HBR10_DATA06 = "", HBR10_DATA07 = "", HBR10_DATA08 = "", HBR10_DATA09 = "";
    public String HBR10_DATA10 = "", HBR10_DATA11 = "", HBR10_DATA13 = "", HBR10_DATA14 = "";
    public String HBR10_DATA15 = "", HBR10_DATA16 = "", HBR10_DATA17 = "", HBR10_DATA19 = "";
    public String HBR10_DATA20 = "", HBR10_DATA22 = "", HBR10_DATA23 = "", HBR10_DATA24 = "";
    public String HBR10_DATA25 = "", HBR10_DATA27 = "", HBR10_DATA28 = "", HBR10_DATA30 = "";
    public String HBR10_DATA31 = "", HBR10_DATA32 = "", HBR10_DATA34 = "", HBR10_DATA36 = "";
    public String HBR10_DATA38 = "", HBR10_DATA39 = "", HBR10_DATA40 = "", HBR10_DATA42 = "";

    public static void create_HMB_R10_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R10.class);
    }

    /** Stores the user's records of section r10 in place of those of an earlier download. */
    public static void procR10Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(10, sectionJson, b11UserId, CHMB_R10.class, TABLE, null, null);
    }

    public static CHMB_R10[] get_HMB_R10(String userId) {
        return CHMBRecords.read(CHMB_R10.class, TABLE, "HBR10_USER_ID = ?", userId);
    }
}
