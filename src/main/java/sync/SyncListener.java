package sync;

/**
 * Hears the sync-play service. Each listener overrides the events it needs.
 */
public interface SyncListener {
  default void onSyncStatusChanged(int status, int result) {
  }

  default void onSyncEvent() {
  }

  default void onSyncCheck() {
  }
}
