package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

/**
 * A detail row of a CHMB_R01 record (西醫門診資料), stored in table HMB_R01D under the user and the
 * master's place in its section.
 */
public class CHMB_R01D implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String TABLE = "HMB_R01D";

    public String HBR1D_USER_ID = "";
    public String HBR1D_SEQ = "";
    public String HBR1D_DATA_02 = "", HBR1D_DATA_03 = "", HBR1D_DATA_04 = "";

    public static void create_HMB_R01D_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R01D.class);
    }

    public static CHMB_R01D[] get_CHMB_R01D(CHMB_R01 master) {
        return CHMBRecords.read(CHMB_R01D.class, TABLE, "HBR1D_USER_ID = ? AND HBR1D_SEQ = ?",
                master.HBR1_USER_ID, master.HBR1_SEQ);
    }
}
