/*
 * Wraps DrawerLayout to report a rightward swipe to a listener while the drawer checked here is
 * locked closed, without consuming or changing any touch event.
 */
package com.melrizo.player.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    /**
     * X of the last ACTION_DOWN seen while locked, in view pixels.
     */
    float touchStartX;
    private SwipeListener swipeListener;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the left drawer is locked closed (1), a rightward swipe notifies swipeListener. The event always reaches
     * super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Detect swipe gesture
        int lockMode = getDrawerLockMode(3);
        int action = ev.getAction();

        if (lockMode == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                touchStartX = ev.getX();
            } else if (action == MotionEvent.ACTION_UP) {
                // Detect left-to-right
                float diffX = ev.getX() - touchStartX;
                if (diffX > 100) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe();
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface SwipeListener {
        void onSwipe();
    }

    public void setOnSwipeWhenLockListener(SwipeListener listener) {
        swipeListener = listener;
    }
}
