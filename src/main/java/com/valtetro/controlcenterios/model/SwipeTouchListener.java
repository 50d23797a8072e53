/*
 * Turns raw touches into swipe, scroll and touch-down hooks. onTouch passes every MotionEvent to a
 * GestureDetector, and its inner listener calls the public no-op methods, which subclasses
 * override. onTouch returns whatever the detector reports as handled.
 */
package com.valtetro.controlcenterios.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{
    private final GestureDetector detector;

    public SwipeTouchListener(final Context context) {
        this.detector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onTouchDown() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onScrolled(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Distances are in pixels, from MotionEvent coordinates; the velocities that onFling
         * receives are in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 60;
        private static final int SWIPE_VELOCITY_THRESHOLD = 60;

        @Override
        public boolean onDown(final MotionEvent e) {
            onTouchDown();
            // Returning false leaves the down event unhandled, so onTouch returns false for it.
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                // A fling is vertical when both its Y distance and its Y speed exceed 60; only if
                // not is a horizontal swipe tested. Example: diffY -120 with velocityY -800 gives
                // onSwipeUp.
                if (Math.abs(diffY) <= SWIPE_THRESHOLD || Math.abs(velocityY) <= SWIPE_VELOCITY_THRESHOLD) {
                    // A horizontal swipe needs X movement larger than Y movement, and both X
                    // distance and X speed above 60. Example: diffX 100, diffY 20, velocityX 500
                    // gives onSwipeRight.
                    if (Math.abs(diffX) <= Math.abs(diffY) || Math.abs(diffX) <= SWIPE_THRESHOLD || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD) {
                        return false;
                    }
                    if (diffX > 0.0f) {
                        onSwipeRight();
                    }
                    else {
                        onSwipeLeft();
                    }
                }
                else if (diffY > 0.0f) {
                    onSwipeDown();
                }
                else {
                    onSwipeUp();
                }
                return true;
            }
            catch (Exception exception) {
                // Any exception while measuring is printed, and the fling is reported as
                // unhandled.
                exception.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            onScrolled(e1,e2,distanceX,distanceY);
            // The hook only observes the scroll; the result is the default SimpleOnGestureListener
            // answer, false.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
