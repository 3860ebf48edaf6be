package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

/**
 * A detail row of a CHMB_R02 record (住院資料), stored in table HMB_R02D under the user and the
 * master's place in its section.
 */
public class CHMB_R02D implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String TABLE = "HMB_R02D";

    public String HBR2D_USER_ID = "";
    public String HBR2D_SEQ = "";
    public String HBR2D_DATA_02 = "", HBR2D_DATA_03 = "", HBR2D_DATA_05 = "", HBR2D_DATA_06 = "";

    public static void create_HMB_R02D_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R02D.class);
    }

    public static CHMB_R02D[] get_CHMB_R02D(CHMB_R02 master) {
        return CHMBRecords.read(CHMB_R02D.class, TABLE, "HBR2D_USER_ID = ? AND HBR2D_SEQ = ?",
                master.HBR2_USER_ID, master.HBR2_SEQ);
    }
}
