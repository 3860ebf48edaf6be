/*
 * Fetches one kind of reference list for a hospital through the WSNA02 SOAP call, for example
 * companion types, languages, departments or time slots. qryWSNA02_getItems resets the static
 * error fields, sends hospital ID and item code with the client-check fields, and parses the
 * reply. The reply's resultList is turned into a list of Text/Value pairs. Failures never throw to
 * the caller: they leave strErrorID "ErrUser" and strErrMsg filled. The method then returns
 * whatever the list holds, which is always empty in that case.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSNA02Return_Data;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**WebServices*/
public class CWSNA02_TakeCareBasic extends CWebServiceBase
{

	private static String METHOD_NAME = "WSNA02";

	/** Method
	 * @param strhospitalID = 院區ID
	 * @param strItemID = 項目別
	 * @return
		項目別
		SFT：陪病別
		LNG：外籍別
		Dpt：科別
		Tim：時段
		「if(strItemID == 'Tim'){Param[0]=strDate;}」:日期
	 * */
	public static String strErrMsg = "", strErrorID = "", strNotices = "";
	public String isSuccess = "N", message = "";
//	Method	WSNA02
//	服務說明	基本資料(陪病別、語別、科別、時段)


	//WebService代碼
	public static final String strWSCode = "WS026042";

	/**
	 * Returns a new list on each call. The list can also be empty on success when resultList is
	 * "[]", so only strErrorID tells a failure from an empty answer.
	 */
	public static ArrayList<CWSNA02Return_Data> qryWSNA02_getItems(String strhospitalID, String strItemID)
	{
		CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		// The list is created before any network work, so every path, including the catches,
		// returns a list and never null.
		ArrayList<CWSNA02Return_Data> 	m_list = new ArrayList<CWSNA02Return_Data>();
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);
		strErrMsg = "";
		strErrorID = "";
		// These static fields are shared by all calls of this class and are reset on every call.
		strNotices = "";
		SoapObject obj = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		obj.addProperty("hospitalID", strhospitalID);
		// ItemID goes out unchanged; the codes listed in the comment above are the ones the
		// service takes.
		obj.addProperty("ItemID",strItemID);
		//客戶驗證
		obj.addProperty("dummy", java.util.UUID.randomUUID().toString());
		obj.addProperty("authKey", CMD5.getAuthKey());
		//record log
		CWebServiceBase.logRequest(obj);

		envelope.setOutputSoapObject(obj);
		// The URL is chosen per hospital ID, with port 443 and a 30000 ms timeout.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strhospitalID),443,CWebServiceBase.getWebServicesFile(strhospitalID),30000);
		try
		{
			//WebService憑證檢查
			CWebServiceBase.doBindCert(ht);
			
			ht.call(SOAP_ACTION, envelope);
			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());

			SoapObject response = (SoapObject) envelope.bodyIn;
			// The body's first property is the JSON wrapper text.
			String strList = response.getProperty(0).toString();
			JSONObject jObj = new JSONObject(strList);

			if (jObj.getString("isSuccess").equals("Y"))
			{
				String strResultList = jObj.getString("resultList");
				CCommonAPI.DLog("strResultList", strResultList);
				// resultList is itself JSON text of an array, so it is parsed a second time.
				JSONArray jArray = new JSONArray(strResultList);
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObjArr = jArray.getJSONObject(i);
					CWSNA02Return_Data m_CWSNA02Return_Data = new CWSNA02Return_Data();
					// A missing key becomes "" instead of throwing. For example,
					// [{"Text":"A","Value":"1"},{"Text":"B"}] yields two items, the second with
					// Value "".
					m_CWSNA02Return_Data.Text = jObjArr.has("Text")?jObjArr.getString("Text"):"";
					m_CWSNA02Return_Data.Value = jObjArr.has("Value")?jObjArr.getString("Value"):"";

					m_list.add(m_CWSNA02Return_Data);
				}
			}
			else
			{
				// Refusal by the service: the list stays empty and the service message goes to
				// strErrMsg.
				strErrorID = "ErrUser";
				strErrMsg = CWebServiceBase.genWSErrMsg(jObj.getString("message"),strWSCode);
			}
		}
		catch (SocketTimeoutException e1) //SocketTimeoutException即連線異常!例如網路中斷!
		{
			// This handler comes before the generic one because SocketTimeoutException is a
			// subclass of Exception; the error fields end up the same.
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
		// On failure this is the empty list; callers must check strErrorID first.
		return m_list;
	}
}
