/*
 * Shared base for slides backed by one downloaded file. build runs a file download task for the
 * asset with the given emitter and listener, then passes the result to the subclass's
 * buildFromFile. Subclasses only decide which slide data to make from that result.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.view.slide.data.FileSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import download.DownloadResult;
import download.FileAssetTask;
import download.TaskListener;

public abstract class FileSlideBuilder extends SlideBuilder {
    protected final SingleEmitter cache;
    protected final TaskListener listener;


    protected FileSlideBuilder(DisplayData displayData, Assets assets, SingleEmitter cache, TaskListener listener) {
        super(displayData, assets);
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public FileSlideData build() {
        // The download result is handed on unchecked, so buildFromFile receives exactly what
        // execute returned.
        DownloadResult file = new FileAssetTask(assets, cache, true, listener).execute();
        return buildFromFile(file);
    }

    protected abstract FileSlideData buildFromFile(DownloadResult file);
}
