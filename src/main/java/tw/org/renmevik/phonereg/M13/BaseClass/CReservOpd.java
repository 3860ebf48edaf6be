/*
 * Data holder whose resv_info starts as an empty string while Getdgno starts null.
 */
package tw.org.renmevik.phonereg.M13.BaseClass;

/**
 * 預約資訊
 */
public class CReservOpd {
    public String Getdgno;
    public String resv_info = "";
}
