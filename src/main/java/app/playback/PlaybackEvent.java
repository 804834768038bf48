package app.playback;

/**
 * One payload from a sensor or the camera, handed to the trigger rules of the current asset.
 */
public class PlaybackEvent {
  public final String type;
  public final String value;

  public PlaybackEvent(String type, String value) {
    this.type = type;
    this.value = value;
  }
}
