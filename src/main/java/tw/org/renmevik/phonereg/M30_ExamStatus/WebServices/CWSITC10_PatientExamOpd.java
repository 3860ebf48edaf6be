/*
 * Calls the WSITC10 SOAP method to find the clinic rows tied to one patient, identified by chart
 * number or ID number plus birthday, and maps each JSON row, including regNumber, into a
 * CExamRoomOpd. The id type decides which of two request fields gets the identifier, and the other
 * is sent empty. Parsing and error reporting match the room lookup. A list is returned, and
 * failure appears only in the static strErrMsg shared through CWebServiceBase, cleared at the
 * start of the call.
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

public class CWSITC10_PatientExamOpd  extends CWebServiceBase {
    /**
     * This code is handed to both error-message builders to tag messages from this service.
     */
    public static final String strWSCode = "WS030003";                          //--webService 代碼

    private static String METHOD_NAME = "WSITC10";

    /**
     * strIDTypeID must not be null: it is compared before the try block, so an exception there
     * leaves this method uncaught.
     */
    public static ArrayList<CExamRoomOpd> getWSExamRoomOpd(String strHpCode, String strPatNumberOrID, String strIDTypeID, String strBirthday) 
    {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        String strAuthMD5 = CMD5.getAuthKey();

        strErrorID = "";
        strErrMsg = "";

        String URL = getWebServicesURL("");                                     //--取得 Web Service URL
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        Request.addProperty("hospitalID"     , strHpCode);                      //--院區代碼
        Request.addProperty("language"       , "zh-TW");                        //--中文
        Request.addProperty("idType"         , strIDTypeID);                    //--識別種類
        // Type 1 puts the value in patNumber; any other type, including an empty string, treats it
        // as an ID number. For example, strIDTypeID 1 with 123456 sends patNumber 123456 and an
        // empty idNumber.
        if(strIDTypeID.equals("1"))                                             //--病歷
        {
            Request.addProperty("patNumber "     , strPatNumberOrID);           //--病歷號碼
            Request.addProperty("idNumber "      , "");                         //--身份證字號
        }
        else                                                                    //--身份證字號
        {
            Request.addProperty("patNumber "     , "");                         //--病歷號碼
            Request.addProperty("idNumber "      , strPatNumberOrID);           //--身份證字號
        }
        // The birthday string is sent as given; no format is checked here.
        Request.addProperty("birthday"       , strBirthday);                    //--出生日期
        Request.addProperty("opdTimeID "     , "");                             //--時段代碼

        Request.addProperty("authKey", strAuthMD5);

        // Returned as is on every path that reaches the end, so callers get an empty list rather
        // than null on failure.
        ArrayList<CExamRoomOpd> arryList = new ArrayList<CExamRoomOpd>();

        try
        {
            SoapObject result = doWebServces(URL, SOAP_ACTION, Request);

            CCommonAPI.DLog(METHOD_NAME, result.getProperty(0).toString());

            String strJsonInput = result.getProperty(0).toString();

            CCommonAPI.DLog("Json", strJsonInput);

            JSONObject jsonObject = new JSONObject(strJsonInput);

            // Anything but Y is a failure reply; a missing isSuccess key throws JSONException and
            // goes to the catch block.
            if(jsonObject.getString("isSuccess").equals("Y"))                               //--資料取得成功
            {
                // Because getString turns a nested array into its JSON text, this parse accepts
                // resultList either as an array or as an encoded string.
                String strJsonObj = jsonObject.getString("resultList");

                JSONArray MyArrayList = new JSONArray(strJsonObj);

                for (int i = 0; i < MyArrayList.length(); i++)
                {
                    JSONObject json = MyArrayList.getJSONObject(i);

                    CExamRoomOpd itemData = new CExamRoomOpd();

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
                    // Only this parser copies regNumber; absent keys keep their empty defaults.
                    if(json.has("regNumber"))      { itemData.regNumber = json.getString("regNumber");}

                    arryList.add(itemData);
                }
            }
            else                                                                            //--資料取得失敗
            {
                String errCode = jsonObject.getString("message");
                // errCode is the reply's message value, turned into an error text tagged with this
                // service code.
                strErrMsg = CWSITC10_PatientExamOpd.genWSErrMsg(errCode, CWSITC10_PatientExamOpd.strWSCode);

                CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName()+"["+strErrMsg+"]");

            }
        }
        catch (Exception ex)
        {
            // Exceptions from the call or from parsing are caught here; rows added before the
            // throw remain in the returned list.
            strErrMsg = CWSITC10_PatientExamOpd.genWSSysErrMsg(ex.toString(), CWSITC10_PatientExamOpd.strWSCode);

            CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName() + "."
                    + new Object(){}.getClass().getEnclosingMethod().getName());

        }
        return arryList;
    }
}
