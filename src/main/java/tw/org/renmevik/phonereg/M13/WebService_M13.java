/*
 * Each of WS70, WS71 and WS72 goes through the private call, which checks the connection, sends
 * one SOAP request and unwraps the server's JSON envelope; the public method then maps the rows
 * into its own type. The outcome fields strErrorID and strErrMsg are inherited instance state,
 * cleared at the start of each online call, so a caller reads them right after the method returns
 * and before the next call on the same instance.
 */
package tw.org.renmevik.phonereg.M13;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.M13.BaseClass.CCanReservOpd;
import tw.org.renmevik.phonereg.M13.BaseClass.CHasReserv;
import tw.org.renmevik.phonereg.M13.BaseClass.CReservOpd;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * 慢箋快速預約: WS70 the patient's reserved refills, WS71 the refills that can be reserved, WS72
 * reserves one (by its opdno). Outcome in strErrorID / strErrMsg as in WebService_M12: Err02
 * offline, ErrUser the server refused (its message in strErrMsg), Err03 timeout, Err01 anything
 * else. A list call that succeeds with no rows returns an empty list and keeps the server's message
 * in strErrMsg.
 */
public class WebService_M13 extends CWebServiceBase {

	/**
	 * Sent as the language whenever a caller passes null or "".
	 */
	private static String mLanguage = "Zh-TW";

	//已預約
	public List<CHasReserv> WS70(String HospitalID, String Language, String ID, String IDType, String Birthday) {
		// null means call has already set strErrorID (Err02, ErrUser, Err03 or Err01), and it is
		// passed up unchanged.
		JSONArray Jarray = call("WS70", HospitalID, Language, ID, IDType, Birthday, null);
		if (Jarray == null) {
			return null;
		}
		List<CHasReserv> mData = new ArrayList<CHasReserv>();
		try {
			// getString throws when a row lacks one of the three keys, and the catch then drops
			// the whole list instead of returning the rows read so far.
			for (int i = 0; i < Jarray.length(); i++) {
				JSONObject myjobj = Jarray.getJSONObject(i);
				CHasReserv mdata = new CHasReserv();
				mdata.Dptcnm = myjobj.getString("Dptcnm");
				mdata.Getdgno = myjobj.getString("Getdgno");
				// Fragment_ReserveList shows only Dptcnm and Getdgno of these rows.
				mdata.Patopdno = myjobj.getString("Patopdno");
				mData.add(mdata);
			}
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
			return null;
		}
		return mData;
	}

	//可預約
	public List<CCanReservOpd> WS71(String HospitalID, String Language, String ID, String IDType, String Birthday) {
		JSONArray Jarray = call("WS71", HospitalID, Language, ID, IDType, Birthday, null);
		if (Jarray == null) {
			return null;
		}
		List<CCanReservOpd> mData = new ArrayList<CCanReservOpd>();
		try {
			for (int i = 0; i < Jarray.length(); i++) {
				JSONObject myjobj = Jarray.getJSONObject(i);
				CCanReservOpd mdata = new CCanReservOpd();
				mdata.DatRange = myjobj.getString("DatRange");
				mdata.Dptcnm = myjobj.getString("Dptcnm");
				// This Patopdno is what Fragment_ReserveList's reserve button hands to the host's
				// getWS72.
				mdata.Patopdno = myjobj.getString("Patopdno");
				mData.add(mdata);
			}
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
			return null;
		}
		return mData;
	}

	//預約
	public CReservOpd WS72(String HospitalID, String Language, String ID, String IDType, String Birthday, String Opdno) {
		JSONArray Jarray = call("WS72", HospitalID, Language, ID, IDType, Birthday, Opdno);
		if (Jarray == null) {
			return null;
		}
		// For a reservation, a success with no rows counts as Err01, while strErrMsg keeps the
		// server message that call stored for the empty list.
		if (Jarray.length() == 0) {
			strErrorID = "Err01";
			return null;
		}
		CReservOpd mdata = new CReservOpd();
		try {
			// Only the first row is read; any further rows are ignored.
			JSONObject myjobj = Jarray.getJSONObject(0);
			mdata.Getdgno = myjobj.getString("Getdgno");
			// resv_info is optional; when it is absent, the field keeps whatever CReservOpd gives
			// it.
			if (myjobj.has("resv_info")) {
				mdata.resv_info = myjobj.getString("resv_info");
			}
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
			return null;
		}
		return mdata;
	}

	/**
	 * One SOAP 1.2 call; the resultList rows on isSuccess "Y", else null with strErrorID set. opdno
	 * is sent only when given (WS72).
	 */
	private JSONArray call(String METHOD_NAME, String HospitalID, String Language, String ID, String IDType,
			String Birthday, String Opdno) {

		//Online check
		if (!isOnline()) {
			// This return comes before the reset below, so offline, strErrMsg and strNotices still
			// hold the previous call's values.
			strErrorID = "Err02";
			return null;
		}

		// Cleared so that a success carries no message from an earlier failure.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// The action is the namespace followed by the method name, so WS71 is sent with the
		// namespace plus "WS71".
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		String NAMESPACE = "http://tempuri.org/";

		if ((Language == null) || (Language.equals(""))) {
			Language = mLanguage;
		}

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;

		request.addProperty("hospitalID", HospitalID);
		request.addProperty("language", Language);
		request.addProperty("idNumber", ID);
		request.addProperty("idType", IDType);
		request.addProperty("birthday", Birthday);
		// WS70 and WS71 pass null, so their requests carry no opdno element at all.
		if (Opdno != null) {
			request.addProperty("opdno", Opdno);
		}
		// The authKey is computed afresh for every request.
		request.addProperty("authKey", CMD5.getAuthKey());

		CWebServiceBase.logRequest(request);

		soapEnvelope.setOutputSoapObject(request);

		// Host and path are chosen by hospital; a reply slower than 30000 ms ends as a
		// SocketTimeoutException, which becomes Err03.
		HttpsTransportSE androidHttpTransport = new HttpsTransportSE(getWebServicesDomain(HospitalID), 443, getWebServicesFile(HospitalID), 30000);

		try {
			// A failure to bind the certificate falls into the general catch as Err01.
			CWebServiceBase.doBindCert(androidHttpTransport);

			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

			SoapObject response = (SoapObject) soapEnvelope.bodyIn;

			CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());

			// The reply's first property is a JSON string holding isSuccess, message and
			// resultList; resultList is itself a JSON string, so it is parsed a second time.
			JSONObject objRoot = new JSONObject(response.getProperty(0).toString());

			if (objRoot.getString("isSuccess").equals("Y")) {
				JSONArray Jarray = new JSONArray(objRoot.getString("resultList"));
				if (Jarray.length() == 0) {
					strErrMsg = objRoot.optString("message");
				}
				return Jarray;
			} else {
				strErrorID = "ErrUser";
				// If message is missing, getString throws, and the catch then replaces ErrUser
				// with Err01.
				strErrMsg = objRoot.getString("message");
				return null;
			}
		} catch (SocketTimeoutException ex1) {
			strErrorID = "Err03";
			strErrMsg = "System Error 1" + '\n' + ex1.toString();
		} catch (Exception e) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2" + '\n' + e.toString();
		}
		// Both catch paths end here with null and their error set.
		return null;
	}
}
