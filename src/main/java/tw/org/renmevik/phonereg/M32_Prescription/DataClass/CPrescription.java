/*
 * Serializable record for one visit row filled by CWSeRx01; each field starts as an empty string,
 * so a key absent from the reply reads "" rather than null.
 */
package tw.org.renmevik.phonereg.M32_Prescription.DataClass;

import java.io.Serializable;

public class CPrescription implements Serializable {
    public String LOCNAME;
    public String OPDVSDAT;
    public String PTCNM;
    public String RGSDPT;
    public String RGSDPTCNM;
    public String DRNO;
    public String DRCNM;
    public String OPDNO;

    public CPrescription() {
        LOCNAME = "";
        OPDVSDAT = "";
        PTCNM = "";
        RGSDPT = "";
        RGSDPTCNM = "";
        DRNO = "";
        DRCNM = "";
        OPDNO = "";
    }
}
