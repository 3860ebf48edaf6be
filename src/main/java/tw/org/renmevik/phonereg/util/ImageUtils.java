/*
 * Helpers for photo orientation: copying and writing EXIF tags to image files, rotating and
 * mirroring bitmaps, reading the orientation straight from JPEG bytes, and converting between
 * rotation degrees and EXIF orientation codes. getExifOrientation and getRotate map degrees and
 * codes in both directions for the four plain rotations. The three nested BitmapTransformation
 * classes apply a fixed angle, an EXIF code, or a choice between the two when Glide loads an
 * image. Exif.getOrientation walks JPEG segments in memory without a file and returns a CExif
 * whose first value is -1 on any failure. No state is shared between these helpers.
 */
package tw.org.renmevik.phonereg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import androidx.exifinterface.media.ExifInterface;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.IOException;
import java.security.MessageDigest;

import tw.org.renmevik.phonereg.M16.M16_Model.CExif;
import tw.org.renmevik.phonereg.R;

/**
 * 圖片工具 包含EXIF資訊更新、圖片旋轉與翻轉、
 * 以及 Glide 的圖片旋轉轉換。
 */

public class ImageUtils {

    // 把exif資訊寫回到相片，source帶入原始的exif
    public static boolean setExif(Context context, String outputPath, ExifInterface source, int exifOrientation) {

        // Tag names to copy come from the EXIF_TAG string-array resource; only the listed tags are
        // carried over.
        String[] tags = context.getResources().getStringArray(R.array.EXIF_TAG);
        // Without a source or a tag list nothing is written and false is returned.
        if (tags!=null&&source!=null) {

            try {
                ExifInterface destination = new ExifInterface(outputPath);

                // Copies each listed tag from source, but orientation is replaced by the caller's
                // value, e.g. 1 after the pixels were already rotated; tags the source lacks stay
                // unset in the destination.
                for (int i=0; i< tags.length; i++){
                    String attribute = source.getAttribute(tags[i]);

                    if (tags[i].equals(ExifInterface.TAG_ORIENTATION)) {
                        attribute = String.valueOf(exifOrientation);
                    }

                    if (attribute != null) {
                        destination.setAttribute(tags[i], attribute);
                    }
                }

                // Writes the changed tags into the file at outputPath; an IOException here or
                // while opening it returns false.
                destination.saveAttributes();
                Log.v("","");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Overwrites the orientation tag of an existing file with ori and also sets its image
     * description; returns false for a null or empty name or on IOException.
     */
    public static boolean setExifOrientation(String fileName, int ori) {
        if (fileName != null && !fileName.equals("")) {
            final String orientation = ExifInterface.TAG_ORIENTATION;
            try {
                ExifInterface exif = new ExifInterface(fileName);

                exif.setAttribute(orientation, String.valueOf(ori));
                exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION,"TTTTTTTTT");
                exif.saveAttributes();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 進行圖片旋轉，回傳一個新圖片
     */
    public static Bitmap getRotatedBitmap(Bitmap originBitmap, int ratate)
    {
        // Rotation is about the origin; createBitmap with a matrix computes the new bounds, so
        // turning a 400x300 bitmap by 90 degrees yields 300x400. Filtering is off.
        Matrix matrix = new Matrix();
        matrix.postRotate(ratate);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
    }

    /**
     * 進行圖片翻轉，回傳一個新圖片
     */
    public static Bitmap getFlipBitmap(Bitmap originBitmap)
    {
        // Mirrors horizontally: scale -1 maps x to -x and the translation by the width brings it
        // back into range, e.g. with width 100 the pixel at x 10 lands at 90.
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(originBitmap.getWidth(), 0);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
    }

    /**
     * Minimal in-memory EXIF reader that finds the orientation of JPEG bytes.
     */
    public static class Exif {

        private static final String TAG = "CameraExif";

        /**
         * Combines length bytes into an int, most significant first; with littleEndian it starts
         * from the last byte and walks back. Bytes 12 34 give 0x1234 big-endian and 0x3412
         * little-endian. Nothing is bounds-checked, so callers keep offset plus length inside the
         * array; more than 4 bytes would shift out the high ones.
         */
        private static int pack(byte[] exif, int offset, int length, boolean littleEndian) {
            int step = 1;
            if (littleEndian) {
                offset += length - 1;
                step = -1;
            }

            int value = 0;
            while (length-- > 0) {
                value = (value << 8) | ((int) exif[offset] & (0xff));
                offset += step;
            }
            return value;
        }

        /**
         * Returns the rotation in degrees, or -1 with a reason for null input, a bad segment
         * length, byte order or offset, an unsupported value, or a missing tag.
         */
        public static CExif getOrientation(byte[] imageByte) {
            if (imageByte == null) {
                return new CExif(-1, "jpeg null");
            }

            // Identify tags field.
            int offset = 0, length = 0;
            // Each segment starts with 0xFF; the condition consumes that byte and stops at the
            // first non-0xFF byte or when fewer than four bytes remain.
            while (offset + 3 < imageByte.length && (imageByte[offset++] & 0xFF) == 0xFF) {
                int marker = imageByte[offset] & 0xFF;

                // Check if the marker is a padding.
                if (marker == 0xFF) {
                    // offset still points at this 0xFF, so the next pass treats it as the start of
                    // the next marker.
                    continue;
                }
                offset++;

                // Check if the marker is SOI or TEM.
                if (marker == 0xD8 || marker == 0x01) {
                    // These markers have no length field, so scanning resumes right after them.
                    continue;
                }
                // Check if the marker is EOI or SOS.
                if (marker == 0xD9 || marker == 0xDA) {
                    // Image data reached without EXIF; length is 0 here, so the method ends with
                    // orientation not found.
                    break;
                }

                // Get the length and check if it is reasonable.
                length = pack(imageByte, offset, 2, false);
                if (length < 2 || offset + length > imageByte.length) {
                    Log.e(TAG, "Invalid length");
                    return new CExif(-1, "Invalid length");
                }

                // Break if the marker is EXIF in APP1.
                if (marker == 0xE1 && length >= 8 &&
                        pack(imageByte, offset + 2, 4, false) == 0x45786966 &&
                        pack(imageByte, offset + 6, 2, false) == 0) {
                    // Skips the length field and the six signature bytes, so offset lands on the
                    // byte-order header and length counts only the data from there.
                    offset += 8;
                    length -= 8;
                    break;
                }

                // Skip other markers.
                offset += length;
                // Reset so that leaving the loop any way other than the EXIF break means nothing
                // is parsed below.
                length = 0;
            }

            // More than the eight-byte header is needed to hold any directory.
            if (length > 8) {
                // Identify the byte order.
                int tag = pack(imageByte, offset, 4, false);
                // The first value selects little-endian and the second big-endian; anything else
                // is rejected.
                if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                    Log.e(TAG, "Invalid byte order");
                    return new CExif(-1, "Invalid byte order");
                }
                boolean littleEndian = (tag == 0x49492A00);

                // Get the offset and check if it is reasonable.
                int count = pack(imageByte, offset + 4, 4, littleEndian) + 2;
                // count is the directory offset from the header plus 2 for its entry count; it
                // must be at least 10 and within the data. E.g. offset 8 gives count 10, moving
                // offset to the first entry, with the entry count read two bytes earlier.
                if (count < 10 || count > length) {
                    Log.e(TAG, "Invalid offset");
                    return new CExif(-1, "Invalid offset");
                }
                offset += count;
                length -= count;

                // Get the count and go through all the elements.
                count = pack(imageByte, offset - 2, 2, littleEndian);
                // Each directory entry is 12 bytes; the loop stops after the stated number of
                // entries or when fewer than 12 bytes remain.
                while (count-- > 0 && length >= 12) {
                    // Get the tag and check if it is orientation.
                    tag = pack(imageByte, offset, 2, littleEndian);
                    if (tag == 0x0112) {
//获取到横向还是竖向的信息
                        int orientation = pack(imageByte, offset + 8, 2, littleEndian);
                        // The value sits 8 bytes into the entry; 1, 3, 6 and 8 map to 0, 180, 90
                        // and 270 degrees, and any other value fails.
                        switch (orientation) {
                            case 1:
                                return new CExif(0, "");
                            case 3:
                                return new CExif(180, "");
                            case 6:
                                return new CExif(90, "");
                            case 8:
                                return new CExif(270, "");
                        }
                        Log.i(TAG, "Unsupported orientation");
                        return new CExif(-1, "Unsupported orientation");
                    }
                    offset += 12;
                    length -= 12;
                }
            }

            Log.i(TAG, "Orientation not found");
            return new CExif(-1, "Orientation not found");
        }
    }


    /**
     * 將旋轉角度轉換為 Exif 方向值，非 0/90/180/270 時回傳 0
     */
    public static int getExifOrientation(int ratate) {

        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;

        switch (ratate) {
            case 0:
                exifOrientation = ExifInterface.ORIENTATION_NORMAL; // 1
                break;

            case 90:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;// 6
                break;

            case 180:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;// 3
                break;

            case 270:
                // ROTATE_270 is 8, which getRotate maps back to 270.
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;

            default:
                exifOrientation = ExifInterface.ORIENTATION_UNDEFINED; // 0
                break;
        }

        return exifOrientation;
    }

    // 傳入 Exif 資訊取得應該的旋轉角度
    public static int getRotate(int exifOrientation) {

        // Inverse of getExifOrientation for the four plain rotations; any other code yields 0.
        int rotate=0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL: // 1
                rotate = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90: // 6
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180: // 3
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                break;
        }

        return rotate;
    }

    /**
     *設定組態旋轉角度
     *
     */
    public static class RotateWithSetting extends BitmapTransformation {
        /**
         * Fixed angle applied to every image; also part of the disk cache key.
         */
        private int rotateRotationAngle;

        public RotateWithSetting(Context context,int rotate) {
            super();
            rotateRotationAngle=rotate;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            // A null bitmap is passed through unchanged.
            if (toTransform == null) {
                return toTransform;
            }

            // Rotates by the configured degrees regardless of EXIF data or image size.
            return TransformationUtils.rotateImage(toTransform,rotateRotationAngle);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key includes the angle, so 90 and 180 degree versions of one image are cached
            // separately.
            messageDigest.update(("RotateWithSetting"+rotateRotationAngle).getBytes());
        }
    }


    /**
     * Exif角度旋轉
     */
    public static class RotateWithExif extends BitmapTransformation {
        /**
         * An EXIF orientation code, not degrees; handed to rotateImageExif together with the pool.
         */
        private int exifOrientation=ExifInterface.ORIENTATION_NORMAL;

        public RotateWithExif(Context context,int exifOrientation) {
            super();
            this.exifOrientation=exifOrientation;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            if (toTransform == null) {
                return toTransform;
            }

            return TransformationUtils.rotateImageExif(pool,toTransform,exifOrientation);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key differs per orientation code.
            messageDigest.update(("RotateWithExif"+exifOrientation).getBytes());
        }
    }



    /**
     * 手動旋轉時依角度旋轉；否則依 Exif 方向旋轉，
     * 未提供 Exif 方向時依圖片寬高與角度推算。
     */
    public static class RotateTransformation extends BitmapTransformation {

        /**
         * Degrees; used directly when manual, otherwise only to derive a code when exifOrientation
         * is negative.
         */
        private int rotateRotationAngle;
        /**
         * A negative value means no EXIF orientation is known.
         */
        private int exifOrientation=ExifInterface.ORIENTATION_NORMAL;
        private boolean isManual=false;

        public RotateTransformation(Context context,final int rotateRotationAngle,final int exifOrientation,final boolean isManual) {
            super();
            this.rotateRotationAngle=rotateRotationAngle;
            this.isManual=isManual;
            this.exifOrientation=exifOrientation;
        }

        // 對圖片旋轉 Exif 工具
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            if (toTransform == null) {
                return toTransform;
            }

            // Manual rotation ignores EXIF entirely.
            if(isManual){
                return TransformationUtils.rotateImage(toTransform,rotateRotationAngle);
            }else {
                if(exifOrientation<0){
                    // E.g. angle 90 on a 400x300 bitmap derives ROTATE_90, while on 300x400 it
                    // derives NORMAL.
                    int rotateRotationAngle2 = getExifOrientationDegrees2(toTransform.getWidth(),toTransform.getHeight(), Math.round(rotateRotationAngle));

                    // SDK <= 25 依推算的 Exif 方向旋轉，較新版本則不旋轉
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
                        return TransformationUtils.rotateImageExif(pool,toTransform,rotateRotationAngle2);
                    }else {
                        return TransformationUtils.rotateImageExif(pool,toTransform,ExifInterface.ORIENTATION_NORMAL);
                    }
                }else {
                    // A known EXIF code is applied on every SDK level.
                    return TransformationUtils.rotateImageExif(pool,toTransform,exifOrientation);
                }
            }
        }


        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The disk cache key varies with the angle, the exif orientation and the manual flag,
            // so only transformations with equal settings share cached results.
            messageDigest.update(("rotate"+rotateRotationAngle+"exif"+exifOrientation+"manual"+isManual).getBytes());
        }


        // 只有橫向圖片(寬大於高)才依角度給 Exif 方向，其餘皆為正常方向
        private int getExifOrientationDegrees2(int imageWidth, int imageHeight, int degree) {

            int orientation= ExifInterface.ORIENTATION_NORMAL;

            switch (degree) {
                case 0:
                    orientation = ExifInterface.ORIENTATION_NORMAL; // 1
                    break;

                case 90:
                    // -99 marks a portrait or square image and is turned into NORMAL below.
                    if(imageWidth>imageHeight)
                        orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    else
                        orientation=-99;
                    break;

                case 180:
                    if(imageWidth>imageHeight)
                        orientation = ExifInterface.ORIENTATION_ROTATE_180;// 3
                    else
                        orientation=-99;
                    break;

                case 270:
                    if(imageWidth>imageHeight)
                        orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    else
                        orientation=-99;
                    break;

                default:
                    // Angles other than 0, 90, 180 and 270 also give NORMAL.
                    orientation = ExifInterface.ORIENTATION_NORMAL; // 1
                    break;
            }

            if(orientation==-99){
                orientation= ExifInterface.ORIENTATION_NORMAL;
            }

            return orientation;
        }
    }
}
