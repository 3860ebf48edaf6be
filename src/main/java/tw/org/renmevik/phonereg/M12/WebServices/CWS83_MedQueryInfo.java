/*
 * Fetches a single message text from the WS83 service and returns it as a string, with "-"
 * standing for no data. getMedQueryInfo runs in two stages. The first sends the request through
 * the inherited doWebServces helper and parses the reply into a JSONObject. The second reads
 * isSuccess and takes the msg or =msg field of the first resultList item. Errors reach callers
 * only through the inherited strErrMsg, built by genWSSysErrMsg or genWSErrMsg with the strWSCode
 * tag.
 */
package tw.org.renmevik.phonereg.M12.WebServices;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS83_MedQueryInfo extends CWebServiceBase{

	private static String METHOD_NAME = "WS83";
	
	/**
	 * Code handed to genWSErrMsg and genWSSysErrMsg along with each error text.
	 */
	public static final String strWSCode = "WS120001";
	
	/**
	 * Returns "" when the call or its JSON parse fails, or when isSuccess is not "Y". Returns "-"
	 * when the list is empty, when the first item has no message field, or when reading the
	 * payload throws.
	 */
	public static String getMedQueryInfo(String HospitalID) {

		// The anonymous subclass gives the log its class and method names, e.g.
		// "tw.org.renmevik.phonereg.M12.WebServices.CWS83_MedQueryInfo$1.getMedQueryInfo".
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName()
				+"."+new Object(){}.getClass().getEnclosingMethod().getName());

		// The key is computed once, so the logged value is the one sent.
		String strAuthMD5 = CMD5.getAuthKey();

		CCommonAPI.DLog("strAuthMD5", strAuthMD5);

		String ret;

		ret = "";
		// strErrorID is cleared but never set in this method, so only strErrMsg marks a failure.
		strErrorID = "";
		strErrMsg = "";

		String url;
		String SOAP_ACTION;		
		String NAMESPACE;
		NAMESPACE = "http://tempuri.org/";
		url = getWebServicesURL("");
		SOAP_ACTION = NAMESPACE + METHOD_NAME;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("hospitalID", HospitalID);
		request.addProperty("language", "zh-TW");
		// The dummy value is built from the current time, so requests made in different seconds
		// differ.
		request.addProperty("dummy", CCommonAPI.dateFormat(new Date(), "yyyyMMddHHmmsszzz"));
		request.addProperty("authKey", strAuthMD5);

		JSONObject objRoot = null;
		try {
			// Any exception in sending or parsing returns "" before the second stage runs, so
			// objRoot is non-null below.
			SoapObject response = doWebServces(url, SOAP_ACTION, request);

			CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());

			String strJson = response.getProperty(0).toString();
			CCommonAPI.DLog("Json", strJson);
			objRoot = new JSONObject(strJson);

		} catch (Exception ex) {
			strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
			CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName()
					+"."+new Object(){}.getClass().getEnclosingMethod().getName());
			return "";
		}

		try {

			if(objRoot.getString("isSuccess").equals("Y")){

				String req = objRoot.getString("resultList");
				JSONArray Jarray = new JSONArray(req);
				if (Jarray.length()== 0){
					//無資料時，顯示為"-"
					ret = "-";
				} else {

					// Only the first array item is read, and "msg" takes precedence over "=msg"
					// when both exist.
					JSONObject myjobj = Jarray.getJSONObject(0);

					boolean hasMsg = false;
					if (myjobj.has("msg")) {
						ret = myjobj.getString("msg");
						hasMsg = true;
					} else if (myjobj.has("=msg")) {
						ret = myjobj.getString("=msg");
						hasMsg = true;
					}
					if (hasMsg == false) {
						//無資料時，顯示為"-"
						ret = "-";
					}
				}

			}else {
				strErrMsg = genWSErrMsg(objRoot.getString("message"), strWSCode);
				CCommonAPI.DLog("-- End(02) --", new Object(){}.getClass().getName()
						+"."+new Object(){}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
				ret = "";
			}
		} catch (Exception ex) {
			strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
			// A failure while reading an accepted reply yields "-", the same value as the no-data
			// case, rather than "".
			ret = "-";

			CCommonAPI.DLog("-- End(04) --", new Object(){}.getClass().getName()
					+"."+new Object(){}.getClass().getEnclosingMethod().getName());
			return ret;
		}

		return ret;
	}
}
