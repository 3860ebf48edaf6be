/*
 * Cancels one outpatient registration through the WS08 SOAP method and reports the outcome in a
 * CCancelReg, plus this object's error and notice fields. The caller's number goes into patNumber
 * or idNumber depending on idType, together with the slot's date, department, time, doctor and
 * room. On a Y reply the first result row's memo becomes strNotices; on any other reply isSuccess
 * is set to N and the server message is kept in strErrMsg.
 */
package tw.org.renmevik.phonereg.M04_RegQuery.BaseClass;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;

public class CWS08_CancalReg
{
  public String strErrorID = "";
  public String strErrMsg = "";
  public String strNotices = ""; 

  private String METHOD_NAME = "WS08";
     
  /**
   * The language and patNo arguments are not sent; an empty language and an empty ip go out
   * instead. A null idType throws before the try block.
   */
  public CCancelReg doCancelReg(String hospitalID, String language, String brithday, String idType
		  , String patNumber, String opdDate, String deptID, String roomID, String opdTimeID, String patNo, String doctorID)
  {
	  // Only isSuccess is set below, and only when a reply is parsed; after a timeout or other
	  // exception it stays null, so callers must read strErrorID.
	  CCancelReg objCCancelReg = new CCancelReg();
	  CWebServiceBase.getWebServicesURL(hospitalID);
      String strURL = "http://tempuri.org/" + METHOD_NAME;

      //--- 重置 Error
      strErrorID = "";
      strErrMsg = "";
      strNotices = "";
      
      SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
      envelope.dotNet = true;
      String strPatNo = CWebServiceBase.checkNull(patNumber);
      
      // Inputs
	  request.addProperty("hospitalID", hospitalID);
	  request.addProperty("language", "");
	  // idType "1" puts the upper-cased number in patNumber and other types put it in idNumber;
	  // the unused field is sent empty.
	  if (idType.equals("1")) {
		  request.addProperty("patNumber", strPatNo.toUpperCase());
		  request.addProperty("idNumber", "");
	  } else {
		  request.addProperty("patNumber", "");
		  request.addProperty("idNumber", strPatNo.toUpperCase());
	  }
	  request.addProperty("idType", idType);
	  request.addProperty("birthday", brithday);
	  request.addProperty("opdDate", opdDate);
	  request.addProperty("deptID", deptID);
	  request.addProperty("opdTimeID", opdTimeID);
	  request.addProperty("doctorID", doctorID);
	  request.addProperty("roomID", roomID);
	  request.addProperty("authKey", CMD5.getAuthKey());
	  request.addProperty("ip", "");

      envelope.setOutputSoapObject(request);

      HttpsTransportSE httpsTransport = new HttpsTransportSE(
			  CWebServiceBase.getWebServicesDomain(hospitalID), 443,
              CWebServiceBase.getWebServicesFile(hospitalID), 30000);
      try
      {
    	   CWebServiceBase.doBindCert(httpsTransport);

    	   httpsTransport.call(strURL, envelope);
 
    	   SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
           JSONObject resultJSON = new JSONObject(resultRequestSOAP.getProperty(0).toString());
           if(resultJSON.getString("isSuccess").equals("Y")){
	    	   // Copied from the reply, so it is always "Y" here.
	    	   objCCancelReg.isSuccess = resultJSON.getString("isSuccess");
	    	   String resultList = resultJSON.getString("resultList");
	    	   JSONArray jsonArray = new JSONArray(resultList);
	    	   // Only the first row is read, for its memo. An empty resultList leaves no memo.
	    	   if (jsonArray.length() > 0) {
	    		   JSONObject childJSON = jsonArray.getJSONObject(0);
	    		   strNotices = childJSON.getString("memo");
	    	   }
           }
           else
           {
        	   objCCancelReg.isSuccess = "N";
      	       this.strErrorID = "ErrUser";
      	       this.strErrMsg = "[H]" + resultJSON.getString("message"); 
           }
      }
      catch (SocketTimeoutException e)
      {
    	  // Timeout: unlike the registration query, strErrMsg here also carries the exception
    	  // text.
    	  this.strErrorID = "Err03";
    	  this.strErrMsg = "System Error\n\n" + e.toString();
      }
      catch (Exception e)
      {
          this.strErrorID = "Err01";
          this.strErrMsg = "System Error\n" + e.toString();
      }
      return objCCancelReg;
  }
}
