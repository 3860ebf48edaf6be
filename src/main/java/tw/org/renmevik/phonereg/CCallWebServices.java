/*
 * Wraps the hospital app's web-service operations. Most public methods build a ksoap2 request
 * named after one operation under NAMESPACE_01 and post it to the address from getWebServicesURL,
 * which ignores its argument. Each then parses property 0 of the reply body as a JSON string and
 * maps its resultList entries into dataclass objects when isSuccess is "Y". Most methods report
 * problems through the instance fields strErrorID and strErrMsg instead of throwing, and return an
 * empty array, null or a default object, so a caller must read those fields on the same instance
 * right after the call. The static GETPATIENT and getRGSDPTTC report through the static strs*
 * fields instead. A few methods differ: getPOI and the two TOCC methods exchange plain JSON over
 * HTTPS, and WS180, WA01 and WA02 rethrow transport failures.
 */
package tw.org.renmevik.phonereg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

import tw.org.renmevik.phonereg.dataclass.CCTInfo;
import tw.org.renmevik.phonereg.dataclass.CCancelReg;
import tw.org.renmevik.phonereg.dataclass.CCancerScreening;
import tw.org.renmevik.phonereg.dataclass.CDeptInfo;
import tw.org.renmevik.phonereg.dataclass.CDevice;
import tw.org.renmevik.phonereg.dataclass.CEXMTYPE;
import tw.org.renmevik.phonereg.dataclass.CExmDat;
import tw.org.renmevik.phonereg.dataclass.CFirstRegister;
import tw.org.renmevik.phonereg.dataclass.CHExamReg;
import tw.org.renmevik.phonereg.dataclass.CMedAllergy;
import tw.org.renmevik.phonereg.dataclass.CMedSearchList;
import tw.org.renmevik.phonereg.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.dataclass.CNews;
import tw.org.renmevik.phonereg.dataclass.CNotificationItem;
import tw.org.renmevik.phonereg.dataclass.CNotificationList;
import tw.org.renmevik.phonereg.dataclass.CNotificationRead;
import tw.org.renmevik.phonereg.dataclass.CODPDate;
import tw.org.renmevik.phonereg.M06.BaseClass.COPDSeq;
import tw.org.renmevik.phonereg.M11.dataclass.CPersonalRegRecord;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.M04_RegQuery.BaseClass.CRegisterion;
import tw.org.renmevik.phonereg.dataclass.CSHF;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedule;
import tw.org.renmevik.phonereg.M03_Reg.BaseClass.CSchedulePeriod;
import tw.org.renmevik.phonereg.dataclass.CWS59C;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.common.CMD5;

/**
 * Every call rewrites the instance status fields strErrorID, strErrMsg and (in most methods)
 * strNotices. If one instance is shared by concurrent threads, one call's outcome can be read as
 * another's, so each caller should read the fields on its own thread right after its own call.
 */
public class CCallWebServices {
	//Key
	protected static final String CIDT_COM_ID = "53241485";
	/**
	 * These are the keys getResult looks up through getObjectFromJson. That helper upper-cases
	 * both the reply's keys and the lookup key, so "isSuccess", "IsSuccess" and "ISSUCCESS" in a
	 * reply all match. The per-operation methods below use exact-case getString with literal names
	 * instead.
	 */
	protected static final String Key_ResultList = "resultList";
	protected static final String Key_Success = "isSuccess";
	protected static final String Key_Message = "message";
	
	//webServices
	protected static final String NAMESPACE_01 = "http://tempuri.org/";
	protected static final String NAMESPACE_02 = "http://app.hospital.example/";
	
	protected static final String WS02 = "WS02";
	protected static final String WS48 = "WS48";
	protected static final String WS66 = "WS66";
	protected static final String WS73 = "WS73";
	protected static final String WS76 = "WS76";
	protected static final String WS77 = "WS77";
	protected static final String WS78 = "WS78";
	protected static final String WS79 = "WS79";
	protected static final String WS80 = "WS80";
	protected static final String WS81 = "WS81";
	protected static final String WS92 = "WS92";
	protected static final String WSG01 = "WSG01";
	protected static final String WSG02 = "WSG02";
	protected static final String WSG03 = "WSG03";
	  
	/**
	 * Mode flags handed to CCommon.printRequestData; getResponseDAta passes Flag_Print_Response
	 * after a call returns. They are static and not final, so a change made anywhere affects every
	 * instance.
	 */
	protected static int Flag_Print_Post = 1;
	protected static int Flag_Print_Response = 2;
	
	//TimeOut
	protected static final int TimeOut = 20*1000; 
	//Current Language
	protected static String mLanguage = "Zh-TW";
	  
	/**
	 * The two spellings differ only in the case of the first letter. The requests built in this
	 * class send either "" or a caller-supplied value as language. Both fields are static and
	 * mutable, so a change is shared by all instances.
	 */
	protected static String mLanguage2 = "zh-TW";
	
	/**
	 * Static output of GETPATIENT. It is cleared when GETPATIENT starts and set from the first
	 * reply entry only when the patient already exists (return code 0). Because it is static,
	 * every instance sees it, and the next lookup from any thread overwrites it.
	 */
	public static String patNumber;
	/**
	 * Static error fields written only by the static methods GETPATIENT and getRGSDPTTC, which
	 * cannot reach the instance fields. Neither method clears them on success, so a value from an
	 * earlier failure can still be there after a later good call.
	 */
	public static String strsErrMsg;
	public static String strsErrorID;
	/**
	 * Name from the WS11 reply for an existing patient. It stays "" for a first-time patient and
	 * after any failure, because GETPATIENT clears it before the request.
	 */
	public static String strsUserName;
	/**
	 * Private markers that this class only ever sets to "", at the start of the member-account
	 * calls WSH10 to WSH17.
	 */
	private String IdentifyKey;
	private String isExist;
	/**
	 * Outcome of the last instance call. strErrorID is "" on success, "Err01" for a general
	 * exception, "Err02" when isOnline failed, "Err03" for a socket timeout, and "ErrUser" when
	 * the server answered with isSuccess other than "Y". strErrMsg then holds the server message
	 * or the exception text.
	 */
	public String strErrMsg;
	public String strErrorID;
	/**
	 * Extra text from a successful reply: WS05, WS06 and WS08 copy the first entry's memo here.
	 * Several methods (for example WS02, WS03, WS23) do not reset it, so it can still hold text
	 * from an earlier call.
	 */
	public String strNotices;
	/**
	 * Set by queryRegistration from each returned registration in turn, so it ends up holding the
	 * name on the last entry of the list.
	 */
	public String strUserName;
	
	//用來儲存錯誤代碼,後續再定義錯誤訊息
	private void initMsg()
 	{
 		// Clears the three status fields so a previous call's outcome cannot be mistaken for this
 		// one's. A successful call leaves all three empty.
 		strErrorID = "";
 		strErrMsg = "";
 		strNotices = "";
 	}
	
	/**
	 * Generic SOAP 1.2 caller for subclasses. It returns the raw reply body on success and null
	 * after any exception, with "Err01" set. A SocketTimeoutException is not singled out here, so
	 * a timeout is also reported as "Err01", not "Err03". A non-null result can still contain an
	 * application-level rejection inside its JSON, which the caller must check.
	 */
	protected SoapObject initSoap(String MethodName, SoapObject request,String NAMESPACE, String URL)
	{
		initMsg();
		// The SOAP action is the namespace followed directly by the operation name, for example
		// NAMESPACE_01 + "WS02". The server dispatches on this, so it must match the operation in
		// the request.
		String SOAP_ACTION = NAMESPACE + MethodName;
		// Wrap request in Soap envelope . 
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12); ;
	    // dotNet makes ksoap2 serialize parameters in the form .NET ASMX services expect. Every
	    // SOAP call in this class sets it.
	    envelope.dotNet = true;		
	    LogUtils.debug("HOSPAPP", MethodName + ">" + (request!=null ? request.toString() : "null"));
	    //add your parma to envelope
	    envelope.setOutputSoapObject(request);
	    // Create HTTP call object 
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,30000); 
	    // header connection close
	    ArrayList headerList = new ArrayList();
	    // Asks the server to close the socket after answering, so no keep-alive connection is
	    // reused between calls. The header list goes only to this call.
	    headerList.add(new HeaderProperty("Connection", "close"));  
	    LogUtils.debug("HOSPAPP", MethodName);
	    try {
	    	// Blocks until the reply arrives or the 30-second transport timeout expires, so this
	    	// must not run on Android's main thread.
	    	androidHttpTransport.call(SOAP_ACTION, envelope,headerList);
	    	return (SoapObject)envelope.bodyIn;
	    	
		} 
		catch (Exception e) 
		{
			// Any failure of the call or of the cast below ends here. It is reported as "Err01",
			// with the exception text after a "System Error 2" prefix.
			e.printStackTrace();
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
			return null;
		}
	}
	
	/**
	 * Like initSoap, but also interprets the JSON reply. It returns resultList only when isSuccess
	 * is "Y" and the list is non-empty. Every other outcome returns null, and strErrorID tells
	 * them apart: "Err01" with an empty message for an empty list, "ErrUser" with the server
	 * message for a rejection, "Err01" with exception text for a failure, or "" when the reply
	 * body was null.
	 */
	protected JSONArray getResult(String MethodName, SoapObject request,String NAMESPACE, String URL)
	{
		initMsg();
		String SOAP_ACTION = NAMESPACE + MethodName;
		// Wrap request in Soap envelope . 
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12); ;
	    envelope.dotNet = true;		
	    LogUtils.debug("HOSPAPP", MethodName + ">" + (request!=null ? request.toString() : "null"));
	    //add your parma to envelope
	    envelope.setOutputSoapObject(request);
	    // Create HTTP call object 
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,30000); 
	    // header connection close
	    ArrayList headerList = new ArrayList();
	    headerList.add(new HeaderProperty("Connection", "close"));  
	    LogUtils.debug("HOSPAPP", MethodName);
	    try {
	    	androidHttpTransport.call(SOAP_ACTION, envelope,headerList);
	    	// A null bodyIn skips the whole block below and falls to the final return null with
	    	// strErrorID still "".
	    	SoapObject soapBody = (SoapObject)envelope.bodyIn;
	    	

	    	if(soapBody!=null)
	    	{
	    		LogUtils.debug("HOSPAPP", soapBody.toString());	    		
	    		// The service wraps its JSON as the text of the first property of the SOAP body;
	    		// parsing it throws JSONException into the catch when the text is not a JSON
	    		// object.
	    		JSONObject response = new JSONObject(soapBody.getProperty(0).toString());
	    		
	    		Log.d("response",soapBody.getProperty(0).toString());
	    		//回應成功
	    		if(((String)getObjectFromJson(response, Key_Success)).equals("Y"))
	    		{
		    		// The cast needs resultList to be a real JSON array in the reply. If the
		    		// server sends it as a string, the ClassCastException lands in the catch. The
		    		// per-operation methods avoid this by calling getString and parsing the text
		    		// again.
		    		JSONArray resultList = (JSONArray) getObjectFromJson(response, Key_ResultList);
		    		if (resultList!=null && resultList.length()>0)
		    		{
			    		return resultList;
		    		}
		    		else
		    		{
		    			// A successful reply with an empty list is reported as "Err01" with
		    			// strErrMsg left empty by initMsg. Callers can tell it from an exception
		    			// only by that empty message.
		    			strErrorID = "Err01";
		    			return null;
		    		}
	    		}
	    		else
	    		{
	    			// Rejection path: the server's message is copied for display, and control
	    			// falls through to return null.
	    			strErrorID = "ErrUser";
	    			strErrMsg = (String)getObjectFromJson(response,Key_Message);
	    		}
	    	}	    	
	    	return null;
		} 
		catch (Exception e) 
		{			
			// Transport, cast and parse failures all map to "Err01" here. No separate timeout code
			// is produced.
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + e.toString();
			return null;
		}
	}
	
	//WS10
	@SuppressLint("DefaultLocale")
	public COPDSeq[] getCOPDSeqListByPatient(String strHospitalID,String idNumberOrPatNumber, String birthDay,String idType)
	{ 
		 // WS10: queue status for one patient's visits. The result starts as a zero-length array,
		 // so a failure after the online check returns an empty array, while the offline check
		 // itself returns null. Callers must therefore handle both null and empty.
		 COPDSeq[] COPDSeqRe = new COPDSeq[0];	
		 if(!isOnline()){
			 // "Err02" marks that the reachability probe in isOnline failed; no request is sent in
			 // that case.
			 strErrorID = "Err02";
			 return null;
		 }
		 String strURL = getWebServicesURL(strHospitalID);
		 strErrorID = "";
		 strErrMsg = "";
		 strNotices = "";
		 // Prepare request message 
	     SoapObject request = new SoapObject(NAMESPACE_01, "WS10"); 
	     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	     envelope.dotNet = true;
	     // checkNull turns a null identifier into "", so the toUpperCase calls below cannot throw
	     // on it.
	     String IDNumber = checkNull(idNumberOrPatNumber);
	     // add your param
	     request.addProperty("hospitalID", strHospitalID);
	     request.addProperty("language","");
	     // idType "1" means the identifier is a chart number sent as patNumber. Any other value
	     // sends it as idNumber. Both fields are always present, and one of them is empty.
	     if (idType.equals("1"))
	     {
	    	 request.addProperty("patNumber", IDNumber.toUpperCase());
	    	 request.addProperty("idNumber", "");
	     }
	     else
	     {
		     request.addProperty("patNumber", "");
		     request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
	     }
	     request.addProperty("idType",idType);
	     // birthDay is passed through unchanged; no format check happens on this side.
	     request.addProperty("birthday", birthDay);
	     request.addProperty("authKey", CMD5.getAuthKey());

	     envelope.setOutputSoapObject(request);
	     // Create HTTP call object 
	     HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
	     // No timeout is given to this transport, so the ksoap2 default applies, unlike initSoap's
	     // 30 seconds.
	     try 
	     {
	    	 // call the service
	      	 androidHttpTransport.call(NAMESPACE_01 + "WS10", envelope); 

	      	 SoapObject soapBody = (SoapObject)envelope.bodyIn;

 		      // A null bodyIn throws NullPointerException here, and a missing property 0 throws
 		      // inside getProperty. Both are reported by the generic catch as "Err01".
 		      JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
 		      //字串有JSON 再轉資料
 		      if(jsonResponse.getString("isSuccess").equals("Y"))
 		      {
 			      String strResultList = jsonResponse.getString("resultList");
 		      
 			      // resultList is read as text and parsed again, which works whether the server
 			      // sent a nested array or an array encoded as a string.
 			      JSONArray jsonArray = new JSONArray(strResultList);
 			      // The result array is replaced before the loop. If an entry lacks one of the
 			      // nine keys, getString throws midway and the returned array has null slots from
 			      // that index on, with strErrorID "Err01". Check strErrorID before reading
 			      // elements.
 			      COPDSeqRe = new COPDSeq[jsonArray.length()];
 			      for (int i = 0; i < jsonArray.length(); i++) {
 		    	      JSONObject child = jsonArray.getJSONObject(i);
 		    	      COPDSeq MyCOPDSeq = new COPDSeq();
 		    	      MyCOPDSeq.NoonType = child.getString("opdTimeID");
 		    	      MyCOPDSeq.location = child.getString("roomLocation");
 		    	      MyCOPDSeq.DeptNameCHT = child.getString("deptName");
 		    	      MyCOPDSeq.Doctor = child.getString("doctorName");
 		    	      MyCOPDSeq.DoctorID = child.getString("doctorID");
 		    	      MyCOPDSeq.CurrentSeq = child.getString("calledNumber");
 		    	      MyCOPDSeq.WairCnt = child.getString("waitCount");
 		    	      MyCOPDSeq.PatDigNo = child.getString("regNumber");
 		    	      MyCOPDSeq.memo = child.getString("memo");
 		    	      COPDSeqRe[i] = MyCOPDSeq;
 			      }
 		      }
 		      else
 		      {	       
 			      // On rejection the zero-length array from the start is returned, with the server
 			      // text in strErrMsg.
 			      strErrorID = "ErrUser";
 			      strErrMsg = jsonResponse.getString("message");
 		      }
		     			     	     
	     } 
	     catch (java.net.SocketTimeoutException t) {			
	    	 // Timeouts get their own code "Err03", so callers can offer a retry separately from
	    	 // other failures.
	    	 strErrorID = "Err03";
	    	 strErrMsg = "System Error\n" + t.toString();
	     }
	     catch (Exception E) {
	    	 strErrorID = "Err01";
	    	 strErrMsg = "System Error\n" + E.toString();
	     } 

	     return COPDSeqRe;
	}
	
	//WS15
	public CNews[] getNews(String strHospitalID,String strNewsType)
	{
		// Every path returns this zero-length array. A completed call sets "ErrUser" with the
		// whole SOAP body text in strErrMsg, so the outcome is visible only through the status
		// fields.
		CNews[] CNewsRe = new CNews[0];
        String strURL = getWebServicesURL(strHospitalID);
        strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WS15"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        // add your param
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("language","");
        // strNewsType is forwarded as given; no other filter is sent apart from hospital and
        // language.
        request.addProperty("newsType", strNewsType);
        request.addProperty("authKey", CMD5.getAuthKey());
        envelope.setOutputSoapObject(request);
        // Create HTTP call object 
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
      	try {  
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS15", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
		      strErrorID = "ErrUser";
		      // The SOAP body's toString text is copied as it is, with no JSON parsing.
		      strErrMsg = soapBody.toString();
		      				 
		} 
	    catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
	    }
	    catch (Exception e) {
	       	 e.printStackTrace();
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();
	    } 
      	return CNewsRe;
	}

	//WS06
	@SuppressLint("DefaultLocale")
	public CFirstRegister doFirstRegistration(String strHospitalID,String idNumberOrPatNumber,String idType,String isShowName,
			String OPDDate, String OPDIndvDeptID, String OPDTimeID,String DoctorID, String BirthDay, String ServerID,
			String RegFeeAssign,String SubDoctorID,String Telephone,String Cellphone,String Address)
	{	
		// WS06: books a first-visit appointment. The returned object is never null; on failure its
		// fields keep the CFirstRegister defaults and strErrorID explains why. On success all data
		// comes from the first resultList entry plus the top-level isSuccess.
		CFirstRegister MyRegister = new CFirstRegister();
		String strURL = getWebServicesURL(strHospitalID);
        strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WS06"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        String IDNumber = checkNull(idNumberOrPatNumber);
        // add your param
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("language","");
        // Same idType routing as WS10: "1" sends the upper-cased identifier as patNumber, and any
        // other value sends it as idNumber.
        if (idType.equals("1"))
        {
        	request.addProperty("patNumber", IDNumber.toUpperCase());
        	request.addProperty("idNumber", "");
	    }
	    else
	    {
		     request.addProperty("patNumber", "");
		     request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
	    }
	     request.addProperty("idType",idType);
	     // This request sends birthday as "", and sends name, blood, allergy, marry, cityCode and
	     // districtCode empty too. Only the phone numbers and address come from the arguments.
	     request.addProperty("birthday","");
	     request.addProperty("isShowName",isShowName);
	     request.addProperty("opdDate",OPDDate);
	     request.addProperty("deptID", OPDIndvDeptID);
	     request.addProperty("opdTimeID",OPDTimeID);
	     request.addProperty("doctorID",DoctorID);
	     // ServerID is sent under the key roomID.
	     request.addProperty("roomID",ServerID);
	     request.addProperty("subDoctorID",SubDoctorID);
	     request.addProperty("name",""); //姓名
	     request.addProperty("blood",""); //血型
	     request.addProperty("allergy",""); //過敏藥
	     request.addProperty("marry",""); //婚姻狀態
	     request.addProperty("telephone",Telephone); //聯絡電話
	     request.addProperty("cellphone",Cellphone); //手機號碼
	     request.addProperty("cityCode",""); //縣市名稱
	     request.addProperty("districtCode",""); //區域名稱
	     request.addProperty("address",Address); //address
	     request.addProperty("authKey", CMD5.getAuthKey());
        envelope.setOutputSoapObject(request);
        // Create HTTP call object 
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
        try {  
			// call the service
        	androidHttpTransport.call(NAMESPACE_01 + "WS06", envelope);
			
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     
			 //字串有JSON 再轉資料
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		    	  String strResultList = jsonResponse.getString("resultList");
			      JSONArray jsonArray = new JSONArray(strResultList);
			      // An isSuccess of "Y" with an empty list makes getJSONObject(0) throw, which is
			      // reported as "Err01" even though the server accepted the request.
			      JSONObject child = jsonArray.getJSONObject(0);

			      MyRegister.isSuccess = jsonResponse.getString("isSuccess");
	   	    	  MyRegister.regNumber =child.getString("regNumber");
	   	    	  MyRegister.ESTIDATETIME =  child.getString("estiTime");
	   	    	  MyRegister.UserName = child.getString("name");
	   	    	  MyRegister.patNumber= child.getString("patNumber");
	   	    	  MyRegister.OPDROOMPLACE = child.getString("roomLocation");
	   	    	  MyRegister.deptID = child.getString("deptID");
	   	    	  MyRegister.deptName = child.getString("deptName");
	   	    	  MyRegister.memo = child.getString("memo");
	   	    	  // regCode joins hospital, date, time slot and doctor with no separator, for
	   	    	  // example "01" + "d" + "2" + "D9" gives "01d2D9". queryRegistration builds the
	   	    	  // same key from its entries, so the two can be compared.
	   	    	  MyRegister.regCode = strHospitalID+OPDDate+OPDTimeID+DoctorID;
	   	    	  MyRegister.pointID = child.getString("pointID");

		    	  MyRegister.patNumber = child.getString("patNumber");
		    	  // The first entry's memo is also exposed through strNotices, for callers that
		    	  // show notices separately from the result object.
		    	  strNotices = child.getString("memo");
		      }
		      else
		      {
		    	  strErrorID = "ErrUser";
		      	  strErrMsg = jsonResponse.getString("message");	      	  
		      }
		      
			      	     	     
		} 
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();	       	 
	    }
	    catch (Exception e) {
	       	 // Non-timeout failures, including a missing key in the reply, end here with "Err01".
	       	 // MyRegister may already hold some fields set before the failure.
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();	       	
	    } 
	    
    	return MyRegister;
	}
	
	//getDeptInfoListforReg
	//WS02
	public CDeptInfo[] getDeptInfoListforReg(String strHospitalID)
	{
	     // WS02: department list for booking. Offline returns null, while a failed call returns a
	     // zero-length array. strNotices is not reset here, so it may still hold text from an
	     // earlier call.
	     if(!isOnline()){
			 strErrorID = "Err02";
			 return null;
		 }
		 String strURL = getWebServicesURL(strHospitalID);
		 strErrorID = "";
		 strErrMsg = "";
		 // use soapObject to Prepare envelope message 
		 SoapObject request = new SoapObject(NAMESPACE_01, "WS02"); 
		 // Wrap request in Soap envelope .
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		 envelope.dotNet = true;
		  // add your param
		 request.addProperty("hospitalID", strHospitalID);
		 request.addProperty("language","");
		 // The group filter key is spelled deptGrouptID, exactly as written here, and is sent
		 // empty.
		 request.addProperty("deptGrouptID","");
		 request.addProperty("authKey", CMD5.getAuthKey());
		 envelope.setOutputSoapObject(request);
		 // Create HTTP call object 
		 HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		 
		 // Initialised before the call so that every failure path returns an empty array rather
		 // than null.
		 CDeptInfo[] CDeptInfoRet = new CDeptInfo[0]; 
		 try {  
			  // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS02", envelope);
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;

			JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      //字串有JSON 再轉資料
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		    	  String strResultList = jsonResponse.getString("resultList");
			      JSONArray jsonArray = new JSONArray(strResultList);

			      // The array is sized from the reply. A missing key in any entry throws midway
			      // and leaves null slots after that index.
			      CDeptInfoRet = new CDeptInfo[jsonArray.length()];
			      
			      for (int i = 0; i < jsonArray.length(); i++) {
		    		      JSONObject child = jsonArray.getJSONObject(i);
		    		      CDeptInfo MyCDeptInfo = new CDeptInfo();
		    		      MyCDeptInfo.DeptCode = child.getString("deptID");
		    		      MyCDeptInfo.DeptNameCHT = child.getString("deptName");
		    		      MyCDeptInfo.GroupName = child.getString("deptGroupName");
		    		      MyCDeptInfo.GroupID = child.getString("deptGroupID");
		    		      CDeptInfoRet[i] = MyCDeptInfo;
			      }
			      		     	     
		      }
		      else
		      {
		    	  strErrorID = "ErrUser";
		    	  strErrMsg = jsonResponse.getString("message");
		      }		      
		 } 
		 catch (java.net.SocketTimeoutException t) {	
	    	 strErrorID = "Err03";
	    	 strErrMsg = "System Error\n\n" + t.toString();
	     }
	     catch (Exception e) {
 	    	 strErrorID = "Err01";
	    	 // The message prefix "System Error 01" distinguishes this method's general failures
	    	 // from the timeout text above.
	    	 strErrMsg = "System Error 01\n\n" + e.toString();
	     } 
	     
	     return CDeptInfoRet;
	}
	
	//WS03
	public CSchedulePeriod[] getSchedulePeriod(String strHospitalID)
	{
		// WS03: booking periods. Unlike WS02, this method returns an empty array, not null, when
		// the reachability probe fails.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CSchedulePeriod[0];
		 }
		String strURL = getWebServicesURL(strHospitalID);
		CSchedulePeriod[] CSchedulePeriodRet = new CSchedulePeriod[0];

		strErrorID = "";
		strErrMsg = "";
		// use soapObject to Prepare envelope message 
		SoapObject request = new SoapObject(NAMESPACE_01, "WS03"); 
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		
		// add your param
		request.addProperty("hospitalID", strHospitalID);
		// This operation takes only the hospital and authKey, with no language field.
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {  
		     // call the service
		     androidHttpTransport.call(NAMESPACE_01 + "WS03", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;

		     JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      //字串有JSON 再轉資料
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	  String strResultList = jsonResponse.getString("resultList");
	    		  JSONArray jsonArray = new JSONArray(strResultList);
	    		  CSchedulePeriodRet = new CSchedulePeriod[jsonArray.length()];
	    		  for (int i = 0; i < jsonArray.length(); ++i) 
	    		  {
					  JSONObject jsonObject = jsonArray.getJSONObject(i);
					  CSchedulePeriod MySchedulePeriod =  new CSchedulePeriod();
					  // startDate and endDate are copied as strings, without parsing or checking
					  // their order.
					  MySchedulePeriod.BeginDateString = jsonObject.getString("startDate");
					  MySchedulePeriod.EndDateString = jsonObject.getString("endDate");
					  CSchedulePeriodRet[i] = MySchedulePeriod;
	   			  }
		     }
		     else
		     {
		    	 strErrorID = "ErrUser";
		    	 strErrMsg = jsonResponse.getString("message");
		     }
		 } 
		 catch (java.net.SocketTimeoutException t) {			
       	 	strErrorID = "Err03";
       	 	strErrMsg = "System Error\n" + t.toString();
	     }
	     catch (Exception E) {
	        strErrorID = "Err01";
			strErrMsg = "System Error\n" + E.toString();
	     } 
		 return CSchedulePeriodRet;
	}
	
	//WS04
	public CODPDate[] getOPDDate(String strHospitalID, String strOPDIndvDeptID, String strBegin, String strEnd,String strOPDTimeID, String strVideo)
	{
		// Logs the anonymous class name and the enclosing method's name. getEnclosingMethod() on
		// an anonymous class created inside this method yields "getOPDDate", so the tag follows
		// renames.
		Log.d("--Start--",new Object() {}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		
		// Stays null on rejection and on any exception. Only a successful parse assigns an array,
		// which can be empty when no date falls in range.
		CODPDate[] CODPDateRet = null;
		
		//是否是視訊科
		if((""+strVideo).equals("")){
			strVideo = "N";
		}
		
		Log.d("--isVideo--",strVideo);
		
		String strMethodName ="WS04"; 
		
		// "Y" switches to the video-only operation name. The request element and the SOAP action
		// both use strMethodName, so they stay consistent.
		if(strVideo.equals("Y")){
			strMethodName = "WS04_2_videoonly";
		}		
		
		String strURL = getWebServicesURL(strHospitalID); 
		String SOAP_ACTION = NAMESPACE_01 + strMethodName;
		
		Log.d("WS04", SOAP_ACTION);
		
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message 
		SoapObject request = new SoapObject(NAMESPACE_01, strMethodName); 
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("opdBeginDate", strBegin);
		request.addProperty("opdEndDate",strEnd);
		// The value passed as strOPDTimeID is sent under the key doctorID.
		request.addProperty("doctorID", strOPDTimeID);
		request.addProperty("deptID", strOPDIndvDeptID);
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {  
		     // call the service
			 androidHttpTransport.call(SOAP_ACTION, envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			Log.d("04",envelope.bodyIn.toString());
		      	 
		     JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		    	 
		    	  String strResultList = jsonResponse.getString("resultList");
		    	  JSONArray jsonArray = new JSONArray(strResultList);
		    	  CODPDate[] CODPDateAll = new CODPDate[jsonArray.length()];
		    	  
		    	  // Only the date strings are needed for the steps below; they are collected
		    	  // separately so they can be sorted and de-duplicated.
		    	  String[] DateArr =  new String[jsonArray.length()];
		    	      
		    	  for (int i = 0; i < jsonArray.length(); ++i) 
		    	  {
	   	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	   			    CODPDate MyCODPDate = new CODPDate();
	   			    MyCODPDate.OPDDate = jsonObject.getString("opdDate");
	   			    
	   			    DateArr[i] = MyCODPDate.OPDDate;
	   			    CODPDateAll[i] = MyCODPDate;
	    		  }
	    		  
	    		  // String sort is lexicographic, which matches numeric order only when all dates
	    		  // have the same number of digits.
	    		  Arrays.sort(DateArr);
			    		 
			      //去除重複日期
			      int Counter = 0;		    		
			      for (int x = 0; x < DateArr.length; x++)
			      {
			    	  if (x<=0 || !(DateArr[x].equals(DateArr[x-1]))) Counter++;
			      }
			    		
			      String[] DateList = new String[Counter];		    			    		
			
			      Counter = 0;
			      for (int x = 0; x < DateArr.length; x++)
			      {
			    	  // The second pass applies the same test to fill the list: ["1","3","3"]
			    	  // becomes ["1","3"]. An element is kept when it is the first one or differs
			    	  // from its predecessor.
			    	  if (x<=0 || !(DateArr[x].equals(DateArr[x-1]))) DateList[Counter++] = DateArr[x];
			      }
			    		
			    				    		
			      Counter = 0;
			    		
			      for(int x=0 ;x < DateList.length ; x++ )
			      {
			    	  //列舉標準日期內各科看診時間
			    	  if((Integer.valueOf(DateList[x]) >= Integer.valueOf(strBegin))  && (Integer.valueOf(DateList[x]) <= Integer.valueOf(strEnd)))
			    		  Counter++;
		
			      }
			    			
			      // The output is sized by the counting pass. The fill loop below repeats the
			      // identical range test, so the two counts always agree.
			      CODPDateRet = new CODPDate[Counter];
			      int i=0;
			      for(int x=0 ;x < DateList.length ; x++ )
				  {
				      if((Integer.valueOf(DateList[x]) >= Integer.valueOf(strBegin))  && (Integer.valueOf(DateList[x]) <= Integer.valueOf(strEnd)))
				      {
				    	  CODPDate MyCODPDate = new CODPDate();
						  MyCODPDate.OPDDate = DateList[x];
						  CODPDateRet[i] = MyCODPDate;
				    	  i++;
				      }	
				  }	    
		      }
		      else
		      {
		    	  strErrorID = "ErrUser";
		      	  strErrMsg = jsonResponse.getString("message");
		      }
		} 
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();
	    }
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();
	    } 

		return CODPDateRet;
	}
	
	//WS09
	public COPDSeq[] getCOPDSeqList(String strHospitalID, String strOPDTimeID,
			String strOPDIndvDeptID) 
	{
		// WS09: current queue numbers for a department and time slot. Offline returns an empty
		// array here, not null.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new COPDSeq[0];
		 }
		
		COPDSeq[] COPDSeqRet = new COPDSeq[0];
		
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		// Prepare request message 
		SoapObject request = new SoapObject(NAMESPACE_01, "WS09"); 
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		
		// strDept is added before hospitalID and carries the same value as deptID below. ksoap2
		// writes properties in insertion order, so it is the first parameter in the request.
		request.addProperty("strDept", strOPDIndvDeptID);
		envelope.dotNet = true;
		
		// addProperty 請按順序填入
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("deptID", strOPDIndvDeptID);
		request.addProperty("opdTimeID",strOPDTimeID);
		request.addProperty("authKey", CMD5.getAuthKey());
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);

		try {  
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS09", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			      
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			    String strResultList = jsonResponse.getString("resultList");
		    	JSONArray jsonArray = new JSONArray(strResultList);
		    	COPDSeqRet = new COPDSeq[jsonArray.length()];
		    	  
			    for (int i = 0; i < jsonArray.length(); ++i) {
	    		     JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		     COPDSeq MyCOPDSeq =  new COPDSeq();
			   	     // Fills the same fields as WS10 except PatDigNo, because this reply is not
			   	     // tied to one patient.
			   	     MyCOPDSeq.NoonType = jsonObject.getString("opdTimeID");//上下午
			   	     MyCOPDSeq.location = jsonObject.getString("roomLocation");
			   	     MyCOPDSeq.DeptNameCHT = jsonObject.getString("deptName");
			   	     MyCOPDSeq.Doctor = jsonObject.getString("doctorName");
			   	     MyCOPDSeq.DoctorID = jsonObject.getString("doctorID");
			   	     MyCOPDSeq.CurrentSeq = jsonObject.getString("calledNumber");
			   	     MyCOPDSeq.WairCnt = jsonObject.getString("waitCount");
			   	     MyCOPDSeq.memo = jsonObject.getString("memo");
			   	     COPDSeqRet[i] = MyCOPDSeq;
		        }
			 }
			     else
			     {
			    	 strErrorID = "ErrUser";
			    	 strErrMsg = jsonResponse.getString("message");
			     } 
		} 
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();
	    }
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();
	    } 
		
      
		return COPDSeqRet;
	}
	
	//WS04
	public CSchedule[] getOPDList(String strHospitalID,String strOPDIndvDeptID,String strBegin,String strDoctorID,String strEnd,String  strVideo)
	{
		// WS04 in schedule form: one CSchedule per session. strVideo must not be null, because
		// equals is called on it before any try block.
		CSchedule[] CScheduleRe = new CSchedule[0]; // Return CSchedule[]
		String strMethodName ="WS04";
		//是否是視訊診
		if(strVideo.equals("Y")){		
				
			// Video sessions come from the video-only variant of the operation; the request fields
			// stay the same.
			strMethodName = "WS04_2_videoonly";
		}		
		String strURL = getWebServicesURL(strHospitalID);
		String SOAP_ACTION = NAMESPACE_01 + strMethodName; 

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message 
		SoapObject request = new SoapObject(NAMESPACE_01, strMethodName); 
		
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty 請按順序填入

		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("opdBeginDate", strBegin); //門診日期(起)
		request.addProperty("opdEndDate", strEnd);      //門診日期(迄)
		// The arguments arrive as begin, doctor, end, but the request order is begin, end, doctor,
		// dept.
		request.addProperty("doctorID", strDoctorID);         //醫師代碼
		request.addProperty("deptID", strOPDIndvDeptID);              //科別代碼
		request.addProperty("authKey", CMD5.getAuthKey());
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		
		try {  
		     // call the service
			 androidHttpTransport.call(SOAP_ACTION, envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			      
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 
			 // There is no branch for a rejection: isSuccess other than "Y" leaves strErrorID ""
			 // and returns the empty array, the same as an empty schedule.
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			    String strResultList = jsonResponse.getString("resultList");
		    	JSONArray jsonArray = new JSONArray(strResultList);
		    	CScheduleRe = new CSchedule[jsonArray.length()];
		    	
		    	 for (int i = 0; i < jsonArray.length(); ++i) {
		    		 JSONObject jsonObject = jsonArray.getJSONObject(i);
		   			   CSchedule MyCSchedule = new CSchedule();	        			   
		   			   MyCSchedule.OPDDate = jsonObject.getString("opdDate");
		   			   MyCSchedule.OPDTimeID = jsonObject.getString("opdTimeID"); //上下午 
		   			   MyCSchedule.DeptCode = jsonObject.getString("deptID");
		   			   MyCSchedule.DeptNameCHT = jsonObject.getString("deptName");
		   			   MyCSchedule.DoctorID = jsonObject.getString("doctorID");
		   			   MyCSchedule.DoctorName = jsonObject.getString("doctorName");//掛號/臨診醫生
		   			   MyCSchedule.subDoctorID = jsonObject.getString("subDoctorID");
		   			   MyCSchedule.subDoctorCName = jsonObject.getString("subDoctorName");   //看診醫生	        			   
		   			   MyCSchedule.roomID = jsonObject.getString("roomID");        			     
		   			   MyCSchedule.memo = jsonObject.getString("memo");
		   			   // canReg, isFull and the two point IDs are copied as raw strings. For
		   			   // example, isFull is "Y" or "N", and this code does not interpret it.
		   			   MyCSchedule.Regable = jsonObject.getString("canReg");
		   			   MyCSchedule.pointID = jsonObject.getString("pointID");
		   			   MyCSchedule.isFull = jsonObject.getString("isFull");  //Y/N
		   			   MyCSchedule.spointID = jsonObject.getString("spointID");
		   			   CScheduleRe[i] = MyCSchedule;
		        }
			 }
			
		} 
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();
		    }
		    catch (Exception e) {
		       	 strErrorID = "Err01";
		       	 strErrMsg = "System Error\n" + e.toString();
		    } 
	     
		return CScheduleRe;
	}
	
	//WS11
	public static int GETPATIENT(String hospitalID, String idNumberOrPatNumber, String idType , String birthDay, String isVideo)
	{
		// WS11, static. Return codes: -1 when isOnline fails, 0 for a known patient, 1 for a first
		// visit, 98 when the server rejects the request, 97 on a timeout, and 99 on any other
		// exception. Errors go to the static strs* fields, because a static method has no instance
		// fields to write.
		if(!isOnline()) return -1;
		String strURL = getWebServicesURL(hospitalID);
		// Clears the static outputs first so that a failed lookup cannot leave a previous
		// patient's name or number behind.
		strsUserName ="";
		patNumber = "";
		// Prepare request message 
		SoapObject request = new SoapObject(NAMESPACE_01, "WS11"); 
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		String IDNumber = checkNull(idNumberOrPatNumber);
		// addProperty 請按順序填入
		request.addProperty("hospitalID", hospitalID);
		request.addProperty("language","");
		if (idType.equals("1"))
		{
    	 	request.addProperty("patNumber", IDNumber.toUpperCase());
    	 	request.addProperty("idNumber", "");
		}
		else
		{
		     request.addProperty("patNumber", "");
		     request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
		}
		request.addProperty("idType",idType);
		request.addProperty("birthday",birthDay);
		request.addProperty("authKey", CMD5.getAuthKey());

		envelope.setOutputSoapObject(request);
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);

		try {  
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS11", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 // The null check only protects the log line. A null body still throws on the next
			 // line and returns 99.
			 if (soapBody != null) {
				 Log.d("tag", soapBody.toString());
			 }
		       
		      JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		    	  String strResultList = jsonResponse.getString("resultList");
		    	  JSONArray jsonArray = new JSONArray(strResultList);
		    	  // Only the first entry matters: it says whether the person is new and, if not,
		    	  // gives the name and chart number.
		    	  JSONObject jsonObject = jsonArray.getJSONObject(0);
							    
				  if(jsonObject.getString("isFirst").equals("Y"))
				  {
					  // A first-time patient returns before name and patNumber are read, so both
					  // stay "".
					  return 1;
				  }
							    	 
					    
				  strsUserName =jsonObject.getString("name");
                  patNumber = jsonObject.getString("patNumber");
				  return 0;
		      }
		      else
		      {
		    	  strsErrorID = "ErrUser";
	    		  strsErrMsg = jsonResponse.getString("message");
	    		  return 98;
		      }		      
		 } 
		 catch (java.net.SocketTimeoutException t) {			
	       	 strsErrorID = "Err03";
	       	 strsErrMsg = "System Error\n" + t.toString();
	       	 return 97;
	     }
	     catch (Exception e) {
	    	 strsErrorID = "Err01";
	    	 // Unlike the timeout branch, this message carries only the exception text, with no
	    	 // "System Error" prefix.
	    	 strsErrMsg = e.toString();
	    	 return 99;
	     } 		
	}
	
	//WS05
	public CFirstRegister doRegistration(String strHospitalID, String idNumberOrPatNumber , String idType, String isShowName,
			String OPDDate, String OPDIndvDeptID, String OPDTimeID,String DoctorID, String BirthDay, String ServerID,String RegFeeAssign,
			String SubDoctorID,String isVideo, String remail, String raddress)
	{
		CFirstRegister MyRegister = new CFirstRegister();
        if(("" + isVideo).equals("")){ isVideo = "N";	}
		
		Log.d("WS05_isVideo",isVideo);	 
        
        String strMethodName ="WS05";
		//是否是視訊診		
		if(isVideo.equals("Y")){		 			
			strMethodName = "WS05_2_video2";
		}		
		String strURL = getWebServicesURL(strHospitalID);
		String SOAP_ACTION = NAMESPACE_01 + strMethodName; 
		Log.d("WS05_SOAP_ACTION",SOAP_ACTION);
		
        strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
       	// Prepare request message 
        SoapObject request = new SoapObject(NAMESPACE_01, strMethodName); 
       	// Wrap request in Soap envelope . 
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        String IDNumber = checkNull(idNumberOrPatNumber);
        // addProperty 請按順序填入
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("language","");
        if (idType.equals("1"))
        {
        	request.addProperty("patNumber", IDNumber.toUpperCase());
        	request.addProperty("idNumber", "");
        }
        else
        {
        	request.addProperty("patNumber", "");
    	 	request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
        }
	   	request.addProperty("idType",idType);
	   	request.addProperty("birthday", BirthDay);
	   	request.addProperty("isShowName",isShowName);
	   	request.addProperty("opdDate", OPDDate);
	   	request.addProperty("deptID", OPDIndvDeptID);
	   	request.addProperty("opdTimeID",OPDTimeID);
	   	request.addProperty("doctorID",DoctorID);
	   	request.addProperty("roomID",ServerID);
	   	request.addProperty("subDoctorID",SubDoctorID);
	   	if(isVideo.equals("Y"))
	   	{
	   		request.addProperty("WebdeptID","");
	   		request.addProperty("Webdeptnm","");
	   		request.addProperty("phone",remail);
	   		request.addProperty("site",raddress);
	   		Log.d("Address",raddress);
	   	}
	   	request.addProperty("authKey", CMD5.getAuthKey());
	   		   		   
	   	for( int i = 0 ; i <request.getPropertyCount() ; i++){
            PropertyInfo propertyName = new PropertyInfo();
            request.getPropertyInfo(i, propertyName);
            Log.d("doRegistration",propertyName.name+ " : " + request.getProperty(i).toString());
        }
	    envelope.setOutputSoapObject(request);

		// Create HTTP call object 
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
	    
		try {
			
			Log.d("doRegistration", "1");
			 androidHttpTransport.call(SOAP_ACTION, envelope);
			 
			 Log.d("doRegistration", "2");
			 Log.d("doRegistration", envelope.toString());
			 Log.d("doRegistration", envelope.bodyIn.toString());
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 //字串有JSON 再轉資料
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			     String strResultList = jsonResponse.getString("resultList");
		    	 JSONArray jsonArray = new JSONArray(strResultList);
		    	 JSONObject jsonObject = jsonArray.getJSONObject(0);			    	  
		    				   
		    	 MyRegister.isSuccess = jsonResponse.getString("isSuccess");
		    	 MyRegister.regNumber = jsonObject.getString("regNumber");
		    	 MyRegister.ESTIDATETIME = jsonObject.getString("estiTime"); //預計看診時間
		    	 MyRegister.UserName =jsonObject.getString("name");
		    	 
		    	 MyRegister.deptID = jsonObject.getString("deptID");
		    	 MyRegister.deptName = jsonObject.getString("deptName");
		    	 MyRegister.patNumber= jsonObject.getString("patNumber");
		    	 MyRegister.OPDROOMPLACE = jsonObject.getString("roomLocation");
		    	 MyRegister.memo = jsonObject.getString("memo");
		    				    	
		    	 MyRegister.pointID = jsonObject.getString("pointID");
		    	 MyRegister.spointID = jsonObject.getString("spointID");
		    					    	
		    	 MyRegister.IDNO = jsonObject.getString("idNumber"); //IDNO
		    	 MyRegister.patNumber = jsonObject.getString("patNumber");
		    					    	
		    	 MyRegister.regCode = strHospitalID+OPDDate+OPDTimeID+DoctorID;
		    	 strNotices = jsonObject.getString("memo"); //提示文字
			 }
			 else
			 {
		     	strErrorID = "ErrUser";
		     	strErrMsg = jsonResponse.getString("message");
			 }
		}
		catch (java.net.SocketTimeoutException t) {	
			Log.d("Reg", "Exception 1");
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception e) {
	    	Log.d("Reg", "Exception 2 " + e.getMessage());
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n"
	       			 	 +"hospital:"+strHospitalID+"\n"
	       			 	 +"idNumber:"+IDNumber+"\n"
	       			 	 +"idType:"+idType+"\n"
	       			 	 +"divID:"+OPDIndvDeptID+"\n"
	       			 	 +"birthday:"+BirthDay+"\n"
	       			 	 +"doctorID:"+DoctorID+"\n"
	       			 	 +"OPDDate:"+OPDDate+"\n"
	       			 	 +"OPDTimeID:"+OPDTimeID+"\n"
	       			 	 +e.toString();
	    } 
		
		
		return MyRegister;
	}
	
	//WS07e1_videotel
	public CRegisterion[] queryRegistration(String strHospitalID,String YID, String IdentifyNumber,String idType,String BIRTHDAY,String videoflag)
	{
		// WS07e1_videotel: lists the patient's bookings. It stays null on rejection, on an early
		// GETPATIENT error and on exceptions before the list is parsed.
		CRegisterion[] CRegisterRet = null ;

		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        
       	String videoflag1 ="Y";
       	// This runs a full WS11 lookup first, which is another network round trip plus a
       	// reachability probe, to decide the isFirst flag sent below.
       	int check = GETPATIENT(strHospitalID, IdentifyNumber, idType, BIRTHDAY, videoflag);
       	 
        // Codes 98, 99 and 97 abort with "ErrUser"; for 99 and 97 strErrMsg holds the text "Err01"
        // or "Err03". Code 0 sends isFirst "N". Codes 1 and -1 fall through with the default "Y",
        // so a failed probe does not stop the request.
        switch (check) {
       		case 98: strErrorID = "ErrUser"; strErrMsg = strsErrMsg; return null;
       		case 99: strErrorID = "ErrUser"; strErrMsg = "Err01"; return null;
       		case 97: strErrorID = "ErrUser"; strErrMsg = "Err03"; return null;
       		case 0: videoflag1 = "N"; break;
        }
       	
		String strMethodName ="WS07e1_videotel"; 
		// Prepare request message 
		SoapObject request = new SoapObject(NAMESPACE_01, strMethodName); 
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		String IDNumber = checkNull(IdentifyNumber);
	   	request.addProperty("hospitalID", strHospitalID); // 醫院代號
	   	request.addProperty("language","");
	 	request.addProperty("isFirst", videoflag1);    // 新進病患註記
	 	
	 	if (idType.equals("1"))
        {
        	request.addProperty("patNumber", IDNumber.toUpperCase());
        	request.addProperty("idNumber", "");
        }
        else
        {
        	request.addProperty("patNumber", "");
    	 	request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
        }
	 	
		request.addProperty("idType",idType);
		request.addProperty("birthday", BIRTHDAY); //生日
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {  
			  // call the service
			 
			 androidHttpTransport.call(NAMESPACE_01 + "WS07e1_videotel", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 Log.d("WS07e1",soapBody.toString());
				
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
				
					String strResultList = jsonResponse.getString("resultList");
					JSONArray jsonArray = new JSONArray(strResultList);
					// The array is assigned before the loop, so a missing key in a later entry
					// leaves trailing null slots and sets "Err01".
					CRegisterRet = new CRegisterion[jsonArray.length()];
					  
					for (int i = 0; i < jsonArray.length(); ++i) {
						 JSONObject jsonObject = jsonArray.getJSONObject(i);
						 Log.d("@@@@","child data= "+jsonObject.toString());
						 CRegisterion MyCRegisterion = new CRegisterion();	        			   
						 MyCRegisterion.OPDDate = jsonObject.getString("opdDate");
						 MyCRegisterion.OPDTimeID = jsonObject.getString("opdTimeID");
						 MyCRegisterion.roomID = jsonObject.getString("roomID");
						 MyCRegisterion.divName = jsonObject.getString("deptName");	   //掛號科別 
						 MyCRegisterion.OPDSECTION = jsonObject.getString("deptID");
						 MyCRegisterion.regNumber =  jsonObject.getString("regNumber");
						 MyCRegisterion.doctorCName = jsonObject.getString("doctorName");
						 MyCRegisterion.doctorId = jsonObject.getString("doctorID");
						 MyCRegisterion.subDoctorCName = jsonObject.getString("subDoctorName");
		 				 MyCRegisterion.ESTIDATETIME = jsonObject.getString("estiTime");
		 				 MyCRegisterion.roomLocation = jsonObject.getString("roomLocation");
		 				 MyCRegisterion.calledNumber = jsonObject.getString("calledNumber");
		 				 MyCRegisterion.name = jsonObject.getString("name");
		 				 MyCRegisterion.hospitalId = jsonObject.getString("hospitalID");
		 				 MyCRegisterion.hospitalName = jsonObject.getString("hospitalName");
		 				 MyCRegisterion.idNumber = jsonObject.getString("idNumber");
		 				 MyCRegisterion.videodpt = jsonObject.getString("videodpt");//視訊科別
		 				 MyCRegisterion.videouse = jsonObject.getString("videouse"); 
		 				 MyCRegisterion.videourl = jsonObject.getString("videourl");
		 				 MyCRegisterion.videoestiTime = jsonObject.getString("videoestiTime");
		 				 MyCRegisterion.WebdeptID = jsonObject.getString("WebdeptID");
		 				 MyCRegisterion.pointID = jsonObject.getString("pointID");

		 				 // Overwritten for each entry, so strUserName ends with the name on the
		 				 // last registration in the reply.
		 				 strUserName = jsonObject.getString("name");

		    			 // Same key recipe as doRegistration and doFirstRegistration, so a listed
		    			 // booking can be matched to the regCode returned when it was made.
		    			 MyCRegisterion.regCode =  strHospitalID+MyCRegisterion.OPDDate+MyCRegisterion.OPDTimeID+MyCRegisterion.doctorId;

		    			 CRegisterRet[i] = MyCRegisterion;			      
					}
				
			     
			 }
			 else
			 {
			     strErrorID = "ErrUser";
			     strErrMsg = jsonResponse.getString("message");
			     CRegisterRet = null;
			 }
		} 
		catch (java.net.SocketTimeoutException t) {
		       // A timeout sets only the code. strErrMsg stays "", as cleared at the start.
		       strErrorID = "Err03";
	    }
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();
	    } 
		return CRegisterRet;
	}
	
	//WS08
	public CCancelReg doCancelReg(String strHospitalID,String IdentifyNumber, String BirthDay, String idType,
			String PatientNumber, String DATE, String divID,String ServerID, String OPDTIME, String IndvDeptID, 
			String doctorID)
	{
		// WS08: cancels one booking. The result is never null. isSuccess becomes "Y" on acceptance
		// and "N" on rejection, and stays at the class default after an exception.
		CCancelReg MyCancelReg = new CCancelReg();
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
		SoapObject request = new SoapObject(NAMESPACE_01, "WS08"); 
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// The identifier sent is PatientNumber, routed to patNumber or idNumber by idType in the
		// same way as the other calls.
		String IDNumber = checkNull(PatientNumber);
		// addProperty 請按順序填入
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		if (idType.equals("1"))
        {
        	request.addProperty("patNumber", IDNumber.toUpperCase());
        	request.addProperty("idNumber", "");
        }
        else
        {
        	request.addProperty("patNumber", "");
    	 	request.addProperty("idNumber", IDNumber.toUpperCase());	    	 
        }
	   	request.addProperty("idType",idType);
	   	request.addProperty("birthday",BirthDay);
	   	request.addProperty("opdDate",DATE);
	   	request.addProperty("deptID", divID);
	   	request.addProperty("opdTimeID",OPDTIME);
	   	request.addProperty("doctorID",doctorID);
	   	request.addProperty("roomID",ServerID);
	   	request.addProperty("authKey", CMD5.getAuthKey());
	   	envelope.setOutputSoapObject(request);

		// Create HTTP call object 
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {  
			  // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS08", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			       
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			    String strResultList = jsonResponse.getString("resultList");
				JSONArray jsonArray = new JSONArray(strResultList);
				// Only the first entry is read, and only for its memo, which becomes strNotices.
				// Reading entry 0 of an empty list throws, giving "Err01".
				JSONObject jsonObject = jsonArray.getJSONObject(0);
			    
			    MyCancelReg.isSuccess = jsonResponse.getString("isSuccess");
					
				strNotices =jsonObject.getString("memo");
			 }
			 else
			 {
			 /* catch error message */
			    MyCancelReg.isSuccess = "N";
			    strErrorID = "ErrUser";
			    strErrMsg = jsonResponse.getString("message");
			 }
		}
		catch (java.net.SocketTimeoutException t) {			
	       	 	strErrorID = "Err03";
	       	 	strErrMsg = "System Error\n\n" + t.toString();	       	 	
	    }
	    catch (Exception e) {
		       	 strErrorID = "Err01";
		       	 strErrMsg = "System Error\n" + e.toString();
	    } 
		return MyCancelReg;
	}
	
	//WH01
	public CSHF[] WH01(String strHospital)
	{
		// WH01: list of packages or categories for the health-check booking. Offline returns an
		// empty array.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CSHF[0];
		 }
		Log.v("WS", "WH01 Start");
		CSHF[] CSHFRet = new CSHF[0];
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH01");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital); //取醫院代號
		request.addProperty("language","");
		// The auth field is named authkey in lower case here and in the other WH and WSH calls,
		// unlike authKey in the WS calls. ksoap2 sends the name exactly as written.
		request.addProperty("authkey",CMD5.getAuthKey());
		Log.v("Key",CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		
		try {
		     // call the service    	
			androidHttpTransport.call(NAMESPACE_01 + "WH01", envelope);  
		    	 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 Log.v("resultsRequestSOAP",soapBody.toString());
			 // The replacement renames the unnamed list member only in this log text; the object
			 // parsed on the next line keeps the original key.
			 Log.v("JSON",soapBody.getProperty(0).toString().replace("\"\": [", "\"ResultList\": ["));
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 
				 if(jsonResponse.getString("isSuccess").equals("Y"))
				 {
					 
					 Log.v("Start Get strResultList","");
					 // The list is read from the member whose name is the empty string, the same
					 // member the log line above renames for display.
					 String strResultList = jsonResponse.getString("");
				     Log.v("End  Get strResultList",strResultList);    
				     JSONArray jsonArray = new JSONArray(strResultList);
				     
				     
				     CSHFRet = new CSHF[jsonArray.length()];
				     
				     for (int i = 0; i < jsonArray.length(); i++) {
			    		 JSONObject child = jsonArray.getJSONObject(i);
			    		 //物件帶入參數
			    		 CSHF MyCSHF = new CSHF();;
			    		 MyCSHF.SHF = child.getString("SHF");
			    		 MyCSHF.SHF_DESC = child.getString("SHF_DESC");
			    		 MyCSHF.SUBPKGNO = child.getString("SUBPKGNO");
			    		 MyCSHF.ABBRNM = child.getString("ABBRNM");
			    		 // The age limits are copied as strings; no numeric check is made here.
			    		 MyCSHF.MINAGE = child.getString("MINAGE");
			    		 MyCSHF.MAXAGE = child.getString("MAXAGE");
			    		 CSHFRet[i] = MyCSHF;
			          }
				 }
				 else
				 {
					 /* catch error message */
					 strErrorID = "ErrUser";
					 strErrMsg = jsonResponse.getString("message");
				 }
			     
		     	     
		}
		catch (java.net.SocketTimeoutException t) {			
			 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();
		}
		catch (Exception e) {	
		    e.printStackTrace();
		    strErrorID = "Err01";
		    strErrMsg = "System Error\n" + e.toString();
		} 
		
		return CSHFRet;
	}

	//WH02
	public CEXMTYPE[] WH02(String strHospital)
	{
		Log.v("WH02","start");
		// WH02: exam types for the health check. This method has no reachability check, so an
		// offline device fails in the call with "Err01" or "Err03".
		CEXMTYPE[] CEXMTYPERet = new CEXMTYPE[0];
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH02");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital); //取醫院代號
		request.addProperty("authkey",CMD5.getAuthKey());
		request.addProperty("language","");
		envelope.setOutputSoapObject(request);

		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WH02", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
		     
			 Log.v("WH02",soapBody.toString());
		     
			 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			     // The list member here is named RHELTPSD, not resultList.
			     String strResultList = jsonResponse.getString("RHELTPSD");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     CEXMTYPERet = new CEXMTYPE[jsonArray.length()];
			     
			     for (int i = 0; i < jsonArray.length(); i++) 
			     {
			    	JSONObject child = jsonArray.getJSONObject(i);
			    	//物件帶入參數
			    	CEXMTYPE MyCEXMTYPE = new CEXMTYPE();;
			    	MyCEXMTYPE.EXMTYPE = child.getString("EXMTYPE");//取得體檢號型
			    	MyCEXMTYPE.CDESC = child.getString("CDESC");//取得體檢名稱
			    	CEXMTYPERet[i] = MyCEXMTYPE;
			     }
			 }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }	     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		return CEXMTYPERet;
	}
	
	//WH03
	public CExmDat[] WH03(String strHospital,String CardCD,String NO)
	{
		// WH03: available exam dates for one package. CardCD is sent as ShfID and NO as PkgNo.
		CExmDat[] CExmDatRet = new CExmDat[0];
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH03");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital);
		request.addProperty("language","");
		request.addProperty("authkey",CMD5.getAuthKey());
		request.addProperty("ShfID", CardCD);
		request.addProperty("PkgNo", NO);
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WH03", envelope);    	 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 Log.v("WH03",soapBody.toString());
		     
			 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			    // The list member here is RHELWEBSTATUS, and each entry contributes only its
			    // EXMDAT value.
			    String strResultList = jsonResponse.getString("RHELWEBSTATUS");
			    JSONArray jsonArray = new JSONArray(strResultList);
			    CExmDatRet = new CExmDat[jsonArray.length()];
			    
			    for (int i = 0; i < jsonArray.length(); i++) 
			    {
			    	JSONObject child = jsonArray.getJSONObject(i);
			    	//物件帶入參數
			    	CExmDat MyCExmDat = new CExmDat();;
			    	MyCExmDat.EXMDAT = child.getString("EXMDAT");
			    	CExmDatRet[i] = MyCExmDat;
			    }
			 }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
				
			 }		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error\n" + e.toString();
		} 
		
		return CExmDatRet;
	}
	
	//WH04
	public CHExamReg WH04(String strHospital,String strShfID,String strPkgNo,String strExmDat,String strIDNumber,
			String strIdType,String strTelephone,String strCellphone,String strAddress,String strEmailAddress,String strBedType,String strExmtypeStr)
	{
		// WH04: books a health check for a known person. The returned object is never null; Addr,
		// Place and Tel are filled from the first entry, and message from the top-level reply.
		CHExamReg CHExamRegRet = new CHExamReg();
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH04");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// The identifier is null-checked and upper-cased before it is sent, as in the booking
		// calls.
		String IDNumber = checkNull(strIDNumber);
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital); //醫院代號
		request.addProperty("authkey",CMD5.getAuthKey()); 
		request.addProperty("language","");
		request.addProperty("ShfID", strShfID);
		request.addProperty("PkgNo", strPkgNo);
		request.addProperty("Exmdat", strExmDat);//日期
		request.addProperty("idNumber", IDNumber.toUpperCase());// 身分證號
		request.addProperty("idType", strIdType);//證號型態
		request.addProperty("Telephone", strTelephone);// 市話
		request.addProperty("Cellphone", strCellphone);// 手機號碼
		request.addProperty("Address", strAddress);//地址
		request.addProperty("EmailAddress", strEmailAddress);//email信箱
		request.addProperty("Bedtype", strBedType);//床位
		request.addProperty("ExmtypeStr", strExmtypeStr);//體檢號型
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WH04", envelope);    	 
			
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			       
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
			    String strResultList = jsonResponse.getString("resultList");
			    JSONArray jsonArray = new JSONArray(strResultList);
			    JSONObject jsonObject = jsonArray.getJSONObject(0);
			    CHExamRegRet.Addr = jsonObject.getString("Addr");
			    CHExamRegRet.Place = jsonObject.getString("Place");
			    CHExamRegRet.Tel = jsonObject.getString("Tel");
			    CHExamRegRet.message = jsonResponse.getString("message");
			 }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		return CHExamRegRet;
	}
		
	//WH05
	public CHExamReg WH05(String strHospital,String strShfID,String strPkgNo,String strExmDat,String strIDNumber,
			String strIdType,String strTelephone,String strCellphone,String strAddress,String strEmailAddress,String strBedType,
			String strExmtypeStr,String strCname, String strSex, String strBirthDay)
		{
		// WH05: like WH04, but also sends name, sex and birthday for someone without an existing
		// record. This method does not copy the reply message into the result.
		CHExamReg CHExamRegRet = new CHExamReg();
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH05");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		String IDNumber = checkNull(strIDNumber);
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital); 
		request.addProperty("authkey",CMD5.getAuthKey());
		request.addProperty("language","");
		request.addProperty("ShfID", strShfID);
		request.addProperty("PkgNo", strPkgNo);
		request.addProperty("Exmdat", strExmDat);//日期
		request.addProperty("idNumber", IDNumber.toUpperCase());// 身分證號
		request.addProperty("idType", strIdType);//證號型態
		request.addProperty("Cname", strCname);// 姓名
		request.addProperty("Sex", strSex);// 性別
		request.addProperty("Birthday", strBirthDay);// 生日
		request.addProperty("Telephone", strTelephone);// 市話
		request.addProperty("Cellphone", strCellphone);// 手機號碼
		request.addProperty("Address", strAddress);//地址
		request.addProperty("EmailAddress", strEmailAddress);//email信箱
		request.addProperty("Bedtype", strBedType);//床位
		request.addProperty("ExmtypeStr", strExmtypeStr);//體檢號型
		
		// Logs each request value at verbose level, including identity number, birthday and phone
		// numbers.
		Log.v("hospitalID",strHospital);
		Log.v("authkey",CMD5.getAuthKey());
		Log.v("ShfID", strShfID);
		Log.v("PkgNo", strPkgNo);
		Log.v("Exmdat", strExmDat);//日期
		Log.v("idNumber", IDNumber.toUpperCase());// 身分證號
		Log.v("idType", strIdType);//證號型態
		Log.v("Cname", strCname);// 姓名
		Log.v("Sex", strSex);// 性別
		Log.v("Birthday", strBirthDay);// 生日
		Log.v("Telephone", strTelephone);// 市話
		Log.v("Cellphone", strCellphone);// 手機號碼
		Log.v("Birthday", strBirthDay);// 生日
		Log.v("EmailAddress", strEmailAddress);//email信箱
		Log.v("Bedtype", strBedType);//床位
		Log.v("ExmtypeStr", strExmtypeStr);//體檢號型
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
			 Log.v("WH05","TRY");
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WH05", envelope);    	 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			
			 Log.v("WH05",soapBody.toString());
			       
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
				 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     JSONObject jsonObject = jsonArray.getJSONObject(0);
			     CHExamRegRet.Addr = jsonObject.getString("Addr");
			     CHExamRegRet.Place = jsonObject.getString("Place");
			     CHExamRegRet.Tel = jsonObject.getString("Tel");
			 }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		
		return CHExamRegRet;
		}
		
	//WH06
	public CHExamReg[] WH06(String strHospital,String strIDNumber,String strIdType,String strBirthDay)
	{
		// WH06: existing health-check bookings. The identifier is sent as given here, without the
		// null check and upper-casing that WH04 and WH05 apply.
		CHExamReg[] CHExamRegRet = new CHExamReg[0];
		String strURL = getWebServicesURL(strHospital);
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WH06");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospital); 
		request.addProperty("authkey",CMD5.getAuthKey());
		request.addProperty("language","");
		request.addProperty("idNumber", strIDNumber);// 身分證號
		request.addProperty("idType", strIdType);//證號型態
		request.addProperty("birthday", strBirthDay);// 生日
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WH06", envelope);    	 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 Log.v("WH06",soapBody.toString());
		     
			 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		    	  String strResultList = jsonResponse.getString("resultList");
			      JSONArray jsonArray = new JSONArray(strResultList);
			      CHExamRegRet = new CHExamReg[jsonArray.length()];
			      for (int i = 0; i < jsonArray.length(); i++) {
			    	  JSONObject child = jsonArray.getJSONObject(i);
			      	  //物件帶入參數
				      CHExamReg MyCHExamReg = new CHExamReg();
				      MyCHExamReg.Exmdat = child.getString("Exmdat");
				      MyCHExamReg.PkgNm = child.getString("PkgNm");
				      MyCHExamReg.Status = child.getString("Status"); 
				      MyCHExamReg.Addr = child.getString("Addr");
				      MyCHExamReg.Place = child.getString("Place"); 
				      MyCHExamReg.Tel = child.getString("Tel");
				      MyCHExamReg.ShfID = child.getString("ShfID");
				      MyCHExamReg.PkgNo = child.getString("PkgNo");
				      MyCHExamReg.cnm = child.getString("Cnm");
				      // Each entry becomes one booking with date, package, status and location
				      // data copied as strings.
				      CHExamRegRet[i] =MyCHExamReg;
				   } 
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");		
			 } 	     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		return CHExamRegRet;
	}
	
	//WS23
	public CDevice[] setNotification(String strHospitalID, String strDeviceType,
			String strDeviceToken, String strDeviceID, String strNotificationStatus,
			String strPatNumber, String strIDNumber, String strIDType, String strBirthday)
	{
		// WS23: registers the device for push notifications and returns the per-device result
		// rows. Offline returns an empty array.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CDevice[0];
		 }
		
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS23");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty
		
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("deviceType",strDeviceType); //裝置型態
		request.addProperty("deviceToken",strDeviceToken); //裝置Token
		request.addProperty("deviceID",strDeviceID); //裝置ID
		// strNotificationStatus is forwarded as a ready-made string. Building any JSON structure
		// is left to the caller.
		request.addProperty("notificationStatus",strNotificationStatus); //推播種類
		request.addProperty("patNumber",strPatNumber);// 病歷號/住院號
		request.addProperty("idNumber", strIDNumber);//身分證號/護照號碼
		request.addProperty("idType",strIDType);//證號型態
		request.addProperty("birthday",strBirthday);
		request.addProperty("authKey", CMD5.getAuthKey());
		
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CDevice[] CDeviceRet = new CDevice[0];
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS23", envelope);     	 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			  JSONObject jsonResponse_01 = new JSONObject(soapBody.getProperty(0).toString());           
			  Log.v("WS23", soapBody.toString());
			 if( (jsonResponse_01.getString("isSuccess").equals("Y") == true))
			 {
			    String strResultList = jsonResponse_01.getString("resultList");
			    JSONArray jsonArray = new JSONArray(strResultList);
			    CDeviceRet = new CDevice[jsonArray.length()];
			    
			    for (int i = 0; i < jsonArray.length(); i++) {
				    JSONObject child = jsonArray.getJSONObject(i);
				    CDevice MyCDevice = new CDevice();
				    MyCDevice.deviceID = child.getString("deviceID");
				    MyCDevice.processTime = child.getString("processTime");
				    MyCDevice.memo = child.getString("memo");
				    CDeviceRet[i] =MyCDevice;			      
			    }
			 }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse_01.getString("message");
			 }		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		return CDeviceRet;
	}
	
	//WS23N 取得裝置ID
	public CDevice setNotificationN(String strHospitalID, String strDeviceType,
			String strDeviceToken, String strDeviceID, String strNotificationStatus)
	{
		// WS23N: registers a device and returns the server's device ID. The result is null after a
		// rejection or any exception, and set only on success.
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS23N");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
		envelope.dotNet = true;
		// addProperty
		
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("deviceType",strDeviceType); //裝置型態
		request.addProperty("deviceToken",strDeviceToken); //裝置Token
		request.addProperty("deviceID",strDeviceID); //裝置ID
		// Sends a fixed status list with a single entry: an empty notificationType with isEnable
		// "Y".
		request.addProperty("notificationStatus","[{\"notificationType\":\"\",\"isEnable\":\"Y\"}]"); //推播種類
		request.addProperty("authKey", CMD5.getAuthKey());
		
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL,10000);
		CDevice MyCDevice = null;
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS23N", envelope);  
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			       
			       
			 JSONObject jsonResponse = new JSONObject( soapBody.getProperty(0).toString());
			 Log.v("WS23N", (soapBody!=null ? soapBody.toString() : "null"));
			  
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
				 MyCDevice = new CDevice();
				 String strResultList = jsonResponse.getString("resultList");
				 JSONArray jsonArray = new JSONArray(strResultList);
				 JSONObject child = jsonArray.getJSONObject(0);
				 // Only deviceID from the first entry is kept; the other fields of CDevice are
				 // left at their defaults.
				 MyCDevice.deviceID = child.getString("deviceID"); //取Device ID	 			      
			 }
			 else
			 {
				 /* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
				MyCDevice = null;
			 }		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + e.toString();
		} 
		
		return MyCDevice;
	}

	//WS24
	public CNotificationList[] getNotificationList(String strHospitalID, String strDeviceID,String strNotificationID)
	{
		// WS24: notification messages for a device. strNotificationID selects one message or is
		// passed as given; this method does not interpret it.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CNotificationList[0];
		 }

		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS24");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		request.addProperty("hospitalID", strHospitalID); 
		request.addProperty("language","");
		request.addProperty("deviceID", strDeviceID);// 裝置ID
		request.addProperty("notificationID", strNotificationID);//推播訊息ID
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CNotificationList[] CNotificationListRet = new CNotificationList[0];
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS24", envelope); 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     // The array is sized before the loop, so a missing key midway would leave null
			     // slots; the catch below replaces it with an empty array.
			     CNotificationListRet = new CNotificationList[jsonArray.length()];
			     for (int i = 0; i < jsonArray.length(); ++i) {
				        JSONObject jsonObject = jsonArray.getJSONObject(i);
	        			CNotificationList MyCNotificationList = new CNotificationList();
	        			MyCNotificationList.notificationID = jsonObject.getString("notificationID");
	        			MyCNotificationList.title = jsonObject.getString("title");
	        			MyCNotificationList.autor = jsonObject.getString("autor");
	        			MyCNotificationList.pushDateTime = jsonObject.getString("pushDateTime");
	        			MyCNotificationList.contentType = jsonObject.getString("contentType");
	        			MyCNotificationList.content = jsonObject.getString("content");
	        			MyCNotificationList.isRead = jsonObject.getString("isRead");
	        			CNotificationListRet[i] = MyCNotificationList;
				  
			     }
		      }
		      else
		      {
			      /* catch error message */
		    	  strErrorID = "ErrUser";
		    	  strErrMsg = jsonResponse.getString("message");
		      }
		} 
		catch (java.net.SocketTimeoutException t) {
		       strErrorID = "Err03";
		       strErrMsg = "System Error\n\n" + t.toString();
	    }
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
	       	 // Resets to empty so a partly filled array never reaches the caller. A timeout needs
	       	 // no reset, because it happens inside the call, before any array is built.
	       	 CNotificationListRet = new CNotificationList[0];
	    } 
		return CNotificationListRet;
	}
	
	//WS25
	public CNotificationRead[] setNotificationRead(String strHospitalID, String strDeviceID,String strNotificationID,String Action)
	{
		// WS25: sends an action on one notification for a device, with no reachability check
		// first. The reply rows carry a processing time and memo.
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS25");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("deviceID", strDeviceID); //裝置ID
		request.addProperty("notificationID",strNotificationID); // 推播訊息ID
		request.addProperty("action",Action);// 動作
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CNotificationRead[] CNotificationReadRet = new CNotificationRead[0];
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS25", envelope); 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     CNotificationReadRet = new CNotificationRead[jsonArray.length()];
					 for (int i = 0; i < jsonArray.length(); ++i) 
					 {
					    JSONObject jsonObject = jsonArray.getJSONObject(i);
		        		CNotificationRead MyCNotificationRead = new CNotificationRead();
		        		MyCNotificationRead.processTimeString = jsonObject.getString("processTime");
		        		MyCNotificationRead.memo = jsonObject.getString("memo");
		        		CNotificationReadRet[i] = MyCNotificationRead;
					  
					}
		      }
		      else
		      {
		       
		      	 strErrorID = "ErrUser";
		      	 strErrMsg = jsonResponse.getString("message");
		      }
		} 
		catch (java.net.SocketTimeoutException t) {
		       strErrorID = "Err03";
		       strErrMsg = "System Error\n\n" + t.toString();
		}
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
	       	 // Same reset as WS24: after a parse failure the caller gets an empty array, never a
	       	 // partial one.
	       	 CNotificationReadRet = new CNotificationRead[0];
	    } 
		
		return CNotificationReadRet;
	}
	
	//WS29
	public CNotificationItem[] notificationItem(String strHospitalID , String strDeviceID)
	{
		// WS29: the notification types a device can toggle and their current state.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CNotificationItem[0];
		 }

		
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS29");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
				
		// addProperty 按順序填入
		request.addProperty("hospitalID", strHospitalID); 
		request.addProperty("language","");
		request.addProperty("deviceID", strDeviceID);// 裝置ID
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		Log.d("ws29 post",request.toString());
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CNotificationItem[] CNotificationItemRet = new CNotificationItem[0];
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS29", envelope); 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 Log.d("ws29",soapBody.toString());
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     CNotificationItemRet = new CNotificationItem[jsonArray.length()];
			     for (int i = 0; i < jsonArray.length(); ++i) {
				        JSONObject jsonObject = jsonArray.getJSONObject(i);
				        CNotificationItem MyCNotificationItem = new CNotificationItem();
				        MyCNotificationItem.type = jsonObject.getString("notificationType");
				        MyCNotificationItem.description = jsonObject.getString("Description");
				        String isEnableString = jsonObject.getString("isEnable");
				        // A blank isEnable is stored as "N", so every item has a non-empty flag.
				        // equalsIgnoreCase("") is true only for the empty string.
				        if(isEnableString.equalsIgnoreCase(""))
				        {
				        	isEnableString = "N";
				        }
				        MyCNotificationItem.isEnable =  isEnableString;
				        CNotificationItemRet[i] = MyCNotificationItem;
			     }
		      }
		      else
		      {
			      strErrorID = "ErrUser";
			      strErrMsg = jsonResponse.getString("message");
		      }
		     
			     
		}
		catch (java.net.SocketTimeoutException t) {
		       strErrorID = "Err03";
		       strErrMsg = "System Error\n\n" + t.toString();
	    }
	    catch (Exception e) {
		       strErrorID = "Err01";
		       strErrMsg = "System Error 01\n\n" + e.toString();
	    } 
		
		return CNotificationItemRet;
	}

	//WS43
	public CDeptInfo[] getDeptInfoListforOPD(String strHospitalID)
	{
		// WS43: department list for outpatient lookups. Offline returns an empty array here, while
		// WS02 returns null in the same case.
		if(!isOnline()){
			 strErrorID = "Err02";
			 return new CDeptInfo[0];
		 }
		
		Log.v("WS43","getDeptInfoListforOPD");

		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS43");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		// addProperty 參數依序填入
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language","");
		request.addProperty("deptGrouptID", "");//科別分組
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		
		
		CDeptInfo[] CDeptInfoRet = new CDeptInfo[0]; // Return CDeptInfo[]

		
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS43", envelope);    	 
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			      
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     
			 // The trace call has its own try, so a failure inside CCommon.MyTraceBug is only
			 // printed and cannot abort the parsing that follows.
			 try{
                CCommon.MyTraceBug.WS(strHospitalID, getClass().getSimpleName(),"getDeptInfoListforOPD",jsonResponse);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(jsonResponse.getString("isSuccess").equals("Y"))
            {
		      String strResultList = jsonResponse.getString("resultList");
		      
		      JSONArray jsonArray = new JSONArray(strResultList);
		      CDeptInfoRet = new CDeptInfo[jsonArray.length()];
		      
		      for (int i = 0; i < jsonArray.length(); ++i) {
	        	  JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	  CDeptInfo MyCDeptInfo = new CDeptInfo();
	        	  MyCDeptInfo.DeptCode = jsonObject.getString("deptID");
	        	  MyCDeptInfo.DeptNameCHT = jsonObject.getString("deptName");
	        	  MyCDeptInfo.GroupName = jsonObject.getString("deptGroupName");
	        	  MyCDeptInfo.GroupID = jsonObject.getString("deptGroupID");
	        	  CDeptInfoRet[i] = MyCDeptInfo;  
		        }
		      	}
			 else
			 {
					 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
			 }
		     	     
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CDeptInfoRet;		
	}
	
	//WS50N 取得個人量測值
	public CPhyMeasure[] getWS50N(String idno, String beginDate, String endDate, String type)
	{
		Log.v("WS50N","---Start---");
		// WS50N: personal measurements. The result stays null on rejection, on an empty list and
		// on exceptions before parsing; only a successful parse of a non-empty list assigns it.
		CPhyMeasure[] CPhyMeasureRet = null;
		// getWebServicesURL ignores its argument, so the "" hospital here reaches the same
		// endpoint as every other call.
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS50N");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("idno", idno);
		request.addProperty("beginDate", beginDate);
		request.addProperty("endDate", endDate);
		request.addProperty("type", type);
		request.addProperty("authKey", CMD5.getAuthKey());
		// Logs the identity number and auth key at verbose level.
		Log.v("WS50N idno", idno);
		Log.v("WS50N beginDate", beginDate);
		Log.v("WS50N endDate", endDate);
		Log.v("WS50N type", type);
		Log.v("WS50N authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service	
			 androidHttpTransport.call(NAMESPACE_01 + "WS50N", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 Log.v("resultsRequestSOAP",soapBody.toString());
			    
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	String strResultList = jsonResponse.getString("resultList");
			    JSONArray jsonArray = new JSONArray(strResultList);
			    // An empty list is reported as "Err01" with an empty strErrMsg, which lets callers
			    // tell it apart from exceptions, whose message holds text.
			    if(jsonArray.length() == 0)
			    {
			    	strErrorID = "Err01";
			    	return null;
			    }
			    
			    CPhyMeasureRet = new CPhyMeasure[jsonArray.length()];
			      
			    for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CPhyMeasure MyCPhyMeasure = new CPhyMeasure();
		    		      MyCPhyMeasure.patNumber = jsonObject.getString("patNumber");
		    		      MyCPhyMeasure.dat = jsonObject.getString("dat");
		    		      MyCPhyMeasure.tm = jsonObject.getString("tm");
		    		      MyCPhyMeasure.NBPd = jsonObject.getString("NBPd");
		    		      MyCPhyMeasure.NBPs = jsonObject.getString("NBPs");
		    		      MyCPhyMeasure.Pulse = jsonObject.getString("Pulse");
		    		      MyCPhyMeasure.Weight = jsonObject.getString("Weight");
		    		      MyCPhyMeasure.BT = jsonObject.getString("BT");
		    		      MyCPhyMeasure.Sugar = jsonObject.getString("Sugar");
		    		      MyCPhyMeasure.SpO2 = jsonObject.getString("SpO2");
		    		      MyCPhyMeasure.BH = jsonObject.getString("BH");
		    		      MyCPhyMeasure.BMI = jsonObject.getString("BMI");
		    		      MyCPhyMeasure.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		      MyCPhyMeasure.Waist = jsonObject.getString("Waist");//腰圍		    		      
		    		      MyCPhyMeasure.OUri = jsonObject.getString("OUri");
		    		      MyCPhyMeasure.IWtr = jsonObject.getString("IWtr");//總入水量
		    		      CPhyMeasureRet[i] = MyCPhyMeasure;
			      }
			      
		      }
		      else
		      {
		    	/* catch error message */
			      strErrorID = "ErrUser";
			      strErrMsg = jsonResponse.getString("message");	
			      CPhyMeasureRet = null;
		      }
		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CPhyMeasureRet;
	}	
	
	//新增個人量測值/編輯個人量測值
	public enum WS51N_Action { ADD,MODIFY }
	/**
	 * WS51N: uploads measurement records as one JSON array string. mData must contain at least one
	 * element: the first record's patNumber identifies the whole batch, and get(0) on an empty
	 * list throws IndexOutOfBoundsException outside any try.
	 */
	public boolean doNewWS51N(ArrayList<CPhyMeasure> mData,WS51N_Action action)
	{		
		Log.v("WS51N","-- Start --");
		boolean Result = false;
		String strURL = getWebServicesURL(""); 
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS51N");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		JSONArray vitalsigndata = new JSONArray();
		String ActionStr = "1";
		// ADD maps to "1" and MODIFY to "2"; the value goes into every record, so one batch cannot
		// mix additions with edits. A null action throws NullPointerException from the switch.
		switch(action){
			case ADD : 
				ActionStr = "1"; 
				break;
			case MODIFY : 
				ActionStr = "2";
				break;
			default:
				break;
		}
		
		//組合vitalsigndata
		JSONObject data;
		try {
			// Each record becomes one JSON object with all measurement fields as strings. A
			// JSONException here returns false with "Err01" before any network traffic.
			for(int i=0;i<mData.size();i++)
			{
				data = new JSONObject();
				data.put("dat", mData.get(i).dat);
				data.put("dat", mData.get(i).dat);
				data.put("tm", mData.get(i).tm);
				data.put("NBPd",mData.get(i).NBPd);
				data.put("NBPs",mData.get(i).NBPs);
				data.put("Pulse",mData.get(i).Pulse); //脈搏
				data.put("Weight",mData.get(i).Weight); //體重
				data.put("BT",mData.get(i).BT); //體溫
				data.put("Sugar",mData.get(i).Sugar); //血糖
				data.put("SpO2",mData.get(i).SpO2); //血氧
				data.put("BH",mData.get(i).BH); //身高
				data.put("BMI",mData.get(i).BMI); //BMI
				data.put("Waist",mData.get(i).Waist); //腰圍
				data.put("OUri",mData.get(i).OUri); //尿液排出量
				data.put("IWtr",mData.get(i).IWtr); //總入水量		
				data.put("action",ActionStr); //新增:1 修改:2
				vitalsigndata.put(data);
			}	
		} catch (JSONException e) {
			strErrorID = "Err01";
	       	strErrMsg = "System Error 01\n\n" + e.toString();
			return false;
		}
		// The array is sent as its JSON text in a single SOAP string parameter, not as nested SOAP
		// objects.
		String strVitalsignData = vitalsigndata.toString();

		request.addProperty("idno", mData.get(0).patNumber);
		request.addProperty("vitalsigndata", strVitalsignData);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.i("WS51N params",request.toString());
		
		
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service	
			 androidHttpTransport.call(NAMESPACE_01 + "WS51N", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 Log.v("WS51N",soapBody.toString());
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());     
		     
			 // Returns true only for isSuccess "Y". On success the server message is still copied
			 // into strErrMsg while strErrorID stays "", so a non-empty message alone does not
			 // mean failure.
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	/* catch message */
		    	strErrMsg = jsonResponse.getString("message");
		    	Result = true;
		     }
		     else
		     {
		    	/* catch error message */
			    strErrorID = "ErrUser";
			    strErrMsg = jsonResponse.getString("message");
			    Log.v("Error",strErrMsg);
		     }
		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return Result;
	}

	//WS58
	public CMedAllergy[] getWS58(String idno)
	{
		Log.v("WS58","---Start---");
		// WS58: drug allergy records. Null means rejection, an empty list or an exception;
		// strErrorID says which.
		CMedAllergy[] CMedAllergyRet = null;
		String strURL = getWebServicesURL(""); 
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS58");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 58 IdNo", idno);
		Log.v("WS 58 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS58", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數
				 if(jsonArray.length() == 0)
				 {
					 // An empty list returns null with "Err01" and the server's message. WS59 and
					 // the other lookups below leave strErrMsg empty in that case.
					 strErrorID = "Err01";
					 strErrMsg = jsonResponse.getString("message");
					 return null;
				 } 
				 CMedAllergyRet = new CMedAllergy[jsonArray.length()];
			      
			      
				 for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CMedAllergy MyCMedAllergy = new CMedAllergy();
		    		      MyCMedAllergy.IpDate = jsonObject.getString("IpDate");
		    		      MyCMedAllergy.DrugNm = jsonObject.getString("DrugNm");
		    		      MyCMedAllergy.Memo = jsonObject.getString("Memo");
		    		      MyCMedAllergy.Sourid = jsonObject.getString("Sourid");
		    		      MyCMedAllergy.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		      CMedAllergyRet[i] = MyCMedAllergy;
				 }
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
				 CMedAllergyRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CMedAllergyRet;
	}	
		
	//WS59
	public CMedSearchList[] getWS59(String idno)
	{
		Log.v("WS59","---Start---");
		// WS59: medication records for one identity number. It returns null when the list is
		// empty, with "Err01" and an empty message.
		CMedSearchList[] CMedSearchListRet = null;
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";

		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS59");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 59 IdNo", idno);
		Log.v("WS 59 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS59", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數
				 if(jsonArray.length() == 0)
				 {
					strErrorID = "Err01";
					return null;
				 } 
				 CMedSearchListRet = new CMedSearchList[jsonArray.length()];
			      
			      
				 for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CMedSearchList MyCMedSearchList = new CMedSearchList();
		    		      MyCMedSearchList.IpDate = jsonObject.getString("IpDate");
		    		      MyCMedSearchList.DgNo = jsonObject.getString("DgNo"); 
		    		      MyCMedSearchList.DrugNm = jsonObject.getString("DrugNm");
		    		      MyCMedSearchList.Dose = jsonObject.getString("Dose");
	    		    	  MyCMedSearchList.Days = jsonObject.getString("Days");
		    		      MyCMedSearchList.Sourid = jsonObject.getString("Sourid");
		    		      MyCMedSearchList.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		      CMedSearchListRet[i] = MyCMedSearchList;
				 }
		     }
			 else
			 {
				 /* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
				CMedSearchListRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CMedSearchListRet;
	}	
	
	//WS59N
	public CMedSearchList[] getWS59N(String idno, String DtKd)
	{
		Log.v("WS59N","---Start---");
		// WS59N: same record shape as WS59, with an added DtKd filter passed straight to the
		// server.
		CMedSearchList[] CMedSearchListRet = null; 
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS59N");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("DtKd", DtKd);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS59N IdNo", idno);
		Log.v("WS59N DtKd", DtKd);
		Log.v("WS59N authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS59N", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	String strResultList = jsonResponse.getString("resultList");
				JSONArray jsonArray = new JSONArray(strResultList);
			    //jsonArray.length() 資料數
		
				if(jsonArray.length() == 0)
				{
					strErrorID = "Err01";
					return null;
				} 
				CMedSearchListRet = new CMedSearchList[jsonArray.length()];
			     
			     
				for (int i = 0; i < jsonArray.length(); ++i) {
		    		  JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		  CMedSearchList MyCMedSearchList = new CMedSearchList();
		    		  MyCMedSearchList.IpDate = jsonObject.getString("IpDate");
		    		  MyCMedSearchList.DgNo = jsonObject.getString("DgNo"); 
		    		  MyCMedSearchList.DrugNm = jsonObject.getString("DrugNm");
		    		  MyCMedSearchList.Dose = jsonObject.getString("Dose");
	    		      MyCMedSearchList.Days = jsonObject.getString("Days");
		    		  MyCMedSearchList.Sourid = jsonObject.getString("Sourid");
		    		  MyCMedSearchList.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		  CMedSearchListRet[i] = MyCMedSearchList;
				}
		     }
			 else
			 {
				 /* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
				CMedSearchListRet = null;
			 }
				
		}
		catch (java.net.SocketTimeoutException t) {			
	       	strErrorID = "Err03";
	       	strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			strErrorID = "Err01";
	       	strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		return CMedSearchListRet;
	}
	
	//WS59G
	public CMedSearchList[] getWS59G(String idno, String YMD)
	{
		Log.v("WS59G","---Start---");
		// WS59G: same record shape as WS59. The YMD argument is sent under the key DtKd.
		CMedSearchList[] CMedSearchListRet = null; 
		String strURL = getWebServicesURL("");	
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS59G");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("DtKd", YMD);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS59G IdNo", idno);
		Log.v("WS59G authKey", CMD5.getAuthKey());
		Log.v("WS59L DtKd", YMD);
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS59G", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數

				 if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return null;
				 } 
				 CMedSearchListRet = new CMedSearchList[jsonArray.length()];
			      
			      
				 for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CMedSearchList MyCMedSearchList = new CMedSearchList();
		    		      MyCMedSearchList.IpDate = jsonObject.getString("IpDate");
		    		      MyCMedSearchList.DgNo = jsonObject.getString("DgNo"); 
		    		      MyCMedSearchList.DrugNm = jsonObject.getString("DrugNm");
		    		      MyCMedSearchList.Dose = jsonObject.getString("Dose");
	    		    	  MyCMedSearchList.Days = jsonObject.getString("Days");
		    		      MyCMedSearchList.Sourid = jsonObject.getString("Sourid");
		    		      MyCMedSearchList.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		      CMedSearchListRet[i] = MyCMedSearchList;
				 }
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
				 CMedSearchListRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 	
		
		return CMedSearchListRet;
	}		
	
	//WS59L
	public CMedSearchList[] getWS59L(String idno, String dgno)
	{
		Log.v("WS59L","---Start---");
		// WS59L: records for one drug number. Each result carries date, name, dose, days and
		// source location, but not DgNo or Sourid.
		CMedSearchList[] CMedSearchListRet = null; 
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS59L");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("DgNo", dgno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS59L IdNo", idno);
		Log.v("WS59L authKey", CMD5.getAuthKey());
		Log.v("WS59L DgNo", dgno);
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS59L", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數

				 if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return null;
				 } 
				 CMedSearchListRet = new CMedSearchList[jsonArray.length()];
			      
			      
				 for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CMedSearchList MyCMedSearchList = new CMedSearchList();
		    		      MyCMedSearchList.IpDate = jsonObject.getString("IpDate");
		    		      MyCMedSearchList.DrugNm = jsonObject.getString("DrugNm");
		    		      MyCMedSearchList.Dose = jsonObject.getString("Dose");
	    		    	  MyCMedSearchList.Days = jsonObject.getString("Days");
		    		      MyCMedSearchList.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
		    		      CMedSearchListRet[i] = MyCMedSearchList;
				 }
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
				 CMedSearchListRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CMedSearchListRet;
	}	
	
	//WS59C
	public CWS59C getWS59C(String idno, String QKd)
	{
		// WS59C: a single verification result. The returned object is never null; when the list is
		// empty or the call fails, VerifyResult and ShowMsg keep their defaults and strErrorID
		// explains why.
		Log.v("WS59C","---Start---");
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS59C");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("QKd", QKd);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS59C IdNo", idno);
		Log.v("WS59C authKey", CMD5.getAuthKey());
		Log.v("WS59C QKd", QKd);

		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CWS59C CWS59CRet = new CWS59C();
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS59C", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
				 
				 if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return CWS59CRet;
				 } 
				 
			     JSONObject jsonObject = jsonArray.getJSONObject(0);
			     CWS59CRet.VerifyResult = jsonObject.getString("VerifyResult");
			     CWS59CRet.ShowMsg = jsonObject.getString("ShowMsg");
		     }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");

			 }
		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 
		
		return CWS59CRet;
	}	
	
	//WS60
	public String getWS60(String DgNo)
	{
		Log.v("WS60","---Start---");
		String strURL = getWebServicesURL("");
		// WS60: the Website value of the first entry for a drug number. It stays "" on rejection,
		// on an empty list and on any exception.
		String WebSite = "";
		strErrorID = "";
		strErrMsg = "";

		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS60");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("DgNo", DgNo);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 60 DgNo", DgNo);
		Log.v("WS 60 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS60", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數

				 if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return "";
				 } 				      
			     JSONObject jsonObject = jsonArray.getJSONObject(0);
			     WebSite = jsonObject.getString("Website");
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		
		return WebSite;
	}
	
	//WS61
	public CCancerScreening[] getWS61(String idno)
	{
		Log.v("WS61","---Start---");
		// WS61: screening records. It returns null for an empty list, for a rejection and for
		// exceptions before parsing.
		CCancerScreening[] CCancerScreeningRet = null;		
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";

		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS61");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 61 IdNo", idno);
		Log.v("WS 61 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS61", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
				 
				 if(jsonArray.length() == 0)
				 {
					strErrorID = "Err01";
					return null;
				 } 
				 CCancerScreeningRet = new CCancerScreening[jsonArray.length()];
			      
			      
				 for (int i = 0; i < jsonArray.length(); ++i) {
		    		      JSONObject jsonObject = jsonArray.getJSONObject(i);
		    		      CCancerScreening MyCCancerScreening = new CCancerScreening();
		    		      MyCCancerScreening.ExamDat = jsonObject.getString("ExamDat"); 
		    		      MyCCancerScreening.ExamNm = jsonObject.getString("ExamNm");
	    		    	  MyCCancerScreening.ExamOrg = jsonObject.getString("ExamOrg");
		    		      MyCCancerScreening.NxtExamDat = jsonObject.getString("NxtExamDat");
		    		      MyCCancerScreening.BrnDat = jsonObject.getString("BrnDat");
		    		      CCancerScreeningRet[i] = MyCCancerScreening;
				 }
		     }
			 else
			 {
				 /* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
				CCancerScreeningRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		
		return CCancerScreeningRet;
	}	
	
	//WS63
	public CCTInfo[] getWS63(String idno)
	{
		Log.v("WS63","---Start---");
		// WS63: exam records with their dose values, copied as strings. Null means no data or a
		// failure.
		CCTInfo[] CCTInfoRet = null;
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";

		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS63");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 63 IdNo", idno);
		Log.v("WS 63 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS63", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     //jsonArray.length() 資料數

				 if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return null;
				 } 
				 CCTInfoRet = new CCTInfo[jsonArray.length()];
					     
				 for (int i = 0; i < jsonArray.length(); ++i) {
			    		JSONObject jsonObject = jsonArray.getJSONObject(i);
			    		CCTInfo MyCCTInfo = new CCTInfo();
			    		MyCCTInfo.ExamDat = jsonObject.getString("ExamDat"); 
			    		MyCCTInfo.ExamNm = jsonObject.getString("ExamNm");
			    		MyCCTInfo.RdDose = jsonObject.getString("RdDose");
			    		MyCCTInfo.DtSourLoc = jsonObject.getString("DtSourLoc");//來源據點
			    		CCTInfoRet[i] = MyCCTInfo;
				 }
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
				 CCTInfoRet = null;
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		
		return CCTInfoRet;
	}	
	
	
	//WS64
	public Boolean getWS64(String idno, String deviceID, String Kd, String ansStr)
	{
		// WS64: submits answers; ansStr is sent as Score. The result is true only when isSuccess
		// is "Y", and false for every failure.
		Log.v("WS64","---Start---");
		String strURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS64");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("DeviceId", deviceID);
		request.addProperty("Kd", Kd);

		request.addProperty("Score", ansStr);
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		Boolean revResult = false;
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS64", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
				 revResult = true;
		     }
			 else
			 {
				 /* catch error message */
				 strErrorID = "ErrUser";
				 strErrMsg = jsonResponse.getString("message");
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		
		return revResult;
	}	
	
	//WS65
	public String getWS65(String idno, String deviceID,String Kd)
	{	
		// WS65: checks whether data exists. This reply is read differently from the others: the
		// flag key is IsSuccess with a capital I, and HaveDt is read from the top level, not from
		// resultList.
		Log.v("WS65","---Start---");
		String strURL = getWebServicesURL("");
		String haveDt = "";
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS65");
		// Wrap request in Soap envelope . 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("authKey", CMD5.getAuthKey());
		request.addProperty("IdNo", idno);
		request.addProperty("DeviceId", deviceID);
		request.addProperty("Kd", Kd);

		Log.v("WS 65 myrequest", request.toString());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS65", envelope);

			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
		     
			 if(jsonResponse.getString("IsSuccess").equals("Y"))
		     {
				 // HaveDt is returned exactly as the server sent it; on any failure the method
				 // returns the initial "".
				 haveDt = jsonResponse.getString("HaveDt");;
		     }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }

		}
		catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
		     strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		
		return haveDt;
	}	
		
	//WSH09
	public CMemberRegister WSH09(String strHospitalID,String strLanguage, String strLoginAccount,String strPassword)
	{
		// WSH09: member login. Offline, rejection, an empty list or any exception returns null. On
		// success only the Chinese name and identity number come from the reply, and every other
		// field is set to "".
		if(!isOnline()){
			 strErrorID = "Err02";
			 return null;
		 }
                
        String strURL = getWebServicesURL(strHospitalID);
        Log.d("WSH09",strURL);
        strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH09"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        // add your param
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("authkey",CMD5.getAuthKey()); 
        request.addProperty("language",strLanguage); //語系
        request.addProperty("Account",strLoginAccount);
        // The password is sent as a plain SOAP parameter inside the HTTPS request; no hashing
        // happens on this side.
        request.addProperty("Password",strPassword); //密碼
        
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL,20000);
		CMemberRegister CMemberRegisterRet = null;
        
        try 
        {  
			 Log.v("WSH09","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH09", envelope);
			 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 Log.v("WSH09",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
			 
	         if(jsonResponse.getString("isSuccess").equals("Y"))
	         {
		    	 String strResultList = jsonResponse.getString("resultList");
			     JSONArray jsonArray = new JSONArray(strResultList);
			     if(jsonArray.length() == 0)
				 {
					 strErrorID = "Err01";
					 return null;
				 } 
			     JSONObject jsonObject =  jsonArray.getJSONObject(0);
			     CMemberRegisterRet = new CMemberRegister();
	    
			     CMemberRegisterRet.ChineseName = jsonObject.getString("CHINESENAME");
			     CMemberRegisterRet.IdentifyNumber = jsonObject.getString("IDENTIFYNUMBER");
			     CMemberRegisterRet.EnglishName = "";
			     CMemberRegisterRet.SEX = "";
			     CMemberRegisterRet.Birthday = "";
			     CMemberRegisterRet.Telphone = "";
			     CMemberRegisterRet.MobilePhone = "";
			     CMemberRegisterRet.Address = "";
			     CMemberRegisterRet.ISEXIT = "";
			     CMemberRegisterRet.IDENTIFYKEY = "";
			     CMemberRegisterRet.Email = "";
			     
	         } 
		     else
		     {
		    	 /* catch error message */
		    	strErrorID = "ErrUser";
		      	strErrMsg = jsonResponse.getString("message");
		      	CMemberRegisterRet = null;
		     }		
		 }
	     catch (java.net.SocketTimeoutException t) {			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error 1\n" + t.toString();
	     }
	     catch (Exception E) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error 2\n" + E.toString();
	     } 
	            
         return CMemberRegisterRet;
	}
	
	//WSH10 
	public CMemberRegister WSH10(String strHospitalID, String strLanguage,String strLoginAccount,String strPassword,
												String MyEmail,String MyIdentifyNumber ,String MyMobilePhone,String IdKd ,String Brithday)
	
	{
 		// WSH10: sends account, password and personal details, and returns the member record the
 		// server sends back. The result is null on rejection, on an empty list and on any
 		// exception.
 		String strURL = getWebServicesURL(strHospitalID);
 		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        isExist = "";
        IdentifyKey = "";


        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH10"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("authkey",CMD5.getAuthKey()); 
        request.addProperty("language",strLanguage); 
        request.addProperty("Account",strLoginAccount); 
        request.addProperty("Password",strPassword); 
        request.addProperty("Email",MyEmail); 
        request.addProperty("IdentifyNumber",MyIdentifyNumber); 
        request.addProperty("MobilePhone",MyMobilePhone); 
        request.addProperty("IdKd",IdKd);     
        // The birthday parameter is sent under the key BrnDat.
        request.addProperty("BrnDat",Brithday);  
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CMemberRegister CMemberRegisterRet = null;
        
		try 
		{  
			 Log.v("WSH10","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH10", envelope);	
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 Log.v("WSH10",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		      if(jsonResponse.getString("isSuccess").equals("Y"))
		      {
		        	 String strResultList = jsonResponse.getString("resultList");
				     JSONArray jsonArray = new JSONArray(strResultList);
				     if(jsonArray.length() == 0)
					 {
						 strErrorID = "Err01";
						 return null;
					 } 
				     JSONObject jsonObject =  jsonArray.getJSONObject(0);
				     
				     CMemberRegisterRet = new CMemberRegister();
				    
				     // ISEXIT and IDENTIFYKEY come from the reply and go into the result object;
				     // the private fields of the same names stay "".
				     CMemberRegisterRet.ISEXIT = jsonObject.getString("ISEXIT");
				     CMemberRegisterRet.IDENTIFYKEY = jsonObject.getString("IDENTIFYKEY");
	
				     CMemberRegisterRet.IdentifyNumber = jsonObject.getString("IDENTIFYNUMBER");
				     CMemberRegisterRet.ChineseName = jsonObject.getString("CNM");
				     CMemberRegisterRet.EnglishName = jsonObject.getString("ENM");
				     CMemberRegisterRet.SEX = jsonObject.getString("SEX");
				     CMemberRegisterRet.Birthday = jsonObject.getString("BIRTHDAY");
				     CMemberRegisterRet.Telphone = jsonObject.getString("TEL");
				     CMemberRegisterRet.MobilePhone = jsonObject.getString("MOBILEPHONE");
				     CMemberRegisterRet.Address = jsonObject.getString("ADDRESS");
				     CMemberRegisterRet.Email = "";
				
		     }
		     else
		     {
		    	 /* catch error message */
		    	 strErrorID = "ErrUser";
		      	 strErrMsg = jsonResponse.getString("message");
		     }		
		}
	    catch (java.net.SocketTimeoutException t) {			
	    	strErrorID = "Err03";
	      	strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception E) {
	    	strErrorID = "Err01";
	      	strErrMsg = "System Error 2\n" + E.toString();
	    } 
	 
		return CMemberRegisterRet;
	}

	
	//WSH11
	public String WSH11(String strHospitalID,String strLanguage, String VerifyNumber,String Mobilephone,String myEmail)
	{
		// WSH11: checks a verification number for a phone or email. It returns "Y" only when the
		// server accepts, and "N" for a rejection or any failure.
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        isExist = "";
        IdentifyKey = "";
		String isVarify = "N";

        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH11"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("authkey",CMD5.getAuthKey()); 
        request.addProperty("language",strLanguage); 
        request.addProperty("VerifyNumber",VerifyNumber); 
        request.addProperty("Mobilephone",Mobilephone); 
        request.addProperty("Email",myEmail);     
        Log.v("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
        
		try 
		{  
			 Log.v("WSH11","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH11", envelope);	
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 Log.v("WSH11",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     
			 if(jsonResponse.getString("isSuccess").equals("Y"))
		    	 isVarify = "Y";
		     else
		     {
		    	 // catch error message 
		    	 strErrorID = "ErrUser";
		      	 strErrMsg = jsonResponse.getString("message");
		     }		
		}
	    catch (java.net.SocketTimeoutException t) {			
	    	strErrorID = "Err03";
	      	strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception E) {
	    	strErrorID = "Err01";
	      	strErrMsg = "System Error 2\n" + E.toString();
	    } 
		
		return  isVarify;
	}
	
	//WSH14
	public boolean WSH14(String strHospitalID,String strLanguage,String strIdentifyNumber,String myEmail)
	{
 		// WSH14: asks the server to act on an identity number and email. It returns true only when
 		// isSuccess is "Y".
 		String strURL = getWebServicesURL(strHospitalID);
 		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        isExist = "";
        IdentifyKey = "";


        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH14"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("authkey",CMD5.getAuthKey()); 
        request.addProperty("language",strLanguage); 
        request.addProperty("IdentifyNumber",strIdentifyNumber); 
        request.addProperty("Email",myEmail); 
        Log.v("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		boolean Result = false;
        
		try 
		{  
			 Log.v("WSH14","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH14", envelope);	
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 Log.v("WSH14",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		    	  Result = true;
		     else
		     {
		       	 //catch error message 
		    	  strErrorID = "ErrUser";
		      	  strErrMsg = jsonResponse.getString("message");
		     }		
		}
	    catch (java.net.SocketTimeoutException t) {			
	    	strErrorID = "Err03";
	      	strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception E) {
	    	strErrorID = "Err01";
	      	strErrMsg = "System Error 2\n" + E.toString();
	    } 
		
		return Result;
	}
	
	//WSH12
	public boolean WSH12(String strHospitalID,String strLanguage, String VerifyNumber,String IdentifyNumber,String Password,
			String Email,String Telphone,String Mobilephone)
	{
		// WSH12: sets a new password after verification. It returns true only on acceptance.
		String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
       	strErrMsg = "";
        strNotices = "";
        IdentifyKey = "";

        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH12"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("language",strLanguage); 
        request.addProperty("authkey",CMD5.getAuthKey()); 
        request.addProperty("VerifyNumber",VerifyNumber);      
        request.addProperty("IdentifyNumber",IdentifyNumber);      
        request.addProperty("NewPassword",Password);    
        request.addProperty("Email",Email);
        request.addProperty("Telphone",Telphone);
        request.addProperty("Mobilephone",Mobilephone);
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
    	boolean Result = false;
        
		try 
		{  
			 Log.v("WSH12","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH12", envelope);	
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			
			 Log.v("WSH12",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	   Result = true;
		    	   // Success also sets strErrorID to "ErrUser" with the server's message, so for
		    	   // this call only the boolean shows success; checking strErrorID would read it
		    	   // as a failure.
		    	   strErrorID = "ErrUser";
		      	   strErrMsg = jsonResponse.getString("message");
		      	   Result = true;
		     }
		     else
		     {
		    	  /* catch error message */
		    	 strErrorID = "ErrUser";
		      	 strErrMsg = jsonResponse.getString("message");
		     }		
		}
	    catch (java.net.SocketTimeoutException t) {			
	    	strErrorID = "Err03";
	      	strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception E) {
	    	strErrorID = "Err01";
	      	strErrMsg = "System Error 2\n" + E.toString();
	    } 
		return Result;
	}
	
	//WSH16
	public Boolean WSH16(String strHospitalID,String Language , String IdentifyNumber, String ChineseName, String EnglishName, 
										String Password, String EMail, String Telphone, String MobilePhone, String Birthday)
	{
		Log.v("WSH16","---Start---");
		// WSH16: creates a member with the given details; getWebServicesURL("") gives the same
		// endpoint as every other call. This local String named URL hides the imported URL type
		// inside the method.
		String URL = getWebServicesURL(""); 
		strErrorID = "";
		strErrMsg = "";
		IdentifyKey = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WSH16");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("language",Language); 
	    request.addProperty("authkey",CMD5.getAuthKey()); 
		request.addProperty("IdentifyNumber", IdentifyNumber);
		request.addProperty("ChineseName", ChineseName);
		request.addProperty("EnglishName", EnglishName);
	    request.addProperty("Password",Password);
		request.addProperty("Email",EMail); 
		request.addProperty("Telphone",Telphone);  
		request.addProperty("Mobilephone",MobilePhone);
	    // The birthday is sent under the key Brithday, exactly as written.
	    request.addProperty("Brithday",Birthday); 
	    
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		boolean Result = false;
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH16", envelope); 
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
					 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
				 Result = true;
		     }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }   
		} 
	    catch (java.net.SocketTimeoutException t) {
	       strErrorID = "Err03";
	       strErrMsg = "System Error\n\n" + t.toString();
	    }
	    catch (Exception e) {
	       	 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
	    } 
		
		return Result;
	}
	
	//WSH13 帶入會員身份資料
	public CMemberRegister getWSH13(String strHospitalID,String strLanguage, String strLoginAccount,String strPassword)
	{
        // WSH13: looks up member data. strLoginAccount is sent as IdentifyNumber and strPassword
        // as ChartNumber. The result is null on rejection, on an empty list and on any exception.
        String strURL = getWebServicesURL(strHospitalID);
		strErrorID = "";
		strErrMsg = "";
        strNotices = "";
        // use soapObject to Prepare envelope message 
        SoapObject request = new SoapObject(NAMESPACE_01, "WSH13"); 
        // Wrap request in Soap envelope .
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
        envelope.dotNet = true;
                
        // add your param
        request.addProperty("hospitalID", strHospitalID);
        request.addProperty("language",strLanguage); 
        request.addProperty("authkey",CMD5.getAuthKey()); 
		request.addProperty("IdentifyNumber", strLoginAccount);
		request.addProperty("ChartNumber", strPassword);
      

        Log.v("myrequest", request.toString());
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CMemberRegister CMemberRegisterRet = null;
        
		try 
		{  
			 Log.v("WSH13","TRY");
			// call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH13", envelope);	
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
				
			 Log.v("WSH13",soapBody.toString());
		     
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
		    	     String strResultList = jsonResponse.getString("resultList");
				     JSONArray jsonArray = new JSONArray(strResultList);
				     if(jsonArray.length() == 0)
					 {
						 strErrorID = "Err01";
						 return null;
					 } 
				    JSONObject jsonObject =  jsonArray.getJSONObject(0);
				    
				    CMemberRegisterRet = new CMemberRegister();
				    // The reply's ISEXIST value is stored in the field named ISEXIT. IDENTIFYKEY
				    // and Address are set to "".
				    CMemberRegisterRet.ISEXIT = jsonObject.getString("ISEXIST");     
				    CMemberRegisterRet.IDENTIFYKEY = ""; 
	
				    CMemberRegisterRet.IdentifyNumber = jsonObject.getString("IDENTIFYNUMBER");
				    CMemberRegisterRet.ChineseName = jsonObject.getString("CHINESENAME");
				    CMemberRegisterRet.EnglishName = jsonObject.getString("ENGLISHNAME");
				    CMemberRegisterRet.SEX = jsonObject.getString("SEX");
				    CMemberRegisterRet.Birthday = jsonObject.getString("BIRTHDAY");
				    CMemberRegisterRet.Telphone = jsonObject.getString("TELPHONE");
				    CMemberRegisterRet.MobilePhone = jsonObject.getString("MOBILEPHONE");
				    CMemberRegisterRet.Address = "";
				    CMemberRegisterRet.Email = jsonObject.getString("EMAIL");
		     }
		     else
		     {
		    	/* catch error message */
		    	 strErrorID = "ErrUser";
		      	 strErrMsg = jsonResponse.getString("message");
		     }		
		}
	    catch (java.net.SocketTimeoutException t) {			
	    	strErrorID = "Err03";
	      	strErrMsg = "System Error 1\n" + t.toString();
	    }
	    catch (Exception E) {
	    	strErrorID = "Err01";
	      	strErrMsg = "System Error 2\n" + E.toString();
	    } 
		
		return CMemberRegisterRet;
	}
	
	//WSH17
	public Boolean doWSH17(String strHospitalID,String Language,String IdentifyNumber,String Password,String Email,
			String Telphone,String MobilePhone)
	{
		Log.v("WH17","---Start---");
		// WSH17: updates password and contact details. On success the server message goes to
		// strErrMsg while strErrorID stays "".
		String UR = getWebServicesURL(""); 
		strErrorID = "";
		strErrMsg = "";
		IdentifyKey = "";
	
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WSH17");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);;
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("hospitalID", strHospitalID);
		request.addProperty("authkey",CMD5.getAuthKey()); 
		request.addProperty("language",Language); 
		request.addProperty("IdentifyNumber", IdentifyNumber);
		request.addProperty("NewPassword", Password); 
		request.addProperty("Email",Email); 
		request.addProperty("Telphone",Telphone); 
		request.addProperty("Mobilephone",MobilePhone); 
                
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(UR);
		boolean Result = false;
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WSH17", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
						 
			 JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
			 Log.v("resultsRequestSOAP",soapBody.toString());
			 if(jsonResponse.getString("isSuccess").equals("Y"))
			 {
				 Result = true;
				 strErrMsg = jsonResponse.getString("message");
		     }
			 else
			 {
				/* catch error message */
				strErrorID = "ErrUser";
				strErrMsg = jsonResponse.getString("message");
			 }   
		} 
	    catch (java.net.SocketTimeoutException t) {
	       strErrorID = "Err03";
	       strErrMsg = "System Error\n\n" + t.toString();    
	    }
	    catch (Exception e) {
       	 strErrorID = "Err01";
       	 strErrMsg = "System Error 01\n\n" + e.toString();
	    } 
		
		return Result;	
	}		
	
	
	//WS62
	public CPersonalRegRecord[] WS62(String idno)
	{
		// WS62: decodes a Base64 XML document from the first entry's ChtXML and turns its r1 and
		// r3 nodes into visit records sorted newest first. The result is null on rejection, on an
		// empty list and on any decode, parse or XPath failure.
		Log.v("WS62","---Start---");
		String strURL = getWebServicesURL(""); 
		strErrorID = "";
		strErrMsg = "";
		// Prepare request message
		SoapObject request = new SoapObject(NAMESPACE_01, "WS62");
		// Wrap request in Soap envelope .
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		// addProperty
		request.addProperty("IdNo", idno);
		request.addProperty("authKey", CMD5.getAuthKey());
		Log.v("WS 62 IdNo", idno);
		Log.v("WS 62 authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);
		// Create HTTP call object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
		CPersonalRegRecord[] CPersonalRegRecordRet = null;
		try {
		     // call the service
			 androidHttpTransport.call(NAMESPACE_01 + "WS62", envelope);
			 SoapObject soapBody = (SoapObject)envelope.bodyIn;
			 
		     JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());	
		     Log.v("resultsRequestSOAP",soapBody.toString());
		     if(jsonResponse.getString("isSuccess").equals("Y"))
		     {
			      String strResultList = jsonResponse.getString("resultList");
			      JSONArray jsonArray = new JSONArray(strResultList);
			      
			      if(jsonArray.length() == 0)
				  {
			    	  strErrorID = "Err01";
			    	  return null;
				  } 
			      JSONObject jsonObject =  jsonArray.getJSONObject(0);
			      
			      String strXMLData = jsonObject.getString("ChtXML");
			      
			      // Base64.DEFAULT accepts line breaks in the encoded text. The decoded bytes are
			      // read as UTF-8 on the next line.
			      byte[] xmlData = Base64.decode(strXMLData, Base64.DEFAULT);
			      
			      String strXML = new String(xmlData, "UTF-8");
			      // Replaces one exact malformed element, whose closing tag is written as a second
			      // opening tag, so the XML can be parsed. Any other malformed text still fails
			      // and gives "Err01".
			      strXML = strXML.replace("<r1.11>****<r1.11>", "<r1.11>****</r1.11>"); 
			      Log.v("XML", strXML);
			      // getBytes() uses the platform default charset, which on Android is UTF-8 and so
			      // matches the decoding above.
			      InputSource BatchRouterStandardCodeSource=new InputSource(new ByteArrayInputStream(strXML.getBytes()));
			      XPathFactory BatchRouterfactory = XPathFactory.newInstance();
			      XPath Batchrouterxpath = BatchRouterfactory.newXPath();
			      // An InputSource stream can be read only once, so the r3 query below gets its
			      // own InputSource over a fresh copy of the bytes.
			      NodeList xmlNodeList = (NodeList) Batchrouterxpath.evaluate("/bdata/r1", BatchRouterStandardCodeSource,XPathConstants.NODESET);
			      Log.v("count", String.valueOf(xmlNodeList.getLength()));
			      
			      InputSource BatchRouterStandardCodeSource2=new InputSource(new ByteArrayInputStream(strXML.getBytes()));
			      XPath Batchrouterxpath2 = BatchRouterfactory.newXPath();
			      NodeList xmlNodeList2 = (NodeList) Batchrouterxpath2.evaluate("/bdata/r3", BatchRouterStandardCodeSource2,XPathConstants.NODESET);
			      Log.v("count", String.valueOf(xmlNodeList2.getLength()));
			      
			      // r1 records fill the front and r3 records follow. With 2 r1 and 3 r3 nodes the
			      // array has 5 slots, and the r3 records land at indices 2 to 4.
			      CPersonalRegRecordRet = new CPersonalRegRecord[xmlNodeList.getLength()+xmlNodeList2.getLength()];
			      
			      for(int i=0;i<xmlNodeList.getLength();i++)
					{
					 	Element Dentalelement = (Element) xmlNodeList.item(i);
					 	// Each XPath is evaluated relative to the current element; a missing child
					 	// yields "", not an exception.
					 	String sHispCode = "" + Batchrouterxpath2.evaluate("r1.4", Dentalelement);//醫療機構代碼
					 	String sDiseaseName = "" + Batchrouterxpath2.evaluate("r1.9", Dentalelement);//診斷病名
					 	String sDateNoYear = "" + Batchrouterxpath2.evaluate("r1.5", Dentalelement);//看病日期
					 	CPersonalRegRecord MyCPersonalRegRecord = new CPersonalRegRecord();
					 	// r1 nodes are labelled as outpatient visits; the r3 loop below labels its
					 	// records as dental.
					 	MyCPersonalRegRecord.strType = "門診";
					 	MyCPersonalRegRecord.strHospitalName = sHispCode;
					 	MyCPersonalRegRecord.strDate = sDateNoYear;
					 	MyCPersonalRegRecord.strDiagnosis = sDiseaseName;
					 	Log.v("n1_4", sHispCode);
					 	Log.v("n1_9", sDiseaseName);
					 	Log.v("n1_6", sDateNoYear);
					 	CPersonalRegRecordRet[i] = MyCPersonalRegRecord;
					}
			      
			      for(int i=0;i<xmlNodeList2.getLength();i++)
					{
					 	Element Dentalelement = (Element) xmlNodeList2.item(i);
					 	String sHispCode = "" + Batchrouterxpath2.evaluate("r3.4", Dentalelement);//醫療機構代碼
					 	String sDiseaseName = "" + Batchrouterxpath2.evaluate("r3.9", Dentalelement);//診斷病名
					 	String sDateNoYear = "" + Batchrouterxpath2.evaluate("r3.5", Dentalelement);//看病日期
					 	CPersonalRegRecord MyCPersonalRegRecord = new CPersonalRegRecord();
					 	MyCPersonalRegRecord.strType = "牙科";
					 	MyCPersonalRegRecord.strHospitalName = sHispCode;
					 	MyCPersonalRegRecord.strDate = sDateNoYear;
					 	MyCPersonalRegRecord.strDiagnosis = sDiseaseName;
					 	Log.v("n3_4", sHispCode);
					 	Log.v("n3_9", sDiseaseName);
					 	Log.v("n3_6", sDateNoYear);
					 	CPersonalRegRecordRet[i+xmlNodeList.getLength()] = MyCPersonalRegRecord;
					}
			      
			      // This natural-order sort needs CPersonalRegRecord to implement Comparable,
			      // otherwise it throws ClassCastException into the generic catch. The comparator
			      // sort below sets the final order.
			      Arrays.sort(CPersonalRegRecordRet);
			      //依日期由新到舊排序
			      Arrays.sort(CPersonalRegRecordRet,new Comparator<CPersonalRegRecord>(){
			    	  @Override
			    	  public int compare(CPersonalRegRecord arg0, CPersonalRegRecord arg1) {
			    		  // Compares the date strings in reverse, so larger strings come first.
			    		  // This is newest-first only when all dates use the same width and
			    		  // format. A null strDate throws NullPointerException.
			    		  return arg1.strDate.compareTo(arg0.strDate);

			    	  }
				      
				      });
			      for(int i=0;i<CPersonalRegRecordRet.length;i++)
			      {
			    	  LogUtils.debug("strType",CPersonalRegRecordRet[i].strType);
			      }
		      }
		      else
			     {
			      strErrorID = "ErrUser";
			      strErrMsg = jsonResponse.getString("message");
			     }
		}
		catch (java.net.SocketTimeoutException t) {	
			
	       	 strErrorID = "Err03";
	       	 strErrMsg = "System Error\n\n" + t.toString();
		}
		catch (Exception e) {			
			 strErrorID = "Err01";
	       	 strErrMsg = "System Error 01\n\n" + e.toString();
		} 		
		return CPersonalRegRecordRet;
	}	
	
		/**
		 * Fetches a navigation value for a department with a plain HTTPS GET and returns the
		 * navigate field of the first entry. It returns "" when isSuccess is not "Y" or on any
		 * URL, IO or JSON failure; the failure is only printed and no status field is set.
		 */
		public static String getPOI(String strHospitalID, String strDepartmentID) {
			StringBuilder sb = new StringBuilder();
			String strResult = "";
	        try {
	            // The IDs are appended to the query without URL encoding, so they must contain no
	            // characters that need escaping.
	            URL url = new URL("https://navapi.hospital.example/api/routingmaps/Getmap?hospitalId="+strHospitalID+"&depId="+strDepartmentID);
	            // try-with-resources closes the reader and the stream even when reading fails.
	            try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
	            String strTemp = br.readLine();
	            while(strTemp!=null)
	            {
	            	Log.d("HTTP",strTemp);
	               	// Lines are joined without their line breaks, which JSON parsing does not
	               	// need.
	               	sb.append(strTemp);
	               	strTemp = br.readLine();
	            } 
	            }
	            JSONObject jsonRegister = new JSONObject(sb.toString());

	            String strSuccess = jsonRegister.getString("isSuccess");
	            if(strSuccess.equals("Y"))
	            {
		            String strArray = jsonRegister.getString("resultList");
		            JSONArray jsonArray = new JSONArray(strArray);
		            JSONObject Child = jsonArray.getJSONObject(0);	            
		            strResult = Child.getString("navigate");
	            }
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (JSONException e) {
		            e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    return strResult;
	    }
	
	//WS102
	public static String getRGSDPTTC(String strHospitalID , String strIDNumber) {
	// WS102, static. It returns "init" when isSuccess is not "Y", and returns "Err03" or "Err01"
	// itself on failure. A caller can therefore tell an error from a real value only by comparing
	// the returned text with these codes or by reading strsErrorID.
	String strRgsdptrc = "init";
	
	 String strURL = getWebServicesURL(strHospitalID);
	 // Prepare request message
	 SoapObject request2 = new SoapObject(NAMESPACE_01, "WS102");
	 // Wrap request in Soap envelope .
	 SoapSerializationEnvelope soapenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	 soapenvelope.dotNet = true;
	 // add your param
	 request2.addProperty("locID", strHospitalID);
	 // strIDNumber is sent under the key dptnm, and the hospital under locID.
	 request2.addProperty("dptnm", strIDNumber);
	 request2.addProperty("authKey", CMD5.getAuthKey());
	 soapenvelope.setOutputSoapObject(request2);
	 // Create HTTP call object 
	 HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);
	 
	 try {  
		// call the service
		 androidHttpTransport.call(NAMESPACE_01 + "WS102", soapenvelope);
		 SoapObject soapBody = (SoapObject)soapenvelope.bodyIn;
		 // The null check guards only the log line; a null body still throws on the next line and
		 // the method returns "Err01".
		 if (soapBody != null) {
			 Log.d("tag", soapBody.toString());
		}
	    JSONObject jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
	
	    if(jsonResponse.getString("isSuccess").equals("Y")){
	       String strResultList = jsonResponse.getString("resultList");
	  	   JSONArray jsonArray = new JSONArray(strResultList);
	       JSONObject jsonObject =  jsonArray.getJSONObject(0);
	       strRgsdptrc = jsonObject.getString("RGSDPTTC");
	    }
	
	 } catch (java.net.SocketTimeoutException t) {			
	       	 strsErrorID = "Err03";
	       	 strsErrMsg = "System Error\n" + t.toString();
	       	 return strsErrorID;
	     }
	     catch (Exception e) {
	       	 strsErrorID = "Err01";
	       	 strsErrMsg = e.toString();
	       	 return strsErrorID;
	     } 
	 return strRgsdptrc;
	}
	
	/**
	 * Helper for subclasses: performs the call and returns the parsed JSON from property 0 of the
	 * body, or null with "Err03" or "Err01" set. Unlike initMsg-based helpers it does not clear
	 * the status fields first, so callers clear them before use.
	 */
	protected JSONObject getResponseDAta(HttpTransportSE androidHttpTransport,String SoapAction,SoapSerializationEnvelope envelope)
	{
		try {
			androidHttpTransport.call(SoapAction, envelope);
			SoapObject soapBody = (SoapObject)envelope.bodyIn;
			// Prints the response through CCommon before parsing, so malformed replies are still
			// visible in the log.
			CCommon.printRequestData(soapBody,Flag_Print_Response);
	    	return new JSONObject(soapBody.getProperty(0).toString());
		}
		catch (java.net.SocketTimeoutException t) 
		{
			LogUtils.debug("SocketTimeoutException",t.toString());
			strErrorID = "Err03";
			strErrMsg = "System Error \n" + t.toString();
		}
		catch (Exception e) 
		{
			LogUtils.debug("Exception",e.toString());
			strErrorID = "Err01";
			strErrMsg = "System Error \n" + e.toString();
		}
		return null;
	}
	
	/**
	 * Returns "" for a missing key, a JSON null or a read failure. Callers cannot tell an absent
	 * key from an empty value this way.
	 */
	protected String getStringFromJson(JSONObject item,String Key)
	{
		if (item.has(Key) && !item.isNull(Key))
		{
			try 
			{
				return item.getString(Key);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
    	}		
		return "";
	}
	
	/**
	 * Case-insensitive lookup: it builds an upper-cased copy of the whole object on every call and
	 * looks up Key.toUpperCase(). For example "isSuccess" finds a reply key "IsSuccess". Missing
	 * keys, JSON nulls and any failure in the copy return null.
	 */
	public static Object getObjectFromJson(JSONObject jObjetc,String Key)
	{
		try 
		{
    		// The full copy is rebuilt on each lookup, so its cost grows with the size of the
    		// reply, not just with the one key read.
    		JSONObject item = transToUpperObject(jObjetc);
			if (item!= null && item.has(Key.toUpperCase()) && !item.isNull(Key.toUpperCase()))
			{
				try 
				{
					return item.get(Key.toUpperCase());
				} catch (JSONException e) 
				{
					e.printStackTrace();
					return null;
					}
				
	    	}		
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns a copy with every key upper-cased, recursing into nested objects and arrays of
	 * objects. Values that are not String, JSONObject, JSONArray or JSON null (numbers and
	 * booleans, for example) are left out of the copy.
	 */
	public static JSONObject transToUpperObject(JSONObject sourceObj) throws Exception {
		JSONObject resultObj = new JSONObject();
		String curkey = "";
		Object item;

		for (Iterator<String> iterator = sourceObj.keys(); iterator.hasNext();) {
			curkey = iterator.next();
			item = sourceObj.get(curkey);
			// Types are recognised by the suffix of the class name, so any class whose name ends
			// in "String" passes as text.
			if (item.getClass().toString().endsWith("String")) {
				// accumulate merges keys that collide after upper-casing. For example "a":"x" and
				// "A":"y" become "A":["x","y"] instead of one value replacing the other.
				resultObj.accumulate(curkey.toUpperCase(), item);
			}else if (item.getClass().toString().endsWith("JSONObject")) {
				resultObj.accumulate(curkey.toUpperCase(), transToUpperObject((JSONObject) item));
			}else if (item.getClass().toString().endsWith("JSONArray")) {
				resultObj.accumulate(curkey.toUpperCase(), transToArray(sourceObj.getJSONArray(curkey)));
			}else if(item ==null || item.equals(null)){
				resultObj.accumulate(curkey.toUpperCase(), item);
			}
		}

		return resultObj;
	}
	
	/**
	 * Upper-cases the keys of each object in an array. getJSONObject throws for an element that is
	 * not an object, such as a string or number, and the exception travels up to
	 * getObjectFromJson, which returns null.
	 */
	public static JSONArray transToArray(JSONArray sourceObj) throws Exception {
		JSONArray resultObj = new JSONArray();
		
		for (int i = 0; i < sourceObj.length(); i++) {
			JSONObject jObj = sourceObj.getJSONObject(i);
			if (jObj.getClass().toString().endsWith("JSONObject")) {
				resultObj.put(transToUpperObject(jObj));
			}else if (jObj.getClass().toString().endsWith("JSONArray")) {
				resultObj.put(transToArray((JSONArray)(Object)jObj));
		    }
		}
		return resultObj;
	}
		
		/**
		 * Reachability probe: opens a TCP connection to port 443 of the service host with a
		 * 1.5-second connect timeout, and treats any IOException as offline. It blocks, so it must
		 * run off the main thread; it tests this one host only, not whether a particular operation
		 * is up.
		 */
		public static boolean isOnline() {
			try {
			    Socket socket = new Socket();
			    SocketAddress socketAddress = new InetSocketAddress("app.hospital.example" , 443);
			    
				socket.connect(socketAddress,1500);
				// Only the connection is tested; no data is exchanged before closing.
				socket.close();
			    return true;
			} catch (IOException e) { return false;	}
		}
		
		//WS120
		public  String WS120(String hospitalId, String idnumber, String bgndat, String enddat){
			if(!isOnline()){
				 strErrorID = "Err02";
				 return null;
			 }
			
			String strURL = getWebServicesURL(hospitalId);
			strErrorID = "";
			strErrMsg = "";
	        strNotices = "";
	        
			// use soapObject to Prepare envelope message 
	        SoapObject request = new SoapObject(NAMESPACE_01, "WS120"); 
	        // Wrap request in Soap envelope .
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	        envelope.dotNet = true;
	        // add your param
	        request.addProperty("hospitalID", hospitalId);
	        request.addProperty("idNumber",idnumber); 
	        request.addProperty("BgnDat",bgndat); 
	        request.addProperty("EndDat",enddat); 
	        request.addProperty("authKey", CMD5.getAuthKey());
	        Log.v("myrequest", request.toString());
	        
	        envelope.setOutputSoapObject(request);
	        // Create HTTP call object
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL,20000);
	        JSONObject jsonResponse = null;
			try 
			{  
				androidHttpTransport.call(NAMESPACE_01 + "WS120", envelope);
				SoapObject soapBody = (SoapObject)envelope.bodyIn;
			    jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
				Log.d("demoJsonText", String.valueOf(jsonResponse));
			}catch (java.net.SocketTimeoutException t) {			
		       	 strErrorID = "Err03";
		       	 strErrMsg = "System Error 1\n" + t.toString();
		    }
		    catch (Exception E) {
		       	 strErrorID = "Err01";
		       	 strErrMsg = "System Error 2\n" + E.toString();
		    } 
		     
	        // The JSON is returned unparsed. isSuccess is not checked here, so a rejection still
	        // comes back as the full reply text.
	        return  String.valueOf(jsonResponse);
		}
		//WS121
		public  String WS121(String hospitalId, String opdno, String rcpno){
			if(!isOnline()){
				 strErrorID = "Err02";
				 return null;
			 }
			
			String strURL = getWebServicesURL(hospitalId);
			strErrorID = "";
			strErrMsg = "";
	        strNotices = "";
	        
			// use soapObject to Prepare envelope message 
	        SoapObject request = new SoapObject(NAMESPACE_01, "WS121"); 
	        // Wrap request in Soap envelope .
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	        envelope.dotNet = true;
	        // add your param
	        request.addProperty("hospitalID", hospitalId);
	        request.addProperty("opdno",opdno); 
	        request.addProperty("rcpno",rcpno); 
	        request.addProperty("authKey", CMD5.getAuthKey());
	        
	        envelope.setOutputSoapObject(request);
	        // Create HTTP call object
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL,20000);
	        JSONObject jsonResponse = null;
			try 
			{  
				androidHttpTransport.call(NAMESPACE_01 + "WS121", envelope);
				SoapObject soapBody = (SoapObject)envelope.bodyIn;
			    jsonResponse = new JSONObject(soapBody.getProperty(0).toString());
				Log.d("demoJsonText", String.valueOf(jsonResponse));
				
				
			}catch (java.net.SocketTimeoutException t) {			
		       	 strErrorID = "Err03";
		       	 strErrMsg = "System Error 1\n" + t.toString();
		    }
		    catch (Exception E) {
		       	 strErrorID = "Err01";
		       	 strErrMsg = "System Error 2\n" + E.toString();
		    } 
		     
	        return  String.valueOf(jsonResponse);
		}
		
		// 健保署醫療單位檢查(TOCC)
		public String healthInsuranceBureauCheckTocc(Context mContext,String loc, String yid, String authKey)
		{
			// TOCC check: posts LOC, YID and authKey as a JSON body and returns the raw response
			// text, or "" on failure with "Err03" for a timeout and "Err01" otherwise. A
			// JSONException while building the body is only printed, and the possibly incomplete
			// object is still sent.
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("LOC", loc);//據點代號
				postJson.put("YID", yid);//身分證號
				postJson.put("authKey", authKey);//authKey
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			// The connection helper can return null. The first use below then throws
			// NullPointerException, which the catch reports as "Err01".
			HttpsURLConnection conn =  getRegHttpsJsonURLConnection(
					mContext,
					"https://webapp.hospital.example/toccacc/App/HealthInsuranceBureauCheckTocc",
					"POST"); 
			
			StringBuilder sb = new StringBuilder();
			try
			{
				OutputStream os = conn.getOutputStream();
				DataOutputStream output = new DataOutputStream(os);
				// writeBytes keeps only the low eight bits of each char, so the body is exact only
				// when every value is ASCII.
				output.writeBytes(postJson.toString());
				output.flush();
				output.close();

				os.close();

				// getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends in the
				// catch rather than being returned.
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				reader.close();

			} catch (Exception ex)
			{
				ex.printStackTrace();
				strErrorID = (ex instanceof java.net.SocketTimeoutException) ? "Err03" : "Err01";
				strErrMsg = "System Error \n" + ex.toString();
				// Discards any partly read response, so callers get either a complete body or "".
				sb.setLength(0);
			} finally
			{
				// Disconnecting in finally releases the connection on both the success and failure
				// paths.
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			
			return sb.toString();
		}
		
		/**
		 * Same flow as the TOCC check, posting LOC, YID, EXPDATE and authKey to the registration
		 * query address; it returns the raw response text or "" on failure.
		 */
		public String getPatientRegistrationQuery(Context mContext,String loc, String YID, String EXPDATE, String authKey)
		{
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("LOC", loc);//據點代號
				postJson.put("YID", YID);//身分證號
				postJson.put("EXPDATE",EXPDATE);
				postJson.put("authKey", authKey);//authKey
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			HttpsURLConnection conn =  getRegHttpsJsonURLConnection(mContext
																
																, "https://webapp.hospital.example/toccacc/App/GetPatientRegistrationQuery"
																, "POST"); 
			
			StringBuilder sb = new StringBuilder();
			try
			{
				OutputStream os = conn.getOutputStream();
				DataOutputStream output = new DataOutputStream(os);
				// Same ASCII-only limitation of writeBytes as in the TOCC check.
				output.writeBytes(postJson.toString());
				output.flush();
				output.close();

				os.close();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				reader.close();

			} catch (Exception ex)
			{
				ex.printStackTrace();
				strErrorID = (ex instanceof java.net.SocketTimeoutException) ? "Err03" : "Err01";
				strErrMsg = "System Error \n" + ex.toString();
				// On failure, any partial read is dropped and "" is returned; strErrorID separates
				// timeouts from other failures.
				sb.setLength(0);
			} finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			
			return sb.toString();
		}
		
		//取得用藥資訊
		//WS180
		public String getMedicineDetail(String hospitalId ,String language , String idNumber, String idType, String authKey , String opdno) 
		{
			// Always returns ""; the reply is only logged. IOException and XmlPullParserException
			// from the call are printed and rethrown as RuntimeException. Other exceptions
			// propagate.
			String strURL = getWebServicesURL("");
			
			SoapObject request = new SoapObject(NAMESPACE_01, "WS180"); 
	        // Wrap request in Soap envelope .
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	           
	        // Unlike the WS calls above, authKey comes from the caller, not from CMD5.
	        envelope.dotNet = true;
	        // add your param
	        request.addProperty("hospitalID", hospitalId);
	        request.addProperty("language",language); 
	        request.addProperty("idNumber",idNumber); 
	        request.addProperty("idType",idType); 
	        request.addProperty("authKey",authKey); 
	        // ksoap2 adds opdno only when it is non-null, so a null opdno is left out of the
	        // request instead of being sent empty.
	        request.addPropertyIfValue("opdno", opdno);
	        
	        envelope.setOutputSoapObject(request);
	       
	        HttpTransportSE ht = new HttpTransportSE(strURL);
	        

			try {
				ht.call( NAMESPACE_01 + "WS180", envelope);
				
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	
			
			// The cast and toString run outside the try, so a null body throws
			// NullPointerException straight to the caller.
			Log.d("demo", ((SoapObject)envelope.bodyIn).toString());

			return "";
		}

		//WA01
		public String WA01(String hospitalId ,String orgntpcd , String lstdat, String authKey) 
		{
			// Returns the WA01Result primitive from the reply. orgntpcd is sent as "language" and
			// lstdat as "site". Transport errors are printed and rethrown as RuntimeException, so a
			// failed call shows up as an exception rather than as a return value.
			String strURL = getWebServicesURL("");
			
			SoapObject request = new SoapObject(NAMESPACE_01, "WA01"); 
	        // Wrap request in Soap envelope .
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	           
	        envelope.dotNet = true;
	        // add your param
	        request.addProperty("hospitalID", hospitalId);
	        // orgntpcd is sent as language and lstdat as site, in this property order.
	        request.addProperty("language",orgntpcd); 
	        request.addProperty("authKey", authKey); 
	        request.addProperty("site",lstdat); 
	        
	        envelope.setOutputSoapObject(request);
	        
	        HttpTransportSE ht = new HttpTransportSE(strURL);
	        
			try {
				ht.call( NAMESPACE_01 + "WA01", envelope);
				
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	
			SoapObject responseBody = (SoapObject) envelope.bodyIn;
			
			// Reads the named result property from the reply body; a null body throws
			// NullPointerException to the caller.
			return responseBody.getPrimitivePropertyAsString("WA01Result");
		}
			
		//WA02
		public String WA02(String orgnid,String hospitalId ,String language , String astno, String kd, String idType, String mrphost, String btela, String yyyymmddhh24miss, String site, String authKey) 
		{
			// Same pattern as WA01: the result is read from WA02Result, and transport errors
			// surface as a RuntimeException from the call.
			String strURL = getWebServicesURL("");
			
			SoapObject request = new SoapObject(NAMESPACE_01, "WA02"); 
	        // Wrap request in Soap envelope .
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);;
	           
	        envelope.dotNet = true;
	        // add your param
	        request.addProperty("orgnid", orgnid);
	        request.addProperty("hospitalID", hospitalId);
	        request.addProperty("language",language); 
	        request.addProperty("ASTNO",astno); 
	        request.addProperty("KD",kd); 
	        request.addProperty("idType",idType); 
	        request.addProperty("MRPHOST",mrphost); 
	        request.addProperty("BTELA",btela); 
	        request.addProperty("YYYYMMDDHH24MISS",yyyymmddhh24miss); 
	        request.addProperty("SITE",site); 
	        request.addProperty("authKey", authKey); 
	        
	        envelope.setOutputSoapObject(request);
	        HttpTransportSE ht = new HttpTransportSE(strURL);
	        

			try {
				ht.call( NAMESPACE_01 + "WA02", envelope);
				
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	
			
			SoapObject responseBody = (SoapObject) envelope.bodyIn;
			
			// Returns the WA02Result value from the reply body.
			return responseBody.getPrimitivePropertyAsString("WA02Result");
			
		}
		
		//建立傳送JSON的HTTPS連線
		public HttpsURLConnection getRegHttpsJsonURLConnection(Context mContext, String strURL, String strMethod)
		{
			// Builds a POST-ready HTTPS connection that sends and receives JSON, with no caching
			// and 15-second connect and read timeouts. It returns null when the URL is malformed,
			// is not HTTPS (the cast fails), or cannot be opened.
			HttpsURLConnection conn = null;
			try
			{
				conn = (HttpsURLConnection) new URL(strURL).openConnection();
				conn.setRequestMethod(strMethod);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				// setDefaultUseCaches changes the default for URLConnections created later in the
				// process, not only for this one.
				conn.setDefaultUseCaches(false);
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// Both timeouts are 15 seconds, so a hung server fails with a
				// SocketTimeoutException, which the callers map to "Err03".
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return conn;
		}
	
	private static String checkNull(String inString) {
		// Null becomes ""; any other string is returned unchanged.
		return (inString==null) ? "" : inString; 
	  	
	}
	
	protected static String getAuthWebServicesURL()
	{
		// Endpoint for the authentication service, returned as a constant.
		return "https://app.hospital.example/hislogin/HospitaleApp_AuthWebService.asmx";
	}
	
	protected static String getOfficialWebServicesURL()
	{
		// Endpoint for the official-website API, returned as a constant.
		return "https://app.hospital.example/OfficialWebSite_API/OfficialWebSite.asmx";
	}
	
	//上線URL
	public static String getWebServicesURL(String strHospital)
	{
		// Returns the same endpoint for every hospital ID, including "", which is why many methods
		// above pass "" here.
		return "https://app.hospital.example/APP_service/Main.asmx";
		
	}

}
