/*
 * Creates a companion-care application through the WSNA04 SOAP call. doWSNA04_TakeCareApply sends
 * eleven strings describing the patient, date, slot and companion, plus the client-check fields,
 * to the host chosen by hospital ID. It reads a JSON wrapper from the reply. On isSuccess "Y", the
 * wrapper's isSuccess and message go into the returned CWSNA04_Return. Otherwise the static
 * strErrorID is set to "ErrUser" and strErrMsg is filled. The return object is left untouched on
 * that path, so callers need both it and the static fields.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA04_Return;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**WebServices*/
public class CWSNA04_TakeCareApply extends CWebServiceBase
{

	private static final String METHOD_NAME = "WSNA04";

	public static String strErrMsg = "", strErrorID = "", strNotices = "";
	public String isSuccess = "N", message = "";
//	Method	WSNA04
//	服務說明	建立陪病申請


	//WebService代碼
	public static final String strWSCode = "WS026044";

	/**
	 * All eleven arguments are sent unchanged, with no checks here. For SFT, LNG, Dpt and Time,
	 * the values fit the Value codes that WSNA02 returns for the matching item code.
	 */
	public static CWSNA04_Return doWSNA04_TakeCareApply
	(String strhospitalID, String strpatNumber, String strDat, String strTime, String strSFT, String strSex, String strLNG, String strDpt, String strShortID, String strTel, String strNote)
	{
		CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		// Created up front so that every path, including the catches, returns a non-null object.
		CWSNA04_Return m_CWSNA04_Return = new CWSNA04_Return();
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);
		strErrMsg = "";
		strErrorID = "";
		// These static fields are shared by every call of this class and are cleared before each
		// request.
		strNotices = "";
		SoapObject obj = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		// Each parameter name must match the service exactly; the order of addProperty calls sets
		// the element order in the body.
		obj.addProperty("hospitalID", strhospitalID);
		obj.addProperty("patNumber",strpatNumber);
		obj.addProperty("Dat",strDat);
		obj.addProperty("Time",strTime);
		obj.addProperty("SFT",strSFT);
		obj.addProperty("Sex",strSex);
		obj.addProperty("LNG",strLNG);
		obj.addProperty("Dpt",strDpt);
		obj.addProperty("ShortID",strShortID);
		obj.addProperty("Tel",strTel);
		obj.addProperty("Note",strNote);
		//客戶驗證
		obj.addProperty("dummy", java.util.UUID.randomUUID().toString());
		// authKey comes from CMD5, and the dummy field above is a fresh random UUID on every call.
		obj.addProperty("authKey", CMD5.getAuthKey());
		//record log
		CWebServiceBase.logRequest(obj);

		envelope.setOutputSoapObject(obj);
		// The host and path follow the hospital ID, with port 443 and a 30000 ms timeout.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strhospitalID),443,CWebServiceBase.getWebServicesFile(strhospitalID),30000);
		try
		{
			//WebService憑證檢查
			CWebServiceBase.doBindCert(ht);
			
			ht.call(SOAP_ACTION, envelope);
			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

			SoapObject response = (SoapObject) envelope.bodyIn;
			String strList = response.getProperty(0).toString();
			JSONObject jObj = new JSONObject(strList);

			// A reply lacking isSuccess throws a JSONException here, which the generic catch below
			// handles.
			if (jObj.getString("isSuccess").equals("Y"))
			{
				String strResultList = jObj.getString("resultList");
				CCommonAPI.DLog("strResultList", strResultList);
				// Only the success path fills the return object, so its isSuccess is "Y" whenever
				// it is set. resultList above is only logged.
				m_CWSNA04_Return.isSuccess = jObj.getString("isSuccess").toString();
				m_CWSNA04_Return.message = jObj.getString("message").toString();
			}
			else
			{
				// On refusal the service message goes to strErrMsg rather than into the returned
				// object.
				strErrorID = "ErrUser";
				strErrMsg = CWebServiceBase.genWSErrMsg(jObj.getString("message"),strWSCode);
			}
		}
		catch (SocketTimeoutException e1) //SocketTimeoutException即連線異常!例如網路中斷!
		{
			// This handler sits ahead of the generic one because SocketTimeoutException is a
			// subclass of Exception; both leave the same error state.
			CCommonAPI.DLog("SocketTimeoutException[1]", e1.toString());
			strErrorID = "ErrUser";
			strErrMsg = CWebServiceBase.genWSErrMsg("System Error" + "\n" + e1.toString(),strWSCode);
		}
		catch(Exception e)
		{
			CCommonAPI.DLog("Exception[2]", e.toString());
			strErrorID = "ErrUser";
			strErrMsg = CWebServiceBase.genWSErrMsg("System Error" + "\n" + e.toString(),strWSCode);
		}
		// After a failure this object holds only what its constructor set; strErrorID is the
		// reliable signal.
		return m_CWSNA04_Return;
	}
}
