/*
 * Holder for a call's isSuccess flag and message, both starting empty.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CWSNA04_Return {

    public String isSuccess;
    public String message;

    public CWSNA04_Return() {
        isSuccess = "";
        message = "";
    }
}
