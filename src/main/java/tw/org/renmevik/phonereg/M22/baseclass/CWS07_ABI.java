/*
 * Calls a SOAP web service over HTTPS to submit one appointment's patient, date, department,
 * session and doctor data, and turns its JSON reply into a list of CWS07_ABI_Data. Results and
 * errors travel separately: the list is returned, while strErrorID and strErrMsg, which are static
 * and shared by every caller, report failure. Callers must check strErrorID after the call, since
 * a failed call still returns a list that may be empty or partly filled.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS07_ABI extends CWebServiceBase {
	public static String strNotices, strErrorID, strErrMsg;

	public static final String strWSCode = "WS022011";
	private static final String METHOD_NAME = "WS07_Abnormalobstetricsadd_INSERT";

	public static List<CWS07_ABI_Data> doWS07ABI(String HospitalID, String CHTNO, String IDNO, String IDType, String BRNDAT, String APTDAT, String DEPTCD, String VSTTIM, String DOCCOD, String IPAddr) {
		List<CWS07_ABI_Data> mWSData = new ArrayList<CWS07_ABI_Data>();

		// These fields are cleared at the start of each call so a previous call's error does not
		// linger; strNotices is only cleared in this class.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject httpPost = new SoapObject("http://tempuri.org/", METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		httpPost.addProperty("hospitalID", HospitalID);
		httpPost.addProperty("language", "Zh-TW");
		httpPost.addProperty("patNumber", CHTNO);
		httpPost.addProperty("idNumber", IDNO);
		httpPost.addProperty("idType", IDType);
		httpPost.addProperty("birthday", BRNDAT);
		httpPost.addProperty("opdDate", APTDAT);
		httpPost.addProperty("deptID", DEPTCD);
		httpPost.addProperty("opdTimeID", VSTTIM);
		httpPost.addProperty("doctorID", DOCCOD);
		httpPost.addProperty("IP", IPAddr);
		httpPost.addProperty("authKey", CMD5.getAuthKey());

		logRequest(httpPost);

		envelope.setOutputSoapObject(httpPost);

		// The host and service path depend on HospitalID, while port 443 and the 30000 ms timeout
		// are fixed.
		HttpsTransportSE httpsandroid = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospitalID), 443, CWebServiceBase.getWebServicesFile(HospitalID), 30000);

		try {
			CWebServiceBase.doBindCert(httpsandroid);
			httpsandroid.call("http://tempuri.org/" + METHOD_NAME, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			// Raw newlines are turned into a backslash followed by n, so line breaks inside JSON
			// string values, which JSON forbids, still parse.
			String strJSON = result.getProperty(0).toString().replace("\n", "\\n");

			CCommonAPI.DLog("JSON", strJSON);

			JSONObject jsonObj = new JSONObject(strJSON);
			if (jsonObj.getString("isSuccess").equals("Y")) {
				// resultList arrives as a string holding a JSON array, so it is parsed a second
				// time. Keys missing from an entry leave that field at its empty default.
				String strResultList = jsonObj.getString("resultList");
				JSONArray arr = new JSONArray(strResultList);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					CWS07_ABI_Data data = new CWS07_ABI_Data();
					
					if (obj.has("isSuccess")) { data.isSuccess = obj.getString("isSuccess"); }
					if (obj.has("message"))   { data.message   = obj.getString("message");   }
					if (obj.has("greedurl"))  { data.greedurl  = obj.getString("greedurl");  }
					
					mWSData.add(data);
				}
			} else {
				// An isSuccess value other than Y is a refusal from the service, reported with the
				// server's message through genWSErrMsg rather than genWSSysErrMsg.
				strErrorID = "ErrUser";
				strErrMsg = genWSErrMsg(jsonObj.getString("message"), strWSCode);
			}

		} catch (SocketTimeoutException x) {
			CCommonAPI.DLog(METHOD_NAME, x.toString());

			// A timeout and every other failure, including malformed JSON or a missing isSuccess
			// key, are reported as ErrUser with a system message.
			strErrorID = "ErrUser";

			strErrMsg = genWSSysErrMsg(x.toString(), strWSCode);
		}

		catch (Exception e) {
			CCommonAPI.DLog(METHOD_NAME, e.toString());

			strErrorID = "ErrUser";
			strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
		}

		return mWSData;
	}
}
