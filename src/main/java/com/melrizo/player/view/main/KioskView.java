/*
 * Shows a kiosk web page on demand. updateAsset copies a new KioskAsset configuration, builds the
 * WebView and navigation layout while keeping them hidden, may preload the kiosk URL, and sets up
 * a blinking touch icon. A confirmed single tap calls showKiosk, which reveals the page and nav
 * bar and starts an inactivity timeout. A timeout, the nav's main button, or a navigation to
 * asset.returnedUrl calls rebuildKiosk and then resetKiosk, which replace both views with fresh
 * ones and hide them. All timers deliver on the main thread and share the view, nav and asset
 * fields.
 */
package com.melrizo.player.view.main;

import app.player.ui.WebViewHelper;

import AppResources.DrawableIds;

import download.DownloadResult;

import api.ApiService;

import content.TouchIconRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.melrizo.player.App;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.base.KioskWebView;
import com.melrizo.player.view.kioskplayer.KioskNavLayout;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.KioskTouchLocation;
import com.melrizo.player.vo.NavigationConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class KioskView extends ConstraintLayout implements
        KioskNavLayout.NavListener, KioskNavLayout.SideNavListener{

    /**
     * One instance for the view's lifetime; updateAsset clears it and copies into it instead of
     * replacing it.
     */
    private final KioskAsset asset = new KioskAsset();
    private WebView webView;
    private KioskNavLayout navLayout;
    private ImageView touchIcon;
    private GestureDetector gestureDetector;
    /**
     * Whether the current asset has a kiosk, from isHaveKiosk; it also gates isKioskVisible and
     * interceptTouch.
     */
    private boolean kioskActive;

    /**
     * When true, onTouchEvent consumes every event for this view and feeds it to the gesture
     * detector.
     */
    private boolean interceptTouch;

    // Timers
    private Disposable blinkTimer;
    private Disposable fadeTimer;
    private Disposable iconRequest;
    private Disposable timeoutTimer;
    /**
     * Wall-clock time the timeout was last started; resetTimeout uses it to restart at most once
     * per 2 seconds.
     */
    private long lastTouchTime;

    private KioskListener event;

    private class KioskPageClient extends BaseWebViewClient {
        @Override
        public void recreateWebView() {
            super.recreateWebView();
            removeWebView(true);
        }
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The back and forward buttons follow the WebView history after every navigation.
            updateNavState();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView == null) {
                // The finished page belongs to a WebView that was already removed.
                clearBlankPage(view, url);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Check redirected URL
            if (webView != null && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(asset.returnedUrl)
                    && url.contains(asset.returnedUrl)) {
                rebuildKiosk();
                resetKiosk();
            }
        }
    }

    public KioskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Without a WebView both buttons are disabled.
     */
    private void updateNavState() {
        if (navLayout != null) {
            boolean canBack = false;
            boolean canForward = false;

            if (webView != null) {
                canBack = webView.canGoBack();
                canForward = webView.canGoForward();
            }
            navLayout.setEnabledStates(canBack, canForward);
        }
    }

    private void cancelTimeout() {
        disposeTimer(timeoutTimer);
    }

    /**
     * The field is not nulled here; timers that are already disposed are skipped, so repeated
     * cancels are harmless.
     */
    private void disposeTimer(Disposable timer) {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    private void disposeIconRequest() {
        if (iconRequest != null) {
            iconRequest.dispose();
            iconRequest = null;
        }
    }

    private void initViews(Context context) {
        // Only single taps confirmed not to start a double tap open the kiosk.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap();
                return true;
            }
        });
        setFitsSystemWindows(true);

        touchIcon = new ImageView(context);
        touchIcon.setId(View.generateViewId());
        touchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Initial placement only; setupKioskTabImageView rewrites the icon's constraints, size and
        // margins.
        params.startToStart = getId();
        params.topToTop = getId();
        addView(touchIcon, params);
    }

    private void createNavLayout() {
        navLayout = new KioskNavLayout(getContext());
        navLayout.setId(View.generateViewId());
        addView(navLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        navLayout.setListeners(KioskView.this, KioskView.this);
        navLayout.render(KioskNavLayout.NavConfig.fromAsset(asset), KioskView.this);
    }

    private void setupKiosk() {
        // A failure here is swallowed; the nav layout is still built, and callers check webView
        // for null before using it.
        try {
            createWebView();
        } catch (Exception ignored) {
        }

        createNavLayout();
        updateNavState();
    }

    private void createWebView() {
        // create layout
        webView = new KioskWebView(getContext());
        webView.setId(View.generateViewId());
        webView.setWebViewClient(new KioskPageClient());

        // MATCH_CONSTRAINT with all four edges pinned to the parent makes the page fill this
        // layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_CONSTRAINT);
        params.startToStart = getId();
        params.topToTop = getId();
        params.endToEnd = getId();
        params.bottomToBottom = getId();
        addView(webView, params);

        webView.setOnTouchListener((v, event) -> onWebViewTouch(v, event));
    }

    private boolean onWebViewTouch(View v, MotionEvent event) {
        // Prevent timeout when touch kiosk.
        resetTimeout(asset.kioskTimeout);
        // Returning false leaves the touch to the WebView, so the page still scrolls and takes
        // clicks.
        return false;
    }

    private void onIconLoaded(DownloadResult result) {
        File iconFile = result.file;
        // Otherwise loadIcon(null) shows the default drawable, which Glide uses as the fallback
        // for a null model.
        if (iconFile != null && iconFile.exists()) {
            loadIcon(iconFile);
            CacheCleaner.touchFile(iconFile);
        } else {
            // Show kiosk icon anyway, with default image
            loadIcon(null);
        }
    }

    private void onIconError(Throwable t) {
        loadIcon(null);
    }

    private void onBlinkTick(Long aLong) {
        // Each blink period hides the icon, and hideIcon brings it back 500 ms later. With a 2000
        // ms rate, the icon is off for 500 ms every 2 s.
        hideIcon();
    }

    private void showIcon(Long aLong) {
        touchIcon.setVisibility(VISIBLE);
    }

    private void onTimeout(Long aLong) {
        // Only a visible kiosk is reset; a timer that fires while the kiosk is hidden does
        // nothing.
        if (webView != null && webView.getVisibility() == VISIBLE) {
            rebuildKiosk();
            resetKiosk();
        }
    }

    /**
     * error covers failed loads, and fallback covers a null source.
     */
    private void loadIcon(Object source) {
        GlideLoader.with(this)
                .loadModel(source)
                .error(DrawableIds.ic_touch_screen)
                .fallback(DrawableIds.ic_touch_screen)
                .into(touchIcon);
    }

    private void showKiosk() {
        // With preloading, the page was already loaded while hidden.
        if (!asset.kioskPreloadUrl) {
            webView.loadUrl(asset.kioskUrl);
        }
        webView.setVisibility(VISIBLE);

        NavigationConfig navConfig = asset.navigationConfig;
        // Nav-layout is always visible, except kiosk's icon position is none.
        if (navConfig == null || !"none".equals(navConfig.iconPos)) {
            navLayout.setVisibility(VISIBLE);
        }
        // asset.kioskTimeout is in seconds, as startTimeout uses it.
        startTimeout(asset.kioskTimeout);
        if (event != null) {
            event.onKioskShown(asset);
        }
    }

    private void removeNavLayout() {
        // Removing the nav layout also drops the WebView, so rebuildKiosk starts with neither.
        removeWebView(false);
        if (navLayout != null) {
            removeView(navLayout);
            navLayout = null;
        }
    }

    private void removeWebView(boolean needsDelay) {
        if (webView != null) {
            try {
                removeView(webView);
                WebViewHelper.resetWebView(webView, needsDelay);
            } catch (Exception ignored) {
            } finally {
                // The field is nulled even if removal or reset throws.
                webView = null;
            }
        }
    }

    private void rebuildKiosk() {
        // The new views start visible, so every caller follows this with resetKiosk to hide them.
        removeNavLayout();
        setupKiosk();
    }

    private void resetTimeout(int timeout) {
        // Example: after a start at t = 0, a touch at 1.5 s is ignored and the old deadline
        // stands; a touch at 2.5 s restarts the full timeout.
        if (System.currentTimeMillis() - lastTouchTime < 2000) {
            return;
        }
        // Reset timeout
        cancelTimeout();
        startTimeout(timeout);
    }

    private void loadTouchIcon() {
        String id = asset.getKioskTouchScreenIconId();
        // Without an icon id no download is made.
        if (id != null) {
            ApiService schedulers = App.getInstance().apiService;
            // Kept so updateAsset can cancel an icon download still in flight when the
            // configuration changes.
            iconRequest = new TouchIconRequest(id, asset.kioskBucket).load()
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.ui())
                    .subscribe(this::onIconLoaded, this::onIconError);
        }
    }

    private void startBlinking() {
        // The first tick arrives one full period after subscribing.
        blinkTimer = Observable.interval(asset.getBlinkingRate(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlinkTick);
    }

    private void hideIcon() {
        // Cancelling a pending fade first keeps at most one scheduled showIcon.
        stopFade();
        touchIcon.setVisibility(INVISIBLE);
        fadeTimer = Single.timer(500, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showIcon);
    }

    private void startTimeout(int timeout) {
        // This start time is what resetTimeout's 2-second throttle compares against.
        lastTouchTime = System.currentTimeMillis();
        // Timeout is in seconds; e.g. 60 runs onTimeout a minute after the last accepted start.
        timeoutTimer = Single.timer(timeout, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout);
    }

    private void stopBlinking() {
        disposeTimer(blinkTimer);
        blinkTimer = null;
    }

    private void stopFade() {
        disposeTimer(fadeTimer);
        fadeTimer = null;
    }

    public void onTap() {
        // Taps while the page is already shown, or with no WebView, are ignored.
        if (webView != null && webView.getVisibility() != VISIBLE) {
            showKiosk();
        }
    }

    /**
     * Requires navLayout to be non-null; webView may be null when its creation failed. With
     * preloading, the kiosk URL is loaded again so the next showKiosk needs no load.
     */
    public void resetKiosk() {
        // Hide kiosk view
        if (webView != null) {
            webView.setVisibility(GONE);
        }
        navLayout.setVisibility(GONE);

        // Reset kiosk
        if (webView != null) {
            // The page is cleared while hidden, and the inactivity timer is cancelled because the
            // kiosk is no longer shown.
            WebViewHelper.clearWebView(webView);
        }
        cancelTimeout();
        if (asset.kioskPreloadUrl && webView != null) {
            webView.loadUrl(asset.kioskUrl);
        }

        if (event != null) {
            // Listeners get onKioskHidden on every reset, including timeouts and returnedUrl
            // redirects.
            event.onKioskHidden(asset);
        }
    }

    public boolean isKioskActive() {
        return kioskActive;
    }

    public boolean isKioskVisible() {
        return kioskActive && webView != null && webView.getVisibility() == VISIBLE;
    }

    @Override
    public void onLeftClick() {
        // Back acts only on a visible page that has history behind it.
        if (webView != null && webView.getVisibility() == VISIBLE && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onMainClick() {
        // The main button returns to the start state: fresh views and a hidden kiosk.
        if (webView != null && webView.getVisibility() == VISIBLE) {
            rebuildKiosk();
            resetKiosk();
        }
    }

    @Override
    public void onRightClick() {
        // Forward acts only on a visible page that has history ahead of it.
        if (webView != null && webView.getVisibility() == VISIBLE && webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void updateAsset(KioskAsset newAsset, boolean interceptTouch) {
        // Nothing is rebuilt unless isKioskChange reports a difference; interceptTouch is updated
        // in every case.
        if ((asset == null && newAsset != null)
                || (asset != null && newAsset == null)
                || (asset != null && asset.isKioskChange(newAsset))) {
            // Update kiosk configuration
            disposeIconRequest();

            // The old icon download, views and timers are all dropped before the new configuration
            // is copied in.
            removeNavLayout();

            asset.clear();
            // A null newAsset leaves the cleared asset, which then has no kiosk.
            if (newAsset != null) {
                asset.copy(newAsset);
            }
            kioskActive = asset.isHaveKiosk();
            cancelTimeout();
            stopBlinking();
            stopFade();

            // With no kiosk the whole layout is gone.
            setVisibility(kioskActive ? VISIBLE : GONE);

            if (kioskActive) {
                setupKiosk();

                if (webView != null) {
                    // INVISIBLE keeps the preloading page in the layout so it renders ahead of
                    // time. Without preloading it stays GONE until showKiosk loads it.
                    webView.setVisibility(asset.kioskPreloadUrl ? INVISIBLE : GONE);
                    navLayout.setVisibility(GONE);

                    if (asset.kioskPreloadUrl) {
                        webView.loadUrl(asset.kioskUrl);
                    }
                    // The touch icon is configured only when the WebView was created.
                    setupKioskTabImageView(asset);
                }
            }
        }
        // Interception applies only while a kiosk is active.
        this.interceptTouch = interceptTouch && kioskActive;
    }

    public void setEvent(KioskListener event) {
        this.event = event;
    }

    public KioskListener getEvent() {
        return event;
    }

    private void setupKioskTabImageView(KioskAsset asset) {
        touchIcon.setVisibility(asset.kioskShowTouchIcon ? VISIBLE : GONE);
        if (asset.kioskShowTouchIcon) {
            // The size is given in dp and used for both width and height.
            int size = AppUtils.dpToPx(asset.kioskTouchScreenIconSize);
            int x = 0;
            int y = 0;

            ConstraintSet set = new ConstraintSet();
            set.clone(KioskView.this);

            // Position of touch icon (sides: 6 = start, 7 = end, 3 = top, 4 = bottom)
            if ("topLeft".equals(asset.kioskTouchIconLocation)) {
                set.connect(touchIcon.getId(), 6, getId(), 6, 0);
                set.connect(touchIcon.getId(), 3, getId(), 3, 0);
                set.clear(touchIcon.getId(), 7);
                set.clear(touchIcon.getId(), 4);
            } else if ("topRight".equals(asset.kioskTouchIconLocation)) {
                set.connect(touchIcon.getId(), 7, getId(), 7, 0);
                set.connect(touchIcon.getId(), 3, getId(), 3, 0);
                set.clear(touchIcon.getId(), 6);
                set.clear(touchIcon.getId(), 4);
            } else if ("bottomLeft".equals(asset.kioskTouchIconLocation)) {
                set.connect(touchIcon.getId(), 6, getId(), 6, 0);
                set.connect(touchIcon.getId(), 4, getId(), 4, 0);
                set.clear(touchIcon.getId(), 7);
                set.clear(touchIcon.getId(), 3);
            } else if ("bottomRight".equals(asset.kioskTouchIconLocation)) {
                set.connect(touchIcon.getId(), 7, getId(), 7, 0);
                set.connect(touchIcon.getId(), 4, getId(), 4, 0);
                set.clear(touchIcon.getId(), 6);
                set.clear(touchIcon.getId(), 3);
            } else if ("random".equals(asset.kioskTouchIconLocation)) {
                set.connect(touchIcon.getId(), 6, getId(), 6, 0);
                set.connect(touchIcon.getId(), 3, getId(), 3, 0);
                set.clear(touchIcon.getId(), 7);
                set.clear(touchIcon.getId(), 4);

                Point touchArea = KioskTouchLocation.getRandom(size, asset.viewWidth, asset.viewHeight);
                x = touchArea.x;
                y = touchArea.y;
            }
            set.applyTo(KioskView.this);

            // Apply size and position of the touch icon
            touchIcon.getLayoutParams().width = size;
            touchIcon.getLayoutParams().height = size;

            LayoutParams layoutParams = (LayoutParams) touchIcon.getLayoutParams();
            layoutParams.setMargins(x, y, 0, 0);
            loadTouchIcon();
            // Blinking restarts with each configuration; updateAsset stopped the previous timer.
            startBlinking();

            touchIcon.requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptTouch) {
            // The event is always consumed and super's handling is skipped; taps are picked out by
            // the gesture detector.
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Callbacks fire from showKiosk and resetKiosk.
     */
    public interface KioskListener {
        void onKioskShown(KioskAsset asset);
        void onKioskHidden(KioskAsset asset);
    }
}
