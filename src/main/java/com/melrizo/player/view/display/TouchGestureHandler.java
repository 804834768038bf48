/*
 * Feeds touch events to a GestureDetector and reports two outcomes to a TouchCallback: a confirmed
 * single tap, and a release that ends on a different page than the touch began on. onTouch records
 * the page at ACTION_DOWN and marks ACTION_UP. onPageReleased fires the release callback only for
 * a page change, then clears the mark. setTouchCallback must be called before events arrive.
 */
package com.melrizo.player.view.display;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchGestureHandler {
    private TouchCallback listener;
    private final GestureDetector gestureDetector;
    private boolean released;
    private int touchDownIndex;

    protected void onPageReleased(int index) {
        if (released && index != touchDownIndex) {
            listener.onTouchRelease();
        }
        released = false;
    }

    public void onTouch(int pageIndex, MotionEvent event) {
        int action = event.getAction();
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownIndex = pageIndex;
        } else if (action == MotionEvent.ACTION_UP) {
            released = true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            listener.onTap();
            // Clears the release mark so a confirmed tap is not also reported as a page-change
            // release.
            released = false;
            return true;
        }
    }

    public void setTouchCallback(TouchCallback callback) {
        this.listener = callback;
    }

    public TouchGestureHandler(Context context) {
        this.gestureDetector = new GestureDetector(context, new TapListener());
    }

    public interface TouchCallback {
        void onTap();

        void onTouchRelease();
    }
}
