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

/**
 * Base slide that reads its data from arguments, records view time and keeps resume positions.
 */
public abstract class BaseSlideFragment<DATA extends SlideData> extends Fragment implements PlaybackState {
    protected DATA slideData;
    protected int position;
    protected int realPosition;
    protected boolean visible;

    protected AppPreferences settings;
    protected ApiService appConfig;
    protected UsageTracker viewTracker;
    protected ResumeStore resumeStore;
    protected MainActivity mainActivity;
    protected ViewGroup slideContainer;
    private boolean active;

    private long startTimeMillis;

    private void saveResumePosition(){
        // Nothing is saved unless the subclass returns a position; the base getElapsedPosition
        // returns null.
        if(isResumable()){
            Long elapsedPosition = getElapsedPosition();
            if(elapsedPosition != null){
                resumeStore.savePosition(slideData.playlistId, slideData.assets._id, elapsedPosition);
            }
        }
    }

    /**
     * The keys must match those read in n1.
     */
    protected static Bundle createArguments(SlideData slideData, int index, int realIndex) {
        Bundle args = new Bundle();
        args.putSerializable("DATA_KEY", slideData);
        args.putInt("POSITION_KEY", index);
        args.putInt("REAL_POSITION_KEY", realIndex);
        return args;
    }

    private void startViewTimer(){
        if(viewTracker.isEnabled()){
            startTimeMillis = new Date().getTime();
        }
    }

    private void stopViewTimer(){
        // The startTimeMillis > 0 check skips a stop with no start. Zeroing afterwards means a
        // second stop records nothing.
        if(viewTracker.isEnabled() && startTimeMillis > 0){
            long endTimeMillis = new Date().getTime();
            long duration = slideData.getDuration();
            UsageRecord usageRecord = new UsageRecord(slideData.assets._id, startTimeMillis, endTimeMillis, duration);
            if(usageRecord.isValid()){
                viewTracker.record(usageRecord);
            }
        }
        startTimeMillis = 0;
    }

    @Override
    public void D1() {
        super.D1();
        // The position is saved before the view timer stops.
        saveResumePosition();
        stopViewTimer();
    }

    @Override
    public void I1() {
        super.I1();
        startViewTimer();
    }

    protected void restorePosition(){
        if(isResumable()){
            Long position = resumeStore.getPosition(slideData.playlistId, slideData.assets._id);
            if(position != null){
                long duration = slideData.getSourceDuration();
                // Only positions at least 1000 ms from both ends are kept. For example, a 60000 ms
                // source accepts 1000 to 59000 ms, and a source under 2000 ms accepts none.
                if(position >= 1000 && position <= duration-1000){
                    slideData.resumePosition = position;
                }
            }
        }
    }

    @Override
    public void K1() {
        super.K1();
        // Counts the play and restores position each time this runs, before content is prepared.
        slideData.countPlay();
        visible = true;
        restorePosition();
    }

    @Override
    public void L1() {
        super.L1();
        visible = false;
    }

    @Override
    public void M1(View view, Bundle savedInstanceState) {
        super.M1(view, savedInstanceState);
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
        Fragment fragment = v0();
        return fragment instanceof SlideTimeProvider ? ((SlideTimeProvider) fragment).getElapsedMillis() : 0;
    }

    protected Long getElapsedPosition() {
        return null;
    }

    protected abstract void onViewReady(View rootView);

    protected Fragment findRootFragment() {
        // Follows v0() until it returns null. The result is null when this fragment has no parent.
        Fragment parent = v0();
        Fragment tmp;
        while (parent!=null && (tmp=parent.v0())!=null){
            parent = tmp;
        }
        return parent;
    }

    protected abstract int getLayoutRes();

    @Override
    public void k1(Context context) {
        super.k1(context);
        settings = App.getInstance().settings;
        viewTracker = App.getInstance().viewTracker;
        appConfig = App.getInstance().appConfig;
        // The context must be a MainActivity, or the cast throws ClassCastException.
        mainActivity = (MainActivity)context;
        resumeStore = mainActivity.getDataStore();
    }

    @Override
    public void n1(Bundle savedInstanceState) {
        super.n1(savedInstanceState);
        // The arguments must come from createArguments.
        slideData = (DATA) n2().getSerializable("DATA_KEY");
        position = n2().getInt("POSITION_KEY");
        realPosition = n2().getInt("REAL_POSITION_KEY");
    }

    @Override
    public View r1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container is used only for layout parameters.
        slideContainer = (ViewGroup)inflater.inflate(getLayoutRes(), container, false);
        return slideContainer;
    }

    @Override
    public void u1() {
        super.u1();
        slideContainer = null;
    }

    @Override
    public void v1() {
        super.v1();
        mainActivity = null;
    }

    public boolean shouldAutoPlay() {
        // A slide with a kiosk player autoplays only while that player is visible.
        return slideData.enabled && (slideData.kioskPlayer == null || isKioskReady());
    }

    protected boolean isRotated(){
        return DeviceUtils.isRotated(settings.getRotation());
    }

    protected boolean isMuted(){
        // Also muted while background music plays, if music has priority.
        return slideData.isAudioMuted() || (
                settings.isBackgroundMusicPriority()
                && h0() instanceof MainActivity
                && ((MainActivity)h0()).isMusicPlaying());
    }

    @Override
    public boolean isPlaybackStarted(){
        return slideData != null && slideData.hasVideo();
    }

    protected boolean isResumable(){
        // Resume needs the flag, a playlist id and an asset id.
        return slideData.resumeOnNext
                && !TextUtils.isEmpty(slideData.playlistId)
                && !TextUtils.isEmpty(slideData.assets._id);
    }

    protected boolean isKioskReady(){
        KioskPlayer kioskPlayer = slideData.kioskPlayer;
        if(kioskPlayer != null){
            Fragment rootFragment = findRootFragment();
            if(rootFragment instanceof SessionFragment){
                return ((SessionFragment)rootFragment).isPlayerVisible(kioskPlayer);
            }
        }
        return false;
    }

    protected void setActive(boolean value) {
        active = value;
        Fragment fragment = v0();
        // The slide index is passed, not a time.
        if(fragment instanceof SlideTimeProvider){
            ((SlideTimeProvider)fragment).seekTo(position, value);
        }
    }

    @Override
    public boolean c(boolean start, boolean forced) {
        return false;
    }
}
