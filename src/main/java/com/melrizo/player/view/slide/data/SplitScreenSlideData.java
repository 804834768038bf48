/*
 * Slide that shows several zones at once: the constructor builds a SplitScreenAsset from the item
 * for the current device and display, marks heavy layouts and passes the resume flag down to the
 * zones. Its duration is the asset's millisecond duration, fixed at construction.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import android.text.TextUtils;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.SplitScreenAsset;

public class SplitScreenSlideData extends SlideData {
    public final boolean isHeavy;
    public final SplitScreenAsset splitScreenAsset;
    public final DownloadResult fileInfo;
    private final long duration;

    public SplitScreenSlideData(DisplayData displayData, Assets item, DownloadResult fileInfo) {
        super(displayData, item);
        this.duration = item.getMiliDuration();
        // Sets backGroundMusicZone to -1 on the shared Assets object before the split asset is
        // built from it.
        item.backGroundMusicZone = -1;
        this.splitScreenAsset = item.getSplitScreenAsset(deviceData, displayData.isSupportAudio, displayData.kioskPlayer, displayData.size);
        // Heavy when the item counts four or more heavy zones.
        this.isHeavy = item.zoneHeavyCount() >= 4;
        // Sub-zones resume on next only when the item has no id and this slide resumes on next.
        this.splitScreenAsset.isSubResumeOnNext = TextUtils.isEmpty(item._id) && this.resumeOnNext;
        this.fileInfo = fileInfo;
    }

    @Override
    protected long getBaseDuration() {
        return duration;
    }
}
