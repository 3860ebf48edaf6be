/*
 * Fetches a token for a hospital account from the WSH18A SOAP operation. The method and the error
 * fields are static, so every caller shares one strErrorID and strErrMsg, and each call overwrites
 * them. The return value is the token, or an empty string when the server reports failure, an
 * exception occurs or no TOKEN is present. Callers therefore need strErrorID to tell a failure
 * apart from a missing token. Error text is built by CWebServiceBase and tagged with strWSCode.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWSH18A_GetToken {

	/**
	 * Passed to both message builders so user-facing errors carry this service's code.
	 */
	public	static final String strWSCode		= "WS032001";

	// Web Service method name
	private static final String METHOD_NAME		= "WSH18A";			// 此次請求的方法
	
	// Web Service 的輸出結果
	public static String	strErrorID			= "";
	public static String	strErrMsg			= "";

	
	public static String	doWSH18A_GetToken(
				String	strHospID,
				String	strCardNo)
	{
		// <-- Log start call 開始呼叫此 Service
		CCommonAPI.DLog(METHOD_NAME, "---Start---");
		strErrorID = "";
		strErrMsg = "";

		// <-- Web Service 準備
		SoapObject			request			=	new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope
							soapEnvelope	=	new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Only the success branch can replace this, so an empty return covers every failure case
		// as well as a reply without TOKEN.
		String				tokenID			=	"";
		
		// 讓 .NET WebService server 明白 client 的請求
		soapEnvelope.dotNet = true;
		
		// Configure/Set the input properties for web service
		
		request.addProperty("hospitalID",		strHospID							);
		request.addProperty("account",			strCardNo							);
		// A new random UUID is sent on each call, so no two request bodies are identical.
		request.addProperty("dammy",			UUID.randomUUID().toString()		);
		CCommonAPI.logRequest(request);
		

		soapEnvelope.setOutputSoapObject(request);
		final String URL = CWebServiceBase.getWebServicesDomain("");
		HttpsTransportSE androidHttp			
									 = new HttpsTransportSE(URL,
											443,
											CWebServiceBase.getWebServicesFile(""), 30000);
		
		try {
			CWebServiceBase.doBindCert(androidHttp);
			androidHttp.call("http://tempuri.org/WSH18A", soapEnvelope);
		
			SoapObject resultsSOAP		= (SoapObject)
										  soapEnvelope.bodyIn;

			JSONObject obj	= new JSONObject(resultsSOAP.getProperty(0).toString());
			CCommonAPI.DLog("resultsRequestSOAP",resultsSOAP.toString());

			// Any value other than exactly "Y" is a failure; the server message goes through
			// genWSErrMsg rather than being shown as-is.
			if ( obj.getString("isSuccess").equals("Y") == false ) {
				strErrorID		=	"ErrUser";
				strErrMsg		=	CWebServiceBase.genWSErrMsg(obj.getString("message"), strWSCode);
			}
			else {
				String tokenJson = obj.getString("");
				// On success the payload is a JSON array held in a string, and only its first
				// object is read; an empty array throws and is reported through the general catch.
				JSONObject internalobj	= new JSONArray(tokenJson).getJSONObject(0);
				if( internalobj.has("TOKEN") )
					tokenID		= internalobj.getString("TOKEN");
			}

		} catch (SocketTimeoutException sockTime) {
			// Both catches set the same ErrUser ID and differ only in the exception text passed
			// in, so callers cannot tell a timeout from other errors by ID.
			strErrorID		=	"ErrUser";
			strErrMsg		=	CWebServiceBase.genWSSysErrMsg(sockTime.getMessage(), strWSCode);
		} catch (Exception sockTime) {
			strErrorID		=	"ErrUser";
			strErrMsg		=	CWebServiceBase.genWSSysErrMsg(sockTime.getMessage()	, strWSCode);
		}
		
		return tokenID;

	}

}

/*
 
 
  傳入參數：
hospitalID	醫院代碼
account		帳號
dammy		亂碼(GUID)

傳出參數：
isSuccess	是否成功("Y")
message		回傳訊息
TOKEN		取得的 TOKEN
*/
