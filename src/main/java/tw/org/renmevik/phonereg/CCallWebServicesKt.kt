/*
 * Wraps two SOAP web-service calls. Each call builds a MySoapObject from the caller's arguments
 * plus the shared language and auth key, then sends it through the inherited getResult. ws66
 * reports only whether a result came back, while ws81 turns each returned JSON entry into a CWS81.
 */
package tw.org.renmevik.phonereg

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase
import tw.org.renmevik.phonereg.common.CConst
import tw.org.renmevik.phonereg.common.CMD5
import tw.org.renmevik.phonereg.dataclass.CWS81
import tw.org.renmevik.phonereg.util.MySoapObject

class CCallWebServicesKt : CWebServiceBase() {
    /**
     * Returns true whenever getResult yields any non-null result, whatever its contents; false
     * means nothing came back.
     */
    fun ws66(hospitalID: String, ostype: String, exctime: String, actKd1: String, actKd2: String, actKd3: String): Boolean {
        val soapObject = MySoapObject("http://tempuri.org/", "WS66").apply {
            addProperty("hospitalID", hospitalID)
            addProperty("ostype", ostype)
            addProperty("exctime", exctime)
            addProperty("actKd1", actKd1)
            addProperty("actKd2", actKd2)
            addProperty("actKd3", actKd3)
            addProperty("language", CConst.mLanguage)
            addProperty("authKey", CMD5.getAuthKey())
        }

        val result = getResult("WS66", soapObject, "http://tempuri.org/", getWebServicesURL(""))

        return result != null
    }

    fun ws81(hospitalID: String, idNumbe: String, dptKd: String, labit: String): List<CWS81> {
        val aryWS81 = mutableListOf<CWS81>()
        val soapObject = MySoapObject("http://tempuri.org/", "WS81").apply {
            addProperty("hospitalID", hospitalID)
            addProperty("language", CConst.mLanguage)
            addProperty("authKey", CMD5.getAuthKey())
            addProperty("idNumbe", idNumbe)    // 身分證字號
            addProperty("dptKd", dptKd)
            addProperty("labit", labit)
        }

        // A null result leaves the list empty, so a caller cannot tell a failed call from an
        // answer with no records.
        val aryResult = getResult("WS81", soapObject, "http://tempuri.org/", getWebServicesURL(""))

        aryResult?.let {
            for (inx in 0 until it.length()) {
                // An entry that fails to read or cast, such as a non-string field, is printed and
                // skipped, so three entries with a bad second one yield two CWS81 objects.
                try {
                    val jObject = it.getJSONObject(inx)
                    aryWS81.add(CWS81(getObjectFromJson(jObject, "labit") as String?
                        , getObjectFromJson(jObject, "labshit1it") as String?
                        , getObjectFromJson(jObject, "labnmabv") as String?
                        , getObjectFromJson(jObject, "rcvdat") as String?
                        , getObjectFromJson(jObject, "labresuval") as String?
                        , getObjectFromJson(jObject, "labvalun") as String?
                        , getObjectFromJson(jObject, "labrefcval") as String?)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return aryWS81
    }
}
