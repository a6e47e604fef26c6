/*
 * Converts touch events on a view into long-press and horizontal swipe callbacks. onTouch records
 * the touched view and passes each event to a GestureDetector, whose inner listener sorts the
 * events: a long press calls onContextMenu with the recorded view, and a fling calls onSwipeRight
 * or onSwipeLeft. Subclasses override the protected hooks to react.
 */
package com.melvitix.software.branenia.presentation.listeners;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture listener for swipe, and long press
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    /**
     * Overwritten on each onTouch call, because onLongPress receives only a MotionEvent and needs
     * this field to know the view.
     */
    private View viewItem;

    protected OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.viewItem = v;
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling must exceed both limits: horizontal travel in pixels and horizontal fling speed
         * in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 200;

        @Override
        public void onLongPress(MotionEvent event) {
            Log.i("", "");
            onContextMenu(viewItem);
        }

        @Override
        public boolean onFling(
                MotionEvent event1,
                MotionEvent event2,
                float velocityX,
                float velocityY
        ) {
            boolean result = false;
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // Horizontal movement must outweigh vertical: 150 px right and 40 px down at 300
                // px/s calls onSwipeRight, while 150 px right and 180 px down does nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    protected void onContextMenu(View viewItem) {
        //Override this method or overwrite the onTouch method.
    }

    private void onSwipeRight() {
    }

    protected void onSwipeLeft() {
        //Override this method or overwrite the onTouch method.

    }

}
