package playback;

/**
 * A pager position to move to; instant moves jump without the scroll animation.
 */
public class SlidePage {
    public final int index;
    public final boolean instant;

    public SlidePage(int index, boolean instant) {
        this.index = index;
        this.instant = instant;
    }
}
