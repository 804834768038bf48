/*
 * Base for videos played from a web link: captures the link, the asset's millisecond duration and
 * an auto-play flag, and tracks where playback should resume through the inherited resumePosition,
 * with -1 meaning no resume point.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public abstract class RemoteVideoSlideData extends SlideData {
    public final String webLink;
    public final long duration;
    public final boolean autoPlay;
    public String currentUrl;

    public RemoteVideoSlideData(DisplayData displayData, Assets item, boolean autoPlay) {
        super(displayData, item);
        this.webLink = item.webLink;
        this.duration = item.getMiliDuration();
        this.autoPlay = autoPlay;
    }

    @Override
    protected long getBaseDuration() {
        return duration;
    }

    /**
     * Reads the resume point and then sets it to -1, so later calls return -1 until resumePosition
     * is set again.
     */
    public long getStartPosition() {
        long position = getPlayedPosition();
        resumePosition = -1L;
        return position;
    }

    public long getPlayedPosition() {
        long position = resumePosition;
        long videoDuration = getSourceDuration();
        // A resume point at or past the end of the source returns -1; when the source duration is
        // 0 or less, the stored value is returned as is.
        if (videoDuration > 0 && resumePosition >= videoDuration) {
            return -1L;
        } else {
            return position;
        }
    }
}
