/*
 * Reports elapsed time and current position, and seeks to a position.
 */
package app.playlist.slide;

public interface SlideTimeProvider {
    long getElapsedMillis();
    SlidePosition getCurrentPosition();
    void seekTo(int position, boolean smooth);
}
