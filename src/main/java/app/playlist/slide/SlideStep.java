/*
 * Pairs a step direction with a PlayEveryItem; both are set once in the constructor and never
 * change.
 */
package app.playlist.slide;

import com.melrizo.player.vo.PlayEveryItem;

public class SlideStep {
    public final int direction;
    public final PlayEveryItem playEveryItem;

    public SlideStep(int direction, PlayEveryItem playEveryItem) {
        this.direction = direction;
        this.playEveryItem = playEveryItem;
    }
}
