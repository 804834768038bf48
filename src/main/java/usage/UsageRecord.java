package usage;

import android.text.TextUtils;

/**
 * One proof-of-play entry: an asset shown from start to end (epoch ms) for a planned duration.
 */
public class UsageRecord {
  public final String assetId;
  public final long start;
  public final long end;
  public final long duration;

  public UsageRecord(String assetId, long start, long end, long duration) {
    this.assetId = assetId;
    this.start = start;
    this.end = end;
    this.duration = duration;
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(assetId) && start > 0 && end > start;
  }
}
