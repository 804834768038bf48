/*
 * Reports playback status and lets callers request or apply forward or backward, optionally
 * animated, transitions.
 */
package app.playlist.slide;

public interface PlaybackState {
    boolean isPlaybackStarted();
    boolean requestTransition(boolean forward, boolean animated);
    void applyTransition(boolean forward, boolean animated);
    boolean isWaitingForAsset();
    boolean isFinished();
}
