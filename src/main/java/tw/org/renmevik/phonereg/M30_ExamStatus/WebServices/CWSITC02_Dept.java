/*
 * Calls the WSITC02 SOAP method for the departments of one hospital and department group, and
 * turns the JSON text in the result's first property into CDept4WSITC02 rows. Failure is reported
 * only through the static strErrMsg inherited through CWebServiceBase. It is cleared at the start
 * and set on a failed reply or an exception, so it must be read right after the call.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus.WebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CDept4WSITC02;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSITC02_Dept extends CWebServiceBase {
    /**
     * Passed to the error-message builders so their messages name this service.
     */
    public static final String strWSCode = "WS030001";                          //--webService 代碼

    private static String METHOD_NAME = "WSITC02";

    public static ArrayList<CDept4WSITC02> getDepts(String strHpCode, String strDeptGrouptID)
    {
        // The anonymous classes make the log carry the enclosing class name with a suffix, plus
        // the name of this method.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());

        String strAuthMD5 = CMD5.getAuthKey();

        // Clearing first means an empty strErrMsg after return marks success, even when the list
        // is empty.
        strErrorID = "";
        strErrMsg = "";

        String URL = getWebServicesURL("");                                     //--取得 Web Service URL
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        Request.addProperty("hospitalID"     , strHpCode);                      //--院區代碼
        Request.addProperty("language"       , "zh-TW");                        //--中文
        Request.addProperty("deptGrouptID"   , strDeptGrouptID);                //--科別群組代碼

        Request.addProperty("authKey", strAuthMD5);

        ArrayList<CDept4WSITC02> arryList = new ArrayList<CDept4WSITC02>();

        try
        {
            SoapObject result = doWebServces(URL, SOAP_ACTION, Request);

            CCommonAPI.DLog(METHOD_NAME, result.getProperty(0).toString());

            String strJsonInput = result.getProperty(0).toString();

            CCommonAPI.DLog("Json", strJsonInput);

            JSONObject jsonObject = new JSONObject(strJsonInput);

            // Any value other than Y takes the failure branch; a missing isSuccess key throws and
            // ends in the catch block.
            if(jsonObject.getString("isSuccess").equals("Y"))                    //--資料取得成功
            {
                // getString coerces a nested array to its JSON text, so resultList parses whether
                // it is sent as an array or as a string holding one.
                String strJsonObj = jsonObject.getString("resultList");

                JSONArray MyArrayList = new JSONArray(strJsonObj);

                for (int i = 0; i < MyArrayList.length(); i++)
                {
                    JSONObject json = MyArrayList.getJSONObject(i);

                    CDept4WSITC02 itemData = new CDept4WSITC02();

                    // Keys absent from a row leave the empty-string defaults in place.
                    if(json.has("deptGroupID"))      { itemData.deptGroupID = json.getString("deptGroupID");} 
                    if(json.has("deptGroupName"))    { itemData.deptGroupName = json.getString("deptGroupName");} 
                    if(json.has("deptID"))           { itemData.deptID = json.getString("deptID");} 
                    if(json.has("deptName"))         { itemData.deptName = json.getString("deptName");}

                    arryList.add(itemData);
                }
            }
            else                                                                //--資料取得失敗
            {
                String errCode = jsonObject.getString("message");
                strErrMsg = CWSITC02_Dept.genWSErrMsg(errCode, CWSITC02_Dept.strWSCode);

                CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName()+"["+strErrMsg+"]");

            }
        }
        catch (Exception ex)
        {
            // Exceptions from the call or from parsing end here; rows added before the throw stay
            // in the returned list.
            strErrMsg = CWSITC02_Dept.genWSSysErrMsg(ex.toString(), CWSITC02_Dept.strWSCode);

            CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName() + "."
                                           + new Object(){}.getClass().getEnclosingMethod().getName());

        }
        return arryList;
    }
}
