/*
 * Uploads one API usage record, made of three action codes and a location, to the WSAPIUsage SOAP
 * operation. doAPIUsage starts a new thread that runs doWSAPIUsage and then posts an empty message
 * to a Handler whose handleMessage does nothing, so the caller never receives the outcome.
 * doWSAPIUsage fills the request with fixed app values and blank fields, sends it over HTTPS, and
 * checks the isSuccess flag of the JSON reply. Failures go into the static strErrorID and
 * strErrMsg fields. The method returns an empty string whether the upload worked or not.
 */
package tw.org.renmevik.phonereg._WebService.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

//WebService API 使用統計上傳
public class CWSAPIUsage {
	private static String METHOD_NAME = "WSAPIUsage";

	public static String strErrMsg;
	public static String strErrorID;
	public static String strNotices;

	public static final String strWSCode = "WS001001";	// WS API WS001001

	public static String doWSAPIUsage( String ACTKD1, final String ACTKD2,
			final String ACTKD3, final String LOC )
	{

		CCommonAPI.DLog( "--Start--", new Object() {
		}.getClass().getName() + "." + new Object() {
		}.getClass().getEnclosingMethod().getName() );

		CWebServiceBase.getWebServicesURL( LOC );

		final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		
		CCommonAPI.DLog( METHOD_NAME, SOAP_ACTION );

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject requestSO = new SoapObject( "http://tempuri.org/", METHOD_NAME );
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12 );
		envelope.dotNet = true;

		// properties which send to server.
		requestSO.addProperty( "KD", "APP" );
		// APPID, EXEDAT, EXETM, CHTNO and IDNO are always sent blank; only the action codes and
		// LOC vary per call.
		requestSO.addProperty( "APPID", "" );
		requestSO.addProperty( "OSTYPE", "A" );
		requestSO.addProperty( "ACTKD1", ACTKD1 );
		requestSO.addProperty( "ACTKD2", ACTKD2 );
		requestSO.addProperty( "ACTKD3", ACTKD3 );
		requestSO.addProperty( "EXEDAT", "" );
		requestSO.addProperty( "EXETM", "" );
		requestSO.addProperty( "LOC", LOC );
		requestSO.addProperty( "CHTNO", "" );
		requestSO.addProperty( "IDNO", "" );
		requestSO.addProperty( "IPLOC", "com.google.android.datatransport" );
		requestSO.addProperty( "authKey", CMD5.getAuthKey() );

		CCommonAPI.logRequest( requestSO );

		envelope.setOutputSoapObject( requestSO );

		// The host and file both come from LOC. The connection uses port 443 and a 30000 ms
		// timeout.
		HttpsTransportSE ht =
				new HttpsTransportSE( CWebServiceBase.getWebServicesDomain( LOC ), 443,
						CWebServiceBase.getWebServicesFile( LOC ), 30000 );
		
		String strResult = "";
        
		try {

			CWebServiceBase.doBindCert( ht );
		    
			ht.call( SOAP_ACTION, envelope );
            CCommonAPI.DLog( METHOD_NAME, envelope.bodyIn.toString() );

            SoapObject tmpBodyIn = (SoapObject) envelope.bodyIn;

            JSONObject jsonResult =
                    new JSONObject( tmpBodyIn.getProperty( 0 ).toString() );

            if( jsonResult.getString( "isSuccess" ).equals( "Y" ) ) {

                // 讀取資料
                strResult = jsonResult.getString( "resultList" );

                // This parse only checks that resultList is valid JSON array text. Malformed text
                // throws a JSONException, which the generic handler records as "Err01".
                new JSONArray( strResult );

            } else {
                // Unlike the exception branches, a server-reported failure copies the server's
                // message as is, with no prefix.
                strErrorID = "ErrUser";
                strErrMsg = jsonResult.getString( "message" );
            }

        } catch( SocketTimeoutException e ) {
            CCommonAPI.DLog( "SocketTimeoutException[1]", e.toString() );

            // A timeout is recorded as "Err03" and any other exception as "Err01", so callers can
            // tell them apart by ID.
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch( Exception e ) {
            CCommonAPI.DLog( "Exception[2]", e.toString() );

            strErrorID = "Err01";
            strErrMsg = "System Error\n\n" + e.toString();
        }

		// strResult is filled on success but not returned, so the return value carries no
		// information.
		return "";
	}

	public static void doAPIUsage(final Context context, final String ACTKD1, final String ACTKD2,
			final String ACTKD3, final String LOC ) {

		// The no-argument Handler constructor binds to the Looper of the calling thread, so
		// doAPIUsage must be called from a thread that has one, such as the main thread. Otherwise
		// construction throws.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage( Message msg ) {
			}
		};

		new Thread() {
			@Override
			public void run() {
				doWSAPIUsage( ACTKD1, ACTKD2, ACTKD3, LOC );
				// The empty message is sent after doWSAPIUsage returns, whether it succeeded or
				// failed.
				handler.sendEmptyMessage( 0 );
			}
		}.start();
	}
}
