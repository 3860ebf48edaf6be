/*
 * Queries the hospital's SOAP service for clinic sessions of a department and doctor within a date
 * range, in either normal or video-only mode. getOPDDate reduces the reply to the distinct dates
 * inside the requested range, while getOPDList maps each returned session to a CSchedule. Both
 * methods share the static METHOD_NAME, both clear strNotices, and both report errors through the
 * static strErrorID and strErrMsg rather than by throwing. The JSON reply's resultList is a JSON
 * array encoded as a string.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.net.SocketTimeoutException;
import java.util.Arrays;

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

// 掛號模組:抓取醫院某科別掛號日期
public class CWS04_getOPDDate extends CWebServiceBase
{
	public static String strErrorID = "";
	public static String strErrMsg = "";
	
	/**
	 * Overwritten by each call to either method, from its isVideo argument, before the request is
	 * built.
	 */
	private static String METHOD_NAME = "WS04_2";
	
	/**
	 * Returns the sorted, duplicate-free dates from begindate to enddate inclusive, each as a
	 * CODPDate with only OPDDate set; returns null when the service reports failure or an
	 * exception is caught.
	 */
	public static CODPDate[] getOPDDate(String strHospitalID,String deptID, String begindate,String enddate , String doctorid , String isVideo)
	{
		
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		
		// An empty isVideo falls back to "N", which selects the normal method.
		if (("" + isVideo).equals(""))
		{
			isVideo = "N";
		}
		
		CCommonAPI.DLog("--isVideo--", isVideo);
		
		if(isVideo.equals("Y"))
		{
			METHOD_NAME = "WS04_2_videoonly"; // 影像看診
		}
		else
		{
			METHOD_NAME = "WS04_2";
		}
		
		getWebServicesURL(strHospitalID);
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		CCommonAPI.DLog(METHOD_NAME, SOAP_ACTION);	
		
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;
	
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language", "");
		request.addProperty("opdBeginDate", begindate);
		request.addProperty("opdEndDate", enddate);
		request.addProperty("doctorID", doctorid);
		request.addProperty("deptID", deptID);
		request.addProperty("authKey", CMD5.getAuthKey());
		request.addProperty("dummy",CCommonAPI.dateFormat(LocalDateTime.now().toDate(),"yyyyMMddHHmmss"));

		envelope.setOutputSoapObject(request);
	
	    logRequest(request);
		
	    HttpsTransportSE transport = new HttpsTransportSE(getWebServicesDomain(strHospitalID), 443, getWebServicesFile(strHospitalID), 30000);
	
		try 
		{
			CCommonAPI.DLog(METHOD_NAME, "Step 1");
			
			doBindCert(transport);
			
			CCommonAPI.DLog(METHOD_NAME, "Step 2");
			
			transport.call(SOAP_ACTION, envelope);				
			
			CCommonAPI.DLog(METHOD_NAME, "Step 3");
			
			SoapObject soapObjectRet = (SoapObject)envelope.bodyIn;
			
			CCommonAPI.longLog("" + envelope.bodyIn.toString(),METHOD_NAME);
					
			CCommonAPI.DLog(METHOD_NAME, "Step 4");
			
			// 傳回值
			JSONObject objJSON = new JSONObject(soapObjectRet.getProperty(0).toString());

			if(objJSON.getString("isSuccess").equals("Y"))
			{	
				String resultList2 = objJSON.getString("resultList");		

				JSONArray objJSONResult = new JSONArray(resultList2);
					
				CODPDate[] aryODPDate_tmp = new CODPDate[objJSONResult.length()];
				int temp_len = objJSONResult.length();
				String[] OPDDate_temp=new String[temp_len];			
				for(int i = 0; i < objJSONResult.length(); i++)
				{ 
					JSONObject obj = objJSONResult.getJSONObject(i);
					CODPDate aODPDate = new CODPDate();	
		
					aODPDate.OPDDate = obj.getString("opdDate"); // 看診日期	
					OPDDate_temp[i]=aODPDate.OPDDate;
					aryODPDate_tmp[i] = aODPDate;
				}

				// Sorts as strings; for same-length digit strings this matches numeric order,
				// which the duplicate check below relies on because it compares only neighbouring
				// entries.
				Arrays.sort(OPDDate_temp);
				
				// 排序後去除重複日期
				int temp_index=0;
				// Compacts in place: temp_index is the next write slot and never passes i, so no
				// unread entry is overwritten; for sorted "3","5","5" it keeps "3","5" and ends
				// with temp_index 2.
				for(int i=0 ; i<temp_len ; i++)
				{
					if(i>0)
					{
						if(OPDDate_temp[i].equals(OPDDate_temp[i-1]))
						{
							//skip
						}
						else
						{
							OPDDate_temp[temp_index++]=OPDDate_temp[i];
						}
					}
					else
					{
						OPDDate_temp[temp_index++]=OPDDate_temp[i];
					}
				}
				
				// Copies only the first temp_index distinct entries, dropping the leftover tail.
				String[] OPDDate=new String[temp_index];
				System.arraycopy(OPDDate_temp, 0, OPDDate, 0, temp_index);
				
				// The first pass only counts in-range dates to size the result array; the second
				// pass fills it using the same test.
				int countAry=0;
				for(int i=0 ; i<temp_index ; i++)
				{
					// Both bounds are inclusive and compared as integers, so all three strings
					// must parse as int, or NumberFormatException ends in Err01 and null; with
					// begindate "3", enddate "4" and dates "3","5", only "3" counts.
					if(Integer.valueOf(OPDDate[i]) >= Integer.valueOf(begindate) && Integer.valueOf(OPDDate[i]) <= Integer.valueOf(enddate))
					{
						countAry++;
					}
				}
				
				CODPDate[] aryODPDate = new CODPDate[countAry];

				int finalcount=0;
				for(int j=0 ; j<temp_index ; j++)
				{
					// 只取得區間內的日期
					if(Integer.valueOf(OPDDate[j]) >= Integer.valueOf(begindate) && Integer.valueOf(OPDDate[j]) <= Integer.valueOf(enddate))
					{
						// A fresh object carries only the date; its other fields stay null and
						// strsiteurl stays empty.
						CODPDate aODPDate = new CODPDate();	
						aODPDate.OPDDate = OPDDate[j];
						aryODPDate[finalcount++] = aODPDate;
					}
				}

				return aryODPDate;
			}
			else
			{
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + objJSON.getString("message");
				return null;
			}
			
		} 
		catch (SocketTimeoutException e) 
		{
			CCommonAPI.ELog(METHOD_NAME, "Err03" + e.toString());
			strErrorID = "Err03";
			strErrMsg = "System Error\n" + e.toString();
		}
		catch (Exception e)
		{
			CCommonAPI.ELog(METHOD_NAME, "Err01" + e.toString());
			strErrorID = "Err01";
			strErrMsg = "System Error\n" + e.toString();
		}
		// Reached only after a caught exception, because both branches of the success check
		// return.
		return null;
	}
		
	// 查詢時間表
	public static CSchedule[] getOPDList(String strhosID , String deptid , String OPDBeginDate  , String DoctorId , String OPDEndDate , String isVideo)
	{
		// 記錄 Log		
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		
		// Stays empty unless the reply has isSuccess "Y"; a failure reply sets no error ID, so the
		// caller gets an empty array with strErrorID cleared.
		CSchedule[] ary = new CSchedule[0];  
		
		// Unlike getOPDDate, isVideo is not defaulted here, and only exactly "Y" selects the video
		// method.
		if(isVideo.equals("Y"))
		{
			METHOD_NAME = "WS04_2_videoonly"; // 影像看診
		}
		else
		{
			METHOD_NAME = "WS04_2";
		}
		
		getWebServicesURL(strhosID);

		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			
		strErrorID = "";
		strErrMsg = "";
		
		strNotices = "";
		
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;
	
		request.addProperty("hospitalID", strhosID);
		request.addProperty("language", "");
		request.addProperty("opdBeginDate", OPDBeginDate);
		request.addProperty("opdEndDate", OPDEndDate);
		request.addProperty("doctorID", DoctorId);		
		request.addProperty("deptID", deptid);
		// No dummy property is added, unlike getOPDDate.
		request.addProperty("authKey", CMD5.getAuthKey());
		
		envelope.setOutputSoapObject(request);
	
	    logRequest(request);
		
	    HttpsTransportSE transport = new HttpsTransportSE(getWebServicesDomain(strhosID), 443, getWebServicesFile(strhosID), 30000);
		
		try 
		{
			doBindCert(transport);

			transport.call(SOAP_ACTION, envelope);				
			
			SoapObject soapObjectRet = (SoapObject)envelope.bodyIn;		

			CCommonAPI.DLog(request.getName(), "bodyIn : \n" + envelope.bodyIn.toString());
			
			JSONObject objJSON = new JSONObject(soapObjectRet.getProperty(0).toString());	
			
			if(objJSON.getString("isSuccess").equals("Y"))
			{
				String resultList2 = objJSON.getString("resultList");		

				JSONArray objJSONResult = new JSONArray(resultList2);
					
				// Allocated before the loop, so if getString throws on a missing key mid-loop, the
				// catch leaves this array to be returned with its remaining slots null.
				ary = new CSchedule[objJSONResult.length()];
				
				for(int i = 0; i < objJSONResult.length(); i++)
				{ 
					JSONObject obj = objJSONResult.getJSONObject(i);
					
					CSchedule aschedule = new CSchedule();	

					aschedule.OPDDate = obj.getString("opdDate"); // 看診日期
					aschedule.OPDTimeID = obj.getString("opdTimeID");
					aschedule.DeptCode = obj.getString("deptID"); // 科別代碼
					aschedule.DeptNameCHT =	obj.getString("deptName"); 				
					aschedule.DoctorID = obj.getString("doctorID"); // 醫師代碼
					aschedule.DoctorName = obj.getString("doctorName"); 			
					aschedule.subDoctorID = obj.getString("subDoctorID"); // 代診醫師代碼	
					aschedule.subDoctorCName = obj.getString("subDoctorName");				
					aschedule.roomID = obj.getString("roomID"); // 掛號診間代碼									

					// Two exact memo texts are replaced by fixed texts, so "(額滿)初診" becomes
					// "初診可掛", and any other memo passes through unchanged.
					String memo = "" + obj.getString("memo");
					
					if (memo.equals("(額滿)科初診"))
					{
						memo = "科初診可掛";
					}					
					else if (memo.equals("(額滿)初診"))
					{
						memo = "初診可掛";
					}
										
					aschedule.memo = memo;
										
					aschedule.Regable = obj.getString("canReg"); // 該時段是否可掛號					
					aschedule.pointID = obj.getString("pointID");
					aschedule.isFull = obj.getString("isFull"); // 是否額滿	
					aschedule.spointID = obj.getString("spointID");
					
					// strsiteurl, own and the two shortsessionshf fields come from optional keys;
					// when a key is absent the field keeps or gets an empty string instead of
					// raising an exception.
					if(obj.has("strsiteurl"))
					{
						aschedule.strsiteurl = obj.getString("strsiteurl");
					}
					
					// optString returns an empty string for a missing key, so this logs only a URL
					// that is present and non-empty.
					if(!obj.optString("strsiteurl").equals(""))
					{
						CCommonAPI.DLog("strsiteurl", obj.getString("strsiteurl"));	
					}						
					
					aschedule.own = obj.has("own") ? obj.getString("own") : "";
					
					aschedule.shortsessionshf = obj.has("shortsessionshf") ? obj.getString("shortsessionshf") : "";
					aschedule.shortsessionshfmemo = obj.has("shortsessionshfmemo") ? obj.getString("shortsessionshfmemo") : "";
					
					
					CCommonAPI.DLog("[WS]shortsessionshfmemo", obj.getString("doctorName") + "|" + aschedule.shortsessionshfmemo);
					
					ary[i] = aschedule;
				}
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
				
		// The returned array may be empty but is never null.
		return ary;
	}
}
