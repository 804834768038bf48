/*
 * Builds a document slide. It runs a document download task for the asset and waits for its paged
 * result, then wraps that result with a display duration and a scale. Duration comes from the
 * display data when the current type is "asset" and from the asset otherwise. Scale comes from the
 * display data unless the playlist carries options.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import download.DocumentAssetTask;
import download.PagedResult;
import download.TaskListener;

public class DocumentSlideBuilder extends SlideBuilder {
    protected final SingleEmitter cache;
    protected final TaskListener listener;

    protected DocumentSlideBuilder(DisplayData displayData, Assets assets, SingleEmitter cache, TaskListener listener) {
        super(displayData, assets);
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public PdfSlideData build() {
        // build waits for execute to return its PagedResult before the slide data is created.
        PagedResult paged = new DocumentAssetTask(assets, cache, true, listener).execute();
        return new PdfSlideData(displayData, assets, paged, getDuration(), getScale());
    }

    private long getDuration() {
        // When currentType is "asset", documentDuration is used; any other value, including null,
        // falls through to the asset's getMiliDuration value.
        if ("asset".equals(displayData.currentType)) {
            return displayData.documentDuration;
        } else {
            return assets.getMiliDuration();
        }
    }

    private String getScale() {
        String scale = displayData.scale;
        Playlists playlist = displayData.playlist;
        // Once a playlist has options, their document scale replaces the display scale even when
        // it is null or empty.
        if (playlist != null) {
            Options options = playlist.options;
            if (options != null) {
                scale = options.getScaleDocument();
            }
        }
        return scale;
    }
}
