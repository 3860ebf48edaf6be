/*
 * Record for one QR row filled by CWSeRx02; every field defaults to "", so keys missing from the
 * reply never leave null.
 */
package tw.org.renmevik.phonereg.M32_Prescription.DataClass;

public class CPrescriptionQR {
    public String ROWNUM;
    public String STDAT;
    public String ENDAT;
    public String REPORT_NO;
    public String QRCODE1;
    public String QRCODE2;

    public CPrescriptionQR() {
        ROWNUM = "";
        STDAT = "";
        ENDAT = "";
        REPORT_NO = "";
        QRCODE1 = "";
        QRCODE2 = "";
    }
}
