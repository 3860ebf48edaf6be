/*
 * Fetches one patient's prenatal visit records from a SOAP web service and turns each JSON record
 * into an instance of this same class. The instance that makes the call also holds the error
 * fields for that call. getWSPrenatalVisitDetail first clears those fields and sends the request
 * over HTTPS. It then reads a JSON string from the first response property, parses resultList, and
 * maps every entry in the info array of its first element. On any failure it returns an empty
 * array and leaves strErrorID and strErrMsg set on the caller. artItems and getObjectValue let a
 * screen read a record's field by the name given in a table row.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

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

public class CPrenatalVisitDetail implements Serializable
{
	/**
	 * Cleared at the start of every call and set only on failure, so an empty strErrorID after a
	 * call means no error was recorded.
	 */
	public String strErrorID;
	public String strErrMsg;
	public String strNotices;
    private final String METHOD_NAME = "WSPrenatalVisitDetail";
    public static final String strWSCode = "WS022003"; // 孕婦產檢詳細
    
	public String DODAT;			// 產檢日
	public String Week;				// 週期
	public String Weight;			// 體重
	public String SBloodPressure;	// 收縮壓
	public String DBloodPressure;	// 舒張壓
	public String UrineProtein;		// 尿液蛋白
	public String UrineSugar;		// 尿液糖
	public String AC;				// 腹圍
	public String FSD;				// 宮底高度
	public String Position;			// 胎位
	public String Edema;			// 水腫
	
	/**
	 * Each row holds three view ids, a label, a field name, a Y/N flag, a unit (empty for unitless
	 * items) and a second Y/N flag. The fifth column matches a public field declared above, so it
	 * can be passed as fileName to getObjectValue. DODAT has no row.
	 */
	public static final String[][] artItems = {
		 {	"ll_m22i02_pernatal_visit_1",	"txt_m22i02_pernatal_label_1",	"txt_m22i02_pernatal_data_1", "週期", "Week", 	"N", "週",	"N"},
		 {	"ll_m22i02_pernatal_visit_2",	"txt_m22i02_pernatal_label_2",	"txt_m22i02_pernatal_data_2", "體重", "Weight",	"Y", "kg",	"Y"},
		 {	"ll_m22i02_pernatal_visit_3",	"txt_m22i02_pernatal_label_3",	"txt_m22i02_pernatal_data_3", "血壓(收縮壓)", "SBloodPressure",		"Y", "mmHg",	"Y"},
		 {	"ll_m22i02_pernatal_visit_4",	"txt_m22i02_pernatal_label_4",	"txt_m22i02_pernatal_data_4", "血壓(舒張壓)", "DBloodPressure",	"Y", "mmHg",	"Y"},
		 {	"ll_m22i02_pernatal_visit_5",	"txt_m22i02_pernatal_label_5",	"txt_m22i02_pernatal_data_5", "尿蛋白", "UrineProtein",	"Y", "",	"Y"},
		 {	"ll_m22i02_pernatal_visit_6",	"txt_m22i02_pernatal_label_6",	"txt_m22i02_pernatal_data_6", "尿糖", "UrineSugar",	"N", "",	"Y"},
		 {	"ll_m22i02_pernatal_visit_7",	"txt_m22i02_pernatal_label_7",	"txt_m22i02_pernatal_data_7", "腹圍", "AC",			"Y", "cm",	"Y"},
		 {	"ll_m22i02_pernatal_visit_8",	"txt_m22i02_pernatal_label_8",	"txt_m22i02_pernatal_data_8", "宮底高度", "FSD",	"N", "",	"Y"},
		 {	"ll_m22i02_pernatal_visit_9",	"txt_m22i02_pernatal_label_9",	"txt_m22i02_pernatal_data_9", "胎位", "Position",	"N", "",	"Y"},
		 {	"ll_m22i02_pernatal_visit_10",	"txt_m22i02_pernatal_label_10",	"txt_m22i02_pernatal_data_10", "下肢水腫", "Edema",	"N", "",	"Y"},
	};
	
	/**
	 * 孕婦產檢詳細
	 * @param strCHTNO (病歷號碼)
	 * @param strBRNDAT (生日)
	 * @param strReqLoc (藏家)
	 * @return: array (孕婦產檢詳細) ; 空陣列 (查詢失敗)
	 */
	public CPrenatalVisitDetail[] getWSPrenatalVisitDetail(String strCHTNO, String strBRNDAT, String strReqLoc){
		// The empty default is what callers receive on a timeout, an error, a non-"Y" isSuccess or
		// an empty resultList.
		CPrenatalVisitDetail[] items = new CPrenatalVisitDetail[]{};
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		SoapObject rpc	= new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		
		// ksoap2's dotNet flag makes the request encode its parameters the way a .NET service
		// expects.
		envelope.dotNet = true;
		rpc.addProperty("language", 	"Zh-TW");
		rpc.addProperty("chtno", 		strCHTNO);		// 病歷號碼
		rpc.addProperty("brndat", 		strBRNDAT);		// 生日
		rpc.addProperty("loc", 			strReqLoc);		// 藏家
		rpc.addProperty("authKey",      CMD5.getAuthKey());
		// The pattern yields a 14-digit local timestamp that changes every second.
		rpc.addProperty("dummy", 		CCommonAPI.dateFormat(LocalDateTime.now().toDate(), "yyyyMMddHHmmss"));
		CWebServiceBase.logRequest(rpc);

		envelope.setOutputSoapObject(rpc);

		// Port 443 and a 30000 ms timeout; when the timeout expires, the SocketTimeoutException
		// catch below handles it.
		HttpsTransportSE ht = new HttpsTransportSE(
				CWebServiceBase.getWebServicesDomain(""),
				443,
				CWebServiceBase.getWebServicesFile(""),
                30000);

		try
		{
	        CCommonAPI.DLog(METHOD_NAME,"1");
			// Must run before ht.call so that the connection uses the bound certificate.
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/"+METHOD_NAME, envelope);

			SoapObject so = (SoapObject) envelope.bodyIn;
	        CCommonAPI.DLog(METHOD_NAME, "body : " + envelope.bodyIn.toString());
            CCommonAPI.DLog(METHOD_NAME, so.getProperty(0).toString());
            // The service returns its result as JSON text inside the first SOAP property, not as
            // SOAP fields.
            JSONObject jsObj = new JSONObject(so.getProperty(0).toString());

            CCommonAPI.DLog(METHOD_NAME, "isSuccess : \n" + jsObj.getString("isSuccess").toString());
            // Success is the string "Y". Any other value is treated as a service-reported error
            // whose text comes from the message key.
            if (jsObj.getString("isSuccess").equals("Y")){
                // resultList is itself a string holding a JSON array, so it is parsed a second
                // time.
                String strInfo = jsObj.getString("resultList");
                CCommonAPI.DLog(METHOD_NAME, "resultList : \n" + strInfo);

                JSONArray rs = new JSONArray(strInfo);
                CCommonAPI.DLog("result count", String.valueOf(rs.length()));

                // Only the first resultList element is read; any further elements are ignored.
                if (rs.length() > 0) {
                    // info is also JSON text, holding one object per visit.
                    strInfo = rs.getJSONObject(0).getString("info");
                    JSONArray rsInfo = new JSONArray(strInfo);
                    CCommonAPI.DLog("strInfo", strInfo);
                    CCommonAPI.DLog("rsInfo count", String.valueOf(rsInfo.length()));

                    // items is replaced only after the loop. If a key is missing, getString throws
                    // partway, and the returned array stays empty, with the
                    // error fields set.
                    CPrenatalVisitDetail[] parsed = new CPrenatalVisitDetail[rsInfo.length()];
                    JSONObject soItem;
                    CPrenatalVisitDetail tmp;

                    for (int j = 0; j < rsInfo.length(); j++) {
                        soItem = rsInfo.getJSONObject(j);
                        tmp = new CPrenatalVisitDetail();
                        tmp.DODAT = soItem.getString("DODAT");	        // 產檢日期
                        tmp.Week = soItem.getString("Week");			// 週期
                        tmp.Weight = soItem.getString("Weight");			// 體重
                        tmp.SBloodPressure = soItem.getString("SBloodPressure");	    // 收縮壓
                        tmp.DBloodPressure = soItem.getString("DBloodPressure");	// 舒張壓
                        tmp.UrineProtein = soItem.getString("UrineProtein");		// 尿液蛋白
                        tmp.UrineSugar = soItem.getString("UrineSugar");		// 尿液糖
                        tmp.AC = soItem.getString("AC");				// 腹圍
                        tmp.FSD = soItem.getString("FSD");				// 宮底高度
                        tmp.Position = soItem.getString("Position");			// 胎位
                        tmp.Edema = soItem.getString("Edema");				// 水腫

                        parsed[j] = tmp;
                    }
                    items = parsed;
                }
            }else{
                // The service's own message is passed through genWSErrMsg rather than shown raw.
                strErrorID 	= 	"ErrUser";
                strErrMsg = CWebServiceBase.genWSErrMsg(jsObj.getString("message"), strErrorID);
            }

		}catch(SocketTimeoutException ex){
			// Both catch branches set the same "ErrUser" id and build the message from the
			// exception text. They differ only in the printed stack trace.
			CCommonAPI.DLog(METHOD_NAME,ex.toString());
			strErrorID 	= 	"ErrUser";
	        strErrMsg = CWebServiceBase.genWSSysErrMsg(ex.toString(), strErrorID);
		}catch(Exception ex) {
			CCommonAPI.DLog(METHOD_NAME,ex.toString());
			ex.printStackTrace();
			strErrorID 	= 	"ErrUser";
	        strErrMsg = CWebServiceBase.genWSSysErrMsg(ex.toString(), strErrorID);
		}

		return items;
	}
	
    /**
     * Scans only the fields declared by obj's runtime class and returns String.valueOf of the
     * field whose name equals fileName. For example, ("Weight") returns the record's Weight. A
     * null field comes back as the text "null", and an unknown name comes back as "".
     */
    public static String getObjectValue(Object obj, String fileName) throws IllegalArgumentException, IllegalAccessException {
        Class<?> c = obj.getClass();
        Map<String, Object> ret = new HashMap<String,Object>();
        
        Field[] flds1 = c.getDeclaredFields();
        String result = "";
        
        for(int i = 0; i < flds1.length; i++){
            String name = flds1[i].getName();
            if(name.equals(fileName)){
                // Reading a static field such as strWSCode works too, because Field.get ignores
                // obj for static fields.
                String value = String.valueOf(flds1[i].get(obj));
                result = value;
                CCommonAPI.DLog("get value ",name + " / " + value);
            }
        }
        return result;
    }
	
	
}
