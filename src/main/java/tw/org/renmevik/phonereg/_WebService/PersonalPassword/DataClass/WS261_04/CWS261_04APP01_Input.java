/*
 * Patient identity sent by checkIfNeedPassword. CBaseActivity keeps this object, so the later
 * password and forgot-password requests reuse the same fields.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04;

public class CWS261_04APP01_Input {
    public String hospitalID;
    public String language;

    public String patNumber;
    public String idNumber;
    public String idType;
    public String birthday;
    public String ip;
    public CWS261_04APP01_Input(){
        hospitalID = "";
        language = "zh-TW";

        patNumber = "";
        idNumber = "";
        idType = "";
        birthday = "";
        ip = "";
    }
}
