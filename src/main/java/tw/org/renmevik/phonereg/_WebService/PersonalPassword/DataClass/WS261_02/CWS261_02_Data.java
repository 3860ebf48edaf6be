/*
 * One row of the forgot-password reply; on state "Y", CBaseActivity opens URL in Chrome.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02;

public class CWS261_02_Data {
    public String state;

    public String Msg;
    public String URL;
    public CWS261_02_Data(){
        state = "N";

        Msg = "";
        URL = "";
    }
}
