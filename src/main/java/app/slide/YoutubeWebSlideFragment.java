/*
 * Plays a YouTube-type slide in a plain WebView, either from the slide's embed link with mute and
 * autoplay parameters or by wrapping the part of webLink after "=" in a player page URL. Playback
 * is steered by injected JavaScript that calls methods on the page's player object, polling until
 * that object exists. The page reports no position, so elapsed time is estimated from playedMillis
 * plus wall-clock time since resumeTimeMillis, folded in on each pause transition and on web view
 * release, and wrapped by the source duration. The web view client marks when the page finishes,
 * starts play when the URL did not autoplay, and can focus and tap the page after three seconds.
 */
package app.slide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import AppResources.LayoutIds;

import com.melrizo.player.util.Logger;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

public class YoutubeWebSlideFragment extends WebSlideFragment2<YoutubeWebSlideData, WebView> {
    /**
     * Pending focus-and-tap timer; disposed on reschedule and on web view release.
     */
    private Disposable focusTimer;
    /**
     * Wall-clock time when the current run started; 0 while paused.
     */
    private long resumeTimeMillis;
    /**
     * Play time accumulated before the current run.
     */
    private long playedMillis;
    /**
     * Whether the loaded URL starts playback itself, so prepareContent and onPageFinished send
     * playVideo only when it does not.
     */
    private boolean autoPlay;
    private boolean pageFinished;

    public static YoutubeWebSlideFragment newInstance(YoutubeWebSlideData data, int index, int realIndex) {
        YoutubeWebSlideFragment fragment = new YoutubeWebSlideFragment();
        fragment.setArguments(createArguments(data, index, realIndex));
        return fragment;
    }

    private String buildUrl(boolean restarted){
        // Restarted loads take getValidPosition; other loads take consumePosition.
        long position = restarted ? slideData.getValidPosition() : slideData.consumePosition();
        String url = slideData.webLink;
        if(!TextUtils.isEmpty(slideData.embedLink) && settings.isWebEmbedLink()){
            // On the embed path, autoplay is requested only for non-restarted loads that
            // shouldAutoPlay.
            autoPlay = !restarted && shouldAutoPlay();
            url = slideData.embedLink + (isMuted() ? "&mute=1":"") + (!autoPlay ? "&autoplay=0" : "");
        }else{
            autoPlay = true;
            String[] vals = url.split("=");
            url = "http://yt.player.example/?"+(vals.length>1?vals[1]:vals.length > 0 ? vals[0]: url);
        }
        if(isResumable()){
            url = url+"&resumeOnNextPlay=true";
        }
        if (position > 0){
            url = url+"&start="+position;
            // The same value seeds playedMillis, so getElapsedPosition counts on from it.
            playedMillis = position;
        }
        return url;
    }

    private void pauseVideo(){
        callPlayerAction("pauseVideo", 5);
    }

    private void playVideo(int repeat){
        callPlayerAction("playVideo", repeat);
    }

    // Runs the action on the page's player, polling every 500 ms up to `repeat` times until the player exists.
    private void callPlayerAction(String action, int repeat) {
        if(webView != null){
            // The value argument stays undefined, so the helper always calls the player method
            // without arguments. With repeat 5, polling checks up to six times, about 3 s; with 0,
            // it makes a single check after 500 ms.
            String js = "javascript: (function() {\n" +
                    "        if(typeof window.___callAction !== \"function\"){\n" +
                    "            function _callAction(action, ...args){\n" +
                    "                if(typeof player === \"object\" && typeof player[action] === \"function\"){\n" +
                    "                    player[action](...args);\n" +
                    "                }\n" +
                    "            }\n" +
                    "            window.___callAction = function callAction(action, value){\n" +
                    "                if(action === \"pauseVideo\" && value>0){\n" +
                    "                    _callAction(action, value);\n" +
                    "                }else if(action === \"setVolume\" && value>0){\n" +
                    "                    _callAction(action, value);\n" +
                    "                }else{\n" +
                    "                    _callAction(action);\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "        var _action = '"+action+"';\n" +
                    "        if(typeof player === \"object\" && typeof player[_action] === \"function\"){\n" +
                    "            window.___callAction(_action);\n" +
                    "        }else{\n" +
                    "            var count=0;\n" +
                    "            var checkHasPlayer = setInterval(function(){\n" +
                    "                if(count >= "+repeat+"){\n" +
                    "                    clearInterval(checkHasPlayer);\n" +
                    "                    checkHasPlayer = null;\n" +
                    "                }\n" +
                    "                count++;\n" +
                    "                if(typeof player === \"object\" && typeof player[_action] === \"function\"){\n" +
                    "                    if(checkHasPlayer) clearInterval(checkHasPlayer);\n" +
                    "                    window.___callAction(_action);\n" +
                    "                }\n" +
                    "            }, 500);\n" +
                    "        }\n" +
                    "     })();";
            webView.loadUrl(js);
        }
    }

    @Override
    protected Long getElapsedPosition() {
        long position = playedMillis;
        if(resumeTimeMillis>0){
            position += System.currentTimeMillis() - resumeTimeMillis;
        }
        long loop = slideData.getSourceDuration();
        if(position >= loop){
            // Example: playedMillis 20000, resumed 15000 ms ago, source 30000 gives 35000 % 30000
            // = 5000.
            position = position % loop;
        }
        return position;
    }

    @Override
    public boolean requestTransition(boolean start, boolean forced) {
        // A forced start reloads the page at the restart position; otherwise the page player is
        // paused at start and played at end.
        if(forced && start){
            showWebView(true);
        }else{
            if(start){
                pauseVideo();
            } else {
                playVideo(5);
            }
        }

        // A start folds the running time into playedMillis; an end opens a new run.
        if(start && resumeTimeMillis>0){
            playedMillis += System.currentTimeMillis() - resumeTimeMillis;
            resumeTimeMillis = 0;
        }else if(!start){
            resumeTimeMillis = System.currentTimeMillis();
        }
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_youtube_web_slide;
    }

    @Override
    protected WebView createWebView(View view) {
        return new WebView(getContext());
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        webView.setWebViewClient(new YoutubeWebViewClient());
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        WebSettings settings = webView.getSettings();
        // A slide value of "1" requires a gesture, any other non-empty value does not, and an
        // empty value falls back to the app preference. The local settings shadows the field,
        // hence this.settings.
        settings.setMediaPlaybackRequiresUserGesture(!TextUtils.isEmpty(slideData.userTouchRequired)
                ? slideData.userTouchRequired.equalsIgnoreCase("1")
                : this.settings.isRequireGesture());
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onWebViewReleased() {
        // Closes any running span so the elapsed estimate survives the release, and clears
        // autoPlay and pageFinished so the next load decides afresh.
        if(focusTimer!=null){
            focusTimer.dispose();
            focusTimer = null;
        }
        try{
            if(resumeTimeMillis>0){
                playedMillis += System.currentTimeMillis() - resumeTimeMillis;
                resumeTimeMillis = 0;
            }
            autoPlay = false;
            pageFinished = false;
        }catch (Exception ignored){
        }
    }

    @Override
    public boolean isWaitingForAsset() {
        return true;
    }

    @Override
    protected void showWebView(boolean restarted) {
        if(webView != null){
            // Cleared before loading so that prepareContent and onPageFinished see the new page's
            // state.
            pageFinished = false;
            webView.loadUrl(buildUrl(restarted));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void reloadContent() {
        if(webView != null){
            webView.reload();
        }
    }

    @Override
    protected void prepareContent() {
        slideData.resetPosition();
        resumeTimeMillis = System.currentTimeMillis();
        if(shouldAutoPlay() && !autoPlay){
            // Polls ten times if the page has already loaded; otherwise it makes one quick check
            // and relies on onPageFinished to start play.
            playVideo(pageFinished ? 10 : 0);
        }
    }

    @Override
    protected void restorePosition(){
        // Unlike the base, any saved position is used, without the 1 s bounds.
        if(isResumable()){
            Long position = resumeStore.getPosition(slideData.playlistId, slideData.assets._id);
            if(position != null){
                slideData.resumePosition = position;
            }
        }
    }

    private class YoutubeWebViewClient extends BaseWebViewClient{

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        }

        @Override
        public void recreateWebView() {
            super.recreateWebView();
            if(webView != null){
                Logger.log("YoutubeWebSlideFragment::onCrashed");
                // Discards the crashed view and loads again only if the slide is visible.
                removeWebView(true);
                reloadIfVisible();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // A null field means this page belongs to a discarded web view, which is blanked
            // instead.
            if(YoutubeWebSlideFragment.this.webView != null){
                pageFinished = true;
                if(isActive() && shouldAutoPlay() && !autoPlay){
                    playVideo(10);
                }
                scheduleFocus();
            }else {
                clearBlankPage(webView, url);
            }
        }

        // Focuses the page and taps it after 3 seconds when touch simulation is wanted.
        private void scheduleFocus(){
            String touchRequired = slideData.userTouchRequired;
            // A slide value of "1" enables the tap, any other non-empty value disables it, and an
            // empty value falls back to the app preference.
            boolean hasTouch = !TextUtils.isEmpty(touchRequired) ? touchRequired.equalsIgnoreCase("1") : settings.isSimulateTouch();
            if(!hasTouch){
                return;
            }
            // Disposes any earlier timer, so only one tap is ever pending.
            if(focusTimer!=null) focusTimer.dispose();
            focusTimer = Observable.timer(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refocusView);
        }

        private void refocusView(Long time){
            if(webView != null){
                webView.requestFocus();
                simulateTap(webView);
            }
        }

        private void simulateTap(View view){
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            float x = 0.5f * view.getWidth();
            float y = 0.5f * view.getHeight();
            int metaState = 0;
            // Down and up events 100 ms apart at the view's centre form a single tap.
            MotionEvent motionEvent = MotionEvent.obtain(
                    downTime,
                    downTime,
                    MotionEvent.ACTION_DOWN,
                    x,
                    y,
                    metaState
            );

            MotionEvent motionEvent2 = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    metaState
            );
            view.dispatchTouchEvent(motionEvent);
            view.dispatchTouchEvent(motionEvent2);
        }

    }
}
