/*
 * Turns its children by a multiple of 90 degrees. When the angle is sideways, measuring swaps the
 * width and height specs, so children are sized against the turned frame. Layout places each child
 * by its gravity in that frame, maps the child's centre back into the view and sets the child's
 * rotation. setAngle asks for a new layout, so both passes run again.
 */
package com.melrizo.player.util.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its children turned by a multiple of 90 degrees, laid out by their layout_gravity in the
 * turned frame.
 */
public class RotationLayout extends FrameLayout {
    private int angle;

    public RotationLayout(Context context) {
        super(context);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        requestLayout();
    }

    private boolean isSideways() {
        // True for 90, 270, -90 and 450, because the absolute value is taken before the remainder;
        // an angle such as 45 counts as upright.
        return Math.abs(angle) % 180 == 90;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSideways()) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // super.onMeasure has just stored the size for the swapped specs, so swapping the two
            // back gives this view's own size in unturned terms.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int frameWidth = isSideways() ? height : width;
        int frameHeight = isSideways() ? width : height;
        double radians = Math.toRadians(angle);
        Rect place = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Placed by its layout_gravity in the turned frame, then its offset from the frame's
            // centre is turned by the angle, as the child itself is turned about its centre.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect frame = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                    frameWidth - getPaddingRight() - lp.rightMargin, frameHeight - getPaddingBottom() - lp.bottomMargin);
            // FrameLayout leaves gravity at -1 when none is given; that case is treated as
            // top-start, and START is resolved with this view's layout direction.
            Gravity.apply(lp.gravity == -1 ? Gravity.TOP | Gravity.START : lp.gravity, childWidth, childHeight,
                    frame, place, getLayoutDirection());
            // Example at 90 degrees in a 1000 by 600 view with no padding or margins: the frame is
            // 600 by 1000, and a 200 by 100 top-start child lands at (0,0,200,100), so dx is -200
            // and dy is -450. Turning gives left 500+450-100=850 and top 300-200-50=50, and after
            // rotating about its centre (950,100) the child covers x 900 to 1000 and y 0 to 200.
            double dx = place.exactCenterX() - frameWidth / 2.0;
            double dy = place.exactCenterY() - frameHeight / 2.0;
            int childLeft = (int) Math.round(width / 2.0 + dx * Math.cos(radians) - dy * Math.sin(radians) - childWidth / 2.0);
            int childTop = (int) Math.round(height / 2.0 + dx * Math.sin(radians) + dy * Math.cos(radians) - childHeight / 2.0);
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            child.setRotation(angle);
        }
    }
}
