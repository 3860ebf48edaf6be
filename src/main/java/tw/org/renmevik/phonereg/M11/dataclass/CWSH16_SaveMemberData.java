/*
 * Registers a new member by sending the given profile fields and a fresh auth key to the WSH16N
 * SOAP operation over HTTPS. WSH16 resets the instance's result fields, builds the request, logs
 * each property with the password masked, and sends it through a transport whose certificate is
 * bound first. The first property of the reply body is parsed as JSON. Any reply other than
 * isSuccess "Y", and any exception, returns false and leaves an error ID and message in the public
 * fields. Each call overwrites those fields on the same instance.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSH16_SaveMemberData {
	
	private final String METHOD_NAME		= "WSH16N";
	public String strErrorID = "";
	public String strErrMsg = "";
	public String  IdentifyKey = "";
	
	public CWSH16_SaveMemberData() {}
	
	public	Boolean	WSH16(	String hospitalID,
								String language,
								String IdentifyNumber,
								String ChineseName,
								String EnglishName,
								String Password,
								String Email,
								String Telphone,
								String Mobilephone,
								String Brithday,
								String Sex,
								String isCgmhPt				)
	{
		// 執行--> 連接 SOAP server
		CCommonAPI.DLog("WSH16", "---Start---");
		// Cleared first so a failed call never reports an error ID or message left over from an
		// earlier call on the same instance.
		strErrorID = "";
		strErrMsg = "";
		IdentifyKey = "";
		
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Starts true and only turns false on a non-"Y" reply or an exception, so a call that
		// reaches the end without either reports success.
		Boolean bStatus = true;
		
		soapEnvelope.dotNet = true;
		request.addProperty("hospitalID",		hospitalID		);
		request.addProperty("language",			language		);
		// The auth key is fetched from CMD5 on every call rather than stored on the instance.
		request.addProperty("authkey",			CMD5.getAuthKey());
		request.addProperty("IdentifyNumber",	IdentifyNumber		);
		request.addProperty("ChineseName",		ChineseName		);
		request.addProperty("EnglishName",		EnglishName		);
		request.addProperty("Password",			Password		);
		request.addProperty("Email",			Email		);
		request.addProperty("Telphone",			Telphone		);
		request.addProperty("Mobilephone",		Mobilephone		);
		request.addProperty("Brithday",			Brithday		);
		request.addProperty("Sex",				Sex				);
		request.addProperty("ISCGMHPT",			isCgmhPt		);
		
		// --- Log the input property ---
		PropertyInfo myPI; 
		Object o;
		// Properties come back in the order they were added, so the log shows hospitalID first and
		// ISCGMHPT last.
		for( int i=0; i<request.getPropertyCount(); i++ ) {
			myPI = new PropertyInfo();
			request.getPropertyInfo(i, myPI);
			o = request.getProperty(i);
			// 密碼不寫入 log
			CCommonAPI.DLog("myrequest", myPI.name+" : "+ ("Password".equals(myPI.name) ? "****" : o.toString()));
		}

		soapEnvelope.setOutputSoapObject(request);
		// Host and service path both come from CWebServiceBase; the connection uses port 443 with
		// a 30000 ms timeout.
		HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
		
		try {
			CWebServiceBase.doBindCert(transport);
			transport.call("http://tempuri.org/WSH16N", soapEnvelope);
			SoapObject results = (SoapObject)soapEnvelope.bodyIn;
			
			// If the reply text is not valid JSON or has no isSuccess key, a JSONException is
			// thrown and ends up in the Err01 branch.
			JSONObject enrollResult = new JSONObject(results.getProperty(0).toString());
			CCommonAPI.DLog("resultsRequestSOAP",results.toString());
			
			// Only the exact string "Y" counts as success, so "N", "y" or an empty value all set
			// ErrUser with the server's message passed through unchanged.
			if(	!enrollResult.getString("isSuccess").equals("Y")) {

				strErrorID = "ErrUser";
				strErrMsg = enrollResult.getString("message");
				bStatus = false;
			}
		} catch (SocketTimeoutException sockTime) {
			
			// This catch must come before the general Exception catch, since the general one would
			// otherwise make it unreachable and the class would not compile.
			strErrorID = "Err03";
			strErrMsg = "System Error\n\n" + sockTime.toString();
			bStatus = false;
		} catch (Exception sockTime) {
			
			strErrorID = "Err01";
			strErrMsg = "System Error 01\n\n" + sockTime.toString();
			bStatus = false;
		}

		return bStatus;
	}

}
