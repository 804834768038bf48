package fragments;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment transactions run at once and are allowed after the state is saved; a removal runs as
 * soon as the manager is free, since fragments ask for one while the manager is moving them (a page
 * released in onStop hands back its session). saveState leaves a marker fragment in the manager,
 * which isStateSaved finds again after a restore.
 */
public final class FragmentTransactions {
    private static final String STATE_MARKER = "StateSavedMarker";

    private FragmentTransactions() {
    }

    public static void add(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss();
    }

    public static void add(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        fm.beginTransaction().add(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    public static void replace(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
    }

    public static void replace(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        fm.beginTransaction().replace(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    public static void remove(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public static void clear(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (!STATE_MARKER.equals(fragment.getTag())) {
                remove(fm, fragment);
            }
        }
    }

    public static void dismiss(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void saveState(FragmentManager fm) {
        if (fm.findFragmentByTag(STATE_MARKER) == null && !fm.isStateSaved()) {
            fm.beginTransaction().add(new Fragment(), STATE_MARKER).commitNowAllowingStateLoss();
        }
    }

    public static boolean isStateSaved(FragmentManager fm) {
        return fm.findFragmentByTag(STATE_MARKER) != null;
    }
}
