/*
 * Calls the remote SOAP methods WS45, WS45R, WS46 and WS47 over HTTPS and turns each JSON reply
 * into a list or array of plain data objects. Each public method follows the same path. It checks
 * isOnline, clears the inherited error fields, builds a SoapObject request carrying an auth key,
 * and sends it through an HttpsTransportSE on port 443 with a 30000 ms timeout. It then parses the
 * first property of the reply body as a JSON object. Results come back as the return value, while
 * failures are reported through the inherited strErrorID and strErrMsg fields, so a caller learns
 * the outcome from both.
 */
package tw.org.renmevik.phonereg.M12;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M12.BaseClass.CGetOpRoomList;
import tw.org.renmevik.phonereg.M12.BaseClass.CGetOprPtdynamic;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CGetOprSrce;

public class WebService_M12 extends CWebServiceBase {

    private static int Flag_Print_Post = 0x0001;
    private static int Flag_Print_Response = 0x0002;
	
	/**
	 * Fallback language, used when a caller passes a null or empty Language; WS45 sends no
	 * language at all.
	 */
	private static String mLanguage = "Zh-TW";

	//手術進度(手術號)
	public List<CGetOprPtdynamic> WS45(String HospitalID, String Language, String MrNo, String Cdat, String Tiden) {

		// Returns null with Err02 when offline, null with Err01 for an empty result list, and null
		// with ErrUser when isSuccess is not "Y". After a caught exception it returns whatever
		// mData holds, which may be null or a partly filled list.
		CCommonAPI.DLog("WS45", "Start");

		//Online check
		if (!isOnline()) {
			// The error fields are reset only further down, so an offline return leaves strErrMsg
			// and strNotices from the previous call in place.
			strErrorID = "Err02";
			return null;
		}
		
		//初始化WebService資訊
		getWebServicesURL(HospitalID);

		//初始化
		List<CGetOprPtdynamic> mData = null;

		// On the success path nothing sets strErrorID again, so it stays "" exactly when no error
		// branch ran.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		String SOAP_ACTION = "http://tempuri.org/WS45";
		String METHOD_NAME = "WS45";		
		String NAMESPACE = "http://tempuri.org/";


		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// SOAP 1.2 envelope; the dotNet flag makes ksoap2 encode the parameters the way an ASP.NET
		// service expects.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;

		request.addProperty("hospitalID", HospitalID);
		// The caller's MrNo, Cdat and Tiden go out under the service parameter names idNumber,
		// idType and birthday respectively.
		request.addProperty("idNumber", MrNo);
		request.addProperty("idType", Cdat);
		request.addProperty("birthday", Tiden);
		request.addProperty("authKey", CMD5.getAuthKey());

		soapEnvelope.setOutputSoapObject(request);

		CWebServiceBase.logRequest(request);

		CCommonAPI.DLog("WS45", "Log1");

		// Host and path are looked up by HospitalID; 30000 is the timeout in milliseconds, so a
		// silent server raises SocketTimeoutException after 30 seconds.
		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(HospitalID), 443, getWebServicesFile(HospitalID), 30000);

		CCommonAPI.DLog("WS45", "Log2");

		try {

			// Certificate binding happens inside the try, so a failure there ends up as Err01 like
			// any other exception.
			CWebServiceBase.doBindCert(androidHttpTransport);

			CCommonAPI.DLog("WS45", "Log3");

			// Call Webservice
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);			

			// bodyIn holds the parsed reply, and its first property is the method result: a JSON
			// text carrying isSuccess, resultList and, on failure, message.
			SoapObject response = (SoapObject) soapEnvelope.bodyIn;
			
			JSONObject objRoot = new JSONObject(response.getProperty(0).toString());

			CCommonAPI.DLog("WS45", response.getProperty(0).toString());

			CCommonAPI.DLog("WS45", "Log4");

			if (objRoot.equals("")) {
				strErrorID = "Err01";
				return null;
			}

			// getString throws when isSuccess is absent, and the generic catch turns that into
			// Err01.
			if(objRoot.getString("isSuccess").equals("Y")){

				// resultList is read as text and parsed a second time into a JSONArray.
				String strJson = objRoot.getString("resultList");				
				JSONArray Jarray  = new JSONArray(strJson);

				//creat and set array list and array			
				if (Jarray.length() == 0){
					// An empty array counts as failure, giving Err01 with a null result rather
					// than an empty list.
					strErrorID = "Err01";
					return null;
				} else {
					// The list is created only once the array has items, so an exception in the
					// loop below returns the entries copied so far.
					mData = new ArrayList<CGetOprPtdynamic>();
				}

				// Example: [{"Cnm":"A","Ptflow":"2"}] yields one object with Cnm "A" and Ptflow
				// "2"; an item missing either key throws and stops the loop.
				for(int i  = 0 ; i < Jarray.length() ;i++)  {
					JSONObject myjobj  = Jarray.getJSONObject(i) ;
					CGetOprPtdynamic mdata = new CGetOprPtdynamic();

					mdata.Cnm = myjobj.getString("Cnm");
					mdata.Ptflow = myjobj.getString("Ptflow"); 

					mData.add(mdata);					
				}
			}else {
				strErrorID = "ErrUser";
				// The server's own text is passed on through strErrMsg.
				strErrMsg = objRoot.getString("message");
				return null;
			}

		} catch (SocketTimeoutException ex1) {
			// Timeouts are reported as Err03 and every other exception as Err01, each with the
			// exception text after a newline.
			strErrorID = "Err03";
			strErrMsg = "System Error 1" + '\n' + ex1.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
		}
		return(mData);
	}

	//手術進度(病房) 依手術房號，查詢所有手術排程號碼以及病患進度。
	public List<CGetOprPtdynamic> WS45R(String HospitalID, String Language, String Nord) {

		//Online check
		if (!isOnline()) {
			strErrorID = "Err02";
			return null;
		}

		//初始化WebService資訊
		getWebServicesURL(HospitalID);

		//初始化
		List<CGetOprPtdynamic> mData = null;

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// Request and reply handling match WS45, except that the parameters here are the language
		// and opRoomId, filled from Nord.
		String SOAP_ACTION = "http://tempuri.org/WS45R";
		String METHOD_NAME = "WS45R";           
		String NAMESPACE = "http://tempuri.org/";

		// A null or empty Language falls back to mLanguage.
		if ((Language == null) || (Language.equals(""))) {
			Language = mLanguage;
		}

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;

		request.addProperty("hospitalID", HospitalID);
		request.addProperty("language", Language);
		request.addProperty("opRoomId", Nord);
		request.addProperty("authKey", CMD5.getAuthKey());

		CWebServiceBase.logRequest(request);

		soapEnvelope.setOutputSoapObject(request);

		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(HospitalID), 443, getWebServicesFile(HospitalID), 30000);

		try {

			CWebServiceBase.doBindCert(androidHttpTransport);

			// Call Webservice
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

			SoapObject response = (SoapObject) soapEnvelope.bodyIn;

			// Logs the whole reply body, not only the JSON property.
			CCommonAPI.DLog("WS45R", soapEnvelope.bodyIn.toString());

			JSONObject objRoot = new JSONObject(response.getProperty(0).toString());

			if (objRoot.equals("")) {
				strErrorID = "Err01";
				return (mData);
			}

			if (objRoot.getString("isSuccess").equals("Y")){

				String strJson = objRoot.getString("resultList");		
				JSONArray Jarray = new JSONArray(strJson);

				//creat and set array list and array			
				if (Jarray.length() ==0 ){
					strErrorID = "Err01";
					return null;
				}else{
					mData = new ArrayList<CGetOprPtdynamic>();
				}

				for(int i  = 0 ; i < Jarray.length() ;i++)  {
					JSONObject myjobj  = Jarray.getJSONObject(i) ;
					CGetOprPtdynamic mdata = new CGetOprPtdynamic();

					mdata.Cnm = myjobj.getString("Cnm");
					mdata.Ptflow = myjobj.getString("Ptflow"); 
					mData.add(mdata);
				}
			}else {
				strErrorID = "ErrUser";
				strErrMsg = objRoot.getString("message");
				return null;
			}

		} catch (SocketTimeoutException ex1) {
			strErrorID = "Err03";
			strErrMsg = "System Error 1" + '\n' + ex1.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
		}
		return (mData);
	}
	
	//手術房資訊
	public List<CGetOprSrce> WS46(String HospitalID, String Language, String MrNo, String Cdat, String Tiden) {

		//Online check
		if (!isOnline()) {
			strErrorID = "Err02";
			return null;
		}

		//初始化
		List<CGetOprSrce> mData = null;

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		String SOAP_ACTION = "http://tempuri.org/WS46";
		String METHOD_NAME = "WS46";		
		String NAMESPACE = "http://tempuri.org/";


		if ((Language == null) || (Language.equals(""))) {
			Language = mLanguage;
		}

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;

		// Sends the language together with the same patient fields as WS45: MrNo as idNumber, Cdat
		// as idType, Tiden as birthday.
		request.addProperty("hospitalID", HospitalID);
		request.addProperty("language", Language);
		request.addProperty("idNumber", MrNo);
		request.addProperty("idType", Cdat);
		request.addProperty("birthday", Tiden);
		request.addProperty("authKey", CMD5.getAuthKey());

		CWebServiceBase.logRequest(request);

		soapEnvelope.setOutputSoapObject(request);

		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(HospitalID), 443, getWebServicesFile(HospitalID), 30000);

		try {

			CWebServiceBase.doBindCert(androidHttpTransport);

			// Call Webservice
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

			SoapObject response = (SoapObject) soapEnvelope.bodyIn;

			CCommonAPI.DLog("WS46", soapEnvelope.bodyIn.toString());

			JSONObject objRoot = new JSONObject(response.getProperty(0).toString());

			if (objRoot.equals("")) {
				strErrorID = "Err01";
				return (mData);
			}

			if (objRoot.getString("isSuccess").equals("Y")){

				String strJson = objRoot.getString("resultList");						
				JSONArray Jarray  = new JSONArray(strJson);

				//creat and set array list and array			
				if (Jarray.length() == 0){
					strErrorID = "Err01";
					return null;
				} else {
					mData = new ArrayList<CGetOprSrce>();
				}

				for(int i = 0 ; i < Jarray.length() ;i++)  {
					JSONObject myjobj  = Jarray.getJSONObject(i) ;
					CGetOprSrce mdata = new CGetOprSrce();

					// Each item must carry Loc, Operdat and Xdesc; a missing one throws, and the
					// list built so far is returned with Err01.
					mdata.Loc = myjobj.getString("Loc");
					mdata.Operdat = myjobj.getString("Operdat"); 
					mdata.Xdesc = myjobj.getString("Xdesc");
					mData.add(mdata);
				}
			}else {
				strErrorID = "ErrUser";
				strErrMsg = objRoot.getString("message");
				return null;
			}

		} catch (SocketTimeoutException ex1) {
			strErrorID = "Err03";
			strErrMsg = "System Error 1" + '\n' + ex1.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
		}
		return (mData);

	}

	//手術房清單
	public CGetOpRoomList[] WS47(String HospitalID, String Language) {

		//Online check
		if (!isOnline()) {
			strErrorID = "Err02";
			return null;
		}

		CCommonAPI.DLog("WS47", "---Start---");
		
		//初始化WebService資訊
		getWebServicesURL("");

		//初始化
		CGetOpRoomList[] mData = null;

		// Only strErrorID and strErrMsg are cleared here; strNotices keeps its prior value.
		strErrorID = "";
		strErrMsg = "";

		String SOAP_ACTION = "http://tempuri.org/WS47";
		String METHOD_NAME = "WS47";           
		String NAMESPACE = "http://tempuri.org/";

		if ((Language == null) || (Language.equals(""))) {
			Language = mLanguage;
		}

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// This call builds a SOAP 1.1 envelope, unlike the 1.2 envelopes of the other methods.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;

		request.addProperty("hospitalID", HospitalID);
		request.addProperty("language", Language);
		request.addProperty("authKey", CMD5.getAuthKey());
		
		CWebServiceBase.logRequest(request);

		soapEnvelope.setOutputSoapObject(request);

		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(HospitalID), 443, getWebServicesFile(HospitalID), 30000);

		try {
			
			CWebServiceBase.doBindCert(androidHttpTransport);			

			// Call Webservice
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);			

			SoapObject response = (SoapObject) soapEnvelope.bodyIn;

			CCommonAPI.DLog("METHOD_NAME", soapEnvelope.bodyIn.toString());

			JSONObject objRoot = new JSONObject(response.getProperty(0).toString());

			if (objRoot.equals("")) {
				strErrorID = "Err01";
				return (mData);
			}

			if (objRoot.getString("isSuccess").equals("Y")){

				String strJson = objRoot.getString("resultList");				
				JSONArray Jarray  = new JSONArray(strJson);

				//creat and set array list and array			
				if (Jarray.length() == 0){
					strErrorID = "Err01";
					return null;
				} else {
					// The array is sized to the reply, so slot i of the result matches item i of
					// resultList.
					mData = new CGetOpRoomList[Jarray.length()];
				}

				// Example: with two items where the second lacks opRoomNm, the exception leaves
				// slot 1 null, and the array is still returned with Err01 set.
				for(int i = 0;i< Jarray.length();i++)  {
					JSONObject myjobj  = Jarray.getJSONObject(i) ;
					CGetOpRoomList mdata = new CGetOpRoomList();

					mdata.opRoomId = myjobj.getString("opRoomId");
					mdata.opRoomNm = myjobj.getString("opRoomNm"); 
					mData[i] = mdata;
				}
			}else {
				strErrorID = "ErrUser";
				strErrMsg = objRoot.getString("message");
				return null;
			}

		} catch (SocketTimeoutException ex1) {
			strErrorID = "Err03";
			// These messages use their own wording and put a blank line before the exception text.
			strErrMsg = "System Error" + '\n' + '\n' + ex1.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 01" + '\n' + '\n' + e.toString();
		}
		return(mData);
	}
}
