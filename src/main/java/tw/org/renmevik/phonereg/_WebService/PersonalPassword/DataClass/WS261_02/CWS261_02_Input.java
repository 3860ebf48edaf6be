/*
 * Request fields for the forgot-password call, copied by doForgotPassword from the stored check
 * input. All strings default to empty and language to zh-TW.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02;

public class CWS261_02_Input {
    public String hospitalID;
    public String language;

    public String patNumber;
    public String idNumber;
    public String idType;
    public String birthday;
    public String ValidateNumber;
    public String ip;
    public CWS261_02_Input(){
        hospitalID = "";
        language = "zh-TW";

        patNumber = "";
        idNumber = "";
        idType = "";
        birthday = "";
        ValidateNumber = "";
        ip = "";
    }
}
