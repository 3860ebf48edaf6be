/*
 * Fetches the department list used for registration from the hospital's SOAP web service and turns
 * its JSON reply into CDeptInfo objects. getDeptInfoListforReg picks the SOAP method from the
 * video flag and builds a request with an auth key and a random dummy value. It then binds the
 * certificate and calls the service over HTTPS. The reply's first property is a JSON object whose
 * resultList is itself a JSON array encoded as a string, so it is parsed a second time. Errors are
 * never thrown to the caller; they are reported through the static strErrorID and strErrMsg, which
 * callers read after the call returns.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;

// 掛號模組:抓取科別分類
public class CWS02_GetDrptInfo4Reg extends CWebServiceBase	
{
	/**
	 * Shared across calls; each call overwrites it before building the SOAP action and request, so
	 * it names the method of the latest call.
	 */
	private static String METHOD_NAME = "WS02";

	public static String strErrorID = "";
	public static String strErrMsg = "";
	
	/**
	 * Returns null when offline, an empty array when the service reports failure or an exception
	 * occurs before results are copied, and otherwise one CDeptInfo per result element.
	 */
	public static 	CDeptInfo[] getDeptInfoListforReg(String strHospitalID, String isVideo)
	{
		// 記錄 Log		
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		
		// Cleared first, so a value left by an earlier call is not read as this call's error.
		strErrorID = "";
		strErrMsg = "";
		
		// 網路斷線
		if (!isOnline())
		{
			strErrorID = "Err02";
			return null;
		}	
		
		getWebServicesURL(strHospitalID);
		
		if(isVideo.equals("Y"))
		{
			METHOD_NAME = "WS02_2_videoshow"; // 影像判斷
		}
		else
		{
			METHOD_NAME = "WS02";
		}
		
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;		
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		// 設定其相關參數
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language", ""); // 語言別
		request.addProperty("deptGrouptID", ""); // 科別分類ID
		request.addProperty("authKey", CMD5.getAuthKey());
		request.addProperty("dummy",UUID.randomUUID().toString()); // 放亂數，每次會不同
		
		envelope.setOutputSoapObject(request);
		
	    logRequest(request);

	    // Connects on port 443 with a 30000 ms timeout; a timeout surfaces as
	    // SocketTimeoutException and is reported as Err03.
	    HttpsTransportSE transport = new HttpsTransportSE(getWebServicesDomain(strHospitalID), 443, getWebServicesFile(strHospitalID), 30000);	
	    
	    CDeptInfo[] DeptInfo = new CDeptInfo[0];			
	    
		try 
		{
			doBindCert(transport);

			transport.call(SOAP_ACTION, envelope);				
			
			SoapObject soapObjectRet = (SoapObject)envelope.bodyIn;
			
			// 傳回值
			JSONObject objJSON = new JSONObject(soapObjectRet.getProperty(0).toString());	
		    
			// 成功傳送資料
			if(objJSON.getString("isSuccess").equals("Y"))
			{
				// resultList arrives as a JSON string, not a nested array, so it must be parsed
				// again.
				String resultList2 = objJSON.getString("resultList");		

				JSONArray objJSONResult = new JSONArray(resultList2);
					
				CCommonAPI.DLog(METHOD_NAME, resultList2);
				
				DeptInfo = new CDeptInfo[objJSONResult.length()];
				
				for(int i = 0; i < objJSONResult.length(); i++)
				{ 
					JSONObject obj = objJSONResult.getJSONObject(i);
					
					CDeptInfo aDeptInfo = new CDeptInfo();		

					// getString throws on a missing key; the catch below then returns the array
					// with this slot and all later slots still null.
					aDeptInfo.DeptCode = obj.getString("deptID");			
					aDeptInfo.DeptNameCHT =	obj.getString("deptName");
					aDeptInfo.GroupName = obj.getString("deptGroupName");
					aDeptInfo.GroupID = obj.getString("deptGroupID");		
					
					DeptInfo[i] = aDeptInfo;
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
			strErrMsg = "System Error\n\n" + e.toString();
			CCommonAPI.DLog(METHOD_NAME, e.toString());
		}
		catch (Exception e) 
		{
			strErrorID = "Err01";
			strErrMsg = "System Error 01\n\n" + e.toString();
			CCommonAPI.DLog(METHOD_NAME, e.toString());
		}
		
		// 記錄 Log		
		CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		return DeptInfo;
	}
		
}
