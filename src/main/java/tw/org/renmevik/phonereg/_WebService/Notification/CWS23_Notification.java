/*
 * Registers a device's push-notification settings with the hospital's web service through two SOAP
 * operations. The static setNotification sends WS23 with the patient's identity and the caller's
 * notificationStatus. It returns one CDevice per entry in the JSON result list, holding deviceID,
 * processTime and memo. The instance method setNotificationN sends WS23N without patient fields
 * and with a fixed status that turns notifications on. It returns a single CDevice holding only
 * the deviceID, or null. Both methods reset and write the strErrorID and strErrMsg fields
 * inherited from CWebServiceBase: "Err03" means a timeout, "Err01" any other exception, and
 * "ErrUser" a failure reported by the server.
 */
package tw.org.renmevik.phonereg._WebService.Notification;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CDevice;

//設定推播訊息
public class CWS23_Notification extends CWebServiceBase {
	private static String METHOD_NAME = "WS23";	
	
	///設定推播訊息
	public static CDevice[] setNotification( String hospitalID, String deviceType, String deviceToken, String deviceID, String notificationStatus, String patNumber, String idNumber, String idType, String birthday ) {

		CCommonAPI.DLog( "--Start--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName() );

		CDevice returnArys[];

		SoapObject soReturn_Result;

		// The connectivity check runs before any network setup. When offline, the method returns
		// an empty array with "Err02", and the error fields are not cleared first.
		if( !isOnline() ) {
			strErrorID = "Err02";
			strErrMsg = "無法連線";

			return new CDevice[0];
		}

		CWebServiceBase.getWebServicesURL( hospitalID );

		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		strErrorID = "";
		strErrMsg = "";

		SoapObject requestSO = new SoapObject( "http://tempuri.org/", METHOD_NAME );
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12 );
		envelope.dotNet = true;

		// properties which send to server.
		requestSO.addProperty( "hospitalID", hospitalID );
		requestSO.addProperty( "language", "" );
		requestSO.addProperty( "deviceType", deviceType );
		requestSO.addProperty( "deviceToken", deviceToken );
		requestSO.addProperty( "deviceID", deviceID );
		requestSO.addProperty( "notificationStatus", notificationStatus );
		requestSO.addProperty( "patNumber", patNumber );
		requestSO.addProperty( "idNumber", idNumber );
		requestSO.addProperty( "idType", idType );
		requestSO.addProperty( "birthday", birthday );
		requestSO.addProperty( "authKey", CMD5.getAuthKey() );

		CCommonAPI.logRequest( requestSO );

		envelope.setOutputSoapObject( requestSO );

		HttpsTransportSE ht =
				new HttpsTransportSE( getWebServicesDomain( hospitalID ), 443, getWebServicesFile( hospitalID ), 30000 );

		// This default makes every failure path return a zero-length array rather than null.
		returnArys = new CDevice[0];

		try {

			doBindCert( ht );

			ht.call( SOAP_ACTION, envelope );

			soReturn_Result = (SoapObject) envelope.bodyIn;
			CCommonAPI.DLog( METHOD_NAME, soReturn_Result.toString() );

			JSONObject tmpBodyIn = new JSONObject( soReturn_Result.getProperty( 0 ).toString() );

			if( tmpBodyIn.getString( "isSuccess" ).equals( "Y" ) ) {

				// 讀取資料
				String strResultList = tmpBodyIn.getString( "resultList" );

				JSONArray arrResultList = new JSONArray( strResultList );

				// The array is sized before the entries are read. If entry i lacks a key,
				// getString throws and the remaining slots stay null. For example, with 3 entries
				// where the second has no "memo", the result has length 3, element 0 filled,
				// elements 1 and 2 null, and "Err01" is set.
				returnArys = new CDevice[arrResultList.length()];

				for( int i = 0; i < arrResultList.length(); i++ ) {

					JSONObject tmpObj = arrResultList.getJSONObject( i );

					CDevice tmpDevice = new CDevice();

					tmpDevice.deviceID = tmpObj.getString( "deviceID" );
					tmpDevice.processTime = tmpObj.getString( "processTime" );
					tmpDevice.memo = tmpObj.getString( "memo" );

					returnArys[i] = tmpDevice;
				}
			}
			else {

				// On a server-reported failure, returnArys is still the empty default array, so
				// the caller gets length 0 along with "ErrUser".
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + tmpBodyIn.getString( "message" );
			}
		}
		catch( SocketTimeoutException e ) {
			// A timeout gives "Err03" and every other exception gives "Err01"; the exception text
			// follows the label in strErrMsg.
			strErrorID = "Err03";
			strErrMsg = "System Error 1\n" + e.toString();
		}
		catch( Exception e ) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
		}

		return returnArys;
	}
	
	///設定推播訊息，尚未登入病患版
	public CDevice setNotificationN( String hospitalID, String deviceType, String deviceToken, String deviceID, String notificationStatus ) {

		CCommonAPI.DLog( "WS", "setNotificationN[Start]" );

		// Starting from null means every failure path, whether a server error or an exception,
		// returns null. Callers must check for null before reading deviceID.
		CDevice returnObj = null;

		SoapObject soReturn_Result;

		CWebServiceBase.getWebServicesURL( hospitalID );

		// The action and method name are written out here instead of using METHOD_NAME, which
		// holds the WS23 name.
		String SOAP_ACTION = "http://tempuri.org/WS23N";

		strErrorID = "";
		strErrMsg = "";

		SoapObject requestSO =
				new SoapObject( "http://tempuri.org/", "WS23N" );
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12 );
		envelope.dotNet = true;

		// properties which send to server.
		requestSO.addProperty( "hospitalID", hospitalID );
		requestSO.addProperty( "language", "" );
		requestSO.addProperty( "deviceType", deviceType );
		requestSO.addProperty( "deviceToken", deviceToken );
		requestSO.addProperty( "deviceID", deviceID );
		// notificationStatus is a fixed JSON array with one entry: a blank notificationType and
		// isEnable "Y".
		requestSO.addProperty( "notificationStatus", "[{\"notificationType\":\"\",\"isEnable\":\"Y\"}]" );
		requestSO.addProperty( "authKey", CMD5.getAuthKey() );

		CCommonAPI.logRequest( requestSO );

		envelope.setOutputSoapObject( requestSO );

		HttpsTransportSE ht =
				new HttpsTransportSE( getWebServicesDomain( hospitalID ), 443, getWebServicesFile( hospitalID ), 30000 );

		try {

			CCommonAPI.DLog( "WS", "setNotificationN[Start2]" );

			doBindCert( ht );

			ht.call( SOAP_ACTION, envelope );

			soReturn_Result = (SoapObject) envelope.bodyIn;

			JSONObject tmpBodyIn = new JSONObject( soReturn_Result.getProperty( 0 ).toString() );

			CCommonAPI.DLog( "WS23N bodyIn", envelope.bodyIn.toString() );
			CCommonAPI.DLog( "WS23N", soReturn_Result != null ? soReturn_Result.toString() : "null" );

			if( tmpBodyIn.getString( "isSuccess" ).equals( "Y" ) ) {

				// 讀取資料
				String strResultList = tmpBodyIn.getString( "resultList" );

				JSONArray arrResultList = new JSONArray( strResultList );

				// Only the first entry's deviceID is kept. An empty list throws before returnObj
				// is created, so the caller gets null and "Err01".
				JSONObject tmpObj = arrResultList.getJSONObject( 0 );

				String tmpDeviceID = tmpObj.getString( "deviceID" );

				returnObj = new CDevice();

				returnObj.deviceID = tmpDeviceID;
			}
			else {
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + tmpBodyIn.getString( "message" );

				// An explicit reset to null on server failure, so the caller sees null together
				// with "ErrUser".
				returnObj = null;
			}
		}
		catch( SocketTimeoutException e ) {
			strErrorID = "Err03";
			strErrMsg = "System Error 1\n" + e.toString();
		}
		catch( Exception e ) {
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
		}

		return returnObj;
	}
	
}
