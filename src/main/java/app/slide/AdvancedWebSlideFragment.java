/*
 * Web slide that builds a plain BaseWebView from the fragment's context and adds its own settings
 * on top of the parent configuration: geolocation off, mixed content allowed, and first- and
 * third-party cookies on. newInstance packs the slide data and both positions with
 * BaseSlideFragment.createArguments, which the base onCreate reads back.
 */
package app.slide;

import android.os.Bundle;
import android.view.View;

import AppResources.LayoutIds;

import com.melrizo.player.view.base.BaseWebView;
import com.melrizo.player.view.slide.data.AdvancedWebSlideData;

public class AdvancedWebSlideFragment extends WebSlideFragment<AdvancedWebSlideData, BaseWebView> {

    public static AdvancedWebSlideFragment newInstance(AdvancedWebSlideData data, int index, int realIndex) {
        AdvancedWebSlideFragment fragment = new AdvancedWebSlideFragment();
        fragment.setArguments(BaseSlideFragment.createArguments(data, index, realIndex));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_advanced_web_slide;
    }

    @Override
    protected BaseWebView createWebView(View view) {
        return new BaseWebView(getContext());
    }

    @Override
    protected void configureWebView(BaseWebView webView) {
        // The parent configuration runs first, so these four settings are applied after it and win
        // over any values it set for the same options.
        super.configureWebView(webView);
        webView.setGeolocationEnabled(false);
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
