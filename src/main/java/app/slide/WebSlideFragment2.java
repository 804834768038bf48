package app.slide;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.WebSlideData;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import app.player.ui.WebViewHelper;

/**
 * Base for slides shown in a WebView. It holds at most one WebView in slideContainer and drives
 * it with load, duration, retry and pause timers. Each timer is cancelled before it is
 * rescheduled, so no two of one kind run at once.
 */
public abstract class WebSlideFragment2<DATA extends WebSlideData, WEBVIEW extends WebView> extends BaseSlideFragment<DATA> {
    protected WebView webView;
    private Disposable loadDelaySub, durationSub, retrySub, pauseSub;

    protected abstract WebView createWebView(View slideContainer);
    protected abstract void onWebViewReleased();
    protected abstract void showWebView(boolean prepareOnly);
    protected abstract void reloadContent();
    protected abstract void prepareContent();

    @Override
    protected void onViewReady(View slideContainer) {}

    private void startDurationTimer() {
        cancelDurationTimer();

        // Start duration timer
        if (slideData.refreshInterval > 0) {
            // After refreshInterval seconds the content is re-shown or reloaded. An interval of
            // zero or less starts no timer.
            durationSub = Observable.interval(slideData.refreshInterval, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> onDurationElapsed(it));
        }
    }

    private void onPauseElapsed(Long count) {
        // A second after pausing, the kept WebView is released, but only while visible is still
        // set.
        if (visible) {
            removeWebView(false);
        }
    }

    private void onDurationElapsed(Long count) {
        showOrReload();
    }

    @Override
    public void applyTransition(boolean isRequest, boolean manual) {
        // When web slide switches out, remove web view.
        if (isRequest && !isActive()) {
            cancelLoadTimer();
            removeWebView(false);
        }
    }

    protected void loadWebView(boolean prepareOnly) {
        slideContainer.removeAllViews();

        try {
            webView = createWebView(getView());

            // createWebView may return null. Nothing is added then, but showWebView, the duration
            // timer and the counter increment still run.
            if (webView != null) {
                configureWebView((WEBVIEW) webView);
                slideContainer.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            showWebView(prepareOnly);
            startDurationTimer();
            // Every load increments the shared counter, preloads included. removeWebView
            // decrements it only when a WebView is held.
            App.getInstance().webViewHelper.incrementFailures();

        } catch (Exception e) {
            // Failures in creation or setup are logged, any partly set-up WebView is released,
            // and the duration timer is started so a later load can be made.
            e.printStackTrace();
            if (webView != null) {
                slideContainer.removeView(webView);
                WebViewHelper.resetWebView(webView, false);
                webView = null;
            }
            startDurationTimer();
        }
    }

    protected int getBackgroundColor() {
        // Default for web is white, subclass can override
        return slideData.isTransparentBackground() ? Color.TRANSPARENT : Color.WHITE;
    }

    /**
     * Remove/release the WebView instance.
     */
    protected void removeWebView(boolean stopAudio) {
        if (webView != null) {
            if (slideContainer != null) {
                slideContainer.removeView(webView);
            }
            // The view is detached first, then reset, then dereferenced, so later null checks see
            // no WebView.
            WebViewHelper.resetWebView(webView, stopAudio);
            App.getInstance().webViewHelper.decrementFailures();
            webView = null;
        }
        // Runs even when no WebView was held, so subclasses get this callback on every release.
        onWebViewReleased();
    }

    protected void reloadIfVisible() {
        if (isActive() && slideContainer != null) {
            loadWebView(false);
        }
    }


    // Optional hook for subclasses to customize a newly-created WebView
    protected void configureWebView(WEBVIEW webView) {
        webView.setBackgroundColor(getBackgroundColor());
        // setRendererPriorityPolicy exists from API 26. Passing true lets the renderer priority be
        // waived while the view is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
    }

    private void onCheckLoad(Long count) {
        // Preloads in prepare-only mode only if the view exists, nothing is loaded yet and the
        // shared counter allows it.
        if (slideContainer != null && webView == null && App.getInstance().webViewHelper.canRetry()) {
            loadWebView(true);
        }
    }

    private void onRefreshDue(Long count) {
        if (isActive() && slideContainer != null) {
            removeWebView(false);
            loadWebView(false);
            // Marks the retry as done so onResume does not schedule it again.
            settings.setGoogleTrendLoaded(true);
        }
    }

    private void scheduleLoad(long loadDelayTime) {
        // Preload the webview after the given delay
        cancelLoadTimer();

        loadDelaySub = Single.timer(loadDelayTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> onCheckLoad(it));
    }

    private void showOrReload() {
        if (!isActive()) return;

        if (webView != null) {
            // With signatureRequired the existing WebView is shown again instead of reloaded.
            // Without a WebView a full load is made.
            if (slideData.signatureRequired) {
                showWebView(false);
            } else {
                reloadContent();
            }
        } else {
            loadWebView(false);
        }
    }

    private void pauseSlide(boolean remove) {
        cancelLoadTimer();
        cancelDurationTimer();
        cancelRetryTimer();
        cancelPauseTimer();
        // Keep the WebView paused when allowed, otherwise release it
        if (remove || !App.getInstance().webViewHelper.canReload()) {
            removeWebView(false);
        } else {
            schedulePause();
        }
    }

    protected void schedulePause() {
        if (webView != null) {
            webView.onPause();
            pauseSub = Single.timer(1, TimeUnit.SECONDS)
                    .observeOn(appConfig.getScheduler())
                    .subscribe(it -> onPauseElapsed(it));
        }
    }

    private void scheduleRetry() {
        cancelRetryTimer();
        // googleTrends slides get one forced reload 5 seconds after onResume.
        retrySub = Single.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> onRefreshDue(it));
    }

    @Override
    public void onStart() {
        super.onStart();

        long preloadTime = slideData.getPreloadTime();
        long nextStartTime = getPlayerPosition();

        // If preloadTime is given, begin preloading ahead of the start time
        if (preloadTime > 0 && nextStartTime > 0) {
            // Example: start at 10000 ms with a preload of 3000 gives a load after 7000 ms. If the
            // preload exceeds the start, the delay is clamped to 0.
            long loadDelayTime = nextStartTime - preloadTime;
            scheduleLoad(Math.max(0, loadDelayTime));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        cancelLoadTimer();
        cancelPauseTimer();

        if (slideContainer != null) {
            // A preloaded WebView is reused, and a new one is created only if none exists.
            if (webView == null) {
                loadWebView(false);
            } else {
                webView.onResume();
                startDurationTimer();
            }
            prepareContent();

            if ("googleTrends".equals(slideData.webType) && !settings.isGoogleTrendLoaded()) {
                scheduleRetry();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseSlide(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unlike onPause, this always releases the WebView.
        pauseSlide(true);
    }

    private void cancelLoadTimer() {
        if (loadDelaySub != null) {
            loadDelaySub.dispose();
            loadDelaySub = null;
        }
    }

    private void cancelPauseTimer() {
        if (pauseSub != null) {
            pauseSub.dispose();
            pauseSub = null;
        }
    }

    private void cancelDurationTimer() {
        if (durationSub != null) {
            durationSub.dispose();
            durationSub = null;
        }
    }

    private void cancelRetryTimer() {
        if (retrySub != null) {
            retrySub.dispose();
            retrySub = null;
        }
    }
}
