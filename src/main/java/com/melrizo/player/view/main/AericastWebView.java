/*
 * Hosts a WebView that is created on the first loadUrl, with JavaScript, DOM storage and autoplay
 * enabled. After each page finishes, a script defines window.sendMessageToHost, which calls the
 * JsBridge object registered as "Android". JsBridge moves to the main thread, parses the JSON
 * message and, on an "ASK_TOUCH" command, fakes a tap in the middle of the WebView. release and
 * the client's recreateWebView both detach the WebView and null the field, so the next loadUrl
 * builds a fresh one.
 */
package com.melrizo.player.view.main;

import app.player.ui.WebViewHelper;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.view.base.BaseWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AericastWebView extends FrameLayout {

    /**
     * Null until the first loadUrl and again after removeWebView; every handler checks it before
     * use.
     */
    private WebView webView;

    public AericastWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private class JsBridge {
        @JavascriptInterface
        public void receiveMessage(String message) {
            // Methods marked JavascriptInterface are called on a WebView background thread, so the
            // message is posted to the main thread before any view work.
            AppUtils.postOnMainThread(() -> dispatchMessage(message));
        }

        private void dispatchMessage(String message) {
            handleMessage(message);
        }

        private void handleMessage(String message) {
            // The WebView may have been removed between the post and this run; such messages are
            // dropped.
            if (webView == null) {
                return;
            }
            try {
                // Expected shape, for example
                // {"event":"sendDataToPlayer","data":{"command":"ASK_TOUCH"}}. A message without a
                // "data" object is ignored, and invalid JSON only prints a stack trace.
                JSONObject root = new JSONObject(message);
                String event = root.optString("event");
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    return;
                }
                if ("sendDataToPlayer".equals(event)) {
                    String command = data.optString("command");

                    // TAP view, when receive "ASK_TOUCH" command.
                    if ("ASK_TOUCH".equals(command)) {
                        tapView(webView);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class PageClient extends BaseWebViewClient {

        @Override
        public void recreateWebView() {
            super.recreateWebView();
            removeWebView(true);
        }

        /**
         * Setup builtin event receiver, that will forward messages
         * from the web content.
         */
        private void injectBridge() {
            // The name "Android" must match the one passed to addJavascriptInterface in
            // createWebView.
            webView.loadUrl("javascript:(function() {" +
                    "window.sendMessageToHost = function (msg) {\n" +
                    "Android.receiveMessage(msg);\n" +
                    "};" +
                    "})()");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page because a new page discards the script-defined
            // function. When the field is already null, the page belongs to a detached view and
            // clearBlankPage is used instead.
            if (webView != null) {
                injectBridge();
            } else {
                clearBlankPage(view, url);
            }
        }
    }

    private void removeWebView(boolean reset) {
        if (webView != null) {
            removeView(webView);
            // The flag is passed through unchanged: true from recreateWebView, false from release.
            WebViewHelper.resetWebView(webView, reset);
            webView = null;
        }
    }

    private WebView createWebView() {
        WebView web = new WebView(getContext());

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // GPU Rendering
        web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        web.setWebViewClient(new PageClient());
        web.addJavascriptInterface(new JsBridge(), "Android");

        DeviceUtils.setDebuggingEnabled(web, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            web.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        return web;
    }

    private void tapView(View view) {
        view.requestFocus();

        long downTime = SystemClock.uptimeMillis();
        // The up event is stamped 100 ms after the down, but both are dispatched at once, one
        // after the other.
        long tapTime = SystemClock.uptimeMillis() + 100;
        // The tap lands at the view centre, e.g. (540, 960) for a 1080 x 1920 view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;

        MotionEvent down = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, tapTime,
                MotionEvent.ACTION_UP, x, y, 0);

        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // recycle returns both obtained events to the MotionEvent pool, so they must not be used
        // afterwards.
        down.recycle();
        up.recycle();
    }

    public void release() {
        removeWebView(false);
    }

    public void loadUrl(String url) {
        if (webView == null) {
            webView = createWebView();
            addView(webView);
        }
        webView.loadUrl(url);
    }
}
