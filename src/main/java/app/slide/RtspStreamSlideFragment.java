/*
 * Plays an RTSP stream in the inherited video view. showStatus passes the URL on once a status is
 * not buffering, and loadVideo attaches the player, mutes it when required and sets an RTSP media
 * source for the URL.
 */
package app.slide;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.melrizo.player.view.slide.data.RtspStreamSlideData;

public class RtspStreamSlideFragment extends RemoteVideoSlideFragment<RtspStreamSlideData> {

    public static RtspStreamSlideFragment newInstance(RtspStreamSlideData slideData,
                                                      int schedulePosition,
                                                      int rotationPosition) {
        RtspStreamSlideFragment fragment = new RtspStreamSlideFragment();
        fragment.setArguments(createArguments(slideData, schedulePosition, rotationPosition));
        return fragment;
    }

    @Override
    protected void showStatus(@NonNull String url, boolean isBuffering) {
        // While buffering, the URL is held back, so it is only set on a status that is not
        // buffering.
        if (!isBuffering) {
            setVideoUrl(url);
        }
    }

    @Override
    protected void loadVideo(String videoUrl) {

        // Nothing loads when the video view is missing or getPlayer returns null.
        if (videoView == null) return;

        ExoPlayer rendererFactory = getPlayer();
        if (rendererFactory != null) {
            videoView.setExoPlayer(rendererFactory);

            if (isMuted()) {
                videoView.setVolume(0);
            }

            // The RTSP factory builds the source directly for the URL, so the stream type is not
            // taken from the URL itself.
            RtspMediaSource mediaSource = new RtspMediaSource.Factory().createMediaSource(MediaItem.fromUri(videoUrl));
            videoView.setMediaSource(mediaSource);
        }
    }

    // Fragment lifecycle callback
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces slideData with the stored DATA_KEY value after super runs. A different stored
        // type makes the cast throw.
        slideData = (RtspStreamSlideData)requireArguments().getSerializable("DATA_KEY");
    }
}
