package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes with the point where they started, in the view's coordinates. Other
 * touches go on to the view, so its own taps and scrolling keep working.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx < 0) {
                        onSwipeLeft(e1.getX(), e1.getY());
                    } else {
                        onSwipeRight(e1.getX(), e1.getY());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A swipe is no tap: the view is told the touch was cancelled instead of released.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            v.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    public void onSwipeLeft(float x, float y) {
    }

    public void onSwipeRight(float x, float y) {
    }
}
