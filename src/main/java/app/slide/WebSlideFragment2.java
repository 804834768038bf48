package app.slide;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.WebSlideData;

import java.util.concurrent.TimeUnit;

import app.player.ui.WebViewHelper;

/**
 * Base for slides shown in a WebView. It holds at most one WebView in mSlideContainer and drives
 * it with load, duration, retry and pause timers. Each timer is cancelled before it is
 * rescheduled, so no two of one kind run at once.
 */
public abstract class WebSlideFragment2<DATA extends WebSlideData, WEBVIEW extends WebView> extends BaseSlideFragment<DATA> {
    protected WebView mWebView;
    private P4.b_2 loadDelaySub, durationSub, retrySub, pauseSub;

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
        if (mSlideData.refreshInterval > 0) {
            // After refreshInterval seconds the content is re-shown or reloaded. An interval of
            // zero or less starts no timer.
            durationSub = M4.j_2.K(mSlideData.refreshInterval, TimeUnit.SECONDS)
                    .M(O4.a_2.a())
                    .V(it -> onDurationElapsed(it));
        }
    }

    private void onPauseElapsed(Long count) {
        // A second after pausing, the kept WebView is released, but only while mVisible is still
        // set.
        if (mVisible) {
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
        mSlideContainer.removeAllViews();

        try {
            mWebView = createWebView(O0());

            // createWebView may return null. Nothing is added then, but showWebView, the duration
            // timer and the counter increment still run.
            if (mWebView != null) {
                configureWebView(mWebView);
                mSlideContainer.addView(mWebView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            showWebView(prepareOnly);
            startDurationTimer();
            // Every load increments the shared counter, preloads included. removeWebView
            // decrements it only when a WebView is held.
            App.getInstance().webViewCounter.increment();

        } catch (Exception e) {
            // Failures in creation or setup are swallowed, and mWebView keeps whatever was
            // assigned before the throw.
            e.printStackTrace();
        }
    }

    protected int getBackgroundColor() {
        // Default for web is white, subclass can override
        return mSlideData.isTransparentBackground() ? Color.TRANSPARENT : Color.WHITE;
    }

    /**
     * Remove/release the WebView instance.
     */
    protected void removeWebView(boolean stopAudio) {
        if (mWebView != null) {
            if (mSlideContainer != null) {
                mSlideContainer.removeView(mWebView);
            }
            // The view is detached first, then reset, then dereferenced, so later null checks see
            // no WebView.
            WebViewHelper.resetWebView(mWebView, stopAudio);
            App.getInstance().webViewCounter.decrement();
            mWebView = null;
        }
        // Runs even when no WebView was held, so subclasses get this callback on every release.
        onWebViewReleased();
    }

    protected void reloadIfVisible() {
        if (isActive() && mSlideContainer != null) {
            loadWebView(false);
        }
    }


    // Optional hook for subclasses to customize a newly-created WebView
    protected void configureWebView(WebView webView) {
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
        if (mSlideContainer != null && mWebView == null && App.getInstance().webViewCounter.canPreload()) {
            loadWebView(true);
        }
    }

    private void onRefreshDue(Long count) {
        if (isActive() && mSlideContainer != null) {
            removeWebView(false);
            loadWebView(false);
            // Marks the retry as done so I1 does not schedule it again.
            settings.setGoogleTrendsRetried(true);
        }
    }

    private void scheduleLoad(long loadDelayTime) {
        // Preload the webview after the given delay
        cancelLoadTimer();

        loadDelaySub = M4.p_2.F(loadDelayTime, TimeUnit.MILLISECONDS)
                .s(O4.a_2.a())
                .z(it -> onCheckLoad(it));
    }

    private void showOrReload() {
        if (!isActive()) return;

        if (mWebView != null) {
            // With signatureRequired the existing WebView is shown again instead of reloaded.
            // Without a WebView a full load is made.
            if (mSlideData.signatureRequired) {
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
        if (remove || !App.getInstance().webViewCounter.canKeepPaused()) {
            removeWebView(false);
        } else {
            schedulePause();
        }
    }

    protected void schedulePause() {
        if (mWebView != null) {
            mWebView.onPause();
            pauseSub = M4.p_2.F(1, TimeUnit.SECONDS)
                    .s(appConfig.getScheduler())
                    .z(it -> onPauseElapsed(it));
        }
    }

    private void scheduleRetry() {
        cancelRetryTimer();
        // googleTrends slides get one forced reload 5 seconds after I1.
        retrySub = M4.p_2.F(5, TimeUnit.SECONDS)
                .s(O4.a_2.a())
                .z(it -> onRefreshDue(it));
    }

    @Override
    public void K1() {
        super.K1();

        long preloadTime = mSlideData.getPreloadTime();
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
    public void I1() {
        super.I1();

        cancelLoadTimer();
        cancelPauseTimer();

        if (mSlideContainer != null) {
            // A preloaded WebView is reused, and a new one is created only if none exists.
            if (mWebView == null) {
                loadWebView(false);
            }
            prepareContent();

            if ("googleTrends".equals(mSlideData.webType) && !settings.isGoogleTrendsRetried()) {
                scheduleRetry();
            }
        }
    }

    @Override
    public void D1() {
        super.D1();

        pauseSlide(false);
    }

    @Override
    public void L1() {
        super.L1();

        // Unlike D1, this always releases the WebView.
        pauseSlide(true);
    }

    private void cancelLoadTimer() {
        if (loadDelaySub != null) {
            loadDelaySub.g();
            loadDelaySub = null;
        }
    }

    private void cancelPauseTimer() {
        if (pauseSub != null) {
            pauseSub.g();
            pauseSub = null;
        }
    }

    private void cancelDurationTimer() {
        if (durationSub != null) {
            durationSub.g();
            durationSub = null;
        }
    }

    private void cancelRetryTimer() {
        if (retrySub != null) {
            retrySub.g();
            retrySub = null;
        }
    }
}
