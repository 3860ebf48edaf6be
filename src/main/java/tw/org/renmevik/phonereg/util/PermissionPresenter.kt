/*
 * Checks a runtime permission chosen by a request flag, then either reports the grant to the view
 * right away or asks the system for it, using the flag as the request code. The scan flag and both
 * take-picture flags check the camera permission, the get-picture flag checks storage reading, and
 * any other flag does nothing. The system's answer comes back to the host activity under that same
 * flag.
 */
package tw.org.renmevik.phonereg.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference

class PermissionPresenter(
    private val wContext: WeakReference<out Context>,
    private val view: GeneralContract.PermissionView
) : GeneralContract.Permission {

    companion object {
        /**
         * These values double as permission request codes, so they must stay distinct and
         * non-negative.
         */
        const val PERMISSIONS_REQUEST_SCAN = 0
        const val PERMISSIONS_REQUEST_TAKE_PIC = 888
        const val PERMISSIONS_REQUEST_TAKE_PIC_CUSTOM = 777
        const val PERMISSIONS_REQUEST_GET_PIC = 999
    }

    /**
     * When permission get done.
     */
    override fun doAction(flag: Int) {
        // Passes a finished grant to the view unchanged, so the view sees the same flag it
        // requested with.
        view.permissionGranted(flag)
    }

    /**
     * Request camera permission to check.
     */
    override fun requestCameraPermission(flag: Int) {
        when (flag) {
            PERMISSIONS_REQUEST_SCAN, PERMISSIONS_REQUEST_TAKE_PIC_CUSTOM, PERMISSIONS_REQUEST_TAKE_PIC -> {
                wContext.get()?.run {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        //permission all okay
                        view.permissionGranted(flag)

                    } else {
                        // Only an Activity can show the system request; from any other context the
                        // call ends quietly, with no callback.
                        val activity = when (this) {
                            is Activity -> this
                            else -> null
                        }
                        if (activity != null) {
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(Manifest.permission.CAMERA),
                                flag
                            )
                        }
                    }
                }
            }
            PERMISSIONS_REQUEST_GET_PIC -> {
                wContext.get()?.run {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        view.permissionGranted(flag)
                    } else {
                        val activity = when (this) {
                            is Activity -> this
                            else -> null
                        }
                        if (activity != null) {
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                flag
                            )
                        }
                    }
                }
            }
        }
    }

    override fun showPermissionDialog(flag: Int) {
    }

}
