/*
 * Declares the interfaces that link screens with the permission and location presenters: view
 * interfaces receive results, the others start checks, requests and click-rate logging. Every
 * method of the View interface has an empty default body, so an implementer overrides only the
 * callbacks it needs.
 */
package tw.org.renmevik.phonereg.util

object GeneralContract {

    interface PermissionView {
        fun permissionGranted(flag: Int)
    }

    interface Permission {
        fun requestCameraPermission(flag: Int)
        fun doAction(flag: Int)
        fun showPermissionDialog(flag: Int)
    }

    interface Location {
        fun checkGPS(passData: String?)

        fun getFusedLocation(passData: String?)
        fun stopFusedLocation()
        fun requestLocationUpdate()
        fun checkLocationPermission(): Boolean
    }

    interface View {
        fun onLocationResult(location: android.location.Location?, passData: String?) {
        }

        fun goLocationSetting() {
        }

        fun permissionGranted() {
        }
    }

    interface General {
        fun saveClickRate(
            hospitalId: String,
            actKd1: String?,
            actKd2: String?,
            actKd3: String?
        )
    }
}
