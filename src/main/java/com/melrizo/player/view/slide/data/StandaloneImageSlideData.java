/*
 * Image slide made from a bare file with no asset: it uses an empty Assets, a DownloadResult with
 * status 1, and a display time and cap given by the caller.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

public class StandaloneImageSlideData extends ImageSlideData {
    private final long displayDuration;

    public StandaloneImageSlideData(DisplayData displayData, File imageFile, String sourceId, long duration, long maxDuration) {
        super(displayData, Assets.empty(), new DownloadResult(1, imageFile), sourceId);
        // getPlayDuration returns the smaller of this and maxDuration when maxDuration is
        // positive, e.g. 8000 and 5000 give 5000.
        this.displayDuration = duration;
        this.maxDuration = maxDuration;
    }

    @Override
    protected long getBaseDuration() {
        return displayDuration;
    }

    @Override
    public String getTitle() {
        return file != null ? file.getName() : "";
    }
}
