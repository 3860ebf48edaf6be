/*
 * Wraps one shared static android.hardware.Camera so that every caller works on the same device.
 * openCamera opens the device, picks a fixed preview frame rate, sets preview and picture sizes,
 * and sets the display orientation. startPreviewDisplay or setPreviewTexture then starts the
 * preview, and releaseCamera clears the shared camera so it can be opened again; opening while a
 * camera is still held throws. Most other methods do nothing when no camera is open. Flash modes
 * are exchanged as the ints 0, 1 and 2, and -1 stands for any other state.
 */
package tw.org.renmevik.phonereg.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tw.org.renmevik.phonereg.common.CCommon;

public class CameraUtils {
    public static final int FLASH_MODE_OFF = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_AUTO = 2;

    /**
     * Written only by calculateCameraPreviewOrientation and applied with setDisplayOrientation
     * when a camera is opened; until it is first computed it is 0.
     */
    private static int mOrientation; //Camera preview orientation
    /**
     * Starts as the facing constant CAMERA_FACING_BACK (0), which this class then uses as a camera
     * index for Camera.getCameraInfo and Camera.open.
     */
    private static int mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Holds the value in thousandths of a frame per second, as returned by chooseFixedPreviewFps;
     * for example 30000 means 30 fps.
     */
    private static int mCameraPreviewFps;
    private static Camera mCamera;
    /**
     * switchCamera reopens with this rate, which becomes 30000 once it is scaled by 1000.
     */
    public final static int DESIRED_PREVIEW_FPS = 30;
    public final static int DEFAULT_WIDTH = 1920;
    public final static int DEFAULT_HEIGHT = 1920;

    /**
     * Throws if a camera is already held, so releaseCamera must run first. It opens the first
     * back-facing camera it finds, then configures it.
     */
    public static void openCamera(Activity mActivity, int desiredPreviewFps) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized!");
        }

        int numCameras = Camera.getNumberOfCameras();

        // Find a CameraInfo for the back-facing camera, if any.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i);
                mCameraID = i;
                break;
            }
        }

        // Camera.open() with no index also opens the first back-facing camera and returns null
        // when there is none, which the next check turns into an exception.
        if (mCamera == null) {
            //No back-facing camera found, open default
            mCamera = Camera.open();
            mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters parameters = mCamera.getParameters();
        // Camera fps ranges are given in thousandths, so a desired 30 fps is passed as 30000.
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, desiredPreviewFps * 1000);
        parameters.setRecordingHint(true);

        // Any exception from focus setup is printed and ignored, so opening goes on without
        // continuous focus.
        try {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        parameters.setRotation(calculateCameraPreviewOrientation(mActivity));
        // This must come before the size calls: each of them fetches fresh parameters, and writing
        // this older object afterwards would put back the old sizes.
        mCamera.setParameters(parameters);

        // Both calls choose the narrowest supported size at least 1920 wide; see
        // calculatePerfectSize.
        CameraUtils.setPreviewSize(mCamera, 1920, 1920);
        CameraUtils.setPictureSize(mCamera, 1920, 1920);

        mCamera.setDisplayOrientation(mOrientation);

    }

    public static void setPreviewCallback(Camera.PreviewCallback cb){
        if (mCamera != null) {
            // One-shot: the callback gets only the next preview frame, so it has to be set again
            // for each frame wanted.
            mCamera.setOneShotPreviewCallback(cb);
        }
    }

    public static void autoFocusCallback(Camera.AutoFocusCallback cb){
        if (mCamera != null) {
            mCamera.autoFocus(cb);
        }
    }

    /**
     * Opens by index, without setting the focus mode or picture rotation. The display orientation
     * is whatever calculateCameraPreviewOrientation last stored, or 0 if it has never run.
     */
    public static void openCamera(int cameraID, int desiredPreviewFps) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized!");
        }

        mCamera = Camera.open(cameraID);
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        mCameraID = cameraID;

        Camera.Parameters parameters = mCamera.getParameters();
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, desiredPreviewFps * 1000);
        parameters.setRecordingHint(true);
        mCamera.setParameters(parameters);

        setPreviewSize(mCamera, 1920, 1920);
        setPictureSize(mCamera, 1920, 1920);

        mCamera.setDisplayOrientation(mOrientation);
    }

    /**
     * Needs an open camera or throws. If setPreviewDisplay throws IOException, the preview is not
     * started and the timing log is skipped.
     */
    public static void startPreviewDisplay(SurfaceHolder holder) {
        long time = System.currentTimeMillis();
        if (mCamera == null) {
            throw new IllegalStateException("Camera must be set when start preview");
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            CCommon.getMethodTime("startPreviewDisplay", time);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the index is unchanged. Release errors are only printed; if release fails
     * before mCamera is cleared, the openCamera call then throws "camera already initialized!".
     */
    public static void switchCamera(int cameraID, SurfaceHolder holder) {
        if (mCameraID == cameraID)
            return;
        mCameraID = cameraID;
        try {
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        openCamera(cameraID, DESIRED_PREVIEW_FPS);
        startPreviewDisplay(holder);
    }

    /**
     * Maps the strings "off", "on" and "auto" to the FLASH_MODE constants. It returns -1 when no
     * camera is open, when the flash mode is null (flash not supported), or for any other value
     * such as "torch".
     */
    public static int getFlashMode() {
        if(mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            String value = params.getFlashMode();
            if (value == null) {
                return -1;
            }
            if (value.equals("off")) {
                LogUtils.debug("TAG_Process", "getFlashMode FLASH_MODE_OFF");
                return FLASH_MODE_OFF;
            }
            if (value.equals("on")) {
                LogUtils.debug("TAG_Process", "getFlashMode FLASH_MODE_ON");
                return FLASH_MODE_ON;
            }
            if (value.equals("auto")) {
                LogUtils.debug("TAG_Process", "getFlashMode FLASH_MODE_AUTO");
                return FLASH_MODE_AUTO;
            }
        }
        LogUtils.debug("TAG_Process", "getFlashMode Error");
        return -1;

    }

    /**
     * Cycles off to on, on to auto and auto to off, and returns the new mode. With no camera, a
     * null mode or any other value it changes nothing and returns -1.
     */
    public static int switchFlashMode() {

        if(mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            String value = mCamera.getParameters().getFlashMode();
            if (value == null) {
                return -1;
            }
            if (value.equals("off")) {
                params.setFlashMode("on");
                mCamera.setParameters(params);
                LogUtils.debug("TAG_Process", "FLASH_MODE_ON");
                return FLASH_MODE_ON;
            } else if (value.equals("on")) {
                params.setFlashMode("auto");
                mCamera.setParameters(params);
                LogUtils.debug("TAG_Process", "FLASH_MODE_AUTO");
                return FLASH_MODE_AUTO;
            } else if (value.equals("auto")) {
                params.setFlashMode("off");
                mCamera.setParameters(params);
                LogUtils.debug("TAG_Process", "FLASH_MODE_OFF");
                return FLASH_MODE_OFF;
            }
        }
        LogUtils.debug("TAG_Process", "Error");
        return -1;

    }

    /**
     * Stops the preview before releasing the camera, and nulls the field so openCamera can run
     * again. Exceptions from the camera reach the caller.
     */
    public static void releaseCamera() throws Exception {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public static void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public static void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpg) {
        if (mCamera != null) {
            mCamera.takePicture(shutter, raw, jpg);
        }
    }

    /**
     * Works on the camera passed in, not on the shared one, and writes the chosen size straight
     * back to it.
     */
    public static void setPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = calculatePerfectSize(params.getSupportedPreviewSizes(), width,
                height);
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
    }

    public static Camera.Size getPreviewSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPreviewSize();
        } else {
            return null;
        }
    }

    public static void setPictureSize(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = calculatePerfectSize(params.getSupportedPictureSizes(), width,
                height);
        params.setPictureSize(size.width, size.height);
        camera.setParameters(params);
    }

    public static Camera.Size getPictureSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPictureSize();
        } else {
            return null;
        }
    }

    /**
     * Reads mCamera without a null check, so a camera must be open. Any other int leaves the flash
     * mode as it was, but the parameters are still written back.
     */
    public static void setFlashMode(int flashMode) {
        Camera.Parameters params = mCamera.getParameters();
        switch (flashMode) {
            case FLASH_MODE_OFF:
                params.setFlashMode("off");
                break;
            case FLASH_MODE_ON:
                params.setFlashMode("on");
                break;
            case FLASH_MODE_AUTO:
                params.setFlashMode("auto");
                break;
        }
        mCamera.setParameters(params);
    }

    /**
     * Reads the current mode first. Off: nothing changes. Auto: torch only when brightness is over
     * 160. On: always torch. For example, auto with brightness 200 switches to torch and returns
     * 2. It returns the mode read before the change; after torch is set, getFlashMode reports -1.
     */
    public static int setFlashMode(float brightness) {
        int flash_Mode = getFlashMode();
        Camera.Parameters params = mCamera.getParameters();
        switch (flash_Mode) {
            case CameraUtils.FLASH_MODE_OFF:
                break;
            case CameraUtils.FLASH_MODE_AUTO:
                if(brightness > 160) {
                    params.setFlashMode("torch");
                    mCamera.setParameters(params);
                }
                break;
            case CameraUtils.FLASH_MODE_ON:
                params.setFlashMode("torch");
                mCamera.setParameters(params);
                break;
        }
        return flash_Mode;
    }

    /**
     * Sorts the given list in place by width, then returns the first size whose width reaches the
     * requested width; height plays no part. For widths 1280, 1920 and 3840, a request of 1920
     * gives 1920, and a request of 4000 finds nothing and gives the widest, 3840. An empty list
     * throws at sizes.get(0).
     */
    public static Camera.Size calculatePerfectSize(List<Camera.Size> sizes, int width,
                                                   int height) {
        sortList(sizes); // Sort from low to hi
        Camera.Size bestSize = sizes.get(0);
        boolean isChange = false;

        for (Camera.Size currentSize : sizes) {
            if (currentSize.width >= width) {
                bestSize = currentSize;
                isChange = true;
                LogUtils.debug("TAG_Process", String.valueOf(currentSize));
                break;
            }
        }
        if(!isChange) {
            bestSize = sizes.get(sizes.size()-1);
        }
        LogUtils.debug("TAG_Process", "w" + String.valueOf(bestSize.width) + "\n" +
                "h" + String.valueOf(bestSize.height) + "\n");

        return bestSize;
    }

    private static void sortList(List<Camera.Size> sizes) {
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Subtraction gives an ascending order; widths are small non-negative ints, so it
                // cannot overflow.
                return lhs.width - rhs.width;
            }
        });
    }

    /**
     * Looks for a supported range whose minimum and maximum both equal the target, sets it, and
     * returns it. Otherwise the range is left unchanged and the current one decides the result:
     * its minimum if it is fixed, else half its maximum, so [15000, 30000] gives 15000. All values
     * are in thousandths.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parameters,
                                            int desiredThousandFps) {
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] entry : supportedPreviewFpsRanges) {
            if((entry[0] == entry[1]) && (entry[0] == desiredThousandFps)) {
                parameters.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }
        int[] tmp = new int[2];
        parameters.getPreviewFpsRange(tmp);
        if(tmp[0] == tmp[1]) {
            return tmp[0];
        }
        return tmp[1] / 2;
    }

    /**
     * Combines the sensor mounting angle with the display rotation. Back camera with sensor 90 and
     * ROTATION_90: (90 - 90 + 360) % 360 = 0. Front camera with sensor 270 and ROTATION_0: 270 is
     * then mirrored to (360 - 270) % 360 = 90. The result is also stored in mOrientation.
     */
    public static int calculateCameraPreviewOrientation(Activity mActivity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        mOrientation = result;
        return result;
    }

    public static int getCameraID() {
        return mCameraID;
    }
    public static int getPreviewOrientation() {
        return mOrientation;
    }
    /**
     * The value is in thousandths of a frame per second, not plain fps.
     */
    public static int getCameraPreviewThousandFps() {
        return mCameraPreviewFps;
    }

    /**
     * Attaches the texture and starts the preview in one step. It does nothing without an open
     * camera, and an IOException is only printed.
     */
    public static void setPreviewTexture(SurfaceTexture st) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(st);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
