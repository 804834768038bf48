/*
 * A ViewPager that shows every touch to a TouchGestureHandler before normal handling, and whose
 * swiping stays off until setSwipeEnable(true). When a scroll settles, the handler is told which
 * page is now current.
 */
package com.melrizo.player.view.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The zone's pager. Swiping can be turned off, touches go to a TouchGestureHandler, and the
 * scroller can be replaced.
 */
public class DisplayViewPager extends ViewPager {
    private final TouchGestureHandler gestureHandler;
    /**
     * False by default, so drags never move the pager; setCurrentItem still changes pages from
     * code.
     */
    private boolean swipeEnabled;

    public DisplayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureHandler = new TouchGestureHandler(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    gestureHandler.onPageReleased(getCurrentItem());
                }
            }
        });
    }

    public void setViewPagerScroller(Scroller scroller) {
        try {
            // mScroller is a private ViewPager field reached by reflection; if it can't be found
            // or set, the error is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnTouchCallback(TouchGestureHandler.TouchCallback callback) {
        gestureHandler.setTouchCallback(callback);
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void selectItem(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }

    public void jumpTo(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called for every event before the pager looks at it, whether or not swiping is on.
        gestureHandler.onTouch(getCurrentItem(), ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the pager neither takes touches from its pages nor handles them
        // itself, so children still get taps.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
