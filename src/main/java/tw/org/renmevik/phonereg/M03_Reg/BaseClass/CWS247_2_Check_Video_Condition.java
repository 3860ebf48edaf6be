/*
 * Queries the WS247_2_2 SOAP service about one patient's appointment and returns the result
 * entries as a list of six-field records. getVideoCondition is static. It sends patient, schedule
 * and device IP together with an auth key through the inherited doWebServces helper. It then
 * copies whichever of the keys KD01 to KD06 each resultList entry holds into a
 * CWS247_2_Check_Video_Condition_return. Failures put the reason in the inherited static
 * strErrMsg.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS247_2_Check_Video_Condition extends CWebServiceBase {
    private static String METHOD_NAME= "WS247_2_2";

    /**
     * Never returns null. strErrMsg is "" only on success, because the refusal path always adds a
     * prefix and the exception path stores e.toString(); this lets callers tell an empty result
     * from a failure.
     */
    public  static ArrayList <CWS247_2_Check_Video_Condition_return> getVideoCondition(final String hospitalID,
                                                                                      final String _patNumber,
                                                                                      final String _idnumber,
                                                                                      final String _idType,
                                                                                      final String _opddate,
                                                                                      final String _DrNum,
                                                                                      final String _scheduledOPDTimes,
                                                                                      final String _DepartmentCode){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());

        String strAuthMD5 = CMD5.getAuthKey();

        strErrorID = "";
        strErrMsg= "";

        String strWsUrl = getWebServicesURL("");
        String strSoapAction = "http://tempuri.org/" + METHOD_NAME;

        SoapObject rpc = new SoapObject("http://tempuri.org/",METHOD_NAME);
        rpc.addProperty("hospitalID", hospitalID);
        rpc.addProperty("patNumber", _patNumber);
        rpc.addProperty("idNumber", _idnumber);
        rpc.addProperty("idType", _idType);
        // Organizationcode and password are always sent, as empty strings, so the service receives
        // both parameters.
        rpc.addProperty("Organizationcode","");
        rpc.addProperty("password","");
        rpc.addProperty("opdvsdat", _opddate);
        rpc.addProperty("drno", _DrNum);
        rpc.addProperty("shf", _scheduledOPDTimes);
        rpc.addProperty("rgsdpt", _DepartmentCode);
        // The device IP is read at call time rather than passed in by the caller.
        rpc.addProperty("ip", CCommonAPI.getIP());
        rpc.addProperty("authKey", strAuthMD5);


        ArrayList<CWS247_2_Check_Video_Condition_return> blsReturn = new ArrayList<>();

        try{
            SoapObject result = doWebServces(strWsUrl, strSoapAction, rpc);
            CCommonAPI.DLog(METHOD_NAME,result.getProperty(0).toString());
            JSONObject obj = new JSONObject(result.getProperty(0).toString());
            if (obj.getString("isSuccess").equals("Y")){
                String resultList = obj.getString("resultList");
                JSONArray resultListArray = new JSONArray(resultList);
                // Each entry becomes one record in list order. For example, entries
                // [{"KD01":"Y"},{"KD02":"N"}] give two records: the first has KD01 "Y" and the
                // rest "", the second has KD02 "N" and the rest "".
                for(int i = 0; i<resultListArray.length(); i++){
                    JSONObject resultlistobj = resultListArray.getJSONObject(i);
                    CWS247_2_Check_Video_Condition_return ParmGroup1 = new CWS247_2_Check_Video_Condition_return();
                    // Keys absent from an entry keep the "" set by the record's constructor.
                    if(resultlistobj.has("KD01")){
                        ParmGroup1.KD01 = resultlistobj.getString("KD01");
                    }
                    if(resultlistobj.has("KD02")){
                        ParmGroup1.KD02 = resultlistobj.getString("KD02");
                    }
                    if(resultlistobj.has("KD03")){
                        ParmGroup1.KD03 = resultlistobj.getString("KD03");
                    }
                    if(resultlistobj.has("KD04")){
                        ParmGroup1.KD04 = resultlistobj.getString("KD04");
                    }
                    if(resultlistobj.has("KD05")){
                        ParmGroup1.KD05 = resultlistobj.getString("KD05");
                    }
                    if(resultlistobj.has("KD06")){
                        ParmGroup1.KD06 = resultlistobj.getString("KD06");
                    }
                    blsReturn.add(ParmGroup1);
                }
            }
            else{
                // The "[H][WS247_2_2]" prefix marks a refusal by the service.
                strErrMsg = "[H]["+ METHOD_NAME + "]" + obj.getString("message");
                CCommonAPI.DLog("-- End(02) --", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName() + "["+strErrMsg+"]");
                // Nothing was added before this branch, so the caller receives an empty list.
                blsReturn = new ArrayList<>();
                return blsReturn;
            }
        }catch(Exception e){
            // If an exception occurs partway through the loop, the records added so far are
            // returned with strErrMsg set, so a non-empty list does not by itself mean success.
            strErrMsg = e.toString();
            CCommonAPI.DLog("-- End(04) --", new Object() {}.getClass().getName() + "." +new Object() {}.getClass().getEnclosingMethod().getName());
            return blsReturn;
        }
        return blsReturn;
    }
}
