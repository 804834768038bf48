package app.player.ui;

import AppResources.BoolIds;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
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
        return errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED
                || errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED;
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
    public ExoPlayer createPlayer(Context appContext) {
        // This uses the parameter, which shadows the field, not the stored application context.
        final DefaultRenderersFactory trackSelector = new DefaultRenderersFactory(appContext)
                .setEnableDecoderFallback(true);

        final ExoPlayer player = new ExoPlayer.Builder(appContext, trackSelector)
                        .setReleaseTimeoutMs(1000L)
                        .build();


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
