/*
 * Registers a first-visit patient for an outpatient slot through the WS06_6 SOAP web service and
 * returns the first result row as a CFirstRegister. doFirstRegistration resets the public outcome
 * fields and builds a request from identity, slot and contact data. It sends the request over
 * HTTPS after certificate binding and parses the JSON string carried in the first property of the
 * response. On failure it returns an empty CFirstRegister and explains the failure in strErrorID
 * and strErrMsg, which callers read after the call.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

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

public class CWS06_RegFirst {
    /**
     * The SOAP action passed to call() below is a literal repeating this name, so both must change
     * together.
     */
    private final String METHOD_NAME = "WS06_6";
    /**
     * Empty on success; "ErrUser" for a service rejection, "Err03" for a socket timeout, "Err01"
     * for any other exception.
     */
    public String strErrorID = "";
    /**
     * For ErrUser this holds the service message exactly as sent, with no prefix added.
     */
    public String strErrMsg = "";
    /**
     * Set only on success, from the memo of the first result row.
     */
    public String strNotices = "";

    /**
     * CFirstRegister doFirstRegistration
     */
    public CFirstRegister doFirstRegistration(String locID,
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
                                              String telephone,
                                              String cellphone,
                                              String address,
                                              String insuuid) {

        CCommonAPI.DLog("WS06","[Start]doFirstRegistration");

        // Returned unchanged on every failure path.
        CFirstRegister firstReg = new CFirstRegister();

        /** ------------------------------------------------------------------------------------------------
         Step 1. 設定 回傳值 初始值 */
        strErrorID = "";
        // Clearing these first keeps a previous call's outcome from showing through on this call.
        strErrMsg = "";
        strNotices = "";

        /** ------------------------------------------------------------------------------------------------
         Step 2. 建立 request */
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        // SOAP 1.2 envelope with ksoap2's .NET compatibility mode on.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
		
        /** ------------------------------------------------------------------------------------------------
         Step 3. 設定 傳入 */

        // 身分證
        idNumber = CWebServiceBase.checkNull(idNumber);

        // The same locID also selects the server domain and file for the transport below.
        request.addProperty("hospitalID", locID);//院區代碼
        request.addProperty("language", "");
        //判斷是否為身分證號進行登入
        if(idType.equals("1")) {
            // idType "1" sends the upper-cased ID as patNumber with idNumber blank; any other
            // value sends it as idNumber.
            request.addProperty("patNumber", idNumber.toUpperCase());
            request.addProperty("idNumber", "");
        }else{
            request.addProperty("patNumber", "");
            request.addProperty("idNumber", idNumber.toUpperCase());
        }
        request.addProperty("idType", idType);                   //1:病歷號碼  2:身分證號碼
        // birthday is sent blank whatever the argument holds, as are name, blood, allergy, marry,
        // cityCode and districtCode below.
        request.addProperty("birthday", "");
        request.addProperty("isShowName", isShowName);
        request.addProperty("opdDate", opdDate);
        request.addProperty("deptID", divID);
        request.addProperty("opdTimeID", opdTimeID);
        request.addProperty("doctorID", doctorID);
        request.addProperty("roomID", roomID);                  // 加入 room ID
        request.addProperty("subDoctorID", subDoctorID);

        request.addProperty("name", "");          //姓名

        request.addProperty("blood", "");              //血型
        request.addProperty("allergy", "");            //過敏狀況
        request.addProperty("marry", "");              //婚姻狀況
        // Of the personal fields, only telephone, cellphone and address carry caller data.
        request.addProperty("telephone", telephone);                     //連絡電話
        request.addProperty("cellphone", cellphone);                   //行動電話
        request.addProperty("cityCode", "");                      //戶籍縣市代碼
        request.addProperty("districtCode", "");                  //戶籍鄉鎮市區代碼
        request.addProperty("address", address);                      //戶籍地址或聯絡地址
        request.addProperty("ip", "");
        request.addProperty("insuuid ", insuuid);

        request.addProperty("authKey", CMD5.getAuthKey());


        // The request must be attached before call(), which serialises the envelope contents.
        envelope.setOutputSoapObject(request);

        /** ------------------------------------------------------------------------------------------------
         Step 4. 設定 傳送 */
        HttpsTransportSE androidHttpTransport =
                new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(locID),
                        443, CWebServiceBase.getWebServicesFile(locID), 30000);

        try {

            /** ------------------------------------------------------------------------------------------------
             Step 5. 呼叫Web service */

            CWebServiceBase.doBindCert(androidHttpTransport);
            // Certificate binding comes first so the HTTPS call uses it.
            androidHttpTransport.call("http://tempuri.org/WS06_6", envelope); //input body
            SoapObject o = (SoapObject) envelope.bodyIn;

            CCommonAPI.DLog("return", envelope.bodyIn.toString());

            /** ------------------------------------------------------------------------------------------------
            * Step 6. 解析 output JSON */
            JSONObject json = new JSONObject(o.getProperty(0).toString());

            // Any value other than "Y" is handled as a rejection.
            String isSuccess = json.getString("isSuccess");
            if(isSuccess.equals("Y")){
                //Y
                String resultListString = json.getString("resultList");
                // resultList is a JSON-encoded array; only index 0 is read, so an empty list
                // throws and is reported as Err01.
                JSONArray resultListArray = new JSONArray(resultListString);

                JSONObject firstObject = resultListArray.getJSONObject(0);

                CFirstRegister cFirstRegister = new CFirstRegister();

                cFirstRegister.isSuccess = json.getString("isSuccess");

                // getString throws on an absent key, so a reply missing any of these keys is
                // reported as Err01 even though the service answered "Y".
                cFirstRegister.regNumber = firstObject.getString("regNumber");
                cFirstRegister.ESTIDATETIME = firstObject.getString("estiTime");
                cFirstRegister.UserName = firstObject.getString("name");
                cFirstRegister.patNumber = firstObject.getString("patNumber");
                cFirstRegister.OPDROOMPLACE = firstObject.getString("roomLocation");
                cFirstRegister.deptID = firstObject.getString("deptID");
                cFirstRegister.deptName = firstObject.getString("deptName");
                cFirstRegister.memo = firstObject.getString("memo");
                // Built locally by concatenation; for example locID "H1", opdDate "X", opdTimeID
                // "2" and doctorID "D9" give "H1X2D9".
                cFirstRegister.regCode = locID + opdDate + opdTimeID + doctorID;

                cFirstRegister.CkeckingDate = firstObject.has("CkeckingDate") ? firstObject.getString("CkeckingDate") : "";

                // The reply key here is spelled pointId and is optional; when it is absent,
                // pointID keeps the value CFirstRegister starts with.
                if(firstObject.has("pointId")){
                    cFirstRegister.pointID = firstObject.getString("pointId");
                }
                cFirstRegister.patNumber = firstObject.getString("patNumber");
                strNotices = firstObject.getString("memo");

                firstReg = cFirstRegister;

                CCommonAPI.DLog("1stReg","OKOK");

                // Success returns straight from inside the try block.
                return firstReg;


            }else{
                //N
                CCommonAPI.DLog("1stReg",json.getString("message"));
                strErrorID = "ErrUser";
                strErrMsg = json.getString("message");
                return firstReg;
            }


        } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("1stReg3",e.toString());
            // A timeout is reported separately as Err03.
            strErrorID = "Err03";
            strErrMsg = "System Error" + "\n" + e.toString();
            return firstReg;

        } catch (Exception e) {
            CCommonAPI.DLog("1stReg1",e.toString());
            strErrorID = "Err01";
            // Any other failure, including JSON parsing or a missing key, is reported as Err01.
            strErrMsg = "System Error\n" + e.toString();
            return firstReg;
        }

    }
}
