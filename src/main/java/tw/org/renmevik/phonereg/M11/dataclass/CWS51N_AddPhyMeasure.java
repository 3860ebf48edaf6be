/*
 * Uploads a batch of body measurements for one patient to the WS51N SOAP operation as a single
 * JSON array string. doNewWS51N resets the error fields and converts each CPhyMeasure to a JSON
 * object tagged with an action code and a fixed orgtype. It then sends the array with the patient
 * number and an auth key over HTTPS. The boolean result reports whether the server answered
 * isSuccess Y; on failure strErrorID and strErrMsg explain why.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;

public class CWS51N_AddPhyMeasure {
	/**
	 * After a call, strErrMsg holds the server message on both success and ErrUser failure, while
	 * Err01 and Err03 mark local or network errors.
	 */
	public String strErrorID;
	public String strErrMsg;
	
	private String METHOD_NAME = "WS51N";
	
	/**
	 * 以Json陣列傳送量測資料
	 ******************************/
	public boolean doNewWS51N(
			ArrayList<CPhyMeasure> aryPhyMeasure, 
			CConst.WS51N_Action enumWS51N_Action) {
		CCommonAPI.DLog(METHOD_NAME, "-- Start --");
		
		strErrorID = "";
		strErrMsg = "";

		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;

		// MODIFY maps to 2 and every other enum value keeps 1; for example, a MODIFY batch of
		// three entries sends action 2 in all three objects.
		String strAction = "1";
		switch (enumWS51N_Action) {
		case MODIFY:
			strAction = "2";
			break;
		default:
			break;
		}
		
		
		JSONArray jsonarr = new JSONArray();
		// A JSONException while building the array stops before any request is sent and returns
		// false with Err01.
		try {
			for (int i =0;i< aryPhyMeasure.size();i++) {
				JSONObject jsonPhyMeasure = new JSONObject();
				
				jsonPhyMeasure.put("dat", aryPhyMeasure.get(i).dat);
				jsonPhyMeasure.put("dat", aryPhyMeasure.get(i).dat);
				jsonPhyMeasure.put("tm", aryPhyMeasure.get(i).tm);
				jsonPhyMeasure.put("NBPd", aryPhyMeasure.get(i).NBPd);
				jsonPhyMeasure.put("NBPs", aryPhyMeasure.get(i).NBPs);
				jsonPhyMeasure.put("Pulse", aryPhyMeasure.get(i).Pulse);
				jsonPhyMeasure.put("Weight", aryPhyMeasure.get(i).Weight);
				jsonPhyMeasure.put("BT", aryPhyMeasure.get(i).BT);
				jsonPhyMeasure.put("Sugar", aryPhyMeasure.get(i).Sugar);
				jsonPhyMeasure.put("SpO2", aryPhyMeasure.get(i).SpO2);
				jsonPhyMeasure.put("BH", aryPhyMeasure.get(i).BH);
				jsonPhyMeasure.put("BMI", aryPhyMeasure.get(i).BMI);
				jsonPhyMeasure.put("Waist", aryPhyMeasure.get(i).Waist);
				jsonPhyMeasure.put("OUri", aryPhyMeasure.get(i).OUri);
				jsonPhyMeasure.put("IWtr", aryPhyMeasure.get(i).IWtr);
				// The same action value is stamped on every entry, so one call cannot mix adds and
				// modifications.
				jsonPhyMeasure.put("action", strAction);
				jsonPhyMeasure.put("SugarAC", aryPhyMeasure.get(i).SugarAC);
				jsonPhyMeasure.put("SugarPC", aryPhyMeasure.get(i).SugarPC);
				jsonPhyMeasure.put("orgtype", "G");
								
				jsonarr.put(jsonPhyMeasure);
			}
			
		} catch (JSONException e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 01" + "\n\n" + e.toString();
			return false;
		}

		// The whole batch travels as one string property, vitalsigndata, holding the serialized
		// array.
		String strPhyMeasureData = jsonarr.toString();

		// The patient number is taken from the first entry only, so every entry in the list is
		// expected to belong to that patient.
		request.addProperty("idno", aryPhyMeasure.get(0).patNumber);
		request.addProperty("vitalsigndata", strPhyMeasureData);
		request.addProperty("authKey", CMD5.getAuthKey());

		CCommonAPI.logRequest(request);
		
		soapEnvelope.setOutputSoapObject(request);

		HttpsTransportSE httpTranstation = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);

		// Each failure branch below sets this to true.
		boolean blnError = false;

		try {
			CWebServiceBase.doBindCert(httpTranstation);
			
			httpTranstation.call("http://tempuri.org/WS51N", soapEnvelope);
			SoapObject request2 = (SoapObject) soapEnvelope.bodyIn;
			
			CCommonAPI.DLog(METHOD_NAME, request2.toString());

			JSONObject jsObject = new JSONObject(request2.getProperty(0).toString());

			if (jsObject.getString("isSuccess").equals("Y") == true) {
				strErrMsg = jsObject.getString("message");
			} else {
				blnError = true;
				strErrorID = "ErrUser";

				strErrMsg = jsObject.getString("message");
				CCommonAPI.DLog("Error", strErrMsg);
			}

		}

		catch (SocketTimeoutException e) {
			blnError = true;
			strErrorID = "Err03";
			strErrMsg = "System Error" + "\n\n" + e.toString();
		} catch (Exception e) {
			blnError = true;
			strErrorID = "Err01";
			strErrMsg = "System Error 01" + "\n\n" + e.toString();
		}

		if (blnError)
			return false;
		else
			return true;
	}

}
