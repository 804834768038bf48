/*
 * A row of three image buttons built in code by setup, hidden until show is called. setup must run
 * before show or update, since those use the buttons it creates and would otherwise hit null
 * fields.
 */
package com.melrizo.player.view.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import AppResources.DrawableIds;

/**
 * The nav bar of a zone: skip back, play/pause and skip forward. It sits in a FrameLayout.
 */
public class PlaybackControlNavView extends LinearLayout {
    private ImageView backButton;
    private ImageView playButton;
    private ImageView forwardButton;

    public interface NavListener {
        void onSkipBackward();

        void onSkipForward();

        void onPlayPause();
    }

    public PlaybackControlNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
    }

    public void setup(int startIcon, int endIcon, Object style, NavListener listener) {
        // Clears earlier buttons, so calling setup again replaces the row instead of adding to it.
        removeAllViews();
        backButton = addButton(startIcon, v -> listener.onSkipBackward());
        // Starts with the pause icon; update switches it by the paused flag.
        playButton = addButton(DrawableIds.PAUSE_ICON, v -> listener.onPlayPause());
        forwardButton = addButton(endIcon, v -> listener.onSkipForward());
    }

    private ImageView addButton(int icon, View.OnClickListener onClick) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(onClick);
        // 48 dp in pixels, e.g. 96 at density 2, truncated to an int.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size));
        return button;
    }

    public void show(boolean canSkip, boolean paused) {
        update(canSkip, paused);
        setVisibility(VISIBLE);
    }

    public void update(boolean canSkip, boolean paused) {
        // Without skipping, the side buttons are GONE rather than invisible, so only the play
        // button takes space.
        backButton.setVisibility(canSkip ? VISIBLE : GONE);
        forwardButton.setVisibility(canSkip ? VISIBLE : GONE);
        playButton.setImageResource(paused ? DrawableIds.PLAY_ICON : DrawableIds.PAUSE_ICON);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
