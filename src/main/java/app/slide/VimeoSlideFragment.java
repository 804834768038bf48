/*
 * Plays a Vimeo slide by turning its video id into a playable URL off the main thread and handing
 * that URL to the inherited player. When the slide is shown as playing, showStatus starts a
 * background resolve whose result arrives on the main thread. releasePlayer disposes any resolve
 * still running, so a late result is not delivered after the player is released.
 */
package app.slide;

import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import vimeo.VimeoUrlParser;

import com.melrizo.player.view.slide.data.VimeoSlideData;

public class VimeoSlideFragment extends RemoteVideoSlideFragment<VimeoSlideData> {

    private Disposable pendingLoad;

    /**
     * Packs the slide data, its index and the total count into the fragment arguments via
     * BaseSlideFragment.createArguments rather than passing them to a constructor.
     */
    public static VimeoSlideFragment create(VimeoSlideData data, int index, int total) {
        VimeoSlideFragment f = new VimeoSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, index, total));
        return f;
    }

    /**
     * Runs on the io scheduler; a null or empty parse result becomes an exception, so the
     * subscription takes its error path and prints a stack trace instead of calling setVideoUrl.
     */
    private static String resolveUrl(String videoId) {
        VimeoUrlParser parser = new VimeoUrlParser(videoId);
        String url = parser.parse();
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }
        return url;
    }


    @Override
    protected Long getElapsedPosition() {
        // Returns null rather than a position while no player view exists.
        return videoView != null ? videoView.getCurrentPosition() : null;
    }

    @Override
    protected void showStatus(String videoId, boolean isPlaying) {
        if (isPlaying) {
            // Disposing the earlier resolve first means only the latest request can call
            // setVideoUrl.
            if (pendingLoad != null) {
                pendingLoad.dispose();
            }
            pendingLoad = Single.fromCallable(() -> resolveUrl(videoId))
                    .subscribeOn(appConfig.io())
                    .observeOn(appConfig.mainThread())
                    .subscribe(url -> setVideoUrl(url), Throwable::printStackTrace);
        }
        else {
            setVideoUrl(slideData.videoId);
        }
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        if (pendingLoad != null) {
            pendingLoad.dispose();
            pendingLoad = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
