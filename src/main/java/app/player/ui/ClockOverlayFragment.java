/*
 * Shows a clock line (range, current time, device time zone and name) over other content. While
 * the fragment is resumed and its global flag is set, the line refreshes every five seconds.
 * onCreate reads the arguments written by newInstance, onCreateView inflates the binding, and
 * onViewCreated hides the text when the flag is off. onResume starts an RxJava interval whose
 * ticks build the text and hand it to updateText on the main scheduler. onPause disposes that
 * interval, and startTimer disposes any earlier one, so at most one timer runs.
 */
package app.player.ui;

import io.reactivex.rxjava3.core.Observable;

import AppResources.LayoutIds;
import AppResources.StringIds;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.ClockOverlayBinding;

import com.melrizo.player.App;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.DeviceUtils;

import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ClockOverlayFragment extends Fragment {

    private String name;
    /**
     * Gates both the timer in onResume and the text visibility in onViewCreated; it stays false
     * when no arguments were set.
     */
    private boolean isGlobal;
    private String range;
    /**
     * Held so startTimer and stopTimer can dispose the running interval; null while none is
     * running.
     */
    private io.reactivex.rxjava3.disposables.Disposable timer;
    private ClockOverlayBinding binding;

    private final Random random = new Random();
    /**
     * Built once in onCreate as the default zone's ID followed by its formatted UTC offset in
     * parentheses, and not recomputed afterwards.
     */
    private String timeZoneLabel;

    private int randomGravity() {
        // nextInt(9) yields 0 to 8, and each value maps to a different one of nine anchor
        // positions, so the default branch is only reached through case 0.
        final int r = random.nextInt(9);
        switch (r) {
            case 0:
            default:
                return Gravity.CENTER;
            case 1:
                return Gravity.TOP | Gravity.LEFT;
            case 2:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 3:
                return Gravity.TOP | Gravity.RIGHT;
            case 4:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case 5:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case 6:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 7:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 8:
                return Gravity.BOTTOM | Gravity.RIGHT;
        }
    }

    /**
     * Reads the clock afresh on every call and passes range, time, zone label and name, in that
     * order, to the clock_overlay_text format string.
     */
    private String buildText() {
        final String time = DateUtils.formatTime(System.currentTimeMillis());
        return getString(StringIds.clock_overlay_text,
                range == null ? "" : range,
                time,
                timeZoneLabel,
                name == null ? "" : name
        );
    }

    /**
     * Runs in the interval's map step, before observeOn, so the text is built on the interval's
     * thread; the tick count itself is not used.
     */
    private String tick(Long tick) {
        return buildText();
    }

    /**
     * Only touches the binding when the fragment is added. The argument is ignored, and each update moves
     * the text to a new random position.
     */
    private void updateText(String s) {
        if (isAdded()) {
            binding.clockText.setText(buildText());
            final FrameLayout.LayoutParams clockLp =
                    (FrameLayout.LayoutParams) binding.clockText.getLayoutParams();
            clockLp.gravity = randomGravity();
        }
    }

    /**
     * The bundle keys must match the ones read back in onCreate. Null name or range is allowed and is
     * rendered as empty text.
     */
    public static ClockOverlayFragment newInstance(
            String name,
            boolean isGlobal,
            String range
    ) {
        final Bundle args = new Bundle();
        args.putString("KEY_NAME", name);
        args.putBoolean("KEY_IS_GLOBAL", isGlobal);
        args.putString("KEY_RANGE", range);
        final ClockOverlayFragment clockOverlayFragment = new ClockOverlayFragment();
        clockOverlayFragment.setArguments(args);
        return clockOverlayFragment;
    }

    /**
     * Disposes any earlier timer before replacing it, so this field holds at most one
     * subscription.
     */
    private void startTimer() {
        if (timer != null) {
            timer.dispose();
        }
        // An initial delay of 0 gives an immediate first update, then one every 5 seconds;
        // observeOn moves delivery to the app's main-thread scheduler, where the views may be
        // touched.
        timer = Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .map(this::tick)
                .observeOn(App.getInstance().apiService.mainThread())
                .subscribe(this::updateText);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.dispose();
            // Cleared so a later startTimer or stopTimer sees no live subscription.
            timer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only global overlays tick; a non-global one keeps its text hidden and never starts the
        // timer.
        if (isGlobal) {
            startTimer();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // GONE rather than INVISIBLE, so a non-global overlay takes no layout space.
        binding.clockText.setVisibility(isGlobal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString("KEY_NAME");
            isGlobal = getArguments().getBoolean("KEY_IS_GLOBAL");
            range = getArguments().getString("KEY_RANGE");
        }
        final TimeZone tz = TimeZone.getDefault();
        timeZoneLabel = tz.getID() + " (UTC " + DeviceUtils.formatTimeZoneOffset(tz) + ")";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.clock_overlay, container, false);
        // Ties binding observers to the view's lifecycle rather than the fragment's, since the
        // fragment can outlive its view.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
