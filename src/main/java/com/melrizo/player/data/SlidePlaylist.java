/*
 * Collects the slides of one playlist and turns them into SubPlaylistSlideData items for display.
 * With sub-playlist control on and sub-playlist data present, buildSlides emits only the first
 * rotateXItems slides, each capped at maxDurationPerItem, and getSlideAt picks later slides page
 * by page; otherwise every slide is emitted with maxDuration 0.
 */
package com.melrizo.player.data;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SubPlaylistSlideData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.PlaylistItemSchedule;
import com.melrizo.player.vo.PlaylistMetaData;
import com.melrizo.player.vo.SubPlaylistData;

import java.util.ArrayList;
import java.util.List;

public class SlidePlaylist {

    public final DisplayData displayData;
    public final String playlistUid;
    public final SubPlaylistData subPlaylistData;
    public final PlaylistItemSchedule playlistSchedule;
    /**
     * Holds SlideData; the copy constructor shares the same SlideData objects, so maxDuration set
     * by buildSlides shows in both copies.
     */
    public final List slides = new ArrayList<>();
    public boolean subPlaylistEnabled;

    public SlidePlaylist(DisplayData displayData, PlaylistMetaData playlistData, SlideData slideData) {
        this.displayData = displayData;
        this.playlistUid = playlistData.uid;
        this.subPlaylistData = playlistData.subPlaylistData;
        this.playlistSchedule = playlistData.schedule;
        this.subPlaylistEnabled = playlistData.subPlaylistControl;
        this.slides.add(slideData);
    }

    public SlidePlaylist(SlidePlaylist copy) {
        this.displayData = copy.displayData;
        this.playlistUid = copy.playlistUid;
        this.subPlaylistData = copy.subPlaylistData;
        this.playlistSchedule = copy.playlistSchedule;
        this.subPlaylistEnabled = copy.subPlaylistEnabled;
        this.slides.addAll(copy.slides);
    }

    public void addSlide(SlideData slideData) {
        slides.add(slideData);
    }

    /**
     * Writes maxDuration into the stored slides. With maxDurationPerItem 15, rotateXItems 3 and 5
     * slides, it returns 3 items of 15000 ms and stops at index 3.
     */
    public List buildSlides() {
        final List data = new ArrayList();
        final int numberOfItems = slides.size();
        for (int i = 0; i < numberOfItems; i++) {
            final SlideData slideData = (SlideData) slides.get(i);
            if (subPlaylistEnabled && subPlaylistData != null) {
                final long duration = subPlaylistData.maxDurationPerItem * 1000L;
                slideData.maxDuration = duration;
                if (i < subPlaylistData.rotateXItems) {
                    data.add(new SubPlaylistSlideData(displayData, slideData, playlistUid, i));
                } else {
                    break;
                }
            } else {
                slideData.maxDuration = 0L;
                final SubPlaylistSlideData subPlaylistSlideData =
                        new SubPlaylistSlideData(displayData, slideData, playlistUid, i);
                data.add(subPlaylistSlideData);
            }
        }
        return data;
    }

    /**
     * Turns sub-playlist mode off for good on this instance, so later getSlideAt calls return
     * null.
     */
    public List buildSlidesWithoutSubPlaylist() {
        subPlaylistEnabled = false;
        return buildSlides();
    }

    /**
     * Only applies when there are more slides than rotateXItems. With 3 and 5 slides, page 1
     * position 0 gives (0+3)%5=3 and page 2 position 1 gives (1+6)%5=2; otherwise null.
     */
    public SlideData getSlideAt(int pageInterval, int position) {
        if (subPlaylistEnabled && subPlaylistData != null &&
                slides.size() > subPlaylistData.rotateXItems) {
            int interval = subPlaylistData.rotateXItems;
            int itemCount = slides.size();
            // wraps around so later pages continue from the start of the playlist
            int pos = (position + (interval * pageInterval)) % itemCount;

            if (pos < itemCount) {
                return (SlideData) slides.get(pos);
            }
        }
        return null;
    }

    public void replaceSlides(List newList) {
        slides.clear();
        slides.addAll(newList);
    }
}
