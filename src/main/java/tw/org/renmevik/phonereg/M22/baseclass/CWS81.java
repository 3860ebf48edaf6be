/*
 * Calls the WS81 SOAP method over HTTPS for a hospital, patient ID, department and lab item, and
 * turns the JSON reply's resultList into CWS81 objects, one per entry. The class is both the
 * caller, whose strErrorID and strErrMsg report how the last getWS81 call ended, and the row type
 * filled from each entry. getWS81 never throws: it returns the rows built so far and sets
 * "ErrUser" when isSuccess is not "Y", "Err03" on a socket timeout and "Err01" on any other
 * exception.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS81 implements Serializable {
	public static final String strWSCode = "WS022007";
	/**
	 * strErrorID, strErrMsg and strNotices are cleared at the start of every getWS81 call, so they
	 * describe only the latest call; an empty strErrorID after the call means success.
	 */
	public String strErrorID, strErrMsg, strNotices, labit4qry;

	/* 宣告JSON欄位 */
	public String labit = "", labitnm = "", labshit1it = "", labnmabv = "", labitcdesc = "";
	public String rcvdat = "", labresuval = "", labvalun = "", labrefcval = "", bactnm = "", growsts = "", labvalabmk = "";
	public String LABIT = "", LABNMABV = "";
	public String ErrMk = "", ErrMsg = "";
	public String ODRDR = "", ODRDPT = "", isRMSMk = "";
	/* 宣告JSON欄位 */

	private final String METHOD_NAME = "WS81";

	/**
	 * The returned rows are new CWS81 instances; only the instance this is called on receives the
	 * error fields.
	 */
	public List<CWS81> getWS81(String HospID, String pt_id, String dept_cd, String labit) {
		List<CWS81> result = new ArrayList<CWS81>();
		strErrorID = strErrMsg = strNotices = "";

		String mETHOD_NAME = METHOD_NAME;
		String sOAP_ACTION = "http://tempuri.org/" + mETHOD_NAME;

		// 30 seconds, passed to the transport; a timeout surfaces as SocketTimeoutException and is
		// reported as "Err03".
		int timeOut = 30 * 1000;
		SoapObject pI = new SoapObject("http://tempuri.org/", mETHOD_NAME);
		SoapSerializationEnvelope sEE = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		sEE.dotNet = true;

		pI.addProperty("hospitalID", HospID);
		pI.addProperty("language", "Zh-TW");
		pI.addProperty("idNumbe", pt_id);
		pI.addProperty("dptKd", dept_cd);
		pI.addProperty("labit", labit);
		pI.addProperty("authKey", CMD5.getAuthKey());

		// Echoes every request parameter to the debug log, masking the authKey value as "***".
		for (int x = 0; x < pI.getPropertyCount(); x++) {
			PropertyInfo propertyInfo = new PropertyInfo();
			pI.getPropertyInfo(x, propertyInfo);
			// the auth key is not written to the log
			String logValue = "authKey".equals(propertyInfo.name) ? "***" : pI.getProperty(x).toString();
			CCommonAPI.DLog(METHOD_NAME, propertyInfo.name + " : " + logValue);
		}

		sEE.setOutputSoapObject(pI);

		// Host and service path are chosen per hospital ID, while the port is fixed at 443.
		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospID), 443, CWebServiceBase.getWebServicesFile(HospID), timeOut);
		try {
			// Certificate binding is set on the transport before the call so that it applies to
			// this request.
			CWebServiceBase.doBindCert(ht);

			ht.call(sOAP_ACTION, sEE);

			// Raw line breaks are turned into the two characters \n before parsing, so a break
			// inside a JSON string value reads as an escape rather than an illegal control
			// character.
			String txtResp = ((SoapObject) sEE.bodyIn).getProperty(0).toString().replace("\n", "\\n");
			CCommonAPI.DLog("JSON", txtResp);

			JSONObject jObj = new JSONObject(txtResp);
			if (jObj.getString("isSuccess").equals("Y")) {
				String txtResList = jObj.getString("resultList");
				// resultList arrives as text and is parsed a second time as an array; an empty
				// array yields an empty list.
				JSONArray jArr = new JSONArray(txtResList);
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jContent = jArr.getJSONObject(i);
					CWS81 obj = new CWS81();
					// Keys missing from an entry leave the field at its "" default, so callers get
					// empty strings, never null.
					if (jContent.has("labit"))
						obj.labit = jContent.getString("labit");
					obj.labitnm = "";
					if (jContent.has("labshit1it"))
						obj.labshit1it = jContent.getString("labshit1it");
					if (jContent.has("labnmabv"))
						obj.labnmabv = jContent.getString("labnmabv");
					if (jContent.has("labitcdesc"))
						obj.labitcdesc = jContent.getString("labitcdesc");
					if (jContent.has("rcvdat"))
						obj.rcvdat = jContent.getString("rcvdat");
					if (jContent.has("labvalun"))
						obj.labvalun = jContent.getString("labvalun");
					if (jContent.has("labrefcval"))
						obj.labrefcval = "" + jContent.getString("labrefcval");
					if (jContent.has("bactnm"))
						obj.bactnm = jContent.getString("bactnm");
					if (jContent.has("growsts"))
						obj.growsts = jContent.getString("growsts");
					if (jContent.has("labvalabmk"))
						obj.labvalabmk = jContent.getString("labvalabmk");
					if (jContent.has("labresuval"))
						obj.labresuval = jContent.getString("labresuval");
					if (jContent.has("LABIT"))
						obj.LABIT = jContent.getString("LABIT");
					if (jContent.has("LABNMABV"))
						obj.LABNMABV = jContent.getString("LABNMABV");
					if (jContent.has("ErrMk"))
						obj.ErrMk = jContent.getString("ErrMk");
					if (jContent.has("ErrMsg"))
						obj.ErrMsg = jContent.getString("ErrMsg");
					if (jContent.has("ODRDR"))
						obj.ODRDR = jContent.getString("ODRDR");
					if (jContent.has("ODRDPT"))
						obj.ODRDPT = jContent.getString("ODRDPT");
					// isRMSMk is taken from the top-level reply, not the entry, so every row
					// carries the same value.
					if (jObj.has("isRMSMk"))
						obj.isRMSMk = jObj.getString("isRMSMk");
					result.add(obj);
				}
			} else {
				strErrorID = "ErrUser";
				// The server's message is wrapped with this service's code WS022007 for display.
				strErrMsg = CWebServiceBase.genWSErrMsg(jObj.getString("message"), strWSCode);
			}
		} catch (SocketTimeoutException stE) {
			CCommonAPI.DLog(METHOD_NAME, stE.toString());
			strErrorID = "Err03";
			strErrMsg = CWebServiceBase.genWSSysErrMsg(stE.toString(), strWSCode);
		} catch (Exception e) {
			CCommonAPI.DLog(METHOD_NAME, e.toString());
			e.printStackTrace();
			strErrorID = "Err01";
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
		}
		// Logs the row count, which is 0 after an error before any row was added.
		CCommonAPI.DLog(METHOD_NAME, String.valueOf(result.size()));
		return result;
	}
}
