/*
 * Hosts the players of one kiosk session, each as a KioskPlayerFragment in its own full-size
 * FrameLayout stacked in the binding's frame. The session arrives through the arguments bundle in
 * onCreate. Once the view exists, each preloadable content player is added hidden. bindPlayer
 * either launches an external activity for intent players or shows a content player, reusing a
 * hidden one when present. A single RxJava timer, restarted per player and cancelled on pause,
 * calls saveCurrentPlayer on the matching player fragment when it fires.
 */
package app.ui;

import app.databinding.FrameBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import AppResources.ColorIds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.UserExitType;

import fragments.FragmentTransactions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionFragment extends Fragment {
    private FrameBinding binding;
    private KioskSession session;
    /**
     * Maps fragment tag to generated container view id. Lookups use it to pair a player fragment
     * with its container, and an entry is dropped when a non-preloaded player is removed.
     */
    private final Map playerViewIds = new HashMap();
    /**
     * At most one timer runs at a time, because startTimer disposes the previous one before
     * subscribing.
     */
    private Disposable timerSubscription;
    /**
     * Set by onPause so that onResume restarts timers only after a real pause, not on the first
     * resume.
     */
    private boolean paused;
    private long lastStartMillis;

    /**
     * bindData runs for every player, but only content players with preload set and a non-null tag
     * get a hidden view. Even then, a view is added only when no fragment with that tag exists
     * yet, so repeated preloads add nothing.
     */
    private void preloadPlayer(String sid, KioskPlayer player) {
        player.bindData(sid);
        if (!player.isContent()) {
            return;
        }

        if (player.preload) {
            String fragmentTag = player.getFragmentTag();
            if (fragmentTag != null && findPlayerFragment(fragmentTag) == null) {
                KioskPlayerFragment fragment = KioskPlayerFragment.newInstance(player);
                addPlayerView(fragment, fragmentTag, false);
            }
        }
    }

    private void preloadAll() {
        String sid = session.sid;
        if (session.args != null && !session.args.isEmpty()) {
            for (KioskPlayer player: session.args) {
                preloadPlayer(sid, player);
            }
        }
    }

    /**
     * Does nothing when detached. Each player gets a freshly generated container id so several
     * players can share one frame. A hidden container is INVISIBLE rather than GONE, so it stays
     * laid out.
     */
    private void addPlayerView(Fragment fragment, String tag, boolean visible) {
        if (getContext() == null) {
            return;
        }

        int id = View.generateViewId();

        FrameLayout container = new FrameLayout(getContext());
        container.setId(id);
        container.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
        binding.frame.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FragmentTransactions.add(getChildFragmentManager(), fragment, tag, container.getId());
        playerViewIds.put(tag, id);
    }

    private void cancelTimer() {
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    /**
     * Restarts the timer with the current player of each tracked player whose container is
     * visible. Because startTimer cancels the previous timer, only the last visible player
     * iterated keeps a running one.
     */
    private void restartVisibleTimers() {
        Iterator iterator = playerViewIds.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            KioskPlayerFragment playerFragment = findPlayerFragment(key);
            View playerView = findPlayerView(key);
            if (playerFragment != null && playerView != null && playerView.getVisibility() == View.VISIBLE) {
                KioskPlayer player = playerFragment.currentPlayer();
                startTimer(player);
            }
        }
    }

    private KioskPlayerFragment findPlayerFragment(String fragmentTag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof KioskPlayerFragment) {
            return (KioskPlayerFragment) fragment;
        }
        return null;
    }

    private View findPlayerView(String tag) {
        if (tag == null) {
            return null;
        }

        Integer viewId = (Integer)playerViewIds.get(tag);
        if (viewId != null) {
            return binding.frame.findViewById(viewId);
        }
        return null;
    }

    /**
     * The tick value is not read. If no player fragment carries the player's tag any more, the
     * callback does nothing.
     */
    private void onTimerElapsed(final KioskPlayer player, Long time) {
        KioskPlayerFragment playerFragment = findPlayerFragment(player.getFragmentTag());
        if (playerFragment != null) {
            playerFragment.saveCurrentPlayer();
        }
    }

    /**
     * Fallback for launchIntentUrl: starts the package's launch activity only if one exists and
     * resolves.
     */
    private void launchPackage(String packageName, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);

        if (intent != null) {
            ComponentName resolvedActivity =
                    intent.resolveActivity(App.getInstance().getPackageManager());
            if (resolvedActivity != null) {
                startThirdParty(intent, duration);
            }
        }
    }

    // player.url is an intent: URI; falls back to launching its package when the intent itself does not resolve
    private void launchIntentUrl(KioskPlayer player) {
        if (TextUtils.isEmpty(player.url)) {
            return;
        }

        // Any exception from parsing or launching is caught and dropped, so bindPlayer still
        // returns code 1.
        try {
            final Intent intent = Intent.parseUri(player.url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                PackageManager pm = App.getInstance().getPackageManager();
                ComponentName resolvedActivity =
                        intent.resolveActivity(pm);

                if (resolvedActivity != null) {
                    startThirdParty(intent, (int) player.duration);
                }
                else {
                    final String packageName = intent.getPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        launchPackage(packageName,(int) player.duration);
                    }
                }
            }

        } catch (Exception exception) {
        }
    }

    /**
     * The START_3RD_PARTY user exit with the given duration is applied before the activity starts,
     * and the intent is flagged to open in a new task.
     */
    private void startThirdParty(Intent intent, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        App.getInstance().appController.applyUserExit(
                UserExitType.START_3RD_PARTY, duration);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void removeFragmentView(View view, Fragment fragment) {
        FragmentTransactions.remove(getChildFragmentManager(), fragment);
        binding.frame.removeView(view);
    }

    private void removePlayerView(View view, Fragment fragment, String tag) {
        removeFragmentView(view, fragment);
        playerViewIds.remove(tag);
    }

    /**
     * A tag with both a fragment and a view is reused: it is made visible, given the new player,
     * and its session is returned with code 0. Otherwise a new visible fragment is added with code
     * 0 and no session, and a null tag gives -1. For example, a preloaded, hidden player takes the
     * first path, while a non-preloaded one closed earlier takes the second.
     */
    private PlayerResult showContentPlayer(KioskPlayer player) {
        String tag = player.getFragmentTag();
        KioskPlayerFragment existingFragment = findPlayerFragment(tag);
        View existingView = findPlayerView(tag);

        if (existingFragment != null && existingView != null) {
            existingView.setVisibility(View.VISIBLE);
            KioskPlayerFragment fragment =
                    (KioskPlayerFragment) existingFragment;
            fragment.onPlayerChanged(player);
            return new PlayerResult(0, fragment.session);
        }

        if (tag != null) {
            KioskPlayerFragment f = KioskPlayerFragment.newInstance(player);
            addPlayerView(f, tag, true);
            return new PlayerResult(0, null);
        }
        return new PlayerResult(-1, null);
    }

    @Override
    public void onPause() {
        // Timers stop while the fragment is paused, and the paused flag tells onResume to restart
        // them.
        super.onPause();
        cancelTimer();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            restartVisibleTimers();
        }
        paused = false;
    }

    public static SessionFragment newInstance(KioskSession session) {
        Bundle args = new Bundle();
        args.putSerializable("KIOSK_SESSION_KEY", session);

        SessionFragment fragment = new SessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands newSession to the parent's player fragment, even when that fragment's container is
     * hidden. Returns true only when both fragment and view exist and the view is visible, and a
     * false result makes openSession abort.
     */
    public boolean updateSession(KioskPlayer parentPlayer, KioskSession newSession) {
        String tag = parentPlayer.getFragmentTag();
        KioskPlayerFragment existingFragment = findPlayerFragment(tag);
        View existingView = findPlayerView(tag);
        boolean visible = false;
        if (existingFragment != null && existingView != null) {
            existingFragment.setSession(newSession);
            visible = existingView.getVisibility() == View.VISIBLE;
        }
        return visible;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preloading waits until here because addPlayerView needs binding.frame, which
        // onCreateView sets.
        preloadAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance stores the session under this key, and requireArguments throws if no
        // arguments were set.
        session = (KioskSession) this.requireArguments().getSerializable("KIOSK_SESSION_KEY");
        paused = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (FrameBinding) DataBindingUtil.inflate(inflater, ColorIds.sessionFrame, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    /**
     * Players are collected first and closed after the loop, because closePlayer can remove
     * entries from playerViewIds while it is being iterated.
     */
    public void closeVisiblePlayers() {
        List<KioskPlayer> playerList = new ArrayList<>();
        Iterator iterator = playerViewIds.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            KioskPlayerFragment playerFragment = findPlayerFragment(key);
            View v = findPlayerView(key);
            if (playerFragment != null && v != null && v.getVisibility() == View.VISIBLE) {
                playerList.add(playerFragment.currentPlayer());
            }
        }

        for (KioskPlayer player: playerList) {
            closePlayer(player);
        }
    }

    public void closePlayer(KioskPlayer player) {
        String tag = player.getFragmentTag();
        KioskPlayerFragment fragment = findPlayerFragment(tag);
        View view = findPlayerView(tag);
        if (fragment != null && view != null) {
            // Preloaded players keep their fragment and container, only hidden, so
            // showContentPlayer can reuse them. Other players are fully removed.
            if (player.preload) {
                view.setVisibility(View.INVISIBLE);
                fragment.closeContent();
            } else {
                removePlayerView(view, fragment, tag);
            }
        }
    }

    public KioskSession getSession() {
        return session;
    }

    /**
     * visible=true cancels this session's timer while the parent player is shown. false restarts
     * it with the parent fragment's current player.
     */
    public void setParentVisible(String tag, boolean visible) {
        KioskPlayerFragment playerFragment = findPlayerFragment(tag);
        if (playerFragment != null) {
            playerFragment.requestPageTransition(visible, false);
            KioskPlayer player = playerFragment.currentPlayer();
            if (visible) {
                cancelTimer();
            } else {
                startTimer(player);
            }
        }
    }

    public boolean isPlayerVisible(KioskPlayer player) {
        View playerView = findPlayerView(player.getFragmentTag());
        return playerView != null && playerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignores calls within 2000 ms of the last startTimer. For example, a start at t=10000 ms
     * blocks calls until t=12000 ms.
     */
    public void throttledStart(KioskPlayer player) {
        if (System.currentTimeMillis() - lastStartMillis < 2000L) {
            return;
        }

        startTimer(player);
    }

    /**
     * Looks up this session's own copy of the player and binds it to the sid and the input. Intent
     * players launch externally with code 1, and content players go through showContentPlayer. Any
     * other case gives -1.
     */
    public PlayerResult bindPlayer(KioskPlayer inputPlayer) {
        KioskPlayer targetPlayer = session.getKioskPlayer(inputPlayer);
        if (targetPlayer != null) {
            targetPlayer.bindData(session.sid, inputPlayer);
            if (targetPlayer.isIntent()) {
                launchIntentUrl(targetPlayer);
                return new PlayerResult(1, null);
            }

            if (targetPlayer.isContent()) {
                return showContentPlayer(targetPlayer);
            }
        }
        return new PlayerResult(-1, null);
    }

    /**
     * duration is cast to int seconds, so a duration of 30 fires after 30 seconds. The start time
     * is stamped before the old timer is cancelled, and the callback runs on the main thread.
     */
    public void startTimer(KioskPlayer player) {
        int seconds = (int) player.duration;
        lastStartMillis = System.currentTimeMillis();
        cancelTimer();
        timerSubscription =
                Single.timer(seconds, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> this.onTimerElapsed(player, tick));
    }
}
