/*
 * Books an outpatient registration through a SOAP web service and maps the first row of the JSON
 * reply into a CFirstRegister. doRegistration picks one of two remote method names from the video
 * flag. It builds a request whose property set depends on the ID type and on that flag, sends it
 * over HTTPS after certificate binding, and parses the JSON string held in the first property of
 * the response body. Outcome details go into the public strErrorID, strErrMsg and strNotices
 * fields, which each call resets, so callers read them right after the call on the same instance.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.net.SocketTimeoutException;

import org.joda.time.LocalDateTime;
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

public class CWS05_Reg {
    /** ---------------------------------------------------------------------------------------------------------------
    /** 宣告 SOAP 元件 */
    private String METHOD_NAME = "WS05_4";
    /**
     * Used instead of METHOD_NAME when isVideo is "Y"; the chosen name is used both for the
     * request object and for the SOAP action.
     */
    private String METHOD_NAME_VIDEO = "WS05_2_video6";

    /**
     * Empty after success; "ErrUser" when the service answers with isSuccess other than "Y",
     * "Err03" on a socket timeout, "Err01" on any other exception.
     */
    public String strErrorID = "";
    /**
     * For ErrUser this is the service message prefixed with "[H]"; for exceptions it starts with
     * "System Error 1" or "System Error 2" followed by details.
     */
    public String strErrMsg = "";
    /**
     * Filled only on success, from the memo of the first result row.
     */
    public String strNotices = "";
    
    
    /**
    * CFirstRegister doRegistration 
    */
    public CFirstRegister doRegistration(String locID,
            String idNumber,
            String idType,
            String isShowName,
            String opdDate,
            String divID,
            String opdTimeID,
            String doctorID,
            String birthday,
            String roomID,
            String WebdeptID,
            String subDoctorID,
            String isVideo,
            String phone,
            String site,
            String insuuid) {

        //  當回傳值為空字串，代表不是選視訊門診
        if(("" + isVideo).equals("")){
            // An empty flag becomes "N", so the later equals("Y") tests choose the regular method
            // and the regular property set.
            isVideo = "N";
        }

        CCommonAPI.DLog("WS05_isVideo",isVideo);

        // Example: isVideo "Y" selects the video method and SOAP action, while "N" or any other
        // value keeps METHOD_NAME.
        String methodName = METHOD_NAME;
        if(isVideo.equals("Y")){
            methodName = METHOD_NAME_VIDEO;
        }


        /** ------------------------------------------------------------------------------------------------
        * Step 2. 設定 WebServices Server */
        // 宣告 WebServices
        CWebServiceBase.getWebServicesURL(locID);
        // Built from the same methodName as the request below, so the action and the request
        // method always agree.
        String SOAP_ACTION = "http://tempuri.org/" + methodName;



        CCommonAPI.DLog("WS05_SOAP_ACTION",SOAP_ACTION);

        /** ------------------------------------------------------------------------------------------------
        * Step 3. 設定 回傳值 初始值 */
        strErrorID = "";
        // Clearing the outcome fields before anything else keeps a previous call's error or notice
        // from showing through on this call.
        strErrMsg = "";
        strNotices = "";

        /** ------------------------------------------------------------------------------------------------
        * Step 4. 建立 request */
        SoapObject request = new SoapObject("http://tempuri.org/", methodName);
        // SOAP 1.2 envelope with ksoap2's .NET compatibility mode turned on for serialising the
        // request.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);	
        envelope.dotNet = true;
        
        /** ------------------------------------------------------------------------------------------------
        * Step 5. 設定 傳入 */
        // 身分證
        idNumber = CWebServiceBase.checkNull(idNumber);

        request.addProperty("hospitalID", locID);
        request.addProperty("language", "");

        //判斷是否為身分證號進行登入
        if(idType.equals("1")) {
            // idType "1" sends the upper-cased value as patNumber with idNumber blank; any other
            // idType swaps them. Example: idType "2" and "a123" send idNumber "A123" and patNumber
            // "".
            request.addProperty("patNumber", idNumber.toUpperCase());
            request.addProperty("idNumber", "");
        }else{
            request.addProperty("patNumber", "");
            request.addProperty("idNumber", idNumber.toUpperCase());
        }
        request.addProperty("idType", idType);                   //1:病歷號碼  2:身分證號碼
        request.addProperty("birthday", birthday);
        request.addProperty("isShowName", isShowName);			//Y/N
        request.addProperty("opdDate", opdDate);
        request.addProperty("deptID", divID);
        request.addProperty("opdTimeID", opdTimeID);
        request.addProperty("doctorID", doctorID);
        request.addProperty("roomID", roomID);					// 加入 room ID
        request.addProperty("subDoctorID", subDoctorID);		// 加入 sub Doctor ID

        // The video branch adds phone, site, a fixed sitekd of "1" and blank date and image
        // fields; the regular branch adds insuuid instead. Both send blank WebdeptID and Webdeptnm
        // whatever the WebdeptID argument holds.
        if(isVideo.equals("Y")){
            request.addProperty("WebdeptID", "");		// webdeptid
            request.addProperty("Webdeptnm", "");       //webdeptnm
            request.addProperty("phone", phone);        //手機號碼
            request.addProperty("site", site);          //地址
            CCommonAPI.DLog("Address",site);
            request.addProperty("sitekd","1");
            request.addProperty("type1_date", "");		// 留空白
            request.addProperty("image1", "");          //要傳空白
            request.addProperty("filimage1", "");       //要傳空白
            request.addProperty("image2", "");          //要傳空白
            request.addProperty("filimage2", "");       //要傳空白
            request.addProperty("image3", "");          //要傳空白
            request.addProperty("filimage3", "");       //要傳空白

        }else{
            request.addProperty("WebdeptID", "");		// webdeptid
            request.addProperty("Webdeptnm", "");       //webdeptnm
            request.addProperty("insuuid", insuuid);
        }


        // mydummy is the current local time formatted as yyyyMMddHHmmss, so calls made in
        // different seconds send different values.
        request.addProperty("authKey", CMD5.getAuthKey());
        request.addProperty("ip", "");					// 留空白
        request.addProperty("mydummy", CCommonAPI.dateFormat(new LocalDateTime().toDate(),"yyyyMMddHHmmss"));		// 加入 mydummy

        // Logs each property as "name : value" in the order it was added, replacing the authKey
        // value with *** so the key never reaches the log.
        for (int i=0; i<request.getPropertyCount(); i++) {

            PropertyInfo emp = new PropertyInfo();
            request.getPropertyInfo(i, emp);

            // authKey 不寫入 log
            String value = "authKey".equals(emp.name) ? "***" : request.getProperty(i).toString();
            CCommonAPI.DLog("doRegistration",emp.name + " : " + value);
        }

        // The request has to be attached before transport.call, which serialises whatever the
        // envelope holds.
        envelope.setOutputSoapObject(request);

        CWebServiceBase.logRequest(request);

        /** ------------------------------------------------------------------------------------------------
        * Step 6. 設定 傳送 */
        HttpsTransportSE androidHttpTransport =
                new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(locID),
                        443, CWebServiceBase.getWebServicesFile(locID), 30000);

        // Empty default handed back on every failure path; only the success branch replaces it.
        CFirstRegister firstReg = new CFirstRegister();

        try {
            /** ------------------------------------------------------------------------------------------------
            * Step 7. 呼叫Web service */
            CCommonAPI.DLog("doRegistration","1");

            // Certificate binding is applied to the transport before the call so the HTTPS
            // connection uses it.
            CWebServiceBase.doBindCert(androidHttpTransport);

            androidHttpTransport.call(SOAP_ACTION, envelope); //input body
            CCommonAPI.DLog("doRegistration","2");
            CCommonAPI.DLog("doRegistration",envelope.toString());
            CCommonAPI.DLog("doRegistration",envelope.bodyIn.toString());
			
            // The first property of the reply body is a JSON string with isSuccess, resultList and
            // message, so it is parsed as JSON rather than read as SOAP fields.
            SoapObject o = (SoapObject)	envelope.bodyIn;
            JSONObject json = new JSONObject(o.getProperty(0).toString());

            String isSuccess = json.getString("isSuccess");
            
            // Any isSuccess value other than "Y" is treated as a rejection by the service.
            if(isSuccess.equals("Y")){
                //Y
                String resultListString = json.getString("resultList");
                // resultList is itself a JSON-encoded array. Only element 0 is read, so an empty
                // array throws and ends in the generic handler as Err01.
                JSONArray resultListArray = new JSONArray(resultListString);

                JSONObject firstObject = resultListArray.getJSONObject(0);

                CFirstRegister cFirstRegister = new CFirstRegister();

                cFirstRegister.isSuccess = json.getString("isSuccess");

                // getString throws when a key is absent, so every key read this way is required;
                // the three optional keys below fall back to "" through has().
                cFirstRegister.regNumber = firstObject.getString("regNumber");
                cFirstRegister.ESTIDATETIME = firstObject.getString("estiTime");
                cFirstRegister.UserName = firstObject.getString("name");
                cFirstRegister.deptID = firstObject.getString("deptID");
                cFirstRegister.deptName = firstObject.getString("deptName");
                cFirstRegister.patNumber = firstObject.getString("patNumber");
                cFirstRegister.OPDROOMPLACE = firstObject.getString("roomLocation");
                cFirstRegister.memo = firstObject.getString("memo");

                cFirstRegister.pointID = firstObject.getString("pointID");
                cFirstRegister.spointID = firstObject.getString("spointID");
                cFirstRegister.IDNO = firstObject.getString("idNumber");
                cFirstRegister.patNumber = firstObject.getString("patNumber");

                cFirstRegister.insuuid = firstObject.has("insuuid") ? firstObject.getString("insuuid") : "";
                cFirstRegister.insuuidNM = firstObject.has("insuuidNM") ? firstObject.getString("insuuidNM") : "";
                cFirstRegister.CkeckingDate = firstObject.has("CkeckingDate") ? firstObject.getString("CkeckingDate") : "";

                // regCode is assembled locally, not taken from the reply. Example: locID "H1",
                // opdDate "X", opdTimeID "2" and doctorID "D9" give "H1X2D9".
                cFirstRegister.regCode = locID + opdDate + opdTimeID + doctorID;
                strNotices = firstObject.getString("memo");

                firstReg = cFirstRegister;
                
            }else{
                //N                
                strErrorID = "ErrUser";
                // The "[H]" prefix marks the text as the service's own message.
                strErrMsg = "[H]" + json.getString("message");
                
                return firstReg;
            }


        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("Reg","Exception 1");
            // A timeout gets its own code, Err03, so callers can tell it apart from other
            // failures.
            strErrorID = "Err03";
            strErrMsg = "System Error 1" + "\n" + e.toString();

            return firstReg;
        } catch (Exception e) {
            CCommonAPI.DLog("Reg","Exception 2 " + e.getMessage());
            // Any other failure, such as a transport error, a JSON parse error, a missing required
            // key or a failed cast, yields Err01 with the request inputs listed in the message.
            strErrorID = "Err01";
            strErrMsg = "System Error 2\n"
                        + "hospital:" + locID + "\n" + "idNumber:" + idNumber + "\n"
                        + "idType:" + idType + "\n"
                        +"divID:" + divID + "\n"
                        +"birthday:" + birthday + "\n"
                        +"doctorID:" + doctorID + "\n"
                        +"OPDDate:" + opdDate + "\n"
                        +"OPDTimeID:" + opdTimeID + "\n"
                        +e.toString();

            return firstReg;
        }

        // Reached only after the success branch, and returns the filled record.
        return firstReg;
    }

}
