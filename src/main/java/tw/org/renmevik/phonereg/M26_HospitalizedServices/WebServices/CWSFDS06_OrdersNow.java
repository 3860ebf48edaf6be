/*
 * Retrieves the patient's current meal orders from the hospital SOAP service as CWSFDS06_Orders
 * items. getOrders sends the hospital, identity and birthday values and parses the JSON text in
 * the first response property. When isSuccess is "Y", it fills one item per element of the nested
 * resultList array from the keys present. The flow and error handling match CWSFDS04_FoodMenu and
 * CWSFDS07_FoodOrderHistory: failures are recorded in the inherited static strErrMsg, and the
 * method still returns a list.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS06_Orders;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWSFDS06_OrdersNow extends CWebServiceBase {

	public static final String strWSCode = "WS026066";

	/**
	 * Used both as the SOAP method name and as the suffix of the SOAP action.
	 */
	private static String METHOD_NAME = "WSFDS06";

	/**
	 * 查詢當前點餐
	 */
	public static ArrayList<CWSFDS06_Orders> getOrders(String hospitalID, String idNumber, String idType, String strBirthday) {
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
		// Random on each call, so repeated queries with identical patient data still send
		// different bodies.
		request.addProperty("dummy", UUID.randomUUID().toString());
		request.addProperty("authKey", strAuthKey);

		JSONObject json;
		ArrayList<CWSFDS06_Orders> _ArrayList = new ArrayList<CWSFDS06_Orders>();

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
			// Early return: nothing was parsed, so the list is empty and strErrMsg holds the
			// wrapped exception text.
			return _ArrayList;
		}

		try {
			if (json.getString("isSuccess").equals("Y")) {
				String resultList = json.getString("resultList");

				JSONArray res = new JSONArray(resultList);

				for (int i = 0; i < res.length(); i++) {
					JSONObject jsonObj = res.getJSONObject(i);

					CWSFDS06_Orders item = new CWSFDS06_Orders();

					if (jsonObj.has("Id")) {
						item.Id = jsonObj.getString("Id");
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
					// Cancel is copied as the server's raw string; this method does not interpret
					// it.
					if (jsonObj.has("Cancel")) {
						item.Cancel = jsonObj.getString("Cancel");
					}

					_ArrayList.add(item);
				}
			} else {
				// Server-reported failures take the server's message, while thrown exceptions
				// below go through genWSSysErrMsg; both tag the text with strWSCode.
				strErrMsg = genWSErrMsg(json.getString("message"), strWSCode);
				CCommonAPI.DLog("-- End(02) --", new Object() {
						}.getClass().getName() + "." +
						new Object() {
						}.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
			}
		} catch (Exception e) {
			// An exception while reading an element leaves the earlier items in the returned list,
			// so a non-empty result can still come with an error.
			strErrMsg = genWSSysErrMsg(e.toString(), strWSCode);
			CCommonAPI.DLog("-- End(04) --", new Object() {
					}.getClass().getName() + "." +
					new Object() {
					}.getClass().getEnclosingMethod().getName());
		}
		return _ArrayList;
	}

}
