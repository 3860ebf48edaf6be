/*
 * Calls three methods of a SOAP web service and turns their JSON replies into app objects: a list
 * of CWS30 rows, a success flag, and one CWS32. Each method clears the inherited strErrorID,
 * strErrMsg and strNotices fields, then builds a SOAP 1.2 request with an auth key. It sends the
 * request with a 20 second timeout through the inherited getResponseDAta and checks isSuccess
 * before reading resultList. Failures leave Err01 or ErrUser in strErrorID, which callers read
 * after the call and before the next call on the same object overwrites it.
 */
package tw.org.renmevik.phonereg.M14;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.CWS30;
import tw.org.renmevik.phonereg.dataclass.CWS32;

public class WebService_M14 extends CCallWebServices {


    /**
     * Returns one CWS30 per row of resultList, or null when strErrorID is set. On a JSONException
     * strErrorID is set to "Err01" and null is returned.
     */
    public List<CWS30> WS30(
            String HospitalID,
            String Language,
            String PatNumber,
            String IDNumber,
            String IDType,
            String Birthday)
    {

        // The endpoint comes from HospitalID through the inherited getWebServicesURL, so each call
        // can target a different hospital's service.
        String str_postURL =  getWebServicesURL(HospitalID);

        String METHOD_NAME      = "WS30";
        // Error fields are cleared first so a value left by an earlier call on this object does
        // not show up in this result.
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        JSONObject objResult = null;

        SoapObject soapObjectPost= new SoapObject("http://tempuri.org/", METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        // With dotNet set, ksoap2 encodes the parameters the way ASP.NET services expect them,
        // qualified by the method's namespace.
        envelope.dotNet = true;
        //對應WebServices的參數

        soapObjectPost.addProperty("hospitalID",HospitalID);
        // A null or empty Language falls back to the inherited mLanguage; for example, Language ""
        // sends mLanguage instead.
        soapObjectPost.addProperty("language",(Language == null || Language.equals(""))?mLanguage : Language );
        soapObjectPost.addProperty("patNumber",PatNumber);
        soapObjectPost.addProperty("idNumber",IDNumber);
        soapObjectPost.addProperty("idType",IDType);
        soapObjectPost.addProperty("birthday",Birthday);
        // Every request carries a fresh auth key from CMD5.
        soapObjectPost.addProperty("authKey", CMD5.getAuthKey());


        CCommon.printRequestData(soapObjectPost, Flag_Print_Post);

        //將準備好的參數使用envelope套件在一起
        //建立HttpTransportSE物件 這邊要丟入WebService網址
        HttpTransportSE httpTransportSE = new HttpTransportSE(str_postURL,20000);

        //將準備好的參數資料傳入envelope物件中
        envelope.setOutputSoapObject(soapObjectPost);

        // The SOAP action is the namespace followed by the method name, here WS30. A null reply is
        // reported as Err01 just below.
        objResult = getResponseDAta(httpTransportSE, "http://tempuri.org/" + METHOD_NAME, envelope);

        List<CWS30> arrRList = null;
        try {

            if(objResult == null || objResult.equals("")){
                strErrorID = "Err01";
                return  null;
            }

            // Any isSuccess other than Y returns null, with ErrUser in strErrorID and the server's
            // message in strErrMsg. If isSuccess is missing, getString throws and the call ends as
            // Err01.
            if(!objResult.getString("isSuccess").equals("Y"))
            {
                strErrorID = "ErrUser";
                strErrMsg = objResult.getString("message");
                return  null;
            }


            String resultList = objResult.getString("resultList");
            //將資料傳換JSON
            JSONArray jsonArray = new JSONArray(resultList);
            // An empty list such as [] is reported as Err01 rather than as zero results, so a
            // caller never receives an empty list.
            if(jsonArray.length() == 0){
                strErrorID = "Err01";
                return  null;
            }

            arrRList = new ArrayList<CWS30>();

            // Each key is read with getString, which throws when the key is absent, so one
            // incomplete row discards the whole list through the catch.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CWS30 itemList = new CWS30();
                itemList.LOC = jsonObject.getString("LOC");
                itemList.PTCNM = jsonObject.getString("PTCNM");
                itemList.OPDVSDAT = jsonObject.getString("OPDVSDAT");
                itemList.SHF = jsonObject.getString("SHF");
                itemList.RGSDPT = jsonObject.getString("RGSDPT");
                itemList.RGSDPTCNM = jsonObject.getString("RGSDPTCNM");
                itemList.DRNO = jsonObject.getString("DRNO");
                itemList.DRCNM = jsonObject.getString("DRCNM");
                itemList.OPDVSDAT2 = jsonObject.getString("OPDVSDAT2");
                itemList.SHF2 = jsonObject.getString("SHF2");
                itemList.rgsdpt2 = jsonObject.getString("rgsdpt2");
                itemList.RGSDPTCNM2 = jsonObject.getString("RGSDPTCNM2");
                itemList.DRNO2 = jsonObject.getString("DRNO2");
                itemList.DRCNM2 = jsonObject.getString("DRCNM2");
                itemList.OPDODRMK = jsonObject.getString("OPDODRMK");
                itemList.CHRGUID = jsonObject.getString("CHRGUID");

                arrRList.add(itemList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            strErrorID = "Err01";
            return  null;
        }
        return arrRList;
    }


    /**
     * Sends the Old* values together with PatNumber and returns true only when the server answers
     * isSuccess Y; the server's resultList is not read.
     */
    public boolean WS31(
            String HospitalID,
            String Language,
            String PatNumber,
            String OldDate,
            String OldShift,
            String OldPatient,
            String OldDrID)
    {

        String str_postURL =  getWebServicesURL(HospitalID);

        String METHOD_NAME      = "WS31";
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        JSONObject objResult = null;

        SoapObject soapObjectPost= new SoapObject("http://tempuri.org/", METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        envelope.dotNet = true;
        //對應WebServices的參數

        soapObjectPost.addProperty("hospitalID",HospitalID);
        soapObjectPost.addProperty("language",(Language == null || Language.equals(""))?mLanguage : Language );
        soapObjectPost.addProperty("patNumber",PatNumber);
        soapObjectPost.addProperty("olddat",OldDate);
        soapObjectPost.addProperty("oldshf",OldShift);
        soapObjectPost.addProperty("oldpt",OldPatient);
        soapObjectPost.addProperty("olddrid",OldDrID);
        soapObjectPost.addProperty("authKey", CMD5.getAuthKey());


        CCommon.printRequestData(soapObjectPost, Flag_Print_Post);

        //將準備好的參數使用envelope套件在一起
        //建立HttpTransportSE物件 這邊要丟入WebService網址
        HttpTransportSE httpTransportSE = new HttpTransportSE(str_postURL,20000);

        //將準備好的參數資料傳入envelope物件中
        envelope.setOutputSoapObject(soapObjectPost);

        objResult = getResponseDAta(httpTransportSE, "http://tempuri.org/" + METHOD_NAME, envelope);

        boolean bSuccess = false;
        try {

            if(objResult == null || objResult.equals("")){
                strErrorID = "Err01";
                return  false;
            }

            // Unlike WS30 and WS32, a server-side failure does not return early: ErrUser and the
            // message are set, and bSuccess stays false.
            if(objResult == null || !objResult.getString("isSuccess").equals("Y"))
            {
                strErrorID = "ErrUser";
                strErrMsg = objResult.getString("message");
            }
            else
        {
            bSuccess=true;
        }

        } catch (JSONException e) {
            // A JSONException returns false without setting Err01. strErrorID stays empty if
            // isSuccess was missing, or stays ErrUser if only message was missing.
            bSuccess = false;
            e.printStackTrace();
        }
        return bSuccess;
    }


    /**
     * Sends the patient's identity plus two sets of date, department, doctor and shift, the second
     * with its own HospitalID2. It returns one CWS32 built from the first result row; the endpoint
     * is still chosen by HospitalID alone.
     */
    public CWS32 WS32(
            String HospitalID,
            String Language,
            String PatNumber,
            String IDNumber,
            String IDType,
            String Birthday,
            String IP,
            String OPDVsDat,
            String RGSDpt,
            String DrNo,
            String SHF,
            String HospitalID2,
            String OPDVsDat2,
            String RGSDpt2,
            String DrNo2,
            String SHF2)
    {

        String str_postURL =  getWebServicesURL(HospitalID);

        String METHOD_NAME      = "WS32";
        strErrorID = "";
        strErrMsg = "";
        strNotices = "";
        JSONObject objResult = null;

        SoapObject soapObjectPost= new SoapObject("http://tempuri.org/", METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        envelope.dotNet = true;
        //對應WebServices的參數

        soapObjectPost.addProperty("hospitalID",HospitalID);
        soapObjectPost.addProperty("language",(Language == null || Language.equals(""))?mLanguage : Language );
        soapObjectPost.addProperty("patNumber",PatNumber);
        soapObjectPost.addProperty("idNumber",IDNumber);
        soapObjectPost.addProperty("idType",IDType);
        soapObjectPost.addProperty("birthday",Birthday);
        soapObjectPost.addProperty("IP",IP);
        soapObjectPost.addProperty("opdvsdat",OPDVsDat);
        soapObjectPost.addProperty("rgsdpt",RGSDpt);
        soapObjectPost.addProperty("drno",DrNo);
        soapObjectPost.addProperty("shf",SHF);
        soapObjectPost.addProperty("hospitalID2",HospitalID2);
        soapObjectPost.addProperty("opdvsdat2",OPDVsDat2);
        soapObjectPost.addProperty("rgsdpt2",RGSDpt2);
        soapObjectPost.addProperty("drno2",DrNo2);
        soapObjectPost.addProperty("shf2",SHF2);
        soapObjectPost.addProperty("authKey", CMD5.getAuthKey());


        CCommon.printRequestData(soapObjectPost, Flag_Print_Post);

        //將準備好的參數使用envelope套件在一起
        //建立HttpTransportSE物件 這邊要丟入WebService網址
        HttpTransportSE httpTransportSE = new HttpTransportSE(str_postURL,20000);

        //將準備好的參數資料傳入envelope物件中
        envelope.setOutputSoapObject(soapObjectPost);

        objResult = getResponseDAta(httpTransportSE, "http://tempuri.org/" + METHOD_NAME, envelope);

        CWS32 itemList = null;
        try {

            if(objResult == null || objResult.equals("")){
                strErrorID = "Err01";
                return  null;
            }

            if(!objResult.getString("isSuccess").equals("Y"))
            {
                strErrorID = "ErrUser";
                strErrMsg = objResult.getString("message");
                return  null;
            }


            String resultList = objResult.getString("resultList");
            //將資料傳換JSON
            JSONArray jsonArray = new JSONArray(resultList);
            // As in WS30, an empty result list is reported as Err01 and null is returned.
            if(jsonArray.length() == 0){
                strErrorID = "Err01";
                return  null;
            }


            // Only row 0 is read, and any further rows are ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null){
                strErrorID = "Err01";
                return  null;
            }

            // itemList is created only after every check has passed, and that decides what the
            // catch blocks below return.
            itemList = new CWS32();

            itemList.patNumber = jsonObject.getString("patNumber");
            itemList.PtCName = jsonObject.getString("PtCName");
            itemList.SQNO = jsonObject.getString("SQNO");
            itemList.TM = jsonObject.getString("TM");
            itemList.SITE = jsonObject.getString("SITE");


        } catch (JSONException e) {
            // A failure before itemList is created returns null. A failure while its fields are
            // being read returns a partly filled CWS32, so a non-null result can still come with
            // Err01.
            e.printStackTrace();
            strErrorID = "Err01";
            return  itemList;
        } catch (Exception ex){
            // Any other exception, runtime ones included, is handled the same way as a
            // JSONException.
            ex.printStackTrace();
            strErrorID = "Err01";
            return  itemList;
        }

        return itemList;

    }
}
