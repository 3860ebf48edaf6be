/*
 * Plain holder for one order row: seven string fields, each set to an empty string by the
 * constructor so none starts null.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CWSFDS06_Orders {

    public String Id;
    public String ProductName;
    public String Detail;
    public String ABC;
    public String Qty;
    public String Amt;
    public String Cancel;

    public CWSFDS06_Orders() {
        Id = "";
        ProductName = "";
        Detail = "";
        ABC = "";
        Qty = "";
        Amt = "";
        Cancel = "";
    }

}
