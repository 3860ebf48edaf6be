package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

/**
 * A detail row of a CHMB_R03 record (牙醫門診資料), stored in table HMB_R03D under the user and the
 * master's place in its section.
 */
public class CHMB_R03D implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String TABLE = "HMB_R03D";

    public String HBR3D_USER_ID = "";
    public String HBR3D_SEQ = "";
    public String HBR3D_DATA02 = "", HBR3D_DATA03 = "", HBR3D_DATA05 = "", HBR3D_DATA06 = "";

    public static void create_HMB_R03D_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R03D.class);
    }

    public static CHMB_R03D[] get_CHMB_R03D(CHMB_R03 master) {
        return CHMBRecords.read(CHMB_R03D.class, TABLE, "HBR3D_USER_ID = ? AND HBR3D_SEQ = ?",
                master.HBR3_USER_ID, master.HBR3_SEQ);
    }
}
