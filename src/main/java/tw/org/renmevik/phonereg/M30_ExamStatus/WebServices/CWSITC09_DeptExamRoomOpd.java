/*
 * Calls the WSITC09 SOAP method for the clinic rooms of one hospital department, sending an empty
 * time-slot code, and maps each JSON row into a CExamRoomOpd. It follows the same request, parse
 * and error path as the department lookup. Results come back as a list, while failure shows only
 * in the static strErrMsg shared through CWebServiceBase, which is reset at the start of each
 * call.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus.WebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M30_ExamStatus.DataClass.CExamRoomOpd;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSITC09_DeptExamRoomOpd extends CWebServiceBase {
    /**
     * Handed to genWSErrMsg and genWSSysErrMsg so their messages identify this service.
     */
    public static final String strWSCode = "WS030002";                          //--webService 代碼

    private static String METHOD_NAME = "WSITC09";

    public static ArrayList<CExamRoomOpd> getWSExamRoomOpd(String strHpCode, String strDeptID) 
    {
        // The anonymous class name ends with the enclosing class name plus a suffix, and
        // getEnclosingMethod supplies getWSExamRoomOpd, giving the start-of-call log tag.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        String strAuthMD5 = CMD5.getAuthKey();

        // Reset before anything can fail, so a non-empty strErrMsg after return belongs to this
        // call, and an empty list with an empty strErrMsg means no rooms.
        strErrorID = "";
        strErrMsg = "";

        String URL = getWebServicesURL("");                                     //--取得 Web Service URL
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        Request.addProperty("hospitalID"     , strHpCode);                      //--院區代碼
        Request.addProperty("language"       , "zh-TW");                        //--中文
        Request.addProperty("deptID"         , strDeptID);                      //--科別代碼
        Request.addProperty("opdTimeID "     , "");                             //--時段代碼
        Request.addProperty("authKey", strAuthMD5);

        ArrayList<CExamRoomOpd> arryList = new ArrayList<CExamRoomOpd>();

        try
        {
            // The first property of the returned SoapObject is taken as the JSON reply text; a
            // null result throws at that read and lands in the catch block.
            SoapObject result = doWebServces(URL, SOAP_ACTION, Request);

            CCommonAPI.DLog(METHOD_NAME, result.getProperty(0).toString());

            String strJsonInput = result.getProperty(0).toString();

            CCommonAPI.DLog("Json", strJsonInput);

            JSONObject jsonObject = new JSONObject(strJsonInput);

            // Only the exact string Y counts as success; in the else branch the message value is
            // turned into the error text.
            if(jsonObject.getString("isSuccess").equals("Y"))                   //--資料取得成功
            {
                String strJsonObj = jsonObject.getString("resultList");

                JSONArray MyArrayList = new JSONArray(strJsonObj);

                for (int i = 0; i < MyArrayList.length(); i++)
                {
                    JSONObject json = MyArrayList.getJSONObject(i);

                    CExamRoomOpd itemData = new CExamRoomOpd();

                    // Each key is copied only when present, so a row lacking doctorName or memo
                    // keeps an empty string; regNumber is not read here.
                    if(json.has("deptID"))         { itemData.deptID = json.getString("deptID");}
                    if(json.has("deptName"))       { itemData.deptName = json.getString("deptName");}
                    if(json.has("opdTimeID"))      { itemData.opdTimeID = json.getString("opdTimeID");}
                    if(json.has("roomID"))         { itemData.roomID = json.getString("roomID");}
                    if(json.has("roomName"))       { itemData.roomName = json.getString("roomName");}
                    if(json.has("roomLocation"))   { itemData.roomLocation = json.getString("roomLocation");}
                    if(json.has("doctorID"))       { itemData.doctorID = json.getString("doctorID");}
                    if(json.has("doctorName"))     { itemData.doctorName = json.getString("doctorName");}
                    if(json.has("subDoctorName"))  { itemData.subDoctorName = json.getString("subDoctorName");}
                    if(json.has("calledNumber"))   { itemData.calledNumber = json.getString("calledNumber");}
                    if(json.has("waitCount"))      { itemData.waitCount = json.getString("waitCount");}
                    if(json.has("regCount"))       { itemData.regCount = json.getString("regCount");}
                    if(json.has("memo"))           { itemData.memo = json.getString("memo");}

                    arryList.add(itemData);
                }
            }
            else                                                                      //--資料取得失敗
            {
                String errCode = jsonObject.getString("message");
                // The list stays empty in this branch because no rows were parsed.
                strErrMsg = CWSITC09_DeptExamRoomOpd.genWSErrMsg(errCode, CWSITC09_DeptExamRoomOpd.strWSCode);

                CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName()+"["+strErrMsg+"]");

            }
        }
        catch (Exception ex)
        {
            // JSON or SOAP exceptions become a system error message; any rows already added before
            // the throw are still returned.
            strErrMsg = CWSITC09_DeptExamRoomOpd.genWSSysErrMsg(ex.toString(), CWSITC09_DeptExamRoomOpd.strWSCode);

            CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName() + "."
                    + new Object(){}.getClass().getEnclosingMethod().getName());

        }
        return arryList;
    }
}
