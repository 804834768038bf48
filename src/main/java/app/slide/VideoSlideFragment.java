/*
 * Shows one video slide by placing a VideoView in the layout's video container and feeding it a
 * local file through the parent PlayerFragment's ExoPlayer. videoLoading and videoReady track
 * progress: loadVideoSource sets loading, and the first rendered frame marks the video ready and
 * seeks to the stored or synced position. releaseVideoView, called on pause and stop, clears both
 * flags, so the next resume recreates the view and loads again. Playback errors trigger up to
 * three reloads one second apart before an error message is shown over the slide. A clip that ends
 * is either re-seeked under sync play or restarted.
 */
package app.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.disposables.Disposable;
import app.playlist.slide.SlidePosition;
import app.playlist.slide.SlideTimeProvider;
import com.melrizo.player.R;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.VideoScaleType;
import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.vo.ScaleImageType;
import com.melrizo.player.vo.VideoStatusType;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoSlideFragment extends FileSlideFragment<VideoSlideData> implements VideoView.VideoViewListener {
    protected VideoView videoView;
    private ViewGroup videoContainer;
    private View errorView;
    /**
     * True from the first rendered frame until the view is recreated or released.
     * StandaloneVideoSlideFragment reads it before comparing durations.
     */
    protected boolean videoReady;
    private boolean videoLoading;
    /**
     * Counts the automatic reloads used in the current run of failures. It is reset to 0 by a
     * rendered frame or once the error message is shown.
     */
    private int retryCount = 0;
    private Disposable retryTimer;

    /**
     * Any pending retry is disposed first, so at most one reload is queued. The tick is observed
     * on the Android main thread because it rebuilds views.
     */
    private void scheduleRetry() {
        if (retryTimer != null) {
            retryTimer.dispose();
        }
        retryTimer = Single.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(delay -> onRetryTick(delay));
    }

    public static VideoSlideFragment newInstance(VideoSlideData slideData, int realPos, int total) {
        VideoSlideFragment instance = new VideoSlideFragment();
        instance.setArguments(BaseSlideFragment.createArguments(slideData, realPos, total));
        return instance;
    }

    /**
     * Maps the slide's scale name to a VideoScaleType: for example, Stretch gives FILL and None
     * gives INSIDE. A null or unknown name falls back to FIT.
     */
    private VideoScaleType toScaleType(String scaleType) {
        if (ScaleImageType.Fit.getName().equals(scaleType)) {
            return VideoScaleType.FIT;
        }
        if (ScaleImageType.Stretch.getName().equals(scaleType)) {
            return VideoScaleType.FILL;
        }
        if (ScaleImageType.Zoom.getName().equals(scaleType)) {
            return VideoScaleType.ZOOM;
        }
        if (ScaleImageType.None.getName().equals(scaleType)) {
            return VideoScaleType.INSIDE;
        }
        return VideoScaleType.FIT;
    }

    /**
     * The looping flag picks the layout. The view is inflated against slideContainer for its
     * layout params but added to videoContainer after that container is emptied. videoReady is
     * reset because the new view has rendered nothing yet.
     */
    private void createVideoView() {
        videoContainer.removeAllViews();
        videoView = (VideoView) LayoutInflater.from(requireContext()).inflate(
            ((VideoSlideData) slideData).looping ? R.layout.view_video_looping : R.layout.view_video,
            slideContainer,
            false
        );
        videoView.setScaleType( toScaleType(((VideoSlideData) slideData).scaleType) );
        videoView.setListener(this);
        videoContainer.addView(videoView);
        videoReady = false;
    }

    private boolean hasVideoView() {
        return isActive() && videoView != null;
    }

    /**
     * Skips the reload if the slide lost focus or its view was torn down during the one-second
     * wait.
     */
    private void onRetryTick(Long delay) {
        if (!isActive() || slideContainer == null) {
            return;
        }
        createVideoView();
        loadVideoSource();
    }

    /**
     * Only when the parent reports this slide's index with a positive offset is that offset stored
     * as the resume position. Otherwise the stored position is left as it was.
     */
    private void syncPosition() {
        Fragment f = getParentFragment();
        if (f instanceof SlideTimeProvider) {
            SlidePosition sp = ((SlideTimeProvider) f).getCurrentPosition();
            if (sp != null && sp.index == realPosition) {
                if (sp.offset > 0) {
                    ((VideoSlideData) slideData).resumePosition = sp.offset;
                }
            }
        }
    }

    private void pausePlayback() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pausePlayback();
            }
        }
    }

    /**
     * With fromStart true, a negative consumed position such as -1 becomes 0, so the clip replays
     * from its start. With fromStart false, the value goes to seekAndPlay unchanged.
     */
    private void seekVideo(boolean fromStart) {
        if (videoView != null) {
            if (((VideoSlideData) slideData).deviceData.syncPlay) {
                syncPosition();
            }
            long pos = ((VideoSlideData) slideData).consumePosition();
            if (fromStart && pos < 0) {
                pos = 0;
            }
            videoView.seekAndPlay(pos);
        }
    }

    private void releaseVideo() {
        // contract -> this should be invoked only from onPause() or onStop()
        releaseVideoView();
    }

    /**
     * Any exception thrown while releasing is swallowed, and videoView is set to null after the
     * try either way. With both flags cleared, the next onResume starts a fresh load.
     */
    private void releaseVideoView() {
        try {
            if (retryTimer != null) {
                retryTimer.dispose();
                retryTimer = null;
            }
            videoLoading = false;
            videoReady = false;
            if (videoView != null) {
                videoView.release();
                videoView.destroyDrawingCache();
            }
        } catch(Exception ex) {
        }
        videoView = null;
    }

    /**
     * A positive video reload setting tears down and rebuilds the VideoView and reloads the file,
     * instead of restarting playback in the existing view.
     */
    private void restartVideo() {
        if (videoView != null) {
            if (settings.getVideoReload() > 0) {
                releaseVideoView();
                createVideoView();
                loadVideoSource();
            } else {
                videoView.restartPlayback();
            }
        }
    }

    private void resumePlayback() {
        if (videoView != null) {
            videoView.play();
        }
    }

    /**
     * videoLoading is set before the file check, so a missing file also stops onResume from
     * loading again until a release clears the flag. A streamed slide with no local file shows the
     * unavailable message without a hint. Other slides show the missing-file message plus the
     * hint.
     */
    private void loadVideoSource() {
        videoLoading = true;
        File file = ((VideoSlideData) slideData).file;
        if (file != null && file.exists()) {
            playFile(file.getAbsolutePath());
            CacheCleaner.touchFile(file);
            return;
        }
        boolean streamed = ((VideoSlideData) slideData).isStreamed();
        showError(getString(streamed ? R.string.videoUnavailable : R.string.fileMissing), streamed ? null : getString(R.string.hint));
    }

    /**
     * The slide's resume position is consumed here and handed to playUrl. Playback starts only
     * when the parent is a PlayerFragment holding a player, and volume is zeroed before playUrl
     * when the slide is muted.
     */
    private void playFile(String source) {
        long pos = ((VideoSlideData) slideData).consumePosition();
        Fragment f = getParentFragment();
        if (f instanceof PlayerFragment) {
            ExoPlayer player = ((PlayerFragment) f).getPlayer();
            if (player != null) {
                videoView.setExoPlayer(player);
                if (isMuted()) {
                    videoView.setVolume(0);
                }
                videoView.playUrl(source, pos);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseVideo();
    }

    /**
     * Does nothing if the slide is inactive or has no view. Under sync play the clip is re-seeked
     * from the synced position or from 0; otherwise restartVideo handles it.
     */
    @Override
    public void onPlaybackEnded() {
        if (hasVideoView()) {
            if (((VideoSlideData) slideData).deviceData.syncPlay) {
                seekVideo(true);
            } else {
                restartVideo();
            }
        }
    }

    /**
     * The view is recreated after a pause or stop released it. A load still in progress is left
     * alone, while an already ready video that should autoplay is seeked to its stored or synced
     * position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView == null && videoContainer != null) {
            createVideoView();
        }

        if (!videoLoading && !videoReady) {
            loadVideoSource();
        } else if (videoReady && shouldAutoPlay()) {
            seekVideo(false);
        }
        handleEmptyFile();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseVideo();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_fragment_layout;
    }

    /**
     * Returns null rather than 0 when no view exists.
     */
    @Override
    protected Long getElapsedPosition() {
        return videoView != null ? videoView.getCurrentPosition() : null;
    }

    @Override
    protected void onViewReady(View view) {
        videoContainer = (ViewGroup) view.findViewById(R.id.videoContainerId);
    }

    /**
     * The first frame ends a load: the loader's error count and the retry counter are reset, and
     * the error overlay is hidden. The flags are flipped so onResume will not load again. Playback
     * is seeked only when active and autoplay is wanted.
     */
    @Override
    public void onFirstFrameRendered() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).loader.resetErrorCount();
        }
        hideError();
        retryCount = 0;
        videoLoading = false;
        videoReady = true;
        if (hasVideoView() && shouldAutoPlay()) {
            seekVideo(false);
        }
    }

    /**
     * Returns true when this slide handled the transition by pausing (closing) or resuming its own
     * video. Returns false when inactive or without a view.
     */
    @Override
    public boolean requestTransition(boolean closing, boolean withTouch) {
        if (hasVideoView()) {
            if (closing) {
                pausePlayback();
            } else {
                resumePlayback();
            }
            return true;
        }
        return false;
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isWaitingForAsset() {
        return true;
    }

    /**
     * The view is released before the active check, so an inactive slide stops playing but gets no
     * retry or message. Example: three errors in a row schedule reloads with retryCount 1, 2 and
     * 3. The fourth reports the code to the MainActivity loader and shows a message chosen by
     * code. It then resets the counter, so a later failure gets three fresh retries.
     */
    @Override
    public void onPlaybackError(PlaybackException ex) {
        releaseVideoView();
        if (!isActive()) {
            return;
        }
        final int RETRIES = 3;
        if (retryCount < RETRIES) {
            retryCount++;
            scheduleRetry();
            return;
        }
        int code = ex.errorCode;
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity ) {
            ((MainActivity) activity).loader.onPlayerError(code);
        }
        switch(code) {
        case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
        case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
            // The same decoding errors read as still converting when the slide's video status
            // matches the converting name, ignoring case.
            if (VideoStatusType.converting.getName().equalsIgnoreCase(((VideoSlideData) slideData).videoStatus)) {
                showError(getString(R.string.convertingMessage), getString(R.string.convertingHint));
            } else {
                showError(getString(R.string.unsupportedMessage), getString(R.string.unsupportedHint));
            }
            break;
        case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
            showError(getString(R.string.fileMissing), getString(R.string.hint));
            break;
        default:
            showErrorDetail(getString(R.string.playbackError), getString(R.string.hint), String.valueOf(ex.errorCode));
            break;
        }
        retryCount = 0;
    }

    public void showError(String text, String second) {
        showErrorDetail(text, second, null);
    }

    /**
     * Nothing is shown once the slide view is gone. Example: title "Intro", text "Playback error",
     * detail "7" and hint "Check" give "Intro\n\nPlayback error (7)\nCheck". Null parts are left
     * out together with their separators.
     */
    public void showErrorDetail(String text, String second, String detail) {
        if (slideContainer != null) {
            errorView = slideContainer.findViewById(R.id.errorContainerId);
            TextView errorText = (TextView) slideContainer.findViewById(R.id.errorTextId);
            String title = ((VideoSlideData) slideData).getTitle();
            errorText.setText(
                ((title != null) ? (title + "\n\n") : "") + text + ((detail != null) ? (" (" + detail + ")") : "") + ((second != null) ? ("\n" + second) : "")
            );
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * videoContainer is cleared with the view, so onResume will not create a VideoView into a
     * container that no longer belongs to a live layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoContainer = null;
    }
}
