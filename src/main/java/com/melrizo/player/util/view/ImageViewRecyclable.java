package com.melrizo.player.util.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that lets go of its image when it leaves the window.
 */
public class ImageViewRecyclable extends AppCompatImageView {

    public ImageViewRecyclable(Context context) {
        super(context);
    }

    public ImageViewRecyclable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageDrawable(null);
    }

    /**
     * Lets go of the image now, before the view leaves the window.
     */
    public void release() {
        setImageDrawable(null);
    }
}
