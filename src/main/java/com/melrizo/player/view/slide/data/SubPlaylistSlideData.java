/*
 * Wrapper that places another slide at a position inside a sub-playlist: title, duration and base
 * duration are delegated to the wrapped slide, while equality uses the slide key and index. wrap
 * swaps in a new inner slide, hands it this wrapper's cap and reapplies transition and timing
 * options from the new slide's asset.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

public class SubPlaylistSlideData extends SlideData {
    public final int slideIndex;
    public final String slideKey;
    public SlideData wrappedSlide;
    private final Options options;

    public SubPlaylistSlideData(DisplayData displayData, SlideData wrappedSlide, String slideKey, int position) {
        super(displayData, wrappedSlide.assets);
        this.wrappedSlide = wrappedSlide;
        // The wrapper starts with the inner slide's cap; wrap later pushes this value down to each
        // new inner slide.
        this.maxDuration = wrappedSlide.maxDuration;
        this.options = displayData.playlist != null ? displayData.playlist.options : null;
        this.slideKey = slideKey;
        this.slideIndex = position;
    }

    @Override
    protected long getBaseDuration() {
        return wrappedSlide.getBaseDuration();
    }

    @Override
    public String getTitle() {
        return wrappedSlide.getTitle();
    }

    @Override
    public long getDuration() {
        return wrappedSlide.getDuration();
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal only with the same key and index, whatever slide they wrap;
        // slideKey must be non-null.
        return obj instanceof SubPlaylistSlideData && slideKey.equals(((SubPlaylistSlideData) obj).slideKey) && slideIndex == ((SubPlaylistSlideData) obj).slideIndex;
    }

    public void wrap(SlideData wrappedSlide) {
        wrappedSlide.maxDuration = this.maxDuration;
        this.wrappedSlide = wrappedSlide;
        // Refreshes assets, preload and transition fields from the new asset, using the options
        // captured at construction.
        applyOptions(wrappedSlide.assets, this.options);
    }
}
