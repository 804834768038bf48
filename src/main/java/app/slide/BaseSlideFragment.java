/*
 * Base for slide fragments that unpacks slide data and two positions from its arguments, takes
 * shared services from App, and takes the resume store from the hosting MainActivity in onAttach.
 * The lifecycle drives tracking: onStart counts a play and restores a saved resume position,
 * onResume starts a view timer, and onPause saves the position and records a usage entry.
 * Subclasses supply the layout, onViewReady and optionally getElapsedPosition. A parent
 * implementing SlideTimeProvider supplies player time and seeking, and a SessionFragment at the
 * root of the fragment chain decides kiosk readiness.
 */
package app.slide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import api.ApiService;
import app.device.AppPreferences;
import app.playlist.slide.PlaybackState;
import app.playlist.slide.SlideTimeProvider;
import resume.ResumeStore;
import app.ui.SessionFragment;
import usage.UsageRecord;
import usage.UsageTracker;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.KioskPlayer;

import java.util.Date;

public abstract class BaseSlideFragment<DATA extends SlideData> extends Fragment implements PlaybackState {
    protected DATA slideData;
    protected int position;
    protected int realPosition;
    /**
     * True between onStart and onStop.
     */
    protected boolean visible;

    protected AppPreferences settings;
    protected ApiService appConfig;
    protected UsageTracker viewTracker;
    protected ResumeStore resumeStore;
    protected MainActivity mainActivity;
    protected ViewGroup slideContainer;
    /**
     * Written only by setActive and returned by isFinished.
     */
    private boolean active;

    /**
     * Zero means no timer is running; stopViewTimer records nothing then.
     */
    private long startTimeMillis;

    /**
     * Writes only for resumable slides whose subclass reports a position; the base
     * getElapsedPosition returns null, so plain slides never save.
     */
    private void saveResumePosition(){
        if(isResumable()){
            Long elapsedPosition = getElapsedPosition();
            if(elapsedPosition != null){
                resumeStore.savePosition(slideData.playlistId, slideData.assets._id, elapsedPosition);
            }
        }
    }

    /**
     * The keys must match those read in onCreate.
     */
    protected static Bundle createArguments(SlideData slideData, int index, int realIndex) {
        Bundle args = new Bundle();
        args.putSerializable("DATA_KEY", slideData);
        args.putInt("POSITION_KEY", index);
        args.putInt("REAL_POSITION_KEY", realIndex);
        return args;
    }

    private void startViewTimer(){
        // When tracking is disabled, startTimeMillis stays 0 and the matching stop records
        // nothing.
        if(viewTracker.isEnabled()){
            startTimeMillis = new Date().getTime();
        }
    }

    private void stopViewTimer(){
        // Example: start 10000 and end 25000 give a 15 s span, recorded together with the slide's
        // configured duration, but only if UsageRecord judges it valid.
        if(viewTracker.isEnabled() && startTimeMillis > 0){
            long endTimeMillis = new Date().getTime();
            long duration = slideData.getDuration();
            UsageRecord usageRecord = new UsageRecord(slideData.assets._id, startTimeMillis, endTimeMillis, duration);
            if(usageRecord.isValid()){
                viewTracker.record(usageRecord);
            }
        }
        // Cleared on every path, so a second onPause without an onResume cannot record the same
        // span twice.
        startTimeMillis = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveResumePosition();
        stopViewTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startViewTimer();
    }

    protected void restorePosition(){
        if(isResumable()){
            Long position = resumeStore.getPosition(slideData.playlistId, slideData.assets._id);
            if(position != null){
                long duration = slideData.getSourceDuration();
                // Keeps a position only from 1 s in to 1 s before the source end. With duration
                // 60000, values 1000 to 59000 are used, while 500 or 59500 are dropped and the
                // slide starts from its default. A duration under 2000 accepts nothing.
                if(position >= 1000 && position <= duration-1000){
                    slideData.resumePosition = position;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a slide shown again counts another play before its position is
        // restored.
        slideData.countPlay();
        visible = true;
        restorePosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    @Override
    public void applyTransition(boolean start, boolean forced) {

    }

    @Override
    public boolean isFinished() {
        return active;
    }

    public long getPlayerPosition() {
        Fragment fragment = getParentFragment();
        // Returns 0 when the parent is not a SlideTimeProvider.
        return fragment instanceof SlideTimeProvider ? ((SlideTimeProvider) fragment).getElapsedMillis() : 0;
    }

    /**
     * Null disables resume saving and makes getRemainingTime return 0; subclasses with a playback
     * clock override it.
     */
    protected Long getElapsedPosition() {
        return null;
    }

    /**
     * What the slide's own media has left to play of its turn: the shorter of its source and play
     * durations less the position it reports; 0 without a position or a source duration.
     */
    public long getRemainingTime() {
        long source = slideData.getSourceDuration();
        Long elapsed = source > 0 ? getElapsedPosition() : null;
        // Example: source 30000, play duration 20000 and elapsed 5000 leave 15000.
        return elapsed != null ? Math.min(source, slideData.getPlayDuration()) - elapsed : 0L;
    }

    protected abstract void onViewReady(View rootView);

    protected Fragment findRootFragment() {
        // Follows getParentFragment() until it returns null. The result is null when this fragment has no parent.
        Fragment parent = getParentFragment();
        Fragment tmp;
        while (parent!=null && (tmp=parent.getParentFragment())!=null){
            parent = tmp;
        }
        return parent;
    }

    protected abstract int getLayoutRes();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = App.getInstance().preferences;
        viewTracker = App.getInstance().usageTracker;
        appConfig = App.getInstance().apiService;
        // Throws ClassCastException if the host is not a MainActivity; it must be set before the
        // next line, which reads the resume store from it.
        mainActivity = (MainActivity)context;
        resumeStore = mainActivity.getDataStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked because of erasure, so data of the wrong subtype fails only where
        // a subclass uses it.
        slideData = (DATA) requireArguments().getSerializable("DATA_KEY");
        position = requireArguments().getInt("POSITION_KEY");
        realPosition = requireArguments().getInt("REAL_POSITION_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment framework adds the returned view; it is kept for
        // subclasses until onDestroyView clears it.
        slideContainer = (ViewGroup)inflater.inflate(getLayoutRes(), container, false);
        return slideContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slideContainer = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    public boolean shouldAutoPlay() {
        // Plays when the slide is enabled and either no kiosk player is bound or that player is
        // currently visible in the session.
        return slideData.enabled && (slideData.kioskPlayer == null || isKioskReady());
    }

    protected boolean isRotated(){
        return DeviceUtils.isRotated(settings.getRotation());
    }

    protected boolean isMuted(){
        // Muted by the slide's own setting, or when background music has priority and the
        // MainActivity host reports music playing.
        return slideData.isAudioMuted() || (
                settings.isBackgroundMusicPriority()
                && getContext() instanceof MainActivity
                && ((MainActivity)getContext()).isMusicPlaying());
    }

    @Override
    public boolean isPlaybackStarted(){
        // Reflects whether the data has video, not whether a player has actually begun.
        return slideData != null && slideData.hasVideo();
    }

    protected boolean isResumable(){
        // The playlist and asset ids are the resume store's keys, so both must be non-empty.
        return slideData.resumeOnNext
                && !TextUtils.isEmpty(slideData.playlistId)
                && !TextUtils.isEmpty(slideData.assets._id);
    }

    protected boolean isKioskReady(){
        KioskPlayer kioskPlayer = slideData.kioskPlayer;
        if(kioskPlayer != null){
            Fragment rootFragment = findRootFragment();
            // False when there is no kiosk player or the root fragment is not a SessionFragment.
            if(rootFragment instanceof SessionFragment){
                return ((SessionFragment)rootFragment).isPlayerVisible(kioskPlayer);
            }
        }
        return false;
    }

    protected void setActive(boolean value) {
        active = value;
        // Asks the parent time provider to seek to this slide's index, passing the same flag.
        Fragment fragment = getParentFragment();
        if(fragment instanceof SlideTimeProvider){
            ((SlideTimeProvider)fragment).seekTo(position, value);
        }
    }

    @Override
    public boolean requestTransition(boolean start, boolean forced) {
        // The base declines transitions; subclasses return true when they pause or resume their
        // own media.
        return false;
    }

    /**
     * Only the page on screen is resumed.
     */
    protected boolean isActive() {
        return isResumed();
    }
}
