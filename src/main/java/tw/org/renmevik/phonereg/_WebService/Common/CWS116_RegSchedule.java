/*
 * Asks the WS116 SOAP operation for a location and returns the "filename" of the first entry in
 * its JSON result list, or an empty string when there is none. The request carries the location
 * and an auth key. It is sent over HTTPS to the host and file chosen for that location, and the
 * first property of the reply is parsed as a JSON object. Failures are reported only through the
 * static strErrorID and strErrMsg fields. Every call resets them first and every caller shares
 * them, so read them right after the call returns.
 */
package tw.org.renmevik.phonereg._WebService.Common;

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

public class CWS116_RegSchedule extends CWebServiceBase {
	private static String METHOD_NAME = "WS116";

	public static String strErrMsg = "";
	public static String strErrorID = "";
	public static String strNotices = "";

	public static final String strWSCode = "WS099001";

	public String isSuccess = "N";
	public String message = "";

	public static String doWS116_RegSchedule( String loc ) {

		CCommonAPI.DLog( "--Start--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName());

		String result = "";


		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		CCommonAPI.DLog( METHOD_NAME, SOAP_ACTION );

		// These are cleared before the request so that an error left by an earlier call is not
		// mistaken for this call's error.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject requestSO = new SoapObject( "http://tempuri.org/", METHOD_NAME );
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12 );
		envelope.dotNet = true;

		requestSO.addProperty( "loc", loc );
		requestSO.addProperty( "authKey", CMD5.getAuthKey() );


		logRequest( requestSO );

		envelope.setOutputSoapObject( requestSO );

		// Port 443 and a 30000 ms timeout; when the timeout runs out, the SocketTimeoutException
		// branch below handles it.
		HttpsTransportSE ht =
				new HttpsTransportSE( getWebServicesDomain( loc ), 443, getWebServicesFile( loc ),
						30000 );

		try {

			doBindCert( ht );

			ht.call( SOAP_ACTION, envelope );
			CCommonAPI.DLog( METHOD_NAME, envelope.bodyIn.toString() );

			SoapObject soReturn_Result;

			soReturn_Result = (SoapObject) envelope.bodyIn;

			JSONObject tmpBodyIn =
					new JSONObject( soReturn_Result.getProperty( 0 ).toString() );

			// Any isSuccess value other than "Y" counts as a server-side failure. The server's
			// message is wrapped by genWSErrMsg with the code WS099001.
			if( tmpBodyIn.getString( "isSuccess" ).equals( "Y" ) ) {

				// 讀取資料
				String strResultList = tmpBodyIn.getString( "resultList" );

				CCommonAPI.DLog( "strResultList", strResultList );

				JSONArray arrResultList = new JSONArray( strResultList );
				// An empty list leaves result as "" and sets no error ID, so an empty return with
				// a blank strErrorID means the server had no file.
				if( arrResultList.length() > 0 ) {

					JSONObject jsonObject = arrResultList.getJSONObject( 0 );

					result = jsonObject.getString( "filename" );
				}
			}
			else {
				strErrorID = "ErrUser";
				strErrMsg = genWSErrMsg(
						tmpBodyIn.getString( "message" ), strWSCode );
			}
		}
		catch( SocketTimeoutException e ) {
			CCommonAPI.DLog( "SocketTimeoutException[1]", e.toString() );

			strErrorID = "ErrUser";
			strErrMsg = genWSErrMsg( "System Error\n" + e.toString(), strWSCode );
		}
		catch( Exception e ) {
			CCommonAPI.DLog( "Exception[2]", e.toString() );

			strErrorID = "ErrUser";
			strErrMsg = genWSErrMsg( "System Error\n" + e.toString(), strWSCode );
		}

		return result;
	}
}
