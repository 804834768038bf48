package transition;

import android.view.View;

/**
 * Pages shrink and fade a little as they leave the centre.
 */
public class GalleryTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        float scale = 1f - 0.15f * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * Math.abs(position));
    }
}
