/*
 * Queries the WSPrenatalVisitBRNP SOAP operation over HTTPS for the records tied to a chart
 * number, birthday and hospital ID, and turns the JSON reply into an array of instances of this
 * same class. The instance making the call holds the outcome: getWSPrenatalVisitBRNP clears and
 * then sets its strErrorID and strErrMsg. Each returned instance carries only NBRNCHTNO and
 * NBBIRTH. An empty array comes back both when nothing is found and on every failure, so the error
 * fields are the only way to tell these apart.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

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

public class CWSPrenatalVisitBRNP {

	public static final String strWSCode = "WS022009";

	/**
	 * Each row holds a month-of-age key as text, the vaccine names separated by blank lines, and
	 * the timing shown to the user. Keys ascend but are not unique; for example "12" appears in
	 * two rows, so a lookup by key can match more than one row.
	 */
	public static final String artVaccine[][] = {
			{"0", "B型肝炎免疫球蛋白一劑1\n\nB型肝炎遺傳工程疫苗第一劑", "出生 24 小時內儘速接種"},
			{"1", "B型肝炎遺傳工程疫苗第二劑", "出生滿 1 個月"},
			{"2", "五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第一劑\n\n13價結合型肺炎鏈球菌疫苗第一劑", "出生滿 2 個月"},
			{"4", "五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第二劑\n\n13價結合型肺炎鏈球菌疫苗第二劑", "出生滿 4 個月"},
			{"5", "卡介苗一劑", "出生滿 5 個月"},
			{"6", "B型肝炎遺傳工程疫苗第三劑\n\n五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第三劑", "出生滿 6 個月"},
			{"12", "13價結合型肺炎鏈球菌疫苗第三劑\n\nA型肝炎疫苗第一劑", "出生滿 12~15 個月"},
			{"12", "麻疹腮腺炎德國麻疹混合疫苗第一劑\n\n水痘疫苗一劑", "出生滿 12 個月"},
			{"15", "日本腦炎疫苗第一劑", "出生滿 15 個月"},
			{"18", "五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第四劑\n\nA型肝炎疫苗第二劑", "出生滿 18~21 個月"},
			{"27", "日本腦炎疫苗第二劑", "出生滿 27 個月"},
			{"60", "麻疹腮腺炎德國麻疹混合疫苗第二劑\n\n白喉破傷風非細胞性百日咳及不活化小兒麻痺混合疫苗一劑", "滿 5 歲至入小學前"},
	};

	public String NBRNCHTNO = "";
	public String NBBIRTH = "";
	
	// CWSPrenatalVisitBRNP Return Values
    public String strErrorID;	//Ex: "ErrUser"/"Err01"/"Err03"
	public String strErrMsg;
	public String strNotices;

	private final String METHOD_NAME = "WSPrenatalVisitBRNP";

	public CWSPrenatalVisitBRNP[] getWSPrenatalVisitBRNP(String chtno, String birthday, String hospitalID) {
		// Starting with an empty array means every failing or empty path returns a non-null,
		// length-0 result.
		CWSPrenatalVisitBRNP[] rtnArray = new CWSPrenatalVisitBRNP[0];

		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		//wsParameter
		SoapObject wsInit = new SoapObject("http://tempuri.org/", METHOD_NAME);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		soapEnvelope.dotNet = true;
		wsInit.addProperty("language", "Zh-TW");
		wsInit.addProperty("chtno", chtno);
		wsInit.addProperty("birthday", birthday);
		wsInit.addProperty("hospitalID", hospitalID);
		wsInit.addProperty("authKey", CMD5.getAuthKey());
		CCommonAPI.DLog(METHOD_NAME, chtno + "|" + birthday + "|" + hospitalID);
		soapEnvelope.setOutputSoapObject(wsInit);

		// PASS1. Connect Web Service

		HttpsTransportSE ht = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);

		try {

			CCommonAPI.DLog(METHOD_NAME, "1");
			CWebServiceBase.doBindCert(ht);
			ht.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
			SoapObject body = (SoapObject)soapEnvelope.bodyIn;
			CCommonAPI.DLog(METHOD_NAME, "body : " + soapEnvelope.bodyIn.toString());
			CCommonAPI.DLog(METHOD_NAME, body.getProperty(0).toString());
			// The first body property is a JSON string. A missing isSuccess, resultList or message
			// key makes getString throw, and that lands in the generic catch as Err01.
			JSONObject jsonObject = new JSONObject(body.getProperty(0).toString());
			CCommonAPI.DLog(METHOD_NAME, "isSuccess : " + "\n" + jsonObject.getString("isSuccess").toString());
			if (jsonObject.getString("isSuccess").equals("Y")){
				CCommonAPI.DLog(METHOD_NAME, "resultList : " + "\n" + jsonObject.getString("resultList"));
				String strResultList = jsonObject.getString("resultList");
				JSONArray rsResultList = new JSONArray(strResultList);
				CCommonAPI.DLog("result count",String.valueOf(rsResultList.length()));
				if (rsResultList.length() >0) {
					// Only the first resultList entry is read. Its info field is itself a JSON
					// array stored as a string, so it is parsed a second time; with two info
					// objects, list has length 2 and each slot gets a new instance.
					JSONObject jsonInfo = rsResultList.getJSONObject(0);
					String strInfo =jsonInfo.getString("info");
					JSONArray rsInfo = new JSONArray(strInfo);
					CCommonAPI.DLog("strInfo", strInfo);
					CCommonAPI.DLog("rsInfo count",String.valueOf(rsInfo.length()));
					CWSPrenatalVisitBRNP[] list = new CWSPrenatalVisitBRNP[rsInfo.length()];
					for (int i = 0; i < rsInfo.length(); i++) {
						JSONObject jObj = rsInfo.getJSONObject(i);
						CWSPrenatalVisitBRNP cws = new CWSPrenatalVisitBRNP();
						cws.NBRNCHTNO = jObj.getString("NBRNCHTNO");
						cws.NBBIRTH = jObj.getString("NBBIRTH");
						list[i] = cws;
					}
					rtnArray = list;
				}
			}else {
				// Any isSuccess value other than "Y" counts as a refusal from the server, and the
				// server's message is kept behind the [H] and code prefixes.
				strErrorID = "ErrUser";
				strErrMsg = "[H]" + "[022-009]" + jsonObject.getString("message");
			}

		}catch (SocketTimeoutException eTimeOut){
			CCommonAPI.DLog(METHOD_NAME, eTimeOut.toString());
			strErrorID = "Err03";
			strErrMsg = "[022-009]" + "System Error\n\n" + eTimeOut.toString();
		} catch (Exception e) {
			CCommonAPI.DLog(METHOD_NAME, e.toString());
			e.printStackTrace();
			strErrorID = "Err01";
			strErrMsg = "[022-009]" + "System Error\n" + e.toString();
		}
		return rtnArray;
	}


}
