/*
 * Fetches a patient's health record through the WS62 SOAP operation, whose JSON reply carries a
 * Base64-encoded XML document rather than plain rows. WS62 decodes that document from the first
 * resultList element and runs XPath twice to collect the /bdata/r1 and /bdata/r3 elements. Each
 * element becomes a CPersonalRegRecord tagged with a type label, hospital name, date and
 * diagnosis. The r1 records fill the front of one array and the r3 records follow, after which the
 * array is sorted by strDate in descending order. Null is returned for an empty list, a service
 * failure or an exception raised before the array is built.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.util.LogUtils;

public class CWS62_HealthPassport {
    private final String METHOD_NAME = "WS62";
    public String strErrorID="";
    public String strErrMsg = "";

    //健康存摺
    public CPersonalRegRecord[] WS62(String IdNo){
        CCommonAPI.DLog("WS62","---Start---");
        strErrorID = "";
        strErrMsg = "";

        SoapObject request=new SoapObject("http://tempuri.org/",METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet=true;//選擇使用.net方式提交請求

        request.addProperty("IdNo",IdNo);
        request.addProperty("authKey", CMD5.getAuthKey());

        CCommonAPI.DLog("WS 62 IdNo", IdNo);

        envelope.setOutputSoapObject(request);
        HttpsTransportSE transportSE = new HttpsTransportSE(CWebServiceBase.getWebServicesDomain(""), 443, CWebServiceBase.getWebServicesFile(""), 30000);
        // Stays null unless the XML is parsed; the success branch does not return early, so its
        // value reaches the final return.
        CPersonalRegRecord particular[] = null;
        try {
            CWebServiceBase.doBindCert(transportSE);
            transportSE.call("http://tempuri.org/" + METHOD_NAME, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            JSONObject resultsRequestSOAP = null;
            resultsRequestSOAP = new JSONObject(response.getProperty(0).toString());

            CCommonAPI.DLog("resultsRequestSOAP", response.toString());
            //解析被執行物資訊
            if (resultsRequestSOAP.getString("isSuccess").equals("Y")) {
                String resultList = resultsRequestSOAP.getString("resultList");

                JSONArray arrJResultList = new JSONArray(resultList);

                // An empty resultList returns null with "Err01" and no message.
                if (arrJResultList.length() == 0) {
                    strErrorID = "Err01";
                    return null;
                }


                //解析XML
                JSONObject jHealthPassport = arrJResultList.getJSONObject(0);

                String ChtXML = jHealthPassport.getString("ChtXML");
                // An invalid Base64 string throws into the "Err01" handler; the decoded bytes are
                // read as UTF-8.
                byte[] ba = Base64.decode(ChtXML, Base64.DEFAULT);
                ChtXML = new String(ba, "UTF-8");

                // repair the unclosed <r1.11> tag so the XML parses
                ChtXML = ChtXML.replace("<r1.11>****<r1.11>", "<r1.11>****</r1.11>");

                CCommonAPI.DLog("XML",ChtXML);

                // getBytes() re-encodes the text with the platform default charset, and the XML
                // parser then reads those bytes.
                ByteArrayInputStream baiStream = new ByteArrayInputStream(ChtXML.getBytes());

                XPathFactory factory = XPathFactory.newInstance();
                XPath xpath = factory.newXPath();

                // Evaluating against an InputSource consumes its stream, so the second query needs
                // a fresh stream over the same text.
                NodeList nodes = (NodeList) xpath.evaluate("/bdata/r1", new InputSource(baiStream), XPathConstants.NODESET);
                CCommonAPI.DLog("count", String.valueOf(nodes.getLength()));

                baiStream = new ByteArrayInputStream(ChtXML.getBytes());

                xpath = factory.newXPath();

                NodeList nodes_r3 = (NodeList) xpath.evaluate("/bdata/r3", new InputSource(baiStream), XPathConstants.NODESET);
                CCommonAPI.DLog("count", String.valueOf(nodes_r3.getLength()));

                // Both node sets share one array; for example, 4 r1 nodes and 2 r3 nodes give 6
                // slots, with r1 in 0 to 3 and r3 in 4 and 5.
                int nodeCnt = nodes.getLength()+nodes_r3.getLength();
                particular = new CPersonalRegRecord[nodeCnt];

                for (int ii = 0; ii < nodes.getLength(); ii++) {
                    Node node = nodes.item(ii);
                    Element ele = (Element) node;

                    // With a String result, evaluate returns the text of the first matching child,
                    // or "" when there is none, so absent fields become empty strings.
                    String n1_4 = "" + xpath.evaluate("r1.4", ele);
                    String n1_9 = "" + xpath.evaluate("r1.9", ele);
                    // The variable n1_6 holds the r1.5 child, and that value becomes strDate.
                    String n1_6 = "" + xpath.evaluate("r1.5", ele);

                    CPersonalRegRecord individualRecord = new CPersonalRegRecord();

                    // r1 elements are labelled "門診"; the r3 loop below uses "牙科".
                    individualRecord.strType = "門診";
                    individualRecord.strHospitalName = n1_4;
                    individualRecord.strDate = n1_6;
                    individualRecord.strDiagnosis = n1_9;

                    CCommonAPI.DLog("n1_4",n1_4);
                    CCommonAPI.DLog("n1_9",n1_9);
                    CCommonAPI.DLog("n1_6",n1_6);

                    particular[ii] = individualRecord;
                }

                for (int ii = 0; ii < nodes_r3.getLength(); ii++) {
                    Node node = nodes_r3.item(ii);
                    Element ele = (Element) node;

                    String n3_4 = "" + xpath.evaluate("r3.4", ele);
                    String n3_9 = "" + xpath.evaluate("r3.9", ele);
                    // As in the r1 loop, the r3.5 child supplies the date.
                    String n3_6 = "" + xpath.evaluate("r3.5", ele);

                    CPersonalRegRecord individualRecord = new CPersonalRegRecord();

                    individualRecord.strType = "牙科";
                    individualRecord.strHospitalName = n3_4;
                    individualRecord.strDate = n3_6;
                    individualRecord.strDiagnosis = n3_9;

                    CCommonAPI.DLog("n3_4",n3_4);
                    CCommonAPI.DLog("n3_9",n3_9);
                    CCommonAPI.DLog("n3_6",n3_6);

                    // Offset by the r1 count so that the r3 records land after all the r1 records.
                    particular[nodes.getLength() + ii] = individualRecord;
                }

                // Sorts by CPersonalRegRecord's natural ordering; the comparator sort that follows
                // is stable, so this order is kept among records with equal strDate.
                Arrays.sort(particular);


                // newest date first
                Arrays.sort(particular, new Comparator<CPersonalRegRecord>() {
                    @Override
                    public int compare(CPersonalRegRecord o1,
                                       CPersonalRegRecord o2) {
                        // String compareTo is lexicographic, so dates order as expected only when
                        // they are written with the same width; for example, "9" sorts ahead of
                        // "10" in this descending order.
                        return o2.strDate.compareTo(o1.strDate)  ;
                    }
                });

                for (CPersonalRegRecord value : particular) {
                    LogUtils.debug("strType", value.strType);
                }

            }else{
                strErrorID = "ErrUser";
                strErrMsg = resultsRequestSOAP.getString("message");
                return null;
            }

        } catch (SocketTimeoutException e) {
            strErrorID = "Err03";
            strErrMsg = "System Error\n\n" + e.toString();
        } catch (Exception e) {
            // An exception thrown before particular is assigned leaves it null, so the final
            // return gives null in that case.
            strErrorID = "Err01";
            strErrMsg = "System Error 01\n\n" + e.toString();
        }

        // Reached on success with the sorted array, which has length 0 when the XML has no r1 or
        // r3 elements, and also after any caught exception.
        return particular;
    } // WS62
}
