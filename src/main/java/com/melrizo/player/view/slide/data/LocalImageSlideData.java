/*
 * Image slide built from a local file: it wraps the file in a DownloadResult with status 1 and
 * fixes its duration at construction from the asset's image duration setting.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

public class LocalImageSlideData extends ImageSlideData {
    private final long displayDuration;

    public LocalImageSlideData(DisplayData displayData, Assets item, File file, String sourceId) {
        super(displayData, item, new DownloadResult(1, file), sourceId);
        displayDuration = computeImageDuration(item);
    }

    @Override
    protected long getBaseDuration() {
        return displayDuration;
    }

    /**
     * Uses the file name, or an empty string when there is no file, instead of the asset name.
     */
    @Override
    public String getTitle() {
        return file != null ? file.getName() : "";
    }

    /**
     * Scales durationImage by 1000 with a 4000 ms floor, e.g. 10 gives 10000 and 2 gives 4000; the
     * 1000L multiplier keeps the product in long.
     */
    private long computeImageDuration(Assets item) {
        return Math.max(4000, item.durationImage * 1000L);
    }
}
