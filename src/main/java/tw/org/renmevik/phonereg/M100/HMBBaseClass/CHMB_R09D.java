package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import java.io.Serializable;

/**
 * A detail row of a CHMB_R09 record (中醫門診資料), stored in table HMB_R09D under the user and the
 * master's place in its section.
 */
public class CHMB_R09D implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String TABLE = "HMB_R09D";

    public String HBR9D_USER_ID = "";
    public String HBR9D_SEQ = "";
    public String HBR9D_DATA02 = "", HBR9D_DATA03 = "", HBR9D_DATA04 = "";

    public static void create_HMB_R09D_Table() {
        CHMBRecords.createTable(TABLE, CHMB_R09D.class);
    }

    public static CHMB_R09D[] get_CHMB_R09D(CHMB_R09 master) {
        return CHMBRecords.read(CHMB_R09D.class, TABLE, "HBR9D_USER_ID = ? AND HBR9D_SEQ = ?",
                master.HBR9_USER_ID, master.HBR9_SEQ);
    }
}
