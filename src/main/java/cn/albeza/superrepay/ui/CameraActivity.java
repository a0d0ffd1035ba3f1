/*
 * Takes a photo with CameraView, shows it in a zoomable review layer, and saves it as a JPEG under
 * the external storage root. The take button fires takePicture and marks the camera unusable. The
 * picture callback decodes the bytes into the shared bitmap field, rotates it if needed and shows
 * the review layer. OK saves the bitmap, recycles it and returns the file path. Retake discards
 * the bitmap and restarts the preview. The preview starts in onResume and stops in onDestroy.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.common.BitmapUtils;
import cn.albeza.superrepay.view.CameraView;
import cn.albeza.superrepay.view.PinchImageView;

import com.ralmemex.android.ui.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends BaseActivity {
    private CameraView cameraView;
    private ImageView takePictureButton;
    private PinchImageView pictureView;
    private ImageView okButton;
    private ImageView reTakeButton;
    private RelativeLayout pictureLayout;

    /**
     * Starts as the launching intent so the OK handler can read the "photo_name" extra. It is then
     * replaced by a new intent carrying the result.
     */
    private Intent resultIntent;

    /**
     * Blocks a second save. saveBitmap sets it, and the picture callback clears it when a new
     * photo arrives.
     */
    private boolean saving = false;
    private Bitmap bitmap = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView() {
        cameraView = (CameraView) getViewById(R.id.cameraView);
        takePictureButton = (ImageView) getViewById(R.id.imageView_TakePicture);
        pictureView = (PinchImageView) getViewById(R.id.imageView_Picture);
        okButton = (ImageView) getViewById(R.id.imageView_Ok);
        reTakeButton = (ImageView) getViewById(R.id.imageView_ReTake);
        pictureLayout = (RelativeLayout) getViewById(R.id.relativeLayout_Picture);
    }

    @Override
    public void initListener() {
        resultIntent = getIntent();
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
                // Marks the camera unusable until OK or Retake sets it usable again.
                cameraView.setCanUse(false);
            }
        });
        cameraView.setOnCameraTakePictureListener(new CameraView.TakePictureListener() {
            @Override
            public void onTakePicture(boolean isBack, byte[] bytes, boolean needsRotation, boolean canSave, boolean isInDoor) {
                // When bytes is null, the bitmap field keeps whatever it held before.
                if (bytes != null) {
                    System.out.println("图片大小为---->" + bytes.length / 1024);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }

                // When needsRotation is set, the picture is rotated 90 degrees before it is shown and
                // saved.
                if (needsRotation) {
                    bitmap = BitmapUtils.rotateBitmap(90, bitmap);
                }

                pictureLayout.setVisibility(View.VISIBLE);
                pictureView.reset();
                pictureView.setImageBitmap(bitmap);
                // Re-enables OK and clears saving so this new picture can be saved.
                okButton.setClickable(true);
                saving = false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is made unclickable before saving to block repeated taps while the file is
                // written.
                if (!saving) {
                    okButton.setClickable(false);
                    cameraView.setCanUse(true);

                    // Builds the path external storage root/albeza/SuperRepay/<photo_name>.jpg. If
                    // the extra is missing, string concatenation turns the name into "null".
                    String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "albeza" + File.separator + "SuperRepay";
                    File imagePathFile = new File(imagePath + File.separator + resultIntent.getStringExtra("photo_name") + ".jpg");
                    if (!imagePathFile.getParentFile().exists()) {
                        imagePathFile.getParentFile().mkdirs();
                    }

                    // The path is returned only when saveBitmap reports success.
                    boolean saved = saveBitmap(bitmap, imagePathFile.getAbsolutePath());
                    // The bitmap is recycled once the save attempt ends, because the review is
                    // finished either way.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    resultIntent = new Intent();
                    resultIntent.putExtra("filePath", imagePathFile.getPath());
                    // The file path is attached in both cases, but RESULT_OK only when saveBitmap
                    // returned true.
                    setResult(saved ? RESULT_OK : RESULT_CANCELED, resultIntent);
                    finish();
                }
            }
        });
        reTakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frees the rejected picture, hides the review layer and lets the camera take
                // pictures again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }

                pictureView.setImageDrawable(null);
                pictureLayout.setVisibility(View.GONE);
                cameraView.setCanUse(true);
                cameraView.resetPreview();
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 80 through a buffered stream. It returns true only when
     * writing, flush and both closes finish without an exception. If saving is already set, it
     * writes nothing and returns false. On an exception it closes the raw file stream.
     */
    private boolean saveBitmap(Bitmap bitmap, String imagePath) {
        boolean isSave = false;
        if (!saving) {
            saving = true;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(imagePath);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                fileOutputStream.close();
                isSave = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Asks for a collection while the large bitmap may still be held.
            if (bitmap != null && !bitmap.isRecycled()) {
                System.gc();
            }
        }
        return isSave;
    }

    /**
     * super.onDestroy runs first, then the preview stops and the bitmap and image view are
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.stopPreview();
            cameraView = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        pictureView.setImageDrawable(null);
        pictureView = null;
        System.gc();
    }

    /**
     * Starts the preview each time the activity returns to the foreground. onDestroy holds the
     * matching stopPreview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraView.startPreview();
    }
}
