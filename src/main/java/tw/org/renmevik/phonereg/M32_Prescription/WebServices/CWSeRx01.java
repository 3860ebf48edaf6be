/*
 * Fetches the visit list for one campus and chart number through the WSeRx01 SOAP method and maps
 * the reply into CPrescription objects. The request carries the CMD5 auth key and a random UUID,
 * the first property of the SOAP response holds a JSON string, and when its isSuccess is "Y" each
 * element of resultList becomes one row. Errors in the call or in parsing are caught, not thrown:
 * the method clears and then sets the inherited static strErrMsg and returns the list built so
 * far, so callers must check strErrMsg to tell an empty result from a failure.
 */
package tw.org.renmevik.phonereg.M32_Prescription.WebServices;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescription;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

/*
參數：
院區:loc
病歷號:chtno
 */

public class CWSeRx01 extends CWebServiceBase {

    private static String METHOD_NAME = "WSeRx01";
    public static final String strWSCode = "WS032001";

    public static ArrayList<CPrescription> getPrescriptionList(String loc, String chtno) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        String AuthMD5 = CMD5.getAuthKey();

        CCommonAPI.DLog("strAuthMD5", AuthMD5);

        String answer = "";

        // initial error message
        strErrorID = "";
        // The error fields are static, so they are cleared first; otherwise an earlier call's
        // error would still be visible after a successful one.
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
        request.addProperty("chtno", chtno);
        // A fresh random UUID on every call, so no two requests carry identical parameters.
        request.addProperty("dummy", UUID.randomUUID().toString());
        request.addProperty("authKey", AuthMD5);

        ArrayList<CPrescription> result = new ArrayList<>();
        JSONObject rsltJson;

        try {
            // Any transport, SOAP or JSON failure in this block returns an empty list with a
            // system error message tagged with strWSCode.
            SoapObject response = doWebServces(URL, SOAP_ACTION, request);

            CCommonAPI.DLog(METHOD_NAME, response.getProperty(0).toString());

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
            // A missing isSuccess key throws and lands in the catch below as a system error; any
            // value other than "Y" is a service-reported failure.
            if (rsltJson.getString("isSuccess").equals("Y")) {
                String resultList = rsltJson.getString("resultList");
                // resultList is read as a string and parsed again as an array; an empty array
                // yields an empty list with strErrMsg still "", which counts as success.
                JSONArray jsonArray = new JSONArray(resultList);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);

                    CPrescription jMember = new CPrescription();
                    // Each key is copied only if present; absent keys keep the constructor's ""
                    // default.
                    if (row.has("LOCNAME"))
                        jMember.LOCNAME = row.getString("LOCNAME");
                    if (row.has("OPDVSDAT"))
                        jMember.OPDVSDAT = row.getString("OPDVSDAT");
                    if (row.has("PTCNM"))
                        jMember.PTCNM = row.getString("PTCNM");
                    if (row.has("RGSDPT"))
                        jMember.RGSDPT = row.getString("RGSDPT");
                    if (row.has("RGSDPTCNM"))
                        jMember.RGSDPTCNM = row.getString("RGSDPTCNM");
                    if (row.has("DRNO"))
                        jMember.DRNO = row.getString("DRNO");
                    if (row.has("DRCNM"))
                        jMember.DRCNM = row.getString("DRCNM");
                    if (row.has("OPDNO"))
                        jMember.OPDNO = row.getString("OPDNO");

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
            // A malformed row stops the loop here, and the rows parsed before it are still
            // returned alongside the error message.
            strErrMsg = genWSSysErrMsg(ex.toString(), strWSCode);
            CCommonAPI.DLog("-- End(04) --", new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            return result;
        }
    }
}
