/*
 * Calls two SOAP web service operations, WSIT01 and WSIT02, with the same identity and hidden-code
 * parameters, and turns the JSON string each one returns into a CWSIT01 with its Info list. Each
 * call first resets the inherited error fields; on failure it sets strErrorID and strErrMsg and
 * returns null, so a caller must check for null and then read those fields. Both methods build the
 * request, send it over HTTPS with doBindCert applied, read the first property of the response
 * body as JSON, and parse it the same way. WSIT02 also replaces the response with built-in sample
 * data in debug builds.
 */
package tw.org.renmevik.phonereg.M15;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01_Info;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.util.ConfigUtils;

public class WebService_M15 extends CWebServiceBase {
    
	public CWSIT01 doWSIT01(String inputID, String idType, String inputBirthday, String hiddenCode) {
		// Cleared so that an error from an earlier call on this object is not reported for this
		// one.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		//定義與請求的物件:命名空間與(endpoint)URL 為WSDL的targetNamespace		
		SoapObject myRequest = new SoapObject("http://tempuri.org/", "WSIT01");
		SoapSerializationEnvelope soapEnvelop = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		// dotNet switches ksoap2 to the encoding used by .NET SOAP services.
		soapEnvelop.dotNet = true;
		
		// 新增參數
		myRequest.addProperty("language", CConst.mLanguage);
		myRequest.addProperty("idNumber", inputID);
		myRequest.addProperty("idType", idType);
		myRequest.addProperty("birthday", inputBirthday);
		myRequest.addProperty("hiddenCode", hiddenCode );
		myRequest.addProperty("authKey"  , CMD5.getAuthKey());
		
		CCommonAPI.DLog("myrequest",myRequest.getName());
		
		soapEnvelop.setOutputSoapObject(myRequest);
		
		//傳遞 SOAP的物件
		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(""), 443, getWebServicesFile(""), 30000);
		
		// Stays null on every failure path below; only a successful parse with a non-empty
		// resultList assigns it.
		CWSIT01 rtnObj = null;
		
		// The transport's last argument is a 30000 ms timeout; a call that runs longer throws
		// SocketTimeoutException and ends as Err03.
		try {
			CCommonAPI.DLog("WSIT01" , "TRY");			
			doBindCert(androidHttpTransport);
			
			// The SOAPAction is the operation name in the same namespace as the request object.
			androidHttpTransport.call("http://tempuri.org/WSIT01", soapEnvelop);
			
			CCommonAPI.DLog("WSIT01" , soapEnvelop.bodyIn + "");
			
			SoapObject myResult = (SoapObject) soapEnvelop.bodyIn;
			
			CCommonAPI.DLog("WSIT01" , myResult.toString() + "");
			
			// The service answers with a single property holding a JSON string, not a structured
			// SOAP object; a response that is not a SoapObject, or has no property, throws and
			// ends as Err01.
			String aaa =  myResult.getProperty(0).toString();
			JSONObject jsonResultData = new JSONObject(aaa);
			
			// A non-string isSuccess throws ClassCastException, reported as Err01; any string
			// other than "Y" takes the ErrUser branch with the server's Message.
			boolean isSuccess = ((String) getObjectFromJson(jsonResultData, "isSuccess")).equals("Y");    //"Y"="Y"
			if (isSuccess) {			
				JSONArray resultListArray = (JSONArray) getObjectFromJson(jsonResultData, "resultList");
				
				JSONObject resultLisArrayJsonObj = null;				
				if (resultListArray != null && resultListArray.length() > 0) {
					String Msg 			= "";
					String Checktime 	= "";
					String InfoTitle	= "";
					String ShowInfo		= "";
					List<CWSIT01_Info> Info = new ArrayList<CWSIT01_Info>();

					// Only the first element of resultList is used; any further elements are
					// ignored.
					resultLisArrayJsonObj = resultListArray.getJSONObject(0);
					
					
					Msg 		= ((String) getObjectFromJson(resultLisArrayJsonObj, "Msg"));
					Checktime 	= ((String) getObjectFromJson(resultLisArrayJsonObj, "Checktime"));
					InfoTitle 	= (String) getObjectFromJson(resultLisArrayJsonObj, "InfoTitle");
					// ShowInfo is passed through as received; this class does not act on it.
					ShowInfo 	= (String) getObjectFromJson(resultLisArrayJsonObj, "ShowInfo");
					//收到的Info格式為array 需要轉成自定義的List<CWSIT01_Info>  Info
					JSONArray infoListArray = (JSONArray) getObjectFromJson(resultLisArrayJsonObj, "Info");
					JSONObject infoLisArrayJsonObj = null;
					if (infoListArray != null && infoListArray.length() > 0) {
						
						for (int i = 0; i < infoListArray.length(); ++i) {
							
							infoLisArrayJsonObj = infoListArray.getJSONObject(i);
							
							// Null or empty elements are skipped, so an Info of [{…},{}] gives one
							// entry. Each entry takes its six values in the order SHF, RGSDPTCNM,
							// DRCNM, OPDVSSQNO, VSSITE, VSNO, the same names Adapter_M15 reads
							// back by reflection.
							if (infoLisArrayJsonObj != null && infoLisArrayJsonObj.length() > 0) {
								Info.add(new CWSIT01_Info((String) getObjectFromJson(infoLisArrayJsonObj, "SHF"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "RGSDPTCNM"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "DRCNM"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "OPDVSSQNO"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "VSSITE"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "VSNO")
									   ));
							}
						}
					}
					
					// An Info array that is missing or empty still yields a CWSIT01, with an empty
					// list that Adapter_M15 shows as zero rows.
					rtnObj = new CWSIT01(	Msg			
										,Checktime	
										,(String) getObjectFromJson(resultLisArrayJsonObj, "result")
										,InfoTitle	
										,ShowInfo	
										,Info);
				} else {
					// isSuccess was "Y" but resultList is absent or empty: Err01, with strErrMsg
					// left empty.
					strErrorID = "Err01";
				}
			} else { //if (isSuccess) {
				strErrorID = "ErrUser";
				// getString throws when the response has no Message, which turns this into Err01
				// with a System Error text.
				strErrMsg = jsonResultData.getString("Message");
			} 
		} 
		catch (java.net.SocketTimeoutException e1) {
			strErrorID  = "Err03";
			strErrMsg   = "System Error 1\n"+e1.toString();//ErrApi
			CCommonAPI.DLog(strErrorID, e1.toString());			
		} catch (Exception e2) {
			strErrorID  = "Err01";
			strErrMsg  = "System Error 2\n"+e2.toString();//ErrApi
			// Any other failure ends here as Err01, including JSON parse errors and cast errors
			// from unexpected value types.
			CCommonAPI.DLog(strErrorID, e2.toString());
		}
		return rtnObj;  //失敗的話 回傳 是 null;
    } //end doWSIT01()

	/**
	 * Follows the same request, parse and error steps as doWSIT01, against the WSIT02 operation.
	 */
	public CWSIT01 doWSIT02(String inputID, String idType, String inputBirthday, String hiddenCode) {
		getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		//定義與請求的物件:命名空間與(endpoint)URL 為WSDL的targetNamespace		
	
		SoapObject soapMyRequest = new SoapObject("http://tempuri.org/", "WSIT02");
		SoapSerializationEnvelope soapEnvelop = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelop.dotNet = true;
		
		// 新增參數
		soapMyRequest.addProperty("language", CConst.mLanguage);
		soapMyRequest.addProperty("idNumber", inputID);
		soapMyRequest.addProperty("idType", idType);
		soapMyRequest.addProperty("birthday", inputBirthday);
		soapMyRequest.addProperty("hiddenCode", hiddenCode );
		soapMyRequest.addProperty("authKey"  , CMD5.getAuthKey());
		
		
		CCommonAPI.DLog("myrequest",soapMyRequest.getName());
		
		soapEnvelop.setOutputSoapObject(soapMyRequest);
		
		//傳遞 SOAP的物件
		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(""), 443, getWebServicesFile(""), 30000);
		
		CWSIT01 rtnObj = null;
		
		try {
			CCommonAPI.DLog("WSIT02" , "TRY");			
			doBindCert(androidHttpTransport);
			
			androidHttpTransport.call("http://tempuri.org/WSIT02", soapEnvelop);
			
			SoapObject myResult = (SoapObject) soapEnvelop.bodyIn;
			
			CCommonAPI.DLog("WSIT02" , myResult.toString() + "");
			
			String aaa =  myResult.getProperty(0).toString();
			JSONObject jsonResultData = new JSONObject(aaa);
			// In debug builds the real response is still parsed first, so a malformed reply fails
			// as Err01. It is then replaced by the fixed sample below, which has two Info entries.
			if (ConfigUtils.getIsDebug()) {  //測試資料
				jsonResultData = new JSONObject ("{\"isSuccess\":\"Y\",\"Message\":\"連線成功\",\"resultList\":[{\"result\":\"Y\"," +
						  "\"Msg\":\"2號病人張Ｏ安，您已過號，請於診室外候診，謝謝。\",\"Checktime\":\"20180330161847\"," +
						  "\"InfoTitle\":\"您今日有預約之門診資料如下：\",\"ShowInfo\":\"Y\",\"Info\":" +
						  "[{\"SHF\":\"AM\",\"RGSDPTCNM\":\"皮膚科系\",\"DRCNM\":\"王大明\"," +
						  "\"OPDVSSQNO\":\"2\",\"VSSITE\":\"兒童大樓J棟地下1樓\",\"VSNO\":\"9\"}," +
									"{\"SHF\":\"AM\",\"RGSDPTCNM\":\"二科齒內治療科\",\"DRCNM\":\"李美華\"," +
						  "\"OPDVSSQNO\":\"4\",\"VSSITE\":\"請洽護理人員查詢\",\"VSNO\":\"9\"}]}]};}");
			}
			
			boolean isSuccess = ((String) getObjectFromJson(jsonResultData, "isSuccess")).equals("Y");    //"Y"="Y"
			
			if (isSuccess) {			
				JSONArray resultListArray = (JSONArray) getObjectFromJson(jsonResultData, "resultList");
				
				JSONObject resultLisArrayJsonObj = null;				
				if (resultListArray != null && resultListArray.length() > 0) {
					String Msg 			= "";
					String Checktime 	= "";
					String InfoTitle	= "";
					String ShowInfo		= "";
					List<CWSIT01_Info> Info = new ArrayList<CWSIT01_Info>();

					resultLisArrayJsonObj = resultListArray.getJSONObject(0);
					
					
					Msg 		= ((String) getObjectFromJson(resultLisArrayJsonObj, "Msg"));
					Checktime 	= ((String) getObjectFromJson(resultLisArrayJsonObj, "Checktime"));
					InfoTitle 	= (String) getObjectFromJson(resultLisArrayJsonObj, "InfoTitle");
					ShowInfo 	= (String) getObjectFromJson(resultLisArrayJsonObj, "ShowInfo");
							
					//收到的Info格式為array 需要轉成自定義的List<CWSIT01_Info>  Info
					JSONArray infoListArray = (JSONArray) getObjectFromJson(resultLisArrayJsonObj, "Info");
					JSONObject infoLisArrayJsonObj = null;
					if (infoListArray != null && infoListArray.length() > 0) {
						
						for (int i = 0; i < infoListArray.length(); ++i) {
							
							infoLisArrayJsonObj = infoListArray.getJSONObject(i);
							
							if (infoLisArrayJsonObj != null && infoLisArrayJsonObj.length() > 0) {
								Info.add(new CWSIT01_Info((String) getObjectFromJson(infoLisArrayJsonObj, "SHF"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "RGSDPTCNM"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "DRCNM"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "OPDVSSQNO"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "VSSITE"),
									 (String) getObjectFromJson(infoLisArrayJsonObj, "VSNO")
									   ));
							}
						}
					}
					
					rtnObj = new CWSIT01(	Msg			
										,Checktime	
										,(String) getObjectFromJson(resultLisArrayJsonObj, "result")
										,InfoTitle	
										,ShowInfo	
										,Info);
				} else {
					strErrorID = "Err01";
				}
			} else { //if (isSuccess) {
				strErrorID = "ErrUser";
				strErrMsg = jsonResultData.getString("Message");
			} 
		} catch (java.net.SocketTimeoutException e1) {
			strErrorID  = "Err03";
			strErrMsg   = "System Error 1\n"+e1.toString();//ErrApi
		} catch (Exception e2) {
			strErrorID  = "Err01";
			strErrMsg  = "System Error 2\n"+e2.toString();//ErrApi
		}
		return rtnObj;  //失敗的話 回傳 是 null;
    } //end doWSIT02()

}
