/*
 * Shows one image file scaled to the screen and keeps screen-capture slides fed with new captures.
 * onStart loads the image through Glide with this fragment as the request listener, which hides
 * the loading view on success and shows an error text on failure; a missing file shows a
 * missing-file text instead. For the screen-capture app type, onResume starts the asset watcher,
 * and its onShowAsset callback swaps the slide's file and loads the image again. onStart can also
 * schedule one watcher start ahead of the slide's start time. onPause and onStop cancel that timer
 * and stop the watcher.
 */
package app.slide;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melrizo.player.App;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.ScaleImageType;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import app.playlist.slide.ScreenCaptureAssetWatcher;
import display.DisplayUtil;
import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

public class ImageSlideFragment extends FileSlideFragment<ImageSlideData> implements ScreenCaptureAssetWatcher.AssetShowListener, RequestListener<Drawable> {

    /**
     * Set only by showErrorMessage, so hideLoadingView has nothing to hide until an error has been
     * shown once.
     */
    @Nullable
    private View loadingView;
    /**
     * This fragment is the watcher's listener, so new capture files come back through onShowAsset.
     */
    private ScreenCaptureAssetWatcher assetWatcher;
    /**
     * The single pending preload timer from scheduleRefresh, or null when none is pending.
     */
    private Disposable refreshSubscription;

    public static ImageSlideFragment newInstance(ImageSlideData slideData, int schedulePosition, int rotationPosition) {
        ImageSlideFragment fragment = new ImageSlideFragment();
        fragment.setArguments(createArguments(slideData, schedulePosition, rotationPosition));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.imageSlide;
    }

    /**
     * Calling equals on the constant names makes a null or unknown scale name fall through to
     * FIT_CENTER, the same result as Fit.
     */
    private ImageView.ScaleType toScaleType(String imageScaleType) {
        if (ScaleImageType.Fit.getName().equals(imageScaleType)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if (ScaleImageType.Stretch.getName().equals(imageScaleType)) {
            return ImageView.ScaleType.FIT_XY;
        } else if (ScaleImageType.Zoom.getName().equals(imageScaleType)) {
            return ImageView.ScaleType.CENTER_CROP;
        } else if (ScaleImageType.None.getName().equals(imageScaleType)) {
            return ImageView.ScaleType.CENTER_INSIDE;
        } else {
            return ImageView.ScaleType.FIT_CENTER;
        }
    }

    /**
     * count is the timer's tick value and is not used; the watcher is started only while a view
     * exists and the slide is a screen capture.
     */
    private void onCaptureRefresh(Long count) {
        Assets assets = slideData.assets;
        if (slideContainer != null && AppType.SCREEN_CAPTURE.getName().equals(assets.mAppType)) {
            assetWatcher.start(assets, slideData.file);
        }
    }

    private void scheduleRefresh(long refreshTime) {
        // Cancelling first keeps at most one refresh pending, and the single tick is handled on
        // the main thread.
        cancelRefreshTimer();
        refreshSubscription = Single.timer(refreshTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> onCaptureRefresh(it));
    }

    // Can be called more than once
    private void pauseCapture() {
        cancelRefreshTimer();
        // Stopping only an active watcher lets onPause and then onStop both call this in a row.
        if (assetWatcher.isActive()) {
            assetWatcher.stop();
        }
    }

    @Override
    protected void onViewReady(View slideContainer) {}

    /**
     * Needs an attached context, since requireContext throws otherwise. A missing or null file
     * shows the missing-file text instead of loading.
     */
    private void loadImage(ImageView imageView) {
        if (slideData.file != null && slideData.file.exists()) {
            hideLoadingView();
            Point screenSize = DisplayUtil.getScreenSize(requireContext());
            boolean isRotated = isRotated();
            // The long screen side is the width unless the slide is rotated; for example, a 1080
            // by 1920 screen gives a 1920 by 1080 target unrotated and 1080 by 1920 rotated.
            int width = isRotated ? Math.min(screenSize.x, screenSize.y) : Math.max(screenSize.x, screenSize.y);
            int height = isRotated ? Math.max(screenSize.x, screenSize.y) : Math.min(screenSize.x, screenSize.y);
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageView.setScaleType(toScaleType(slideData.scaleType));
            RequestOptions options = new RequestOptions()
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            GlideLoader.with(App.getInstance())
                    .loadFile(slideData.file)
                    .apply(options)
                    .listener(this)
                    .into(imageView);
            // Refresh timestamp after each load
            com.melrizo.player.util.CacheCleaner.touchFile(slideData.file);
        } else {
            // PDF files get no hint line; other files also get the missing-file hint.
            boolean isPdf = slideData.isPdfFile();
            int titleStringId = isPdf
                    ? StringIds.pdfFileMissing
                    : StringIds.fileMissing;
            String hint = isPdf ? null : getString(StringIds.fileMissingHint);
            showErrorMessage(slideData.getTitle(),
                    getString(titleStringId),
                    hint);
        }
    }


    private void cancelRefreshTimer() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
    }

    /**
     * Ignored when no view exists; otherwise the new file replaces the slide's file before the
     * image view is loaded again.
     */
    @Override
    public void onShowAsset(Assets assets, File file) {
        if (slideContainer != null) {
            slideData.replaceFile(assets, file);

            // Refresh slide view if view is already created
            loadImage((ImageView)slideContainer.findViewById(ViewIds.imageView));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseCapture();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart runs just before this, so any refresh it scheduled is cancelled here; for screen
        // captures, the watcher start below takes its place.
        cancelRefreshTimer();

        Assets assets = slideData.assets;
        // resume only when requested app type is screen capture
        if (!assetWatcher.isActive() && AppType.SCREEN_CAPTURE.getName().equals(assets.mAppType)) {
            assetWatcher.start(assets, slideData.file);
        }
        // Runs on every onResume, even when a capture watcher was just started.
        handleEmptyFile();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (slideContainer != null) {
            loadImage((ImageView)slideContainer.findViewById(ViewIds.imageView));

            long preloadTime = slideData.getPreloadTime();
            // Both values are in milliseconds. For example, a start 10000 ms away with a preload
            // of 3000 starts the watcher after 7000 ms, and a preload of 12000 gives a negative
            // delay, which becomes 0, so it starts at once.
            long nextStartTime = this.getPlayerPosition();
            // If preloadTime is given, schedule a refresh ahead of the start time
            if (preloadTime > 0) {
                long refreshDelayTime = nextStartTime - preloadTime;
                scheduleRefresh(refreshDelayTime >= 0 ? refreshDelayTime : 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        pauseCapture();
    }

    public void hideLoadingView() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    // Glide callback
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        hideLoadingView();
        // Returning false lets Glide go on and set the drawable into the image view itself.
        return false;
    }

    // Glide callback
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Failures are shown only while the slide is visible; a null title becomes an empty string
        // in the formatted title.
        if (visible) {
            String title = slideData.getTitle();
            showErrorMessage(getString(StringIds.loadFailedTitle, title != null ? title : ""),
                    getString(StringIds.loadFailedMessage),
                    getString(StringIds.loadFailedHint));
            if (e != null) e.printStackTrace();
        }
        // Returning false leaves Glide's own failure handling in place.
        return false;
    }

    /**
     * The text is the title, a blank line, the message, then the hint on its own line. For
     * example, title A, message B and no hint give "A\n\nB". It also stores loadingView so
     * hideLoadingView can hide it later.
     */
    public void showErrorMessage(String title, String message, String hint) {
        if (slideContainer == null) return;
        loadingView = slideContainer.findViewById(ViewIds.loadingView);
        TextView messageText = (TextView)slideContainer.findViewById(ViewIds.messageText);
        messageText.setText(((title != null ? title + "\n\n" : "")
                + message + ((hint != null ? "\n" + hint : ""))));

        loadingView.setVisibility(View.VISIBLE);
    }

    // Fragment lifecycle callback
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The watcher is created here. onResume, onPause and onStop use it and rely on this having run first.
        assetWatcher = new ScreenCaptureAssetWatcher(this);
    }

    @Override
    public boolean isWaitingForAsset() {
        return false;
    }
}
