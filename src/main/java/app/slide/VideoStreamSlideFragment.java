/*
 * Shows a remote video stream slide, created through the same newInstance argument pattern as the
 * other slides. Status updates drive playback: a non-primary status text is passed to setVideoUrl
 * as the video URL, while primary status texts are ignored.
 */
package app.slide;

import android.os.Bundle;

import com.melrizo.player.view.slide.data.VideoStreamSlideData;

public class VideoStreamSlideFragment extends RemoteVideoSlideFragment<VideoStreamSlideData> {

    public static VideoStreamSlideFragment newInstance(VideoStreamSlideData slideData, int realPos, int total) {
        VideoStreamSlideFragment instance = new VideoStreamSlideFragment();
        instance.setArguments(BaseSlideFragment.createArguments(slideData, realPos, total));
        return instance;
    }

    @Override
    protected void showStatus(String text, boolean primary) {
        if (!primary) {
            setVideoUrl(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
