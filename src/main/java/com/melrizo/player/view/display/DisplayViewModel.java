/*
 * Builds the zone's play plan off the main thread and publishes it. The constructor starts
 * buildPlan on the io scheduler, and its result comes back on the main scheduler to onPlanBuilt,
 * which hides the download status and sets planUpdated. During the build each asset goes through
 * SlideFactory with a Progress listener, which posts DownloadProgress values carrying the plan of
 * the slides done so far. Slides marked periodic go to a separate play-every list when the display
 * supports it. Disposing the subscription stops the loop between assets and drops the final
 * result.
 */
package com.melrizo.player.view.display;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.LoadingView;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.PlayEveryData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import api.ApiService;
import app.device.AppPreferences;
import content.DownloadProgress;
import download.Downloader;
import download.TaskListener;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import plan.PlayPlan;
import slide.factory.SlideBuilder;
import slide.factory.SlideFactory;
import store.AutoUpdateStore;

/**
 * Builds the zone's plan: downloads the asset or each playlist item through SlideFactory in turn,
 * reporting the progress of each with the plan built before it, and hands out the whole plan at
 * the end.
 */
public class DisplayViewModel extends BaseViewModel<LoadingView> {
    /**
     * Set on the main thread, once per built plan.
     */
    public final MutableLiveData<PlayPlan> planUpdated = new MutableLiveData<>();
    /**
     * Fed from the io thread, hence postValue throughout.
     */
    public final MutableLiveData<DownloadProgress> downloadProgress = new MutableLiveData<>();
    public final ObservableBoolean statusVisible;
    private final DisplayData displayData;

    public DisplayViewModel(Context context, ApiService schedulers, AutoUpdateStore store,
                            AppPreferences settings, DisplayData displayData,
                            boolean updated, boolean downloadingStatus) {
        super(context, schedulers);
        this.displayData = displayData;
        statusVisible = new ObservableBoolean();
        // Read once the main thread is free: a new device's content shows before its flag is stored.
        addDisposable(schedulers.mainScheduler().scheduleDirect(
                () -> statusVisible.set(downloadingStatus && settings.isShowDownloading())));
        // An error from buildPlan is printed and no plan is published.
        addDisposable(Single.create(this::buildPlan)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(this::onPlanBuilt, Throwable::printStackTrace));
    }

    private void onPlanBuilt(PlayPlan plan) {
        statusVisible.set(false);
        planUpdated.setValue(plan);
    }

    /**
     * The playlist when there is one, else the asset.
     */
    public Object getCurrentContent() {
        return displayData.playlist != null ? displayData.playlist : displayData.asset;
    }

    /**
     * The plan is built from the display data alone; a new config changes nothing in it.
     */
    public void applyConfig(AppConfig config) {
    }

    private List<Assets> getAssets() {
        // The playlist is used only when the type says playlist and its asset list exists.
        // Otherwise the single asset is used, or an empty list, which gives an empty plan with
        // zero time.
        if ("playlist".equals(displayData.currentType) && displayData.playlist != null
                && displayData.playlist.assets != null) {
            return displayData.playlist.assets;
        }
        return displayData.asset != null ? Collections.singletonList(displayData.asset) : Collections.emptyList();
    }

    private void buildPlan(SingleEmitter<PlayPlan> emitter) {
        List<Assets> assets = getAssets();
        int total = assets.size();
        SlideFactory factory = new SlideFactory(displayData);
        List<SlideData> slides = new ArrayList<>();
        List<SlideData> periodic = new ArrayList<>();
        // Checked before each asset, so disposal stops the loop between downloads.
        for (int i = 0; i < total && !emitter.isDisposed(); i++) {
            Assets asset = assets.get(i);
            // The index is 1-based, and the plan handed to Progress holds only the slides of
            // earlier assets, with no audio.
            SlideBuilder builder = factory.createSlide(asset, emitter,
                    new Progress(i + 1, total, createPlan(slides, periodic, null)));
            // A null builder or slide skips the asset, but the count still moves on: with three
            // assets and the second skipped, the third still reports 3 of 3.
            SlideData slide = builder != null ? builder.build() : null;
            if (slide != null) {
                boolean playEvery = slide.isPeriodic() && displayData.isSupportPlayEvery();
                for (Object item : slide.expand()) {
                    SlideData data = (SlideData) item;
                    // The key counts slides across both lists: an asset a that expands into two
                    // slides gets a_0 and a_1, and the next asset b gets b_2.
                    data.uniqueKey = asset._id + "_" + (slides.size() + periodic.size());
                    (playEvery ? periodic : slides).add(data);
                }
            }
        }
        // Fetched only after every slide, so the plans sent with progress reports have no audio.
        File audio = downloadBackgroundAudio(emitter);
        // Posted even when nothing was built; with no assets it reports 0 of 0.
        downloadProgress.postValue(new DownloadProgress(3, total, total, 1f, 0L, 0L, null));
        if (!emitter.isDisposed()) {
            emitter.onSuccess(createPlan(slides, periodic, audio));
        }
    }

    private PlayPlan createPlan(List<SlideData> slides, List<SlideData> periodic, File audio) {
        long time = 0L;
        for (SlideData slide : slides) {
            // Only regular slides add to the total time; periodic ones go into PlayEveryData
            // instead.
            time += slide.getPlayDuration();
        }
        PlayEveryData playEvery = periodic.isEmpty() ? null : new PlayEveryData(periodic, new HashMap<>());
        // The slide list is copied, so plans handed out during the build don't grow as later
        // slides are added.
        return new PlayPlan(displayData.isResumeOnNext(), false, time, new ArrayList<>(slides),
                new HashMap<>(), playEvery, audio);
    }

    private File downloadBackgroundAudio(SingleEmitter<PlayPlan> emitter) {
        Options music = displayData.getBackgroundMusic();
        if (music == null || !music.isBgMp3()) {
            return null;
        }
        return new Downloader.Builder(music.getBgMp3Id(), emitter)
                .setBucket(music.bucket)
                .build()
                .download()
                .file;
    }

    /**
     * Reports the download of item index of total, with the plan of the items before it; until the
     * first bytes arrive the status waits.
     */
    private class Progress implements TaskListener {
        private final int index;
        private final int total;
        private final PlayPlan plan;

        Progress(int index, int total, PlayPlan plan) {
            this.index = index;
            this.total = total;
            this.plan = plan;
        }

        @Override
        public void onProgress(float progress, long soFarBytes, long totalBytes) {
            // Only progress reports carry the partial plan; start and page-start reports pass
            // null.
            downloadProgress.postValue(new DownloadProgress(1, index, total, progress, soFarBytes, totalBytes, plan));
        }

        @Override
        public void onStart() {
            downloadProgress.postValue(new DownloadProgress(0, index, total, 0f, 0L, 0L, null));
        }

        @Override
        public void onPageStart() {
            downloadProgress.postValue(new DownloadProgress(2, index, total, 1f, 0L, 0L, null));
        }
    }
}
