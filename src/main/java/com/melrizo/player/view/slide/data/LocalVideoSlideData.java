/*
 * Video slide built from a local file: it wraps the file in a DownloadResult with status 1, caps
 * play time through maxDuration derived from the asset's video duration setting, and returns a
 * base duration fixed at construction.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

public class LocalVideoSlideData extends VideoSlideData {
    private final long videoDuration;

    public LocalVideoSlideData(DisplayData displayData, Assets item, File file, String sourceId, long selectedFileWidth, boolean exoPlayerSupported) {
        super(displayData, item, new DownloadResult(1, file), sourceId, exoPlayerSupported);
        // Sets the inherited cap used by getPlayDuration; e.g. durationVideo 30 gives a 30000 ms
        // cap, and any value below 4 gives 4000.
        this.maxDuration = computeVideoDuration(item);
        this.videoDuration = selectedFileWidth;
    }

    @Override
    protected long getBaseDuration() {
        return videoDuration;
    }

    @Override
    public String getTitle() {
        return file != null ? file.getName() : "";
    }

    private long computeVideoDuration(Assets item) {
        return Math.max(4000, item.durationVideo * 1000L);
    }
}
