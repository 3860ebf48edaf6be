/*
 * Wraps a reply as isSuccess, message and resultList. The constructor leaves resultList null until
 * a result is assigned to it.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01;

import java.util.ArrayList;

public class CWS261_01_Result {
    public ArrayList<CWS261_01_Data> resultList;

    public String isSuccess;
    public String message;
    public CWS261_01_Result(){
        isSuccess = "";
        message = "";
    }
}
