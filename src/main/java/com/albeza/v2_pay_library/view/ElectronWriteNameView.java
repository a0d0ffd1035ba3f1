/*
 * Captures a handwritten signature from touch input and counts how many strokes moved far enough
 * to count. Each touch sequence builds a smoothed Path. On release that path is painted into the
 * backing bitmap and cleared, and onDraw paints the grey background, then the bitmap, then the
 * live path. strokeCount rises only when a stroke's last accepted point lies more than 10 dp from
 * where the finger went down, and hasEnoughStrokes needs three such strokes. resetStrokes zeroes
 * the counter without clearing the bitmap.
 */
package com.albeza.v2_pay_library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.albeza.v2_pay_library.app.CustomApplication;
import com.albeza.v2_pay_library.utils.ABPixelUtil;

/**
 * Signature pad. Finished strokes are kept in an off-screen bitmap of the size given to the
 * constructor (the screen's size for a pad inflated from a layout), and only the stroke in
 * progress lives in path.
 */
public class ElectronWriteNameView extends View {
    public static boolean signed = false;
    private Context context;

    private Paint paint;
    private Canvas bitmapCanvas;
    private Bitmap bitmap;
    private Path path;
    private float lastX, lastY;
    private float downX, downY;
    private float moveX, moveY;
    public boolean signatureMode = false;

    private Paint bitmapPaint;

    public int strokeCount = 0;

    private int height;

    /**
     * width and height set the backing bitmap size in pixels; both must be positive or
     * Bitmap.createBitmap throws.
     */
    public ElectronWriteNameView(Context context, int width, int height) {
        this(context, null, width, height);
    }

    private ElectronWriteNameView(Context context, AttributeSet attrs, int width, int height) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
        this.height = height;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Used for layout inflation; the bitmap takes the full display size because the view's own
     * size is not yet known at this point.
     */
    public ElectronWriteNameView(Context context, AttributeSet attrs) {
        this(context, attrs, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    public void setSignature(boolean sig) {
        signatureMode = sig;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(0xfff3f3f3);

        invalidate();
        // Committed strokes are drawn first, then the stroke still in progress on top of them.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);

        // These settings are applied after drawing, so they govern later frames and the strokes
        // committed in touchUp, which are drawn at the 6 dp width rather than the constructor's 3
        // px.
        paint.setTextSize(18);
        //画图画笔
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ABPixelUtil.dp2px(6, CustomApplication.getInstance()));
    }

    /**
     * Starts a new stroke, with the down, last and move points all set to the touch point.
     */
    private void touchDown(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;
        moveX = x;
        moveY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves shorter than 4 px on both axes are ignored. From (100,100), a move to (103,102) is
        // dropped, while a move to (104,101) adds a curve with control point (100,100) ending at
        // the midpoint (102,100.5).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            moveX = x;
            moveY = y;
        }
    }

    private void touchUp() {
        // quadTo stops at midpoints, so the line to the last accepted point finishes the stroke
        // before it is baked into the bitmap.
        path.lineTo(lastX, lastY);
        bitmapCanvas.drawPath(path, paint);
        path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                touchUp();
                //判断手指是否有足够的区域移动
                if (Math.abs(moveX - downX) > ABPixelUtil.dp2px(10, context) ||
                        Math.abs(moveY - downY) > ABPixelUtil.dp2px(10f, context)
                ) {
                    strokeCount++;
                }
                invalidate();
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public boolean hasEnoughStrokes() {
        // True once at least three counted strokes have been made since the last reset.
        return strokeCount > 2 ? true : false;
    }

    public void resetStrokes() {
        strokeCount = 0;
    }
}
