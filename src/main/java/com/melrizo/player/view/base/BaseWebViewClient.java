package com.melrizo.player.view.base;

import app.player.ui.WebViewHelper;

import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrizo.player.util.Logger;

/**
 * Shared WebViewClient behaviour: clearing blank pages and recovering when the renderer process
 * goes away.
 */
public abstract class BaseWebViewClient extends WebViewClient {

    protected void clearBlankPage(WebView webView, String url) {
        // Only the exact about:blank URL triggers clearing, and a null url never matches.
        if (webView != null && "about:blank".equals(url)) {
            WebViewHelper.clearWebView(webView);
        }
    }

    /**
     * Does nothing by default; subclasses override it to rebuild their WebView.
     */
    public void recreateWebView() {
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Chromium WebView rendering process has gone due to some reasons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
            // Renderer was killed because the system ran out of memory.
            Logger.log("BaseWebViewClient::onRenderProcessGone System killed the WebView rendering process to reclaim memory. Recreating...");
        } else {
            // Renderer crashed because of an internal error, such as a memory
            // access violation.
            Logger.log("BaseWebViewClient::onRenderProcessGone The WebView rendering process crashed!");
        }
        // Returning true reports the renderer loss as handled, so the app process is not killed;
        // the affected WebView must not be used again.
        recreateWebView();
        return true;
    }
}
