/*
 * Retrieves the QR rows for one campus and visit number through the WSeRx02 SOAP method and
 * converts them into CPrescriptionQR objects. The SOAP request holds loc, opdno, a random UUID and
 * the CMD5 auth key; the reply's first property is parsed as JSON, and only when isSuccess equals
 * "Y" are the resultList entries turned into rows. Every caught error path records its text in the
 * inherited static strErrMsg and returns the list as it stands, so an empty list with empty
 * strErrMsg means no rows, while a non-empty strErrMsg means failure.
 */
package tw.org.renmevik.phonereg.M32_Prescription.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescriptionQR;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/*
院區,IN : loc
就醫序號,IN : opdno
STDAT,開始時間
ENDAT, 結束時間
REPORT_NO, 單據號
QRCODE1, 條碼1
QRCODE2  條碼2
*/

public class CWSeRx02 extends CWebServiceBase {

    private static String METHOD_NAME = "WSeRx02";
    public static final String strWSCode = "WS032002";

    public static ArrayList<CPrescriptionQR> getPrescriptionQR(String loc, String opdno) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        String AuthMD5 = CMD5.getAuthKey();

        CCommonAPI.DLog("strAuthMD5", AuthMD5);

        String answer = "";

        // initial error message
        strErrorID = "";
        // Reset because the error fields are static and shared across calls; a stale message would
        // otherwise look like a fresh failure.
        strErrMsg = "";

        // get URL for web services
        String URL = getWebServicesURL("");

        // get NAMESPACE
        String NAMESPACE = "http://tempuri.org/";

        //SOAP Action URI again *Without* the slash at the end
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        //****** create request object ******
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("loc", loc);
        request.addProperty("opdno", opdno);
        // Random per-call value, so repeated requests for the same visit still differ in their
        // parameters.
        request.addProperty("dummy", UUID.randomUUID().toString());
        request.addProperty("authKey", AuthMD5);

        ArrayList<CPrescriptionQR> result = new ArrayList<>();
        JSONObject rsltJson;

        try {
            // A failed call, a response without properties, or a reply that is not a JSON object
            // all end in the catch below with an empty list.
            SoapObject response = doWebServces(URL, SOAP_ACTION, request);

            // The raw reply goes through longLog here, while WSeRx01 logs it with DLog.
            CCommonAPI.longLog(response.getProperty(0).toString(), METHOD_NAME);

            answer = response.getProperty(0).toString();

            CCommonAPI.DLog("Json", answer);

            rsltJson = new JSONObject(answer);

        } catch (Exception ex) {
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return result;
        }

        try {
            // Reading isSuccess throws if the key is absent, which is reported as a system error
            // rather than a service message.
            if (rsltJson.getString("isSuccess").equals("Y")) {
                String resultList = rsltJson.getString("resultList");
                // The list arrives as a string that is parsed again as an array; zero entries
                // gives an empty list and no error.
                JSONArray jsonArray = new JSONArray(resultList);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);

                    CPrescriptionQR jMember = new CPrescriptionQR();
                    // Keys are optional per row; one that is absent leaves its field at "".
                    if (row.has("ROWNUM"))
                        jMember.ROWNUM = row.getString("ROWNUM");
                    if (row.has("STDAT"))
                        jMember.STDAT = row.getString("STDAT");
                    if (row.has("ENDAT"))
                        jMember.ENDAT = row.getString("ENDAT");
                    if (row.has("REPORT_NO"))
                        jMember.REPORT_NO = row.getString("REPORT_NO");
                    if (row.has("QRCODE1"))
                        jMember.QRCODE1 = row.getString("QRCODE1");
                    if (row.has("QRCODE2"))
                        jMember.QRCODE2 = row.getString("QRCODE2");

                    result.add(jMember);
                }
            } else {
                strErrMsg = genWSErrMsg(rsltJson.getString("message"), strWSCode);

                CCommonAPI.DLog("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strErrMsg + "]");
                return result;
            }

            return result;
        } catch (Exception ex) {
            // If a row fails to parse, earlier rows stay in result and are returned together with
            // this error.
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return result;
        }
    }
}
