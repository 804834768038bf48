package transition;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page animation of the slide pager. position is -1 for the page leaving to the left, 0 for the
 * page in view and 1 for the page coming from the right.
 */
public abstract class Transition implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages out of sight are reset, so a reused page starts plain.
        if (position <= -1f || position >= 1f) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setRotation(0f);
            page.setRotationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }
        page.setAlpha(1f);
        transform(page, position);
    }

    protected abstract void transform(View page, float position);
}
