/*
 * An immutable record handed along with a time, a list of slides, an untyped map and per-item
 * playback data, all set once in the constructor.
 */
package playback;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryData;

import java.util.List;
import java.util.Map;

public class SlideEvent {
    public final long time;
    public final List<SlideData> slides;
    public final Map slideMap;
    public final PlayEveryData playEvery;

    public SlideEvent(long time, List<SlideData> slides, Map slideMap, PlayEveryData playEvery) {
        this.time = time;
        this.slides = slides;
        this.slideMap = slideMap;
        this.playEvery = playEvery;
    }
}
