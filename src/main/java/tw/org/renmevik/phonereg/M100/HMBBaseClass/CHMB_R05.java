package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

import org.json.JSONException;

/**
 * One record of section r5 of the downloaded health-bank data: 器捐或安寧緩和醫療意願, stored in table HMB_R05
 * (see CHMBRecords for the format).
 */
public class CHMB_R05 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "HMB_R05";

    public String HBR5_USER_ID = "";
    public String HBR5_SEQ = "";
    public String HBR5_DATA03 = "";

    public static void create_HMB_R05_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R05.class);
    }

    /** Stores the user's records of section r5 in place of those of an earlier download. */
    public static void procR05Json(String sectionJson, String b11UserId) throws JSONException {
        CHMBRecords.store(5, sectionJson, b11UserId, CHMB_R05.class, TABLE, null, null);
    }

    public static CHMB_R05[] get_HMB_R05(String userId) {
        return CHMBRecords.read(CHMB_R05.class, TABLE, "HBR5_USER_ID = ?", userId);
    }
}
