/*
 * Shows one piece of display content (an asset or a playlist) with its background, download
 * status, kiosk overlay and background music. provideData reads the DisplayData and two flags from
 * the arguments and builds the component that injects the dependency fields. onCreate then builds
 * the view model from those values, and setupListeners creates the DisplayController that drives
 * the slides. Most calls go straight to that controller, and split-screen or kiosk events go up to
 * the parent fragment. Kiosk overlays are shown after a 1.5 second Rx timer, and background music
 * is run through the hosting MainActivity.
 */
package com.melrizo.player.view.display;

import app.player.ui.MainComponent;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import AppResources.ColorIds;
import AppResources.StringIds;

import download.DownloadResult;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.BackgroundAudioType;
import com.melrizo.player.vo.BackgroundType;
import com.melrizo.player.vo.DeviceBackground;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import databinding.DisplayBinding;

import app.device.AppPreferences;

import app.splitscreen.SplitScreenFragment;

import playback.DisplayComponent;
import playback.DisplayViewModelFactory;
import app.playlist.slide.SlidePosition;
import app.playlist.slide.SlideItem;
import app.playlist.slide.SlideTimeProvider;
import playback.SlideAdapter;

import content.DownloadProgress;
import content.TouchIconRequest;
import plan.PlayPlan;

import store.AutoUpdateStore;

import resume.ResumeStore;

import api.ApiService;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives slide and plan callbacks from DisplayController as its listener, and supplies the
 * elapsed slide time as SlideTimeProvider.
 */
public class DisplayFragment extends PlayerFragment<DisplayBinding, DisplayViewModel, DisplayComponent, DisplayData> implements
    DisplayController.DisplayListener, SlideTimeProvider {

  /**
   * Built once in onCreate; the binding and observeViewModel both rely on it.
   */
  private DisplayViewModel viewModel;
  /**
   * Read from the arguments in provideData, and dereferenced without checks by most methods below.
   */
  private DisplayData displayData;
  private boolean updatedFlag;
  private boolean downloadingStatusFlag;
  AppPreferences settings;
  AutoUpdateStore networkState;
  Context context;
  ApiService schedulers;
  AutoUpdateStore preferences;
  MainViewModel mainViewModel;

  /**
   * Created in setupListeners; methods that call it without a null check need setupListeners to
   * have run first.
   */
  private DisplayController presenter;
  /**
   * Pending 1.5 s delay before a kiosk overlay appears; cancelled when a new slide starts and on
   * pause, so only the latest slide's kiosk can show.
   */
  private Disposable kioskDelayTimer;
  /**
   * In-flight background image download, disposed before a new background is applied and in
   * onDestroy.
   */
  private Disposable backgroundImageLoader;

  /**
   * The keys written here are the ones provideData reads back; the data goes in as Serializable.
   */
  public static DisplayFragment newInstance(DisplayData data, boolean updatedFlag,
                                            boolean downloadingStatusFlag) {
    Bundle args = new Bundle();
    args.putSerializable("DATA_KEY", data);
    args.putBoolean("UPDATED_KEY", updatedFlag);
    args.putBoolean("DOWNLOADING_STATUS_KEY", downloadingStatusFlag);
    DisplayFragment fragment = new DisplayFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return ColorIds.fragment_display;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ViewModelProviders keeps the view model across configuration changes for this fragment, so
    // the factory, with the injected fields and the argument values, is used only when none is
    // stored yet.
    viewModel = ViewModelProviders.of(this, new DisplayViewModelFactory(context, schedulers,
        preferences, settings, displayData, updatedFlag, downloadingStatusFlag))
        .get(DisplayViewModel.class);
  }

  @Override
  protected void onViewReady() {
    super.onViewReady();
    applyBackground(displayData.deviceData.background);
    binding.setViewModel(viewModel);
    observeViewModel();
  }

  @Override
  protected void setupListeners() {
    super.setupListeners();
    // The fragment must be hosted by MainActivity, or this cast throws ClassCastException.
    ResumeStore resumeStore = (((MainActivity) activity).getDataStore());
    SlideAdapter touchCallback = new SlideAdapter(getChildFragmentManager(), binding.slideContainer);
    presenter = new DisplayController(getContext(), settings, schedulers, resumeStore,
        binding.slideContainer, touchCallback, displayData, binding.overlayContainer,
        binding.secondaryContainer, this);
  }

  @Override
  protected DisplayComponent provideData() {
    // requireArguments throws IllegalStateException when no arguments were set, so the fragment
    // must come from newInstance; both flags default to false.
    displayData = (DisplayData) requireArguments().getSerializable("DATA_KEY");
    updatedFlag = requireArguments().getBoolean("UPDATED_KEY", false);
    downloadingStatusFlag = requireArguments().getBoolean("DOWNLOADING_STATUS_KEY", false);
    return DisplayComponents.builder()
        .mainComponent((MainComponent) ((MainActivity) activity).getData())
        .build();
  }

  @Override
  protected void applyData(DisplayComponent component) {
    component.inject(this);
  }

  @Override
  protected DisplayViewModel getViewModel() {
    return viewModel;
  }

  public WebView getWebView() {
    return presenter.getWebView();
  }

  @Override
  public void onSlidesLoaded(int generation, int position, List slides) {
    // Slide loads are forwarded only when nested in a SplitScreenFragment; otherwise they are
    // ignored.
    Fragment fragment = getParentFragment();
    if (fragment instanceof SplitScreenFragment) {
      ((SplitScreenFragment) fragment).onSlidesLoaded(generation, position, slides);
    }
  }

  public void onPageItemsChanged(int position, int total, List slides) {
    presenter.setPendingData(position, total, slides);
  }

  public void onItemsChanged(int position, List slides) {
    presenter.setPendingSlide(position, slides);
  }

  @Override
  public void onPrimaryPageChanged(int newPosition, List slides) {
    Fragment fragment = getParentFragment();
    if (fragment instanceof SplitScreenFragment) {
      ((SplitScreenFragment) fragment).onPrimaryPageChanged(newPosition, slides);
    }
  }

  @Override
  public void onSlideStarted(SlideData slideData) {
    // Unless music has priority, passing false resumes background music, or pauses it while the
    // controller has a video.
    if (!settings.isBackgroundMusicPriority()) {
      playOrPauseBackgroundMusic(false);
    }

    // A display that carries its own kiosk asset keeps it, so slide kiosks are skipped.
    if (slideData == null || displayData.kioskAsset != null) {
      return;
    }
    cancelKioskDelay();

    Assets assets = slideData.assets;
    if (assets.parentKiosk != null) {
      // The flag is true for a split-screen slide or when the device has playback disabled; the
      // kiosk appears 1.5 s later unless another slide starts first.
      scheduleKioskAsset(assets.parentKiosk, assets.isSplitScreen()
          || !displayData.deviceData.playbackEnable);
      return;
    }
    showDefaultKiosk();
  }

  @Override
  public void onPlanChanged(PlayPlan plan) {
    // A null plan passes a null file, so only URL-type music can start.
    playBackgroundAudio(plan != null ? plan.backgroundAudioFile : null);
  }

  @Override
  public long getElapsedMillis() {
    long primaryMillis = 0L;
    Fragment fragment = getParentFragment();
    // The parent's time is used only while the parent is not resumed and reports more than zero;
    // for example, a parent value of 0 falls through to the controller's time.
    if (fragment instanceof SplitScreenFragment && !fragment.isResumed()) {
      primaryMillis = ((SplitScreenFragment) fragment).getElapsedMillis();
    }
    if (primaryMillis > 0L) {
      return primaryMillis;
    }
    return presenter.getElapsedMillis();
  }

  @Override
  public boolean isSwipeEnabled() {
    return isResumed();
  }

  @Override
  public boolean isSlideAvailable(SlideData slideData) {
    // Either kiosk source hides a visible kiosk and reports the slide as available.
    if (displayData.kioskAsset != null || slideData.assets.parentKiosk != null) {
      stopKioskIfVisible();
      return true;
    }
    return false;
  }

  @Override
  public boolean handleKeyCode(int keyCode) {
    // Returning false leaves the key unconsumed while the kiosk is active.
    if (getKioskView().isKioskActive()) {
      return false;
    }
    return presenter.handleKeyEvent(keyCode);

  }

  @Override
  public void seekTo(int pos, boolean autoUpdate) {
    presenter.handleSkip(pos, autoUpdate);
  }

  @Override
  public SlidePosition getCurrentPosition() {
    return presenter.computePlanTiming();
  }

  @Override
  public long getScheduleId() {
    // Only playlists have a schedule id; a schedule whose start time is under 1000 ms, for example
    // 999, gives -1.
    if (displayData.isPlaylist()) {
      SlideItem schedule = presenter.getCurrentSchedule();
      if (schedule != null && schedule.getStartTime() >= 1000L) {
        return schedule.position;
      }
    }
    return -1L;
  }

  @Override
  public boolean isPlaybackStarted() {
    return presenter.isHaveVideo();
  }

  @Override
  public String getPlayerName() {
    // A playlist named A showing slide B yields "Playlist Name: A; Currently displaying on screen:
    // B"; any other type yields the prefix with an empty name.
    String currentDisplaying = "";
    StringBuilder sb = new StringBuilder();
    if ("asset".equalsIgnoreCase(displayData.currentType)) {
      currentDisplaying = presenter.getSlideName();
    } else if ("playlist".equalsIgnoreCase(displayData.currentType)) {
      Object obj = viewModel.getCurrentContent();

      if (obj instanceof Playlists) {
        sb.append("Playlist Name: ").append(((Playlists) obj).name).append("; ");

      }
      currentDisplaying = presenter.getSlideName();
    }

    return sb.append("Currently displaying on screen: ").append(currentDisplaying).toString();
  }

  @Override
  public KioskView getKioskView() {
    return binding.kioskView;
  }

  @Override
  public void onUserSkip(boolean skipToNext) {
    Fragment fragment = getParentFragment();
    if (fragment instanceof SplitScreenFragment) {
      ((SplitScreenFragment) fragment).onUserSkip(skipToNext);
    }
  }

  @Override
  public void applyConfig(AppConfig config) {
    viewModel.applyConfig(config);
  }


  @Override
  public void reset() {
    presenter.cancelAll();
  }

  @Override
  public boolean requestTransition(boolean play, boolean autoTransition) {
    playOrPauseBackgroundMusic(play);
    // Before setupListeners has created the controller this reports false.
    return presenter != null ? presenter.setPlaybackState(play, autoTransition) : false;
  }

  @Override
  public void applyTransition(boolean afterTransition, boolean autoRefresh) {
    presenter.setNavVisibility(afterTransition, autoRefresh);
  }

  private void playOrPauseBackgroundMusic(boolean toPlay) {
    Context fragmentContext = getActivity();
    if (!displayData.isSupportBackgroundMusic || displayData.getBackgroundMusic() == null
        || !(fragmentContext instanceof MainActivity)) {
      return;
    }

    MainActivity main = (MainActivity) fragmentContext;
    // Content playback or a video on screen pauses the music; otherwise it resumes. Nothing
    // happens when music is unsupported, unset or the host is not MainActivity.
    if (toPlay || (presenter != null && presenter.isHaveVideo())) {
      main.pauseBackgroundMusic();
    } else {
      main.resumeBackgroundMusic();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops playback, music and any pending kiosk delay; onResume restarts the controller.
    presenter.stopPlayback();
    stopBackgroundMusic();
    cancelKioskDelay();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    stopBackgroundMusic();
  }

  private void stopBackgroundMusic() {
    if (!displayData.isSupportBackgroundMusic) {
      return;
    }
    Context fragmentContext = getActivity();
    if (fragmentContext instanceof MainActivity) {
      MainActivity main = (MainActivity) fragmentContext;
      main.stopBackgroundMusic();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.restart();
  }

  public void playBackgroundAudio(File file) {
    Context fragmentContext = getActivity();
    if (!displayData.isSupportBackgroundMusic || !(fragmentContext instanceof MainActivity)) {
      return;
    }
    MainActivity main = (MainActivity) fragmentContext;
    Options backgroundMusic = displayData.getBackgroundMusic();
    if (backgroundMusic == null) {
      main.stopBackgroundMusic();
      return;
    }
    // MP3 music needs a downloaded file, so an MP3 type with a null file stops the music; URL type
    // streams backgroundAudio; any other type stops it.
    if (BackgroundAudioType.MP3.getName().equals(backgroundMusic.backgroundAudioType) && file != null) {
      main.playBackgroundMusicFile(file.getAbsolutePath());
    } else if (BackgroundAudioType.URL.getName().equals(backgroundMusic.backgroundAudioType)) {
      main.setMusicTrack(backgroundMusic.backgroundAudio);
    } else {
      main.stopBackgroundMusic();
    }
  }

  public void notifyKioskPlayerResume() {
    Fragment fragment = getParentFragment();
    // Asks a parent KioskPlayerFragment to move to a page transition with both flags false; other
    // parents get nothing.
    if (fragment instanceof KioskPlayerFragment) {
      ((KioskPlayerFragment) fragment).requestPageTransition(false, false);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cancelBackgroundImageLoad();
    // The controller may be absent if the fragment is destroyed before setupListeners ran.
    if (presenter != null) {
      presenter.cancelAll();
    }
  }

  // Download states: 0 = idle, 2 and 3 = finishing stages, anything else = in progress.
  private void updateDownloadProgress(DownloadProgress event) {
    if (event.state == 0) {
      binding.downloadStatus.countText.setText("");
      binding.downloadStatus.progressBar.setProgress(0);
      binding.downloadStatus.progressBar.setVisibility(View.GONE);
      binding.downloadStatus.statusText.setText(getString(StringIds.download_waiting));
      return;
    }

    // Index and total fill the format, for example 2 and 5 for the second of five files; state 3
    // hides this count again below.
    binding.downloadStatus.countText.setText(String.format(getString(StringIds.download_count),
        event.currentIndex, event.totalCount));
    binding.downloadStatus.countText.setVisibility(View.VISIBLE);

    if (event.state == 2) {
      binding.downloadStatus.progressBar.setVisibility(View.GONE);
      binding.downloadStatus.statusText.setText(getString(StringIds.download_verifying));
    } else if (event.state == 3) {
      binding.downloadStatus.progressBar.setVisibility(View.GONE);
      binding.downloadStatus.countText.setVisibility(View.GONE);
      binding.downloadStatus.statusText.setText(getString(StringIds.download_finished));
    } else {
      binding.downloadStatus.progressBar.setVisibility(View.VISIBLE);
      // progress is a fraction, so 0.42 becomes 42 on the bar.
      binding.downloadStatus.progressBar.setProgress((int) (event.progress * 100.0F));
      binding.downloadStatus.statusText.setText(String.format(getString(StringIds.download_size),
          ByteFormatUtil.format(event.downloadedBytes), ByteFormatUtil.format(event.totalBytes)));

      // When the controller has nothing to show yet and the plan in this event is ready, playback
      // starts during the download instead of waiting for it to finish.
      if (presenter.isEmpty() && event.plan != null && event.plan.isReady()) {
        refreshAfterPlayback(event.plan);
      }
    }
  }

  private void refreshAfterPlayback(PlayPlan plan) {
    // The plan goes to the controller before the kiosk is shown, and the kiosk used is the
    // display's own, not a slide's.
    presenter.setPlayPlan(plan);
    showKiosk(displayData.kioskAsset , displayData.isSplitScreen()
        || !displayData.deviceData.playbackEnable);
  }

  private void observeViewModel() {
    // The view lifecycle owner drops these observers when the view is destroyed, so a recreated
    // view does not observe twice.
    LifecycleOwner owner = getViewLifecycleOwner();
    viewModel.planUpdated.observe(owner, plan -> refreshAfterPlayback(plan));
    viewModel.downloadProgress.observe(owner, event -> updateDownloadProgress(event));
  }

  private void scheduleKioskAsset(KioskAsset asset, boolean simultaneously) {
    // Callers cancel any earlier timer first; the result is delivered on the main thread because
    // it touches views.
    kioskDelayTimer = Single.timer(1500L, TimeUnit.MILLISECONDS)
        .observeOn(schedulers.mainThread())
        .subscribe(aLong -> showKioskAfterDelay(asset, simultaneously, aLong));
  }

  private void cancelKioskDelay() {
    if (kioskDelayTimer != null) {
      kioskDelayTimer.dispose();
      kioskDelayTimer = null;
    }
  }

  /**
   * The timer's emitted value is not used.
   */
  private void showKioskAfterDelay(KioskAsset asset, boolean simultaneously, Long aLong) {
    showKiosk(asset, simultaneously);
  }

  private void applyBackground(DeviceBackground background) {
    cancelBackgroundImageLoad();
    // The background view is hidden for transparent displays, a null or transparent background, or
    // the default background type.
    if (displayData.isTransparent() || background == null
        || background.isTransparent()
        || BackgroundType.DEFAULT.getName().equals(background.backgroundType)) {
      binding.background.setVisibility(View.GONE);
      return;
    }
    binding.background.setVisibility(View.VISIBLE);
    if (background.isImage()) {
      // The image is downloaded on the io scheduler and shown on the main thread; load errors are
      // passed to ignoreImageError.
      backgroundImageLoader = new TouchIconRequest(background.backgroundAWSS3ID, background.backgroundBucket)
          .load()
          .subscribeOn(schedulers.io())
          .observeOn(schedulers.mainThread())
          .subscribe(downloadResult -> showBackgroundImage(downloadResult),
              err -> ignoreImageError(err));
    } else {
      // Non-image backgrounds are drawn as a color drawable.
      GlideLoader.with(this)
          .loadDrawable(background.getBackgroundColor())
          .into(binding.background);
    }
  }

  private static void ignoreImageError(Throwable err) {

  }

  private void showBackgroundImage(DownloadResult downloadResult) {
    File file = downloadResult.file;
    // Nothing is shown when the download produced no file on disk.
    if (file != null && file.exists()) {
      // The downloaded file is deleted once the load has read it, or failed.
      GlideLoader.with(this)
          .loadFile(file)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
              CacheCleaner.delete(file);
              // Returning false keeps Glide's default handling of the failure.
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
              CacheCleaner.delete(file);
              // Returning false lets Glide set the drawable on the background view.
              return false;
            }
          })
          .into(binding.background);
    }
  }

  private void cancelBackgroundImageLoad() {
    if (backgroundImageLoader != null) {
      backgroundImageLoader.dispose();
      backgroundImageLoader = null;
    }
  }
}
