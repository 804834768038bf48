package app.player.ui;

import android.webkit.WebView;

/**
 * Manages WebView lifecycle and handles retry and reload logic.
 */
public class WebViewHelper {

    /**
     * Retry and reload stay allowed up to and including five failures, so they stop only after the
     * sixth increment.
     */
    private static final int MAX_FAILURES = 5;

    private int failureCount = 0;

    /**
     * Exceptions are swallowed, so a destroyed or broken WebView never stops the caller.
     */
    public static void clearWebView(WebView webView) {
        try {
            webView.clearHistory();
            webView.destroyDrawingCache();
        } catch (Exception ignored) {
        }
    }

    /**
     * With preservePage true, nothing is touched. Otherwise scripts and storage are turned off and
     * the chrome client removed before loading a blank page.
     */
    public static void resetWebView(WebView webView, boolean preservePage) {
        if (!preservePage) {
            try {
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setDomStorageEnabled(false);
                webView.setWebChromeClient(null);
                webView.stopLoading();
                webView.loadUrl("about:blank");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Tracks WebView failures to determine retry capability.
     */
    public boolean canRetry() {
        return failureCount <= MAX_FAILURES;
    }

    /**
     * Indicates whether the WebView should reload based on failure count.
     */
    public boolean canReload() {
        // Uses the same threshold as canRetry, so both always agree.
        return failureCount <= MAX_FAILURES;
    }

    /**
     * Resets the failure counter.
     */
    public void resetFailures() {
        failureCount = 0;
    }

    /**
     * Decrements the failure counter while it is positive.
     */
    public void decrementFailures() {
        // The count never drops below zero.
        if (failureCount > 0) {
            failureCount--;
        }
    }

    /**
     * Increments the failure counter.
     */
    public void incrementFailures() {
        failureCount++;
    }
}
