/*
 * Small helpers for frame geometry: toRotationConstant turns right-angle degrees into quarter-turn
 * counts, and the map methods apply a Matrix to points or rectangles in place, overwriting the
 * objects passed in.
 */
package app.vision.frame;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public abstract class GeometryUtils {
    /**
     * Only 0, 90, 180 and 270 are accepted, giving 0, 1, 2 and 3; any other value, including 360
     * or -90, throws.
     */
    public static int toRotationConstant(int degrees) {
        if (degrees == 0) {
            return 0;
        }
        if (degrees != 90) {
            if (degrees != 180) {
                if (degrees != 270) {
                    throw new IllegalArgumentException(new StringBuilder(29).append("Invalid rotation: ").append(degrees).toString());
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    public static void mapPoint(PointF pointF, Matrix matrix) {
        float[] coordinates = {pointF.x, pointF.y};
        matrix.mapPoints(coordinates);
        pointF.set(coordinates[0], coordinates[1]);
    }

    public static void mapPoints(List list, Matrix matrix) {
        // All points are packed as x, y pairs so the matrix maps them in one call; an empty list
        // maps a zero-length array and changes nothing.
        float[] coordinates = new float[list.size() * 2];
        for (int index = 0; index < list.size(); index++) {
            coordinates[index * 2] = ((PointF) list.get(index)).x;
            coordinates[(index * 2) + 1] = ((PointF) list.get(index)).y;
        }
        matrix.mapPoints(coordinates);
        for (int index = 0; index < list.size(); index++) {
            ((PointF) list.get(index)).set(coordinates[index * 2], coordinates[(index * 2) + 1]);
        }
    }

    public static void mapRect(Rect rect, Matrix matrix) {
        RectF rectF = new RectF(rect);
        matrix.mapRect(rectF);
        // The mapped float bounds are truncated toward zero by the int casts, so 10.9 becomes 10
        // and -0.5 becomes 0.
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }
}
