/*
 * Runs the app's main menu screen. It shows the selected hospital's banner and name, two recycler
 * menus whose tapped item tags go to the presenter's goAction, a burger button that opens a
 * hospital picker, and a button that opens a chatbot web page. Main2018Presenter makes the
 * decisions and calls back through the Main2018View methods, while GeneralPresenter records click
 * rates. The inherited hospitalID and hospitalName are also copied into this activity's intent
 * extras. flagCloseDB decides whether onDestroy closes MyDB.
 */
package tw.org.renmevik.phonereg

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

import java.lang.ref.WeakReference

import tw.org.renmevik.phonereg.Constant.EnumSaveClickRate
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeasureaAdd
import tw.org.renmevik.phonereg.dataclass.MyDB
import tw.org.renmevik.phonereg.main.AdapterMainBottomMenu
import tw.org.renmevik.phonereg.main.AdapterMainMidMenu
import tw.org.renmevik.phonereg.main.DialogListener
import tw.org.renmevik.phonereg.main.RecyclerItemClickListener
import tw.org.renmevik.phonereg.mvp.AbsActivity
import tw.org.renmevik.phonereg.mvp.Main2018Presenter
import tw.org.renmevik.phonereg.mvp.Main2018View
import tw.org.renmevik.phonereg.util.GeneralContract
import tw.org.renmevik.phonereg.util.GeneralPresenter
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper

class Main2018: AbsActivity<Main2018View, Main2018Presenter>(), Main2018View, DialogListener, GeneralContract.View {
    override fun doUpdate(version: String) {

    }

    private var myDialog: ProgressDialog? = null
    /**
     * Cleared only when onChanged switches to the old version, so that onDestroy leaves MyDB open
     * in that case.
     */
    private var flagCloseDB = true

    override fun onChanged(hospitalIndex: Int) {
        // Indices past the hospital list select the old version of the app
        val hospitalNames = resources.obtainTypedArray(R.array.h_name_list_ary)
        // Example: with 5 names, indices 0 to 4 select a hospital, and 5 or more go to the old
        // version through CCommon.changeActivity(context, 1).
        val hospitalCount = hospitalNames.length()
        hospitalNames.recycle()
        if (hospitalIndex > hospitalCount-1) {
            generalPresenter?.saveClickRate(hospitalID,
                    EnumSaveClickRate.OldVersion.act, "","")
            flagCloseDB = false
            CCommon.changeActivity(context, 1)
        } else {
            generalPresenter?.saveClickRate(hospitalID,
                    EnumSaveClickRate.ClickHospital.act, "","")
            presenter?.setHospital(hospitalIndex)
        }
    }

    /**
     * Opens M11_I04_PhyMeasureaAdd with fixed helper ID and patient number values and internet set
     * to false. It uses request code 0, which onActivityResult does not act on.
     */
    override fun gotoAdd() {
        val bundle = Bundle()
        bundle.putString("hospitalID", hospitalID)
        bundle.putString("hospitalName", hospitalName)
        bundle.putString("helperIDNumber", "T00000028A")
        bundle.putString("helperPatNumber", "123")
        bundle.putBoolean("internet", false)

        val intent = Intent(this, M11_I04_PhyMeasureaAdd::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 0)
    }

    override fun showProgress() {
        myDialog = ProgressDialog.show(context, "", getString(R.string.loading), true)
    }

    override fun dismissProgress() {
        myDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * setClass changes this activity's own intent in place, and a main-activity intent is then
     * built from its component. CLEAR_TOP together with SINGLE_TOP reuses an existing
     * M00_I05_PushAccount instance in the task rather than stacking a new one.
     */
    override fun goPushAccount() {
        val intent = intent.setClass(context!!, M00_I05_PushAccount::class.java)
        intent.component?.let {
            val intent = Intent.makeMainActivity(it)
            val type = Bundle()
            type.putString("hospital", hospitalID)
            type.putString("hospitalName", hospitalName)
            intent.putExtras(type)
            intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    /**
     * These bind methods give AbsActivity its presenter, general presenter and view. Because
     * presenter and generalPresenter are nullable, calls made on them with ?. are skipped when
     * they are null.
     */
    override fun bindPresenter(): Main2018Presenter {
        return Main2018Presenter(this)
    }
    override fun bindGeneralPresenter(): GeneralPresenter{
        return GeneralPresenter(WeakReference(this), this)

    }
    override fun bindView(): Main2018View {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_2018)
        val sp = SharedPreferencesHelper.getInstance(this, "App")
        sp.deviceToken
        // Fills hospitalID and the intent extras before the menus and click handlers below read
        // them.
        setHospital()

        val midRecycler: RecyclerView = findViewById<RecyclerView>(R.id.main_mid)!!
        midRecycler.adapter = AdapterMainMidMenu(WeakReference(this))
        midRecycler.addOnItemTouchListener(
                RecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.main_mid)!!, object :
                        RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Items without a tag are ignored, and a tag that is not a String reaches
                        // goAction as an empty string.
                        val tag = view.tag ?: return
                        presenter?.goAction(if (tag is String) tag else "")
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )

        val bottomRecycler: RecyclerView = findViewById<RecyclerView>(R.id.main_bottom)!!
        bottomRecycler.adapter = AdapterMainBottomMenu(WeakReference(this))
        bottomRecycler.addOnItemTouchListener(
                RecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.main_mid)!!, object :
                        RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val tag = view.tag ?: return
                        presenter?.goAction(if (tag is String) tag else "")
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )

        findViewById<ImageButton>(R.id.main_burger)?.setOnClickListener {
            generalPresenter?.saveClickRate(hospitalID, EnumSaveClickRate.Burger.act, "","")
            presenter?.showHospitalListDialog()
        }

        findViewById<ImageButton>(R.id.main_boo)?.setOnClickListener {
            val uri = Uri.parse(
                    "https://chatbot.example/?chatwebId=YOUR_CHATWEB_ID&traceTag=app_public")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        val pInfo: PackageInfo? =
                packageManager?.getPackageInfo(packageName, 0)
        // The presenter checks and the connection alert run only when versionName is non-null.
        // SHOW_CONNECTION_ALERT defaults to false if the launching intent lacks it.
        pInfo?.versionName?.let {
            presenter?.checkVersion(it)
            presenter?.detectApp()
            presenter?.checkGroupNotification()
            showConnectionAlert(intent.getBooleanExtra("SHOW_CONNECTION_ALERT", false))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (flagCloseDB) {
            MyDB.closeDB()
        }
    }

    /**
     * Reads the ID and name from the first two entries the presenter returns. It then finds the
     * ID's position in hospital_id and uses that same index in hospitalListImg and hospital_name,
     * so all three arrays must share one order. Example: an ID listed third gives index 2 for both
     * banner and name. A null result changes nothing, and an unlisted ID leaves the banner and
     * name as they were.
     */
    @SuppressLint("Recycle")
    private fun setHospital() {
        presenter?.getHospitalInfo()?.let {
            hospitalID = it[0]

            val id = resources.getStringArray(R.array.hospital_id)
            var i = 0
            for (item in id) {
                if(item == hospitalID) {
                    // This local TypedArray shadows the hospitalID field only inside this block.
                    // The field is still the value written to the intent below.
                    val hospitalID = resources.obtainTypedArray(R.array.hospitalListImg);
                    hospitalID?.let {
                        findViewById<ImageButton>(R.id.main_top)?.setBackgroundResource(it.getResourceId(i, 0))
                        it.recycle()
                    }
                    val list: Array<String> = resources.getStringArray(R.array.hospital_name)
                    list?.let {
                        val text = findViewById<AppCompatTextView>(R.id.txtHospital) as AppCompatTextView
                        text?.setText(it[i])
                    }
                }
                i++
            }

            hospitalName = it[1]
            // The same ID is stored under both the "hospital" and "hospitalID" keys.
            intent.putExtra("hospital", hospitalID)
            intent.putExtra("hospitalID", hospitalID)
            intent.putExtra("hospitalName", hospitalName)
        }
    }

    @SuppressLint("Recycle")
    override fun setLayout(imgIndex: Int) {
        val hospitalID = resources.obtainTypedArray(R.array.hospitalListImg);
        findViewById<ImageButton>(R.id.main_top)?.setBackgroundResource(hospitalID.getResourceId(imgIndex, 0))
        hospitalID.recycle()

        setHospital()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 99 reloads the hospital.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99)
                setHospital()
        }
    }
}
