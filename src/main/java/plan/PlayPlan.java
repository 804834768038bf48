package plan;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryData;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The slides a zone plays: their order, the cycle length (time) that sync play divides the clock
 * by, the sub-playlists by key, the play-every slides and the background audio file.
 */
public class PlayPlan {
    public final boolean resumable;
    public final boolean prebuilt;
    public final long time;
    public final List<SlideData> slides;
    public final Map slideMap;
    public final PlayEveryData playEvery;
    public final File backgroundAudioFile;

    public PlayPlan(boolean resumable, boolean prebuilt, long time, List<SlideData> slides, Map slideMap,
                    PlayEveryData playEvery, File backgroundAudioFile) {
        this.resumable = resumable;
        this.prebuilt = prebuilt;
        this.time = time;
        this.slides = slides;
        this.slideMap = slideMap;
        this.playEvery = playEvery;
        this.backgroundAudioFile = backgroundAudioFile;
    }

    public boolean isReady() {
        return slides != null && !slides.isEmpty();
    }
}
