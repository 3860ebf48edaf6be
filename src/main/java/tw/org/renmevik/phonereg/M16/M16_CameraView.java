/*
 * The camera's life follows the activity: onResume opens it and onPause releases it, while the
 * surface callbacks start and stop the preview display, and cameraOpen tells whether a preview may
 * start. A shot goes from takePicture to the JPEG callback, which works out the Exif rotation. The
 * presenter builds the preview bitmap, and onGeneratePreviewPostExecute shows it. upload passes
 * the bitmap and its Exif to presenter.savePicture and returns to the camera at once. Later
 * results come back through the CSavePic overload, shown as an error dialog, and through onUpload,
 * shown as a toast.
 */
package tw.org.renmevik.phonereg.M16;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.ByteArrayInputStream;

import tw.org.renmevik.phonereg.M16.M16_Fragment.F_F16_Action_List;
import tw.org.renmevik.phonereg.M16.M16_Model.CExif;
import tw.org.renmevik.phonereg.M16.M16_Model.CSavePic;
import tw.org.renmevik.phonereg.M16.M16_Presenter.M16_CameraViewContract;
import tw.org.renmevik.phonereg.M16.M16_Presenter.M16_CameraViewPresenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.CameraUtils;
import tw.org.renmevik.phonereg.util.ImageUtils;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * The upload tool's camera (extras PatNumber, IDNumber, HospitalID, as the action list starts it): takes a photo of
 * the patient, shows it to be turned a quarter at a time, and hands it to the upload service (saved first under the
 * app's files, so a failed upload can be sent again); then it is ready for the next photo.
 */
public class M16_CameraView extends AppCompatActivity implements M16_CameraViewContract.IView, SurfaceHolder.Callback {
    private M16_CameraViewPresenter presenter;
    /**
     * The extras fall back to "", so a missing extra never reaches the header text or the save as
     * null.
     */
    private String patNumber = "";
    private String idNumber = "";
    private String hospitalID = "";

    private SurfaceView surface;
    private PhotoView preview;
    private View previewActions;
    private Button btnTake;
    private Button btnUpload;
    private DialogHelper dialogHelper;

    /**
     * True only between a successful openCamera and the next release; surfaceCreated and
     * takePicture check it.
     */
    private boolean cameraOpen;
    /**
     * The previewed shot, set when the preview appears and cleared by upload.
     */
    private Bitmap previewBitmap;
    /**
     * The Exif of the last JPEG, saved along with the photo; null when it could not be read.
     */
    private ExifInterface previewExif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.m16_camera_view);
        presenter = new M16_CameraViewPresenter(this);
        dialogHelper = new DialogHelper(this);
        if (getIntent() != null) {
            // PatNumber and IDNumber use F_F16_Action_List's key names, while HospitalID uses a
            // literal key.
            patNumber = valueOf(getIntent().getStringExtra(F_F16_Action_List.PatNumber));
            idNumber = valueOf(getIntent().getStringExtra(F_F16_Action_List.IDNumber));
            hospitalID = valueOf(getIntent().getStringExtra("HospitalID"));
        }
        ((TextView) findViewById(R.id.txt_m16_camera_patient)).setText(getString(R.string.Upload_Camera_Patient, patNumber));

        surface = findViewById(R.id.sv_m16_camera);
        // The callback is registered here, before the surface exists, so surfaceCreated is not
        // missed.
        surface.getHolder().addCallback(this);
        preview = findViewById(R.id.img_m16_preview);
        previewActions = findViewById(R.id.layout_m16_preview_actions);
        btnTake = findViewById(R.id.btn_m16_take);
        btnUpload = findViewById(R.id.btn_m16_upload);

        btnTake.setOnClickListener(v -> takePicture());
        findViewById(R.id.btn_m16_rotate).setOnClickListener(v -> presenter.rotateImageView(previewActions, btnUpload, preview));
        btnUpload.setOnClickListener(v -> upload());
        findViewById(R.id.btn_m16_retake).setOnClickListener(v -> showCamera());
        findViewById(R.id.btn_m16_camera_close).setOnClickListener(v -> finish());
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the surface is already valid, the preview starts here; otherwise surfaceCreated
            // starts it once the surface appears.
            CameraUtils.openCamera(this, CameraUtils.DESIRED_PREVIEW_FPS);
            cameraOpen = true;
            if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid())
                CameraUtils.startPreviewDisplay(surface.getHolder());
        } catch (RuntimeException e) {
            LogUtils.debug("M16_CameraView", "camera " + e);
            cameraOpen = false;
            releaseCamera();
            dialogHelper.creat(getString(R.string.Upload_Error_05));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause so that the device's camera is not held while away; onResume
        // opens it again.
        releaseCamera();
    }

    private void releaseCamera() {
        try {
            // A failure here is only logged, and cameraOpen ends false in any case.
            CameraUtils.releaseCamera();
        } catch (Exception e) {
            LogUtils.debug("M16_CameraView", "release " + e);
        }
        cameraOpen = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the camera failed to open, onResume has already shown the error, so nothing starts.
        if (cameraOpen) CameraUtils.startPreviewDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera itself is released in onPause.
        CameraUtils.stopPreview();
    }

    /** Takes a photo; its JPEG comes back to make the preview, turned as its Exif says. */
    private void takePicture() {
        if (!cameraOpen) {
            dialogHelper.creat(getString(R.string.Upload_Error_05));
            return;
        }
        // The button stays disabled until the JPEG arrives, so a second takePicture cannot start
        // while one runs.
        btnTake.setEnabled(false);
        CameraUtils.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                btnTake.setEnabled(true);
                // Cleared first, so a photo whose Exif cannot be read does not keep the previous
                // photo's Exif.
                previewExif = null;
                // The default stays when the data is empty or the orientation reads as -1.
                int exifRotation = ExifInterface.ORIENTATION_NORMAL;
                if (data != null && data.length > 0) {
                    try {
                        previewExif = new ExifInterface(new ByteArrayInputStream(data));
                    } catch (Exception e) {
                        LogUtils.debug("M16_CameraView", "exif " + e);
                    }
                    CExif exif = ImageUtils.Exif.getOrientation(data);
                    if (exif.orientation >= 0) exifRotation = ImageUtils.getExifOrientation(exif.orientation);
                }
                // The degrees from CExif go through ImageUtils.getExifOrientation before they
                // reach the presenter.
                presenter.generatePreviewWithoutSave(M16_CameraView.this, data, M16_CameraView.this, exifRotation);
            }
        });
    }

    @Override
    public void onGeneratePreviewPostExecute(Bitmap bitmap, String err) {
        // Without a bitmap, error 06 is shown and the live camera comes back.
        if (bitmap == null) {
            dialogHelper.creat(getString(R.string.Upload_Error_06));
            LogUtils.debug("M16_CameraView", "preview " + err);
            showCamera();
            return;
        }
        previewBitmap = bitmap;
        // The live preview stops, so the shot stays on screen while it is checked.
        CameraUtils.stopPreview();
        // The rotation and both tags are reset, so quarter turns made on the previous photo do not
        // carry over to this one.
        preview.setRotation(0);
        preview.setTag(R.id.TAG_ROTATION, null);
        preview.setTag(R.id.TAG_EXIF_ORIENTATION, null);
        preview.setImageBitmap(bitmap);
        preview.setVisibility(View.VISIBLE);
        previewActions.setVisibility(View.VISIBLE);
        btnTake.setVisibility(View.GONE);
    }

    /** Saves the previewed photo, turned as shown, and hands it to the upload service. */
    private void upload() {
        if (previewBitmap == null) return;
        // The quarter turns stored on the view are combined with its Exif tag into the orientation
        // the saved file gets.
        float rotation = presenter.getImageViewRotationTag(preview);
        int exifOrientation = presenter.getBitmapNeedRotateEXIF(preview.getTag(R.id.TAG_EXIF_ORIENTATION), rotation);
        Bitmap bitmap = previewBitmap;
        // Clearing the field makes a second tap return early at the null check, so the same bitmap
        // is never saved twice.
        previewBitmap = null;
        // the save recycles the bitmap: the preview lets go of it first
        preview.setImageDrawable(null);
        // Saving and uploading continue in the presenter, and showCamera follows at once so the
        // next photo can be taken.
        presenter.savePicture(this, bitmap, hospitalID, idNumber, patNumber, previewExif, exifOrientation);
        showCamera();
    }

    @Override
    public void onGeneratePreviewPostExecute(CSavePic result) {
        // The save result's message is appended to error 07.
        dialogHelper.creat(getString(R.string.Upload_Error_07) + "\n" + result.getErrMsg());
    }

    @Override
    public void onUpload() {
        Toast.makeText(this, R.string.Upload_Msg_04, Toast.LENGTH_SHORT).show();
    }

    /** Back to the camera for the next photo. */
    private void showCamera() {
        preview.setImageDrawable(null);
        preview.setVisibility(View.GONE);
        previewActions.setVisibility(View.GONE);
        btnTake.setVisibility(View.VISIBLE);
        btnTake.setEnabled(true);
        // Restarts the preview that onGeneratePreviewPostExecute stopped.
        CameraUtils.startPreview();
    }
}
