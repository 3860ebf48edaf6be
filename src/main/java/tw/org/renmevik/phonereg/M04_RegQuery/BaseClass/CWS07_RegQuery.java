/*
 * Queries a patient's outpatient registrations over SOAP and turns the JSON reply into
 * CRegisterion objects. A call first resets the error fields, then asks CPat.WS11_GETPATIENT about
 * the patient: some result codes end the call with an error, and the others set the isFirst flag
 * sent to the server. The request goes over HTTPS, the reply's first property is parsed as JSON,
 * and each resultList row becomes one array element. Failures inside the request and parsing are
 * caught; they leave an empty array and set strErrorID and strErrMsg for the caller to inspect.
 */
package tw.org.renmevik.phonereg.M04_RegQuery.BaseClass;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.dataclass.Common.CPat;

public class CWS07_RegQuery
{
	  /**
	   * Outcome of the last call: strErrorID stays empty on success, and strErrMsg holds either a
	   * short code or message text depending on the branch.
	   */
	  public String strErrorID = "";
	  public String strErrMsg = "";
	  public String strNotices = ""; 
	  /**
	   * Set from each row's name, so it ends as the last row's name; it is not cleared at the
	   * start of a call, so an empty result keeps an earlier value.
	   */
	  public String strUserName = ""; 
	  /**
	   * When CgmhActivity.isVedioQry is set, the query overwrites this field with the video-only
	   * name, and it stays that way for later calls on the same instance.
	   */
	  private String METHOD_NAME = "WS07e1_videotel3";
	  private String METHOD_NAME_VEDIO_ONLY = "WS07e1_videotel2_videoonly";
	  /**
	   * The language argument is not used; an empty language is sent. idType is compared outside
	   * the try block, so a null idType throws to the caller.
	   */
	  public CRegisterion[] queryRegistration(String hospitalID, String language, String patNumber, String idType, String brithday, String idNumber)
	  {
		  CRegisterion[] myRegList = new CRegisterion[0];
		  CWebServiceBase.getWebServicesURL(hospitalID);
		  if(CgmhActivity.isVedioQry){
			  METHOD_NAME = METHOD_NAME_VEDIO_ONLY; 
		  }
		  // Built after the possible switch, so the SOAP action names the method actually called.
		  String strURL = "http://tempuri.org/" + METHOD_NAME;
		  CCommonAPI.DLog("METHOD_NAME", METHOD_NAME);         

		  //--- 重置 Error
		  strErrorID = "";
		  strErrMsg = "";
		  strNotices = "";
		
		  //--- 查詢病患資料，決定是否為初診
		  String isFirst = "";
		  
		  // Codes 99, 97 and 98 return the empty array before any request is made; 0 sends isFirst
		  // N, and any other code sends Y.
		  switch (CPat.WS11_GETPATIENT(hospitalID, patNumber, idType, brithday, idNumber))
		  {
			  case 99:
				  this.strErrorID = "ErrUser";
				  this.strErrMsg = "Err01";
				  return myRegList;
			  case 97:
				  this.strErrorID = "ErrUser";
				  this.strErrMsg="Err03";
				  return myRegList;
			  case 98 :
				  this.strErrorID = "ErrUser";
				  this.strErrMsg = CPat.strsErrMsg;
				  return myRegList;
			  case 0:
				  isFirst = "N";
			      break;
			  default:
				  isFirst = "Y";
		  }

		  SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		  // dotNet switches ksoap2 to .NET-style encoding of the request properties.
		  envelope.dotNet = true;

		  String strPatNo = CWebServiceBase.checkNull(patNumber);
		  
		  // Inputs
		  request.addProperty("hospitalID", hospitalID);
		  request.addProperty("language", "");
		  request.addProperty("isFirst", isFirst);
		  // idType "1" sends the upper-cased number as patNumber; any other type sends it as
		  // idNumber. In both cases the other field is sent empty.
		  if (idType.equals("1")) {
			  request.addProperty("patNumber", strPatNo.toUpperCase());
			  request.addProperty("idNumber", "");
		  } else {
			  request.addProperty("patNumber", "");
			  request.addProperty("idNumber", strPatNo.toUpperCase());
		  }
		  request.addProperty("idType", idType);
		  request.addProperty("birthday", brithday);
		  request.addProperty("authKey", CMD5.getAuthKey());

		  CWebServiceBase.logRequest(request);
		  envelope.setOutputSoapObject(request);

		  // Port 443 with a 30000 ms timeout; hitting the timeout lands in the
		  // SocketTimeoutException branch below.
		  HttpsTransportSE httpsTransport = new HttpsTransportSE(
				  CWebServiceBase.getWebServicesDomain(hospitalID), 443,
				  CWebServiceBase.getWebServicesFile(hospitalID), 30000);
		  try
		  {
			  CWebServiceBase.doBindCert(httpsTransport);

			  List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();

			  // Asks the server to close the connection after this exchange.
			  headerList.add(new HeaderProperty("Connection", "close"));

			  httpsTransport.call(strURL, envelope, headerList);
		      SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;

              CCommonAPI.DLog(METHOD_NAME, resultRequestSOAP.toString());

              // The reply's first property is a JSON string; isSuccess is always read, and message
              // is read only on failure.
              JSONObject resultJSON = new JSONObject(resultRequestSOAP.getProperty(0).toString());
              
		      if (resultJSON.getString("isSuccess").equals("Y"))
		      {
		    	  String resultList = resultJSON.getString("resultList");
		    	  
		    	  // The array is assigned before rows are parsed. If a row lacks a key read with
		    	  // getString, the exception branch replaces this partly filled array with an
		    	  // empty one.
		    	  JSONArray jsonArray = new JSONArray(resultList);
		    	  
		    	  // 初始化
			      myRegList = new CRegisterion[jsonArray.length()];
			      for(int i=0; i<jsonArray.length(); i++){
			    	  JSONObject childJSON = jsonArray.getJSONObject(i);
                      CCommonAPI.DLog("@@@@", "child data= " + childJSON.toString());

			    	  CRegisterion objRegisterion = new CRegisterion();

				      objRegisterion.OPDDate = childJSON.getString("opdDate");
				      objRegisterion.OPDTimeID = childJSON.getString("opdTimeID");
				      objRegisterion.roomID = childJSON.getString("roomID");
				      objRegisterion.divName = childJSON.getString("deptName");
				      objRegisterion.OPDSECTION = childJSON.getString("deptID");
				      objRegisterion.regNumber = childJSON.getString("regNumber");
				      objRegisterion.doctorCName = childJSON.getString("doctorName");
				      objRegisterion.doctorId = childJSON.getString("doctorID");
				      objRegisterion.subDoctorCName = childJSON.getString("subDoctorName");
				      objRegisterion.ESTIDATETIME = childJSON.getString("estiTime");
				      objRegisterion.roomLocation = childJSON.getString("roomLocation");
				      objRegisterion.calledNumber = childJSON.getString("calledNumber");
				      objRegisterion.name = childJSON.getString("name");
				      objRegisterion.hospitalId = hospitalID;
				      // hospitalId defaults to the requested hospitalID and is replaced per row
				      // when the row carries its own.
				      if(childJSON.has("hospitalID")) // 有回傳院區代碼時以回傳值為準
				          objRegisterion.hospitalId = childJSON.getString("hospitalID");
				      
				      if(childJSON.has("hospitalName")) // 醫院名稱
				    	  objRegisterion.hospitalName = childJSON.getString("hospitalName");
				      
				      objRegisterion.idNumber = childJSON.getString("idNumber");
				      objRegisterion.videodpt = childJSON.getString("videodpt");
				      objRegisterion.videouse = childJSON.getString("videouse");
				      objRegisterion.videourl = childJSON.getString("videourl");
				      objRegisterion.videoestiTime = childJSON.getString("videoestiTime"); 
				      objRegisterion.WebdeptID = childJSON.getString("WebdeptID"); 
				      objRegisterion.pointID = childJSON.getString("pointID"); 

				      // These three keys are optional and default to empty strings, unlike the
				      // getString reads above, which throw when a key is missing.
				      objRegisterion.insuuid = childJSON.has("insuuid")? childJSON.getString("insuuid"):""; 
				      objRegisterion.insuuidNM = childJSON.has("insuuidNM")? childJSON.getString("insuuidNM"):""; 
				      objRegisterion.CkeckingDate = childJSON.has("CkeckingDate")? childJSON.getString("CkeckingDate"):""; 

				      this.strUserName = childJSON.getString("name");
				      if(childJSON.has("ques"))
				    	  objRegisterion.ques = childJSON.getString("ques").toString(); 
				      CCommonAPI.DLog("ques", objRegisterion.ques.toString());
				      if(childJSON.has("toccques"))
				    	  objRegisterion.toccques = childJSON.getString("toccques").toString(); 
					  // Uses the hospitalID parameter, not the per-row hospitalId set above, so
					  // regCode always starts with the requested hospital.
					  objRegisterion.regCode = hospitalID + objRegisterion.OPDDate + objRegisterion.OPDTimeID + objRegisterion.doctorId;
					  
				      myRegList[i] = objRegisterion;
				      
				      CCommonAPI.DLog("myRegList[i].ques", objRegisterion.ques.toString());
				      
			      }
		      }
		      else
		      {
		    	  // Server-side failure: the array stays empty and the server's message becomes
		    	  // strErrMsg.
		    	  this.strErrorID = "ErrUser";
		    	  this.strErrMsg = resultJSON.getString("message");
		      }
		  }
		  catch (SocketTimeoutException e)
		  {
			  // The timeout arises before the array is replaced, so the empty array is returned;
			  // strErrMsg stays empty in this branch.
			  this.strErrorID = "Err03";
		  }
		  catch (Exception e)
		  {
			  CCommonAPI.DLog("Err01", e.toString());
			  myRegList = new CRegisterion[0];
			  this.strErrorID = "Err01";
			  this.strErrMsg = "System Error\n" + e.toString();
		  }
		  return myRegList;
	  }
	  

}
