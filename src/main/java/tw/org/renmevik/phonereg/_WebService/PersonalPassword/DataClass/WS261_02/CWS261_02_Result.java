/*
 * Wraps a forgot-password reply; resultList stays null unless assigned, while isSuccess and
 * message start empty.
 */
package tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02;

import java.util.ArrayList;

public class CWS261_02_Result {
    public ArrayList<CWS261_02_Data> resultList;

    public String isSuccess;
    public String message;
    public CWS261_02_Result(){
        isSuccess = "";
        message = "";
    }
}
