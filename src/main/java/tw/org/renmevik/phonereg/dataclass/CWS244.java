/*
 * Calls the WS244 SOAP method of a hospital's web service with patient and visit parameters, and
 * turns the JSON reply into an array of CWS244 results that carry only isSuccess and message. The
 * calling instance also records errors. getCWS244 clears strErrorID, strErrMsg and strNotices,
 * then sets an error id and text if the service reports failure or the call throws. The returned
 * array is empty when the service reports failure or the call fails before results are read.
 */
package tw.org.renmevik.phonereg.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS244 {

	private String METHOD_NAME = "WS244";

	//------------------------ 類別變數 ------------------------------//
	public String strErrorID;   //error的錯誤編號
	public String strErrMsg;    //error的錯誤訊息說明
	public String strNotices;   //ERROR的建議訊息，給用戶知道如何修正

	public String isSuccess;
	public String message;

	public CWS244[] getCWS244(String hospitalCode, String patNumber, String idNumber, String idType, String opdvsdat, String drno, String shf, String rgsdpt, String ip) {

		CWS244[] returnData = new CWS244[0];
		CWebServiceBase.getWebServicesURL(hospitalCode);
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		// Cleared first so an error from an earlier call on the same instance does not survive a
		// later one.
		this.strErrorID = "";
		this.strErrMsg = "";
		this.strNotices = "";

		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true; //引數的開始

		request.addProperty("hospitalID", hospitalCode);
		request.addProperty("patNumber", patNumber);
		request.addProperty("idNumber", idNumber);
		request.addProperty("idType", idType);
		request.addProperty("opdvsdat", opdvsdat);
		request.addProperty("drno", drno);
		request.addProperty("shf", shf);
		request.addProperty("rgsdpt", rgsdpt);
		request.addProperty("authKey", CMD5.getAuthKey());
		request.addProperty("ip", ip);

		//debug
		
		for(int i = 0; i < request.getPropertyCount(); i++)
		{
			PropertyInfo info = new PropertyInfo();
			request.getPropertyInfo(i, info);
			CCommonAPI.DLog("WS244 Request", info.name + " : " + request.getProperty(i).toString());
		}

		envelope.setOutputSoapObject(request);
		// Connects over HTTPS on port 443 with a 30000 ms (30 second) timeout; a timeout surfaces
		// as the SocketTimeoutException handled below.
		HttpsTransportSE androidhttpTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalCode), 443, CWebServiceBase.getWebServicesFile(hospitalCode), 30000);

		try 
		{
			CWebServiceBase.doBindCert(androidhttpTransport);
			androidhttpTransport.call(SOAP_ACTION, envelope);

			//debug
			CCommonAPI.DLog("WS244 Return", envelope.bodyIn.toString());

			//訪問獲取結果的集合方法
			SoapObject response = (SoapObject) envelope.bodyIn;

			// The first property of the response body must be JSON text with isSuccess and
			// message, plus resultList on success.
			JSONObject jsonResult = new JSONObject(response.getProperty(0).toString());

			// Only the exact value Y counts as success. Anything else stores the server's message
			// under error id ErrUser and returns the empty array.
			if (jsonResult.getString("isSuccess").equals("Y")) {

				String jsonStr = jsonResult.getString("resultList");
				JSONArray jArr =  new JSONArray(jsonStr);
				// The array is replaced before the loop. If an element lacks isSuccess or message,
				// the JSONException leaves the remaining slots null in the returned array.
				returnData = new CWS244[jArr.length()];

				for (int i = 0; i < jArr.length(); i++) {
					JSONObject j = new JSONObject(jArr.getJSONObject(i).toString());

					CWS244 obj = new CWS244();
					obj.isSuccess = j.getString("isSuccess");
					obj.message = j.getString("message");

					returnData[i] = obj;
				}
			}
			else {
				this.strErrorID = "ErrUser";
				this.strErrMsg =  jsonResult.getString("message");
			}
		}
		catch (SocketTimeoutException e)
		{
			CCommonAPI.DLog("CWS244 Ex 1", e.toString());
			// Timeouts get error id Err03; every other exception gets Err01.
			this.strErrorID = "Err03";
			this.strErrMsg =  "System Error\n\n" + e.toString();
		}
		catch (Exception e) 
		{
			CCommonAPI.DLog("CWS244 Ex 2", e.toString());
			e.printStackTrace();
			this.strErrorID = "Err01";
			this.strErrMsg =  "System Error\n" + e.toString();
		}

		return returnData;
	}
}
