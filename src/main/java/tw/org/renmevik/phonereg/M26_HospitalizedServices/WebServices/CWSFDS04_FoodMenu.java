/*
 * Loads the food menu offered to a patient from the hospital SOAP service as a list of
 * CFDS04_FoodMenu items. getFoodMenu sends the patient identifiers with the language fixed to
 * zh-TW and reads the JSON text of the first response property. Only when isSuccess is exactly "Y"
 * does it copy ten optional keys from each element of the nested resultList array into a new item.
 * Transport, parsing and server-reported failures end in the inherited static strErrMsg rather
 * than an exception, and the caller gets whatever list was built, possibly empty.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS04_FoodMenu;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS04_FoodMenu extends CWebServiceBase {

	/**
	 * Passed to both error-message builders so that text in strErrMsg is tied to this service.
	 */
	public static final String strWSCode = "WS026064";

    private static String METHOD_NAME = "WSFDS04";

	public static ArrayList<CFDS04_FoodMenu> getFoodMenu(String hospitalID, String idNumber, String idType, String strBirthday) {
		// getEnclosingMethod() on an anonymous class yields getFoodMenu, so the log gets the
		// method name without a literal.
		CCommonAPI.DLog("--Start--", new Object() {
				}.getClass().getName() + "." +
				new Object() {
				}.getClass().getEnclosingMethod().getName());

		String strAuthKey = CMD5.getAuthKey();

		strErrorID = "";
		strErrMsg = "";
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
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
		ArrayList<CFDS04_FoodMenu> _ArrayList = new ArrayList<CFDS04_FoodMenu>();

		try {
			SoapObject response = doWebServces(sURL, SOAP_ACTION, request);
			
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
			// Any other value, such as "N" or lower-case "y", is a failure; a missing isSuccess
			// key throws and becomes a system error in the catch below.
			if (json.getString("isSuccess").equals("Y")) {
                String resultList = json.getString("resultList");

				JSONArray res = new JSONArray(resultList);

				for (int i = 0; i < res.length(); i++) {
					JSONObject jsonObj = res.getJSONObject(i);

					CFDS04_FoodMenu item = new CFDS04_FoodMenu();

					// Each key is copied only when present, so an item missing one keeps the value
					// its class starts with; Amt_A to Amt_C are kept as strings, not numbers.
					if (jsonObj.has("ProductName")) {
						item.ProductName = jsonObj.getString("ProductName");
					}
					if (jsonObj.has("ProductId")) {
						item.ProductId = jsonObj.getString("ProductId");
					}
                    if (jsonObj.has("DietId")) {
                        item.DietId = jsonObj.getString("DietId");
                    }
					if (jsonObj.has("Fablic")) {
						item.Fablic = jsonObj.getString("Fablic");
					}
					if (jsonObj.has("Rcfno")) {
						item.Rcfno = jsonObj.getString("Rcfno");
					}
                    if (jsonObj.has("Amt_A")) {
                        item.Amt_A = jsonObj.getString("Amt_A");
                    }
                    if (jsonObj.has("Amt_B")) {
                        item.Amt_B = jsonObj.getString("Amt_B");
                    }
                    if (jsonObj.has("Amt_C")) {
                        item.Amt_C = jsonObj.getString("Amt_C");
                    }
					if (jsonObj.has("Xrem")) {
						item.Xrem = jsonObj.getString("Xrem");
					}
					if (jsonObj.has("Img")) {
						item.Img = jsonObj.getString("Img");
					}

					_ArrayList.add(item);
				}
			} else {
				// If message is itself missing, getString throws and the catch replaces this with
				// a system error.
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
