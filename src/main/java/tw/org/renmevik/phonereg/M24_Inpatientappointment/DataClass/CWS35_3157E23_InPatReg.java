/*
 * Sends an inpatient admission request as a SOAP 1.2 call over HTTPS and reports the outcome as a
 * boolean plus static error fields. The single static method clears the shared error fields and
 * builds the request from the caller's values and a fresh auth key. It posts the request to the
 * host and path chosen by the hospital ID, then parses the first property of the SOAP body as
 * JSON. After a false return, callers read strErrorID and strErrMsg to learn why.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3157E23_InPatReg
{
	private static final String METHOD_NAME = "WS35_3157E23";
	/**
	 * Set to "ErrUser" when the service answers with isSuccess other than "Y", "Err03" on a socket
	 * timeout, and "Err01" on any other exception; it stays empty after a success.
	 */
	public static String strErrorID = "";
	public static String strErrMsg = "";
	/**
	 * Cleared on each call but never filled by this class.
	 */
	public static String strNotices = "";

	public static boolean doWS35_3157E23_InPatReg(
			String strHospitalID,
			String strLoc,
			String strCHTNO,
			String strDPT,
			String strDRID,
			String strPEADDAT,
			String strTEL,
			String strBEDNOCLSSEQ,
			String strDTKSECMK,
			String strUNSEX,
			String strLTDPT,
			String strLTDRID,
			String strEXTINS
			)
	{
		// The anonymous classes give the enclosing class name (with a "$n" suffix) and, through
		// getEnclosingMethod, this method's name; the result only tags log lines.
		final String strFunctionName = (new Object(){}.getClass().getName())+"."+new Object(){}.getClass().getEnclosingMethod().getName();
		CCommonAPI.DLog("--Start--", strFunctionName);

		final String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);

		String strMethodName = METHOD_NAME;	// 入院申請

		// Resetting before the request means an error left by an earlier call is not read after a
		// later success.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject request = new SoapObject(NAMESPACE, strMethodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		request.addProperty("hospitalID", strHospitalID);
		// The language parameter is always sent empty.
		request.addProperty("language", "");
		request.addProperty("loc", strLoc); // 分院
		request.addProperty("dpt", strDPT); // 科別
		request.addProperty("chtno", strCHTNO); // 身分證字號
		request.addProperty("drid", strDRID); //主治醫師
		// Slashes are stripped, so a value in "yyyy/MM/dd" form is sent as "yyyyMMdd".
		request.addProperty("peaddat", strPEADDAT.replace("/",""));// 安排住院日期
		request.addProperty("tel", strTEL);//手機號碼
		request.addProperty("bednoclsseq", strBEDNOCLSSEQ);//住院病房類型SEQ
		request.addProperty("dtksecmk", strDTKSECMK);//資料來源
		request.addProperty("unsex", strUNSEX); //照護者關係代碼
		request.addProperty("ltdpt",strLTDPT);// 上次科別
		request.addProperty("ltdrid",strLTDRID);// 上次主治醫師
		request.addProperty("extins",strEXTINS);//住院訊息

		String strAuthMD5 = CMD5.getAuthKey();
		request.addProperty("authKey", strAuthMD5);

		CCommonAPI.logRequest(request);

		envelope.setOutputSoapObject(request);
		// Port 443 and a 30000 ms timeout are fixed; only the host and service path vary with the
		// hospital ID.
		HttpsTransportSE httpsTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strHospitalID), 443, CWebServiceBase.getWebServicesFile(strHospitalID), 30000);

		try
		{
			// Certificate binding is applied to the transport before the call is made.
			CWebServiceBase.doBindCert(httpsTransport);
			httpsTransport.call(SOAP_ACTION, envelope);

			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
			SoapObject so = (SoapObject) envelope.bodyIn;
			// If the body is not a SoapObject, for example a SOAP fault, the cast throws and the
			// generic catch reports Err01.
			JSONObject JSONTmpRoot = new JSONObject(so.getProperty(0).toString());

			// A reply without an isSuccess key throws JSONException, which also ends in Err01.
			String strIsSuccess = JSONTmpRoot.getString("isSuccess");
			if(strIsSuccess.equals("Y")){
				return true;
			}else{
				strErrorID = "ErrUser";
				strErrMsg = JSONTmpRoot.getString("message");
			}
		}
		catch(SocketTimeoutException te){
			// This catch comes before the general one, so a timeout is reported as Err03 and not
			// Err01.
			CCommonAPI.DLog("SocketTimeoutException[1]", te.toString());
			strErrorID = "Err03";
			strErrMsg = "System Error\n\n"+te.toString();
		}
		catch(Exception e){
			CCommonAPI.DLog("Exception[2]", e.toString());
			strErrorID = "Err01";
			// String.valueOf writes "null" when no response body was received.
			strErrMsg = "System Error\n\n"+e.toString() + "\n\n[s]\n" + String.valueOf(envelope.bodyIn);
		}

		// Every failure path reaches this line after setting the error fields.
		return false;
	}
}
