/*
 * Calls the WS120 SOAP 1.2 operation over HTTPS with a hospital ID, ID number, begin and end dates
 * and an auth key, and returns the reply's first property parsed as JSON and turned back into
 * text. Error state goes into the public fields, which are cleared at the start of each call and
 * read by the caller afterwards: Err02 when offline, Err03 on timeout, Err01 on any other failure.
 */
package tw.org.renmevik.phonereg.M28_Invoice.BaseClass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

/**
 * 1 取得帳單資料 2 WS120
 */
public class CWS120_Invoice {

	private final String METHOD_NAME = "WS120";
	public String strErrorID = "";
	public String strErrMsg = "";
	public String strNotices = "";

	public CWS120_Invoice() {

	}

	public String WS120(String hospitalID, String idNumber, String BgnDat,
						String EndDat) {

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		String demoJsonString = null;
		JSONObject asd = null;
		boolean isOnline = CWebServiceBase.isOnline();
		if (!isOnline) {
			strErrorID = "Err02";
			return null;
		}

		SoapObject request = new SoapObject("http://tempuri.org/",
				METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		// dotNet mode makes ksoap2 serialize the parameters in the form a .NET service reads.
		envelope.dotNet = true;

		request.addProperty("hospitalID", hospitalID);
		request.addProperty("idNumber", idNumber);
		request.addProperty("BgnDat", BgnDat);
		request.addProperty("EndDat", EndDat);
		request.addProperty("authKey", tw.org.renmevik.phonereg.common.CMD5
				.getAuthKey());

		// authKey is left out of the log
		CCommonAPI.DLog("myrequest", hospitalID + "|" + idNumber + "|" + BgnDat + "|" + EndDat);

		envelope.setOutputSoapObject(request);
		// Port 443, with a timeout of 30 * 1000 = 30000 ms.
		HttpsTransportSE ht = new HttpsTransportSE(
				CWebServiceBase.getWebServicesDomain(""), 443,
				CWebServiceBase.getWebServicesFile(""), 30 * 1000);

		try {
			// Runs inside the try, so a failure here is reported as Err01 like any other error.
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/" + METHOD_NAME, envelope);
			SoapObject so = (SoapObject) envelope.bodyIn;
			// Property 0 holds the service's result text; if it is not valid JSON, the JSONObject
			// constructor throws and the call ends as Err01.
			Object result = so.getProperty(0);

			demoJsonString = result.toString();

			asd = new JSONObject(demoJsonString);

			CCommonAPI.DLog("demoJsonText", String.valueOf(asd));

		} catch (SocketTimeoutException e) {
			strErrorID = "Err03";
			strErrMsg = "System Error 1\n" + e.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
		}

		// When asd is still null after an error, String.valueOf returns the text "null"; only the
		// offline path returns a Java null.
		return String.valueOf(asd);

	}
}
