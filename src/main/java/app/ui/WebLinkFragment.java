/*
 * Shows a single link in a KioskWebView that is created in onViewCreated and added full-size to
 * the binding's frame. The link comes from the arguments bundle read in onCreate. createWebView
 * calls incrementFailures on the app's webViewHelper, and destroyWebView calls decrementFailures.
 * onDestroyView resets the view fully, while reloadPage reloads the link only when forced.
 */
package app.ui;

import app.player.ui.WebViewHelper;

import AppResources.ColorIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.databinding.FrameBinding;

import com.melrizo.player.App;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.base.KioskWebView;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;

public class WebLinkFragment extends Fragment  {
    private WebView webView;
    private FrameBinding binding;
    private String link;

    /**
     * Does nothing when detached. Otherwise the new view replaces the webView field and starts
     * loading the link at once.
     */
    private void createWebView() {
        if (getContext() == null) {
            return;
        }

        webView = new KioskWebView(getContext());
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void recreateWebView() {
                super.recreateWebView();
                // Removes the view and resets only its media, then creates a new one so
                // reloadPage has a view to load into again.
                destroyWebView(true);
                createWebView();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Forwards URL changes only when the parent fragment is a KioskPlayerFragment.
                Fragment fragment = getParentFragment();
                if (fragment instanceof KioskPlayerFragment) {
                    KioskPlayerFragment kioskPlayerFragment = (KioskPlayerFragment)fragment;
                    kioskPlayerFragment.refreshNavIfWeb();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // webView is null only after destroyWebView has run and before a new view is
                // created, so clearBlankPage is reached only for a page finishing on a view
                // already torn down.
                if (webView == null) {
                    clearBlankPage(view, url);
                }
            }
        });

        binding.frame.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView.loadUrl(link);
        App.getInstance().webViewHelper.incrementFailures();
    }

    /**
     * Removal, reset and decrement share one try block, so an exception skips the remaining steps.
     * The field is still nulled, so a second call does nothing.
     */
    private void destroyWebView(boolean mediaOnly) {
        if (webView != null) {
            try {
                binding.frame.removeView(webView);
                WebViewHelper.resetWebView(webView, mediaOnly);
                App.getInstance().webViewHelper.decrementFailures();
            } catch (Exception ignored) {
            }
            webView = null;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createWebView();
    }

    public void reloadPage(boolean mediaOnly, boolean force) {
        // Without force nothing happens. Clearing history first makes the reloaded link the start
        // of navigation.
        if (force) {
            // reload custom link
            if (webView != null) {
                webView.clearHistory();
                webView.loadUrl(link);
            }
        }
    }

    public static WebLinkFragment newInstance(String link) {
        Bundle args = new Bundle();
        args.putString("LINK_KEY", link);

        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = this.requireArguments().getString("LINK_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (FrameBinding) androidx.databinding.DataBindingUtil.inflate(inflater, ColorIds.webLinkFrame, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is reset fully (mediaOnly false) when the fragment's view is destroyed, after
        // which the web view field is null.
        destroyWebView(false);
    }
}
