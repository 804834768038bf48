package transition;

import android.view.View;

/**
 * The new page slides in from the left.
 */
public class SlideFromLeftTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        page.setTranslationX(-2f * position * page.getWidth());
    }
}
