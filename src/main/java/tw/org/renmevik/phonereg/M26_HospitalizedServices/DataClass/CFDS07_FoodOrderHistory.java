/*
 * Holds six String fields, from Dat to Amt, each starting empty rather than null.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CFDS07_FoodOrderHistory {

    public String Dat = "";
    public String ProductName = "";
    public String Detail = "";
    public String ABC = "";
    public String Qty = "";
    public String Amt = "";
}
