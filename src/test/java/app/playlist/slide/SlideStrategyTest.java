/*
 * Checks SlideStrategy.nextSlide on plain image slides. Each call is given the previous SlideItem,
 * so the calls in a test must run in sequence. A sequential playlist goes from its last index back
 * to 0 moving forward. A play-every slide that is due is inserted before the next regular slide,
 * and no regular slide is skipped.
 */
package app.playlist.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.PlayEveryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import download.DownloadResult;

/**
 * The order rules of the playlist strategies, on plain slides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideStrategyTest {

    /**
     * Shared by every slide. Each test sets its deviceData before creating slides.
     */
    private final DisplayData displayData = new DisplayData();

    /**
     * playEveryMinutes becomes the asset's playEvery. 0 marks a regular slide, and 1 the slide
     * that becomes due after a minute.
     */
    private SlideData slide(String id, int playEveryMinutes) {
        Assets asset = new Assets();
        asset._id = id;
        asset.playEvery = playEveryMinutes;
        return new ImageSlideData(displayData, asset, new DownloadResult(0), null);
    }

    @Test
    public void sequentialWrapsForwardFromTheLastPosition() {
        displayData.deviceData = DeviceData.fromLocal();
        List<SlideData> slides = new ArrayList<>(Arrays.asList(slide("a", 0), slide("b", 0), slide("c", 0)));
        SlideStrategy strategy = SlideStrategy.create(slides, false, null);
        int last = strategy.getSlideCount() - 1;

        // The inner call gives the slide at last - 1. The outer call, given that item as the
        // previous one, gives lastItem, which has index 2 for three slides.
        SlideItem lastItem = strategy.nextSlide(last, last - 1, 0L, strategy.nextSlide(last - 1, last - 1, 0L, null, null), null);
        // Asking for position 0 after index 2 must give index 0 with direction 1 rather than
        // stepping backward.
        SlideItem wrapped = strategy.nextSlide(0, last, 0L, lastItem, null);

        assertEquals(2, lastItem.index);
        assertEquals(0, wrapped.index);
        assertEquals(1, wrapped.direction);
    }

    @Test
    public void dueStepInsertsThePlayEverySlideBeforeTheNextOne() {
        displayData.deviceData = DeviceData.fromLocal();
        SlideData a = slide("a", 0), b = slide("b", 0), c = slide("c", 0), every = slide("p", 1);
        PlayEveryData playEvery = new PlayEveryData(Collections.singletonList(every), new HashMap<>());
        SlideStrategy strategy = SlideStrategy.create(new ArrayList<>(Arrays.asList(a, b, c)), false, playEvery);

        SlideItem first = strategy.nextSlide(0, 0, 0L, null, null);
        SlideItem second = strategy.nextSlide(1, 0, 0L, first, null);
        // one minute has passed since the play-every slide was first checked
        playEvery.itemList.get(0).playEveryTs = System.currentTimeMillis() - 61_000L;
        // The third step returns the play-every slide instead of c. The fourth step then returns
        // c, so the regular order resumes where it left off.
        SlideItem third = strategy.nextSlide(2, 1, 0L, second, null);
        SlideItem fourth = strategy.nextSlide(3, 2, 0L, third, null);

        assertSame(a, first.getSlide());
        assertSame(b, second.getSlide());
        assertSame(every, third.getSlide());
        assertSame(c, fourth.getSlide());
    }
}
