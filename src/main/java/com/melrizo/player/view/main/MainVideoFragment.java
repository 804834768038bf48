/*
 * A fresh VideoView is inflated into the binding's videoContainer on every resume and removed on
 * every pause, while the ExoPlayer field outlives those cycles. The view's listener callbacks
 * drive the loop: they start playback from zero on the first ready state and reload the source
 * when it ends.
 */
package com.melrizo.player.view.main;

import AppResources.LayoutIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.melrizo.player.App;

import app.databinding.FragmentMainVideoBinding;

/**
 * Plays a looping inactive-account video. The player comes from MainActivity's loader and is kept
 * across view add and remove cycles until onDestroy releases it.
 */
public class MainVideoFragment extends Fragment implements VideoView.VideoViewListener {

    private FragmentMainVideoBinding binding;
    private VideoView videoView;
    // set once the view is destroyed; obtainPlayer() then returns null
    private boolean viewDestroyed;
    private ExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDestroyed = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_main_video, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must exist before playInactiveVideo, which calls videoView methods without
        // checking it for null.
        addVideoView();
        playInactiveVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the view is torn down here; the player field is kept, so the next onResume hands
        // the same player to a new view.
        removeVideoView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewDestroyed = true;
        // The flag is set before release so that obtainPlayer cannot create a replacement player
        // once teardown has begun.
        releasePlayer();
    }

    @Override
    public void onPlaybackError(PlaybackException error) {

    }

    /**
     * Returns null when there is no context, after onDestroy, or while the fragment is being
     * removed. Otherwise it creates the player once through MainActivity's loader and caches it.
     * Under any other activity type the player stays null.
     */
    public ExoPlayer obtainPlayer() {
        if (getContext() == null) {
            return null;
        }
        if (viewDestroyed) {
            return null;
        }
        if (isRemoving()) {
            return null;
        }

        if (player == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                player = ((MainActivity) activity).loader.createPlayer(getContext());
            }
        }
        return player;

    }

    private void releasePlayer() {
        try {
            // Errors from release are swallowed, and the field is cleared in finally either way,
            // so a second call finds null.
            if (player != null) {
                player.release();
            }
        }
        catch (Exception e) {
        }
        finally {
            player = null;
        }
    }

    private void addVideoView() {
        // The preference chooses between two layouts. Both must inflate to a VideoView, because
        // the result is cast.
        boolean isVideo = App.getInstance().preferences.isUseSystemPlayer();
        int layoutId = isVideo ? LayoutIds.videoViewAlternate : LayoutIds.videoViewDefault;
        // With attachToRoot false, inflate returns the VideoView itself rather than the container,
        // which keeps the cast valid; the view is then added explicitly.
        videoView = (VideoView) LayoutInflater.from(getContext())
                .inflate(layoutId, binding.videoContainer, false);
        videoView.setScaleType(VideoScaleType.FIT);
        videoView.setListener(this);
        binding.videoContainer.addView(videoView);


    }

    private void removeVideoView() {
        try {
            if (videoView != null) {
                videoView.release();
                videoView.destroyDrawingCache();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Removal sits in finally so the container drops the view even when release throws.
            if (videoView != null) {
                binding.videoContainer.removeView(videoView);
                videoView = null;
            }
        }
    }


    private void playInactiveVideo() {
        ExoPlayer player = obtainPlayer();
        // Without a player nothing is loaded and the view stays empty.
        if (player != null) {
            videoView.setExoPlayer(player);
            videoView.setVideoPath("asset:///inactive_account.mp4");
        }
    }

    // VideoViewListener methods

    @Override
    public void onFirstFrameRendered() {
        // These callbacks can arrive after the fragment is detached and are ignored then.
        if (!isAdded()) {
            return;
        }

        if (videoView != null) {
            // VideoView prepares the source paused, so this call is what actually starts playback,
            // from position 0.
            videoView.seekAndPlay(0);
        }
    }

    @Override
    public void onPlaybackEnded() {
        if (!isAdded()) {
            return;
        }
        if (videoView != null) {
            // restartPlayback reloads the same source, which clears VideoView's first-frame flag.
            // The next ready state therefore triggers onFirstFrameRendered and seekAndPlay(0)
            // again, and that repetition is the loop.
            videoView.restartPlayback();
        }
    }
    
    // end VideoViewListener methods
}
