/*
 * Fetches a list of NM values through the WS142 SOAP web service, using a method that is also
 * named getWS141. CWS142 serves both as the caller, whose instance keeps strErrorID, strErrMsg and
 * strNotices, and as the element type of the returned array, where each element holds only NM. The
 * request is sent over HTTPS after certificate binding. The JSON string in the response's first
 * property is turned into one element per resultList row, and failures leave an array of zero
 * length or partly filled.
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

public class CWS142 {
    //region 宣告

    public String strErrorID;
    /**
     * Like strErrorID, this starts null and becomes "" when getWS141 starts; strNotices is not set
     * to anything else in this class.
     */
    public String strErrMsg;
    public String strNotices;
    //endregion

    public String NM = "";
    /**
     * ---------------------------------------------------------------------------------------------------------------
     * 宣告 SOAP 元件
     */
    private String METHOD_NAME = "WS142";

    /**
     * No-argument constructor used both for the caller and for each result element.
     */
    public CWS142() {

    }


    /**
     * Returns a zero-length array on rejection or on an error raised before sizing. A row that
     * fails after sizing leaves later slots null in a full-length array.
     */
    public CWS142[] getWS141(String locID ,String GoEmpID, String unitno1) {
        /** ------------------------------------------------------------------------------------------------------------
         * Step 0. 宣告回傳值 */
        CWS142[] cwss = new CWS142[0];

        /** ------------------------------------------------------------------------------------------------------------
        * Step 2. 設定 WebServices Server */
        CWebServiceBase.getWebServicesURL(locID);

        // Action derived from METHOD_NAME, keeping it in step with the request method name.
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

        /** ------------------------------------------------------------------------------------------------------------
        * Step 3. 設定 回傳值 初始值 */
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";


        /** ------------------------------------------------------------------------------------------------------------
        * Step 4. 建立 request */
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;


        /** ------------------------------------------------------------------------------------------------------------
        * Step 5. 設定 傳入 */
        request.addProperty("hospitalID", locID);
        request.addProperty("dpt", GoEmpID);
        request.addProperty("dpt", unitno1);
        // authKey comes from CMD5 on each call.
        request.addProperty("authKey", CMD5.getAuthKey());


        /** ------------------------------------------------------------------------------------------------------------
        * Step 6. 設定 傳送 */
        envelope.setOutputSoapObject(request);


        // Domain and file are chosen by locID; the timeout is 30000 ms.
        HttpsTransportSE androidHttpTransport =
                new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(locID),
                        443, CWebServiceBase.getWebServicesFile(locID), 30000);



        /** ------------------------------------------------------------------------------------------------------------
        * Step 7. 呼叫Web service */
        try {

            CWebServiceBase.doBindCert(androidHttpTransport);

            // Certificate binding happens first so the HTTPS call uses it.
            androidHttpTransport.call(SOAP_ACTION, envelope); //input body
            SoapObject o = (SoapObject) envelope.bodyIn;
            CCommonAPI.DLog("WS142", envelope.bodyIn.toString());

            CCommonAPI.DLog("WS142", o.getProperty(0).toString());

            /** ------------------------------------------------------------------------------------------------------------
            * Step 8. 解析 output JSON */
            JSONObject json = new JSONObject(o.getProperty(0).toString());
            CCommonAPI.DLog("WS142 isSuccess", json.getString("isSuccess").toString());
            // Any value other than "Y" records ErrUser and falls through to return the zero-length
            // array.
            if (json.getString("isSuccess").equals("Y")) {
                //Y
                String resultList =json.getString("resultList");

                CCommonAPI.DLog("WS142 resultList", resultList);

                JSONArray resultListArray = new JSONArray(resultList);
                // One slot per reply row; for example two rows give length 2, filled by index jj.
                cwss = new CWS142[resultListArray.length()];
                CCommonAPI.DLog("WS142 result count", String.valueOf(resultListArray.length()));
                for (int jj = 0; jj < resultListArray.length(); jj++) {

                    JSONObject json2 = resultListArray.getJSONObject(jj);
                    CWS142 cws = new CWS142();
                    // NM must exist in every row; a missing key throws into the Exception handler.
                    cws.NM = json2.getString("NM");
                    cwss[jj] = cws;
                }
                return cwss;

            } else {
                //N
                strErrorID = "ErrUser";
                // The message holds the raw SOAP body text.
                strErrMsg = o.toString();
            }

        } catch (SocketTimeoutException e) {

            CCommonAPI.DLog("WS143", e.toString());

            // A timeout is reported as Err03 with the exception text after a blank line.
            strErrorID = "Err03";
            strErrMsg = "System Error" + "\n\n" + e.toString();

        } catch (Exception e) {
            CCommonAPI.DLog("WS143", e.toString());

            e.printStackTrace();
            // Other failures are reported as Err01, after printing the stack trace.
            strErrorID = "Err01";
            strErrMsg = "System Error" + "\n" + e.toString();
        }

        // Reached on every path that does not return the filled array from inside the try.
        return cwss;
    }
}
