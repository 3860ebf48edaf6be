/*
 * Portrait barcode-scanning screen. It hands decoding and the return of the scan result to ZXing's
 * CaptureManager and forwards each lifecycle, saved-state and permission callback to it. The
 * button with id switch_flashlight instead opens a dialog where an asset number can be typed.
 * Confirming returns that number, uppercased, as SCAN_RESULT with Manual set to "Y"; cancelling
 * resumes the camera. Before closing the keyboard, the code asks the input method for its state
 * and polls a ResultReceiver for up to half a second.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Random;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CaptureActivityPortrait extends Activity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    private ViewfinderView viewfinderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // Registers for torch on/off callbacks; both handlers below have empty bodies.
        barcodeScannerView.setTorchListener(this);

        switchFlashlightButton = findViewById(R.id.switch_flashlight);

        // Despite the view id, a click opens manual entry rather than switching the torch.
        switchFlashlightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                manual_keyin_AssrySN();
            }
        });

        final Toolbar toolbar = findViewById(R.id.tb_scan);
        toolbar.setTitle("  條碼掃描");
        capture = new CaptureManager(this, barcodeScannerView);

        // Reads scan options from the launching intent and any saved state. decode() then waits
        // for a single barcode, after which CaptureManager sets the result and finishes the
        // activity.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        changeMaskColor(null);
        changeLaserVisibility(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding these calls keeps the camera running only while the activity is in the
        // foreground.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager restore its own state when initializeFromIntent runs after
        // recreation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Has the View-argument signature used by layout onClick attributes, and likewise opens manual
     * entry.
     */
    public void switchFlashlight(View view) {
        manual_keyin_AssrySN() ;
    }

    public void changeMaskColor(View view) {
        Random rnd = new Random();
        int color = Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    public void changeLaserVisibility(boolean visible) {
    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the camera permission result to CaptureManager, which made the request.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void manual_keyin_AssrySN() {
        // Pauses decoding so no barcode is captured while the dialog is open; the cancel button
        // resumes it.
        capture.onPause();
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(this);
        inputAlert.setTitle("請輸入資產編號");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputAlert.setView(input);

        inputAlert.setPositiveButton("確定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // If the check reports the keyboard state unchanged, the toggle is used to
                        // flip it before the activity closes.
                        if (isSoftKeyboardShown(mgr, input))
                            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        // Whitespace is trimmed and letters uppercased, so " ab12 " becomes
                        // "AB12". Empty input still comes back as "" with RESULT_OK.
                        String value = (input.getText().toString().trim()).toUpperCase();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SCAN_RESULT", value);
                        // The Manual flag lets the caller tell typed values from scanned ones.
                        returnIntent.putExtra("Manual", "Y");

                        CaptureActivityPortrait.this.setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });

        inputAlert.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                        if (isSoftKeyboardShown(mgr, input))
                            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        dialog.cancel();
                        // Restarts the camera that was paused when the dialog opened.
                        capture.onResume();
                    }
                });
        inputAlert.show();
    }

    /**
     * Calls showSoftInput and reads the result code it reports. Returns true when the state was
     * unchanged, whether shown or hidden. Returns false for any other code, or for -1 when no
     * result arrives in time.
     */
    protected boolean isSoftKeyboardShown(InputMethodManager imm, View v){
        IMMResult result = new IMMResult();
        int res;
        imm.showSoftInput(v, 0, result);

        res = result.getResult();
        return (res == InputMethodManager.RESULT_UNCHANGED_SHOWN || res == InputMethodManager.RESULT_UNCHANGED_HIDDEN);
    }

    /**
     * Built with no Handler, so the result is delivered on the sending thread instead of being
     * posted to the main thread. That lets getResult wait on the main thread and still see the
     * value arrive.
     */
    public class IMMResult extends ResultReceiver {
        /**
         * -1 means no result has arrived yet.
         */
        public int result = -1;
        public IMMResult() {
            super(null);
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            result = r;
        }

        // poll result value for up to 500 milliseconds
        public int getResult() {
            try {
                int sleep = 0;
                // Checks at most five times, sleeping 100 ms each time, so the calling thread
                // blocks for up to 500 ms before giving up with -1.
                while (result == -1 && sleep < 500) {
                    Thread.sleep(100);
                    sleep += 100;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and whatever result holds at that moment is
                // returned.
                CCommonAPI.ELog("IMMResult", e.getMessage()) ;
            }
            return result;
        }
    }
}
