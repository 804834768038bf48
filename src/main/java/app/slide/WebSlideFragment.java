/*
 * Shows a web-page slide in a WebView and automates it for kiosk playback. configureWebView sets
 * up the view, the WebClient and, when messaging or screen share is on, a JavaScript interface
 * named Android; showWebView then loads the URL built from the slide data. Each finished page load
 * injects the viewport fix and the host bridge, then starts timers for the slide script, the 2FA
 * code and simulated taps. Page messages pass through JsBridge to the KioskMessageRouter taken
 * from MainActivity on attach, and onWebViewReleased unregisters from it, hands back any kiosk
 * session and disposes all four timers.
 */
package app.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.otp.Totp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.KioskMessageRouter;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.ToastUtil;
import com.melrizo.player.util.otp.HMACAlgorithm;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.KioskSession;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebSlideFragment<DATA extends WebSlideData, WEBVIEW extends WebView> extends WebSlideFragment2<DATA, WEBVIEW>
    implements KioskMessageRouter.MessageListener {

    /**
     * Router of the hosting MainActivity; set in onAttach and cleared in onDetach, so each use
     * checks it for null.
     */
    private KioskMessageRouter host;
    /**
     * Session parsed from a page's loadMedias command; passed along with playMedia and handed to
     * the router through notifySession when the web view is released.
     */
    private KioskSession kioskSession;

    // Timers
    private Disposable
        viewportTimer, // update viewport timer
        scriptTimer, // script run timer
        twoFATimer, // 2FA code injection timer
        touchTimer; // touch timer, simulate a touch event on screen

    /**
     * Number of times the slide script was loaded since the last showWebView; compared with
     * javascriptMaxRetries in runScripts.
     */
    private int scriptRunCount;

    /**
     * Page callbacks that schedule the injected scripts; each timer it starts is stored in a field
     * of the outer fragment so onWebViewReleased can dispose it.
     */
    protected class WebClient extends BaseWebViewClient {

        private final String tag = WebSlideFragment.this.getClass().getSimpleName();

        /**
         * Fires once after 5 seconds to apply the viewport script again, after the immediate
         * injection in onPageFinished; the earlier timer is disposed first so repeated page loads
         * do not stack ticks.
         */
        private void startViewportTimer() {
            if (viewportTimer != null) {
                viewportTimer.dispose();
            }
            viewportTimer = Single
                .timer(5000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onViewportTick);
        }

        private void startScriptTimer() {
            if (scriptTimer != null) {
                scriptTimer.dispose();
            }
            int javascriptDelayExecute = slideData.assets.javascriptDelayExecute;
            // The assets give the delay in seconds, else 5 seconds applies; for example 8 gives
            // 8000 ms, while 0 or a negative value gives 5000 ms.
            long delay = javascriptDelayExecute > 0 ? javascriptDelayExecute * 1000 : 5000;
            scriptTimer = Single
                .timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScriptTick);
        }

        private void startTwoFATimer() {
            if (twoFATimer != null) {
                twoFATimer.dispose();
            }
            int javascriptDelay2FAExecute = slideData.assets.javascriptDelay2FAExecute;
            // Same rule as the script delay but with a 10 second default; for example 30 gives
            // 30000 ms and 0 gives 10000 ms.
            long delay = javascriptDelay2FAExecute > 0 ? javascriptDelay2FAExecute * 1000 : 10000;
            twoFATimer = Single
                .timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTwoFATick);
        }

        /**
         * Builds a TOTP code keyed with the bytes of the slide's 2FA secret, or returns null when
         * assets or secret is missing. Digits and algorithm are only set when the assets supply
         * them; otherwise the Totp.Builder defaults apply.
         */
        private String buildTwoFACode() {
            Assets assets = slideData.assets;
            String secret = slideData.twoFASecret;
            if (assets == null || secret == null) {
                return null;
            }
            Totp.Builder builder = new Totp.Builder(secret.getBytes());
            // optional params
            int digits = assets.digitsTwoFA;
            if (digits > 0) {
                builder.setDigits(digits);
            }
            if (!TextUtils.isEmpty(assets.algorithmTwoFA)) {
                HMACAlgorithm algorithm = HMACAlgorithm.fromName(assets.algorithmTwoFA);
                builder.setAlgorithm(algorithm);
            }
            return builder.build().generate();
        }

        private void onViewportTick(Long tick) {
            injectViewportScript();
        }

        private void onScriptTick(Long tick) {
            runScripts();
        }

        /**
         * Publishes the current code to the page as window.recordTwoFA so page script can read it
         * later; nothing is written when no code can be built.
         */
        private void onTwoFATick(Long tick) {
            if (webView == null) {// validate web view
                return;
            }
            String code = buildTwoFACode();
            if (!TextUtils.isEmpty(code)) {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript: ")
                    .append("(function() { ")
                    .append("window.recordTwoFA = '")
                    .append(code)
                    .append("'; ")
                    .append("})();");
                webView.loadUrl(sb.toString());
            }
        }

        private void onTouchTick(Long tick) {
            if (webView != null) {
                simulateTap(webView);
            }
        }

        /**
         * A non-empty slide value for userTouchRequired wins over the app setting, and only "1"
         * enables taps; an empty value falls back to isSimulateTouch. Once started, a tap at the
         * centre of the view repeats every 3 seconds until the timer is disposed.
         */
        private void startTouchTimer() {
            String userTouchRequired = slideData.userTouchRequired;
            if (!TextUtils.isEmpty(userTouchRequired)) {
                if (!userTouchRequired.equalsIgnoreCase("1")) {
                    return;
                }
            } else if (!settings.isSimulateTouch()) {
                return;
            }
            if (touchTimer != null) {
                touchTimer.dispose();
            }

            touchTimer = Observable
                .interval(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTouchTick);
        }

        /**
         * Defines window.sendMessageToHost to forward to the Android interface, which
         * configureWebView adds under the same condition. onHostReady is called only for messaging
         * slides, not for screen share alone.
         */
        private void injectHostBridge() {
            if (webView == null) {
                return;
            }
            // Inject init bridge
            if (slideData.messagingRequired || slideData.isScreenShare()) {
                StringBuilder sb = new StringBuilder()
                    .append("javascript:")
                    .append("(function() {window.sendMessageToHost")
                    .append(" = function (msg) {\n")
                    .append("Android.receiveMessage(msg);\n")
                    .append("};");
                if (slideData.messagingRequired) {
                    sb.append("window.onHostReady && window.onHostReady();");
                }
                sb.append("})()");
                webView.loadUrl(sb.toString());
            }
        }

        private void injectViewportScript() {
            if (webView != null) {
                webView.loadUrl(buildViewportScript());
            }
        }

        /**
         * Loads the slide script as a URL, at most javascriptMaxRetries times per showWebView when
         * that limit is non-zero; zero means no limit. For example, with a limit of 2 the third
         * finished page load runs nothing.
         */
        private void runScripts() {
            if (webView == null) {
                return;
            }
            String jsToRun = slideData.javascript;
            if (TextUtils.isEmpty(jsToRun)) {
                return;
            }
            if (slideData.javascriptMaxRetries != 0 && WebSlideFragment.this.scriptRunCount >= slideData.javascriptMaxRetries) { // limit max run
                return;
            }

            Assets assets = slideData.assets;
            // When recordTwoFA holds a placeholder, each occurrence in the script is replaced with
            // a freshly built code; the 2FA timer starts even if no code could be built.
            if (!TextUtils.isEmpty(assets.recordTwoFA) && !TextUtils.isEmpty(slideData.twoFASecret)) {
                String token = buildTwoFACode();
                if (!TextUtils.isEmpty(token)) {
                    jsToRun = jsToRun.replace(assets.recordTwoFA, token);
                }
                startTwoFATimer();
            }
            webView.loadUrl(jsToRun);
            scriptRunCount++;

            if (settings.isDebugMode()) {
                ToastUtil.showToast(getContext(), "Run scripting");
            }
        }

        @Override
        public void recreateWebView() {
            super.recreateWebView();
            if (webView != null) {
                Logger.debug(tag + "::onCrashed");
                removeWebView(true);
                reloadIfVisible();
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Each navigation, reloads included, calls notifyKioskPlayerResume on a parent
            // DisplayFragment; other parents are ignored.
            Fragment f = getParentFragment();
            if (f instanceof DisplayFragment) {
                ((DisplayFragment) f).notifyKioskPlayerResume();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injection and timers run only while the fragment still holds a web view; a callback
            // after release goes to clearBlankPage instead. The viewport fix comes first, the
            // bridge second, then the delayed script and touch timers.
            if (webView != null) {
                // Viewport hack
                if (slideData.newWebView) {
                    injectViewportScript();
                    startViewportTimer();
                }

                // Inject init bridge
                injectHostBridge();

                startScriptTimer();

                // Interval 3s
                startTouchTimer();
            }
            else {
                clearBlankPage(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Only a forced reset acts, clearing history and loading the URL again from scratch; the
     * method returns false in every case.
     */
    @Override
    public boolean requestTransition(boolean reset, boolean force) {
        if (force && reset) {
            if (webView != null) {
                webView.clearHistory();
                showWebView(true);
            }
        }
        return false;
    }

    @Override
    public boolean isWaitingForAsset() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context to MainActivity; attaching to any other activity throws
        // ClassCastException here.
        host = ((MainActivity) context).messageRouter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unregisters this fragment from the router, passes any stored kiosk session to notifySession,
     * then disposes the timers and nulls the fields so later start calls find nothing left to
     * dispose.
     */
    @Override
    protected void onWebViewReleased() {
        // remove JsBridge
        if (host != null) {
            host.removeListener(this);
        }
        // resume auto play when release
        if (kioskSession != null) {
            if (host != null) {
                host.notifySession(kioskSession);
            }
            kioskSession = null;
        }
        if (touchTimer != null) {
            touchTimer.dispose();
            touchTimer = null;
        }
        if (viewportTimer != null) {
            viewportTimer.dispose();
            viewportTimer = null;
        }
        if (scriptTimer != null) {
            scriptTimer.dispose();
            scriptTimer = null;
        }
        if (twoFATimer != null) {
            twoFATimer.dispose();
            twoFATimer = null;
        }
    }

    /**
     * Builds a javascript: URL that sets the width in an existing viewport meta tag, or appends a
     * new one to head; a page with neither tag is left unchanged.
     */
    private String buildViewportScript() {
        // Set viewport target force device to recreate viewport
        float viewport = computeViewportWidth();
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:")
            .append("(function() { ")
            .append("if (document.querySelector('meta[name=\"viewport\"]')) { ")
            .append("document.querySelector('meta[name=\"viewport\"]').setAttribute(\"content\", \"");
        sb.append("width=")
            .append(viewport)
            .append("\"); ");
        sb.append("} else if(document.getElementsByTagName('head').length) { ")
            .append("const link = document.createElement('meta'); ")
            .append("link.name = 'viewport'; ")
            .append("link.content = '");
        sb.append("width=")
            .append(viewport)
            .append("'; ");
        sb.append("document.getElementsByTagName('head')[0].appendChild(link);")
            .append("} ")
            .append("})()");
        return sb.toString();
    }

    /**
     * Takes percentSize.width as a percentage of 1920, or of 1080 when rotated; for example 50 on
     * an unrotated screen gives 960. Any result not strictly between 0 and the base width, such as
     * 0, a negative value or 100 and above, falls back to the full base width.
     */
    private float computeViewportWidth() {
        float targetW = isRotated() ? 1080 : 1920;
        float viewportW = slideData.percentSize.width;
        float viewport = targetW * viewportW / 100f;
        if (!(viewport > 0 && viewport < targetW)) {
            viewport = targetW; // Set same as device
        }
        return viewport;
    }

    @Override
    protected void showWebView(boolean isReset) {
        if (webView != null) {
            // Resetting the count lets the slide script run again on the new load.
            scriptRunCount = 0;
            webView.loadUrl(buildUrl());
        }
    }

    @Override
    protected void reloadContent() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void prepareContent() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Starts from webLink; a Vimeo web link carrying a muted flag, or a signed URL when
     * signatureRequired, replaces it if non-empty, and the signed URL wins when both apply because
     * it is assigned second. Resume and scale flags are appended with &, after a query.
     */
    private String buildUrl() {
        String url = slideData.webLink;
        String vimeoUrl = null;
        if (slideData.isVimeo() && !TextUtils.isEmpty(slideData.vimeoVideoWeb)) {
            vimeoUrl = slideData.vimeoVideoWeb + "&muted=" + (isMuted() ? "1" : "0");
        }
        // append url signature
        if (slideData.signatureRequired) {
            String assetId = slideData.assetId;
            // keep only the part after "---"
            int lc = assetId.indexOf("---");
            if (lc > -1) {
                assetId = assetId.substring(lc + 3);
            }
            vimeoUrl = SignatureUtil.appendSmallUrlSignature(url, assetId);
        }
        if (vimeoUrl != null && !vimeoUrl.isEmpty()) {
            url = vimeoUrl;
        }
        if (url != null && isResumable()) {
            url += "&" + "resumeOnNextPlay=true";
        }
        // append scale
        if (slideData.isCanvas() && !TextUtils.isEmpty(slideData.scale)) {
            url += "&scale=" + slideData.scale;
        }
        return url;
    }

    @Override
    protected boolean isResumable() {
        // Resuming needs both the asset flag and the base class rule.
        return slideData.assets.canResumeOnNextPlay && super.isResumable();
    }

    @Override
    protected void configureWebView(WEBVIEW webView) {
        super.configureWebView(webView);
        boolean gestureRequired;

        // Same precedence as startTouchTimer: a non-empty slide value requires a gesture only when
        // it is "1", otherwise the app setting decides.
        if (!TextUtils.isEmpty(slideData.userTouchRequired)) {
            gestureRequired = slideData.userTouchRequired.equalsIgnoreCase("1");
        }
        else {
            gestureRequired = settings.isRequireGesture();
        }
        if (slideData.newRequestDesktopSite) {
            DeviceUtils.setDesktopUserAgent(webView);
        }
        else if (slideData.requestDesktopSite) { // Request desktop
            DeviceUtils.toggleUserAgent(webView, true);
        }

        // settings
        webView.setWebViewClient(new WebClient());
        WebSettings ws = webView.getSettings();
        ws.setMediaPlaybackRequiresUserGesture(gestureRequired);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        if (slideData.newWebView) {
            // Viewport scale
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
        }
        // Remove overscroll glow / shadow
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // inject js bridge
        if (slideData.messagingRequired || slideData.isScreenShare()) {
            // The interface is added under the same condition injectHostBridge uses; only
            // messaging slides also register with the router, and onWebViewReleased removes that
            // registration.
            webView.addJavascriptInterface(new JsBridge(), "Android");
            // messaging
            if (slideData.messagingRequired && host != null) {
                host.addListener(this);
            }
        }

        webView.setWebChromeClient(new PermissionChromeClient());
    }

    /**
     * Forwards a router message to the page's onHostMessage. Backslashes are escaped first so the
     * escapes added for quotes and line breaks are not doubled; for example a'b reaches the script
     * as a\'b.
     */
    @Override
    public void onMessage(String message) {
        if (webView != null && slideData.messagingRequired) {
            // escape the message so it stays inside the single-quoted JS string
            String escaped = message != null
                ? message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                : null;
            webView.loadUrl("javascript:(function() {window.onHostMessage && window.onHostMessage('" + escaped + "');})()");
        }
    }

    private boolean containsAudioCapture(String[] permissions) {
        if (permissions != null) {
            for (String p : permissions) {
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class PermissionChromeClient extends WebChromeClient {

        /**
         * Handles page permission requests only for the app type checked here, and grants only
         * when audio capture is among the requested resources and MainActivity reports
         * RECORD_AUDIO held; then every requested resource is granted together. Other requests are
         * neither granted nor denied.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (webView == null) {
                return;
            }
            if (AppType.ZOOM_MEETING.getName().equals(slideData.appType)) {
                String[] permissions = request.getResources();
                FragmentActivity a = getActivity();
                boolean shouldGrant = a instanceof MainActivity
                    && containsAudioCapture(permissions)
                    && ((MainActivity) a).checkPermissions(new String[]{"android.permission.RECORD_AUDIO"});
                if (shouldGrant) {
                    request.grant(permissions);
                }
            }
        }
    }

    /**
     * Dispatches a down event and then an up event at the view's centre, 100 ms apart in event
     * time, to act as a tap; both events are recycled after dispatch.
     */
    private void simulateTap(View webView) {
        webView.requestFocus();
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = webView.getWidth() / 2.0f;
        float y = webView.getHeight() / 2.0f;
        int metaState = 0;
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
        webView.dispatchTouchEvent(motionEvent);
        webView.dispatchTouchEvent(motionEvent2);
        motionEvent.recycle();
        motionEvent2.recycle();
    }

    protected class JsBridge {

        /**
         * Expects JSON with an event name and a data object; malformed JSON or missing data is
         * dropped. Sensor and com events go to the router, and player events split on
         * data.command: ASK_TOUCH taps, skipMedia sets the active state, and any other command
         * goes to dispatchCommand.
         */
        private void handleMessage(String json) {
            if (webView == null) { // not ready
                return;
            }
            JSONObject o = null;
            try {
                o = new JSONObject(json);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
            String event = o.optString("event");
            JSONObject jData = o.optJSONObject("data");
            if (jData == null) {
                return;
            }
            if ("sendDataToSensor".equals(event) || "sendDataToCom".equals(event)) {
                if (host != null) {
                    host.dispatchSensorData(event, jData);
                }
            }
            else if ("sendDataToPlayer".equals(event)) {
                String command = jData.optString("command");
                if ("ASK_TOUCH".equals(command)) {
                    simulateTap(webView);
                }
                else if ("skipMedia".equals(command)) {
                    applyBooleanValue(jData);
                }
                else {
                    dispatchCommand(jData, command);
                }
            }
        }

        /**
         * loadMedias keeps the previous session when parsing yields null; playMedia passes the
         * stored session, possibly null, together with the payload.
         */
        private void dispatchCommand(JSONObject jData, String command) {
            JSONObject obj = jData.optJSONObject("payload");
            if (obj == null) {
                return;
            }
            if (host == null) {
                return;
            }
            if ("loadMedias".equals(command)) {
                KioskSession session = host.parseSession(slideData.kioskPlayer, obj);
                if (session != null) {
                    kioskSession = session;
                }
            }
            else if ("playMedia".equals(command)) {
                host.handleSessionPlayer(kioskSession, obj);
            }
        }

        /**
         * Only an explicit payload.value changes the active state; without it nothing happens, and
         * a value that is neither a boolean nor a boolean string reads as false.
         */
        private void applyBooleanValue(JSONObject json) {
            JSONObject obj = json.optJSONObject("payload");
            if (obj == null) {
                return;
            }
            if (!obj.has("value")) {
                return;
            }
            boolean value = obj.optBoolean("value", false);
            setActive(value);
        }

        private void dispatch(String json) {
            handleMessage(json);
        }

        /**
         * Receives messages posted by the page and handles them on the main thread.
         *
         * @param json
         */
        @JavascriptInterface
        public void receiveMessage(final String json) {
            // JavaScript interface calls arrive on a WebView background thread, so handling is
            // posted to the main thread before the web view or fragment state is touched.
            AppUtils.postOnMainThread(() -> dispatch(json));
        }
    }

    public WebView getWebView() {
        return webView;
    }
}
