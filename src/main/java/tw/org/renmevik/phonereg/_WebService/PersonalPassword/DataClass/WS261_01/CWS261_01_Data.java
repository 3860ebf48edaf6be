/*
 * Holds one result row; CBaseActivity treats state "Y" as success, so the default "N" reads as
 * failure.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01;

public class CWS261_01_Data {
    public String state;

    public String Msg;
    public String ValidateNumber;
    public CWS261_01_Data(){
        state = "N";

        Msg = "";
        ValidateNumber = "";
    }
}
