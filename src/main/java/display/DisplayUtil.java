/*
 * Reads the current display metrics from the context's resources, giving width and height in
 * pixels.
 */
package display;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public abstract class DisplayUtil {
    /**
     * The screen size in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
