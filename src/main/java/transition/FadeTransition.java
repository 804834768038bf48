/*
 * Cross-fades two pages that stay in place over each other.
 */
package transition;

import android.view.View;

/**
 * Cross-fades the pages in place.
 */
public class FadeTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        // Cancels the pager's own slide, so the page stays where it is.
        page.setTranslationX(-position * page.getWidth());
        // At position 0.25 the alpha is 0.75, and at 1 the page is invisible.
        page.setAlpha(1f - Math.abs(position));
    }
}
