/*
 * Reports an action on one notification to the WS25 SOAP service and returns the processing
 * records it sends back. The flow matches the notification-list call: a connectivity check, a
 * request carrying hospital, device, notification ID, action and auth key, an HTTPS call, and then
 * parsing of the JSON string held in the response's first property. Each result entry yields a
 * processTime/memo pair. Failures return an empty array and set the static strErrorID/strErrMsg
 * pair, which every call clears at the start.
 */
package tw.org.renmevik.phonereg.M05.BaseClass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CNotificationRead
{

  public String memo;
  public String processTimeString;

  /**
   * Err02 when offline, ErrUser with the service message prefixed by "[H]", Err03 on a socket
   * timeout, Err01 on other exceptions; empty after a successful call.
   */
  public static String strErrorID = "";
  public static String strErrMsg = "";

  public static String METHOD_NAME = "WS25";

  public static CNotificationRead[] setNotificationRead(String hospitalID, String deviceID, String notificationID, String action)
  {
    strErrorID = "";
    strErrMsg = "";
    if (CWebServiceBase.isOnline() == false)
    {
      strErrorID = "Err02";
      strErrMsg = "連線錯誤";
      return (new CNotificationRead[0]);
    }

    CWebServiceBase.getWebServicesURL(hospitalID);

    //設定 ws & 取得資料
    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
    String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.dotNet = true;

    request.addProperty("hospitalID", hospitalID);
    // The language parameter is always sent empty.
    request.addProperty("language", "");
    request.addProperty("deviceID", deviceID);
    request.addProperty("notificationID", notificationID);
    request.addProperty("action", action);
    String strAuthKey = CMD5.getAuthKey();
    request.addProperty("authKey", strAuthKey);

    envelope.setOutputSoapObject(request);
    // Uses port 443 on the hospital's resolved host and path, with a 30000 ms timeout.
    HttpsTransportSE transport = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(hospitalID), 443, CWebServiceBase.getWebServicesFile(hospitalID), 30000);

    SoapObject RX;
    JSONObject object;
    JSONArray jsonArray;
    JSONObject jsonObject;
    CNotificationRead[] tmpArrNotificationRead;

    tmpArrNotificationRead = new CNotificationRead[0];

    try
    {
      CWebServiceBase.doBindCert(transport);
      transport.call(SOAP_ACTION, envelope);
      RX = (SoapObject) envelope.bodyIn;

      object = new JSONObject(RX.getProperty(0).toString());
      // Any value other than exactly "Y", including "y", is treated as a failure reported by the
      // service.
      if (object.getString("isSuccess").equals("Y"))
      {
        String strJSONString = object.getString("resultList");

        jsonArray = new JSONArray(strJSONString);

        // If an entry lacks "processTime" or "memo", the exception handler below replaces this
        // partly filled array with an empty one.
        tmpArrNotificationRead = new CNotificationRead[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++)
        {
          jsonObject = jsonArray.getJSONObject(i);

          CNotificationRead tmpNotificationRead;

          tmpNotificationRead = new CNotificationRead();
          // The service key is processTime, but the value is stored under processTimeString.
          tmpNotificationRead.processTimeString = jsonObject.getString("processTime");
          tmpNotificationRead.memo             = jsonObject.getString("memo");
          tmpArrNotificationRead[i] = tmpNotificationRead;
        }
      }
      else
      // Error - 回傳訊息
      {
        strErrorID = "ErrUser";
        strErrMsg = "[H]" + object.getString("message");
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
        tmpArrNotificationRead = new CNotificationRead[0];
    }
    return tmpArrNotificationRead;
  }

}
