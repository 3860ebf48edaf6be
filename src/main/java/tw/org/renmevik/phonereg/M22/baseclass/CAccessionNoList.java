/*
 * Serves both as one accession record, an accession number with its study date, and as the caller
 * of the web service that lists them. getWSAccessionNoList posts the patient id, range and an auth
 * key as form data, parses the JSON reply into new instances, and reports problems in strErrorID
 * and strErrMsg on the instance it was called on instead of throwing.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M22.Common.CHttpPostFormData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMD5;

public class CAccessionNoList  implements Serializable{
    /**
     * Service code embedded in error messages so they can be traced to this call.
     */
    public static final String strWSCode = "WS022001";

    public String AccessionNo;//	收費序號(檢查號碼)
    public String StudyDate;//	檢查日期

    /**
     * Reset at the start of each call: empty means success, ErrUser means the server reported
     * failure, and Err01 means an exception was caught.
     */
    public String strErrorID;
    public String strErrMsg;
    public String strNotices;

    public CAccessionNoList() {
    }

    //取得 產檢時間資料
    public CAccessionNoList[] getWSAccessionNoList(String chtNo, String type) {
        // Builds the log tag from the enclosing class and method names using anonymous classes.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        CAccessionNoList[]  resultList= new CAccessionNoList[0];
        Map params = new LinkedHashMap();
        params.put("patientId", chtNo);
        params.put("range", type);
        params.put("authkey", CMD5.getAuthKeywithPrefit("YOUR_AUTH_PREFIX"));
        // Endpoint is the ultrasonic base address from the string resources with AccessionNoList
        // appended.
        String Url = CgmhActivity.getContext().getString(R.string.url_m22_ultrasonic)+"AccessionNoList";
        String jsonString = CHttpPostFormData.httpConnectionPost(Url, params);
        try {
            JSONObject obj = new JSONObject(jsonString);
            CCommonAPI.DLog("isSuccess",  obj.getString("isSuccess"));
            // Success is the text true; any other value takes the server's Message into strErrMsg
            // and returns the empty array.
            if (obj.getString("isSuccess").equals("true")) {

                jsonString= obj.getString("resultList");
                JSONArray ja = new JSONArray(jsonString);
                // resultList is replaced only after the loop, so an entry that fails to parse
                // leaves it empty.
                CAccessionNoList[] list = new CAccessionNoList[ja.length()];

                for(int i =0;i< ja.length();i++){
                    obj=ja.getJSONObject(i);
                    CAccessionNoList item=new CAccessionNoList();
                    item.AccessionNo=  obj.getString("AccessionNo");
                    item.StudyDate=  obj.getString("StudyDate");
                    list[i]=item;
                }
                resultList = list;
            } else {
                strErrorID = "ErrUser";
                strErrMsg = "[H]["+strWSCode+"]" + obj.getString("Message");
            }
        } catch (Exception e) {
            CCommonAPI.DLog("AccessionNoListErr[2]", e.toString());
            e.printStackTrace();
            strErrorID = "Err01";
            strErrMsg = "[022-001]System Error\n" + e.toString();
        }
        return resultList;
    }
}
