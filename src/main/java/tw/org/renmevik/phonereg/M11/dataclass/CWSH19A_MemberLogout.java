/*
 * Logs a member out through the WSH19A SOAP operation. The auth key is sent twice: as a body
 * property and as the text of a Brearer element inside an AuthHeader SOAP header. The method and
 * the error fields are static and shared by all callers, with each call resetting and overwriting
 * them. It returns true only for an isSuccess of "Y". Server failures pass the server's message to
 * genWSErrMsg, while exceptions produce fixed texts tagged [01] for a timeout and [02] for
 * anything else.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;

public class CWSH19A_MemberLogout {

	/**
	 * Appended to error texts by CWebServiceBase so messages identify this service.
	 */
	public	static final String strWSCode		= "WS011004";

	// Web Service method name
	private static final String METHOD_NAME		= "WSH19A";			// 此次請求的方法
	
	// Web Service 的輸出結果
	public static String	strErrorID			= "";
	public static String	strErrMsg			= "";

	
	public static boolean	doWSH19A_Logout(
				String	strHospID,
				String	strCardNo,
				String	strAuthKey)
	{
		// <-- Log start call 開始呼叫此 Service
		CCommonAPI.DLog(METHOD_NAME, "---Start---");
		strErrorID = "";
		strErrMsg = "";

		// <-- Web Service 準備
		SoapObject			request			=	new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope
							soapEnvelope	=	new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Set true only in the success branch, so every exception and every non-"Y" reply returns
		// false.
		boolean				bReturn			=	false;
		
		// 讓 .NET WebService server 明白 client 的請求
		soapEnvelope.dotNet = true;
		
		// Configure/Set the input properties for web service
		
		request.addProperty("hospitalID",		strHospID							);
		request.addProperty("account",			strCardNo							);
		request.addProperty("authKey",			strAuthKey							);
		// A fresh random UUID accompanies each logout request.
		request.addProperty("dammy",			UUID.randomUUID().toString()		);
		CCommonAPI.logRequest(request);
		

		soapEnvelope.setOutputSoapObject(request);
		final String URL = CWebServiceBase.getWebServicesDomain("");
		HttpsTransportSE androidHttp			
									 = new HttpsTransportSE(URL,
											443,
											CWebServiceBase.getWebServicesFile(""), 30000);
		
		try {
			// The certificate is bound before the header is built, so a binding failure skips the
			// call and returns false with the [02] message.
			CWebServiceBase.doBindCert(androidHttp);

			// 授權碼放入 SOAP header
			Element header = new Element().createElement("http://tempuri.org/","AuthHeader");
			Element name = new Element().createElement("http://tempuri.org/","Brearer"); 
			name.addChild(Element.TEXT,strAuthKey); 
			header.addChild(Element.ELEMENT,name); 
			// headerOut is replaced rather than appended to, so this envelope carries exactly one
			// header element.
			soapEnvelope.headerOut = new Element [1]; 
			soapEnvelope.headerOut[0] = header; 
		
			androidHttp.call("http://tempuri.org/WSH19A", soapEnvelope);
		
			SoapObject resultsSOAP		= (SoapObject)
										  soapEnvelope.bodyIn;

			JSONObject obj	= new JSONObject(resultsSOAP.getProperty(0).toString());
			CCommonAPI.DLog("resultsRequestSOAP",resultsSOAP.toString());

			// Any value other than exactly "Y" is treated as failure, and the server's message
			// becomes the error text.
			if ( obj.getString("isSuccess").equals("Y") == false ) {
				strErrorID		=	"ErrUser";
				strErrMsg		=	CWebServiceBase.genWSErrMsg(obj.getString("message"), strWSCode);
			}
			else {
				bReturn=true;
			}

		} catch (SocketTimeoutException sockTime) {
			// Exception details are discarded here; only the fixed [01] or [02] text reaches
			// strErrMsg.
			strErrorID		=	"ErrUser";
			strErrMsg		=	CWebServiceBase.genWSSysErrMsg("[01]查無此帳密"	, strWSCode);
		} catch (Exception sockTime) {
			strErrorID		=	"ErrUser";
			strErrMsg		=	CWebServiceBase.genWSSysErrMsg("[02]查無此帳密"	, strWSCode);
		}
		
		return bReturn;

	}

}

/*
WSH19A(会员登出)

	传入参数：
	
	hospitalID	医院代码
	account		帐号
	authKey		授权码
	dammy		亂碼
	
	传出参数：
	
	isSuccess	是否成功("Y")
	message		回传讯息
 */
