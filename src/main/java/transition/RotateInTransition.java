package transition;

import android.view.View;

/**
 * Pages turn around their bottom centre while they slide.
 */
public class RotateInTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(15f * position);
    }
}
