package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

/**
 * A detail row of a CHMB_R11 record (癌症篩檢結果資料), stored in table HMB_R11D under the user and the
 * master's place in its section.
 */
public class CHMB_R11D implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String TABLE = "HMB_R11D";

    public String HBR11D_USER_ID = "";
    public String HBR11D_SEQ = "";
    public String HBR11D_DATA01 = "", HBR11D_DATA02 = "", HBR11D_DATA03 = "", HBR11D_DATA04 = "";

    public static void create_HMB_R11D_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R11D.class);
    }

    public static CHMB_R11D[] get_CHMB_R11D(CHMB_R11 master) {
        return CHMBRecords.read(CHMB_R11D.class, TABLE, "HBR11D_USER_ID = ? AND HBR11D_SEQ = ?",
                master.HBR11_USER_ID, master.HBR11_SEQ);
    }
}
