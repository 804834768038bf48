/*
 * Abstract serializable base for what the player shows, with a static check for whether switching
 * from one value to another changes the displayed content.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;

public abstract class PlayerData implements Serializable {
    public       DeviceData                    deviceData;
    public       KioskPlayer                   kioskPlayer;
    public       KioskAsset kioskAsset;
    public       boolean                       isSupportAudio;
    public       boolean                       isSubResumeOnNext;

    /**
     * Two SplitScreenAssets differ when their ids differ. Two DisplayData differ when currentType
     * differs or, for "asset" and "playlist", when the matching id differs. Any other pairing,
     * including a null argument, counts as a change.
     */
    public static boolean isChange(PlayerData data1, PlayerData data2) {
        String id1 = null;
        String id2 = null;
        if (data1 instanceof SplitScreenAsset && data2 instanceof SplitScreenAsset) {
            id1 = ((SplitScreenAsset)data1).id;
            id2 = ((SplitScreenAsset)data2).id;
        }
        else if(data1 instanceof DisplayData && data2 instanceof DisplayData) {
            DisplayData dd1 = (DisplayData) data1;
            DisplayData dd2 = (DisplayData) data2;
            if (DeviceUtils.notEquals(dd1.currentType, dd2.currentType)) {
                return true;
            }
            switch (dd1.currentType == null ? "" : dd1.currentType) {
                case "asset": {
                    id1 = dd1.currentAssetId;
                    id2 = dd2.currentAssetId;
                    break;
                }

                case "playlist": {
                    id1 = dd1.currentPlaylistId;
                    id2 = dd2.currentPlaylistId;
                    break;
                }
                default:
                    // Matching types other than "asset" or "playlist", including both null, are
                    // treated as unchanged.
                    return false;
            }
        } else {
            return true;
        }

        return DeviceUtils.notEquals(id1, id2);
    }
}
