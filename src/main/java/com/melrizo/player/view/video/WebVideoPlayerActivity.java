/*
 * Opens the page given in the PATH_VIDEO_KEY extra in a WebView that fills the activity, with
 * scripts on and media allowed to play without a tap.
 */
package com.melrizo.player.view.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the web video whose page URL comes in the PATH_VIDEO_KEY extra, full screen.
 */
public class WebVideoPlayerActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, links the page follows load in this view instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PATH_VIDEO_KEY"));
    }

    @Override
    protected void onDestroy() {
        // The activity created this WebView in code, so it destroys it here.
        webView.destroy();
        super.onDestroy();
    }
}
