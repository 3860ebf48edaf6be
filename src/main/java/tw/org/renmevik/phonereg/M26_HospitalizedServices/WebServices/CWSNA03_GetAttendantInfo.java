/*
 * Looks up a patient's companion by ID number and name through the WSNA03 SOAP call, for a given
 * hospital. qryWSNA03_AttendantInfo resets the static error fields, sends the three values with
 * the client-check fields, and reads the JSON reply. On isSuccess "Y", the ShortID and Name from
 * resultList are copied into one CWSNA03_Data. On refusal or any exception, strErrorID becomes
 * "ErrUser" and strErrMsg gets the genWSErrMsg text. A data object is returned on every path.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA03_Data;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**WebServices*/
public class CWSNA03_GetAttendantInfo extends CWebServiceBase
{

	private static final String METHOD_NAME = "WSNA03";

	/** Method
	 * @param strHospID = 院區ID
	 * @param strShortID = 身分證號
	 * @param strName = 姓名
	 * @return
    【 WSNA03 】
        查詢陪病者回傳資料有
        ShortID=身分證號
        Name=姓名

        查詢不到回傳者，無資料
	* */
	public static String strErrMsg = "", strErrorID = "", strNotices = "";
	public String isSuccess = "N", message = "";
//	Method	WSNA03
//	服務說明	查詢陪病者回傳資料(ShortID:身分證號；Name:姓名)


	//WebService代碼
	public static final String strWSCode = "WS026043";

	/**
	 * Never returns null. Callers should test strErrorID before trusting the returned fields.
	 */
	public static CWSNA03_Data qryWSNA03_AttendantInfo(String strHospID, String strShortID, String strName)
	{
		CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		// Created before the call, so on failure it is returned with only the values its
		// constructor gives it.
		CWSNA03_Data m_CWSNA03_Data = new CWSNA03_Data();
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);
		strErrMsg = "";
		strErrorID = "";
		// These fields are static and shared across all calls; clearing them here stops a previous
		// call's error from leaking into this one.
		strNotices = "";
		SoapObject obj = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		obj.addProperty("hospitalID", strHospID);
		obj.addProperty("ShortID",strShortID);
		// Key names here must match the service's parameter names exactly, including case
		// ("ShortID", "Name").
		obj.addProperty("Name",strName);
		//客戶驗證
		obj.addProperty("dummy", java.util.UUID.randomUUID().toString());
		obj.addProperty("authKey", CMD5.getAuthKey());
		//record log
		CWebServiceBase.logRequest(obj);

		envelope.setOutputSoapObject(obj);
		// Host and path come from the hospital ID; the port is 443 and the timeout 30000 ms.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strHospID),443,CWebServiceBase.getWebServicesFile(strHospID),30000);

		try
		{
			//WebService憑證檢查
			CWebServiceBase.doBindCert(ht);
			
			ht.call(SOAP_ACTION, envelope);
			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

			SoapObject response = (SoapObject) envelope.bodyIn;
			String strList = response.getProperty(0).toString();
			JSONObject jObj = new JSONObject(strList);

			// A missing isSuccess key throws a JSONException, which the generic catch turns into
			// "ErrUser".
			if (jObj.getString("isSuccess").equals("Y"))
			{
				String strResultList = jObj.getString("resultList");
				CCommonAPI.DLog("strResultList", strResultList);
				// Unlike WSNA02, resultList here is JSON text of a single object, not an array. An
				// absent key gives "", so {"Name":"X"} yields ShortID "" and Name "X".
				JSONObject jsonobj = new JSONObject(strResultList);
				{
					m_CWSNA03_Data.ShortID = jsonobj.has("ShortID")?jsonobj.getString("ShortID"):"";
					m_CWSNA03_Data.Name = jsonobj.has("Name")?jsonobj.getString("Name"):"";
				}
			}
			else
			{
				// The service refused the request: the object stays unfilled and the reason goes
				// to strErrMsg.
				strErrorID = "ErrUser";
				strErrMsg = CWebServiceBase.genWSErrMsg(jObj.getString("message"),strWSCode);
			}
		}
		catch (SocketTimeoutException e1) //SocketTimeoutException即連線異常!例如網路中斷!
		{
			// This handler comes first because SocketTimeoutException is also an Exception; the
			// outcome matches the generic handler and only the log tag differs.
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
		// The same object is returned on success and failure alike.
		return m_CWSNA03_Data;
	}
}
