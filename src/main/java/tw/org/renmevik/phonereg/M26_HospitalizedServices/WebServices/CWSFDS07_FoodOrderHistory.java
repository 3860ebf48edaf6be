/*
 * Fetches a patient's past meal orders from the hospital SOAP service and maps them to
 * CFDS07_FoodOrderHistory items. getHistoryOrders sends the same identifying properties as the
 * other queries here and parses the first response property as JSON. On success it turns each
 * element of the JSON text held in resultList into one item with up to six copied keys. Nothing is
 * thrown from the call or the parsing; the inherited static strErrMsg, cleared at entry, carries
 * any error to the caller.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS07_FoodOrderHistory;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS07_FoodOrderHistory extends CWebServiceBase {

	public static final String strWSCode = "WS026067";

    private static String METHOD_NAME = "WSFDS07";

	/**
	 * 查詢點餐歷史
	 */
	public static ArrayList<CFDS07_FoodOrderHistory> getHistoryOrders(String hospitalID, String idNumber, String idType, String strBirthday) {
		// The anonymous Object subclasses let the log name this method through reflection at run
		// time.
		CCommonAPI.DLog("--Start--", new Object() {
				}.getClass().getName() + "." +
				new Object() {
				}.getClass().getEnclosingMethod().getName());

		String strAuthKey = CMD5.getAuthKey();

		strErrorID = "";
		strErrMsg = "";
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		// Each service here passes the same argument, so the services differ only by METHOD_NAME
		// in the request and the SOAP action.
		String sURL = getWebServicesURL("");

		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        request.addProperty("hospitalID", hospitalID);
        request.addProperty("language", "zh-TW");
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("birthday", strBirthday);
        request.addProperty("dummy", UUID.randomUUID().toString());
		request.addProperty("authKey", strAuthKey);

        JSONObject json;
        ArrayList<CFDS07_FoodOrderHistory> _ArrayList = new ArrayList<CFDS07_FoodOrderHistory>();

		try {
			SoapObject response = doWebServces(sURL, SOAP_ACTION, request);
			
			// getProperty(0) is read twice, once for the log and once for parsing; both must
			// succeed before json is assigned.
			CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());
			String strJson = response.getProperty(0).toString();
			CCommonAPI.DLog("Json", strJson);
			json = new JSONObject(strJson);
		} catch (Exception se) {
			strErrMsg = genWSSysErrMsg(se.toString(), strWSCode);
			CCommonAPI.DLog("-- End(04) --", new Object() {
					}.getClass().getName() + "." +
					new Object() {
					}.getClass().getEnclosingMethod().getName());
			return _ArrayList;
		}

		try {
			if (json.getString("isSuccess").equals("Y")) {
                String resultList = json.getString("resultList");

				// An empty array gives an empty list with strErrMsg still cleared, which callers
				// must tell apart from failure.
				JSONArray res = new JSONArray(resultList);

				for (int i = 0; i < res.length(); i++) {
					JSONObject jsonObj = res.getJSONObject(i);

                    CFDS07_FoodOrderHistory item = new CFDS07_FoodOrderHistory();

					// Dat and the other keys are kept as the server's strings; no date or number
					// parsing happens here.
					if (jsonObj.has("Dat")) {
						item.Dat = jsonObj.getString("Dat");
					}
					if (jsonObj.has("ProductName")) {
						item.ProductName = jsonObj.getString("ProductName");
					}
					if (jsonObj.has("Detail")) {
						item.Detail = jsonObj.getString("Detail");
					}
					if (jsonObj.has("ABC")) {
                        item.ABC = jsonObj.getString("ABC");
					}
					if (jsonObj.has("Qty")) {
						item.Qty = jsonObj.getString("Qty");
					}
					if (jsonObj.has("Amt")) {
						item.Amt = jsonObj.getString("Amt");
					}

					_ArrayList.add(item);
				}
			} else {
				// The list stays empty on this path; a missing message key throws and ends in the
				// system-error catch.
				strErrMsg = genWSErrMsg(json.getString("message"), strWSCode);
				CCommonAPI.DLog("-- End(02) --", new Object() {
						}.getClass().getName() + "." +
						new Object() {
						}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
			}
		} catch (Exception e) {
			strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
			CCommonAPI.DLog("-- End(04) --", new Object() {
					}.getClass().getName() + "." +
					new Object() {
					}.getClass().getEnclosingMethod().getName());
		}
		return _ArrayList;
	}

}
