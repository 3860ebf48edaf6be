/*
 * Queries the WS11_03 SOAP service for a patient's basic record and returns one LIMITACESS flag
 * per result entry. The request carries hospital, patient number, ID number, ID type, birthday and
 * an auth key, and the inherited doWebServces helper makes the call. Errors are not thrown. They
 * are reported through the inherited strErrMsg, built by genWSErrMsg for service failures and by
 * genWSSysErrMsg for exceptions, each given the WS001004 code.
 */
package tw.org.renmevik.phonereg.M05.WebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescription;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS11_03_LimitPatientInfo  extends CWebServiceBase
{
  private static String METHOD_NAME = "WS11_03";  // 病患 
  public static final String strWSCode = "WS001004";    // 病患
  
  // 門急住院病患基本資料查詢
  // IDType   : 0 病歷號碼，1 身份證號，2 居留簽，3 護照
  public static ArrayList<String> getPatientLimitInfo(String spHospitalID, String spPatNumber, String spIDNo, String spIDType, String spDate)
  {
    // Each new Object(){} is a separate anonymous class, so getClass().getName() logs that
    // anonymous class's name while getEnclosingMethod() supplies this method's name.
    CCommonAPI.DLog("--Start--", (new Object() { }).getClass().getName() + "." + (new Object() { }).getClass().getEnclosingMethod().getName());
    String strAuthMD5 = CMD5.getAuthKey();
    CCommonAPI.DLog("strAuthMD5", strAuthMD5);
    //
    strErrorID = "";
    // strErrorID and strErrMsg are not declared here, so they come from CWebServiceBase;
    // strErrorID is cleared but never set again in this method, so failures show only in
    // strErrMsg.
    strErrMsg  = "";
    String strWSURL = getWebServicesURL("");
    String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
    CCommonAPI.DLog(METHOD_NAME, strWSURL);
    
    request.addProperty("hospitalID", spHospitalID);  // 院區代碼
    request.addProperty("patNumber" , spPatNumber);   // 病歷號碼
    request.addProperty("idNumber"  , spIDNo);        // 身分證號
    request.addProperty("idType"    , spIDType);      // 證號類別  (0-病歷號;1-身分證號;2-居留證號;3-護照號)
    request.addProperty("birthday"  , spDate);        // 病患出生年月日
    request.addProperty("authKey"   , strAuthMD5);    // 身分識別碼( Mater Password )
 
    //
    ArrayList<String> listPatientLimitInfo = new ArrayList<>();
    try
    {
      SoapObject RX = doWebServces(strWSURL, SOAP_ACTION, request);   // 通訊  
      
      CCommonAPI.DLog(METHOD_NAME, RX.getProperty(0).toString());
      //
      String strResponse = RX.getProperty(0).toString();
      CCommonAPI.DLog("Json", strResponse);

      JSONObject object = new JSONObject(strResponse);

      if (object.getString("isSuccess").equals("Y"))
      {
        // 成功訊息
        String strJSONString = object.getString("resultList");
        //
        JSONArray jsonArray = new JSONArray(strJSONString);
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject jsonObject;
          jsonObject = jsonArray.getJSONObject(i);
          //
          CPrescription thePrescription = new CPrescription();
          
          // 存入一筆
          String strLIMITACESS = "N";
          // A missing LIMITACESS key defaults to "N", so the list always holds exactly one element
          // per result entry, in the service's order.
          if (jsonObject.has("LIMITACESS") == true)
          {
            strLIMITACESS = jsonObject.getString("LIMITACESS");
          }
          
          listPatientLimitInfo.add(strLIMITACESS);
        }
        return listPatientLimitInfo;
      }
      else   // 處理失敗
      {
        // Error - 回傳訊息
        String strMsg = object.getString("message");
        strErrMsg = genWSErrMsg(strMsg, strWSCode);
        CCommonAPI.DLog("-- End(02) --", (new Object() { }).getClass().getName() + "." + (new Object() { }).getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
        return listPatientLimitInfo;
      }
    }
    catch (Exception e1)
    {
      // Exception
      String strMsg = e1.toString();
      strErrMsg = genWSSysErrMsg(strMsg, strWSCode);
      CCommonAPI.DLog("-- End(01) --", (new Object() { }).getClass().getName() + "." + (new Object() { }).getClass().getEnclosingMethod().getName());
      // Entries added before the exception are kept: if the third element is not a JSON object,
      // the first two flags come back along with the error message.
      return listPatientLimitInfo;
    }
  }

}
