/*
 * Base for slides backed by a downloaded file: the constructor copies the file and the status code
 * out of a DownloadResult, and subclasses inherit the file-based duration and file checks.
 * mediaType holds that status code, which isStreamed and isPdfFile compare against fixed values,
 * and replaceFile swaps the file in place after construction.
 */
package com.melrizo.player.view.slide.data;

import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

public abstract class FileSlideData extends SlideData {
    public File file;
    public int mediaType;
    public String scaleType;

    public FileSlideData(DisplayData displayData, Assets item, DownloadResult downloadResult, String sourceId) {
        super(displayData, item);
        this.file = downloadResult.file;
        this.mediaType = downloadResult.status;
        this.scaleType = sourceId;
    }

    public boolean isStreamed() {
        return mediaType == 3;
    }

    public boolean hasFile() {
        return file != null && file.exists();
    }

    public boolean isPdfFile() {
        return mediaType == 4;
    }

    /**
     * Updates title along with the file so getTitle shows the new asset's name; the assets field
     * itself is left unchanged.
     */
    public void replaceFile(Assets item, File file) {
        this.file = file;
        this.title = item.getName();
    }

    @Override
    protected long getBaseDuration() {
        // Falls back to 4000 ms when the file is null or missing, so a slide without its file
        // still gets a short, non-zero slot; otherwise the asset's millisecond duration is used.
        return (file != null && file.exists()) ? assets.getMiliDuration() : 4000;
    }
}
