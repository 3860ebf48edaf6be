/*
 * Base activity that hides the action bar, creates a PermissionPresenter bound to itself, and
 * fills a shared header bar and hospital fields for subclasses. A permission flow starts in the
 * presenter and comes back through either permissionGranted or onRequestPermissionsResult, and
 * both paths end in doAction, which subclasses override to do the camera or picture work. A denial
 * after which the system will no longer prompt opens a dialog leading to the app's settings page
 * instead. onCreate must run before the presenter or context is used, and bindData before the
 * hospital fields are read.
 */
package tw.org.renmevik.phonereg.util.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg._common_ys.CCommonAPI
import tw.org.renmevik.phonereg.util.GeneralContract
import tw.org.renmevik.phonereg.util.LogUtils
import tw.org.renmevik.phonereg.util.PermissionPresenter

open class AppCompatActivityParent : AppCompatActivity(), GeneralContract.PermissionView {

    companion object {
        const val TAG = "MyAppCompatActivity"
    }

    protected lateinit var context: Context
    /**
     * Set by bindData. Reading these before bindData, or after it returned early for lack of an
     * intent or extras, throws an uninitialized-property error.
     */
    protected lateinit var hospitalID: String
    protected lateinit var hospitalName: String
    protected lateinit var isVideo: String

    protected var headerTitle: TextView? = null
    protected var headerRight: Button? = null
    /**
     * Left header button, found only when the layout's back view is a Button.
     */
    protected var hraderLeft: Button? = null

    protected lateinit var permissionPresenter: PermissionPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        context = this
        permissionPresenter = PermissionPresenter(WeakReference(this), this)
    }

    protected open fun bindData() {
        val data = intent ?: return
        val bundle = data.extras?: return
        hospitalID = bundle.getString("hospital", "")
        hospitalName = bundle.getString("hospitalName", "")
        isVideo = bundle.getString("isVideo", "N")
        LogUtils.debug(TAG, "$TAG hospitalID $hospitalID")
        LogUtils.debug(TAG, "$TAG hospitalName $hospitalName")
    }

    protected fun setHeaderBar(@StringRes title: Int,
                               left: View.OnClickListener? = null,
                               @StringRes leftText: Int = 0,
                               right: View.OnClickListener? = null,
                               @StringRes rightText: Int = 0) {

        // Nothing is set when the current layout has no header view.
        if (findHeaderView()) {

            //Set title.
            headerTitle?.run {
                // A title id that is not positive clears the text instead of looking up a
                // resource.
                if (title > 0) {
                    setText(title)
                } else {
                    text = ""
                }
            }

            //Set left button.
            left?.let {
                // Without leftText the button keeps the back label from findHeaderView, but its
                // listener is still replaced, so finish() no longer runs on click.
                if (leftText > 0) {
                    hraderLeft?.setText(leftText)
                }
                hraderLeft?.setOnClickListener(left)
            }

            //Set right button.
            right?.run {
                // The right button is made visible only when a right listener is given; otherwise
                // its visibility comes from the layout.
                headerRight?.visibility = View.VISIBLE
                if (rightText > 0) {
                    headerRight?.setText(rightText)
                }
                headerRight?.setOnClickListener(right)
            }
        }
    }

    private fun findHeaderView(): Boolean {
        if (findViewById<View>(R.id.header) != null) {
            // These casts throw if the header exists but the title or right view is missing or of
            // another type; the back-button cast is optional.
            headerTitle = findViewById<View>(R.id.title) as TextView
            headerRight = findViewById<View>(R.id.right) as Button
            // By default the back button finishes this activity; setHeaderBar may later replace
            // this listener.
            hraderLeft = (findViewById<View>(R.id.btn_activity_back) as? Button)?.apply {
                visibility = View.VISIBLE
                setText(R.string.back)
                setOnClickListener { finish() }
            }
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC_CUSTOM, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                // Only the first result is checked, which fits the presenter requests that each
                // ask for one permission. An empty array, as when the request is cancelled,
                // matches neither branch, so nothing happens.
                when (grantResults.firstOrNull()) {
                    PackageManager.PERMISSION_DENIED -> {
                        //權限未允許
                        /**
                         * User check deny and closed system dialog.
                         */
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                permissions[0]
                            )
                        ) {
                            //權限未允許之後使用者點選禁止在顯示對話盒, 不會再向使用者要求該權限
                            //Show permission check dialog.
                            showPermissionDialog(requestCode)
                        }
                    }
                    PackageManager.PERMISSION_GRANTED -> {
                        //權限允許
                        doAction(requestCode)
                    }
                }
            }
        }
    }

    /**
     * Empty hook that subclasses override. It is reached both for a permission already held and
     * for one granted through the system dialog.
     */
    open fun doAction(flag: Int) {

    }

    private fun showPermissionDialog(flag: Int) {
        val dialog = AlertDialog.Builder(this)
            .setNegativeButton(R.string.TXT_CANCEL) { d, _ ->
                d.dismiss()
            }
            .setPositiveButton(R.string.TXT_OK) { d, _ ->
                /**
                 * Go to Settings.
                 */
                val intent = Intent()
                // Opens this app's details page in system settings, where the user can grant the
                // permission by hand.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.setData(Uri.parse("package:$packageName"))//包名
                CCommonAPI.DLog("@@@@", "intent.data=" + intent.data)
                intent.putExtra("cmp", "com.android.settings/.applications.InstalledAppDetails")
                intent.addCategory("android.intent.category.DEFAULT")
                startActivity(intent)
                d.dismiss()
            }

        // Any other flag leaves the dialog without a message.
        when (flag) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC_CUSTOM -> {
                dialog.setMessage(
                    getString(
                        R.string.PERMISSION_MESSAGE,
                        getString(R.string.PERMISSION_CAMERA)
                    )
                )
            }
            PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                dialog.setMessage(
                    getString(
                        R.string.PERMISSION_MESSAGE,
                        getString(R.string.PERMISSION_STORAGE)
                    )
                )
            }
        }
        dialog.show()
    }

    /**
     * Called by the presenter when the permission is already held; flags it does not know are
     * ignored here.
     */
    override fun permissionGranted(flag: Int) {
        when (flag) {
            PermissionPresenter.PERMISSIONS_REQUEST_SCAN, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC_CUSTOM, PermissionPresenter.PERMISSIONS_REQUEST_TAKE_PIC, PermissionPresenter.PERMISSIONS_REQUEST_GET_PIC -> {
                doAction(flag)
            }
        }
    }
}
