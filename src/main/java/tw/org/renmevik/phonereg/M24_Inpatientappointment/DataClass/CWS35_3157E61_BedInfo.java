/*
 * Fetches the list of inpatient bed classes for a branch and insurance identity through the
 * WS35_3157E61 SOAP method and returns them as CInPatBedInfo entries ready for a chooser. The flow
 * matches the admission request: clear the static error fields, build the request with an auth
 * key, call the hospital-specific HTTPS host, and parse the first response property as JSON. A
 * non-null list is always returned, so callers must check strErrorID to tell failure from success.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS35_3157E61_BedInfo
{
	private static final String METHOD_NAME = "WS35_3157E61";
	/**
	 * "ErrUser" for a service-side refusal, "Err03" for a timeout, "Err01" for any other
	 * exception; empty on success.
	 */
	public static String strErrorID = "";
	public static String strErrMsg = "";
	public static String strNotices = "";

	public static ArrayList<CInPatBedInfo> getWS35_3157E61_BedInfo(String strHospitalID, String StrBFLoc, String StrBFINSUID)
	{
		final String strFunctionName = (new Object(){}.getClass().getName())+"."+new Object(){}.getClass().getEnclosingMethod().getName();
		CCommonAPI.DLog("--Start--", strFunctionName);

		// Created before the call, so the method never returns null.
		ArrayList<CInPatBedInfo> arylist_CPatBedConfig = new ArrayList<CInPatBedInfo>();

		final String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);

		String strMethodName = METHOD_NAME; // 住院病房查詢

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject request = new SoapObject(NAMESPACE, strMethodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language", "");
		request.addProperty("bfloc", StrBFLoc);
		request.addProperty("bfinsuid", StrBFINSUID);
		String strAuthMD5 = CMD5.getAuthKey();
		request.addProperty("authKey", strAuthMD5);

		CCommonAPI.logRequest(request);

		envelope.setOutputSoapObject(request);
		HttpsTransportSE httpsTransport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(strHospitalID), 443, CWebServiceBase.getWebServicesFile(strHospitalID), 30000);

		try
		{
			CWebServiceBase.doBindCert(httpsTransport);
			httpsTransport.call(SOAP_ACTION, envelope);

			CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
			SoapObject so = (SoapObject) envelope.bodyIn;
			JSONObject JSONTmpRoot = new JSONObject(so.getProperty(0).toString());

			String strIsSuccess = JSONTmpRoot.getString("isSuccess");
			if(strIsSuccess.equals("Y")){
				String resultList = JSONTmpRoot.getString("resultList");
				JSONArray JSONTmpResultRows = new JSONArray(resultList);
				// On success the first entry is a placeholder with ID "-" and a prompt label; with
				// 3 result rows the list holds 4 entries, and with 0 rows it holds only the
				// placeholder.
				CInPatBedInfo CPatBedInfoTmp = new CInPatBedInfo();
				CPatBedInfoTmp.ID="-";
				CPatBedInfoTmp.DESC = "請選擇床等";
				arylist_CPatBedConfig.add(CPatBedInfoTmp);

				for(int i = 0; i < JSONTmpResultRows.length(); i++)
				{
					JSONObject JSONTmpResultRow = JSONTmpResultRows.getJSONObject(i);
					CInPatBedInfo CPatBedInfo = new CInPatBedInfo();

					// A row missing ID or DESC keeps whatever default CInPatBedInfo gives that
					// field.
					if(JSONTmpResultRow.has("ID")) CPatBedInfo.ID               = JSONTmpResultRow.getString("ID");
					if(JSONTmpResultRow.has("DESC")) CPatBedInfo.DESC             = JSONTmpResultRow.getString("DESC");
					arylist_CPatBedConfig.add(CPatBedInfo);
				}
			}else{
				// With a refusal the list stays empty, because the placeholder is only added on
				// success.
				strErrorID = "ErrUser";
				strErrMsg = JSONTmpRoot.getString("message");
			}
		}
		catch(SocketTimeoutException te){
			CCommonAPI.DLog("SocketTimeoutException[1]", te.toString());
			strErrorID = "Err03";
			strErrMsg = "System Error\n\n"+te.toString();
		}
		catch(Exception e){
			CCommonAPI.DLog("Exception[2]", e.toString());
			strErrorID = "Err01";
			// String.valueOf prints "null" when no body arrived.
			strErrMsg = "System Error\n\n"+e.toString() + "\n\n[s]\n" + String.valueOf(envelope.bodyIn);
		}

		// If parsing fails partway through the rows, the list still holds the placeholder and
		// every row read before the failure.
		return arylist_CPatBedConfig;
	}
}
