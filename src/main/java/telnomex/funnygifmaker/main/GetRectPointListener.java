/*
 * Callback that receives an integer left and top together with a float scale and angle.
 */
package telnomex.funnygifmaker.main;

public interface GetRectPointListener {

    void onGetPoints(int left, int top, float mScalValue, float mAngle);
}
