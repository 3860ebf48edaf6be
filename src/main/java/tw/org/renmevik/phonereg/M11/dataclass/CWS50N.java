/*
 * Fetches a patient's body measurements for a date range from the WS50 SOAP operation and maps
 * each JSON entry of the reply into a CPhyMeasure. getWS50N resets the error fields and sends the
 * id, range, type, an organization type and an auth key over HTTPS. It then parses the first
 * response property as JSON. It returns the filled array only when isSuccess is Y and resultList
 * has entries; every other path returns null, with strErrorID set to tell the cases apart.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;

public class CWS50N {
	/**
	 * Err01 with an empty message means no records, Err01 with System Error text or Err03 means a
	 * failure, and ErrUser carries the server's message.
	 */
	public String strErrorID;
	public String strErrMsg;

	private String METHOD_NAME = "WS50";

	public CPhyMeasure[] getWS50N(String strIdNo, String strBeginDate,
			String strEndDate, String strType) {


		CCommonAPI.DLog("WS50N", "---Start---");

		CWebServiceBase.getWebServicesURL("");

		String strMethodURL;
		strMethodURL = "http://tempuri.org/" + METHOD_NAME;

		strErrorID = "";
		strErrMsg = "";

		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		request.addProperty("idno", strIdNo);
		request.addProperty("beginDate", strBeginDate);
		request.addProperty("endDate", strEndDate);
		request.addProperty("type", strType);
		// orgtype is read from the app's string resources rather than passed in by the caller.
		request.addProperty("orgtype", CgmhActivity.getContext().getString(R.string.WS50N_orgtype));
		request.addProperty("authKey", CMD5.getAuthKey());

		CCommonAPI.logRequest(request);

		soapEnvelope.setOutputSoapObject(request);

		HttpsTransportSE httpTranstation = new HttpsTransportSE(
				CWebServiceBase.getWebServicesDomain(""), 443,
				CWebServiceBase.getWebServicesFile(""),
				30000);

		CPhyMeasure cPhyMeasure[] = null;

		try {
			CWebServiceBase.doBindCert(httpTranstation);

			httpTranstation.call(strMethodURL, soapEnvelope);

			SoapObject request2 = (SoapObject) soapEnvelope.bodyIn;
			
			JSONObject jsObject = new JSONObject(request2.getProperty(0)
					.toString());

			CCommonAPI.DLog("resultsRequestSOAP", request2.toString());
			if (jsObject.getString("isSuccess").equals("Y") == true) {
				String json_resultSubRule = jsObject.getString("resultList");
				JSONArray arr_resultList = new JSONArray(json_resultSubRule);
				// An empty list is reported as Err01 with no message and leaves the result null.
				if (arr_resultList.length() == 0) {
					strErrorID = "Err01";
				} else {
					// The array is assigned only after filling, so a missing key mid-loop returns null.
					CPhyMeasure[] cPhyMeasureList = new CPhyMeasure[arr_resultList.length()];
					for (int i = 0; i < arr_resultList.length(); i++) {
						JSONObject json_obj = arr_resultList.getJSONObject(i);
						CPhyMeasure cPhyMeasureInt = new CPhyMeasure();
						// Each entry must carry all eighteen keys, because every field is read
						// with getString.
						cPhyMeasureInt.patNumber = json_obj
								.getString("patNumber");
						cPhyMeasureInt.dat = json_obj.getString("dat");
						cPhyMeasureInt.tm = json_obj.getString("tm");
						cPhyMeasureInt.NBPd = json_obj.getString("NBPd");
						cPhyMeasureInt.NBPs = json_obj.getString("NBPs");
						cPhyMeasureInt.Pulse = json_obj.getString("Pulse");
						cPhyMeasureInt.Weight = json_obj.getString("Weight");
						cPhyMeasureInt.BT = json_obj.getString("BT");
						cPhyMeasureInt.Sugar = json_obj.getString("Sugar");
						cPhyMeasureInt.SpO2 = json_obj.getString("SpO2");
						cPhyMeasureInt.BH = json_obj.getString("BH");
						cPhyMeasureInt.BMI = json_obj.getString("BMI");
						cPhyMeasureInt.DtSourLoc = json_obj
								.getString("DtSourLoc");
						cPhyMeasureInt.Waist = json_obj.getString("Waist");
						cPhyMeasureInt.OUri = json_obj.getString("OUri");
						cPhyMeasureInt.IWtr = json_obj.getString("IWtr");
						cPhyMeasureInt.SugarAC = json_obj.getString("SugarAC");
						cPhyMeasureInt.SugarPC = json_obj.getString("SugarPC");

						cPhyMeasureList[i] = cPhyMeasureInt;
					}
					cPhyMeasure = cPhyMeasureList;
				}

			} else {
				// Any isSuccess other than exactly Y is a user error carrying the server's
				// message.
				strErrorID = "ErrUser";
				strErrMsg = jsObject.getString("message");
			}

		}

		catch (SocketTimeoutException e) {
			// Timeouts get Err03 so callers can tell them from other failures, which all become
			// Err01.
			strErrorID = "Err03";
			strErrMsg = "System Error" + "\n\n" + e.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 01" + "\n\n" + e.toString();
		}

		// Null here means no usable data; strErrorID gives the reason.
		return cPhyMeasure;
	}
}
