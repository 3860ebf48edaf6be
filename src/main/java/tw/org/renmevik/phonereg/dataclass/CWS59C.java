/*
 * Calls the WS59C SOAP operation with an ID number, a QKd value and an auth key, parses the JSON
 * text the server returns, and copies the first result's VerifyResult and ShowMsg into a fresh
 * CWS59C. Outcome codes go into strErrorID and strErrMsg of the instance the call was made on, not
 * the returned one, so callers must read both objects.
 */
package tw.org.renmevik.phonereg.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS59C {

	private final String METHOD_NAME = "WS59C";

	public String strErrorID = "";
	public String strErrMsg = "";
	public String VerifyResult;
	public String ShowMsg;

	/**
	 * Both error fields are cleared first, so an empty strErrorID afterwards means the first
	 * result row was copied. The returned object always exists and has null fields on failure.
	 */
	public CWS59C getWS59C(String aIdNo, String aQKd){
		CCommonAPI.DLog(METHOD_NAME, "---Start---");
		strErrorID = "";
		strErrMsg = "";
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;  //	for dotNet
		request.addProperty("IdNo", aIdNo);
		request.addProperty("QKd", aQKd);
		request.addProperty("authKey", CMD5.getAuthKey());


		CCommonAPI.DLog(METHOD_NAME +" IdNo" , aIdNo);
		CCommonAPI.DLog(METHOD_NAME +" QKd" , aQKd);

		envelope.setOutputSoapObject(request);

		// Host and path come from CWebServiceBase with an empty location argument; the last
		// argument is the ksoap2 timeout in milliseconds, 30 seconds.
		HttpsTransportSE httpsTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);

		CWS59C waitPoInfo = new CWS59C();
		try
		{
			CWebServiceBase.doBindCert(httpsTransport);
			httpsTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			JSONObject resultJSON = new JSONObject(resultsRequestSOAP.getProperty(0).toString());

			CCommonAPI.DLog("resultsRequestSOAP", resultsRequestSOAP.toString());
			//查詢成功，取出資料
			if(resultJSON.getString("isSuccess").equals("Y"))
			{
				String getData = resultJSON.getString("resultList");
				JSONArray results = new JSONArray(getData);
				// An empty resultList gets Err01, the same code as a general exception below; the
				// two differ only in strErrMsg, which stays empty here.
				if(results.length() == 0)
				{
					strErrorID = "Err01";   //無資料
					return waitPoInfo;
				}

				JSONObject testData = results.getJSONObject(0);

				waitPoInfo.VerifyResult = testData.getString("VerifyResult");
				waitPoInfo.ShowMsg = testData.getString("ShowMsg");

				CCommonAPI.DLog(METHOD_NAME, "OK");
				return waitPoInfo;
			}
			else
			{   //查詢無資料 , 錯誤訊息
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + resultJSON.getString("message");
				CCommonAPI.DLog(METHOD_NAME, resultJSON.getString("message"));
				return waitPoInfo;
			}


		}catch(SocketTimeoutException e){
			strErrorID = "Err03";
			strErrMsg = "System Error\n\n" + e.toString();
			CCommonAPI.DLog(METHOD_NAME, "[1]" + strErrMsg);
		}catch(Exception ex) {
			strErrorID = "Err01";
			strErrMsg = "System Error 01\n\n" + ex.toString();
			CCommonAPI.DLog(METHOD_NAME, "[2]" + strErrMsg);
		}

		return waitPoInfo;
	}
}
