package com.melrizo.player.view.main;

import M1.f_2;

import W1.G_2;

import Z1.X_2;

import a2.B_2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.A_2;

import java.util.List;

/**
 * Wraps a player set from outside. Player events reach the VideoViewListener only while one is
 * set, and release() clears it.
 */
public class VideoView extends A_2 implements Player.Listener {
    private VideoViewListener listener;

    /**
     * Starts as FIT, so setScaleType(FIT) on a fresh view returns early and never calls
     * setResizeMode. The view then keeps the mode it was inflated with.
     */
    private VideoScaleType scaleType = VideoScaleType.FIT;
    private MediaSource mediaSource;
    private ExoPlayer player;
    private boolean hasRenderedFirstFrame = false;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExoPlayer(ExoPlayer exoPlayer) {
        player = exoPlayer;
        final Player.Listener listener = this;
        // release() later passes this same listener object back to the player.
        player.n(listener);
        setPlayer(exoPlayer);
    }

    /**
     * Both getters return 0 when no player is attached, which looks the same as position or
     * duration 0.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.g0();
        }
        return 0;
    }

    public long getDuration() {
        if (player != null) {
            return player.R();
        }
        return 0;
    }

    public boolean isPlaying () {
        return player != null && player.z();
    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setScaleType(VideoScaleType type) {
        if (type == scaleType) {
            return;
        }
        scaleType = type;
        switch (type) {
            case ZOOM:
                setResizeMode(4);
                break;

            case FILL:
            // INSIDE shares FILL's resize mode only until the video size arrives. x() then either
            // scales the surface down or switches to mode 0.
            case INSIDE:
                setResizeMode(3);
                break;

            default:
                setResizeMode(0);
                break;
        }
    }

    public void setVideoPath(String videoPath) {
        playUrl(videoPath, 0);
    }

    public void setMediaSource(MediaSource mediaSource) {
        playMediaSource(mediaSource, 0);
    }

    public void setVolume(int percentage) {
        if (player == null) {
            return;
        }

        // The percentage is passed through with no range check.
        player.h(percentage);
    }

    public void pausePlayback() {
        if (player == null) {
            return;
        }

        player.j(false);
        E0();
    }

    public void play() {
        // -1 skips the seek, so playback continues from the current position.
        seekAndPlay(-1);
    }

    public void restartPlayback() {
        if (player == null) {
            return;
        }
        if (mediaSource == null) {
            return;
        }

        try {
            // Seeks to 0 and stops before preparing the same source again. setMediaSource resets
            // hasRenderedFirstFrame, so the first-frame callback fires again. Any failure is only
            // printed.
            player.W(0);
            player.stop();
            setMediaSource(mediaSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            // The view is detached before the player is touched. The finally block clears all
            // three fields even if a player call throws, so later calls hit the null guards.
            setPlayer(null);
            if (player != null) {
                player.F(this);
                player.stop();
                player.t();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listener = null;
            mediaSource = null;
            player = null;
        }
    }

    // Player.Listener methods
@Override
public void A(int repeatMode) {
    Player.Listener.super.A(repeatMode);
}

    @Override
    public void C(boolean playWhenReady, int playbackState) {
        Player.Listener.super.C(playWhenReady, playbackState);
    }

    @Override
    public void D(boolean isLoading) {
        Player.Listener.super.D(isLoading);
    }

    @Override
    public void E(int state) {
        Player.Listener.super.E(state);
    }

    @Override
    public void H(int type) {
        Player.Listener.super.H(type);
    }

    @Override
    public void I(Tracks tracks) {
        Player.Listener.super.I(tracks);
    }

    @Override
    public void J(boolean isPlaying) {
        Player.Listener.super.J(isPlaying);
    }

    @Override
    public void K() {
        Player.Listener.super.K();
    }

    @Override
    public void L() {
        Player.Listener.super.L();
    }

    @Override
    public void M(MediaItem mediaItem, int reason) {
        Player.Listener.super.M(mediaItem, reason);
    }

    @Override
    public void O(PlaybackException error) {
        // The error is printed even when no listener is set.
        error.printStackTrace();

        // A timeout error with code 1 is not passed to the listener
        if (listener != null) {
            if (error.getCause() instanceof ExoTimeoutException) {
                ExoTimeoutException timeoutError = (ExoTimeoutException) error.getCause();
                if (timeoutError.n == 1) {
                    return;
                }
            }

            listener.onPlaybackError(error);
        }
    }

    @Override
    public void P(Player.Commands playerCommands) {
        Player.Listener.super.P(playerCommands);
    }

    @Override
    public void Q(G_2 cueGroup) {
        Player.Listener.super.Q(cueGroup);
    }

    @Override
    public void U(Timeline timeline, int reason) {
        Player.Listener.super.U(timeline, reason);
    }

    @Override
    public void V(float volume) {
        Player.Listener.super.V(volume);
    }

    @Override
    public void X(int playbackState) {
        if (listener != null) {
            if (playbackState == Player.STATE_READY) {
                // This fires once per source, because playMediaSource resets the flag. The flag
                // only changes while a listener is set, so a ready state with no listener doesn't
                // consume it.
                if (!hasRenderedFirstFrame) {
                    hasRenderedFirstFrame = true;
                    listener.onFirstFrameRendered();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // No flag guards this, so it fires on every end state.
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void Y(boolean playWhenReady, int reason) {
        Player.Listener.super.Y(playWhenReady, reason);
    }

    @Override
    public void a0(DeviceInfo deviceInfo) {
        Player.Listener.super.a0(deviceInfo);
    }

    @Override
    public void b(boolean isVisible) {
        Player.Listener.super.b(isVisible);
    }

    @Override
    public void c0(MediaMetadata mediaMetadata) {
        Player.Listener.super.c0(mediaMetadata);
    }

    @Override
    public void d0(boolean shuffleModeEnabled) {
        Player.Listener.super.d0(shuffleModeEnabled);
    }

    @Override
    public void e0(int width, int height) {
        Player.Listener.super.e0(width, height);
    }

    @Override
    public void h(s1.a_2 metadata) {
        Player.Listener.super.h(metadata);
    }

    @Override
    public void i(List cues) {
        Player.Listener.super.i(cues);
    }

    @Override
    public void i0(Player player, Player.Events events) {
        Player.Listener.super.i0(player, events);
    }

    @Override
    public void j0(PlaybackException error) {
        Player.Listener.super.j0(error);
    }

    @Override
    public void o0(int index, boolean exoPlayback) {
        Player.Listener.super.o0(index, exoPlayback);
    }

    @Override
    public void q0(boolean isPlaying) {
        Player.Listener.super.q0(isPlaying);
    }

    @Override
    public void r(PlaybackParameters playbackParameters) {
        Player.Listener.super.r(playbackParameters);
    }

    @Override
    public void w(f_2 attributes) {
        Player.Listener.super.w(attributes);
    }

    @Override
    public void x(B_2 videoSize) {
        if (scaleType == VideoScaleType.INSIDE) {
            View surfaceView = getVideoSurfaceView();
            if (surfaceView != null) {
                int videoW = videoSize.n;
                int videoH = videoSize.o;
                int viewW = surfaceView.getWidth();
                int viewH = surfaceView.getHeight();

                // Only a video smaller than the surface in both dimensions is scaled. For example,
                // 640x360 in 1920x1080 gives 0.333 on each axis. A surface of width or height 0
                // never enters this branch, so there is no division by zero.
                if (videoW < viewW && videoH < viewH) {
                    surfaceView.setScaleX((float) videoW / viewW);
                    surfaceView.setScaleY((float) videoH / viewH);
                    return;
                }
            }

            // Larger videos, or the case with no surface view yet, fall back to resize mode 0.
            setResizeMode(0);
        }
    }

    @Override
    public void z(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.z(oldPosition, newPosition, reason);
    }

    // end Player.Listener methods

    public void playUrl(String videoUrl, long startTimeMs) {
        Uri uri = Uri.parse(videoUrl);
        String name = X_2.G(X_2.p0(uri));

        MediaItem mediaItem = new MediaItem.Builder()
                .h(uri)
                .e(name)
                .a();
        // A new factory is built on each call, using this view's context.
        DefaultMediaSourceFactory mediaSource = new DefaultMediaSourceFactory(getContext());
        playMediaSource(mediaSource.b(mediaItem), startTimeMs);
    }

    public void playMediaSource(MediaSource mediaSource, long startTimeMs) {
        if (player == null) {
            return;
        }
        hasRenderedFirstFrame = false;

        this.mediaSource = mediaSource;
        // Only a positive start time is passed along with the source. 0 or a negative value takes
        // the other call.
        if (startTimeMs > 0) {
            player.c(mediaSource, startTimeMs);
        } else {
            player.E(mediaSource);
        }

        // Passes false, as pausePlayback does. seekAndPlay is the path that passes true.
        player.j(false);
        player.b();
    }

    public void seekAndPlay(long seekMs) {
        if (player == null) {
            return;
        }

        // A negative seekMs keeps the current position.
        if (seekMs >= 0) {
            player.W(seekMs);
        }
        player.j(true);
        F0();
    }

    /**
     * Called from the Player.Listener methods above, and only while set.
     */
    public interface VideoViewListener {
        void onFirstFrameRendered();
        void onPlaybackEnded();
        void onPlaybackError(PlaybackException error);
    }
}
