/*
 * Collects a finger stroke as a path, shows it live over a bitmap, and draws it into that bitmap
 * when the finger lifts, so finished strokes stay when the view redraws. The bitmap and its canvas
 * are made in onSizeChanged and rebuilt on each resize, with the old drawing copied in. Colour,
 * width and erase mode are all set on one paint. That paint draws the stroke in progress as well
 * as the next one.
 */
package com.solvevik.keepnotexperia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handwriting surface: the finger's path is drawn onto a bitmap that lies over the view's
 * background, so an erasing stroke clears back to the background.
 */
public class DrawingView extends View {

    private Path drawPath = new Path();
    private Paint drawPaint = new Paint();
    private Paint canvasPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Null until the first onSizeChanged, so a finished stroke or startNew needs the view to have
     * been laid out first.
     */
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        setBrushSize(getResources().getInteger(R.integer.small_size));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Showing or hiding the colour rows resizes the view; what was drawn is kept.
        Bitmap drawn = canvasBitmap;
        // Copying at 0,0 keeps the top-left part: going from 400x300 to 400x200 keeps rows 0 to
        // 199 and drops the rest.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        if (drawn != null) {
            drawCanvas.drawBitmap(drawn, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so a second finger's events carry a pointer index and fall to
        // default, which returns false and leaves the path untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(x, y);
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Takes a colour string such as "#FF000000", as the pen swatches carry in their tags.
     */
    public void setColor(String newColor) {
        drawPaint.setColor(Color.parseColor(newColor));
    }

    /**
     * The size is in dp.
     */
    public void setBrushSize(float newSize) {
        // The dp size becomes pixels for this screen, e.g. 5 dp at density 2.0 gives a 10 px
        // stroke.
        drawPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics()));
    }

    public void setErase(boolean isErase) {
        // CLEAR makes the stroke's bitmap pixels transparent so the view's background shows
        // through; null restores normal drawing.
        drawPaint.setXfermode(isErase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void startNew() {
        // Clears every bitmap pixel to transparent, and invalidate shows the empty pad at once.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }
}
