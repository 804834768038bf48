/*
 * Callback through which a KioskPlayerFragment is handed to a listener.
 */
package app.ui;

import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;

public interface FragmentListener {

    void onFragmentReady(KioskPlayerFragment fragment);

}
