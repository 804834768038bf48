package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Remote RTSP slide played from the asset's web link.
 */
public class RtspStreamSlideData extends RemoteVideoSlideData {
    public RtspStreamSlideData(DisplayData displayData, Assets item, boolean autoPlay) {
        super(displayData, item, autoPlay);
    }
}
