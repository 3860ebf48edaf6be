/*
 * Shows an error dialog through DialogHelper, built from the "Err02" message, when
 * CCommon.haveInternet returns false.
 */
package tw.org.renmevik.phonereg

import android.app.Activity

import tw.org.renmevik.phonereg.util.view.DialogHelper

class BaseActivity : Activity() {

        fun checkConnection() {
            if (!CCommon.haveInternet(this)) {
                DialogHelper(this)
                        .creat(CCommon.showErrorMessage2(this, "Err02", ""))
            }
        }
}
