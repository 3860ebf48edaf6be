/*
 * Fetches the outpatient call-number board for one department and session from the WS09 SOAP
 * service and turns it into COPDSeq records. getCOPDSeqList first resets the public status fields
 * and checks connectivity. It then builds the request and sends it over HTTPS to the endpoint
 * chosen by hospitalID. The JSON text carried in the first property of the SOAP response body is
 * parsed into one COPDSeq per resultList entry. Every path returns an array, possibly empty, and
 * callers read strErrorID and strErrMsg afterwards to learn why.
 */
package tw.org.renmevik.phonereg.M06.BaseClass;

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

public class CWS09_DeptOPDSeq {
	/**
	 * Appended to every error message built in getCOPDSeqList through the CWebServiceBase message
	 * helpers.
	 */
	public static final String strWSCode = "WS006001"; // WS Code 
	
	// ====================================================
	// 執行結果狀態
	public String strErrorID = "";
	/**
	 * These status fields are overwritten at the start of each call, so they describe only the
	 * most recent call on this instance.
	 */
	public String strErrMsg = "";
	public String strNotices = "";
	
	// ====================================================
	// Web Service Method Name
	// ====================================================
	private String METHOD_NAME = "WS09";
	
	// ==================================================
	/**
	 * 取得看診序號清單
	 * @param hospitalID 院區
	 * @param opdTimeID 午別
	 * @param deptID 科別
	 * @return 看診序號陣列，失敗時為空陣列
	 */
	
	public COPDSeq[] getCOPDSeqList(String hospitalID, String opdTimeID, String deptID) {
		// 初始化結果狀態
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		// ==================================================
		// [0] 確認網路狀況
		// ==================================================
		if (!CWebServiceBase.isOnline()) {
			strErrorID = "Err02"; // 網路異常
			// Offline returns an empty array, not null, with strErrMsg left empty and only
			// strErrorID set.
			return new COPDSeq[]{};
		}
		
		// ==================================================
		// 初始化
		// ==================================================
		COPDSeq[] OPDSeqs = new COPDSeq[]{};
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		HttpsTransportSE httpRequest = null;
		
		// 設定Request的參數，依照Web Service的設定，可能要將傳入的參數值作一些加工。
		soapEnvelope.dotNet = true;
		soapReq.addProperty("strDept", deptID);	
		
		// ==================================================
		// [1] 傳遞參數 : setOutputSoapObject() : 將定義好的Request, 塞到SOAP的信封中
		// ==================================================
		soapReq.addProperty("hospitalID", hospitalID);
		soapReq.addProperty("language", ""); 
		soapReq.addProperty("deptID", deptID);
		soapReq.addProperty("opdTimeID", opdTimeID);
		soapReq.addProperty("authKey", CMD5.getAuthKey());
		soapEnvelope.setOutputSoapObject(soapReq);
		
		// Host and path depend on hospitalID and the port is fixed at 443. The 30000 is the ksoap2
		// timeout in milliseconds, so a call stalled for 30 seconds ends in
		// SocketTimeoutException.
		httpRequest = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);
		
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
			CCommonAPI.DLog("resultsRequestSOAP", soapEnvelope.bodyIn.toString());
			// The service returns its payload as JSON text inside the first property of the SOAP
			// body, so that text is parsed a second time here.
			JSONObject jsonRoot = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
			
			// ==================================================
			// [4] 將取得之JSON字串轉換為JsonObject
			// ==================================================
			String IsSuccess = jsonRoot.getString("isSuccess");
			// Only the exact string Y counts as success; any other value, even lowercase y, goes
			// to the service-error branch.
			if (IsSuccess.equals("Y")) {
				String resultList = jsonRoot.getString("resultList");
				JSONArray jsonHospitalRecords = new JSONArray(resultList);
				
				// 解析成Entity Class 陣列
				JSONObject jsonRecord = null;
				
				// The array is sized before the loop. If a required key is missing, getString
				// throws, the generic catch runs, and this array is returned with null in every
				// slot from the failing index on. For example, three records failing at index 1
				// give one record, then two nulls, with Err01.
				OPDSeqs = new COPDSeq[jsonHospitalRecords.length()];
				for(int i = 0; i < jsonHospitalRecords.length(); i++) {
					jsonRecord = jsonHospitalRecords.getJSONObject (i);
					COPDSeq dataRec = new COPDSeq();
					
					dataRec.NoonType = jsonRecord.getString("opdTimeID");		// 午別類別代號 SR_CODE
					dataRec.location = jsonRecord.getString("roomLocation"); // 診間\n30002診 ROOM_NO
					dataRec.DeptNameCHT = jsonRecord.getString("deptName");		// 科別名稱 DEPT_NAME
					dataRec.Doctor = jsonRecord.getString("doctorName");		// 主治醫師 DR_NAME
					dataRec.DoctorID = jsonRecord.getString("doctorID"); 		// 主治醫師 DR_ID
					dataRec.CurrentSeq = jsonRecord.getString("calledNumber"); // 現在看診到 NOW_SEQ
					dataRec.WairCnt = jsonRecord.getString("waitCount"); // 現候診數 COUNTS
					// memo, callNextNumber and subDoctorName are optional and default to an empty
					// string; every other key read in this loop is required.
					dataRec.memo  = jsonRecord.has("memo")  ? jsonRecord.getString("memo") : "" ; //備註
				
					dataRec.callNextNumber = jsonRecord.has("callNextNumber") ? jsonRecord.getString("callNextNumber"): "";
					dataRec.subDoctorName = jsonRecord.has("subDoctorName") ? jsonRecord.getString("subDoctorName") : "" ; 
					
					OPDSeqs[i] = dataRec;
				}
			}else {
				// 服務回傳失敗
				strErrorID = "ErrUser";
				// A refusal from the service leaves the array empty and wraps the server's message
				// with this service's code.
				strErrMsg = CWebServiceBase.genWSErrMsg(jsonRoot.getString("message"), strWSCode );
			}
		} catch (SocketTimeoutException e) {
			// A timeout is reported as Err03, and every other exception, including JSON parse
			// errors and a failed cast of bodyIn, as Err01.
			strErrorID = "Err03"; // 伺服器異常
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode );
		}
		catch (Exception e) {
			strErrorID = "Err01"; // 系統異常
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode );
		}
		
		return OPDSeqs;
	}
}
