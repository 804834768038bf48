/*
 * Base holder for the asset id that a device resolves to.
 */
package app.playback;

public abstract class AssetRef {
  public final String assetId;

  public AssetRef(String assetId) {
    this.assetId = assetId;
  }
}
