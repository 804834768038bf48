/*
 * Builds split-screen slide data by running a split-screen download task for the asset and
 * wrapping its result together with the display data and asset. The emitter and listener chosen by
 * the factory are passed straight to that task.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import download.DownloadResult;
import download.SplitScreenTask;
import download.TaskListener;

public class SplitScreenSlideBuilder extends SlideBuilder {
    private final SingleEmitter cache;
    private final TaskListener listener;

    protected SplitScreenSlideBuilder(DisplayData displayData, Assets assets, SingleEmitter cache, TaskListener listener) {
        super(displayData, assets);
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public SplitScreenSlideData build() {
        // build waits for execute to return before the slide data is created.
        DownloadResult file = new SplitScreenTask(assets, cache, true, listener).execute();
        return new SplitScreenSlideData(displayData, assets, file);
    }
}
