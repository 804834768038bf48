package transition;

import android.view.View;

/**
 * Pages flip around their vertical axis; each shows only its front half of the turn.
 */
public class FlipTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setRotationY(180f * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}
