/*
 * Calls the WS180 SOAP operation over HTTPS for one patient and OPDNO, and turns its JSON result
 * into a list of CWS180_Drugs. getWS180 is an instance method: it clears strErrorID, strErrMsg and
 * strNotices, and sets the first two on failure, so a caller reads them from the same instance
 * after the call returns. On the service-refusal branch the returned list is empty. An exception
 * partway through parsing leaves in the list any elements added before it. Each element is a fresh
 * instance carrying only drug fields.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.dataclass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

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

public class CWS180_Drugs {
    /**
     * Status of the last getWS180 run on this instance. Both are empty on success. Otherwise
     * strErrorID is "ErrUser" with the service's message, "Err03" on a timeout, or "Err01" on any
     * other exception.
     */
    public String  strErrorID   = "";
    public String  strErrMsg    = "";
    public String  strNotices   = "";

    public String  frq          = "";
    public String  pemlafmlid   = "";
    public String  frqDay       = "";
    public String  frqDsgunName = "";
    public String  time         = "";
    public String  dgno         = "";
    public String  dgnm         = "";
    public String  dsg          = "";
    public String  dsgun        = "";
    public String  rxnorut      = "";
    public String  dys          = "";
    public String  tqty         = "";
    public String  Startdat     = "";
    public String  endate       = "";
    public String  url          = "";
    public String  opdno        = "";

    public ArrayList<CWS180_Drugs> getWS180(String HospitalID, String idNumber, String idType, String opdno) {

        CCommonAPI.DLog("--Start--",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        ArrayList<CWS180_Drugs> myRetList = new ArrayList<CWS180_Drugs>();

        CWebServiceBase.getWebServicesURL(HospitalID);
        final String NAMESPACE = "http://tempuri.org/";
        CCommonAPI.DLog("WS180", NAMESPACE + "WS180");

        strErrorID  = "";
        strErrMsg   = "";
        strNotices  = "";

        //向伺服器要求資料
        SoapObject request = new SoapObject(NAMESPACE, "WS180");
        SoapSerializationEnvelope mySoapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // With dotNet set, ksoap2 writes the request properties in the operation's namespace,
        // which is the form .NET SOAP endpoints expect.
        mySoapSerializationEnvelope.dotNet = true;

        request.addProperty("hospitalID", HospitalID);
        request.addProperty("language", "");     //固定值
        request.addProperty("idNumber", idNumber);
        request.addProperty("idType", idType);
        request.addProperty("opdno", opdno);
        request.addProperty("authKey", CMD5.getAuthKey());

        logRequest(request);

        mySoapSerializationEnvelope.setOutputSoapObject(request);

        // The transport uses port 443 with a 30 000 ms timeout. A timeout surfaces as
        // SocketTimeoutException and is mapped to Err03 below.
        HttpsTransportSE myHttpsTransportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(HospitalID), 443,CWebServiceBase.getWebServicesFile(HospitalID),30 * 1000);
        try {
            CCommonAPI.DLog("WS180", "1");

            // Runs before call, so whatever it sets on the transport is already in place for this
            // request.
            CWebServiceBase.doBindCert(myHttpsTransportSE);

            myHttpsTransportSE.call(NAMESPACE + "WS180", mySoapSerializationEnvelope);

            CCommonAPI.DLog("WS180", "2");

            CCommonAPI.DLog("WS180", mySoapSerializationEnvelope.bodyIn.toString());

            SoapObject response = (SoapObject) mySoapSerializationEnvelope.bodyIn;


            // The first body property is a JSON string holding isSuccess plus either resultList or
            // message. A missing key throws JSONException, which falls into the generic catch as
            // Err01.
            Object soapErrMsgList = response.getProperty(0);
            JSONObject myjson = new JSONObject(soapErrMsgList.toString());

            String strJson = "";
            // Any isSuccess value other than "Y" takes the service-refusal branch.
            if (myjson.getString("isSuccess").equals("Y")) {
                strJson = myjson.getString("resultList");
                JSONArray myjArray = new JSONArray(strJson);
                JSONObject myBagDrug;
                CWS180_Drugs myDrug;

                for (int i = 0; i < myjArray.length(); ++i)
                {
                    myBagDrug = myjArray.getJSONObject(i);
                    myDrug = new CWS180_Drugs();

                    // A key absent from an item leaves that field at its empty-string default. The
                    // JSON keys startdate and enddate feed Startdat and endate.
                    if (myBagDrug.has("frq"))
                        myDrug.frq=myBagDrug.getString("frq");

                    if (myBagDrug.has("pemlafmlid"))
                        myDrug.pemlafmlid=myBagDrug.getString("pemlafmlid");

                    if (myBagDrug.has("frqDay"))
                        myDrug.frqDay=myBagDrug.getString("frqDay");

                    if (myBagDrug.has("frqDsgunName"))
                        myDrug.frqDsgunName=myBagDrug.getString("frqDsgunName");

                    if (myBagDrug.has("time"))
                        myDrug.time=myBagDrug.getString("time");

                    if (myBagDrug.has("dgno"))
                        myDrug.dgno=myBagDrug.getString("dgno");

                    if (myBagDrug.has("dgnm"))
                        myDrug.dgnm=myBagDrug.getString("dgnm");

                    if (myBagDrug.has("dsg"))
                        myDrug.dsg=myBagDrug.getString("dsg");

                    if (myBagDrug.has("dsgun"))
                        myDrug.dsgun=myBagDrug.getString("dsgun");

                    if (myBagDrug.has("rxnorut"))
                        myDrug.rxnorut=myBagDrug.getString("rxnorut");

                    if (myBagDrug.has("dys"))
                        myDrug.dys=myBagDrug.getString("dys");

                    if (myBagDrug.has("tqty"))
                        myDrug.tqty=myBagDrug.getString("tqty");

                    if (myBagDrug.has("startdate"))
                        myDrug.Startdat=myBagDrug.getString("startdate");

                    if (myBagDrug.has("enddate"))
                        myDrug.endate=myBagDrug.getString("enddate");

                    if (myBagDrug.has("url"))
                        myDrug.url=myBagDrug.getString("url");

                    // opdno is taken from the request rather than the response, so every element
                    // carries the OPDNO that was asked for, which CM23Drugs then uses in its
                    // primary key.
                    myDrug.opdno=opdno;

                    myRetList.add(myDrug);
                }
            }
            else
            {
                strErrorID="ErrUser";
                strErrMsg= myjson.getString("message");
            }

       } catch (SocketTimeoutException e) {
            CCommonAPI.DLog("SocketTimeoutException[1]", e.toString());
            strErrorID="Err03";
            strErrMsg = "System Error"+ "\n\n"+e.toString();
        } catch (Exception e) {
            CCommonAPI.DLog("Exception[2]", e.toString());
            strErrorID="Err01";
            // The raw response body is appended for diagnosis. String.valueOf prints "null" when
            // the failure happened before any response arrived.
            strErrMsg = "System Error"+ "\n\n"+e.toString()+"\n\n[s]\n"+String.valueOf(mySoapSerializationEnvelope.bodyIn);
        }

        return myRetList;
    }

    /**
     * Logs each request property as name : value, in the order the properties were added.
     */
    private void logRequest(SoapObject request) {
        for (int i = 0; i < request.getPropertyCount(); i++){
            PropertyInfo p = new PropertyInfo();
            request.getPropertyInfo(i, p);
            // The auth key is masked so it does not end up in the log
            CCommonAPI.DLog("Soap", p.name + " : " + ("authKey".equals(p.name) ? "***" : request.getProperty(i)));
        }
    }
}
