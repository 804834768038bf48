/*
 * Swaps the two pages in place at the halfway point of a swipe.
 */
package transition;

import android.view.View;

/**
 * Swaps the pages at once.
 */
public class NoTransition extends Transition {
    @Override
    protected void transform(View page, float position) {
        // Cancels the pager's slide, so both pages overlap.
        page.setTranslationX(-position * page.getWidth());
        // At 60% of a swipe the outgoing page (-0.6) is hidden and the incoming one (0.4) is
        // shown.
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}
