package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Remote video stream (HLS, DASH or a plain URL) slide played from the asset's web link.
 */
public class VideoStreamSlideData extends RemoteVideoSlideData {
    public VideoStreamSlideData(DisplayData displayData, Assets item, boolean autoPlay) {
        super(displayData, item, autoPlay);
    }
}
