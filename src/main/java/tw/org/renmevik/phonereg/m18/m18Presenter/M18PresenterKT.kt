package tw.org.renmevik.phonereg.m18.m18Presenter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

import tw.org.renmevik.phonereg._common_ys.CWebServiceBase
import tw.org.renmevik.phonereg.common.CCommon
import tw.org.renmevik.phonereg.common.CConst
import tw.org.renmevik.phonereg.common.CMD5
import tw.org.renmevik.phonereg.m18.WebServices.CWS73_ExamScheduleQry
import tw.org.renmevik.phonereg.m18.m18Model.CWS73KT
import tw.org.renmevik.phonereg.m18.m18Model.CWS80KT
import tw.org.renmevik.phonereg.util.MySoapObject

/**
 * Runs the m18 requests off the main thread and hands each result to the view's
 * taskOnPostExecute. hospitalID is the screen's hospital; each request names its own.
 */
class M18PresenterKT(private val context: Context, private val view: M18ContractKT.IView, private val hospitalID: String) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Tells the view whether family members are saved on this device.
     */
    fun checkFamily() {
        view.getFamily(CCommon.isFamilyExist(context))
    }

    /**
     * The exam schedule (WS73A) of the patient with this number of this id type ("1" = patient
     * number). The rows come back as CWS73KT; a failure shows the message and hands it on.
     */
    fun ws73(hospitalID: String, id: String?, idType: String?) {
        Thread {
            val rows = CWS73_ExamScheduleQry.getWS73Data(hospitalID, id ?: "", idType ?: "")
            val errMsg = CWS73_ExamScheduleQry.strErrMsg
            val result: Any = if (errMsg.isNullOrEmpty()) {
                rows.mapTo(ArrayList()) {
                    CWS73KT(it.SourceName, it.SimpleMedicalInstitutionsName, it.ExamineDate, it.ExamineTime, it.DepartmentName)
                }
            } else {
                errMsg
            }
            deliver(result, true)
        }.start()
    }

    /**
     * The pick-up numbers the hospital's pharmacies have reached (WS80), as CWS80KT rows; with no
     * rows the error message is handed on instead.
     */
    fun ws80(hospitalID: String) {
        Thread {
            val ws = WS80Call()
            val rows = ws.ws80(hospitalID)
            val result: Any = if (rows.isNotEmpty()) rows else (CWebServiceBase.strErrMsg ?: "")
            deliver(result, false)
        }.start()
    }

    /**
     * On the main thread, while the screen is still there. A failed query shows its message
     * first when showError is set.
     */
    private fun deliver(result: Any, showError: Boolean) {
        mainHandler.post {
            val activity = context as? Activity
            if (activity != null && (activity.isFinishing || activity.isDestroyed)) return@post
            if (showError && result is String) {
                CCommon.showErrorMessage(context, "ErrUser", result, AlertDialog.Builder(context))
            }
            view.taskOnPostExecute(result)
        }
    }

    /**
     * The WS80 call: the hospital's pharmacies and the pick-up number each has called.
     */
    private class WS80Call : CWebServiceBase() {
        fun ws80(hospitalID: String): MutableList<CWS80KT> {
            val rows = mutableListOf<CWS80KT>()
            val soapObject = MySoapObject(CConst.NAMESPACE_01, CConst.WS80).apply {
                addProperty("hospitalID", hospitalID)
                addProperty("language", CConst.mLanguage)
                addProperty("authKey", CMD5.getAuthKey())
            }
            val aryResult = getResult(CConst.WS80, soapObject, CConst.NAMESPACE_01, getWebServicesURL(""))
            aryResult?.let {
                for (inx in 0 until it.length()) {
                    val jObject = it.getJSONObject(inx)
                    rows.add(CWS80KT(getObjectFromJson(jObject, "dspsidCnm") as String? ?: "",
                        getObjectFromJson(jObject, "maxgetdgno") as String? ?: ""))
                }
            }
            return rows
        }
    }
}
