/*
 * Loads a hospital's departments from the WS43 SOAP service and maps each entry to a CDeptInfo
 * with code, name, group name and group ID. getDeptInfoListforOPD follows the same steps as the
 * WS09 and WS10 callers. It resets status, checks connectivity, builds a SOAP 1.1 request, binds
 * the certificate, calls over HTTPS and parses the JSON text in the first response property. It
 * returns an empty array on a failure that happens before parsing and explains the reason in
 * strErrorID and strErrMsg.
 */
package tw.org.renmevik.phonereg.M06.BaseClass;

import java.net.SocketTimeoutException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;

public class CWS43_DeptInfo4OPDSeq {
	// ====================================================
	// 執行結果狀態
	// ====================================================
	public String strErrorID = "";
	/**
	 * This class has no strNotices; these two fields are reset on every call and describe only the
	 * last one.
	 */
	public String strErrMsg = "";
	
	// ====================================================
	// Web Service Method Name
	// ====================================================
	private String METHOD_NAME = "WS43";
	
	// ==================================================
	/**
	 * 取得院區科別資料
	 * @param hospital 院區
	 * @return 科別資料陣列
	 */
	public CDeptInfo[] getDeptInfoListforOPD(String hospital) {
		// 初始化結果狀態
		strErrorID = "";
		strErrMsg = "";
		
		// ==================================================
		// [0] 確認網路狀況
		// ==================================================
		if (!CWebServiceBase.isOnline() ) {
			strErrorID = "Err02"; // 網路異常
			return new CDeptInfo[]{}; 
		}
		
		// ==================================================
		// 初始化
		// ==================================================
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);  
		// This service is called with a SOAP 1.1 envelope, while the WS09 and WS10 callers use
		// 1.2.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpsTransportSE httpRequest = null;
		
		// 設定Request的參數，依照Web Service的設定，可能要將傳入的參數值作一些加工。
		soapEnvelope.dotNet = true;
		
		// ==================================================
		// [1] 傳遞參數 : setOutputSoapObject() : 將定義好的Request, 塞到SOAP的信封中
		// ==================================================
		soapReq.addProperty("hospitalID", hospital);
		soapReq.addProperty("language", "");
		// 群組設為空字串，撈取全部科別
		soapReq.addProperty("deptGrouptID", ""); 
		soapReq.addProperty("authKey", CMD5.getAuthKey());
		// A fresh random UUID is sent with each request, so no two request bodies are identical.
		soapReq.addProperty("dummy", UUID.randomUUID().toString());
		
		soapEnvelope.setOutputSoapObject(soapReq);
		
		// ==================================================
		// [1.5] WEB SERVICE URL 區隔
		// ===================================================
		httpRequest = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospital), 443, CWebServiceBase.getWebServicesFile(hospital), 30000);
		// Declared before the try so every catch path can still return it; it stays empty unless
		// parsing reaches the sizing step.
		CDeptInfo[] deptInfoList = new CDeptInfo[]{}; 
		
		try {
			// ==================================================
			// [1.5] 綁定憑證
			// ==================================================
			CWebServiceBase.doBindCert(httpRequest);

			// ==================================================
			// [2] 呼叫Web Service
			// ==================================================
			httpRequest.call(SOAP_ACTION, soapEnvelope);
			
			// ==================================================
			// [3] 取得結果
			// ==================================================
			SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
			JSONObject jsonRoot = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
			

			// =====================================================
			// [3+] TraceBug 
			// =====================================================
			try { CCommon.MyTraceBug.WS(hospital, this.getClass().getSimpleName() , "getDeptInfoListforOPD" , jsonRoot); }
			catch(Exception e) {e.printStackTrace();}
				
			
			// ==================================================
			// [4] 將取得之JSON字串轉換為JsonObject
			// ==================================================
			String IsSuccess = jsonRoot.getString("isSuccess");
			// Only the exact string Y counts as success.
			if (IsSuccess.equals("Y")) {
				String resultList = jsonRoot.getString("resultList");
				JSONArray jsonDeptGroupRecords = new JSONArray(resultList);
				
				// 解析成Entity Class 陣列
				JSONObject jsonRecord = null;
				
				// If a record lacks any of the four keys read below, getString throws, and the
				// outer catch returns this array with nulls from that index on.
				deptInfoList = new CDeptInfo[jsonDeptGroupRecords.length()];
				for(int i = 0; i < jsonDeptGroupRecords.length(); i++) {
					jsonRecord = jsonDeptGroupRecords.getJSONObject (i);
					CDeptInfo dataRec = new CDeptInfo();
					
					dataRec.DeptCode = jsonRecord.getString("deptID");			// 科別代碼及別名 DEPT_CODE
					dataRec.DeptNameCHT = jsonRecord.getString("deptName");		// 科別名稱 DEPT_NAME
					dataRec.GroupName = jsonRecord.getString("deptGroupName");	// 群組 GROUP_NAME
					dataRec.GroupID = jsonRecord.getString("deptGroupID"); 		// 群組ID GROUP_ID
					
					deptInfoList[i] = dataRec;
				}
			}else {
				// 服務回傳失敗
				strErrorID = "ErrUser";
				// Messages here are built inline rather than through the CWebServiceBase helpers
				// the other two callers use. Service errors get an [H] prefix, and exceptions get
				// a literal System Error header.
				strErrMsg = "[H]" + jsonRoot.getString("message");
			}
		} catch (SocketTimeoutException e) {
			// Timeouts map to Err03, and everything else, JSON errors included, maps to Err01.
			strErrorID = "Err03"; // 伺服器異常
			strErrMsg = "System Error\n\n" + e.toString();
		}
		catch (Exception e) {
			strErrorID = "Err01"; // 系統異常
			strErrMsg = "System Error 01\n\n" + e.toString();
		}
		return deptInfoList;
	}		
}
