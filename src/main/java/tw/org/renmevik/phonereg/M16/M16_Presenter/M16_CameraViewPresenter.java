/*
 * Presents the camera screen's image handling: it tracks how the user turned the preview, turns
 * that rotation into EXIF orientation codes, and saves the shot for upload. rotateImageView stores
 * the preview's angle in the view's TAG_ROTATION and TAG_EXIF_ORIENTATION tags.
 * getImageViewRotationTag and getBitmapNeedRotateEXIF read those values back, with -1 meaning no
 * usable rotation. savePicture hands the bitmap to a background task that rotates, compresses and
 * writes a JPEG, records it in the encrypted upload table and then starts the MyUpload service.
 * Results and errors reach the screen through IView callbacks rather than return values.
 */
package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.exifinterface.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M16.M16_Model.CSavePic;
import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.MyUpload;
import tw.org.renmevik.phonereg.M16.UploadDBHelper;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ImageUtils;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * <h1>拍照設定呈現者</h1>
 * 拍照設定呈現者。
 * <p>
 * 拍照設定呈現者。
 *
 * */
public class M16_CameraViewPresenter implements M16_CameraViewContract.IAction {

    /**
     * View that gets the callbacks; it is handed to each save task so results reach the screen
     * after the background work ends.
     */
    private M16_CameraViewContract.IView mIView;

    public M16_CameraViewPresenter(M16_CameraViewContract.IView mIView) {
        this.mIView = mIView;
    }

    /**
     * <p>非同步呼叫儲存影像。</p>
     *
     * @param context             Android Context.
     * @param bitmap              相片 Bitmap.
     * @param hospitalId          表單資料 -醫院代號.
     * @param idNumber            表單資料 -身分證號.
     * @param patNumber           表單資料 -病歷號.
     * @param exifInterface       相片的exifInterface.
     * @param imageViewExifOrient imageView旋轉角度.
     */
    @Override
    public void savePicture(Context context, Bitmap bitmap, String hospitalId, String idNumber, String patNumber, ExifInterface exifInterface, int imageViewExifOrient) {
        // The task holds the context and bitmap until it finishes, and it recycles the bitmap, so
        // the caller must not draw it after this call. AsyncTask.execute has to run on the main
        // thread, and this method returns before the save is done.
        SavePicAndCall savePicCallable = new SavePicAndCall(context, bitmap, hospitalId, idNumber, patNumber, mIView, exifInterface, imageViewExifOrient);
        savePicCallable.execute();
    }

    /**
     * <p>取得自訂機型須旋轉角度</p>
     *
     * @param exifRotateObj   author device's exifRotate.
     * @param imageViewRotate author device's ImageView Rotate Degrees.
     */
    @Override
    public int getBitmapNeedRotateEXIF(Object exifRotateObj, float imageViewRotate) {
        // Falls back to 0 when the stored value is missing or not an Integer.
        int exifRotate = 0;
        if (exifRotateObj != null && exifRotateObj instanceof Integer)
            exifRotate = (int) exifRotateObj;
        // getImageViewRotationTag returns -1 when the preview was never turned or was turned a
        // full circle, and in that case any stored code is replaced by ORIENTATION_NORMAL.
        if (imageViewRotate == -1)
            exifRotate = ExifInterface.ORIENTATION_NORMAL;
        return exifRotate;
    }

    /**
     * <h1>取得拍照設定</h1>
     * <p>取得拍照設定。</p>
     *
     * @param imageView: 拍照設定imageView
     * @return float imageViewRotate: 旋轉角度
     */
    @Override
    public float getImageViewRotationTag(ImageView imageView) {
        // Starts at -1, the marker for no usable rotation.
        float imageViewRotate = -1f;
        if (imageView.getTag(R.id.TAG_ROTATION) != null && imageView.getTag(R.id.TAG_ROTATION) instanceof Float)
            imageViewRotate = (float) imageView.getTag(R.id.TAG_ROTATION);
        // Zero and negative tags also become -1, so a preview turned four times, which
        // rotateImageView stores as 0 after the modulo, reads as unrotated.
        if (imageViewRotate <= 0.0f)
            imageViewRotate = -1f;
        return imageViewRotate;
    }

    /**
     * <h1>還原拍照設定</h1>
     * <p>還原拍照設定。</p>
     *
     * @param deviceRotation: 設備旋轉角度
     * @param imageRotation:  拍照旋轉角度
     * @return exifOrient: exif型態
     */
    @Override
    public int getSettingEXIF(float deviceRotation, int imageRotation) {
        // 0 equals ExifInterface.ORIENTATION_UNDEFINED. It is returned when the device rotation is
        // unknown (-1) or when the image code is not one of the three rotated orientations.
        int exifOrient = 0;
        if (deviceRotation != -1f) {
            if (imageRotation == ExifInterface.ORIENTATION_ROTATE_90
                    || imageRotation == ExifInterface.ORIENTATION_ROTATE_180
                    || imageRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                // Adds the degrees that ImageUtils.getRotate gives for the code, then wraps the
                // sum into 0..359. For example, a device rotation of 180 plus 270 gives 450, which
                // becomes 90 before it is mapped back to an orientation code.
                deviceRotation += ImageUtils.getRotate(imageRotation);
                if (deviceRotation >= 360)
                    deviceRotation = deviceRotation % 360;
                if (deviceRotation == 360)
                    deviceRotation = 0;
                // Rounding removes float drift so the integer lookup gets a whole angle.
                deviceRotation = Math.round(deviceRotation);
                exifOrient = ImageUtils.getExifOrientation((int) deviceRotation);
            }
        }
        return exifOrient;
    }

    /**
     * <h1>隱藏bottomSheetBehavior</h1>
     * <p>隱藏bottomSheetBehavior。</p>
     *
     * @param bottomSheetBehavior: bottomSheetBehavior
     */
    @Override
    public void hiddenBottomSheetBehavior(BottomSheetBehavior bottomSheetBehavior) {
        // Toggles visibility: a collapsed or expanded sheet is hidden, and a hidden one is
        // expanded. Dragging, settling and any other state are left alone.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // BottomSheetBehavior only accepts STATE_HIDDEN on a hideable sheet, so this is set
            // first.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * <h1>設定旋轉位移</h1>
     * <p>設定旋轉位移。</p>
     *
     * @param view:     開始倉儲物件(flipLayout)
     * @param btnUpload 上傳按鈕
     * @param imageView: 相片物件(PhotoView)
     */
    @Override
    public void rotateImageView(View view, Button btnUpload, PhotoView imageView) {
        // Clicks are blocked while the animation runs so that a second tap or an upload cannot
        // read a half-updated rotation. Both are made clickable again in onAnimationEnd.
        if (view != null)
            view.setClickable(false);
        if (btnUpload != null)
            btnUpload.setClickable(false);
        if (imageView == null)
            return;
        // Animates from the current angle to 90 degrees more. The view's own rotation keeps
        // growing past 360 (360, 450, ...); only the stored tags are wrapped.
        ObjectAnimator rotate90Animator = ObjectAnimator.ofPropertyValuesHolder(
                imageView,
                PropertyValuesHolder.ofFloat("rotation",
                        imageView.getRotation(),
                        imageView.getRotation() + 90));
        rotate90Animator.setDuration(100);
        rotate90Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.v("value", String.valueOf(value));
            }
        });
        rotate90Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.v("onAnimationStart", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Wraps the angle for the tags: 450 is stored as 90, and a full turn of 360 is
                // stored as 0, which later reads as unrotated.
                float exifRotate = imageView.getRotation();
                if (imageView.getRotation() >= 360)
                    exifRotate = imageView.getRotation() % 360;
                // TAG_EXIF_ORIENTATION holds the EXIF code for the wrapped angle, and TAG_ROTATION
                // holds the angle itself, which getImageViewRotationTag reads.
                imageView.setTag(R.id.TAG_EXIF_ORIENTATION, ImageUtils.getExifOrientation(Math.round(exifRotate)));
                imageView.setTag(R.id.TAG_ROTATION, exifRotate);
                Log.v("onAnimationEnd", String.valueOf(exifRotate));
                Log.v("TAG_EXIF_ORIENTATION", String.valueOf(ImageUtils.getExifOrientation(Math.round(exifRotate))));
                if (view != null)
                    view.setClickable(true);
                if (btnUpload != null)
                    btnUpload.setClickable(true);
            }
        });
        rotate90Animator.start();
    }

    /**
     * <h1>Generate preview without saving picture.</h1>
     * <p>Generate preview without saving picture.</p>
     *
     * @param data:        byte[] data.
     * @param iView:       iView listener.
     * @param exifRotation 影像旋轉角度.
     */
    @Override
    public void generatePreviewWithoutSave(final Context context, byte[] data, final M16_CameraViewContract.IView iView, final int exifRotation) {
        // Decodes the raw camera bytes, rotates them by the degrees for exifRotation and passes
        // the result to the view; nothing is written to disk.
        try {
            // An empty error string tells the view the preview succeeded.
            iView.onGeneratePreviewPostExecute(TransformationUtils.rotateImage(BitmapFactory.decodeByteArray(data, 0, data.length), ImageUtils.getRotate(exifRotation)), "");
        } catch (Exception e) {
            // Any exception, such as one from null data or an image that cannot be decoded, is
            // reported as a null bitmap with the exception text.
            iView.onGeneratePreviewPostExecute(null, e.toString());
        }
    }

    @Override
    public boolean setEXIFOrientation(Context context, int angle, int exif){
        // Orientation codes are kept per angle in the SP_CAMERA_ORIENTATION preferences file, and
        // the helper's result reports whether the write worked.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context, "SP_CAMERA_ORIENTATION");
        return sharedPreferencesHelper.setEXIFOrientation(angle, exif);
    }

    @Override
    public int getEXIFOrientation(Context context, int angle){
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context, "SP_CAMERA_ORIENTATION");
        // Returns -1 when preferences are not available or the angle lies outside 0..360
        // inclusive, so callers can tell a missing setting from a stored code.
        if(sharedPreferencesHelper == null)
            return Math.round(-1f);
        if(angle >= 0 && angle <= 360)
            return sharedPreferencesHelper.getEXIFOrientation(angle);
        else
            return Math.round(-1f);
    }

    /**
     * Reads only the image bounds and returns {sampleSize, width, height}, with width and height
     * as they will be after turning by degree. Images with both sides at most 2048 pixels get a
     * sample size of 1. For larger ones the sample size doubles until the source, divided by it,
     * fits the rotated bounds: a 4000x3000 file turned 90 has bounds 3000x4000, 4000/1 is too
     * wide, and 4000/2 = 2000 fits, giving 2. If the file cannot be opened, the sizes stay 0 and
     * the result is {1, 0, 0}.
     */
    private static int[] caculateSampleSize(String filePath, int degree) {
        FileInputStream fis = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        int srcWidth = 0, srcHeight = 0;
        int desWidth = 0, desHeight = 0;
        try {
            fis = new FileInputStream(filePath);
            BitmapFactory.decodeStream(fis, null, opts);
            srcWidth = opts.outWidth;
            srcHeight = opts.outHeight;

            // width and height swap places when rotated by 90 or 270 degrees
            if (degree / 90 % 2 != 0) {
                desWidth = srcHeight;
                desHeight = srcWidth;
            } else {
                desWidth = srcWidth;
                desHeight = srcHeight;
            }
            if (srcWidth <= 2048 && srcHeight <= 2048) {
                int[] size = {1, desWidth, desHeight};
                return size;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }

        int sampleSize = 1;
        while (srcWidth / sampleSize > desWidth || srcHeight / sampleSize > desHeight) {
            sampleSize <<= 1;
        }
        return new int[]{sampleSize, desWidth, desHeight};
    }

    /**
     * Rewrites the JPEG at filePath, turned by the degrees ImageUtils.getRotate gives for
     * desWidth; a result of 0 leaves the file untouched. The sample size from caculateSampleSize
     * shrinks large images while decoding, and RGB_565 uses half the memory per pixel of
     * ARGB_8888.
     */
    private static void doRotateImageAndSaveStrategy2(Context context, String filePath, int desWidth) {

        final int degree = ImageUtils.getRotate(desWidth);
        if (degree == 0)
            return;
        int[] sampleSizeInfo = caculateSampleSize(filePath, degree);
        int sampleSize = sampleSizeInfo[0];
        // Zero sizes mean the bounds could not be read, so nothing is decoded.
        if (sampleSizeInfo[1] == 0 || sampleSizeInfo[2] == 0)
            return;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Bitmap src = BitmapFactory.decodeStream(fis, null, opts);
            src.getConfig();
            Log.v("srcMem", String.valueOf(src.getRowBytes() * src.getHeight()));
            Bitmap dest = TransformationUtils.rotateImage(src, degree);
            Log.v("destMem", String.valueOf(src.getRowBytes() * src.getHeight()));
            // The source is freed before the file is opened for writing, so only the rotated copy
            // stays in memory.
            src.recycle();
            System.gc();

            File file = new File(filePath);
            // The file is overwritten in place at JPEG quality 100.
            if (file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                dest.recycle();
                System.gc();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * <p>顯示儲存</p>
     */
    private static class SavePicAndCall extends AsyncTask<Void, Void, CSavePic> {
        /**
         * Used for the files directory, the database key and starting the upload service.
         */
        private Context mContext;
        private Bitmap bitmap;
        private String mHospital;
        private String mID;
        private String mPat;
        private M16_CameraViewContract.IView taskView;
        private ExifInterface exifInterface;
        /**
         * EXIF orientation code taken from the preview's tag; it sets how far the bitmap is turned
         * before it is saved.
         */
        private int imageTagExifOrientation;

        public SavePicAndCall(Context context, Bitmap bitmap, String hospital, String ID, String Pat, M16_CameraViewContract.IView view, ExifInterface exifInterface, int imageTagExifOrientation) {
            this.mContext = context;
            this.bitmap = bitmap;
            this.mHospital = hospital;
            this.mID = ID;
            this.mPat = Pat;
            this.taskView = view;
            this.exifInterface = exifInterface;
            this.imageTagExifOrientation = imageTagExifOrientation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.debug("CGMHAPP", "onPreExecute");
        }

        @Override
        protected CSavePic doInBackground(Void... voids) {
            LogUtils.debug("CGMHAPP", "doInBackground");
            // Runs off the main thread: it rotates, compresses and writes the file, copies the
            // EXIF data, then inserts the upload row. Only IOException is turned into an error
            // result.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap RB = TransformationUtils.rotateImage(
                        bitmap,
                        ImageUtils.getRotate(imageTagExifOrientation));
                RB.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The first pass is at quality 100. While the JPEG is 1,049,600 bytes or more
                // (over 1024 KiB by integer division), it is compressed again, at 100 and then at
                // 95, 90 and so on.
                int compressFrom100 = 100;
                while (baos.toByteArray().length / 1024 > 1024) {
                    baos.reset();
                    RB.compress(Bitmap.CompressFormat.JPEG, compressFrom100, baos);
                    compressFrom100 -= 5;
                    LogUtils.debug("TAG_Process", "base64Picture option after " + String.valueOf(compressFrom100) + "\nlength " + String.valueOf(baos.toByteArray().length));
                }


                // Files go into the app's private files directory under SharedData.UploadFiles,
                // which is created on first use. Each file gets a random UUID name so saves do not
                // clash.
                File f = new File(mContext.getFilesDir(), SharedData.UploadFiles);
                if (!f.exists())
                    f.mkdirs();
                String uniqueFileName = UUID.randomUUID().toString();
                String imgPath = f.getAbsolutePath() + "/" + uniqueFileName + ".jpg";
                File b = new File(imgPath);
                FileOutputStream fos = new FileOutputStream(b);
                try {
                    fos.write(baos.toByteArray());
                } finally {
                    fos.close();
                }

                baos.flush();
                baos.close();
                // Both bitmaps are recycled, including the one the caller passed in.
                bitmap.recycle();
                RB.recycle();
                System.gc();

                // Copies EXIF data from the captured photo's ExifInterface onto the new file
                // through ImageUtils.
                ImageUtils.setExif(mContext, imgPath, exifInterface, 1);

                // The upload table lives in the database opened with the key from MyKey. The row
                // links the file to the account, hospital and patient number, with the normal
                // thread flag and an empty memo.
                SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(mContext).key, mContext).userDB;
                ContentValues values = new ContentValues();
                values.put("account", mID);
                values.put("hospitalID", mHospital);
                values.put("patNumber", mPat);
                values.put("filePath", imgPath);
                values.put("fileName", uniqueFileName + ".jpg");
                values.put("memo", "");
                values.put("flag", SharedData.Flag_Thread_Normal);
                UploadDBHelper.insertUpdate(db, values);

                // An empty error message marks success for onPostExecute.
                return new CSavePic(imgPath, "");
            } catch (IOException e) {
                e.printStackTrace();
                return new CSavePic("", e.toString());
            }
        }

        @Override
        protected void onPostExecute(CSavePic result) {
            super.onPostExecute(result);
            LogUtils.debug("CGMHAPP", "onPostExecute");
            // Runs on the main thread. A non-empty error goes back to the view, and nothing
            // further is done.
            if (!result.getErrMsg().equals("")) {
                this.taskView.onGeneratePreviewPostExecute(result);
                return;
            }

            File file = new File(result.getPath());
            // Only a saved regular file sets the view's upload state and starts the MyUpload
            // service, which gets the path and form fields with UploadFlag 0.
            if (file.exists() && !file.isDirectory()) {
                this.taskView.onUpload();

                Intent intent = new Intent(mContext, MyUpload.class);
                intent.putExtra(SharedData.FilePath, result.getPath());
                intent.putExtra("HospitalID", mHospital);
                intent.putExtra("IDNumber", mID);
                intent.putExtra("PatNumber", mPat);
                intent.putExtra("UploadFlag", 0);

                mContext.startService(intent);
                LogUtils.debug("CGMHAPP", "startService");
            }
        }
    }
}
