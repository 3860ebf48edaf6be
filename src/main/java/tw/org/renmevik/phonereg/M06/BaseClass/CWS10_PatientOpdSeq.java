/*
 * Looks up the call-number status of one patient's registrations from the WS10 SOAP service. The
 * patient is identified either by chart number or by national ID, together with the birthday.
 * getCOPDSeqListByPatient resets the status fields, checks connectivity, logs and sends the
 * request over HTTPS to the hospital's endpoint. It then parses the JSON text in the first SOAP
 * response property into COPDSeq records, adding the patient's own registration number in
 * PatDigNo. Callers read strErrorID and strErrMsg afterwards to learn why a result is empty or
 * null.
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

/**
 * 功能：取得個人看診序號
 */
public class CWS10_PatientOpdSeq {
	public static final String strWSCode = "WS006002"; // WS Code 
	
	// ====================================================
	// 執行結果狀態
	public String strErrorID = "";
	public String strErrMsg = "";
	
    public String strNotices = "";
	
	// ====================================================
	// Web Service Method Name
	// ====================================================
	private String METHOD_NAME = "WS10";
	
	// ==================================================
 /**
  * 
  * @param hospitalID   醫院代碼
  * @param patientNo    病歷號/身分證字號
  * @param birthday     yyyymmdd
  * @param idType       1:病歷號 其他:身分證字號
  * @return 看診序號陣列，無網路時為 null
  */
	public COPDSeq[] getCOPDSeqListByPatient (String hospitalID, String patientNo, String birthday, String idType) {
		// 初始化結果狀態
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		// ==================================================
		// [0] 確認網路狀況
		// ==================================================
		if (!CWebServiceBase.isOnline()) {
			strErrorID = "Err02"; // 網路異常
			// Unlike every other failure path, this one returns null rather than an empty array,
			// so callers must check for null before reading the length.
			return null;
		}
		
		// ==================================================
		// 初始化
		// ==================================================
		COPDSeq[] 	OPDSeqs = new COPDSeq[]{}; //給空陣列
		String 		SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
		SoapObject 	soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		HttpsTransportSE httpRequest = null;
		
		// 設定Request的參數，依照Web Service的設定，可能要將傳入的參數值作一些加工。
		soapEnvelope.dotNet = true;
		String chakNo = CWebServiceBase.checkNull(patientNo);

		// ==================================================
		// [1] 傳遞參數 : setOutputSoapObject() : 將定義好的Request, 塞到SOAP的信封中
		// ==================================================
		soapReq.addProperty("hospitalID", hospitalID);
		soapReq.addProperty("language", "");
		// idType is compared before the try block, so a null idType throws NullPointerException
		// out of the method instead of setting strErrorID. With idType 1 the upper-cased value
		// goes in patNumber, otherwise in idNumber, and the other field is sent empty. For
		// example, idType 2 with ab12 sends an empty patNumber and idNumber AB12.
		if (idType.equals("1")) {
			soapReq.addProperty("patNumber", chakNo.toUpperCase());
			soapReq.addProperty("idNumber", "");
		} else {
			soapReq.addProperty("patNumber", "");
			soapReq.addProperty("idNumber", chakNo.toUpperCase());
		}

		soapReq.addProperty("idType", idType);
		soapReq.addProperty("birthday", birthday);
		soapReq.addProperty("authKey", CMD5.getAuthKey());
		// The request object is logged before it goes into the envelope; it is the same object
		// that is later sent.
		CWebServiceBase.logRequest(soapReq);
		soapEnvelope.setOutputSoapObject(soapReq);
		
		// ==================================================
		// [1.5] WEB SERVICE URL 區隔
		// ===================================================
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
			
			// The raw response is logged before any parsing, so it shows up even when the JSON
			// handling below fails.
			CCommonAPI.DLog(METHOD_NAME, soapEnvelope.bodyIn.toString());
			
			
			// ==================================================
			// [3] 取得結果
			// ==================================================
			SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
			JSONObject jsonRoot = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
			
			// ==================================================
			// [4] 將取得之JSON字串轉換為JsonObject
			// ==================================================
			String IsSuccess = jsonRoot.getString("isSuccess");
			if (IsSuccess.equals("Y")) {
				// 結果
				String resultList = jsonRoot.getString("resultList");
				JSONArray jsonHospitalRecords = new JSONArray(resultList);
				
				// 解析成Entity Class 陣列
				JSONObject jsonRecord = null;
				
				// Sized from resultList before it is filled. A missing required key makes
				// getString throw, and the generic catch then returns this array with null in the
				// remaining slots.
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
					dataRec.WairCnt = jsonRecord.getString("waitCount"); 		// 現候診數 COUNTS
					
					// regNumber and memo are both required here, unlike the department query in
					// CWS09 where memo is optional, so a record without memo stops parsing.
					dataRec.PatDigNo = jsonRecord.getString("regNumber"); 		//看診號碼 CNT_NO
					dataRec.memo = jsonRecord.getString("memo");
					
					dataRec.callNextNumber = jsonRecord.has("callNextNumber") ? jsonRecord.getString("callNextNumber"): "";
					dataRec.subDoctorName = jsonRecord.has("subDoctorName") ? jsonRecord.getString("subDoctorName") : "" ; 
					
					OPDSeqs[i] = dataRec;
				}
			}else {
				// 服務回傳失敗
				strErrorID = "ErrUser";
				// A refusal from the service leaves the empty array in place and wraps the server
				// message with this service's code.
				strErrMsg = CWebServiceBase.genWSErrMsg(jsonRoot.getString("message"), strWSCode);
			}
		} catch (SocketTimeoutException e) {
			// Timeouts and all other exceptions both set ErrUser, so strErrorID cannot tell them
			// apart. Only the logged tag, System Error[1] or [2], shows which path ran.
			strErrorID = "ErrUser"; // 伺服器異常
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
			CCommonAPI.ELog(METHOD_NAME , "System Error[1]\n" + e.toString());
		}
		catch (Exception e) {
			strErrorID = "ErrUser"; // 系統異常
			strErrMsg = CWebServiceBase.genWSSysErrMsg(e.toString(), strWSCode);
			CCommonAPI.ELog(METHOD_NAME , "System Error[2]\n" + e.toString());
		}
		
		return OPDSeqs;
	}
}
