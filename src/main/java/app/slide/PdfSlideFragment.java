package app.slide;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melrizo.player.App;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.vo.ScaleImageType;

import java.io.File;
import java.util.concurrent.TimeUnit;

import display.DisplayUtil;
import res.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

/**
 * Shows a PDF as pre-rendered page files, one at a time, advancing every pageDuration ms. It
 * tracks time within a page across pauses so the elapsed position stays correct.
 */
public class PdfSlideFragment extends FileSlideFragment<PdfSlideData> {
    private ImageViewRecyclable imageView;
    private long pageStartMillis;
    private long remainingMillis;
    /**
     * -1 means no page has been shown, so start() shows its start page the first time.
     */
    private int currentPageIndex = -1;
    private P4.b_2 pageTimerSub, rotationSub;

    public static PdfSlideFragment newInstance(PdfSlideData slideData, int schedulePosition, int rotationPosition) {
        PdfSlideFragment fragment = new PdfSlideFragment();
        fragment.v2(createArguments(slideData, schedulePosition, rotationPosition));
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
            pageTimerSub.g();
            pageTimerSub = null;
        }
    }

    private void cancelRotation() {
        if (rotationSub != null) {
            rotationSub.g();
            rotationSub = null;
        }
    }

    private void advancePage() {
        // Wraps to the first page after the last. Example with pageCount 3: 0, 1, 2, 0.
        int nextIndex = currentPageIndex + (currentPageIndex == mSlideData.pageCount - 1 ? -currentPageIndex : 1);
        currentPageIndex = nextIndex;
    }

    private void onInitialPage(Long count) {
        if (mSlideContainer != null && imageView != null) {
            // Only peeks at the start page. start() consumes it later, and because the index then
            // matches it does not redraw.
            currentPageIndex = mSlideData.peekStartPage().position;
            showCurrentPage();
        }
    }

    private void onPageAdvance(Long count) {
        if (isActive() && imageView != null) {
            advancePage();
            // Restarts the page clock so elapsed time is measured from this page.
            pageStartMillis = System.currentTimeMillis();
            showCurrentPage();
        }
    }

    private void start() {
        PdfSlideData.StartPage startPage = mSlideData.consumeStartPage();
        int startPageIndex = startPage.position;
        long pageRemaining = startPage.duration;

        if (startPageIndex != currentPageIndex) {
            currentPageIndex = startPageIndex;
            showCurrentPage();
        }

        // With auto-play the clock starts now. Otherwise the page's remaining time is stored for
        // requestTransition(false) to resume from.
        if (shouldAutoPlay()) {
            pageStartMillis = System.currentTimeMillis();
            remainingMillis = 0;
            scheduleRotation(pageRemaining);
        } else {
            pageStartMillis = 0L;
            remainingMillis = pageRemaining;
        }

        // Refresh timestamp after each load
        if (mSlideData.file != null) {
            com.melrizo.player.util.CacheCleaner.touchFile(mSlideData.file);
        }
    }

    private void schedulePageAdvance(long initDelay) {
        cancelPageTimer();
        // Despite the name, this shows the initial page ahead of time through onInitialPage.
        pageTimerSub = M4.p_2.F(initDelay, TimeUnit.MILLISECONDS)
                .s(appConfig.getScheduler())
                .z(it -> onInitialPage(it));
    }

    private void resetPageState() {
        pageStartMillis = 0L;
        remainingMillis = 0L;
        cancelPageTimer();
        cancelRotation();
    }

    private void showCurrentPage() {
        File pageFile = mSlideData.getPageFile(currentPageIndex);
        // A null page file shows nothing, not even an error.
        if (pageFile != null) {
            if (pageFile.exists()) {
                hideErrorView();
                loadPdfPage(pageFile);
            } else {
                boolean isPdf = mSlideData.isPdfFile();
                int titleStringId = isPdf
                        ? StringIds.pdfFileMissing
                        : StringIds.fileMissing;
                String hint = isPdf ? null : K0(StringIds.fileMissingHint);
                showError(mSlideData.getTitle(),
                        K0(titleStringId),
                        hint);
            }
        }
    }

    private void scheduleRotation(long delay) {
        cancelRotation();

        // The first advance comes after delay, then one every pageDuration ms.
        rotationSub = M4.j_2.I(delay, mSlideData.pageDuration, TimeUnit.MILLISECONDS)
                .M(O4.a_2.a())
                .V(it -> onPageAdvance(it));
    }

    @Override
    protected Long getElapsedPosition() {
        long elapsed;
        // Example: pageDuration 10000 on page 2 with 4000 remaining gives 6000 + 20000 = 26000. On
        // page 1, 3000 ms after the page clock started, it gives 13000.
        if (remainingMillis > 0) {
            elapsed = mSlideData.pageDuration - remainingMillis;
        } else if (pageStartMillis > 0) {
            elapsed = System.currentTimeMillis() - pageStartMillis;
        } else {
            elapsed = 0;
        }
        // An overrun page yields negative time, which is clamped so the position never moves back.
        return Math.max(0, elapsed) + mSlideData.pageDuration * currentPageIndex;
    }

    @Override
    protected void onViewReady(View slideContainer) {
        if (slideContainer == null) return;
        // imageView is assigned only here. Other paths skip their work while it is null.
        imageView = slideContainer.findViewById(ViewIds.pdfImageView);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setScaleType(toScaleType(mSlideData.scaleType));
    }

    @Override
    public void I1() {
        super.I1();

        cancelPageTimer();

        if (imageView != null) {
            start();
        }
        handleEmptyFile();
    }

    @Override
    public void D1() {
        super.D1();

        resetPageState();
    }

    @Override
    public void K1() {
        super.K1();

        long nextStartTime = this.getPlayerPosition();
        // Shows the first page 3000 ms before the slide starts, or at once if that is already
        // past.
        long initDelay = nextStartTime - 3000;
        schedulePageAdvance(initDelay >= 0 ? initDelay : 0);
    }

    @Override
    public boolean requestTransition(boolean isRequest, boolean manual) {
        if (imageView != null) {
            if (isRequest) {
                if (pageStartMillis > 0) {
                    // Example: 10000 ms pages with 7000 elapsed leave 3000. An overrun gives zero
                    // or less, and the resume then fires at once.
                    remainingMillis = mSlideData.pageDuration - (System.currentTimeMillis() - pageStartMillis);
                    pageStartMillis = 0L;
                }
                cancelRotation();
            } else {
                // Reset for rotation
                pageStartMillis = System.currentTimeMillis();
                scheduleRotation(remainingMillis > 0 ? remainingMillis : 0);
                remainingMillis = 0L;
            }
            // Returns true only when the page timers were handled here.
            return true;
        }
        return false;
    }

    @Override
    public void L1() {
        super.L1();
        resetPageState();
    }

    public void hideErrorView() {
        if (mSlideContainer != null) {
            mSlideContainer.findViewById(ViewIds.loadingView).setVisibility(View.GONE);
        }
    }

    public void showError(String title, String message, String hint) {
        if (mSlideContainer == null) return;
        View loadingView = mSlideContainer.findViewById(ViewIds.loadingView);
        TextView messageText = (TextView)mSlideContainer.findViewById(ViewIds.messageText);
        messageText.setText(((title != null ? title + "\n\n" : "")
                + message + (hint != null ? "\n" + hint : "")));

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void n1(Bundle savedInstanceState) {
        super.n1(savedInstanceState);
    }

    @Override
    public boolean isWaitingForAsset() {
        return true;
    }

    private final H0.c_2<Bitmap> bitmapTarget = new H0.c_2<Bitmap>() {
        @Override
        public void e(@NonNull Bitmap resource, I0.b_2<? super Bitmap> transition) {
            showBitmap(resource, transition);
        }

        public void showBitmap(@NonNull Bitmap resource, I0.b_2<? super Bitmap> transition) {
            if (imageView != null) {
                imageView.setImageBitmap(resource);
            }
        }

        @Override
        public void j(Drawable placeholder) {

        }
    };

    void loadPdfPage(File pdfPageFile) {
        Point screenSize = DisplayUtil.getScreenSize(o2());
        boolean isRotated = isRotated();
        // Same target size rule as the image slide: the longer side is the width unless rotated.
        int width = isRotated ? Math.min(screenSize.x, screenSize.y) : Math.max(screenSize.x, screenSize.y);
        int height = isRotated ? Math.max(screenSize.x, screenSize.y) : Math.min(screenSize.x, screenSize.y);
        G0.c_2 cropOption = new G0.c_2()
            .g0(width, height)
            .j()
            .h(r0.a_2.b);

        GlideLoader.with(App.getInstance())
            .m()
            .J0(pdfPageFile)
            .a(cropOption)
            .C0(bitmapTarget);
        // Refresh timestamp after each load
        com.melrizo.player.util.CacheCleaner.touchFile(pdfPageFile);
    }
}
