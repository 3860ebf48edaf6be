package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tw.org.renmevik.phonereg.M16.M16_Model.CSavePic;

/**
 * The upload tool's camera screen (M16_CameraView) and its presenter (M16_CameraViewPresenter).
 */
public interface M16_CameraViewContract {

    interface IView {
        /** The preview of a taken photo, or null with the reason it could not be made. */
        void onGeneratePreviewPostExecute(Bitmap bitmap, String err);

        /** The photo could not be saved for upload (getErrMsg says why). */
        void onGeneratePreviewPostExecute(CSavePic result);

        /** The photo was saved and handed to the upload service. */
        void onUpload();
    }

    interface IAction {
        void savePicture(Context context, Bitmap bitmap, String hospitalId, String idNumber, String patNumber,
                         ExifInterface exifInterface, int imageViewExifOrient);

        int getBitmapNeedRotateEXIF(Object exifRotateObj, float imageViewRotate);

        float getImageViewRotationTag(ImageView imageView);

        int getSettingEXIF(float deviceRotation, int imageRotation);

        void hiddenBottomSheetBehavior(BottomSheetBehavior bottomSheetBehavior);

        void rotateImageView(View view, Button btnUpload, PhotoView imageView);

        void generatePreviewWithoutSave(Context context, byte[] data, IView iView, int exifRotation);

        boolean setEXIFOrientation(Context context, int angle, int exif);

        int getEXIFOrientation(Context context, int angle);
    }
}
