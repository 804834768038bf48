/*
 * Remote video slide that adds a video id to the link, duration and auto-play flag held by
 * RemoteVideoSlideData.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class VimeoSlideData extends RemoteVideoSlideData {
    public final String videoId;

    public VimeoSlideData(DisplayData displayData, Assets item, boolean autoPlay, String videoId) {
        super(displayData, item, autoPlay);
        this.videoId = videoId;
    }
}
