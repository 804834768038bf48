package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A kiosk session a page opens: its players (args) under one sid. parentSid and parentPlayerTag
 * are set on the device when the session is opened from a player of another session.
 */
public class KioskSession implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("sid")
    public String sid;
    @SerializedName("args")
    public List<KioskPlayer> args;

    public String parentSid;
    public String parentPlayerTag;

    /**
     * The session's own player with the same id as the given one, or null.
     */
    public KioskPlayer getKioskPlayer(KioskPlayer player) {
        return player != null ? getKioskPlayerById(player.getId()) : null;
    }

    public KioskPlayer getKioskPlayerById(String playerId) {
        if (args != null && playerId != null) {
            for (KioskPlayer p : args) {
                if (playerId.equals(p.getId())) {
                    return p;
                }
            }
        }
        return null;
    }
}
