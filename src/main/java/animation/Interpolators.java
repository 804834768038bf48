package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import easing.AccelerateEasing;
import easing.DecelerateEasing;
import easing.StandardEasing;

public abstract class Interpolators {
    public static final TimeInterpolator linear = new LinearInterpolator();
    public static final TimeInterpolator standardEasing = new StandardEasing();
    public static final TimeInterpolator accelerateEasing = new AccelerateEasing();
    public static final TimeInterpolator decelerateEasing = new DecelerateEasing();
    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    /**
     * Linear interpolation. A t of 0 gives a and a t of 1 gives b, so lerp(10, 20, 0.25) is 12.5.
     * t is not clamped, so values outside 0..1 extrapolate.
     */
    public static float lerp(float a, float b, float t) {
        return a + (((b - a) * t));
    }
}
