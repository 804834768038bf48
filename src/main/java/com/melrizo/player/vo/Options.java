package com.melrizo.player.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import w3.c_2;

public class Options implements Serializable {
    @c_2("bucket")
    public String           bucket;
    @c_2("scaleDocument")
    public String           scaleDocument;
    @c_2("scaleImage")
    public String           scaleImage;
    @c_2("scaleVideo")
    public String           scaleVideo;
    @c_2("shuffle")
    public boolean          shuffle;
    @c_2("normalDuration")
    public int              normalDuration;
    @c_2("slideDuration")
    public int              slideDuration;
    @c_2("defaultTransition")
    public String           defaultTransition;
    @c_2("stretchImages")
    public Boolean          stretchImages;
    @c_2("stretchDocuments")
    public Boolean          stretchDocuments;
    @c_2("backgroundAudio")
    public String           backgroundAudio;
    @c_2("backgroundAudioType")
    public String           backgroundAudioType;
    @c_2("backgroundAudioAWSS3ID")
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

    /**
     * Returns the S3 id only when isBgMp3() holds; otherwise it returns null.
     */
    public String getBgMp3Id() {
        if (isBgMp3()) {
            return backgroundAudioAWSS3ID;
        }

        return null;
    }

    /**
     * True only when the type name equals MP3's exactly and the id is neither null nor empty.
     * Calling equals on the constant keeps a null backgroundAudioType from throwing.
     */
    public boolean isBgMp3() {
        return BackgroundAudioType.MP3.getName()
                                      .equals(backgroundAudioType) && !TextUtils.isEmpty(
            backgroundAudioAWSS3ID);
    }

    /**
     * An explicit scaleDocument wins. Only when it is null or empty does stretchDocuments pick
     * Stretch over Fit.
     */
    public String getScaleDocument() {
        if (!TextUtils.isEmpty(scaleDocument)) {
            return scaleDocument;
        }

        return (stretchDocuments ? ScaleImageType.Stretch : ScaleImageType.Fit).getName();
    }

    public String getScaleImage() {
        if (!TextUtils.isEmpty(scaleImage)) {
            return scaleImage;
        }

        return (stretchImages ? ScaleImageType.Stretch : ScaleImageType.Fit).getName();
    }

    /**
     * Videos have no stretch flag, so an empty scaleVideo always falls back to Fit.
     */
    public String getScaleVideo() {
        if (!TextUtils.isEmpty(scaleVideo)) {
            return scaleVideo;
        }

        return ScaleImageType.Fit.getName();
    }

    /**
     * Linear search by uid that returns the first match. Returns null when metaData is null or
     * nothing matches.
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
