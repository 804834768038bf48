/*
 * Keeps one SessionFragment per kiosk session, tagged with the session's sid, inside a single
 * container of the given fragment manager. openSession and attachPlayer add session fragments,
 * while closePlayer, closeRootSessions, removeSessionFragment and clear remove them. A child
 * session records its parent's sid and player tag, so showing or hiding it toggles that parent
 * player. A session without those links toggles the fragment tagged "MainPlayerTag" instead.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

import java.util.HashMap;
import java.util.List;

import fragments.FragmentTransactions;

public class PlayerFragmentManager {
    private final FragmentManager fragmentManager;
    private final FrameLayout container;
    /**
     * Maps a session's id field to the player id recorded by attachPlayer. Only clear() empties
     * it.
     */
    private final HashMap sessionPlayerIds = new HashMap<>();

    public PlayerFragmentManager(FragmentManager fm, FrameLayout mapView) {
        fragmentManager = fm;
        container = mapView;
    }

    /**
     * A fragment is added only when none carries the session's sid yet, so a session returned
     * again by bindPlayer is not duplicated.
     */
    private void addSessionFragment(KioskSession session) {
        SessionFragment fragment = findPlayerFragment(session.sid);
        if (fragment == null) {
            fragment = SessionFragment.newInstance(session);
            FragmentTransactions.add(fragmentManager, fragment, session.sid, container.getId());
        }
    }

    private void removeAllPlayerFragments() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof SessionFragment){
                FragmentTransactions.remove(fragmentManager, f);
            }
        }
    }

    private SessionFragment findPlayerFragment(String sid) {
        SessionFragment fragment = null;

        if (sid != null) {
            Fragment f = fragmentManager.findFragmentByTag(sid);
            if (f instanceof SessionFragment) {
                fragment =(SessionFragment) f;
            }
        }
        return  fragment;
    }

    // update visibility of a parent player at the same layer level
    private void updateParentVisibility(KioskSession session, boolean visible) {
        // toMain stays true for a null session or one lacking parentSid or parentPlayerTag, and
        // then the root player is toggled instead.
        boolean toMain = true;
        if (session != null) {
            if (session.parentSid != null && session.parentPlayerTag != null) {
                SessionFragment sessionFragment = findPlayerFragment(session.parentSid);
                if (sessionFragment != null) {
                    sessionFragment.setParentVisible(session.parentPlayerTag, visible);
                }
                // This is cleared even when the parent fragment is gone, so a child session never
                // falls back to toggling the main player.
                toMain = false;
            }
        }

        if (toMain) {
            // setup main player at the root layer level
            Fragment mainFragment = fragmentManager.findFragmentByTag("MainPlayerTag");
            if (mainFragment instanceof PlayerFragment) {
                PlayerFragment playerFragment = (PlayerFragment) mainFragment;
                playerFragment.requestTransition(visible, false);
            }
        }
    }

    // open a new session fragment and keep track of parent's fragment information
    public void openSession(KioskPlayer parentPlayer, KioskSession session) {
        String sessionId = session.sid;
        // The sid serves as the fragment tag, so a session with a null or empty sid cannot be
        // opened.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        // The parent links are written onto the session before the check below, so they remain set
        // even if opening is then abandoned.
        if (parentPlayer != null) {
            session.parentSid = parentPlayer.sid;
            session.parentPlayerTag = parentPlayer.getFragmentTag();

            SessionFragment parentFragment = findPlayerFragment(parentPlayer.sid);
            // updateSession returns true only when the parent's player view exists and is visible,
            // so a hidden or missing parent aborts the open.
            if (parentFragment == null || !parentFragment.updateSession(parentPlayer, session)) {
                // make sure there is an active parent player
                return;
            }
        }

        // Any fragment already holding this sid is removed first, so reopening replaces it with a
        // fresh one built from the new session.
        removeSessionFragment(session);

        SessionFragment f = SessionFragment.newInstance(session);
        FragmentTransactions.add(fragmentManager, f, sessionId, container.getId());
    }

    /**
     * Closes the player inside the fragment tagged sessionId, then passes visible=false for that
     * fragment's own session. The separately passed session, if not null, has its fragment removed
     * afterwards.
     */
    public void closePlayer(String sessionId, KioskPlayer player, KioskSession session) {
        SessionFragment sessionFragment = findPlayerFragment(sessionId);
        if (sessionFragment != null) {
            sessionFragment.closePlayer(player);

            KioskSession s = sessionFragment.getSession();
            updateParentVisibility(s, false);
        }

        if (session != null) {
            removeSessionFragment(session);
        }
    }

    public String getPlayerId(String sid) {
        return (String) sessionPlayerIds.get(sid);
    }

    /**
     * Child sessions (those with a parentSid) are removed outright. Root sessions stay and only
     * close their visible players, after which the main player gets visible=false.
     */
    public void closeRootSessions() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof SessionFragment) {
                SessionFragment sessionFragment = (SessionFragment) f;
                KioskSession session = sessionFragment.getSession();
                if (session.parentSid != null) {
                    FragmentTransactions.remove(fragmentManager, f);
                } else {
                    sessionFragment.closeVisiblePlayers();
                }
            }
        }
        updateParentVisibility(null, false);
    }

    public void removeSessionFragment(KioskSession session) {
        SessionFragment sessionFragment = findPlayerFragment(session.sid);
        if (sessionFragment != null) {
            FragmentTransactions.remove(fragmentManager, sessionFragment);
        }
    }

    // retrieves a new session fragment in case of new session is needed, and attach a new content player
    public void attachPlayer(String sessionId, KioskPlayer player) {
        SessionFragment sessionFragment = findPlayerFragment(sessionId);

        if (sessionFragment != null) {
            PlayerResult result = sessionFragment.bindPlayer(player);

            // Code 0 means a content player was shown. Codes 1 (intent launched) and -1 (nothing
            // matched) neither record the player id nor change parent visibility.
            if (result.resultCode == 0) {
                KioskSession activeSession = sessionFragment.getSession();
                if (activeSession != null) {
                    sessionPlayerIds.put(activeSession.id, player.id);
                }
                updateParentVisibility(activeSession, true);
            }

            // A session comes back only when an existing player fragment was reused, and its own
            // fragment is then added if missing.
            KioskSession newSession = result.session;

            if (newSession != null){
                addSessionFragment(newSession);
            }
        }
    }

    public void clear() {
        removeAllPlayerFragments();
        sessionPlayerIds.clear();
    }
}
