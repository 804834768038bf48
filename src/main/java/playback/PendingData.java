package playback;

import java.util.List;

/**
 * What the primary zone last reported: its slide count (startPosition), its page and its pages.
 */
public class PendingData {
    public final int startPosition;
    public int index;
    public List slides;

    public PendingData(int startPosition, int index, List slides) {
        this.startPosition = startPosition;
        this.index = index;
        this.slides = slides;
    }
}
