/*
 * Places an image in one corner of this FrameLayout, with its width, corner, margins and opacity
 * taken from a PowerByMelriZo configuration for the given label. After bind() adds the ImageView,
 * the image source depends on the URL: an empty URL shows the placeholder, a URL that DeviceUtils
 * accepts goes straight to Glide, and any other URL is downloaded with TouchIconRequest. The
 * download's result is delivered on the main scheduler. The pending download is held as a
 * Disposable and cancelled by hide() and on detach, and both result callbacks drop the result once
 * the image view is cleared or detached.
 */
package com.melrizo.player.view.main;

import AppResources.DrawableIds;

import content.TouchIconRequest;

import download.DownloadResult;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.PowerByMelriZoPosType;

import api.ApiService;

import io.reactivex.rxjava3.disposables.Disposable;

public class PowerByMelrizoView extends FrameLayout {

    /**
     * Holds only the latest remote load, and is set back to null when cancelled.
     */
    private Disposable disposable;
    private ImageView imageView;

    public PowerByMelrizoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRequest();
    }

    /**
     * A null config leaves the view unchanged. Each call adds a new ImageView without removing
     * earlier ones, and hide() removes all of them.
     */
    public void bind(PowerByMelriZo signs, String label) {
        if (signs == null) {
            return;
        }
        imageView = createImageView(label, signs);
        loadSignImage(signs);
    }

    public void hide() {
        cancelRequest();
        removeAllViews();
        imageView = null;
    }

    private ImageView createImageView(String label,
                                      PowerByMelriZo signs) {
        ImageView imageView = new ImageView(getContext());
        // Together with the WRAP_CONTENT height below, this lets the height follow the image's
        // aspect ratio at the configured width.
        imageView.setAdjustViewBounds(true);
        imageView.setAlpha(signs.getOpacity());
        int width = signs.getWidth(label);
        PowerByMelriZoPosType posType = signs.getPosType(label);
        FrameLayout.LayoutParams layoutParams;
        // Type 1 is top-left, 2 top-right, 3 bottom-left, and any other value bottom-right.
        // paddingX and paddingY become the margins on the two edges that meet at that corner; for
        // example, type 2 with paddingX 20 and paddingY 10 gives a top margin of 10 and a right
        // margin of 20.
        switch (posType.type) {
            case 1:
                layoutParams = new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.LEFT);
                layoutParams.setMargins(posType.paddingX, posType.paddingY, 0, 0);
                break;
            case 2:
                layoutParams = new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT);
                layoutParams.setMargins(0, posType.paddingY, posType.paddingX, 0);
                break;
            case 3:
                layoutParams = new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.LEFT);
                layoutParams.setMargins(posType.paddingX, 0, 0, posType.paddingY);
                break;
            default:
                layoutParams = new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.RIGHT);
                layoutParams.setMargins(0, 0, posType.paddingX, posType.paddingY);
                break;
        }
        addView(imageView, layoutParams);
        return imageView;
    }

    private void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
    
    private void loadRemoteImage(String url) {
        // The previous request is disposed before a new one starts, so only the latest result can
        // reach the callbacks.
        if (disposable != null) {
            disposable.dispose();
        }

        ApiService apiService = App.getInstance().apiService;
        // The download runs on the background scheduler, and the DownloadResult or error is
        // delivered on the main scheduler, where views may be touched.
        disposable = new TouchIconRequest(url,null)
                .load()
                .subscribeOn(apiService.backgroundScheduler())
                .observeOn(apiService.mainScheduler())
                .subscribe(this::onImageLoaded, this::onImageLoadFailed);
    }

    private void onImageLoaded(DownloadResult response) {
        if (getContext() == null) {
            return;
        }
        // The field is read once. If hide() cleared it or the view has left the window, the result
        // is dropped.
        View view = imageView;
        if (view == null || view.isAttachedToWindow() == false) {
            return;
        }

        // The downloaded file is handed to Glide as the load model.
        showImage(response.file, imageView);
    }

    private void onImageLoadFailed(Throwable t) {
        if (getContext() == null) {
            return;
        }
        View view = imageView;
        if (view == null || view.isAttachedToWindow() == false) {
            return;
        }
        // A failed download shows the placeholder instead of leaving the view blank.
        showDefaultImage(imageView);
    }

    private void loadSignImage(PowerByMelriZo signs) {
        String signImageUrl = signs.fileURL;
        if (TextUtils.isEmpty(signImageUrl)) {
            showDefaultImage(imageView);
            return;
        }

        if (DeviceUtils.canLoadDirectly(signImageUrl)) {
            showImage(signImageUrl, imageView);
        } else {
            loadRemoteImage(signImageUrl);
        }
    }

    private void showDefaultImage(ImageView imageView) {
        showImage(null, imageView);
    }

    private void showImage(Object load, ImageView imageView) {
        // A null model is replaced by the placeholder id. The error and fallback drawables use the
        // same id, so a failed load also ends on the placeholder.
        final int defaultDrawableId = DrawableIds.powerByPlaceholder;
        Object data = (load != null) ? load : defaultDrawableId;

        GlideLoader.with(this).loadModel(data)
                .error(defaultDrawableId)
                .fallback(defaultDrawableId)
                .into(imageView);

    }

}
