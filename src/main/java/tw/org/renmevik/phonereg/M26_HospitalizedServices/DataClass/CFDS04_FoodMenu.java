/*
 * Holds ten String fields, from ProductName to Img, each starting empty rather than null.
 * Implementing Serializable lets instances go through Java serialization.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import java.io.Serializable;

public class CFDS04_FoodMenu implements Serializable {

    public String ProductName = "";
    public String ProductId = "";
    public String DietId = "";
    public String Fablic = "";
    public String Rcfno = "";
    public String Amt_A = "";
    public String Amt_B = "";
    public String Amt_C = "";
    public String Xrem = "";
    public String Img = "";
}
