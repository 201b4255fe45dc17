/*
 * Between events it keeps the last drag anchor in screen coordinates and the last two-finger span
 * and angle. Each move applies only the change since then, so translation, scale and rotation
 * build up on the view. Raw screen coordinates are used for dragging because the view's own
 * coordinates shift as it moves. Every move casts the view's context to GetRectPointListener, so
 * the context must implement it.
 */
package telnomex.funnygifmaker.touchlistiner;

import android.view.MotionEvent;
import android.view.View;

import telnomex.funnygifmaker.main.GetRectPointListener;

/**
 * One finger drags the view it is set on; two fingers pinch-scale and turn it. After each move the
 * view's left, top, scale and angle go to the GetRectPointListener, the activity that the view's
 * context is.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * NaN in mPrevRawX means there is no drag anchor yet. mPrevRawY is only read when mPrevRawX
     * holds a number.
     */
    private float mPrevRawX = Float.NaN, mPrevRawY;
    private float mPrevSpan, mPrevAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPrevRawX = event.getRawX();
                mPrevRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A further finger sets the baseline from the first two pointers, so the first
                // two-finger move does not jump.
                float[] start = parentPoints(view, event);
                mPrevSpan = span(start);
                mPrevAngle = angle(start);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may not be the one the drag followed, so the drag starts anew.
                mPrevRawX = Float.NaN;
                break;
            // After any move is applied, the listener gets the view's left and top in its parent
            // plus translation, rounded to whole pixels. Scale and rotation don't change getLeft,
            // so left 0 with translationX 12.6 reports 13.
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float[] points = parentPoints(view, event);
                    float span = span(points);
                    float angle = angle(points);
                    // Two pointers on one spot give span 0, which would divide by zero, so scaling
                    // waits for a non-zero baseline while rotation still applies. Example: span
                    // 100 to 200 with angle 0 to 90 doubles the scale and adds 90 degrees.
                    if (mPrevSpan > 0) {
                        view.setScaleX(view.getScaleX() * span / mPrevSpan);
                        view.setScaleY(view.getScaleY() * span / mPrevSpan);
                    }
                    // Crossing the ±180 boundary changes the rotation by nearly 360, which looks
                    // the same on screen.
                    view.setRotation(view.getRotation() + angle - mPrevAngle);
                    mPrevSpan = span;
                    mPrevAngle = angle;
                } else if (Float.isNaN(mPrevRawX)) {
                    mPrevRawX = event.getRawX();
                    mPrevRawY = event.getRawY();
                } else {
                    // Adds the screen-space change: moving from raw y 100 to 60 adds -40 to
                    // translationY.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - mPrevRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - mPrevRawY);
                    mPrevRawX = event.getRawX();
                    mPrevRawY = event.getRawY();
                }
                ((GetRectPointListener) view.getContext()).onGetPoints(
                        Math.round(view.getLeft() + view.getTranslationX()),
                        Math.round(view.getTop() + view.getTranslationY()),
                        view.getScaleX(), view.getRotation());
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * The first two pointers in the parent's coordinates, so that span and angle don't depend on
     * the view's own scale and turn.
     */
    private static float[] parentPoints(View view, MotionEvent event) {
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(points);
        return points;
    }

    /**
     * The distance between the two points; (100,100) and (200,100) give 100.
     */
    private static float span(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    /**
     * The angle of the line from pointer 0 to pointer 1, in degrees within -180..180. Because y
     * grows downward, (100,100) to (100,300) gives 90.
     */
    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
