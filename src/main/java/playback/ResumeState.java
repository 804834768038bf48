/*
 * Immutable record of where a playlist stopped: the slide index plus the elapsed and remaining
 * time.
 */
package playback;

public class ResumeState {
    public final String playlistId;
    public final int index;
    public final long elapsed;
    public final long remaining;

    public ResumeState(String playlistId, int index, long elapsed, long remaining) {
        this.playlistId = playlistId;
        this.index = index;
        this.elapsed = elapsed;
        this.remaining = remaining;
    }
}
