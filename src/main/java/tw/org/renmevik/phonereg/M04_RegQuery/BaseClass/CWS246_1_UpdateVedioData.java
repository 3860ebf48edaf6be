/*
 * Sends video-visit update data for one registration through the WS246_1 SOAP method and returns
 * one result row per element of the reply's resultList. Everything is static except the row
 * fields. The error and notice strings are shared by the whole class, so overlapping calls
 * overwrite each other's outcome. Each row copies isSuccess and message from its JSON element when
 * present, and otherwise keeps N and an empty message.
 */
package tw.org.renmevik.phonereg.M04_RegQuery.BaseClass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * Subclassing the web-service base lets the domain, file and certificate helpers be called
 * unqualified; instances serve only as result rows.
 */
public class CWS246_1_UpdateVedioData extends CWebServiceBase {
	
	private static final String METHOD_NAME = "WS246_1"; 
    /**
     * Cleared at the start of every call and set only on failure, so read them right after the
     * call and before another one starts.
     */
    public static String strErrMsg = "";
    public static String strErrorID = "";
    public static String strNotices = "";

    // 輸出
    public String isSuccess = "N";
    // Y：成功，N：失敗
    public String message = "";
    // 失敗時的原因
    
    public static ArrayList<CWS246_1_UpdateVedioData> updateVedioData(String hospitalID, String patNumber, String idNumber, String type, String opdvsdat, String drno, String shf, String rgsdpt, 
    									 								  String phone, String sitekd, String site, String ip){
        // Unlike the registration query, no URL lookup runs first and the ids are sent as given,
        // without upper-casing; patNumber and idNumber are both sent.
        String strURL = "http://tempuri.org/" + METHOD_NAME;
        ArrayList<CWS246_1_UpdateVedioData> list = new ArrayList<CWS246_1_UpdateVedioData>();
        CCommonAPI.DLog(METHOD_NAME, strURL);
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        
        //input parameters for the webservice 
  	  	request.addProperty("hospitalID", hospitalID);
  	    request.addProperty("patNumber", patNumber);
  	    request.addProperty("idNumber", idNumber);
  	    request.addProperty("idType", type);
  	  	request.addProperty("opdvsdat", opdvsdat);
  	  	request.addProperty("drno", drno);
  	  	request.addProperty("shf", shf);
  	  	request.addProperty("rgsdpt", rgsdpt);
  	    request.addProperty("phone", phone);
  	  	request.addProperty("sitekd", sitekd);
  	  	request.addProperty("site", site);
  	  	request.addProperty("IP", ip);  	  	
  	  	request.addProperty("authKey", CMD5.getAuthKey());
  	  	CCommonAPI.logRequest(request);
        envelope.setOutputSoapObject(request);

        HttpsTransportSE httpsTransport = new HttpsTransportSE(getWebServicesDomain(hospitalID), 443,
        		getWebServicesFile(hospitalID), 30000);
        try
        {
          doBindCert(httpsTransport);
          // Sent without extra headers; the 30000 ms timeout set above raises
          // SocketTimeoutException.
          httpsTransport.call(strURL, envelope);
          CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
          SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
          JSONObject resultJSON = new JSONObject(resultRequestSOAP.getProperty(0).toString());

          if (resultJSON.getString("isSuccess").equals("Y")) {
        	  String resultList = resultJSON.getString("resultList");
        	  
        	  JSONArray jsonArray = new JSONArray(resultList);
        	  
        	  for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject childJSON = jsonArray.getJSONObject(i);
                  CWS246_1_UpdateVedioData temp = new CWS246_1_UpdateVedioData();
                  
                  // Missing keys leave the row defaults, so a row with neither key reports N with
                  // an empty message.
                  if (childJSON.has("isSuccess"))
                      temp.isSuccess = childJSON.getString("isSuccess");
                  
                  if (childJSON.has("message"))
                	  temp.message = childJSON.getString("message");
                  
                  list.add(temp);
        	  }
          } else {
              // A failed reply adds no rows, so the caller gets an empty list with strErrorID set.
              strErrorID = "ErrUser";
              strErrMsg = "[H]" + resultJSON.getString("message");
          }	  
        }
        catch (SocketTimeoutException e)
        {
      	  CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
          strErrorID = "Err03";
          strErrMsg = "System Error\n\n" + e.toString();
        }
        catch (Exception e)
        {
      	  // Rows parsed before the exception stay in the returned list.
      	  CCommonAPI.DLog("Exception[2]", e.toString());
          strErrorID = "Err01";
          strErrMsg = "System Error\n\n" + e.toString();
        }
        
		return list;
    	
    }
    
}
