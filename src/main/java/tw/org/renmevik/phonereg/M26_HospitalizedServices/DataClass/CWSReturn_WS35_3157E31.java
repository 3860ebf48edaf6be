/*
 * Holds one row of the WS35_3157E31 hospitalization query, with one string per JSON key of the
 * same name in the reply.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CWSReturn_WS35_3157E31 {
    public String VHNO;
    public String LOC;
    public String LOCNM;
    public String CHTNO;
    public String BRNDAT;
    public String BIRTHDAY;
    public String NAME;
    public String INSUID;
    public String INSUNM;
    public String DPT;
    public String DPTNM;
    public String DRID;
    public String DRCNM;
    public String ADMDXID;
    public String PEADDAT;
    public String PEADDATSEQFST;
    public String BEDNO;
    public String BEDFEE;


    /**
     * Every field starts as "", so a key missing from a reply row leaves an empty string, never
     * null.
     */
    public CWSReturn_WS35_3157E31() {
        VHNO = "";
        LOC = "";
        LOCNM = "";
        CHTNO = "";
        BRNDAT = "";
        BIRTHDAY = "";
        NAME = "";
        INSUID = "";
        INSUNM = "";
        DPT = "";
        DPTNM = "";
        DRID = "";
        DRCNM = "";
        ADMDXID = "";
        PEADDAT = "";
        PEADDATSEQFST = "";
        BEDNO = "";
        BEDFEE = "";
    }
}
