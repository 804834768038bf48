/*
 * Shows web content in a plain WebView built in code. configureWebView runs the inherited setup
 * first, then adds third-party cookies, mixed-content compatibility and a layer type chosen by the
 * kind of site.
 */
package app.slide;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrizo.player.view.slide.data.NativeWebSlideData;

import AppResources.BoolIds;
import AppResources.LayoutIds;

public class NativeWebSlideFragment extends WebSlideFragment<NativeWebSlideData, WebView> {

    public static NativeWebSlideFragment newInstance(NativeWebSlideData slideData, int schedulePosition, int rotationPosition) {
        NativeWebSlideFragment fragment = new NativeWebSlideFragment();
        fragment.setArguments(createArguments(slideData, schedulePosition, rotationPosition));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.nativeWebSlide;
    }

    @Override
    protected WebView createWebView(View slideContainer) {
        // The container argument is not used; the view is built from the fragment's context.
        return new WebView(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void configureWebView(WebView webView) {
        // The base setup runs first, so the settings below are applied after it.
        super.configureWebView(webView);

        // enable third party cookie in WebView
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // MIXED_CONTENT_COMPATIBILITY_MODE allow mixed content in webview.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Twitch and Vimeo get no layer. Google Slides gets a software layer unless the impaired
        // resource flag is true. Everything else, including impaired Google Slides, gets a
        // hardware layer.
        boolean isImpaired =
                getResources().getBoolean(BoolIds.impaired);
        if (slideData.isTwitch() || slideData.isVimeo()) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        } else if (slideData.isGoogleSlides() && !isImpaired) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

}
