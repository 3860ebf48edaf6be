/*
 * Checks the app version with the WSVC01 SOAP operation and returns a new CWSVC01 whose VerNo,
 * UpdMk, CtlMk and URL come from the first entry of the server's result list. The request uses
 * fixed organisation, app and system identifiers plus the given version and an auth key. It goes
 * to the host and file looked up for an empty location. Errors are written to the strErrorID and
 * strErrMsg fields of the instance the method was called on, not of the returned object. A caller
 * must therefore read errors from its own instance and data from the result.
 */
package tw.org.renmevik.phonereg._WebService.Common;

import java.net.SocketTimeoutException;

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

public class CWSVC01 {
	public String strErrMsg;
	public String strErrorID;
	public String strNotices;
	public String isSuccess;
	public String message;

	public String VerNo;
	public String UpdMk;
	public String CtlMk;

	// 更新URL
	public String URL;

	/**
	 * The returned object is always a fresh instance and is never null. If the call fails, its
	 * fields are all left null.
	 */
	public CWSVC01 doWSVC01_VersionCheck( String version ) {

		CCommonAPI.DLog( "[Start]", "doWSVC01_VersionCheck" );

		CWSVC01 tCWSVC01;

		tCWSVC01 = new CWSVC01();

		CWebServiceBase.getWebServicesURL( "" );
		
		String MethodName = "WSVC01";
		String SOAP_ACTION = "http://tempuri.org/" + MethodName;

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		SoapObject request =
				new SoapObject( "http://tempuri.org/", MethodName );
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12 );
		envelope.dotNet = true;

		request.addProperty( "orgID", "CIDT" );
		request.addProperty( "Kd", "APP" );
		request.addProperty( "AppId", "cgmhphonereg" );
		request.addProperty( "SysId", "A" );
		request.addProperty( "version",
				version );
		request.addProperty( "authKey", CMD5.getAuthKey() );

		// PropertyInfo is needed to read each property's name, because getProperty returns only
		// the value.
		for( int inti = 0; inti < request.getPropertyCount(); inti++ ) {
			PropertyInfo pi = new PropertyInfo();
			request.getPropertyInfo( inti, pi );
			// the auth key is a credential and is not written to the log
			String strValue = "authKey".equals( pi.name ) ? "***" : request.getProperty( inti ).toString();
			CCommonAPI.DLog( "WSVC01 Request", pi.name + " : " + strValue );
		}

		envelope.setOutputSoapObject( request );

		HttpsTransportSE ht =
				new HttpsTransportSE( CWebServiceBase.getWebServicesDomain( "" ), 443,
						CWebServiceBase.getWebServicesFile( "" ), 30000 );

		try {

			CWebServiceBase.doBindCert( ht );
			
			ht.call( SOAP_ACTION, envelope );
			CCommonAPI.DLog( "WSVC01 Return", envelope.bodyIn.toString() );

			SoapObject tmpbodyIn = (SoapObject) envelope.bodyIn;

			JSONObject tmpBodyIn =
					new JSONObject( tmpbodyIn.getProperty( 0 ).toString() );

			if( tmpBodyIn.getString( "isSuccess" ).equals( "Y" ) ) {

				// 讀取資料
				String strResultList = tmpBodyIn.getString( "resultList" );

				JSONArray arrResultList = new JSONArray( strResultList );
				
				// Only index 0 is read. An empty list throws a JSONException, which sets "Err01"
				// and leaves all four result fields null.
				JSONObject tmpObj = arrResultList.getJSONObject( 0 );
				
				// getString throws when a key is missing, so fields can be filled only in part.
				// For example, a reply with VerNo but no UpdMk sets VerNo, leaves the other three
				// null and reports "Err01".
				tCWSVC01.VerNo = tmpObj.getString( "VerNo" );
				tCWSVC01.UpdMk = tmpObj.getString( "UpdMk" );
				tCWSVC01.CtlMk = tmpObj.getString( "CtlMk" );
				tCWSVC01.URL = tmpObj.getString( "URL" );
				
			} else {
				strErrorID = "ErrUser";
				// The "[H]" prefix marks the message as text from the server, as opposed to the
				// "System Error" text of the exception branches.
				strErrMsg = "[H]" + tmpBodyIn.getString( "message" );
				
			}
			
		} catch( SocketTimeoutException e ) {
			CCommonAPI.DLog( "WSVC01 Ex 1", e.toString() );
			
			// A timeout gives "Err03"; any other failure, including a JSON parse error, gives
			// "Err01".
			strErrorID = "Err03";
			strErrMsg = "System Error[1]\n\n" + e.toString();
			
		} catch( Exception e ) {
			CCommonAPI.DLog( "WSVC01 Ex 2", e.toString());
			
			strErrorID = "Err01";
			strErrMsg = "System Error[2]\n" + e.toString();
			
		}
		
		return tCWSVC01;
	}
}
