package app.player.ui;

import AppResources.BoolIds;

import android.content.Context;

import com.google.android.exoplayer2.k_2;
import com.melrizo.player.App;
import com.melrizo.player.util.CacheCleaner;

/**
 * Counts player errors and clears the cache once too many have occurred.
 */
public class PlayerErrorHandler {

    private final Context appContext;
    private final boolean clearCacheEnabled;

    private int errorCount;

    /**
     * The cache-clearing flag is read once from resources. Changing it requires a new instance.
     */
    public PlayerErrorHandler() {
        appContext = App.getInstance().getApplicationContext();
        clearCacheEnabled = appContext.getResources().getBoolean(BoolIds.clear_cache);
    }

    /**
     * Only these two codes are counted. All other codes leave the count unchanged.
     */
    private boolean isRetryableError(int errorCode) {
        return errorCode == 4003
                || errorCode == 4001;
    }

    private void clearCacheIfNeeded() {
        if (!clearCacheEnabled) {
            return;
        }
        // The cache is cleared from the sixth counted error on, and again on every later one,
        // until resetErrorCount.
        if (errorCount > 5) {
            CacheCleaner.clear(appContext);
        }
    }

    /**
     * Creates and configures the player instance.
     *
     * @param appContext context used to build the player
     * @return configured player instance
     */
    public k_2 createPlayer(Context appContext) {
        // This uses the parameter, which shadows the field, not the stored application context.
        final a1.n_2 trackSelector = new a1.n_2(appContext)
                .k(true)
                .i();

        final k_2 player = new k_2.b_2(appContext, trackSelector)
                        .j(1000L)
                        .e();


        return player;
    }

    /**
     * Counts matching player errors and clears the cache when needed.
     */
    public void onPlayerError(int errorCode) {
        if (!isRetryableError(errorCode)) {
            return;
        }
        errorCount++;
        clearCacheIfNeeded();
    }

    /**
     * Resets internal error tracking state.
     */
    public void resetErrorCount() {
        errorCount = 0;
    }
}
