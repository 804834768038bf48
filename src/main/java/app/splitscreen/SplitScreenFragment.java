/*
 * Plays a split-screen asset by handing nearly every playback, transition, key and config call to
 * the splitScreenView in its binding. newInstance packs the asset, a downloading flag and a slide
 * position into arguments, and provideData reads them back and builds a SplitScreenComponent from
 * the activity's app component. applyData injects context, ApiService and UsageTracker, which
 * onCreate needs to build the view model. onResume and onPause bracket a usage interval whose
 * start time is shared state between recordStart and recordEnd. The parent fragment, when it is a
 * SlideTimeProvider, supplies elapsed time and receives seek requests.
 */
package app.splitscreen;

import AppResources.ColorIds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.splitscreen.SplitScreenViewModel;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.SplitScreenAsset;

import app.databinding.SplitScreenBinding;
import app.playlist.slide.PlaybackState;
import app.playlist.slide.SlideTimeProvider;

import api.ApiService;
import usage.UsageRecord;
import usage.UsageTracker;

import java.util.Date;
import java.util.List;

public class SplitScreenFragment extends PlayerFragment<SplitScreenBinding, SplitScreenViewModel, SplitScreenComponent, SplitScreenAsset> implements PlaybackState {
    private SplitScreenAsset asset;
    private boolean downloading;
    ApiService dependency;
    private int position;
    private long startTime;
    UsageTracker usageTracker;
    private boolean visible;
    Context context;
    private SplitScreenViewModel viewModel;

    /**
     * The three key strings must match the ones provideData reads, or the asset arrives as null
     * and the flags fall back to false and 0.
     */
    public static SplitScreenFragment newInstance(SplitScreenAsset splitScreenAsset, boolean downloading, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SPLIT_SCREEN_ASSET_KEY", splitScreenAsset);
        bundle.putBoolean("DOWNLOADING_STATUS_KEY", downloading);
        bundle.putInt("POSITION_KEY", position);
        SplitScreenFragment splitScreenFragment = new SplitScreenFragment();
        splitScreenFragment.setArguments(bundle);
        return splitScreenFragment;
    }

    private void recordStart() {
        // When tracking is off, startTime is left unchanged; recordEnd treats 0 as no open
        // interval.
        if (this.usageTracker.isEnabled()) {
            this.startTime = new Date().getTime();
        }
    }

    @Override
    public void onPause() {
        // Closes the usage interval that onResume opened through recordStart.
        super.onPause();
        recordEnd();
    }

    @Override
    protected int getLayoutId() {
        return ColorIds.split_screen;
    }

    public long getElapsedMillis() {
        Fragment fragment = getParentFragment();
        // Without a SlideTimeProvider parent the elapsed time is reported as 0.
        if (fragment instanceof SlideTimeProvider) {
            return ((SlideTimeProvider) fragment).getElapsedMillis();
        }
        return 0L;
    }

    @Override
    protected SplitScreenViewModel getViewModel() {
        return this.viewModel;
    }

    @Override
    public boolean isPlaybackStarted() {
        return ((SplitScreenBinding) this.binding).splitScreenView.anyZonePlaying();
    }

    @Override
    public boolean isWaitingForAsset() {
        return false;
    }

    private void recordEnd() {
        // Records only when tracking is on and an interval is open; startTime is reset to 0 even
        // when the record is rejected by isValid, so a second onPause without an onResume records
        // nothing.
        if (this.usageTracker.isEnabled() && this.startTime > 0) {
            long time = new Date().getTime();
            long scheduleDuration = this.asset.getScheduleDuration();
            // The record holds the asset id, the interval start and end in epoch milliseconds, and
            // the asset's schedule duration.
            UsageRecord usageRecord = new UsageRecord(this.asset.id, this.startTime, time, scheduleDuration);
            if (usageRecord.isValid()) {
                this.usageTracker.record(usageRecord);
            }
            this.startTime = 0L;
        }
    }

    @Override
    public void reset() {
        ((SplitScreenBinding) this.binding).splitScreenView.stopAllZones();
    }

    @Override
    public boolean requestTransition(boolean next, boolean force) {
        return ((SplitScreenBinding) this.binding).splitScreenView.updateAllZones(next, force);
    }

    public void onSlidesLoaded(int start, int count, List list) {
        ((SplitScreenBinding) this.binding).splitScreenView.updatePrimaryZones(start, count, list);
    }

    public void onUserSkip(boolean visible) {
        // The stored flag is what isFinished reports, so it stays false until the first skip.
        this.visible = visible;
        Fragment fragment = getParentFragment();
        if (fragment instanceof SlideTimeProvider) {
            ((SlideTimeProvider) fragment).seekTo(this.position, visible);
        }
    }

    @Override
    public boolean isFinished() {
        return this.visible;
    }

    @Override
    protected void applyData(SplitScreenComponent splitScreenComponent) {
        splitScreenComponent.inject(this);
    }

    @Override
    public void applyTransition(boolean next, boolean force) {
        ((SplitScreenBinding) this.binding).splitScreenView.applyPlaybackState(next, force);
    }

    @Override
    public String getPlayerName() {
        // Two-line debug label: the asset's file name, then the view's own split-screen log.
        return "SplitScreen Name: " + this.asset.originalFileName + "\n" + ((SplitScreenBinding) this.binding).splitScreenView.getSplitScreenLog();
    }

    @Override
    public long getScheduleId() {
        // -1 means no schedule id: primary-zone timing is off, or no primary zone is named, where
        // TextUtils.isEmpty treats null and "" alike.
        if (!this.asset.respectPrimaryZoneTiming || TextUtils.isEmpty(this.asset.primaryZone)) {
            return -1L;
        }
        PlayerFragment zoneFragment = ((SplitScreenBinding) this.binding).splitScreenView.getZonePlayer(this.asset.primaryZone);
        // Only a DisplayFragment in the primary zone supplies its schedule id; any other zone
        // player, or none, gives -1.
        return zoneFragment instanceof DisplayFragment ? zoneFragment.getScheduleId() : -1L;
    }

    @Override
    public KioskView getKioskView() {
        return ((SplitScreenBinding) this.binding).kioskView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ViewModelProviders keeps one view model per fragment scope, so the factory, built from
        // the injected context and dependency, is used only when none exists yet.
        this.viewModel = (SplitScreenViewModel) ViewModelProviders.of(this, new SplitScreenViewModelFactory(this.context, this.dependency)).get(SplitScreenViewModel.class);
    }

    @Override
    public boolean handleKeyCode(int keyCode) {
        return ((SplitScreenBinding) this.binding).splitScreenView.anyZoneHandles(keyCode);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Shows the asset's kiosk content once the view exists; the asset is already set by
        // provideData.
        showKiosk(this.asset.kioskAsset, true);
    }

    @Override
    protected SplitScreenComponent provideData() {
        // requireArguments throws when the fragment has no arguments, so instances must come from
        // newInstance.
        this.asset = (SplitScreenAsset) requireArguments().getSerializable("SPLIT_SCREEN_ASSET_KEY");
        this.downloading = requireArguments().getBoolean("DOWNLOADING_STATUS_KEY", false);
        this.position = requireArguments().getInt("POSITION_KEY", 0);
        // The component is built from the hosting activity's app component; applyData later uses
        // it to inject this fragment.
        return SplitScreenComponentImpl.builder().setComponent(this.activity.getApp().getComponent()).build();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        ((SplitScreenBinding) this.binding).splitScreenView.setAsset(getChildFragmentManager(), this.asset, this.downloading);
    }

    @Override
    public void applyConfig(AppConfig appConfig) {
        ((SplitScreenBinding) this.binding).splitScreenView.applyConfig(appConfig);
    }

    @Override
    public void onResume() {
        // Starts a usage interval that onPause closes through recordEnd.
        super.onResume();
        recordStart();
    }

    public void onPrimaryPageChanged(int status, List list) {
        ((SplitScreenBinding) this.binding).splitScreenView.updatePrimaryZonesList(status, list);
    }
}
