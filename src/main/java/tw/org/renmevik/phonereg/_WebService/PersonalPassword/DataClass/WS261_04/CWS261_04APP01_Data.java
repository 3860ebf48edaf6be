/*
 * One row of the password-needed check; on state "Y" its ValidateNumber feeds both follow-up
 * requests.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04;

public class CWS261_04APP01_Data {
    public String state;

    public String Msg;
    public String ValidateNumber;
    public CWS261_04APP01_Data(){
        state = "N";

        Msg = "";
        ValidateNumber = "";
    }
}
