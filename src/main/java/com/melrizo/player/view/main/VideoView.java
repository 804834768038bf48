/*
 * PlayerView subclass that drives an ExoPlayer supplied from outside and reports to one
 * VideoViewListener. playUrl and playMediaSource load the media and prepare the player paused;
 * playback starts only through seekAndPlay or play. The last MediaSource is kept so
 * restartPlayback can reload it. release unbinds the view and drops its references, leaving the
 * player stopped and emptied but not released. Of the Player.Listener overrides, only the error,
 * playback-state and video-size events carry logic; the rest call the interface defaults.
 */
package com.melrizo.player.view.main;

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
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public class VideoView extends PlayerView implements Player.Listener {
    private VideoViewListener listener;

    /**
     * setScaleType returns early when the type is unchanged. Calling setScaleType(FIT) on a new
     * view therefore never calls setResizeMode, and PlayerView's own resize mode stays in effect.
     */
    private VideoScaleType scaleType = VideoScaleType.FIT;
    private MediaSource mediaSource;
    private ExoPlayer player;
    /**
     * Cleared by every load and set on the first STATE_READY afterwards, so onFirstFrameRendered
     * fires once per loaded source.
     */
    private boolean hasRenderedFirstFrame = false;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This view registers itself as a listener on the given player, so the player must be
     * non-null. release removes the listener again.
     */
    public void setExoPlayer(ExoPlayer exoPlayer) {
        player = exoPlayer;
        final Player.Listener listener = this;
        player.addListener(listener);
        setPlayer(exoPlayer);
    }

    /**
     * With no player, both getters report 0 instead of throwing.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (player != null) {
            // ExoPlayer returns C.TIME_UNSET here while the duration is not yet known, so callers
            // cannot treat every result as a length.
            return player.getDuration();
        }
        return 0;
    }

    public boolean isPlaying () {
        return player != null && player.isPlaying();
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
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                break;

            case FILL:
            // INSIDE shares FILL's resize mode only until the video size arrives. onVideoSizeChanged
            // then either scales the surface down or switches to RESIZE_MODE_FIT.
            case INSIDE:
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;

            // FIT, and any type not named above, uses RESIZE_MODE_FIT.
            default:
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
        }
    }

    public void setVideoPath(String videoPath) {
        // Loads the path from the start, prepared but paused.
        playUrl(videoPath, 0);
    }

    public void setMediaSource(MediaSource mediaSource) {
        playMediaSource(mediaSource, 0);
    }

    /**
     * For example, 50 becomes a gain of 0.5f.
     */
    public void setVolume(int percentage) {
        if (player == null) {
            return;
        }

        // The percentage is converted to the player's 0 to 1 gain with no range check.
        player.setVolume(percentage / 100f);
    }

    public void pausePlayback() {
        if (player == null) {
            return;
        }

        player.setPlayWhenReady(false);
        // PlayerView's onPause is called as well, pairing with the onResume call in seekAndPlay.
        onPause();
    }

    public void play() {
        // -1 means resume from the current position without seeking.
        seekAndPlay(-1);
    }

    public void restartPlayback() {
        if (player == null) {
            return;
        }
        if (mediaSource == null) {
            return;
        }

        // The stored source is reloaded from the start. setMediaSource then prepares it paused and
        // clears hasRenderedFirstFrame, so the listener receives a fresh first-ready event.
        try {
            player.seekTo(0);
            player.stop();
            setMediaSource(mediaSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            // The view is unbound first. The player is stopped and its items are cleared, but it
            // is not released here; MainVideoFragment releases it in onDestroy.
            setPlayer(null);
            if (player != null) {
                player.removeListener(this);
                player.stop();
                player.clearMediaItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so that later player events stop reaching the old listener even
            // if stopping throws.
            listener = null;
            mediaSource = null;
            player = null;
        }
    }

    // Player.Listener methods
@Override
public void onRepeatModeChanged(int repeatMode) {
    Player.Listener.super.onRepeatModeChanged(repeatMode);
}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int state) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(state);
    }

    @Override
    public void onPositionDiscontinuity(int type) {
        Player.Listener.super.onPositionDiscontinuity(type);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onLoadingChanged(boolean isPlaying) {
        Player.Listener.super.onLoadingChanged(isPlaying);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        error.printStackTrace();

        // A timeout error with code 1 is not passed to the listener
        if (listener != null) {
            if (error.getCause() instanceof ExoTimeoutException) {
                ExoTimeoutException timeoutError = (ExoTimeoutException) error.getCause();
                if (timeoutError.timeoutOperation == 1) {
                    return;
                }
            }

            // All other errors, including timeouts for any other operation, go to the listener.
            // With no listener set, the error is only printed.
            listener.onPlaybackError(error);
        }
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands playerCommands) {
        Player.Listener.super.onAvailableCommandsChanged(playerCommands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (listener != null) {
            // STATE_READY can repeat for one source, for example after a seek or a rebuffer, and
            // the flag limits the callback to the first one. Despite its name,
            // onFirstFrameRendered is triggered by this state and not by onRenderedFirstFrame.
            // STATE_ENDED is forwarded every time it occurs.
            if (playbackState == Player.STATE_READY) {
                if (!hasRenderedFirstFrame) {
                    hasRenderedFirstFrame = true;
                    listener.onFirstFrameRendered();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean isVisible) {
        Player.Listener.super.onSkipSilenceEnabledChanged(isVisible);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onDeviceVolumeChanged(int index, boolean exoPlayback) {
        Player.Listener.super.onDeviceVolumeChanged(index, exoPlayback);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes attributes) {
        Player.Listener.super.onAudioAttributesChanged(attributes);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Any scale left over from an earlier INSIDE pass is reset to 1, so every size change
        // starts from the unscaled surface.
        View scaledView = getVideoSurfaceView();
        if (scaledView != null) {
            scaledView.setScaleX(1f);
            scaledView.setScaleY(1f);
        }
        if (scaleType == VideoScaleType.INSIDE) {
            View surfaceView = getVideoSurfaceView();
            if (surfaceView != null) {
                int videoW = videoSize.width;
                int videoH = videoSize.height;
                int viewW = surfaceView.getWidth();
                int viewH = surfaceView.getHeight();

                // Only a video smaller than the view in both dimensions is shown at its native
                // size, by scaling the surface down. For example, a 640x360 video in a 1920x1080
                // view gets a scale of 1/3 on each axis.
                if (videoW < viewW && videoH < viewH) {
                    surfaceView.setScaleX((float) videoW / viewW);
                    surfaceView.setScaleY((float) videoH / viewH);
                    return;
                }
            }

            // Larger videos, or the case with no surface view yet, fall back to RESIZE_MODE_FIT.
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    // end Player.Listener methods

    public void playUrl(String videoUrl, long startTimeMs) {
        // The MIME type is inferred from the URI. For a plain file such as an mp4 asset, no
        // adaptive type applies and the value is null, which leaves format detection to the
        // factory.
        Uri uri = Uri.parse(videoUrl);
        String name = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri));

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(name)
                .build();
        // A new factory is built on every call.
        DefaultMediaSourceFactory mediaSource = new DefaultMediaSourceFactory(getContext());
        playMediaSource(mediaSource.createMediaSource(mediaItem), startTimeMs);
    }

    public void playMediaSource(MediaSource mediaSource, long startTimeMs) {
        // Without a player the source is not even stored, so a later restartPlayback has nothing
        // to reload.
        if (player == null) {
            return;
        }
        hasRenderedFirstFrame = false;

        this.mediaSource = mediaSource;
        // A start time of 0 or less loads from the default position.
        if (startTimeMs > 0) {
            player.setMediaSource(mediaSource, startTimeMs);
        } else {
            player.setMediaSource(mediaSource);
        }

        // Always prepared paused; playback begins only when seekAndPlay sets playWhenReady.
        player.setPlayWhenReady(false);
        player.prepare();
    }

    public void seekAndPlay(long seekMs) {
        if (player == null) {
            return;
        }

        if (seekMs >= 0) {
            player.seekTo(seekMs);
        }
        player.setPlayWhenReady(true);
        // PlayerView's onResume is called alongside starting the player, pairing with the onPause
        // call in pausePlayback.
        onResume();
    }

    /**
     * MainVideoFragment implements this interface and uses the two playback callbacks to loop its
     * video.
     */
    public interface VideoViewListener {
        void onFirstFrameRendered();
        void onPlaybackEnded();
        void onPlaybackError(PlaybackException error);
    }
}
