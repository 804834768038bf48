/*
 * Holds shared time interpolators as static constants for animations, plus lerp for blending two
 * values by a fraction.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class Interpolators {
    public static final TimeInterpolator linear = new LinearInterpolator();
    public static final TimeInterpolator standardEasing = new FastOutSlowInInterpolator();
    public static final TimeInterpolator accelerateEasing = new FastOutLinearInInterpolator();
    public static final TimeInterpolator decelerateEasing = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    /**
     * Linear interpolation where t = 0 gives a and t = 1 gives b; t is not clamped, so a = 0, b =
     * 10, t = 1.5 returns 15.
     */
    public static float lerp(float a, float b, float t) {
        return a + (((b - a) * t));
    }
}
