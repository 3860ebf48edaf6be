/*
 * Asks the hospital's SOAP service for the date ranges open for registration and returns them as
 * CSchedulePeriod objects. getSchedulePeriod builds a VER12 request carrying the hospital ID, an
 * auth key and a timestamp dummy, binds the certificate, and calls the service over HTTPS. It
 * reads a JSON reply whose resultList string holds startDate and endDate pairs. Failures never
 * throw; they leave an empty array and set the static strErrorID and strErrMsg.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.net.SocketTimeoutException;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

// 掛號模組:抓取醫院的可掛號日期區間
public class CWS03_SchedulePeriod extends CWebServiceBase	
{
	private static String METHOD_NAME = "WS03";
		
	public static String strErrorID = "";
	public static String strErrMsg = "";
	
	/**
	 * Never returns null: the result is empty when offline, on a failure reported by the service,
	 * or on an exception raised before the array is resized.
	 */
	public static CSchedulePeriod[] getSchedulePeriod(String strHospitalID)
	{
		// 網路斷線
			if (!isOnline())
			{
				// Offline returns before any request is built or any transport is created.
				strErrorID = "Err02";
				return new CSchedulePeriod[0];
			}
			
			CSchedulePeriod[] arySchedulePeriod = new CSchedulePeriod[0];
			
			getWebServicesURL(strHospitalID);			
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		
			strErrorID = "";
			strErrMsg = "";
			
			SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;

			// 設定其相關參數
			request.addProperty("hospitalID", strHospitalID);
			request.addProperty("authKey", CMD5.getAuthKey());
			// Current time to the second as yyyyMMddHHmmss, so the dummy differs between calls
			// made in different seconds.
			request.addProperty("dummy",CCommonAPI.dateFormat(LocalDateTime.now().toDate(),"yyyyMMddHHmmss"));
			
			envelope.setOutputSoapObject(request);
			
		    HttpsTransportSE transport = new HttpsTransportSE(getWebServicesDomain(strHospitalID), 443, getWebServicesFile(strHospitalID), 30000);
		
			try 
			{
				doBindCert(transport);

				transport.call(SOAP_ACTION, envelope);				
				
				SoapObject soapObjectRet = (SoapObject)envelope.bodyIn;
				
				// 傳回值
				JSONObject objJSON = new JSONObject(soapObjectRet.getProperty(0).toString());	
					    	
				// Any isSuccess value other than exactly "Y" is treated as a failure, and the
				// service's message is prefixed with [H].
				if(objJSON.getString("isSuccess").equals("Y"))
				{	
					String resultList2 = objJSON.getString("resultList");		

					JSONArray objJSONResult = new JSONArray(resultList2);
					
					arySchedulePeriod = new CSchedulePeriod[objJSONResult.length()];
					
					for(int i = 0; i < objJSONResult.length(); i++)
					{ 
						JSONObject obj = objJSONResult.getJSONObject(i);						
						CSchedulePeriod aSchedulePeriod = new CSchedulePeriod();								
						
						aSchedulePeriod.BeginDateString	= obj.getString("startDate");
						aSchedulePeriod.EndDateString = obj.getString("endDate");
						
						arySchedulePeriod[i] = aSchedulePeriod;
					} 				
				}	
				else
				{
					strErrorID = "ErrUser";
					strErrMsg = "[H]" + objJSON.getString("message");
				}								

			} 
			catch (SocketTimeoutException e) 
			{
				strErrorID = "Err03";
				strErrMsg = "System Error\n" + e.toString();
			}
			catch (Exception e)
			{
				strErrorID = "Err01";
				strErrMsg = "System Error\n" + e.toString();
			}
					
			return arySchedulePeriod;		
	}	
		
}
