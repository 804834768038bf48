/*
 * Playlist options as parsed by Gson, plus getters that turn raw fields into effective settings.
 * Each scale getter returns the explicit scale string when present and otherwise derives one from
 * the older stretch flags. The background audio id is exposed only for MP3 audio, and per-playlist
 * metadata is looked up by uid.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Options implements Serializable {
    @SerializedName("bucket")
    public String           bucket;
    @SerializedName("scaleDocument")
    public String           scaleDocument;
    @SerializedName("scaleImage")
    public String           scaleImage;
    @SerializedName("scaleVideo")
    public String           scaleVideo;
    @SerializedName("shuffle")
    public boolean          shuffle;
    @SerializedName("normalDuration")
    public int              normalDuration;
    @SerializedName("slideDuration")
    public int              slideDuration;
    @SerializedName("defaultTransition")
    public String           defaultTransition;
    @SerializedName("stretchImages")
    public Boolean          stretchImages;
    @SerializedName("stretchDocuments")
    public Boolean          stretchDocuments;
    @SerializedName("backgroundAudio")
    public String           backgroundAudio;
    @SerializedName("backgroundAudioType")
    public String           backgroundAudioType;
    @SerializedName("backgroundAudioAWSS3ID")
    public String           backgroundAudioAWSS3ID;

    public boolean             resumeOnNextPlay;
    public boolean             playbackControl;
    public String              orientation;
    public boolean             inPageNav;
    public float               opacity;
    public String              iconPos;
    public String              backgroundColor;
    public List<PlaylistMetaData> metaData;
    public ApplyToData applyToData;

    public String getBgMp3Id() {
        if (isBgMp3()) {
            return backgroundAudioAWSS3ID;
        }

        return null;
    }

    /**
     * The constant's name is compared first, so a null backgroundAudioType gives false instead of
     * throwing; an MP3 type with an empty id also gives false.
     */
    public boolean isBgMp3() {
        return BackgroundAudioType.MP3.getName()
                                      .equals(backgroundAudioType) && !TextUtils.isEmpty(
            backgroundAudioAWSS3ID);
    }

    public String getScaleDocument() {
        if (!TextUtils.isEmpty(scaleDocument)) {
            return scaleDocument;
        }

        // Fallback when scaleDocument is null or empty: only a stretchDocuments of exactly TRUE
        // picks Stretch, so both null and FALSE give Fit.
        return (Boolean.TRUE.equals(stretchDocuments) ? ScaleImageType.Stretch : ScaleImageType.Fit).getName();
    }

    public String getScaleImage() {
        if (!TextUtils.isEmpty(scaleImage)) {
            return scaleImage;
        }

        return (Boolean.TRUE.equals(stretchImages) ? ScaleImageType.Stretch : ScaleImageType.Fit).getName();
    }

    public String getScaleVideo() {
        if (!TextUtils.isEmpty(scaleVideo)) {
            return scaleVideo;
        }

        // Videos have no stretch flag to fall back on, so an empty scaleVideo yields Fit.
        return ScaleImageType.Fit.getName();
    }

    /**
     * Returns the first entry whose uid equals playlistId, or null when metaData is null or
     * nothing matches; playlistId must be non-null once the list has entries.
     */
    public PlaylistMetaData findMetaData(String playlistId) {
        if (metaData != null) {
            for (PlaylistMetaData pmd : metaData) {
                if (playlistId.equals(pmd.uid)) {
                    return pmd;
                }
            }
        }
        return null;
    }

}
