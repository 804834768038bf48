/*
 * Video slide backed by a downloaded file, adding the asset's video status and a looping flag.
 * Playback resumes from the inherited resumePosition, which consumePosition reads and then clears
 * to -1.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class VideoSlideData extends FileSlideData {
    public final String videoStatus;
    public final boolean looping;

    public VideoSlideData(DisplayData displayData, Assets item,DownloadResult fileInfo, String sourceId, boolean exoPlayerSupported) {
        super(displayData, item, fileInfo, sourceId);
        this.videoStatus = item.mVideoStatus;
        this.looping = exoPlayerSupported;
    }

    /**
     * Reads the resume point and then sets it to -1, so a second call returns -1 until
     * resumePosition is set again.
     */
    public long consumePosition() {
        long position = getPlayedPosition();
        resumePosition = -1L;
        return position;
    }

    public long getPlayedPosition() {
        long position = resumePosition;
        long videoDuration = getSourceDuration();
        // Positions at or past the source duration return -1 so playback never starts beyond the
        // end; e.g. source 60000 with resumePosition 60000 gives -1.
        if (videoDuration > 0 && resumePosition >= videoDuration) {
            return -1L;
        } else {
            return position;
        }
    }
}
