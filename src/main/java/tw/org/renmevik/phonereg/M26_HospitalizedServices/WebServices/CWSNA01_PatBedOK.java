/*
 * Checks an inpatient's bed record with one SOAP 1.2 call, WSNA01, sending the hospital ID,
 * patient number and birth date. The outcome comes back only through static fields.
 * qryWSNA01_PatBedOK clears those fields, builds the request with two client-check fields and
 * posts it over HTTPS to a host and path chosen by hospital ID. It then parses the JSON text in
 * the reply. After the call, callers read strErrorID: it is empty when the service answered
 * isSuccess "Y", and "ErrUser" after a refusal, a timeout or any other exception, with strErrMsg
 * holding the genWSErrMsg text.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**WebServices*/
public class CWSNA01_PatBedOK extends CWebServiceBase
{

	private static String METHOD_NAME = "WSNA01";

	/** Method
	 * @param HospID = 院區ID
	 * @param PatNumber = 病患號碼
	 * @param Birth = 出生日期
	*/
	public static String strErrMsg = "", strErrorID = "", strNotices = "";
	public String isSuccess = "N", message = "";
//	Method	WSNA01
//	服務說明	住院病患床號檢核

	//WebService代碼
	public static final String strWSCode = "WS026041";

	public static void qryWSNA01_PatBedOK(String strHospID, String strPatNumber, String strBirth)
	{
		// The name is taken from an anonymous class, so the logged class part carries a "$n"
		// suffix before the enclosing method name.
		CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);
		// These fields are static and shared by every call of this class, so each call resets them
		// before it can fail and set them again.
		strErrMsg = "";
		strErrorID = "";
		strNotices = "";
		SoapObject obj = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		// Makes the envelope serialize parameters the way a .NET service expects.
		envelope.dotNet = true;

		obj.addProperty("hospitalID", strHospID);
		obj.addProperty("patNumber",strPatNumber);
		obj.addProperty("Birth", strBirth);

		//客戶驗證
		obj.addProperty("dummy", java.util.UUID.randomUUID().toString());
		// The dummy field above holds a new random UUID on each call, so no two request bodies are
		// identical.
		obj.addProperty("authKey", CMD5.getAuthKey());
		//record log
		CWebServiceBase.logRequest(obj);

		envelope.setOutputSoapObject(obj);
		// Host and path are looked up by hospital ID; port 443 and a 30000 ms timeout are fixed.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strHospID),443,CWebServiceBase.getWebServicesFile(strHospID),30000);

		try
		{
			//WebService憑證檢查
			CWebServiceBase.doBindCert(ht);
			
			ht.call(SOAP_ACTION, envelope);
			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

			SoapObject response = (SoapObject) envelope.bodyIn;
			// The first property of the reply body carries the JSON result as text.
			String strList = response.getProperty(0).toString();
			JSONObject jObj = new JSONObject(strList);

			// A reply without isSuccess makes getString throw a JSONException, which ends in the
			// generic catch below. On "Y" the result list is only logged, so strErrorID stays
			// empty.
			if (jObj.getString("isSuccess").equals("Y"))
			{
				CCommonAPI.DLog("strResultList", jObj.getString("resultList"));
			}
			else
			{
				strErrorID = "ErrUser";
				strErrMsg = CWebServiceBase.genWSErrMsg(jObj.getString("message"),strWSCode);
			}
		}
		catch (SocketTimeoutException e1) //SocketTimeoutException即連線異常!例如網路中斷!
		{
			// This handler sits before the generic one because SocketTimeoutException is itself an
			// Exception; both set the same error and differ only in their log tag.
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
	}



}
