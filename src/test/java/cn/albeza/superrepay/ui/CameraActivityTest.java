/*
 * Checks CameraActivity's capture flow under Robolectric with native graphics, so bitmaps really
 * encode and decode. ShadowPhotoCamera replaces Camera.takePicture and hands the JPEG callback a
 * real 40x30 frame, red on odd shots and blue on even ones. That colour lets the saved file be
 * traced back to the accepted shot. takePhoto registers a back camera mounted at 90 degrees and
 * fires the preview surface's callbacks by hand. It then takes a picture, retakes it, takes
 * another and accepts. The tests check the result code, the returned path and the saved image's
 * size and colour, or a cancelled result when the file cannot be written.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import cn.albeza.superrepay.oem.daydayrepay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Issue 10, job 5: CameraActivity takes a picture, lets the user retake or accept, saves the JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowPhotoCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * The device camera (a host device): Robolectric's camera, whose picture is a 40x30 JPEG
     * (Robolectric's own hands over no bytes). Its sensor is mounted sideways (orientation 90).
     */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        /**
         * Counts shots across the whole class; being static, it is reset by the test that checks
         * colours so its shots are 1 and 2.
         */
        static int pictures;
        /**
         * The Camera object this shadow is attached to, handed to the callback as its camera
         * argument.
         */
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, and synchronously, so the activity gets the
            // picture during the click itself; shutter and raw are ignored.
            pictures++;
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Shot 1 is red and shot 2 blue, so after take, retake, take, the accepted frame is
            // blue.
            frame.eraseColor(pictures % 2 == 1 ? Color.RED : Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** Opens the camera screen, takes a picture, retakes it, takes another and accepts it. */
    static CameraActivity takePhoto(Intent intent) {
        // Camera 0 is registered as back-facing with orientation 90, which is what makes the saved
        // image come out turned from 40x30 to 30x40.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Robolectric creates no real surface, so the activity's surface callbacks only run when
        // the test calls surfaceCreated on each registered one here.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) camera.findViewById(R.id.cameraView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View picture = camera.findViewById(R.id.relativeLayout_Picture);
        camera.findViewById(R.id.imageView_TakePicture).performClick();
        // Because the shadow answers inside the click, the picture panel's visibility can be
        // checked right after each click.
        assertEquals(View.VISIBLE, picture.getVisibility());
        camera.findViewById(R.id.imageView_ReTake).performClick();
        assertEquals(View.GONE, picture.getVisibility());
        camera.findViewById(R.id.imageView_TakePicture).performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        camera.findViewById(R.id.imageView_Ok).performClick();
        return camera;
    }

    @Test
    public void takesRetakesAndSavesUprightJpegUnderPhotoName() throws Exception {
        ShadowPhotoCamera.pictures = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("photo_name", "IMG_card");
        CameraActivity camera = takePhoto(intent);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        // The photo_name extra becomes the file name, with .jpg appended, under albeza/SuperRepay
        // in external storage.
        File expected = new File(Environment.getExternalStorageDirectory(), "albeza/SuperRepay/IMG_card.jpg");
        assertEquals(expected.getPath(), path);
        // The second picture (blue), turned upright: the sideways 40x30 frame becomes 30x40.
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // The centre pixel must be mostly blue, proving the second shot was saved; the loose
        // thresholds allow for JPEG colour drift.
        int pixel = saved.getPixel(15, 20);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void aPhotoThatCannotBeSavedIsNotReturned() {
        // a folder stands where the photo file would go, so it cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "albeza/SuperRepay/IMG_dir.jpg").mkdirs());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("photo_name", "IMG_dir");
        CameraActivity camera = takePhoto(intent);
        assertTrue(camera.isFinishing());
        // When the file cannot be written, the activity still finishes, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
