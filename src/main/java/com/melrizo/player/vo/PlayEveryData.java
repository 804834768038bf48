/*
 * Schedules recurring "play every" content. The constructor groups the slide list into items,
 * merging consecutive slides of the same sub-playlist into one item and giving every other slide
 * its own item. Both getNext methods scan the items round-robin from just after lastIndex,
 * wrapping to the start, and both read and rewrite each item's playEveryTs. getNextPlayEvery
 * returns the first item already due, while getNextPlayEveryWithSingleItem picks the item with the
 * shortest wait and reports that wait. The two methods share lastIndex and the timestamps.
 */
package com.melrizo.player.vo;

import com.melrizo.player.data.SlidePlaylist;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SubPlaylistSlideData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlayEveryData {
    public final List<SlideData>                      dataList;
    public final Map<String, SlidePlaylist>           subPlaylistMap;
    public final List<PlayEveryItem>                  itemList;
    /**
     * -1 makes the first scan start at item 0.
     */
    private      int                                  lastIndex    = -1;

    public PlayEveryData(List<SlideData> dataList, Map<String, SlidePlaylist> subPlaylistMap) {
        this.dataList = dataList;
        this.subPlaylistMap = subPlaylistMap;
        itemList = processData(dataList, subPlaylistMap);
    }

    /**
     * An item is due when playEveryTs + period < now + bonusTime: stamped at 10000 with period
     * 5000, now 14000 and bonus 2000 gives 15000 < 16000, so it is due. An unstamped item (0) is
     * stamped with the current time and reported not due, which starts its period.
     */
    private boolean checkPlayEveryNext(long bonusTime, PlayEveryItem item) {
        boolean next = false;
        if (item.playEveryTs > 0) {
            long now = System.currentTimeMillis() + bonusTime;
            if (item.playEveryTs + item.getPlayEvery() < now) {
                next = true;
            }
        } else {
            item.playEveryTs = System.currentTimeMillis();
        }
        return next;
    }

    /**
     * Returns the wait in ms, negative when overdue: stamped at 10000 with period 5000, now 12000
     * and bonus 1000 gives 15000 - 13000 = 2000. An unstamped item is stamped now and waits its
     * period less bonusTime.
     */
    private long checkPlayEveryNextWithSingleItem(long bonusTime, PlayEveryItem item) {
        long playedTime = item.playEveryTs;
        long currTs = System.currentTimeMillis();
        long next;
        if (playedTime > 0) {
            long now = currTs + bonusTime;
            next = item.playEveryTs + item.getPlayEvery() - (now);
        } else {
            item.playEveryTs = currTs;
            next = item.getPlayEvery() - bonusTime;
        }

        return next;
    }

    /**
     * Example: slides A (sub-playlist P), B (P), C (plain) and D (P) give the items [A,B], [C] and
     * [D], because a plain slide closes the open group.
     */
    private static List<PlayEveryItem> processData(List<SlideData> dataList,
                                                   Map<String, SlidePlaylist> subPlaylistMap) {
        List<PlayEveryItem> items = new ArrayList<>();
        List<SlideData> list = new ArrayList<>();
        SlidePlaylist currSubPlaylist = null;
        for (SlideData data : dataList) {
            if (data instanceof SubPlaylistSlideData) {
                SlidePlaylist subPlaylist = null;
                if (subPlaylistMap != null) {
                    subPlaylist = subPlaylistMap.get(((SubPlaylistSlideData) data).slideKey);
                }
                if (currSubPlaylist != null && subPlaylist != null && currSubPlaylist.playlistUid
                    .equals(subPlaylist.playlistUid)) {
                    list.add(data);
                } else {
                    if (currSubPlaylist != null) {
                        items.add(new PlayEveryItem(list, currSubPlaylist));
                        list = new ArrayList<>();
                        currSubPlaylist = null;
                    }
                    // A sub-playlist slide that is not found in subPlaylistMap, or any
                    // sub-playlist slide when the map is null, still closes the open group but
                    // joins no item.
                    if (subPlaylist != null) {
                        list.add(data);
                        currSubPlaylist = subPlaylist;
                    }
                }
            } else {
                if (currSubPlaylist != null) {
                    items.add(new PlayEveryItem(list, currSubPlaylist));
                    list = new ArrayList<>();
                    currSubPlaylist = null;
                }
                items.add(new PlayEveryItem(Collections.singletonList(data), null));
            }
        }

        if (currSubPlaylist != null) {
            items.add(new PlayEveryItem(list, currSubPlaylist));
        }
        return items;
    }

    /**
     * Returns null when no item is due or the list is empty; the scan stops at the first due item,
     * so later items are neither checked nor stamped.
     */
    public PlayEveryItem getNextPlayEvery(long bonusTime) {
        PlayEveryItem nextItem = null;
        if (itemList.size() > 0) {
            int nextIndex = -1;
            for(int i = lastIndex +1; i < itemList.size(); i++){
                PlayEveryItem item = itemList.get(i);
                if(checkPlayEveryNext(bonusTime, item)){
                    nextIndex = i;
                    break;
                }
            }
            if(nextIndex == -1){
                for(int i = 0; i <= lastIndex; i++){
                    PlayEveryItem item = itemList.get(i);
                    if(checkPlayEveryNext(bonusTime, item)){
                        nextIndex = i;
                        break;
                    }
                }
            }
            if(nextIndex != -1){
                lastIndex = nextIndex;
                PlayEveryItem item = itemList.get(nextIndex);
                nextItem = item;
            }
        }

        if (nextItem != null) {
            // Moves the stamp to when this item's playback ends (now + bonusTime + total
            // duration), so its next period counts from that point.
            nextItem.playEveryTs = System.currentTimeMillis() + bonusTime + nextItem.getInterval();
        }
        return nextItem;
    }

    /**
     * Checks and stamps every item, and may return one whose wait is still positive; the caller
     * gets that wait alongside it.
     */
    public PlayEveryWithSingleItem getNextPlayEveryWithSingleItem(long bonusTime) {
        PlayEveryItem nextItem = null;
        long nextMinWaitTime = Long.MAX_VALUE;
        if (itemList.size() > 0) {
            int nextIndex = -1;
            for(int i = lastIndex +1; i < itemList.size(); i++){
                PlayEveryItem item = itemList.get(i);
                long next = checkPlayEveryNextWithSingleItem(bonusTime, item);
                // Strict < keeps the earliest item in scan order among equal waits.
                if(next < nextMinWaitTime){
                    nextMinWaitTime = next;
                    nextIndex = i;
                }
            }
            for(int i = 0; i <= lastIndex; i++){
                PlayEveryItem item = itemList.get(i);
                long next = checkPlayEveryNextWithSingleItem(bonusTime, item);
                if(next < nextMinWaitTime){
                    nextMinWaitTime = next;
                    nextIndex = i;
                }
            }
            if(nextIndex != -1){
                lastIndex = nextIndex;
                PlayEveryItem item = itemList.get(nextIndex);
                nextItem = item;
            }
        }

        if (nextItem != null) {
            // With a wait of 3000, interval 10000, now 100000 and bonus 0 the stamp is 113000; an
            // overdue (negative) wait adds nothing.
            nextItem.playEveryTs =
                    System.currentTimeMillis() + bonusTime + nextItem.getInterval() + (nextMinWaitTime > 0 ? nextMinWaitTime : 0);
        }

        return new PlayEveryWithSingleItem(nextItem, nextMinWaitTime);
    }

    @Override
    public String toString() {
        return "DisplayDataEvery{" + "lastIndex=" + lastIndex + ", dataList=" + dataList +
            ", subPlaylistMap=" + (subPlaylistMap != null ? subPlaylistMap.size() : "null") + '}';
    }
}
