/*
 * Holder for a ShortID and Name pair, both starting as empty strings.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CWSNA03_Data {
    public String ShortID;
    public String Name;

    public CWSNA03_Data() {
        ShortID = "";
        Name = "";
    }
}
