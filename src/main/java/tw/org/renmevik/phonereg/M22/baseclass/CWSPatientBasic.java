/*
 * Looks up a patient's chart number and birth date by ID number and location through a SOAP call
 * over HTTPS. getWSPatientBasic is an instance method that returns a fresh CWSPatientBasic holding
 * CHTNO and BRNDAT. Error state, however, is written to the object the method was called on, so
 * the caller must read strErrorID from the calling instance, not from the returned one. On failure
 * the returned object's CHTNO and BRNDAT may stay null.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSPatientBasic {
	public static final String strWSCode = "WS022008";
	private final String METHOD_NAME = "WSPatientBasic";
	
	public String strErrMsg;
	public String strErrorID;
	public String strNotices;
	
	// Value
	public String CHTNO;
	public String BRNDAT;
	
	public CWSPatientBasic getWSPatientBasic(String PIDNO, String Location) {
		CWSPatientBasic mWSData = new CWSPatientBasic();
		
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// The transport host and path are looked up with this fixed empty hospital ID, not with
		// one supplied by the caller.
		String argHospitalID = "";

		SoapObject httpPost = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		HttpsTransportSE httpsandroid;

		envelope.dotNet = true;

		httpPost.addProperty("language", "Zh-TW");
		httpPost.addProperty("pidno", PIDNO);
		httpPost.addProperty("loc", Location);
		httpPost.addProperty("authKey", CMD5.getAuthKey());

		CCommonAPI.DLog(METHOD_NAME, "[Start]");
		CCommon.logWSProperty(httpPost);

		envelope.setOutputSoapObject(httpPost);

		httpsandroid = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(argHospitalID), 443, CWebServiceBase.getWebServicesFile(argHospitalID), 30000);
		try {
			CCommonAPI.DLog(METHOD_NAME, "1");
			CWebServiceBase.doBindCert(httpsandroid);

			ArrayList<HeaderProperty> headerlist = new ArrayList<HeaderProperty>(); 
			// These extra HTTP headers ask the server to close the connection after the reply and
			// not to serve a cached response.
			headerlist.add(new HeaderProperty("Connection", "close")); 
			headerlist.add(new HeaderProperty("Cache-Control", "no-cache"));
			
			httpsandroid.call("http://tempuri.org/" + METHOD_NAME, envelope, headerlist);

			SoapObject result = (SoapObject) envelope.bodyIn;
			CCommonAPI.DLog(METHOD_NAME, "body : " + envelope.bodyIn.toString());
			
			CCommonAPI.DLog(METHOD_NAME, result.getProperty(0).toString());
			
			
			
			JSONObject jsonObj = new JSONObject(result.getProperty(0).toString());
			String isSuccess = jsonObj.getString("isSuccess");
			CCommonAPI.DLog(METHOD_NAME, "isSuccess : \n" + isSuccess.toString());
			if (jsonObj.getString("isSuccess").equals("Y")) {
				String strResultList = jsonObj.getString("resultList");
				CCommonAPI.DLog(METHOD_NAME, "resultList : \n" + strResultList);
				
				// Only the first resultList element is read. An empty array makes getJSONObject(0)
				// throw, which ends in the generic exception branch.
				JSONArray a = new JSONArray(strResultList);
				CCommonAPI.DLog("WS143 result count", String.valueOf(a.length()));
				JSONObject obj = a.getJSONObject(0);
				
				String info = obj.getString("info");
				CCommonAPI.DLog("info", info);
				
				// info is itself a JSON string, so it is parsed a third time. A missing CHTNO or
				// BRNDAT throws and is reported as a system error, though CHTNO may already be set
				// when only BRNDAT is missing.
				jsonObj = new JSONObject(info);
				
				mWSData.CHTNO  = jsonObj.getString("CHTNO");
				mWSData.BRNDAT = jsonObj.getString("BRNDAT");
				
			} else {
				strErrorID = "ErrUser";
				strErrMsg = CWebServiceBase.genWSErrMsg(jsonObj.getString("message"), strWSCode);
			}

		} catch (SocketTimeoutException x) {
			CCommonAPI.DLog(METHOD_NAME, x.toString());
			strErrorID = "ErrUser";
			strErrMsg = CWebServiceBase.genWSSysErrMsg(x.toString(), strWSCode);
		} catch (Exception e) {
			CCommonAPI.DLog(METHOD_NAME, e.toString());
			e.printStackTrace();
			strErrorID = "ErrUser";
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
		}

		return mWSData;
	}

}
