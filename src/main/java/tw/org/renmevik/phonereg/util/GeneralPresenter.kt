/*
 * Gets the device location for a screen and sends click-rate records to a web service in the
 * background. checkGPS checks that the GPS or network provider is on. getFusedLocation then checks
 * permission and builds a fused client and one callback on first use. requestLocationUpdate
 * registers them, so results flow to view.onLocationResult with the latest passData. The client
 * and callback stay in fields and are reused across calls, and stopFusedLocation removes that
 * callback. The context is held weakly, so once it is collected most steps do nothing, send the
 * user to location settings or report a null location.
 */
package tw.org.renmevik.phonereg.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Looper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.lang.ref.WeakReference

import tw.org.renmevik.phonereg.CCallWebServicesKt
import tw.org.renmevik.phonereg.common.CCommon

class GeneralPresenter(
    private val wContext: WeakReference<out Context>,
    private val view: GeneralContract.View
) : GeneralContract.Location, GeneralContract.General {

    companion object {
        /**
         * Request code sent with the location permission request, so a permission-result handler
         * can tell this request apart from others.
         */
        const val PERMISSIONS_REQUEST_LOCATION = 99
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    /**
     * passData of the most recent getFusedLocation call; the shared callback reads it when each
     * result arrives, so a later call relabels updates that are still coming in.
     */
    private var currentPassData: String? = null

    /**
     * Check system GPS status.
     */
    override fun checkGPS(passData: String?) {
        val locationManager = wContext.get()?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (locationManager != null) {
            // Both providers must be off to send the user to settings; either one being enabled is
            // enough to try a fused fix.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                view.goLocationSetting()
            } else {
                getFusedLocation(passData)
            }
        } else {
            // A missing LocationManager, including when the weak context is gone, is treated the
            // same as location being disabled.
            view.goLocationSetting()
        }
    }

    /**
     * Use FusedLocation to get current location.
     */
    override fun getFusedLocation(passData: String?) {
        // When permission is missing, checkLocationPermission has already started a system
        // request, and this method ends without any callback to the view.
        if (checkLocationPermission()) {
            wContext.get()?.run {
                //Get the FusedLocationClient.
                if (fusedLocationClient == null) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                }
                currentPassData = passData
                //Get the location manager callback.
                if (locationCallback == null) {
                    // Created only once per presenter, so stopFusedLocation removes the same
                    // callback instance that requestLocationUpdate registered.
                    locationCallback = object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            val location = locationResult.lastLocation
                            //Pass location result.
                            view.onLocationResult(location, currentPassData)
                        }
                    }
                }
                requestLocationUpdate()
                // Returns from getFusedLocation itself, skipping the null result below.
                return
            }
            // Reached only when permission passed but the context was collected before this
            // lookup, so the view still gets an answer, with a null location.
            view.onLocationResult(null, passData)
        }
    }

    /**
     * Stop current using FusedLocation.
     */
    override fun stopFusedLocation() {
        val callback = locationCallback
        if (callback != null) {
            // Removing updates does not clear either field, so a later getFusedLocation reuses
            // this client and callback.
            fusedLocationClient?.removeLocationUpdates(callback)
        }
    }

    /**
     * Initialize LocationRequest and request a Location.
     */
    override fun requestLocationUpdate() {
        val client = fusedLocationClient
        val callback = locationCallback
        if (client != null && callback != null) {
            // Asks for high-accuracy fixes about every 10 s (interval 10000 ms), but accepts them
            // as often as every 5 s (fastestInterval 5000 ms).
            val locationRequest = LocationRequest().apply {
                interval = 10000
                fastestInterval = 5000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            client.requestLocationUpdates(
                locationRequest,
                callback,
                Looper.myLooper()
            )
        }
    }

    /**
     * Check Location permission.
     */
    override fun checkLocationPermission(): Boolean {
        val activityContext = wContext.get() as? Activity
        if (activityContext != null) {
            // Either a fine or a coarse grant is enough; a request is made only when both are
            // missing, and it asks for fine location alone.
            if (ContextCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activityContext,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSIONS_REQUEST_LOCATION
                )

                return false
            } else {
                // The view is told of the grant on every successful check, so permissionGranted
                // fires each time getFusedLocation runs with permission.
                view.permissionGranted()
            }
            return true
        }
        // A context that is not an Activity, or one already collected, counts as no permission,
        // and nothing is requested.
        return false
    }

    //點擊次數紀錄功能
    override fun saveClickRate(
        hospitalId: String,
        actKd1: String?,
        actKd2: String?,
        actKd3: String?
    ) {
        // Runs on the shared thread pool rather than the serial default executor, so click records
        // do not queue behind other AsyncTasks.
        SaveClickRate(
            hospitalId,
            actKd1,
            actKd2,
            actKd3
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }
    //點擊次數紀錄功能
    private class SaveClickRate(
        val hospitalId: String,
        val actKd1: String?,
        val actKd2: String?,
        val actKd3: String?
    ) : AsyncTask<Void, Void,  Boolean>() {

        /**
         * Null action kinds are sent as empty strings. No onPostExecute is overridden, so nothing
         * in this class reads the Boolean returned by the web-service call.
         */
        override fun doInBackground(vararg params: Void?): Boolean? {
           return CCallWebServicesKt().ws66(
                           hospitalId,
                           "A",
                           CCommon.getTodayStr("yyyyMMdd"),//訪問日
                           actKd1.orEmpty(), //功能大分類
                           actKd2.orEmpty(), //功能小分類
                           actKd3.orEmpty()  //功能
                       )
        }
    }

}
