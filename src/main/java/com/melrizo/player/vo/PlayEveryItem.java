/*
 * One "play every" unit: a run of slides played back to back, optionally tied to a sub-playlist,
 * with the timestamp PlayEveryData uses to schedule it.
 */
package com.melrizo.player.vo;

import com.melrizo.player.data.SlidePlaylist;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SubPlaylistSlideData;

import java.util.List;

public class PlayEveryItem {
    public       long                 playEveryTs;
    public final List<SlideData>      dataList;
    public final SlidePlaylist        subPlaylist;
    /**
     * Passed to getSlideAt as the cycle number; it starts at -1 and is not changed here.
     */
    public       int                  cycleCount = -1;

    public PlayEveryItem(List<SlideData> dataList, SlidePlaylist subPlaylist) {
        this.dataList = dataList;
        this.subPlaylist = subPlaylist;
    }

    /**
     * For a sub-playlist slide at index, fetches the slide for the current cycleCount and its
     * slideIndex and wraps it in place; otherwise the slide is left unchanged.
     */
    public void checkUpdateSubPlaylist(int index) {
        SlideData data = dataList.get(index);
        if(data instanceof SubPlaylistSlideData){
            SubPlaylistSlideData subPlaylistSlide = (SubPlaylistSlideData) data;
            if(subPlaylist != null){
                SlideData slideData = subPlaylist.getSlideAt(cycleCount, subPlaylistSlide.slideIndex);
                if(slideData != null){
                    subPlaylistSlide.wrap(slideData);
                }
            }
        }
    }

    public SlideData getEveryData(int index) {
        return dataList.get(index);
    }

    public boolean isCanIncrease(int index) {
        return index + 1 < dataList.size();
    }

    /**
     * Sum of the slides' play durations; PlayEveryData adds it when it re-stamps playEveryTs.
     */
    public long getInterval() {
        long interval = 0;
        for (SlideData data : dataList) {
            interval += data.getPlayDuration();
        }
        return interval;
    }

    public long getPlayEvery() {
        // The period comes from the first slide only, so an empty dataList throws here.
        SlideData first = dataList.get(0);
        return first.getPlayInterval();
    }

    @Override
    public String toString() {
        return "PlayEveryItem{" + "dataList=" + dataList + ", subPlaylist=" + subPlaylist +
            ", cycleCount=" + cycleCount + ", playEveryTs=" + playEveryTs + '}';
    }
}
