/*
 * Web slide for YouTube content that also tracks a resume position, using 0 as the cleared value.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class YoutubeWebSlideData extends WebSlideData {
    public YoutubeWebSlideData(DisplayData displayData, Assets item) {
        super(displayData, item, null, null, null);
    }

    public void resetPosition() {
        resumePosition = 0L;
    }

    /**
     * Returns a usable position and resets it to 0, so the next call starts from the beginning.
     */
    public long consumePosition() {
        long position = getValidPosition();
        resumePosition = 0L;
        return position;
    }

    public long getValidPosition() {
        long videoDuration = getSourceDuration();
        // Positive positions at or past the source duration return 0; e.g. with a source duration
        // of 0, any positive position returns 0, while a negative one is returned as is.
        return resumePosition > 0L
                && resumePosition >= videoDuration ? 0L : resumePosition;
    }
}
