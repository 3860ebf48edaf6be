/*
 * Holds two String fields, Id and ABC, both starting empty.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CFDS09_FoodDiet {

    public String Id = "";
    public String ABC = "";
}
