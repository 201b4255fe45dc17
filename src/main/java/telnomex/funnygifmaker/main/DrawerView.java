/*
 * A touch view for tracing a freehand outline: the stroke is recorded in path and in the point
 * lists pre_arX and pre_arY, and while the finger is down a round magnifier shows
 * CreateGifActivity.orignal_btm and the traced lines scaled 1.5 times around the touch point. On
 * lift, onDraw copies the stroke into pre_path once, draws a line from the last point back to the
 * first, builds the closed Path p and sets cropClick, after which touches add no points. setFlag
 * clears these flags and replaces the off-screen bitmap so touches are recorded again.
 */
package telnomex.funnygifmaker.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;

public class DrawerView extends View {
    Context context;

    /**
     * path is the live stroke; pre_path is its copy, taken on the first draw after lifting.
     */
    Path path, pre_path;
    private Paint bitmapPaint;
    Paint paint, paint2, paint3;
    int screenW, screenH;

    private BitmapShader mShader, mShader2;

    Bitmap bitmap;
    Canvas bitmapCanvas;
    private float mX, mY;
    /**
     * Minimum move in pixels on either axis before mX, mY advance; smaller moves repeat the
     * previous point.
     */
    private static final float TOUCH_TOLERANCE = 14;
    boolean blShader = false;
    float x, y;
    boolean ch = false;
    boolean cropClick = false;
    boolean recording = true;
    boolean firsttime = true;
    boolean flag = true;
    boolean outlineClosed = false;
    Path p;
    float preX = 0, preY = 0;
    /**
     * x and y of every recorded point at the same index; onDraw reads the first and last to close
     * the outline, and setFlag does not clear them.
     */
    ArrayList<Float> pre_arX = new ArrayList<>();
    ArrayList<Float> pre_arY = new ArrayList<>();

    public DrawerView(Context context, AttributeSet att) {
        super(context, att);

        this.context = context;

        path = new Path();
        pre_path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        // The width is given in dp, so 3 dp becomes 9 px at density 3.
        paint.setStrokeWidth(dpToPx(context, 3));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenW = w;
        screenH = h;

        // Recreated at the view's full size on each size change; the magnifier's line shader
        // samples it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
        canvas.drawPath(pre_path, paint);

        if (outlineClosed) {
            // Relies on at least one recorded point, which the first ACTION_DOWN always adds
            // before any lift can set outlineClosed.
            canvas.drawLine(pre_arX.get(0), pre_arY.get(0), pre_arX.get(pre_arX.size() - 1), pre_arY.get(pre_arY.size() - 1), paint);
            p = new Path();

            for (int i = 0; i < pre_arX.size(); i++) {
                p.lineTo(pre_arX.get(i), pre_arY.get(i));
            }
            p.lineTo(pre_arX.get(0), pre_arY.get(0));

            // Marks that p holds a closed outline; setFlag clears it.
            cropClick = true;
        } else if (blShader) {

            // The strokes are painted into the off-screen bitmap that mShader2 samples, so the
            // magnifier shows the traced line over the image.
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawPath(path, paint);
            bitmapCanvas.drawPath(pre_path, paint);
            Bitmap b1 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.circle);

            Bitmap b2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.circle1);

            // Both ring images are scaled to half the screen width, the magnifier's diameter.
            b1 = GifConstant.getResizedBitmap(b1, screenW / 2, screenW / 2);
            b2 = GifConstant.getResizedBitmap(b2, screenW / 2, screenW / 2);

            mShader = new BitmapShader(CreateGifActivity.orignal_btm,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            mShader2 = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP);

            paint2 = new Paint();
            paint3 = new Paint();
            paint2.setShader(mShader);
            paint3.setShader(mShader2);
            Matrix matrix = new Matrix();
            matrix.reset(); // reset the matrix to have no transformations
            // touch in the left half: show the magnifier on the right side
            if (x > 0 && x < screenW / 2) {
                // Scaling around the touch point keeps it fixed, then the translate moves it to
                // the centre (screenW*3/4, screenW/4): with screenW 1080 and a touch at 200,500 it
                // lands at 810,270.
                matrix.postScale(1.5f, 1.5f, x, y);
                matrix.postTranslate(-(x - (screenW - screenW / 4)),
                        -(y - screenW / 4));// center
                paint2.getShader().setLocalMatrix(matrix); // set matrix
                // to shader
                paint3.getShader().setLocalMatrix(matrix);
                canvas.drawBitmap(b1, screenW - screenW / 2, 0, paint2);
                canvas.drawCircle(screenW - screenW / 4, screenW / 4, screenW / 4,
                        paint2);
                canvas.drawCircle(screenW - screenW / 4, screenW / 4, screenW / 4,
                        paint3);
                canvas.drawBitmap(b2, screenW - screenW / 2, 0, paint2);
            } else {
                matrix.postScale(1.5f, 1.5f, x, y);
                matrix.postTranslate(-(x - screenW / 4), -(y - screenW / 4));// center
                paint2.getShader().setLocalMatrix(matrix); // set matrix
                // to shader
                paint3.getShader().setLocalMatrix(matrix);
                canvas.drawBitmap(b1, 0, 0, paint2);
                canvas.drawCircle(screenW / 4, screenW / 4, screenW / 4, paint2);
                canvas.drawCircle(screenW / 4, screenW / 4, screenW / 4, paint3);
                canvas.drawBitmap(b2, 0, 0, paint2);
            }
        }

        // flag stays true while a stroke is live and is cleared by touchUp.
        if (flag) {
            canvas.drawPath(path, paint);
        } else {
            // On the first draw after lifting, the stroke is copied into pre_path once. Clearing
            // recording then makes later touches add no points until setFlag.
            if (firsttime) {
                pre_path = new Path(path);
                firsttime = false;
            }
            recording = false;
        }
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
    }

    private void touchStart(float x, float y) {
        // Points are recorded only before an outline is finished, or after setFlag.
        if (recording) {
            path.moveTo(x, y);
            mX = x;
            mY = y;
            pre_arX.add(x);
            pre_arY.add(y);
        }
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
        }

        // Each move adds a point while recording, so a move under the tolerance adds the previous
        // point again.
        if (recording) {
            path.lineTo(mX, mY);
            pre_arX.add(mX);
            pre_arY.add(mY);

        }
    }

    private void touchUp() {
        if (recording) {

            // The redraw is requested only while recording, but flag is cleared on every lift, so
            // the next onDraw copies the stroke and stops recording.
            invalidate();
        }
        flag = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                // blShader keeps the magnifier on from touch down until lift.
                blShader = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                // When ch is true, each move drops the current path and keeps only the latest
                // point in preX, preY; ch is cleared on every lift.
                if (ch) {
                    flag = true;
                    path.reset();
                    preX = x;
                    preY = y;
                    invalidate();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                ch = false;
                // Every lift marks the outline closed, even one that recorded no new points.
                outlineClosed = true;
                blShader = false;
                invalidate();
                break;
        }

        return true;
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param context      Context to get resources and device specific display metrics
     * @param dpValue      A value in dp (density independent pixels) unit.
     * @return A integer value to represent Pixels equivalent to dp according to device
     */
    public static int dpToPx(Context context, int dpValue) {
        // Uses the system display density, not this context's: 3 dp at density 2.75 is 8.25,
        // truncated to 8.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Turns recording back on and clears the outline and magnifier states, but keeps path,
     * pre_path and the point lists, so new points are appended to them. The new bitmap is 110 dp
     * shorter than the view: at density 3 and 1920 px it is 1590 px tall; it must follow
     * onSizeChanged, since createBitmap throws when the height is not positive.
     */
    public boolean setFlag(Context context) {
        ch = false;
        flag = true;
        recording = true;
        firsttime = true;
        outlineClosed = false;
        blShader = false;
        cropClick = false;
        bitmap = Bitmap.createBitmap(screenW, screenH-dpToPx(context, 110), Bitmap.Config.ARGB_8888);
        return true;
    }
}
