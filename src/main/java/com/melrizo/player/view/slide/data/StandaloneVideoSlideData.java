/*
 * Video slide made from a bare file with an empty Assets; only the play-time cap comes from the
 * caller, and the title is the file name or an empty string.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

public class StandaloneVideoSlideData extends VideoSlideData {
    public StandaloneVideoSlideData(DisplayData displayData, File videoFile, String sourceId, boolean exoPlayerSupported, long maxDuration) {
        super(displayData, Assets.empty(), new DownloadResult(1, videoFile), sourceId, exoPlayerSupported);
        this.maxDuration = maxDuration;
    }

    @Override
    public String getTitle() {
        return file != null ? file.getName() : "";
    }
}
