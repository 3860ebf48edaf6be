/*
 * Fetches a hospital's notification list for one device from the WS24_2 SOAP service and turns
 * each JSON entry into a CNotificationList record. The static method checks connectivity, builds
 * the request with an auth key and calls the service over HTTPS. It then parses the JSON string
 * found in the response body's first property. It reports its outcome in two ways: the returned
 * array, which is empty on any failure, and the static strErrorID/strErrMsg pair. Callers read
 * that pair after the call, and each call resets it first.
 */
package tw.org.renmevik.phonereg.M05.BaseClass;

import android.content.Context;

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

public class CNotificationList
{
  public String notificationID;
  public String title;
  public String autor;
  public String pushDateTime;
  public String contentType;
  public String content;
  public String isRead;
  public String PUSHURL;

  /**
   * Shared by all callers and overwritten on each call: empty on success, Err02 when offline,
   * ErrUser when the service answers with isSuccess other than "Y", Err03 on a socket timeout, and
   * Err01 on any other exception.
   */
  public static String strErrorID = "";
  public static String strErrMsg = "";

  public static String METHOD_NAME = "WS24_2";
  public static CNotificationList[] getNotificationList(Context activity, String hospitalID,String deviceID, String notificationID)
  {
    strErrorID = "";
    strErrMsg = "";
    if (CWebServiceBase.isOnline() == false)
    {
      strErrorID = "Err02";
      strErrMsg = "連線錯誤";
      // Returns before any network work, so no request is built while offline.
      return (new CNotificationList[0]);
    }

    CWebServiceBase.getWebServicesURL(hospitalID);

    //設定 ws & 取得資料
    String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.dotNet = true;
    request.addProperty("language", "");
    request.addProperty("hospitalID", hospitalID);
    request.addProperty("deviceID", deviceID);
    request.addProperty("notificationID", notificationID);

    String strAuthKey = CMD5.getAuthKey();
    request.addProperty("authKey", strAuthKey);

    CWebServiceBase.logRequest(request);
    envelope.setOutputSoapObject(request);
    // Connects on port 443 to the host and path resolved for this hospital, with a 30000 ms (30
    // second) timeout.
    HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);

    
    SoapObject RX;
    JSONObject object;
    JSONArray jsonArray;
    JSONObject jsonObject;
    CNotificationList[] tmpArrNotificationList;
    
    tmpArrNotificationList = new CNotificationList[0];
    
    try
    {
      CWebServiceBase.doBindCert(transport);
      transport.call(SOAP_ACTION, envelope);
      CCommonAPI.DLog(METHOD_NAME, envelope.bodyIn.toString());
      RX = (SoapObject) envelope.bodyIn;

      // The service wraps its JSON reply as a string in the first property; getString throws if
      // isSuccess is missing, and that lands in the Exception handler.
      object = new JSONObject(RX.getProperty(0).toString());
      if (object.getString("isSuccess").equals("Y"))
      {
     
        String strJSONString = object.getString("resultList");

        jsonArray = new JSONArray(strJSONString);

        // The array is sized before the loop; if a later entry throws, the catch below replaces it
        // with an empty array.
        tmpArrNotificationList = new CNotificationList[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++)
        {            
          jsonObject = jsonArray.getJSONObject(i);

          CNotificationList tmpNotificationList;

          tmpNotificationList = new CNotificationList();
          // getString throws for any missing key, so all eight of these fields must be present in
          // every entry.
          tmpNotificationList.notificationID = jsonObject.getString("notificationID");
          tmpNotificationList.title          = jsonObject.getString("title");
          tmpNotificationList.autor          = jsonObject.getString("autor");
          tmpNotificationList.pushDateTime   = jsonObject.getString("pushDateTime");
          tmpNotificationList.contentType    = jsonObject.getString("contentType");
          tmpNotificationList.content        = jsonObject.getString("content");
          tmpNotificationList.isRead         = jsonObject.getString("isRead");
          tmpNotificationList.PUSHURL        = jsonObject.getString("PUSHURL");
          tmpArrNotificationList[i] = tmpNotificationList;
        } 
      }
      else
      // Error - 回傳訊息
      {
        strErrorID = "ErrUser";
        strErrMsg = object.getString("message");
      }
    }
    catch (SocketTimeoutException e)
    {
      strErrorID = "Err03";
      strErrMsg = "System Error\n\n" + e.toString();
    }
    catch (Exception e)
    {
        strErrorID = "Err01";
        strErrMsg = "System Error 01\n\n" + e.toString();
        tmpArrNotificationList = new CNotificationList[0];
    }
    return tmpArrNotificationList;
  }

}
