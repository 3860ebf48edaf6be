/*
 * Calls the WS121 SOAP 1.2 operation over HTTPS for one hospital, opdno and rcpno plus an auth
 * key, and returns the first property of the reply, parsed as JSON, as a string. Each call resets
 * the public error fields, then sets them to Err02 when offline, Err03 on a socket timeout or
 * Err01 on any other exception, logging the exception message in the last two cases.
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
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * 1 取得帳單明細資料
 * 2 WS121
 */
public class CWS121_InvoiceDetail {

	private final String METHOD_NAME = "WS121";
	public String strErrorID = "";
	public String strErrMsg = "";
	public String strNotices = "";

	public CWS121_InvoiceDetail() {

	}

	public String WS121(String hospitalID, String opdno, String rcpno) {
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
		envelope.dotNet = true;

		request.addProperty("hospitalID", hospitalID);
		request.addProperty("opdno", opdno);
		request.addProperty("rcpno", rcpno);
		request.addProperty("authKey", CMD5.getAuthKey());

		// authKey is left out of the log
		CCommonAPI.DLog("WS121Param",  hospitalID+"|"+opdno+"|"+rcpno);

		envelope.setOutputSoapObject(request);

		// Same endpoint settings as WS120: port 443 and a 30000 ms timeout.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443,
				CWebServiceBase.getWebServicesFile(""), 30 * 1000);
		try {
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/" + METHOD_NAME, envelope);
			// If bodyIn is null, toString throws here and the call is reported as Err01.
			CCommonAPI.DLog("WS121 bodyIn",  envelope.bodyIn.toString());
			SoapObject so = (SoapObject) envelope.bodyIn;
			// The first property is the service's result string; text that is not JSON makes the
			// next line throw, which also ends as Err01.
			Object result = so.getProperty(0);
			demoJsonString = result.toString();
			asd = new JSONObject(demoJsonString);
			CCommonAPI.DLog("demoJsonText", String.valueOf(asd));
		} catch (SocketTimeoutException set) {
			CCommonAPI.ELog("WS121",set.getMessage());
			strErrorID = "Err03";
			strErrMsg = "System Error 1\n" + set.toString();
		} catch (Exception e) {
			CCommonAPI.ELog("WS121",e.getMessage());
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
		}

		// After a caught error, asd is null, so this returns the text "null" rather than a Java
		// null.
		return String.valueOf(asd);
	}
}
