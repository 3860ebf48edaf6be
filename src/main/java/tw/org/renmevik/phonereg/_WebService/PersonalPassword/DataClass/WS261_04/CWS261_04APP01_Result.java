/*
 * Reply to the password-needed check. CBaseActivity reads isSuccess first, then only the first
 * resultList row.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04;

import java.util.ArrayList;

public class CWS261_04APP01_Result {
    public ArrayList<CWS261_04APP01_Data> resultList;

    public String isSuccess;
    public String message;
    public CWS261_04APP01_Result(){
        isSuccess = "";
        message = "";
    }
}
