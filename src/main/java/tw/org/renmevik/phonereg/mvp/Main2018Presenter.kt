/*
 * Presenter for the main screen: it saves and reads the chosen hospital, routes menu actions to
 * activities and runs three background checks, each on its own AsyncTask. The checks cover a newer
 * store version, whether a recommended companion app is installed, and group push registration.
 * Each task reads its context through a WeakReference and, where it must, reaches the screen
 * through the presenter's nullable view. Most state lives in SharedPreferences: "USERDATA" for the
 * hospital, "Check" for the next version reminder, "userPushInfo" for the group push status, and
 * the "recommendApp" store for install-dialog counters. goAction and logicHospitalExam turn a
 * tapped action into an Intent, or into a confirmation dialog that then starts one.
 */
package tw.org.renmevik.phonereg.mvp

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import java.lang.ref.WeakReference
import java.sql.Date
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import net.danlew.android.joda.JodaTimeAndroid

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.jsoup.Jsoup

import tw.org.renmevik.phonereg.CCallWebServices
import tw.org.renmevik.phonereg.CCommon
import tw.org.renmevik.phonereg.CImageViewer
import tw.org.renmevik.phonereg.CStaticData
import tw.org.renmevik.phonereg.M10_I10_Exam_Msg
import tw.org.renmevik.phonereg.M11.M11_GlobalVar
import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.dataclass.CDevice
import tw.org.renmevik.phonereg.main.HospitalListDialog
import tw.org.renmevik.phonereg.util.Helper_Measure
import tw.org.renmevik.phonereg.util.model.NewSharedPrefHelper
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper
import tw.org.renmevik.phonereg.util.view.DialogHelper
import tw.org.renmevik.phonereg._common_ys.CCommonAPI

/**
 * The context is expected to be an activity: goAction casts it to AppCompatActivity, and
 * showHospitalListDialog does nothing for any other context.
 */
class Main2018Presenter(private val context: Context) : AbsPresenter<Main2018View>() {

    /**
     * Each task is a nested, not inner, class, so it holds no hidden presenter reference. It
     * reaches the context only through a WeakReference and the view through the presenter passed
     * as p. Each is started with executeOnExecutor(THREAD_POOL_EXECUTOR), so the checks can run
     * side by side instead of waiting on the serial default executor.
     */
    companion object {

        // ----- AsyncTask Begin -----
        class AsyncGetVersionCode(private val p: AbsPresenter<Main2018View>,
                                  private val weakReference: WeakReference<Context>,
                                  private val currentVersion: String) : AsyncTask<Void, String, String>() {
            /**
             * Runs off the main thread and returns the version text scraped from the app's store
             * details page, or an empty string when anything fails.
             */
            override fun doInBackground(vararg params: Void): String {
                var newVersion: String? = null
                try {
                    // The page is fetched with a 10-second timeout, and the version is the own
                    // text of the eighth element matching the selector. A page with fewer matches
                    // makes get(7) throw, which the catch turns into an empty result.
                    newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + this.weakReference.get()?.packageName + "&hl=it")
                        .timeout(10000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText()
                    // Reached only when every step succeeded, so the scraped text is returned
                    // unchanged.
                    return newVersion
                } catch (e: Exception) {
                    // newVersion is assigned only by the final call in the chain, so on any
                    // exception it is still null and becomes "".
                    if (newVersion == null) {
                        newVersion = ""
                    }
                    return newVersion
                }
            }

            /**
             * Runs on the main thread; an empty or null result means the lookup failed, and no
             * dialog is shown.
             */
            override fun onPostExecute(onlineVersion: String?) {
                super.onPostExecute(onlineVersion)
                if (onlineVersion != null && (onlineVersion.isNotEmpty())) {
                    // Versions are compared numerically, part by part. So "2.10" counts as newer
                    // than "2.9", and "10.0" counts as newer than "9.0".
                    if (CCommonAPI.compareVersionNumbers(onlineVersion, this.currentVersion) > 0) {
                        Log.d("update", "Current version " + this.currentVersion + "playstore version " + onlineVersion)
                        // Only a strictly newer online version reaches the dialog; an equal or
                        // older one is ignored.
                        showUpdateDialog(onlineVersion)
                    }
                }
            }

            /**
             * Builds the update prompt. The neutral button opens the store, and the negative
             * button postpones the reminder by writing a date into the "Check" preferences.
             */
            private fun showUpdateDialog(strVersion: String) {
                val builder = AlertDialog.Builder(this.weakReference.get())
                builder.setTitle("有新版本")
                builder.setMessage("已有新版本 $strVersion ,請更新.")
                builder.setNeutralButton("更新") { _, _ ->
                    var PackageName: String? = null
                    try {
                        PackageName = this.weakReference.get()?.applicationContext?.packageName
                        // The market: scheme needs a store app; when none can handle it,
                        // ActivityNotFoundException sends the user to the web details page
                        // instead.
                        this.weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PackageName")))
                    } catch (e: ActivityNotFoundException) {
                        PackageName = this.weakReference.get()?.applicationContext?.packageName
                        this.weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PackageName)))
                    }
                }
                builder.setNegativeButton("下次提醒") { dialog, which ->
                    val df = SimpleDateFormat("yyyyMMdd")
                    val today = df.format(Date(System.currentTimeMillis()))
                    val validDate = Calendar.getInstance()
                    try {
                        validDate.time = df.parse(today)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    // Calendar.add rolls over month and year ends; for example, day 28 of a 30-day
                    // month becomes day 3 of the next month.
                    validDate.add(Calendar.DATE, 5)
                    val next = df.format(validDate.time)
                    val spfCheck = this.weakReference.get()?.getSharedPreferences("Check", Context.MODE_PRIVATE)
                    val editor = spfCheck?.edit()
                    // Stores the reminder date as an 8-digit yyyyMMdd string under "NextCheck".
                    editor?.putString("NextCheck", next)
                    editor?.apply()
                }
                builder.show()
            }
        }

        /**
         * Checks in the background whether the app named by R.string.detectApp is installed, and
         * shows the install recommendation only when it is not.
         */
        class AsyncDetectApp(private val weakReference: WeakReference<Context>) : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean {
                return CCommon.detectAppInstalled(weakReference.get(), weakReference.get()?.getString(R.string.detectApp))
            }

            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                if (!result) {
                    showInstallAppDialog()
                }
            }

            /**
             * The recommendation is shown at most twice per app. The first time is whenever the
             * stored counter is 0; the second time is when the counter is 1 and the helper reports
             * that the stored next date has passed. Each showing first writes today, today plus 60
             * days and the new counter, so the counter moves on even if the user dismisses the
             * dialog.
             */
            private fun showInstallAppDialog() {
                // Joda-Time on Android needs this init to load its time-zone data before DateTime
                // is built.
                JodaTimeAndroid.init(weakReference.get())
                val today = DateTime()
                val formatter = DateTimeFormat.forPattern("yyyyMMdd")
                val today8digital = formatter.print(today)
                val validDay = today.plusDays(60)
                val secondDay = formatter.print(validDay)

                Log.v("today ", today8digital)
                Log.v("secondDay ", secondDay)

                // 建置 "推薦安裝app" 的資料庫
                val mSharedPrefHelper = NewSharedPrefHelper(weakReference.get(), NewSharedPrefHelper.recommendApp)

                // "檢查是否既有資料" && "資料庫中的狀態為啟用"
                if (!mSharedPrefHelper.checkRecommendAppDisabled(weakReference.get()?.getString(R.string.detectApp))) {
                    // 檢查資料庫此app 對話框 已提示次數
                    when (mSharedPrefHelper.getRecommendAppTimes(weakReference.get()?.getString(R.string.detectApp))) {

                        // First showing: the counter goes to 1 and the next eligible date is set
                        // 60 days ahead, so the case-1 branch waits about two months.
                        0 -> {
                            // 已提示次數 小於 2則 對話框變為 可提示
                            mSharedPrefHelper.setRecommendApp(weakReference.get()?.getString(R.string.detectApp), today8digital, secondDay, 1, false)
                            DialogHelper(weakReference.get()).createDialog(R.string.title_install_detectApp, R.string.msg_install_detectApp,
                                DialogInterface.OnClickListener { _, _ ->
                                    val link: String? = null
                                    try {
                                        Log.v("open ", "play app")
                                        // Tries the store app URI first; the catch below falls
                                        // back to the browser URI built from the same package
                                        // name.
                                        weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weakReference.get()?.getString(R.string.uri_market) + weakReference.get()?.getString(R.string.detectApp))))
                                    } catch (e: ActivityNotFoundException) {
                                        Log.v("open ", "browser")
                                        weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weakReference.get()?.getString(R.string.uri_browser) + weakReference.get()?.getString(R.string.detectApp) ?: link)))
                                    }
                                }, DialogInterface.OnClickListener { _, _ ->
                                // no need do anything
                            })
                        }
                        // Second showing, gated by isExpire against today's yyyyMMdd string; the
                        // counter goes to 2, and any later run falls through to else and does
                        // nothing.
                        1 -> {
                            // 檢查資料庫此app 下次提示時間，已到期則 對話框變為 可提示
                            if (mSharedPrefHelper.isExpire(weakReference.get()?.getString(R.string.detectApp), today8digital)) {
                                mSharedPrefHelper.setRecommendApp(weakReference.get()?.getString(R.string.detectApp), today8digital, secondDay, 2, false)
                                DialogHelper(weakReference.get()).createDialog(R.string.title_install_detectApp, R.string.msg_install_detectApp,
                                    DialogInterface.OnClickListener { _, _ ->
                                        val link: String? = null
                                        try {
                                            Log.v("open ", "play app")
                                            weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weakReference.get()?.getString(R.string.uri_market) + weakReference.get()?.getString(R.string.detectApp))))
                                        } catch (e: ActivityNotFoundException) {
                                            Log.v("open ", "browser")
                                            weakReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weakReference.get()?.getString(R.string.uri_browser) + weakReference.get()?.getString(R.string.detectApp) ?: link)))
                                        }
                                    }, DialogInterface.OnClickListener { _, _ ->
                                    // no need do anything
                                })
                            }
                        }
                        else -> {
                            // DO NOT THING
                        }
                    }
                }
            }
        }

        /**
         * Registers the device for group push when the stored group status is still 0, then
         * records the outcome and opens the push account screen. The status values this file
         * writes are 1 after a successful registration, 2 when the user declines and 3 when no
         * registration result comes back.
         */
        class AsyncCheckGroupNotification(private val p: AbsPresenter<Main2018View>,
                                          private val weakReference: WeakReference<Context>) : AsyncTask<Void, Void, CDevice?>() {

            /**
             * Runs on the main thread before the background work, so the progress indicator is up
             * while the web service runs.
             */
            override fun onPreExecute() {
                super.onPreExecute()
                p.view?.showProgress()
            }

            override fun doInBackground(vararg params: Void): CDevice? {
                // A task cancelled before it starts skips the network call.
                if (isCancelled) {
                    return null
                }
                return this.callWS()
            }

            /**
             * Returns a CDevice only when a non-empty device token exists and the stored group
             * status is 0. Every other case returns null, which onPostExecute records as status 3.
             */
            private fun callWS(): CDevice? {
                // get deviceToken
                val deviceToken: String?
                val spfApp = SharedPreferencesHelper.getInstance(this.weakReference.get(), "App")
                deviceToken = spfApp.getDeviceToken()

                if ((deviceToken != null) && (deviceToken.isNotEmpty())) {
                    // get GroupNotification from preference
                    val spfUser = SharedPreferencesHelper.getInstance(this.weakReference.get(), "userPushInfo")

                    // 註冊群組未問過值 = 0
                    val groupNotification = spfUser.getGroupNotification()
                    if (groupNotification == 0) {
                        // Network call made on the background thread; its result is handed to
                        // onPostExecute on the main thread.
                        return CCallWebServices().setNotificationN("3", "A", deviceToken, "", "")
                    }
                }
                return null
            }

            override fun onPostExecute(result: CDevice?) {
                super.onPostExecute(result)
                // The progress indicator is dismissed on both paths, so every shown progress is
                // closed whenever this method runs.
                p.view?.dismissProgress()
                // 更新使用者的 device id 及 是否加入群體推播的狀態
                val spfUser = SharedPreferencesHelper.getInstance(this.weakReference.get(), "userPushInfo")
                // A null result covers a missing token, a status other than 0 and a web service
                // that returned nothing; all of them set the status to 3.
                if (result == null) {
                    // 註冊群組難沒問過值 = 3 可註冊群組
                    spfUser.setGroupNotification(3)
                } else {
                    if (spfUser != null) {
                        // The device ID and status 1 are saved only for a non-empty device ID. The
                        // push account screen opens whenever a result came back, even without an
                        // ID.
                        val deviceID: String? = result.deviceID
                        // 註冊群組已問過 = 1
                        if ((deviceID != null) && (deviceID.isNotEmpty())) {
                            spfUser.setDeviceID(deviceID)
                            spfUser.setGroupNotification(1)
                        }
                        p.view?.goPushAccount()
                    }
                }
            }
        }

    }

    // ----- Public Instance Method -----

    fun setHospital(hospitalIndex: Int) {
        // The setting is saved before the layout is switched, so the view can read the new
        // hospital from preferences.
        this.saveHospitalSetting(hospitalIndex)
        this.view?.setLayout(hospitalIndex)
    }

    private fun saveHospitalSetting(index: Int) {
        // index must be within the R.array.hospital_id array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        val hospitalId = this.context.resources.getStringArray(R.array.hospital_id)[index]
        if (hospitalId != null) {
            val sharedPreferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("hospitalID", hospitalId)
            // regAutoSave and AutoNotify are written back with their current values, or "N" and
            // "Y" if unset, so the first hospital choice also seeds these defaults.
            editor.putString("regAutoSave", sharedPreferences.getString("regAutoSave", "N"))
            editor.putString("AutoNotify", sharedPreferences.getString("AutoNotify", "Y"))
            editor.apply()
        }
    }

    fun showHospitalListDialog() {
        // Only an AppCompatActivity has a support fragment manager; any other context gets no
        // dialog.
        if (this.context is AppCompatActivity) {
            val manager = this.context.supportFragmentManager
            // The tag lookup stops repeated taps from stacking a second hospital list dialog.
            if (manager != null && manager.findFragmentByTag("HospitalList") == null) {
                val dialog = HospitalListDialog()
                dialog.show(manager, "HospitalList")
            }
        }
    }

    /**
     * Returns a two-item array of the saved hospital ID and its display name, or null when nothing
     * saved matches an entry of R.array.hospital_id.
     */
    fun getHospitalInfo(): Array<String>? {
        // get select array
        var select: Array<String>? = null
        val sharedPreferences = this.context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE)
        if (sharedPreferences != null) {
            val saved = sharedPreferences.getString("hospitalID", "")
            if (saved != null) {
                val ids = this.context.resources.getStringArray(R.array.hospital_id)
                val names = this.context.resources.getStringArray(R.array.hospital_name)
                // hospital_id and hospital_name are parallel arrays matched by index. For example,
                // a saved ID equal to ids[3] gives [ids[3], names[3]].
                ids.forEachIndexed { index, id ->
                    if (saved == id) {
                        select = Array(2, { "" })
                        select!![0] = saved
                        select!![1] = names[index]
                        // forEachIndexed is inline, so this return leaves getHospitalInfo itself
                        // at the first match.
                        return select
                    }
                }
            }
        }
        return select
    }

    fun checkVersion(currentVersion: String) {
        AsyncGetVersionCode(this, WeakReference(this.context), currentVersion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun detectApp() {
        AsyncDetectApp(WeakReference(this.context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun checkGroupNotification() {
        // The consent dialog is shown only while PushTip is unset. Agreeing records AgreePush and
        // starts the registration task; declining stores status 2 and starts nothing.
        val spfMessage = SharedPreferencesHelper.getInstance(this.context, "PushTip")
        if (!spfMessage.getPushTip()) {
            DialogHelper(this.context).creatForPushAgree(R.string.push_agree, R.string.push_agree_content, DialogInterface.OnClickListener { _, _ ->
                // 用來紀錄使用者是否按過同意按鈕
                SharedPreferencesHelper.getInstance(this.context, "AgreePush").setAgreePush()
                AsyncCheckGroupNotification(this, WeakReference(this.context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }, DialogInterface.OnClickListener { _, _ ->
                // 紀錄使用者為不想加入群體推播狀態
                val spfUser = SharedPreferencesHelper.getInstance(this.context, "userPushInfo")
                spfUser.setGroupNotification(2)
            })
        }
        // PushTip is set right away, not in the button handlers, so later calls skip the dialog
        // whatever the user does with it.
        SharedPreferencesHelper.getInstance(this.context, "PushTip").setPushTip()
    }

    /**
     * Maps an action tag to an Intent limited to this app's package, carrying over the activity's
     * own extras. Most tags become ACTION_STATIC with type, title and iLevel extras, and a tag
     * matching none of the branches is used as the action unchanged.
     */
    fun goAction(actionTag: String) {
        var action = actionTag
        val intent = Intent()
        // The cast throws ClassCastException for a non-activity context; once it succeeds, Kotlin
        // smart-casts context, which is what makes startActivityForResult below compile.
        intent.putExtras((this.context as AppCompatActivity).intent)
        intent.`package` = this.context.packageName

        if (action == this.context.getString(R.string.ACTION_REG)) {
            intent.putExtra("type", "reg_only")
            intent.putExtra("title", this.context.getString(R.string.MAIN_MID_TEXT_01))
            intent.putExtra("iLevel", 1)
            action = this.context.getString(R.string.ACTION_STATIC)
        } else if (action == this.context.getString(R.string.ACTION_HOSPITALIZATION)) {
            intent.putExtra("type", "hospitalization")
            intent.putExtra("title", this.context.getString(R.string.MAIN_MID_TEXT_02))
            intent.putExtra("iLevel", 1)
            action = this.context.getString(R.string.ACTION_STATIC)
        } else if (action == this.context.getString(R.string.ACTION_HEALTH_BUTLER)) {
            // hospitalID comes from the extras copied from the launching activity. Without it the
            // action falls back to ACTION_STATIC with no extras set.
            val hospitalID = intent.getStringExtra("hospitalID")
            if (hospitalID != null) {
                if (!M11_GlobalVar.getInstance().isHealthLogin) {
                    // Users not yet logged in to health management are sent to the login action
                    // instead of the list.
                    action = this.context.getString(R.string.ACTION_HEALTH_LOGIN)

                } else {
                    val listener = DialogInterface.OnClickListener { dialog, which -> view?.gotoAdd() }
                    // The list extras are added only when checkInternet returns true; the listener
                    // handed to it calls view.gotoAdd. The action becomes ACTION_STATIC either
                    // way.
                    if (Helper_Measure.checkInternet(context, listener)) {
                        intent.putExtra("type", "healthmgr_list")
                        intent.putExtra("title", "")
                        intent.putExtra("helperIDNumber", "T000000288")
                        intent.putExtra("helperPatNumber", "123")
                        intent.putExtra("type", "healthmgr_list")
                        intent.putExtra("iLevel", 1)
                        intent.putExtra("showRightBtn", true)
                        intent.putExtra("title", this.context.getString(R.string.nine_menu_housekeeper))
                    }
                    action = this.context.getString(R.string.ACTION_STATIC)
                }
            } else {
                action = this.context.getString(R.string.ACTION_STATIC)
            }
        } else if (action == this.context.getString(R.string.ACTION_HEALTH_EXAMINATION)) {
            val hospitalID = intent.getStringExtra("hospitalID")
            if (hospitalID != null) {
                val hospitalName = intent.getStringExtra("hospitalName")
                // The exam path starts its own activity or dialog and returns before the shared
                // launch below. A hospitalID with no hospitalName extra throws at the !! operator.
                this.logicHospitalExam(hospitalID, hospitalName!!)
                return
            }
            return
        } else if (action == this.context.getString(R.string.ACTION_HOSPITAL_INTRO)) {
            intent.putExtra("type", "intro_2018")
            intent.putExtra("title", this.context.getString(R.string.MAIN_BOTTOM_TEXT_01))
            intent.putExtra("iLevel", 1)
            action = this.context.getString(R.string.ACTION_STATIC)
        } else if (action == this.context.getString(R.string.ACTION_CUSTOM_FUNCTION)) {
            // 開啟自訂功能頁
            intent.putExtra("EXTRA_FUNCTION", -1)
            intent.putExtra("KEY_FUNCTION_EDIT", false)
        } else if (action == this.context.getString(R.string.ACTION_SETTING)) {
            intent.putExtra("type", "setting")
            intent.putExtra("title", this.context.getString(R.string.MAIN_BOTTOM_TEXT_05))
            intent.putExtra("iLevel", 1)
            action = this.context.getString(R.string.ACTION_STATIC)
        }

        intent.action = action
        // resolveActivity checks first, so a missing target shows the function-disabled toast
        // instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(this.context.packageManager) != null) {
            this.context.startActivityForResult(intent, 99)
        } else {
            Toast.makeText(this.context, R.string.REQUEST_MESSAGE_FUNCTION_DISABLED, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Chooses the health examination screen for a hospital. A few IDs open a fixed screen or web
     * page straight away; the rest go through the exam-center mapping in the resource arrays.
     */
    private fun logicHospitalExam(hospital: String, hospitalName: String) {
        Log.d("@@@@ logicHospitalExam", "hospitalName=$hospitalName")
        var hospitalID = hospital
        var hospitalName = hospitalName
        // IDs "2", "5", "6", "8" and "B" open CImageViewer in URL mode ("isURL" = "Y") with a
        // fixed page, titled with the hospital name.
        when (hospitalID) {
            "1" -> {
                val i = Intent(this.context, M10_I10_Exam_Msg::class.java)
                this.context.startActivity(i)
                return
            }
            "2" -> {
                var i = Intent(this.context, CImageViewer::class.java)
                var mBundle = Bundle()
                mBundle.putString("isURL", "Y")
                mBundle.putString("URL", "https://www.hospital.example/healthpromotion/service/s0100-2190-1.htm")
                mBundle.putString("title", hospitalName)
                i.putExtras(mBundle)
                this.context.startActivity(i)
                return
            }
            "5" -> {
                var i = Intent(this.context, CImageViewer::class.java)
                var mBundle = Bundle()
                mBundle.putString("isURL", "Y")
                mBundle.putString("URL", "https://www.hospital.example/healthyhel/")
                mBundle.putString("title", hospitalName)
                i.putExtras(mBundle)
                this.context.startActivity(i)
                return
            }
            "6" -> {
                var i = Intent(this.context, CImageViewer::class.java)
                var mBundle = Bundle()
                mBundle.putString("isURL", "Y")
                mBundle.putString("URL", "https://www.hospital.example/intr/intr5/c61900/")
                mBundle.putString("title", hospitalName)
                i.putExtras(mBundle)
                this.context.startActivity(i)
                return
            }
            "8" -> {
                var i = Intent(this.context, CImageViewer::class.java)
                var mBundle = Bundle()
                mBundle.putString("isURL", "Y")
                mBundle.putString("URL", "https://www.hospital.example/intr/intr4/c8190/")
                mBundle.putString("title", hospitalName)
                i.putExtras(mBundle)
                this.context.startActivity(i)
                return
            }
            "B" -> {
                var i = Intent(this.context, CImageViewer::class.java)
                var mBundle = Bundle()
                mBundle.putString("isURL", "Y")
                mBundle.putString("URL", "https://www.hospital.example/branch/site/Navigator/Detail?CategoryId=4&Id=119")
                mBundle.putString("title", hospitalName)
                i.putExtras(mBundle)
                this.context.startActivity(i)
                return
            }
            else -> {
            }
        }
        // hospital_id and hospital_Exam_id are parallel arrays: the exam ID at the same index
        // names the hospital whose center serves this one.
        val hospitalIDArray = this.context.resources.getStringArray(R.array.hospital_id)
        val hospitalExamIDArray = this.context.resources.getStringArray(R.array.hospital_Exam_id)
        val hospitalNameArray = this.context.resources.getStringArray(R.array.hospital_name)
        var hospitalExamName: String = hospitalName
        var hospitalExamID: String = hospitalID
        // If no entry matches, hospitalExamID stays equal to hospitalID, and the method takes the
        // same-hospital branch below.
        for (i in hospitalIDArray.indices) {
            if (hospitalID == hospitalIDArray[i]) {
                hospitalExamID = hospitalExamIDArray[i]
                break
            }
        }
        // The exam ID is looked up in hospital_id again to get its display name. For example, if
        // hospital_Exam_id[4] equals hospital_id[2], the name is hospital_name[2]; with no match
        // the passed-in name is kept.
        for (i in hospitalIDArray.indices) {
            if (hospitalExamID == hospitalIDArray[i]) {
                hospitalExamName = hospitalNameArray[i]
                break
            }
        }
        // A differing exam ID means another hospital's center serves this one, so the user sees a
        // dialog first instead of being sent straight through.
        if (hospitalID != hospitalExamID) {
            if (hospitalID == "V") {
                val builder = AlertDialog.Builder(this.context)
                builder.setMessage("尚未提供服務")

                val finalHospitalID = hospitalID
                val finalHospitalName = hospitalName
                val finalHospitalExamID1 = hospitalExamID
                val finalHospitalExamName1 = hospitalExamName
                builder.setNegativeButton(android.R.string.ok) { dialog, which ->
                    val mBundle = Bundle()
                    mBundle.putString("hospitalID", finalHospitalID)
                    mBundle.putString("hospitalName", finalHospitalName)
                    mBundle.putString("hospitalExamID", finalHospitalExamID1)
                    mBundle.putString("hospitalExamName", finalHospitalExamName1)
                    mBundle.putString("title", this.context.getString(R.string.nine_menu_health))
                    mBundle.putString("type", "hexam")
                    mBundle.putInt("iLevel", 1)
                }
                builder.create()
                builder.show()
            } else {
                // 轉介至對應的健診院區
                val builder = AlertDialog.Builder(this.context)
                // substring(0, 2) needs an exam name of at least two characters, or it throws
                // StringIndexOutOfBoundsException.
                builder.setMessage("範例健診服務院區：桃園、台北、基隆、嘉義、高雄\n即將連結" + hospitalExamName.substring(0, 2) + "範例健診中心服務資訊")
                // The values are copied into vals so the OK-button lambda captures fixed values,
                // not the vars above.
                val finalHospitalID = hospitalID
                val finalHospitalName = hospitalName
                val finalHospitalExamID = hospitalExamID
                val finalHospitalExamName = hospitalExamName
                builder.setNegativeButton(android.R.string.ok) { dialog, which ->
                    val mBundle = Bundle()
                    mBundle.putString("hospitalID", finalHospitalID)
                    mBundle.putString("hospitalName", finalHospitalName)
                    mBundle.putString("hospitalExamID", finalHospitalExamID)
                    mBundle.putString("hospitalExamName", finalHospitalExamName)
                    mBundle.putString("title", this.context.getString(R.string.nine_menu_health))
                    mBundle.putString("type", "hexam")
                    mBundle.putInt("iLevel", 1)
                    // Only the OK button starts CStaticData with the referral bundle; dismissing
                    // the dialog starts nothing.
                    val intent = Intent(this.context, CStaticData::class.java)
                    intent.putExtras(mBundle)
                    this.context.startActivity(intent)
                }
                builder.create()
                builder.show()
            }
        } else {
            // 本院區即提供健診服務
            val mBundle = Bundle()
            mBundle.putString("hospitalName", hospitalID)
            mBundle.putString("hospitalID", hospitalID)
            mBundle.putString("hospitalName", hospitalName)
            mBundle.putString("hospitalExamID", hospitalID)
            mBundle.putString("hospitalExamName", hospitalExamName)
            mBundle.putString("title", this.context.getString(R.string.nine_menu_health))
            mBundle.putString("type", "hexam")
            mBundle.putInt("iLevel", 1)
            val intent = Intent(this.context, CStaticData::class.java)
            intent.putExtras(mBundle)
            this.context.startActivity(intent)
        }
    }

}
