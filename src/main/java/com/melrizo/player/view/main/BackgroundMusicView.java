/*
 * Plays background music from either a local file, through a looping MediaPlayer, or a URL loaded
 * into a WebView that is reloaded every 28800 seconds (8 hours). Each play call first stops
 * whatever was playing, so only one source is live at a time. The active and paused flags drive
 * the state: pause tears down the WebView but only pauses the player, and resume reloads the page
 * from the remembered musicUrl or restarts the player. stop releases both sources and clears the
 * flags.
 */
package com.melrizo.player.view.main;

import app.player.ui.WebViewHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.view.base.BaseWebView;
import com.melrizo.player.view.base.BaseWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BackgroundMusicView extends FrameLayout
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Kept through pause so resume can load the page again; cleared by stop.
     */
    private String musicUrl;
    private MediaPlayer mediaPlayer;
    private BaseWebView webView;
    /**
     * True once a play call has set up a source; false after stop or a failed file setup.
     */
    private boolean active;
    private boolean paused;
    /**
     * Periodic reload subscription; disposed before a new one is scheduled and whenever the
     * WebView is destroyed.
     */
    Disposable reloadTimer;

    public BackgroundMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createWebView() {
        // Create layout
        webView = new BaseWebView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(webView, params);

        // Config webview
        DeviceUtils.setDebuggingEnabled(webView, true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Disable overscroll
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void recreateWebView() {
                super.recreateWebView();
                // A recreate request from the client only destroys the view, passing true; the
                // view is not rebuilt here.
                destroyWebView(true);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the field is null the finished page belongs to a view already torn down.
                if (webView == null) {
                    clearBlankPage(view, url);
                }
            }
        });
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // With looping on, the track restarts at its end instead of stopping.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private void reloadPage(String url, Long aLong) {
        // Ticks after stop or pause find webView null or active false and do nothing.
        if (webView != null && active) {
            webView.loadUrl(url);
        }
    }

    private void scheduleReload(final String url) {
        if (reloadTimer != null) {
            reloadTimer.dispose();
            reloadTimer = null;
        }
        // 28800 s is 8 hours; the first reload comes one full period after scheduling, not at
        // once.
        reloadTimer = Observable.interval(28800L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> reloadPage(url, aLong));
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void destroyWebView(boolean needsDelay) {
        if (reloadTimer != null) {
            reloadTimer.dispose();
            reloadTimer = null;
        }
        // Errors from removal or reset are swallowed, and the field is still nulled so the old
        // view is never reused.
        try {
            // Freed webview to GC
            if (webView != null) {
                removeView(webView);
                WebViewHelper.resetWebView(webView, needsDelay);
            }
        } catch (Exception ignored) {}
        webView = null;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPlaying() {
        return active && !paused;
    }

    /**
     * The volume is a percentage, 0 to 100, and applies to a file source only.
     */
    public void setVolume(String volume) {
        if (mediaPlayer != null && !TextUtils.isEmpty(volume)) {
            // Example: "75" gives 0.75 on both channels; a non-numeric string makes parseFloat
            // throw NumberFormatException.
            float level = Float.parseFloat(volume) / 100f;
            mediaPlayer.setVolume(level, level);
        }
    }

    public void pause() {
        if (active && !paused) {
            paused = true;
            if (webView != null) {
                // Pausing a URL source discards its WebView entirely; resume loads the page again
                // from musicUrl.
                destroyWebView(false);
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void playFile(String musicPath) {
        stop();

        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        createMediaPlayer();
        try {
            mediaPlayer.setDataSource(musicPath);
            // Playback starts in onPrepared, and only if the view is still active and not paused.
            // An IOException from setDataSource is logged, the player is released and the view
            // stays inactive.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Touch the cache file
        File cacheFile = new File(musicPath);
        CacheCleaner.touchFile(cacheFile);

        active = true;
    }

    public void playUrl(String url) {
        stop();

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set after stop, which clears musicUrl.
        musicUrl = url;
        if (webView == null) {
            createWebView();
        }
        webView.stopLoading();
        webView.loadUrl(url);
        scheduleReload(url);

        active = true;
    }

    public void resume() {
        if (active && paused) {
            paused = false;
            // playUrl runs stop first, but its argument is already evaluated, so the remembered
            // URL survives and active is set again. For a file source musicUrl is null, so only
            // the player is restarted.
            if (musicUrl != null && webView == null) {
                playUrl(musicUrl);
            }
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    public void stop() {
        releasePlayer();
        destroyWebView(false);
        musicUrl = null;
        paused = false;
        active = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If preparation finishes during a pause or after stop, playback does not start.
        if (mediaPlayer != null && active && !paused) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {}

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false lets MediaPlayer go on to call onCompletion, which does nothing here.
        return false;
    }
}
