/*
 * Request fields for the password check. CBaseActivity.doNetPassword copies them from the stored
 * check input and adds the entered password. Every field starts empty except language, which
 * defaults to zh-TW.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01;

public class CWS261_01_Input {
    public String hospitalID;
    public String language;

    public String patNumber;
    public String idNumber;
    public String idType;
    public String birthday;
    public String ValidateNumber;
    public String nodepk;
    public String passwords;
    public String ip;
    public CWS261_01_Input(){
        hospitalID = "";
        language = "zh-TW";

        patNumber = "";
        idNumber = "";
        idType = "";
        birthday = "";
        ValidateNumber = "";
        nodepk = "";
        passwords = "";
        ip = "";
    }
}
