/*
 * Holds one app-wide loading dialog behind a lazily built, synchronized singleton, so show and
 * dismiss calls from different screens act on the same dialog field. Both calls do nothing when
 * the weak reference no longer holds an Activity.
 */
package tw.org.renmevik.phonereg.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

import java.lang.ref.WeakReference

import tw.org.renmevik.phonereg.R

class MyProgress private constructor(){

    companion object {
        val instance: MyProgress by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MyProgress()
        }
    }

    private var progress: ProgressDialog? = null

    fun show(mContext: WeakReference<Context>) {
        val activity = mContext.get() as? Activity
        if (activity != null) {
            // A second show first dismisses the earlier dialog, so only one is held here.
            progress?.run { if (isShowing) dismiss() }
            progress =
                ProgressDialog.show(activity, "", activity.getString(R.string.loading), true)
        }
    }

    fun dismiss(mContext: WeakReference<Context>) {
        val activity = mContext.get() as? Activity
        if (activity != null) {
            progress?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            // Cleared only after the Activity check above, so a dismiss without a live Activity
            // leaves the field set.
            progress = null
        }
    }
}
