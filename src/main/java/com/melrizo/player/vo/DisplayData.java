/*
 * Describes what one display zone plays: an asset or a playlist, with its scale, size and zone
 * role. It extends PlayerData, from which it reads deviceData, isSubResumeOnNext and kioskAsset.
 * Its predicates turn device and playlist settings into playback choices. When the device's
 * syncPlay is on, resume-on-next, shuffle, skip, play-every and sub-playlists are all turned off,
 * and usePrimaryZoneTiming turns off resume, shuffle, skip and play-every. deviceData must be set
 * before any predicate that reads syncPlay is called.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.CacheCleaner;

import java.util.ArrayList;
import java.util.List;

public class DisplayData extends PlayerData {
    public String currentType;
    public String currentAssetId;
    public Assets asset;
    public String currentPlaylistId;
    public Playlists playlist;
    public String scale;
    public long documentDuration;
    public boolean isPrimaryZone;
    public Size percentSize;
    public Size size;
    /**
     * Defaults to true; KioskPlayer.createDisplayData sets it to false for kiosk content.
     */
    public boolean isSupportBackgroundMusic = true;
    public boolean isSupportBackground;
    public boolean usePrimaryZoneTiming;

    /**
     * Shared final filter: syncPlay overrides any resume setting passed in.
     */
    private boolean checkResumeOnNext(boolean isResumeOnNext) {
        if (deviceData.syncPlay) {
            return false;
        }
        return isResumeOnNext;
    }

    /**
     * Precedence is: isSubResumeOnNext when true, then the playlist's resumeOnNextPlay, then
     * false. The syncPlay filter is applied last.
     */
    private boolean isPlaylistResumeOnNext() {
        boolean isResumeOnNext = false;
        if (isSubResumeOnNext) {
            isResumeOnNext = true;
        } else if (playlist != null
                && playlist.options != null) {
            isResumeOnNext = playlist.options.resumeOnNextPlay;
        }
        return checkResumeOnNext(isResumeOnNext);
    }

    /**
     * A non-null per-item value wins even when it is an explicit false; only null falls back to
     * the playlist-level rule.
     */
    public boolean isItemResumeOnNext(Boolean resumeOnNext) {
        if (resumeOnNext != null) {
            return checkResumeOnNext(resumeOnNext);
        }
        return isPlaylistResumeOnNext();
    }

    /**
     * A zone that follows the primary zone's timing never resumes, whatever the playlist says.
     */
    public boolean isResumeOnNext() {
        if (usePrimaryZoneTiming) {
            return false;
        }
        return isPlaylistResumeOnNext();
    }

    /**
     * The checks run in order and each one can return false on its own. The type comparison here
     * ignores case, while the other type checks in this class are case-sensitive.
     */
    public boolean isShuffle() {
        if (deviceData.syncPlay) {
            return false;
        }
        if (usePrimaryZoneTiming) {
            return false;
        }
        if (!"playlist".equalsIgnoreCase(currentType)) {
            return false;
        }
        if (playlist == null) {
            return false;
        }
        if (playlist.options == null) {
            return false;
        }
        return playlist.options.shuffle;
    }

    /**
     * Returns the playlist options only when the background audio type matches the MP3 or URL
     * name; in every other case it returns null, so callers must check for null.
     */
    public Options getBackgroundMusic() {
        if ("playlist".equals(currentType) && playlist != null && playlist.options != null) {
            String backgroundAudioType = playlist.options.backgroundAudioType;
            if (BackgroundAudioType.MP3.getName().equals(backgroundAudioType)
                    || BackgroundAudioType.URL.getName().equals(backgroundAudioType)) {
                return playlist.options;
            }
        }
        return null;
    }

    /**
     * Looks only at the playlist reference, not at currentType.
     */
    public boolean isPlaylist() {
        return playlist != null;
    }

    /**
     * currentType chooses whether the asset or the playlist is asked; a mismatch, such as type
     * "asset" with a null asset, gives false.
     */
    public boolean isHaveVideo() {
        if ("asset".equals(currentType) && asset != null) {
            return asset.isHaveVideo();
        } else if ("playlist".equals(currentType) && playlist != null) {
            return playlist.isHaveVideo();
        }
        return false;
    }

    public boolean isSplitScreen() {
        if (!"asset".equals(currentType) || asset == null) {
            return false;
        }
        return asset.isSplitScreen();
    }

    /**
     * Skipping and play-every share the same condition: no syncPlay, not the primary zone, and not
     * following primary-zone timing.
     */
    public boolean isSupportSkip() {
        return !deviceData.syncPlay && !isPrimaryZone && !usePrimaryZoneTiming;
    }

    public boolean isSupportPlayEvery() {
        return !deviceData.syncPlay && !isPrimaryZone && !usePrimaryZoneTiming;
    }

    public boolean isSupportSubPlaylist() {
        return !deviceData.syncPlay;
    }

    public boolean isTransparent() {
        return asset != null && asset.transparent;
    }

    @Override
    public String toString() {
        return "DisplayData{" +
                "currentType='" + currentType + '\'' +
                ", currentAssetId='" + currentAssetId + '\'' +
                ", asset=" + asset +
                ", currentPlaylistId='" + currentPlaylistId + '\'' +
                ", playlist=" + playlist +
                ", scale='" + scale + '\'' +
                ", documentDuration=" + documentDuration +
                ", percentSize=" + percentSize +
                ", isSupportBackgroundMusic=" + isSupportBackgroundMusic +
                '}';
    }

    /**
     * Gathers the files the current content uses, from the asset or the playlist depending on
     * currentType. If a kiosk with a touch-screen icon is present, it adds the MD5 hex of that
     * icon id as the icon's file name, but only when the hash is non-empty.
     */
    public List<FileUsing> getFileUsingList() {
        List<FileUsing> files = new ArrayList<>();
        if ("asset".equals(currentType) && asset != null) {
            files.addAll(asset.getFileUsingList());
        } else if ("playlist".equals(currentType) && playlist != null) {
            files.addAll(playlist.getFileUsingList());
        }
        if (kioskAsset != null && kioskAsset.isHaveKiosk()) {
            String touchScreenIconId = CacheCleaner.md5Hex(kioskAsset.getKioskTouchScreenIconId());
            if (!TextUtils.isEmpty(touchScreenIconId)) {
                files.add(new FileUsing(touchScreenIconId));
            }
        }
        return files;
    }
}
