/*
 * Fetches a patient's self-measured readings of one item type from a SOAP web service and returns
 * them as instances of this class. getWSPrenatalVisitSelectSelfMeasure clears the caller's error
 * fields and sends the request over HTTPS. It reads JSON text from the first response property,
 * then parses resultList and the info array of its first element. Failures leave an empty array,
 * with an id of "ErrUser" for service errors, "Err03" for timeouts and "Err01" for other
 * exceptions.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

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

public class CPrenatalVisitSelectSelfMeasure
{
	public String strErrorID;
	public String strErrMsg;
	public String strNotices;
    private final String METHOD_NAME = "WSPrenatalVisitSelectSelfMeasure";
    public static final String strWSCode = "WS022004"; // 孕婦產檢自我測量
    public static final int iMaxMin = 120;
    
	public String MEASURENO;	// 量測編號
	public String CHTNO;		// 病歷號碼
	public String DAT;			// 量測日期
	public String TM;			// 量測時間
	public String ITID;			// 類別id
	public String ITNM;			// 類別名稱
	public String VAL;			// 量測值
	public String DATLAST;		// 上次量測日期
	public String TMLAST;		// 上次量測時間
	public String VALLAST;		// 上次量測值
	public String DATLAST2;		// 上上次量測日期
	public String TMLAST2;		// 上上次量測時間
	public String VALLAST2;		// 上上次量測值
	
	/**
	 * Each row is an item code, a display label and a unit; the two glucose rows have no unit.
	 */
	public static final String[][] aryMeasureType = {
			{"S06", "血壓-收縮壓", "mmHg"},			// 血壓-收縮壓
			{"S07", "血壓-舒張壓", "mmHg"},			// 血壓-舒張壓
			{"S17", "血糖-飯前血糖", ""},			// 血糖-飯前血糖
			{"S18", "血糖-飯後血糖", ""},			// 血糖-飯後血糖
			};
					
	/**
	 * 孕婦產檢自我測量
	 * @param strCHTNO (病歷號碼)
	 * @param strBirthDay (生日)
	 * @param strHospitalID (醫院代號)
	 * @param strItID (類別)
	 * @return: array (孕婦產檢自我測量) ; 空陣列 (查詢失敗)
	 */
	public CPrenatalVisitSelectSelfMeasure[] getWSPrenatalVisitSelectSelfMeasure(
			String strCHTNO, String strBirthDay, String strHospitalID, String strItID){
		// Returned unchanged when the call fails or resultList is empty.
		CPrenatalVisitSelectSelfMeasure[] items = new CPrenatalVisitSelectSelfMeasure[]{};	
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		SoapObject rpc	= new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		
		envelope.dotNet = true;
		rpc.addProperty("language", 	"Zh-TW");
		rpc.addProperty("chtno", 		strCHTNO);		// 病歷號碼
		rpc.addProperty("birthday", 		strBirthDay);		// 生日
		// The key is sent exactly as spelled here, and it must match the parameter name the
		// service reads.
		rpc.addProperty("hispitalID", 			strHospitalID);		// 醫院代號
		rpc.addProperty("itid", strItID);
		rpc.addProperty("authKey",      CMD5.getAuthKey());
		// substring(23) of "WSPrenatalVisitSelectSelfMeasure" is "lfMeasure", which is the log tag
		// used throughout this method.
		CCommonAPI.DLog(METHOD_NAME.substring(23), "["+strCHTNO+"]["+strBirthDay+"]["+strHospitalID+"]["+strItID+"]");


		envelope.setOutputSoapObject(rpc);
		
		// 30000 ms timeout on port 443; when it expires, the call ends up in the "Err03" branch
		// below.
		HttpsTransportSE ht = new HttpsTransportSE(
				CWebServiceBase.getWebServicesDomain(""),
				443,
				CWebServiceBase.getWebServicesFile(""),
                30000);
		
		try
		{
			CCommonAPI.DLog(METHOD_NAME.substring(23),"1");
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/"+METHOD_NAME, envelope);
			
			SoapObject so = (SoapObject) envelope.bodyIn;

			CCommonAPI.DLog(METHOD_NAME.substring(23), "body : " + envelope.bodyIn.toString());
			CCommonAPI.DLog(METHOD_NAME.substring(23), so.getProperty(0).toString());
			JSONObject jsObj = new JSONObject(so.getProperty(0).toString());
			
			CCommonAPI.DLog(METHOD_NAME.substring(23),"isSuccess : \n" + jsObj.getString("isSuccess").toString());
			// The string "Y" means success. Any other value yields "ErrUser" with the service
			// message.
			if (jsObj.getString("isSuccess").equals("Y")){
				String strInfo = jsObj.getString("resultList");
				CCommonAPI.DLog(METHOD_NAME.substring(23), "resultList : \n" + strInfo);

				// resultList arrives as JSON text and is parsed again into an array; only its
				// first element's info is read.
				JSONArray rs = new JSONArray(strInfo);
				CCommonAPI.DLog("result count", String.valueOf(rs.length()));
				
				if (rs.length() > 0) {
					strInfo = rs.getJSONObject(0).getString("info");
					JSONArray rsInfo = new JSONArray(strInfo);
					CCommonAPI.DLog("strInfo",strInfo);
		            CCommonAPI.DLog("rsInfo count", String.valueOf(rsInfo.length()));

		            // Only seven fields are filled. DATLAST through VALLAST2 stay null on returned
		            // records. A missing key throws partway and the call returns an empty array.
		            CPrenatalVisitSelectSelfMeasure[] list = new CPrenatalVisitSelectSelfMeasure[rsInfo.length()];
		            JSONObject soItem;
		            CPrenatalVisitSelectSelfMeasure tmp;

					for (int i=0; i < rsInfo.length(); i++) {
						soItem = rsInfo.getJSONObject(i);
						tmp = new CPrenatalVisitSelectSelfMeasure();
						tmp.MEASURENO = soItem.getString("MEASURENO");
						tmp.CHTNO = soItem.getString("CHTNO");
						tmp.DAT = soItem.getString("DAT");
						tmp.TM = soItem.getString("TM");
						tmp.ITID = soItem.getString("ITID");
						tmp.ITNM = soItem.getString("ITNM");
						tmp.VAL = soItem.getString("VAL");
						list[i] = tmp;
					}
					items = list;
				}
			}else{
				strErrorID 	= 	"ErrUser";
				// Service errors carry an "[H][022-004]" prefix before the server's message.
				strErrMsg = "[H][022-004]" + jsObj.getString("message");
			}
	
		}catch(SocketTimeoutException ex){		
			CCommonAPI.DLog(METHOD_NAME.substring(23),ex.toString());
			// Timeouts are caught before the general handler, so they get their own id and
			// message.
			strErrorID 	= 	"Err03";
	        strErrMsg = "[022-004]System Error\n\n" + ex.toString();
		}catch(Exception ex) {
			CCommonAPI.DLog(METHOD_NAME.substring(23),ex.toString());
			ex.printStackTrace();
			// Every other failure, including a missing JSON key or a cast error, ends here with
			// "Err01".
			strErrorID 	= 	"Err01";
	        strErrMsg = "[022-004]System Error\n" + ex.toString();
		}

		return items;
	}
	
}
