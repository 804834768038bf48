/*
 * Single page of a PDF shown as an image, created by PdfSlideData; every duration query returns
 * the fixed per-page duration instead of the asset-level durations the base class would compute.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class PdfImageSlideData extends ImageSlideData {
    private final long pageDuration;

    public PdfImageSlideData(DisplayData displayData, Assets item, DownloadResult fileInfo, String sourceId, long pageDuration) {
        super(displayData, item, fileInfo, sourceId);
        this.pageDuration = pageDuration;
    }

    @Override
    protected long getBaseDuration() {
        return pageDuration;
    }

    /**
     * Overridden because the base getDuration reads the shared asset's duration, which covers the
     * whole document rather than one page.
     */
    @Override
    public long getDuration() {
        return pageDuration;
    }

    @Override
    public long getSourceDuration() {
        return pageDuration;
    }
}
