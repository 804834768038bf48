/*
 * Shows a document as a series of page image files, one at a time, and rotates through them on a
 * fixed per-page duration. onViewReady finds the image view, and onStart schedules a first showing
 * of the start page 3000 ms before the slide's start. onResume then consumes the stored start
 * page, shows it and, with auto-play, starts the rotation timer. pageStartMillis and
 * remainingMillis track how far into the current page playback is, so requestTransition can hold
 * and resume rotation mid-page and getElapsedPosition can report a position. onPause and onStop
 * clear both timers and that timing state.
 */
package app.slide;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.melrizo.player.App;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.vo.ScaleImageType;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import display.DisplayUtil;
import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

public class PdfSlideFragment extends FileSlideFragment<PdfSlideData> {
    /**
     * Null until onViewReady runs, and most page actions do nothing while it is null.
     */
    private ImageViewRecyclable imageView;
    /**
     * Wall-clock time at which the current page began being timed, or 0 when it is not being
     * timed.
     */
    private long pageStartMillis;
    /**
     * Time left on the current page while rotation is held; 0 while rotation runs.
     */
    private long remainingMillis;
    /**
     * -1 means no page has been shown, so start() treats any real start page as a change.
     */
    private int currentPageIndex = -1;
    /**
     * pageTimerSub shows the start page once; rotationSub ticks once per page advance.
     */
    private Disposable pageTimerSub, rotationSub;

    public static PdfSlideFragment newInstance(PdfSlideData slideData, int schedulePosition, int rotationPosition) {
        PdfSlideFragment fragment = new PdfSlideFragment();
        fragment.setArguments(createArguments(slideData, schedulePosition, rotationPosition));
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.pdfSlide;
    }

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

    private void cancelPageTimer() {
        if (pageTimerSub != null) {
            pageTimerSub.dispose();
            pageTimerSub = null;
        }
    }

    private void cancelRotation() {
        if (rotationSub != null) {
            rotationSub.dispose();
            rotationSub = null;
        }
    }

    private void advancePage() {
        // Wraps from the last page back to 0 and otherwise adds 1; for example, with pageCount 3
        // the index goes 0, 1, 2, 0.
        int nextIndex = currentPageIndex + (currentPageIndex == slideData.pageCount - 1 ? -currentPageIndex : 1);
        currentPageIndex = nextIndex;
    }

    /**
     * Reads the start page with getStartPage, whereas start() uses consumeStartPage.
     */
    private void onInitialPage(Long count) {
        if (slideContainer != null && imageView != null) {
            currentPageIndex = slideData.getStartPage().position;
            showCurrentPage();
        }
    }

    /**
     * Each rotation tick restarts the page clock, so elapsed time is measured from the newly shown
     * page.
     */
    private void onPageAdvance(Long count) {
        if (isActive() && imageView != null) {
            advancePage();
            pageStartMillis = System.currentTimeMillis();
            showCurrentPage();
        }
    }

    /**
     * The start page is loaded only when it differs from the one on screen. With auto-play, its
     * duration becomes the delay before the first advance. Without auto-play, the duration is kept
     * in remainingMillis for requestTransition to use.
     */
    private void start() {
        PdfSlideData.StartPage startPage = slideData.consumeStartPage();
        int startPageIndex = startPage.position;
        long pageRemaining = startPage.duration;

        if (startPageIndex != currentPageIndex) {
            currentPageIndex = startPageIndex;
            showCurrentPage();
        }

        if (shouldAutoPlay()) {
            pageStartMillis = System.currentTimeMillis();
            remainingMillis = 0;
            scheduleRotation(pageRemaining);
        } else {
            pageStartMillis = 0L;
            remainingMillis = pageRemaining;
        }

        // Refresh timestamp after each load
        if (slideData.file != null) {
            com.melrizo.player.util.CacheCleaner.touchFile(slideData.file);
        }
    }

    /**
     * Shows the start page once after initDelay on appConfig's scheduler; it does not advance
     * pages.
     */
    private void schedulePageAdvance(long initDelay) {
        cancelPageTimer();
        pageTimerSub = Single.timer(initDelay, TimeUnit.MILLISECONDS)
                .observeOn(appConfig.getScheduler())
                .subscribe(it -> onInitialPage(it));
    }

    private void resetPageState() {
        pageStartMillis = 0L;
        remainingMillis = 0L;
        cancelPageTimer();
        cancelRotation();
    }

    /**
     * Does nothing when the slide data has no file for the index; an existing file is loaded and a
     * missing one shows the missing-file text.
     */
    private void showCurrentPage() {
        File pageFile = slideData.getPageFile(currentPageIndex);
        if (pageFile != null) {
            if (pageFile.exists()) {
                hideErrorView();
                loadPdfPage(pageFile);
            } else {
                boolean isPdf = slideData.isPdfFile();
                int titleStringId = isPdf
                        ? StringIds.pdfFileMissing
                        : StringIds.fileMissing;
                String hint = isPdf ? null : getString(StringIds.fileMissingHint);
                showError(slideData.getTitle(),
                        getString(titleStringId),
                        hint);
            }
        }
    }

    private void scheduleRotation(long delay) {
        cancelRotation();

        // The first advance comes after the delay and then one every pageDuration; for example, a
        // delay of 2000 and a pageDuration of 10000 advance at 2, 12 and 22 seconds.
        rotationSub = Observable.interval(delay, slideData.pageDuration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> onPageAdvance(it));
    }

    /**
     * Time into the current page plus the full durations of the earlier pages. For example, with
     * pageDuration 10000 on index 2 and 4000 held, the result is 6000 + 20000 = 26000; with 3000
     * ms since the page started, it is 23000. Math.max keeps the in-page part from going below 0.
     */
    @Override
    protected Long getElapsedPosition() {
        long elapsed;
        if (remainingMillis > 0) {
            elapsed = slideData.pageDuration - remainingMillis;
        } else if (pageStartMillis > 0) {
            elapsed = System.currentTimeMillis() - pageStartMillis;
        } else {
            elapsed = 0;
        }
        return Math.max(0, elapsed) + slideData.pageDuration * currentPageIndex;
    }

    @Override
    protected void onViewReady(View slideContainer) {
        if (slideContainer == null) return;
        imageView = slideContainer.findViewById(ViewIds.pdfImageView);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setScaleType(toScaleType(slideData.scaleType));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels the start-page timer from onStart, since start() shows the start page itself.
        cancelPageTimer();

        if (imageView != null) {
            start();
        }
        handleEmptyFile();
    }

    @Override
    public void onPause() {
        super.onPause();

        resetPageState();
    }

    @Override
    public void onStart() {
        super.onStart();

        long nextStartTime = this.getPlayerPosition();
        // For example, a position of 5000 shows the first page after 2000 ms, and anything under
        // 3000 shows it at once.
        long initDelay = nextStartTime - 3000;
        schedulePageAdvance(initDelay >= 0 ? initDelay : 0);
    }

    /**
     * A request holds rotation and keeps the time left; for example, with a pageDuration of 10000
     * and a page started 4000 ms ago, 6000 is kept. Releasing resumes rotation after that time, or
     * at once when nothing is held. Returns false only before the image view is found.
     */
    @Override
    public boolean requestTransition(boolean isRequest, boolean manual) {
        if (imageView != null) {
            if (isRequest) {
                if (pageStartMillis > 0) {
                    remainingMillis = slideData.pageDuration - (System.currentTimeMillis() - pageStartMillis);
                    pageStartMillis = 0L;
                }
                cancelRotation();
            } else {
                // Reset for rotation
                pageStartMillis = System.currentTimeMillis();
                scheduleRotation(remainingMillis > 0 ? remainingMillis : 0);
                remainingMillis = 0L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        resetPageState();
    }

    /**
     * Error texts are shown in the loading view, so hiding it also hides any shown error.
     */
    public void hideErrorView() {
        if (slideContainer != null) {
            slideContainer.findViewById(ViewIds.loadingView).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same title, blank line, message and hint layout as the image slide's error text.
     */
    public void showError(String title, String message, String hint) {
        if (slideContainer == null) return;
        View loadingView = slideContainer.findViewById(ViewIds.loadingView);
        TextView messageText = (TextView)slideContainer.findViewById(ViewIds.messageText);
        messageText.setText(((title != null ? title + "\n\n" : "")
                + message + (hint != null ? "\n" + hint : "")));

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isWaitingForAsset() {
        return true;
    }

    /**
     * The decoded page is set only if the image view still exists when decoding finishes.
     */
    private final CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            showBitmap(resource, transition);
        }

        public void showBitmap(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            if (imageView != null) {
                imageView.setImageBitmap(resource);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * Uses the same screen-sized target as image slides; dontTransform leaves the page's shape to
     * the image view's scale type, and no disk-cache copy is kept.
     */
    void loadPdfPage(File pdfPageFile) {
        Point screenSize = DisplayUtil.getScreenSize(requireContext());
        boolean isRotated = isRotated();
        int width = isRotated ? Math.min(screenSize.x, screenSize.y) : Math.max(screenSize.x, screenSize.y);
        int height = isRotated ? Math.max(screenSize.x, screenSize.y) : Math.min(screenSize.x, screenSize.y);
        RequestOptions cropOption = new RequestOptions()
            .override(width, height)
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE);

        GlideLoader.with(App.getInstance())
            .asBitmap()
            .load(pdfPageFile)
            .apply(cropOption)
            .into(bitmapTarget);
        // Refresh timestamp after each load
        com.melrizo.player.util.CacheCleaner.touchFile(pdfPageFile);
    }
}
