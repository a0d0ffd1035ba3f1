/*
 * Shows a drawable through an image matrix built from two parts: a fit matrix recomputed from the
 * drawable and view size on every update, and zoomMatrix, which holds the user's pinch and drag.
 * The scale detector and the one-finger move in onTouchEvent only edit zoomMatrix and then call
 * applyMatrix. applyMatrix combines the two parts, pushes the picture back inside its bounds and
 * writes that correction into zoomMatrix as well. Size changes and new drawables also go through
 * applyMatrix, so the fit follows them while the zoom is kept.
 */
package cn.albeza.superrepay.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted to the view and can be zoomed with two fingers (up to four
 * times) and moved with one finger while zoomed. reset() returns to the fitted picture.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /** The user's zoom and move, applied after the fit. */
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Position of the finger at the last event, so each move adds only the distance covered since
     * then.
     */
    private float lastX;
    private float lastY;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // zoomMatrix only ever gets equal x and y scales plus moves, so its x scale is the
                // current zoom.
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The requested zoom is clamped to 1..4 and the factor is recomputed from it; at
                // zoom 3 a gesture factor of 2 would give 6, so the target becomes 4 and the
                // factor applied is 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // Does nothing while the view has no size; onSizeChanged repeats it once the view is laid
        // out.
        applyMatrix();
    }

    /**
     * Drops any zoom and move, showing the whole picture fitted to the view.
     */
    public void reset() {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before the matrix exists.
        if (zoomMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private Matrix fitMatrix(Drawable drawable) {
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return fit;
    }

    /**
     * Shows fit + zoom, moving the picture so that it stays centred where it is smaller than the
     * view and leaves no gap at an edge where it is larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // The matrix needs a view size and a drawable with a positive intrinsic size; before
        // layout, or for a drawable without one, the previous image matrix stays.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = fitMatrix(drawable);
        matrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Corrections per axis, in view pixels.
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        if (dx != 0 || dy != 0) {
            // The correction goes into zoomMatrix too, so the next gesture starts from the
            // corrected position instead of snapping back.
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // Example for a 1000-pixel view: a picture spanning 200..800 is smaller and gets (1000 -
        // 600) / 2 - 200 = 0; one spanning 100..2100 is larger with a gap at its start and gets
        // -100; one spanning -500..1500 covers the view and gets 0.
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including those used for moving, so it can tell when a
        // second finger starts a pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only with one finger and no pinch in progress, so the focus shift of a
                // pinch is not counted as a drag.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the move from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // index is the finger that stays: 1 when the lifted finger is 0, otherwise 0.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }
}
