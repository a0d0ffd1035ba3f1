/*
 * A SurfaceView that drives the old android.hardware.Camera API for the back camera. Three flags
 * tie the camera to the surface: surfaceReady follows the SurfaceHolder callbacks, previewWanted
 * records the caller's start and stop requests, and previewing says whether frames are flowing.
 * The camera opens only when both surfaceReady and previewWanted hold. Losing the surface releases
 * the camera but keeps previewWanted, so a new surface reopens it on its own. The display
 * orientation is set from the sensor angle and the current screen rotation.
 */
package cn.albeza.superrepay.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Preview of the back camera. startPreview opens the camera (at once, or as soon as the surface
 * exists) and stopPreview releases it. takePicture delivers the JPEG bytes to the
 * TakePictureListener; the preview then stays frozen until resetPreview. While setCanUse(false) is
 * in force, no picture is taken and a tap does not focus.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    /**
     * Stays -1 until openCamera picks a camera; isBackCamera treats -1 as the back camera.
     */
    private int cameraId = -1;
    /**
     * The sensor's mount angle from CameraInfo, used for the display orientation and for the
     * rotation flag passed with a picture.
     */
    private int sensorOrientation;
    private boolean surfaceReady;
    /**
     * Set by startPreview and cleared only by stopPreview, so surfaceCreated knows whether to open
     * the camera.
     */
    private boolean previewWanted;
    /**
     * False after a capture until the preview is started again, which blocks both takePicture and
     * tap-to-focus.
     */
    private boolean previewing;
    private boolean canUse = true;
    private TakePictureListener takePictureListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setOnCameraTakePictureListener(TakePictureListener listener) {
        this.takePictureListener = listener;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public void startPreview() {
        previewWanted = true;
        // Without a surface, only the request is recorded and surfaceCreated does the opening.
        if (surfaceReady) {
            openCamera();
            beginPreview();
        }
    }

    public void stopPreview() {
        previewWanted = false;
        releaseCamera();
    }

    /**
     * Starts the preview again after a picture has been taken.
     */
    public void resetPreview() {
        // camera is null after stopPreview or after the surface went away, so the full start path
        // is needed then. Otherwise the open camera only restarts its preview.
        if (camera == null) {
            startPreview();
        } else {
            beginPreview();
        }
    }

    public void takePicture() {
        if (camera == null || !previewing || !canUse) {
            return;
        }
        // Cleared before capture because the camera stops its preview to take a picture, and the
        // view stays frozen until resetPreview.
        previewing = false;
        final boolean isBack = isBackCamera();
        // The sensor is mounted sideways, so its pictures need a quarter turn to stand upright.
        final boolean needsRotation = sensorOrientation % 180 != 0;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (takePictureListener != null) {
                    // canSave is false only when no JPEG bytes arrived, and the last flag is
                    // always false.
                    takePictureListener.onTakePicture(isBack, data, needsRotation, data != null, false);
                }
            }
        });
    }

    private boolean isBackCamera() {
        if (cameraId < 0) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Defaults to camera 0 when no back-facing camera is found.
            cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            // Bails out if Camera.open returned no camera, leaving the orientation fields
            // untouched.
            if (camera == null) {
                return;
            }
            Camera.getCameraInfo(cameraId, info);
            sensorOrientation = info.orientation;
            // Sensor angle minus screen rotation, with 360 added so the value is never negative.
            // For example, a sensor at 90 with the screen at 0 gives 90, and a sensor at 0 with
            // the screen at 270 gives (0 - 270 + 360) % 360 = 90.
            camera.setDisplayOrientation((sensorOrientation - displayRotation() + 360) % 360);
        } catch (RuntimeException e) {
            // No camera, or it is in use or not permitted.
            e.printStackTrace();
            camera = null;
        }
    }

    /**
     * Maps the Surface rotation constant to degrees; ROTATION_0 falls to the default and gives 0.
     */
    private int displayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void beginPreview() {
        // Does nothing when no camera is open or frames already flow, so a repeated call is
        // harmless.
        if (camera == null || previewing) {
            return;
        }
        try {
            // The holder must be attached before startPreview, or there is nowhere to draw frames.
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            if (previewing) {
                // Stops the preview only when it is running, then releases the camera so other
                // apps can open it.
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        // Reset even when no camera was open, so the flag never claims frames without a camera.
        previewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewWanted) {
            openCamera();
            beginPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released but previewWanted is kept, so the next surfaceCreated opens it
        // again.
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on finger lift only, and only while frames are live and the view is usable.
        // autoFocus gets no callback, so its result is ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && canUse && camera != null && previewing) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Lets click listeners and accessibility services see the tap as a click.
            performClick();
        }
        // Returning true for every event, ACTION_DOWN included, is what makes the view receive the
        // ACTION_UP checked above.
        return true;
    }

    public interface TakePictureListener {
        /**
         * isBack comes from the camera's facing, needsRotation from the sensor angle, and canSave
         * says whether bytes arrived. CameraView always passes false for isInDoor.
         */
        void onTakePicture(boolean isBack, byte[] bytes, boolean needsRotation, boolean canSave, boolean isInDoor);
    }
}
