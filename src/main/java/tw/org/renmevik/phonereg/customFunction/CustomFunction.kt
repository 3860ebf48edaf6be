/*
 * Hosts the function list fragment in R.id.frame and wires the header bar around it. On creation
 * the function flag is read from the intent, and a list fragment is shown with the edit flag true.
 * The right button swaps in an editor copy (edit flag false, function -1) on the back stack, and
 * the left button pops back to the list or closes the activity. QR scan results return through
 * onActivityResult and are passed on to check-in.
 */
package tw.org.renmevik.phonereg.customFunction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.zxing.integration.android.IntentIntegrator
import tw.org.renmevik.phonereg.CCommon
import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent

class CustomFunction : AppCompatActivityParent() {/* Activity Life Cycle */
    /* toolbar OnClickListener*/

    private val leftListener = View.OnClickListener {
        val fragment = supportFragmentManager.findFragmentById(R.id.frame)
        if (null == fragment) {
            finish()
        } else {
            // A null fragment manager counts as an empty back stack, so the activity finishes.
            if (0 < fragment.fragmentManager?.backStackEntryCount ?: 0) {
                fragment.fragmentManager?.popBackStack()
            } else {
                finish()
            }
        }
    }

    private val rightListener = View.OnClickListener {
        val frag = supportFragmentManager.findFragmentById(R.id.frame)
        if (null != frag) {
            // Only replaces while a fragment is present; the back stack entry lets the left button
            // return to the list.
            supportFragmentManager.beginTransaction().replace(R.id.frame,
                    CustomFunctionFragment.newInstance(false, -1,hospitalID,hospitalName)
            ).addToBackStack(null).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_funtion)
        setHeaderBar(R.string.CustomFunction_Title, leftListener, 0, rightListener, R.string.CustomFunction_Reg_Editor)
        // Must run before the fragment is built, since it sets flagFunction, which is passed to
        // newInstance.
        bindData()
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame, CustomFunctionFragment.newInstance(true, flagFunction,hospitalID,hospitalName))
                .commit()
    }

    private var flagFunction: Int = 0
    override fun bindData() {
        super.bindData()
        flagFunction = intent.getIntExtra("EXTRA_FUNCTION", CustomFunctionFragment.FLAG_FUNCTION_REG)
    }

    override fun doAction(action: Int) {
        when(action){
           0->{CCommon.Scan.ScanQR(this)}

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // parseActivityResult gives null for request codes that are not the scanner's, so
            // other results are dropped.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (null == data) return
            if (null == result) return
           CCommon.Scan.goCheckInActivity(this,result.contents)
        }
    }


    /* Activity Life Cycle */

}
