/*
 * Holds a slide index and an offset into that slide, both fixed at construction.
 */
package app.playlist.slide;

public class ResumeRecord {
    public final int slideIndex;
    public final long offset;

    public ResumeRecord(int slideIndex, long offset) {
        this.slideIndex = slideIndex;
        this.offset = offset;
    }
}
