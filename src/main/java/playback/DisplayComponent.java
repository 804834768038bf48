/*
 * Declares the single injection target for display fragments.
 */
package playback;

import com.melrizo.player.view.display.DisplayFragment;

public interface DisplayComponent {
    void inject(DisplayFragment fragment);
}
