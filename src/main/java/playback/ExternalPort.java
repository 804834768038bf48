/*
 * Replaces the pager's scroller so each animated page change first installs a page transformer
 * chosen from slide data.
 */
package playback;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.view.display.DisplayViewPager;
import com.melrizo.player.view.slide.data.SlideData;

import app.device.AppPreferences;

/**
 * The pager's scroller: a page change animates with the transition of the slide being left.
 */
public class ExternalPort extends Scroller {
    private final DisplayViewPager pager;
    private final SlideAdapter adapter;

    public ExternalPort(Context context, Interpolator interpolator, AppPreferences settings,
                        DisplayViewPager pager, SlideAdapter adapter) {
        super(context, interpolator);
        this.pager = pager;
        this.adapter = adapter;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With the current item already set to the target, a move from 3 to 4 has positive dx and
        // reads position 4 − 1 = 3, the page left; a move from 4 back to 3 reads 3 + 1 = 4.
        SlideData slide = adapter.getSlideData(pager.getCurrentItem() - Integer.signum(dx));
        // An out-of-range position gives no slide and keeps the previous transformer.
        if (slide != null) {
            pager.setPageTransformer(false, DeviceUtils.getTransition(slide.transitionType));
        }
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
