/*
 * Sends one self-measured value to the WSPrenatalVisitInsertSelfMeasure SOAP operation over HTTPS
 * and reports whether the server accepted it. The method fills in the current time when no
 * timestamp is given, builds the request, and reads only the isSuccess flag of the JSON reply.
 * When it returns false, strErrorID and strErrMsg on the same instance say why, so they should be
 * read right after the call, before the next call clears them.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSPrenatalVisitInsertSelfMeasure {

	public static final String strWSCode = "WS022010";

	// CWSPrenatalVisitInsertSelfMeasure Return Values
    public String strErrorID;	//Ex: "ErrUser"/"Err01"/"Err03"
	public String strErrMsg;
	public String strNotices;

	private final String METHOD_NAME = "WSPrenatalVisitInsertSelfMeasure";

	/**
	 * Returns true only when the reply's isSuccess is exactly "Y". itid and val are sent as given,
	 * with no checking here.
	 */
	public boolean getWSPrenatalVisitInsertSelfMeasure(String chtno, String birthday, String hospitalID, String itid, String val, String dt) {
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// Empty date means "now"
		if(dt.equals("")){
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
			dt = s.format(new Date(System.currentTimeMillis()));
		}

		//wsParameter
		SoapObject wsInit = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;
		wsInit.addProperty("language", "Zh-TW");
		wsInit.addProperty("chtno", chtno);
		wsInit.addProperty("birthday", birthday);
		wsInit.addProperty("hospitalID", hospitalID);
		wsInit.addProperty("itid", itid);
		wsInit.addProperty("val", val);
		wsInit.addProperty("dt", dt);
		wsInit.addProperty("authKey", CMD5.getAuthKey());
		CCommonAPI.DLog(METHOD_NAME.substring(23), "[" + chtno + "][" + birthday + "][" + hospitalID + "][" + itid + "][" + val + "]");
		soapEnvelope.setOutputSoapObject(wsInit);

		// PASS1. Connect Web Service

		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);

		try {

			CCommonAPI.DLog(METHOD_NAME.substring(23), "1");
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
			SoapObject body = (SoapObject)soapEnvelope.bodyIn;
			CCommonAPI.DLog(METHOD_NAME.substring(23), "body : " + soapEnvelope.bodyIn.toString());
			CCommonAPI.DLog(METHOD_NAME.substring(23), body.getProperty(0).toString());
			// A missing isSuccess or message key makes getString throw, which is reported as Err01
			// rather than ErrUser.
			JSONObject jsonObject = new JSONObject(body.getProperty(0).toString());
			CCommonAPI.DLog(METHOD_NAME.substring(23), "isSuccess : " + "\n" + jsonObject.getString("isSuccess").toString());
			if (jsonObject.getString("isSuccess").equals("Y")){
				return true;
			}else {
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + jsonObject.getString("message");
				return false;
			}

		}catch (SocketTimeoutException eTimeOut){
			CCommonAPI.DLog(METHOD_NAME.substring(23), eTimeOut.toString());
			strErrorID = "Err03";
			strErrMsg = "[022-009]" + "System Error\n\n" + eTimeOut.toString();
			return false;
		} catch (Exception e) {
			CCommonAPI.DLog(METHOD_NAME.substring(23), e.toString());
			e.printStackTrace();
			strErrorID = "Err01";
			strErrMsg = "[022-009]" + "System Error\n" + e.toString();
			return false;
		}
	}


}
