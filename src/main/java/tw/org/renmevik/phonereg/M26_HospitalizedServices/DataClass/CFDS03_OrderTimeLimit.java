/*
 * Holds four String fields, each starting as an empty string.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CFDS03_OrderTimeLimit {

    public String It = "";
    public String ABC = "";
    public String Time = "";
    public String Msg = "";
}
