/*
 * Multi-page PDF slide: the constructor splits a source duration over the rendered page files,
 * then builds one PdfImageSlideData per page, and expand hands those page slides to the caller in
 * place of this one. getStartPage and consumeStartPage turn the inherited resumePosition into a
 * page index and the time left on that page; consumeStartPage also clears the position.
 * pageDuration must be set before createPageSlides runs, since each page slide copies it.
 */
package com.melrizo.player.view.slide.data;

import download.PagedResult;
import download.DownloadResult;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfSlideData extends FileSlideData {
    public final int pageCount;
    public long pageDuration;
    public final List pageFiles;
    private final long totalDuration;
    private final List pageSlides;

    public PdfSlideData(DisplayData displayData, Assets item, PagedResult fileInfo, long srcDuration, String sourceId) {
        super(displayData, item, fileInfo, sourceId);
        // A null page list counts as zero pages, which the duration math below relies on.
        this.pageCount = fileInfo.pages != null ? fileInfo.pages.size() : 0;
        this.pageFiles = fileInfo.pages;

        // Order matters: pageDuration feeds totalDuration and is copied into each page slide.
        this.pageDuration = computePageDuration(srcDuration, pageCount);
        // The total is at least the source duration; e.g. srcDuration 10000 over 5 pages gives
        // 2000, raised to the 4000 floor, and a total of 20000.
        this.totalDuration = Math.max(pageDuration * pageCount, srcDuration);
        this.pageSlides = createPageSlides(displayData);
    }

    private List createPageSlides(DisplayData displayData) {
        List slides = new ArrayList<>();
        if (pageFiles == null || pageFiles.isEmpty()) {
            return slides;
        }
        int total = pageFiles.size();
        for (int i = 0; i < total; i++) {
            File pageFile = (File) pageFiles.get(i);
            // Page slides share this slide's assets and mediaType, each with its own page file in
            // a new DownloadResult.
            SlideData pageSlide = new PdfImageSlideData(displayData, assets, new DownloadResult(mediaType, pageFile), scaleType, pageDuration);
            // Each page gets the parent key plus "_" and its index, so pages are told apart by
            // SlideData.equals.
            pageSlide.uniqueKey = uniqueKey + "_" + i;
            slides.add(pageSlide);
        }
        return slides;
    }

    /**
     * Floor of 4000 ms per page; with zero pages the division is skipped and 4000 is returned.
     */
    private long computePageDuration(long srcDuration, int numberOfPage) {
        return Math.max(4000, numberOfPage > 0 ? srcDuration / numberOfPage : 0);
    }

    @Override
    public List expand() {
        // Falls back to the base one-item list holding this slide when there are no pages.
        if (pageSlides != null && !pageSlides.isEmpty()) {
            return pageSlides;
        }
        return super.expand();
    }

    public StartPage getStartPage() {
        if (resumePosition > 0) {
            // Example: pageDuration 4000 and resumePosition 9000 give page 2 with 3000 ms left
            // (4000 minus 1000).
            int pos = (int) (resumePosition / pageDuration);
            long dur = pageDuration - (resumePosition % pageDuration);
            // A position past the last page restarts at page 0 with a full page duration.
            if (pos >= pageCount) {
                pos = 0;
                dur = pageDuration;
            }
            return new StartPage(pos, dur);
        } else {
            return new StartPage(0, pageDuration);
        }
    }

    @Override
    public boolean hasFile() {
        // Checks only the page files; with no pages it returns true without looking at the PDF
        // file itself.
        if (pageFiles != null && !pageFiles.isEmpty()) {
            for (File file : (List<File>) pageFiles) {
                if (file == null || !file.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected long getBaseDuration() {
        return totalDuration;
    }

    @Override
    public long getSourceDuration() {
        // Can exceed srcDuration because of the 4000 ms page floor, e.g. 3 pages from 6000 gives
        // 12000.
        return pageCount * pageDuration;
    }

    public File getPageFile(int position) {
        // Returns null past the end or when there are no pages; position must not be negative.
        return pageFiles != null && position < pageFiles.size() ? (File) pageFiles.get(position) : null;
    }

    /**
     * Resets resumePosition to 0 after reading, so a second call starts at page 0.
     */
    public StartPage consumeStartPage() {
        StartPage startPage = getStartPage();
        resumePosition = 0;
        return startPage;
    }

    /**
     * Immutable pair of a page index and the milliseconds to show that page.
     */
    public static class StartPage {
        public final int position;
        public final long duration;

        public StartPage(int position, long duration) {
            this.position = position;
            this.duration = duration;
        }

        public String toString() {
            return "StartPage{position=" + this.position + ", duration=" + this.duration + '}';
        }
    }
}
