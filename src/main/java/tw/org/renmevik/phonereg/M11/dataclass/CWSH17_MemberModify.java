/*
 * Updates a member's password, email and phone numbers through the WSH17 SOAP operation. It
 * follows the same request, certificate-binding and JSON-parsing steps as the registration call.
 * Here the result starts false and is set true only on an isSuccess of "Y". The server's message
 * is copied into strErrMsg on both success and failure. Each call resets and then overwrites the
 * instance's public result fields.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSH17_MemberModify {
	
	private final String METHOD_NAME		= "WSH17";
	public String strErrorID = "";
	public String strErrMsg = "";
	public String  IdentifyKey = "";
	
	public CWSH17_MemberModify() {}
	
	public	Boolean	doWSH17(	String hospitalID,
								String language,
								String IdentifyNumber, 
								String NewPassword, 
								String Email, 
								String Telphone, 
								String Mobilephone)
	{
		// 執行--> 連接 SOAP server
		CCommonAPI.DLog("WH17", "---Start---");
		strErrorID = "";
		strErrMsg = "";
		IdentifyKey = "";
		
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Starts false, so every exception path returns failure without assigning it.
		Boolean bStatus = false;
		
		soapEnvelope.dotNet = true;
		
		request.addProperty("hospitalID",	hospitalID);
		request.addProperty("authkey",		CMD5.getAuthKey());
		request.addProperty("language",		language);
		request.addProperty("IdentifyNumber",	IdentifyNumber);
		request.addProperty("NewPassword",	NewPassword);
		request.addProperty("Email",		Email);
		request.addProperty("Telphone",		Telphone);
		request.addProperty("Mobilephone",	Mobilephone);

		soapEnvelope.setOutputSoapObject(request);
		// Same endpoint, port 443 and 30000 ms timeout as the other calls in this package.
		HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
		
		
		try {
			CWebServiceBase.doBindCert(transport);
			transport.call("http://tempuri.org/WSH17", soapEnvelope);
			SoapObject results		= (SoapObject)soapEnvelope.bodyIn;
			
			JSONObject enrollResult = new JSONObject(results.getProperty(0).toString());
			CCommonAPI.DLog("resultsRequestSOAP",results.toString());
			
			if(	!enrollResult.getString("isSuccess").equals("Y")) {

				// On failure only the ID is set here; the message is filled in after the if/else
				// from the same reply.
				strErrorID = "ErrUser";
			}
			else {
				// 成功後即使讀取 message 失敗仍回傳成功
				bStatus = true;
			}
			// Reached on both outcomes. If the message key is missing after a "Y" reply, the Err01
			// branch overwrites strErrorID while the method still returns true.
			strErrMsg = enrollResult.getString("message");
		} catch (SocketTimeoutException sockTime) {
			
			strErrorID = "Err03";
			strErrMsg = "System Error\n\n" + sockTime.toString();
		} catch (Exception sockTime) {
			
			strErrorID = "Err01";
			strErrMsg = "System Error 01\n\n" + sockTime.toString();
		}

		return bStatus;
	}

}
