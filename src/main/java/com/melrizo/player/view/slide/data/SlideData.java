/*
 * Shared state and duration rules for every slide type in the player. The constructor copies
 * device, size, audio and playlist settings from DisplayData, then applyOptions picks transition
 * and timing values from the asset or from the playlist's options. Subclasses supply
 * getBaseDuration; getPlayDuration caps it by maxDuration, and expand lets one slide stand for
 * several. resumePosition, playCount and the preload fields are mutable play state that callers
 * update between plays.
 */
package com.melrizo.player.view.slide.data;

import android.text.TextUtils;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.PlaylistItemSchedule;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.Size;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class SlideData implements Serializable {
    public Assets assets;
    public DeviceData deviceData;
    public final Size percentSize;
    public final boolean resumeOnNext;
    public final String playlistId;
    public long nextPreloadTime;
    public long preloadTime;
    public int slideDuration;
    public int normalDuration;
    public int playCount;
    public String transitionType;
    public final KioskPlayer kioskPlayer;
    /**
     * Cap in ms; 0 or less means no cap in getPlayDuration and getDuration.
     */
    public long maxDuration;
    /**
     * Resume offset in ms; subclasses read and reset it, using 0 or -1 as the cleared value
     * depending on the subclass.
     */
    public long resumePosition;
    public boolean disabled;
    public boolean supportAudio;
    public boolean enabled;
    public String uniqueKey;
    protected String title;

    protected SlideData(DisplayData displayData, Assets item) {
        this.enabled = true;
        this.deviceData = displayData.deviceData;
        this.percentSize = displayData.percentSize;
        this.supportAudio = displayData.isSupportAudio;
        this.kioskPlayer = displayData.kioskPlayer;
        this.resumeOnNext = displayData.isItemResumeOnNext(item.resumeOnNextPlay);
        this.playlistId = displayData.playlist != null ? displayData.playlist._id : null;
        this.title = item.getName();
        // Must run before any use of assets, since applyOptions is what assigns that field.
        applyOptions(item, displayData.playlist != null ? displayData.playlist.options : null);
    }

    /**
     * Example: base 30000 with maxDuration 10000 gives 10000; with maxDuration 0 it gives 30000.
     */
    public long getPlayDuration() {
        long baseDuration = getBaseDuration();
        return maxDuration > 0 ? Math.min(baseDuration, maxDuration) : baseDuration;
    }

    public PlaylistItemSchedule getSchedule() {
        return assets.schedule;
    }

    public String getTitle() {
        return title;
    }

    public long getPlayInterval() {
        // playEvery is scaled by 60 and 1000, e.g. 5 gives 300000 ms; the 1000L keeps the product
        // in long.
        return assets.playEvery * 60 * 1000L;
    }

    public long getDuration() {
        // duration is scaled by 1000 and truncated, e.g. 2.5 gives 2500, then capped the same way
        // as getPlayDuration.
        long min = (long) (assets.duration * 1000.0);
        return maxDuration > 0 ? Math.min(min, maxDuration) : min;
    }

    public long getSourceDuration() {
        return (long) (assets.srcDuration * 1000.0);
    }

    protected abstract long getBaseDuration();

    /**
     * By default a one-item immutable list of this slide; folder and PDF slides return several.
     */
    public List expand() {
        return Collections.singletonList(this);
    }

    public long getPreloadTime() {
        if (disabled) {
            return 0;
        }
        // The first play (count 0 or 1) or a negative nextPreloadTime uses preloadTime; later
        // plays use nextPreloadTime.
        if (playCount <= 1 || nextPreloadTime < 0) {
            return this.preloadTime;
        } else {
            return nextPreloadTime;
        }
    }

    public void countPlay() {
        this.playCount++;
    }

    public boolean isAudioMuted() {
        return !supportAudio || deviceData.isMute;
    }

    public boolean isPeriodic() {
        return assets.playEvery > 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only uniqueKey, across all subclasses; uniqueKey must be non-null on this side.
        return o instanceof SlideData && uniqueKey.equals(((SlideData) o).uniqueKey);
    }

    public boolean hasVideo() {
        return assets.isHaveVideo();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": " + this.title;
    }

    protected void applyOptions(Assets item, Options options) {
        this.assets = item;
        this.preloadTime = assets.preload;
        this.nextPreloadTime = assets.nextPreload;
        // The asset's own settings win when it names a transition or the playlist has no options;
        // otherwise all three values come from the playlist defaults, so the two sources are never
        // mixed.
        if (!TextUtils.isEmpty(item.mTransitionType) || options == null) {
            this.transitionType = item.mTransitionType;
            this.slideDuration = item.slideDuration;
            this.normalDuration = item.normalDuration;
        } else {
            this.transitionType = options.defaultTransition;
            this.slideDuration = options.slideDuration;
            this.normalDuration = options.normalDuration;
        }
    }
}
