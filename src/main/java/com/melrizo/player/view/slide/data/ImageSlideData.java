/*
 * Image slide that adds nothing to FileSlideData; it is a distinct type whose duration and file
 * handling are all inherited.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class ImageSlideData extends FileSlideData {
    public ImageSlideData(DisplayData displayData, Assets item, DownloadResult downloadResult, String sourceId) {
        super(displayData, item, downloadResult, sourceId);
    }
}
