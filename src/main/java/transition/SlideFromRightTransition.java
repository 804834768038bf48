package transition;

import android.view.View;

/**
 * The new page slides in from the right, as the pager does by itself.
 */
public class SlideFromRightTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        page.setTranslationX(0f);
    }
}
