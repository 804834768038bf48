/*
 * Inflates the offline indicator layout into this frame and adds it with wrap-content size.
 */
package com.melrizo.player.view.main;

import AppResources.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class OfflineIndicatorView extends FrameLayout {

    public OfflineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateIndicator(context);
    }

    private void inflateIndicator(Context context) {
        // Inflating with attachToRoot false returns the inflated view itself, so addView can
        // attach it with explicit wrap-content params.
        View view = LayoutInflater.from(context).inflate(LayoutIds.indicator_offline, this, false);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
