/*
 * Abstract video slide that plays slideData.currentUrl in a VideoView inflated into the slide
 * layout and attached to the ExoPlayer owned by a parent DisplayFragment. onResume creates the
 * view, then loads the URL, seeks again after a rendered first frame, or asks the subclass to
 * showStatus when no URL is set. onPause and onStop destroy the view, so each resume builds it
 * again. VideoView callbacks drive the rest: the first frame clears errors and seeks, the end of
 * playback loops, and errors retry by rebuilding the view before showing a message.
 */
package app.slide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.view.slide.data.RemoteVideoSlideData;

public abstract class RemoteVideoSlideFragment<DATA extends RemoteVideoSlideData> extends BaseSlideFragment<DATA> implements VideoView.VideoViewListener {
    protected VideoView videoView;
    private View errorView;
    /**
     * True from loadVideo until the first frame renders or the view is destroyed; onResume then
     * skips loading again.
     */
    private boolean loadingStarted;
    /**
     * Set when the first frame renders and cleared when the view is created or destroyed; onResume
     * then seeks instead of reloading.
     */
    private boolean playbackEnded;
    /**
     * Errors since the last rendered first frame.
     */
    private int errorCount = 0;

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_remote_video_slide;
    }

    @Override
    protected void onViewReady(View rootView) {

    }

    protected ExoPlayer getPlayer(){
        Fragment display = getParentFragment();
        // Null without a DisplayFragment parent, in which case loadVideo sets its flag but plays
        // nothing.
        return display instanceof DisplayFragment ? ((DisplayFragment)display).getPlayer() : null;
    }

    @Override
    public void onFirstFrameRendered() {
        hideError();
        errorCount = 0;
        loadingStarted = false;
        playbackEnded = true;
        // Seeks to the start position and plays only while resumed, with a view, and when autoplay
        // is allowed.
        if(hasVideoView() && shouldAutoPlay()){
            seekTo(false);
        }
    }

    @Override
    public boolean requestTransition(boolean start, boolean forced) {
        // A transition start pauses and its end resumes playback; true tells the caller the slide
        // handled it.
        if(hasVideoView()){
            if(start){
                pauseIfPlaying();
            }else{
                resumeVideo();
            }
            return true;
        }
        return false;
    }

    protected void setVideoUrl(String webLink) {
        if(videoView !=null){
            // Stored so that onResume can load it again after the view has been rebuilt.
            slideData.currentUrl = webLink;
            loadVideo(webLink);
        }
    }

    protected void releasePlayer() {
        destroyVideoView();
    }

    @Override
    public boolean isWaitingForAsset() {
        return true;
    }

    protected void loadVideo(String link){
        VideoView vView = videoView;
        if(vView == null){
            return;
        }
        // Set before the player check, so a later onResume skips loading until destroyVideoView clears
        // the flag.
        loadingStarted = true;
        long position = slideData.getStartPosition();
        ExoPlayer player = getPlayer();
        if(player != null){
            vView.setExoPlayer(player);
            // Volume is set to 0 before playUrl, so a muted slide never starts audible.
            if(isMuted()){
                vView.setVolume(0);
            }
            vView.playUrl(link, position);
        }
    }

    protected abstract void showStatus(final String text, boolean rotated);

    public void showError(final String title, final String desc){
        showErrorWithCode(title, desc, null);
    }

    public void showErrorWithCode(final String title, final String desc, String code){
        // Does nothing once the view is gone.
        if(slideContainer != null){
            errorView = slideContainer.findViewById(ViewIds.error_container);
            TextView errorTextView = (TextView) slideContainer.findViewById(ViewIds.error_text);
            String message = slideData.getTitle();
            // Example: slide title "Lobby", title "Playback error", code "42" and desc "Retry"
            // give "Lobby\n\nPlayback error (42)\nRetry"; null parts are omitted.
            message = (message != null ? message + "\n\n" : "") + title
                    + (code != null ? " ("+code+")" : "") + (desc != null ? "\n"+desc : "");
            errorTextView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void hideError(){
        if(errorView !=null){
            errorView.setVisibility(View.GONE);
        }
    }

    private void createVideoView(){
        // The layout variant depends on the slide's autoPlay setting.
        int layoutId = slideData.autoPlay ? LayoutIds.video_view_autoplay : LayoutIds.video_view;
        videoView = (VideoView) LayoutInflater.from(getContext()).inflate(layoutId, slideContainer, false);
        videoView.setListener(this);
        // Index 0 puts the video first in drawing order, behind the views already in the layout.
        slideContainer.addView(videoView, 0);
        playbackEnded = false;
    }

    @Override
    public void onPlaybackError(PlaybackException error) {
        if(hasVideoView()){
            errorCount++;
            // Every third error the video view is rebuilt; past three the error is shown.
            if(errorCount % 3 == 0){
                destroyVideoView();
                createVideoView();
            }
            // Trace: errors 1 and 2 only show status, error 3 rebuilds the view, errors 4 and
            // above show the message, and errors 6 and 9 also rebuild. A rendered first frame
            // resets the count.
            if(errorCount > 3){
                int errCode = error.errorCode;
                // Unsupported or too-demanding formats get the video message without a code; other
                // failures show the numeric error code.
                if(errCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED || errCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES){
                    showError(getString(StringIds.video_error_title), getString(StringIds.video_error_message));
                }else{
                    showErrorWithCode(getString(StringIds.playback_error_title), getString(StringIds.playback_error_message), String.valueOf(error.errorCode));
                }
                // Clearing currentUrl makes onResume show status instead of loading again.
                slideData.currentUrl = "";
                showStatus(slideData.webLink, true);
            }else{
                showStatus(slideData.webLink, false);
            }
        }
    }

    private boolean hasVideoView(){
        // isActive means resumed, so callbacks that arrive while paused are ignored.
        return isActive() && videoView != null;
    }

    private void pauseIfPlaying(){
        if(videoView != null && videoView.isPlaying()){
            videoView.pausePlayback();
        }
    }

    private void seekTo(boolean seekToStart){
        if(videoView != null){
            long elapsedTime = slideData.getStartPosition();
            // Negative start positions become 0 only for the loop after playback ends; the
            // first-frame seek passes the value unchanged.
            if(seekToStart && elapsedTime < 0){
                elapsedTime = 0;
            }
            videoView.seekAndPlay(elapsedTime);
        }
    }

    private void destroyVideoView(){
        // The flags are reset so the next onResume loads afresh. videoView is nulled even if release
        // throws.
        try{
            loadingStarted = false;
            playbackEnded = false;
            if(videoView != null){
                if(slideContainer != null){
                    slideContainer.removeView(videoView);
                }
                videoView.release();
                videoView.destroyDrawingCache();
            }
        }catch (Exception ignored){}
        videoView = null;
    }

    private void resumeVideo(){
        if(videoView != null){
            videoView.play();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        String webLink = slideData.currentUrl;
        // A null container means the view hierarchy is not there yet.
        if(videoView == null && slideContainer != null){
            createVideoView();
        }
        if(!TextUtils.isEmpty(webLink)){
            // A load in progress waits for its first frame, a rendered one seeks again if autoplay
            // is allowed, and only a fresh view loads the URL.
            if(loadingStarted || playbackEnded){
                if(playbackEnded && shouldAutoPlay()){
                    seekTo(false);
                }
            }else{
                loadVideo(webLink);
            }
        }else{
            showStatus(slideData.webLink, false);
        }
    }

    @Override
    public void onPlaybackEnded() {
        if(hasVideoView()){
            // Loops by seeking back to the start position.
            seekTo(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onPause this finds no view and only resets the flags.
        releasePlayer();
    }
}
