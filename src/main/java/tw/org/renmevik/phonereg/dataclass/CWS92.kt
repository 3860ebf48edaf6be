/*
 * Holds four nullable strings; the secondary constructor reads them from a JSONObject under the
 * upper-case keys LOC, DPT, KD and MSG through CWebServiceBase.getObjectFromJson, casting each to
 * String?.
 */
package tw.org.renmevik.phonereg.dataclass

import org.json.JSONObject
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase

class CWS92(
    val loc: String?,
    val dpt: String?,
    val kd: String?,
    val msg: String?
) {
    constructor(jsonObject: JSONObject) : this(
        CWebServiceBase.getObjectFromJson(jsonObject, "LOC") as String?,
        CWebServiceBase.getObjectFromJson(jsonObject, "DPT") as String?,
        CWebServiceBase.getObjectFromJson(jsonObject, "KD") as String?,
        CWebServiceBase.getObjectFromJson(jsonObject, "MSG") as String?
    )

}
